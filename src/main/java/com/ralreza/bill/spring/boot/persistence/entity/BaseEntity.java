/*
 * Mapped superclass that holds the audit, company, tenant and logical-delete columns shared by
 * entities, with plain accessors for each. immutableProperties names the fields that
 * BeanUtils.copyProperties skips when the target is a BaseEntity. Because of this, copying onto an
 * entity leaves its creator, creation time, company, tenant and delete flag unchanged. Subclasses
 * extend that list by overriding the method and adding names to the list that super returns.
 */
package com.ralreza.bill.spring.boot.persistence.entity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 实体基类：审计字段、所属公司和租户、逻辑删除标识
 *
 */
@MappedSuperclass
public abstract class BaseEntity {

    /**
     * 创建人id
     */
    @Column(length = 32)
    protected String creatorId;

    /**
     * 创建人名称
     */
    @Column(length = 50)
    protected String creatorName;

    /**
     * 创建时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    protected Date createTime;

    /**
     * 最后修改人id
     */
    @Column(length = 32)
    protected String lastModifierId;

    /**
     * 最后修改人名称
     */
    @Column(length = 50)
    protected String lastModifierName;

    /**
     * 最后修改时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    protected Date lastModifiedTime;

    /**
     * 时间戳
     */
    protected Timestamp ts;

    /**
     * 公司id
     */
    @Column(length = 32)
    protected String companyId;

    /**
     * 租户id
     */
    @Column(length = 32)
    protected String tenantId;

    /**
     * 删除标识（0：未删除；1：已逻辑删除）
     */
    @Column(length = 1)
    protected int dr;

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getLastModifierId() {
        return lastModifierId;
    }

    public void setLastModifierId(String lastModifierId) {
        this.lastModifierId = lastModifierId;
    }

    public String getLastModifierName() {
        return lastModifierName;
    }

    public void setLastModifierName(String lastModifierName) {
        this.lastModifierName = lastModifierName;
    }

    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public Timestamp getTs() {
        return ts;
    }

    public void setTs(Timestamp ts) {
        this.ts = ts;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public int getDr() {
        return dr;
    }

    public void setDr(int dr) {
        this.dr = dr;
    }

    /**
     * 属性拷贝时不可修改的属性，子类可在返回的列表上追加
     *
     * @return 属性名列表
     */
    public List<String> immutableProperties() {
        // Returns a new mutable list on each call, so an override can add names without changing
        // the list seen by other entities.
        return new ArrayList<>(Arrays.asList("creatorId", "creatorName", "createTime", "companyId", "tenantId", "dr"));
    }
}
