/*
 * Request and response shape of one expense detail line, copied to and from ExpenseDetail by
 * BeanUtils. The id is null for a new line until saveDetails assigns one, and billId is always
 * overwritten from the header's id.
 */
package com.example.bill.vo;

import com.ralreza.bill.spring.boot.persistence.vo.BaseBillDetailVO;


/**
 * 报销单明细VO
 */
public class ExpenseDetailVO extends BaseBillDetailVO {

    private String id;

    private String billId;

    private String item;

    private Double amount;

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
}
