/*
 * Base VO for bill headers, holding type, code, reviewer, review time, state, current step and
 * attachment data. A second set of accessors with lowercase names (reviewerid, reviewer,
 * reviewtime) reads and writes the same fields, so either spelling maps onto one value for
 * serializers and property copying. getBillStateName turns the numeric state into a display name
 * through BillStateEnum.
 */
package com.ralreza.bill.spring.boot.persistence.vo;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.ralreza.bill.spring.boot.BillStateEnum;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;

/**
 * 单据表头VO对象
 *
 */
@ApiModel(description = "单据vo抽象类")
public abstract class BaseBillVO extends BaseVO {

    @ApiModelProperty("单据类型")
    protected String billType;

    @ApiModelProperty("单据编码")
    protected String billCode;

    @ApiModelProperty("审批人id")
    protected String reviewerId;

    /**
     * Both fastjson and Jackson write this date as yyyy-MM-dd HH:mm:ss, and Jackson uses GMT+8 for
     * it.
     */
    @ApiModelProperty("审批时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date reviewTime;

    /**
     * An int, so an unset state reads as 0, the free state in the listed codes.
     */
    @ApiModelProperty("审批状态（0：自由态；1：已提交；2：审批中；3：审批通过；4：审批不通过；5：已审批）")
    protected int billState;

    @ApiModelProperty("审批人名称")
    protected String reviewerName;

    /**
     * partialUpdateByVO compares this value with the BillStep indices of each field; it is 0 if
     * never set.
     */
    @ApiModelProperty("当前步骤（单据分步保存时使用）")
    protected int curStep;

    /**
     * Named along with attachObjs in the create path's back-copy from entity to VO.
     */
    @ApiModelProperty("附件属性1")
    protected String attachMgr;

    @ApiModelProperty("附件属性2")
    protected List<JSONObject> attachObjs;

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(String reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Date getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(Date reviewTime) {
        this.reviewTime = reviewTime;
    }

    public int getBillState() {
        return billState;
    }

    public void setBillState(int billState) {
        this.billState = billState;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public void setReviewerName(String reviewerName) {
        this.reviewerName = reviewerName;
    }

    public int getCurStep() {
        return curStep;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }

    public String getAttachMgr() {
        return attachMgr;
    }

    public void setAttachMgr(String attachMgr) {
        this.attachMgr = attachMgr;
    }

    public List<JSONObject> getAttachObjs() {
        return attachObjs;
    }

    public void setAttachObjs(List<JSONObject> attachObjs) {
        this.attachObjs = attachObjs;
    }

    /*以下为字段别名访问器*/

    public String getReviewerid() {
        return reviewerId;
    }

    public void setReviewerid(String reviewerid) {
        setReviewerId(reviewerid);
    }

    /**
     * Returns the reviewer's name, not the id, under the alias reviewer.
     */
    public String getReviewer() {
        return reviewerName;
    }

    public void setReviewer(String reviewer) {
        setReviewerName(reviewer);
    }

    /**
     * Repeats the field's format annotations so the date written under this alias matches
     * reviewTime's format.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    public Date getReviewtime() {
        return reviewTime;
    }

    public void setReviewtime(Date reviewtime) {
        setReviewTime(reviewtime);
    }

    /**
     * 获取审批状态名称
     * @return
     */
    public String getBillStateName(){
        // The result for a code outside the enum depends on BillStateEnum.getName.
        return BillStateEnum.getName(billState);
    }
}
