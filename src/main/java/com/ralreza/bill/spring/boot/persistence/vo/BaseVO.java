/*
 * Abstract base that VO classes extend to carry who created and last modified a record and when,
 * plus the owning company and tenant ids. The fields are protected so subclasses can read them
 * directly, and each has a plain getter and setter with no checks, so any value, including null,
 * is kept as given.
 */
package com.ralreza.bill.spring.boot.persistence.vo;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * VO基类：审计字段、所属公司和租户
 *
 */
@ApiModel(description = "vo抽象类")
public abstract class BaseVO {

    @ApiModelProperty("创建人id")
    protected String creatorId;

    @ApiModelProperty("创建人名称")
    protected String creatorName;

    /**
     * Two serializers are set up here. Jackson writes this field with the fixed GMT+8 zone, while
     * the fastjson annotation names no zone and uses fastjson's default. The same Date can
     * therefore print with different hours; for example, 00:30 UTC comes out as 08:30:00 through
     * Jackson.
     */
    @ApiModelProperty("创建时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date createTime;

    @ApiModelProperty("最后修改人id")
    protected String lastModifierId;

    @ApiModelProperty("最后修改人名称")
    protected String lastModifierName;

    /**
     * Formatted the same way as createTime, with the same zone difference between the two
     * serializers.
     */
    @ApiModelProperty("最后修改时间")
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    protected Date lastModifiedTime;

    @ApiModelProperty("公司id")
    protected String companyId;

    @ApiModelProperty("租户id")
    protected String tenantId;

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
}
