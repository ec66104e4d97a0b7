/*
 * Carries an approval callback's bill type, bill id and state. The constraint annotations reject
 * blank strings and a null state, but only where the object is actually validated.
 */
package com.ralreza.bill.spring.boot.refer.approve.model;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * @description 审批回调请求
 */

public class ApproveRequest {
    /**
     * 单据类型
     */
    @NotBlank(message = "单据类型不能为空")
    private String billTypeId;
    /**
     * 单据id
     */
    @NotBlank(message = "单据id不能为空")
    private String billId;
    /**
     * 审批状态
     */
    @NotNull(message = "审批状态不能为空")
    private Integer state;
    /**
     * 单据主键字段名，默认为：id
     */
    private String idName = "id";

    public String getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(String billTypeId) {
        this.billTypeId = billTypeId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public Integer getState() {
        return state;
    }

    /**
     * The state is only checked for null, so any integer value passes validation.
     */
    public void setState(Integer state) {
        this.state = state;
    }

    public String getIdName() {
        return idName;
    }

    /**
     * idName has no constraint, so a null or blank name set here passes validation and replaces
     * the default id.
     */
    public void setIdName(String idName) {
        this.idName = idName;
    }

    @Override
    public String toString() {
        return "ApproveRequest{billTypeId='" + billTypeId + "', billId='" + billId + "', state=" + state
                + ", idName='" + idName + "'}";
    }
}
