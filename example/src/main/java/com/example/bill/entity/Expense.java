/*
 * JPA entity for the expense bill header, registered as bill type EXP and also indexed in
 * Elasticsearch under the expense index. The base class supplies the bill code, state, audit and
 * tenant columns. The fields declared here hold business data and the ids of other records. The
 * approval tests configure correctedBillId as a reference column, so a live correction pointing at
 * a bill blocks cancelling that bill's approval.
 */
package com.example.bill.entity;

import com.ralreza.bill.spring.boot.BillType;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;


import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.data.elasticsearch.annotations.Document;

/**
 * 报销单：金额为负的冲销单不能被参照
 */
@Entity
@Table(name = "expense")
@BillType("EXP")
@Referable(billType = "EXP", code = "billCode", name = "title", clause = "t.amount >= 0")
@Document(indexName = "expense", type = "expense")
public class Expense extends BaseBillEntity {

    /**
     * Sized for the 32-character ids the controller generates.
     */
    @Id
    @Column(length = 32)
    private String id;

    /**
     * 标题
     */
    private String title;

    /**
     * 金额
     */
    private Double amount;

    /**
     * 被本单更正的报销单
     */
    @Column(length = 32)
    private String correctedBillId;

    /**
     * 项目（其他工程的单据）
     */
    @Column(length = 32)
    private String projectId;

    /**
     * 币种（自定义档案）
     */
    @Column(length = 32)
    private String currency;

    /**
     * 供应商（管理端参照）
     */
    @Column(length = 32)
    private String supplierId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stays null when a request sends no amount, as the correction bill in ApproveCallbackTest
     * does.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * Holds the id of another Expense. Unlike projectId, currency and supplierId, it points into
     * this same table.
     */
    public String getCorrectedBillId() {
        return correctedBillId;
    }

    public void setCorrectedBillId(String correctedBillId) {
        this.correctedBillId = correctedBillId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }
}
