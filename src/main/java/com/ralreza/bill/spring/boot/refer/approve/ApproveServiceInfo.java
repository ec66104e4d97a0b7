/*
 * Mutable holder pairing an approval service with the entity class and bill type it handles, as
 * stored by the registry.
 */
package com.ralreza.bill.spring.boot.refer.approve;

import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;

/**
 * @description 用于注册ApproveService，方便不同服务通过各自的BillType来发现对应的Service，使其自动完成相关操作。
 */

public class ApproveServiceInfo<T extends BaseBillEntity> {
    private ApproveService<T> service;
    private Class<T> entityClass;
    private String billType;

    public ApproveServiceInfo(ApproveService<T> service, Class<T> entityClass, String billType) {
        this.service = service;
        this.entityClass = entityClass;
        this.billType = billType;
    }

    public ApproveService<T> getService() {
        return service;
    }

    public void setService(ApproveService<T> service) {
        this.service = service;
    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public void setEntityClass(Class<T> entityClass) {
        this.entityClass = entityClass;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
