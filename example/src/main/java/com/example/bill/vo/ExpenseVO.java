/*
 * Request and response shape of an expense bill: the header fields plus its detail lines. The base
 * class adds the bill code, state and audit fields. Reference ids carry annotations on their
 * getters naming the bill type each id points to. Title and amount carry the step in which a step
 * save writes them.
 */
package com.example.bill.vo;

import com.ralreza.bill.spring.boot.persistence.annotation.BillStep;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.ReferDeserializeTransfer;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.ReferSerializeTransfer;

import java.util.List;

/**
 * 报销单VO
 */
public class ExpenseVO extends BaseBillVO {

    /**
     * Must be present for an update or a step save. On create, whatever is sent is replaced.
     */
    private String id;

    /**
     * 第1步保存标题
     */
    @BillStep(indices = {1})
    private String title;

    /**
     * 第2步保存金额
     */
    @BillStep(indices = {2})
    private Double amount;

    private String correctedBillId;

    private String projectId;

    private String currency;

    private String supplierId;

    /**
     * Null means the stored details are left alone. A BeanUtils copy that excludes
     * BaseBillDetailVO leaves this list unset.
     */
    private List<ExpenseDetailVO> details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        // A step save with curStep 1 writes only this field: in the test, Second replaces First
        // while amount stays 1.0.
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Double getAmount() {
        // A step save with curStep 2 writes only this field: 3.0 replaces the amount while title
        // keeps Second.
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    /**
     * 本工程的单据
     */
    @ReferSerializeTransfer(billTypes = "EXP")
    public String getCorrectedBillId() {
        return correctedBillId;
    }

    @ReferDeserializeTransfer
    public void setCorrectedBillId(String correctedBillId) {
        this.correctedBillId = correctedBillId;
    }

    /**
     * 其他工程的单据
     */
    @ReferSerializeTransfer(billTypes = "PRJ")
    public String getProjectId() {
        return projectId;
    }

    @ReferDeserializeTransfer
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * 自定义档案
     */
    @ReferSerializeTransfer(billTypes = "CURRENCY", doc = true)
    public String getCurrency() {
        return currency;
    }

    @ReferDeserializeTransfer
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 管理端参照
     */
    @ReferSerializeTransfer(billTypes = "SUP", requestPre = true, extraFields = "taxNo")
    public String getSupplierId() {
        return supplierId;
    }

    @ReferDeserializeTransfer
    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public List<ExpenseDetailVO> getDetails() {
        return details;
    }

    public void setDetails(List<ExpenseDetailVO> details) {
        this.details = details;
    }
}
