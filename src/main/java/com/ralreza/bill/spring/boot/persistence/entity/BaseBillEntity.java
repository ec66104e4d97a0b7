/*
 * Abstract mapped superclass that adds bill columns (type, code, reviewer, review time, state) on
 * top of BaseEntity for every bill header entity. It registers BillEntityListener, so inserts fill
 * the audit fields, bill type and bill code, and inserts, updates and removes are pushed to
 * Elasticsearch or Redis when the subclass carries the matching annotations. The current step and
 * attachment fields are @Transient: they travel with the object in memory but are never written to
 * the table.
 */
package com.ralreza.bill.spring.boot.persistence.entity;

import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.persistence.entitylistener.BillEntityListener;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@EntityListeners(BillEntityListener.class)
@MappedSuperclass
public abstract class BaseBillEntity extends BaseEntity {

    /**
     * 单据类型（对应@BillType中value值）
     */
    @Column(length = 50, updatable = false)
    protected String billType;

    /**
     * 单据code
     */
    @Column(length = 50, updatable = false)
    protected String billCode;

    /**
     * 审核人id
     */
    @Column(name = "reviewerid", length = 32)
    protected String reviewerId;

    /**
     * 审核时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "reviewtime")
    protected Date reviewTime;

    /**
     * 单据状态
     */
    @Column(length = 1)
    protected int billState;

    /**
     * 审核人名称
     */
    @Column(name = "reviewer", length = 50)
    protected String reviewerName;

    /**
     * 当前处理步骤
     */
    @Transient
    private int curStep;


    /**
     * ##########################################################################################
     * ##########################################################################################
     * ##################附件交互
     * ##########################################################################################
     * ##########################################################################################
     */

    /**
     * 附件交互信息
     */
    @Transient
    protected String attachMgr;

    /**
     * 附件对象信息，使用json存储
     */
    @Transient
    protected List<JSONObject> attachObjs;



    /**
     * ##########################################################################################
     * ##########################################################################################
     * ##################getter/setter
     * ##########################################################################################
     * ##########################################################################################
     */

    public String getBillType() {
        return billType;
    }

    /**
     * billType and billCode are mapped with updatable = false, so changes made through these
     * setters after the first insert are left out of UPDATE statements.
     */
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

    /**
     * curStep is not persisted, so it resets to 0 whenever the entity is loaded again from the
     * database.
     */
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

    /**
     * Attachments are kept as loose fastjson objects rather than typed entities and are not stored
     * in this table.
     */
    public List<JSONObject> getAttachObjs() {
        return attachObjs;
    }

    public void setAttachObjs(List<JSONObject> attachObjs) {
        this.attachObjs = attachObjs;
    }

    /**
     * Adds the six bill columns to whatever list the parent returns and returns that same list.
     * Because it calls add on it, super.immutableProperties() must return a mutable list, or an
     * UnsupportedOperationException is thrown.
     */
    @Override
    public List<String> immutableProperties() {
        List<String> properties = super.immutableProperties();
        properties.add("billType");
        properties.add("billCode");
        properties.add("reviewerId");
        properties.add("reviewTime");
        properties.add("billState");
        properties.add("reviewerName");
        return properties;
    }
}
