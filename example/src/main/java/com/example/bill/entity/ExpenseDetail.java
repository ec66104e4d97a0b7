/*
 * JPA entity for one line of an expense bill, kept in its own table. It is linked to the header
 * only through billId, with no JPA relation between the two. The base class adds the audit columns
 * that saveDetails copies back into the returned VO.
 */
package com.example.bill.entity;

import com.ralreza.bill.spring.boot.persistence.entity.BaseBillDetailEntity;


import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 报销单明细
 */
@Entity
@Table(name = "expense_detail")
public class ExpenseDetail extends BaseBillDetailEntity {

    @Id
    @Column(length = 32)
    private String id;

    /**
     * The id of the owning Expense. The controller overwrites it on every save.
     */
    @Column(length = 32)
    private String billId;

    /**
     * This is a primitive, so a line sent without orderNo is stored as 0. Reads sort by this
     * value, and lines with equal numbers come back in no set order.
     */
    private int orderNo;

    /**
     * 费用项
     */
    private String item;

    private Double amount;

    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
