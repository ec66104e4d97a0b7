/*
 * Enum singleton that maps bill-type strings to the approval service registered for them, filled
 * and emptied by the lifecycle methods of ApproveService beans.
 */
package com.ralreza.bill.spring.boot.refer.approve;

import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * @description ApproveService的注册中心，方便管理系统中有使用到ApproveService接口的所有Service
 */

public enum ApproveServiceRegistry {
    /**
     * 枚举保证单例
     */
    INSTANCE;

    /**
     * Keyed by bill type; the map holds at most one entry per key, so registering a key again
     * replaces the earlier service.
     */
    private Map<String, ApproveServiceInfo<? extends BaseBillEntity>> registry = new HashMap<>();


    public <T extends BaseBillEntity> void register(String billType, ApproveService<T> service) {
        // The stored entity class and bill type are computed again from the service, independent
        // of the key argument.
        registry.put(billType, new ApproveServiceInfo<>(service, service.getEntityClass(), service.getBillType()));
    }

    public void remove(String billType) {
        registry.remove(billType);
    }

    public boolean contains(String billType) {
        return registry.containsKey(billType);
    }

    public ApproveServiceInfo<? extends BaseBillEntity> getService(String billType) {
        // Returns null for a bill type nobody registered.
        return registry.get(billType);
    }


}
