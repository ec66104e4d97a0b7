/*
 * Extension point for bill types that need custom logic around approval and reversal, which
 * registers itself by bill type. A bean's afterPropertiesSet derives the entity class from the
 * type argument the implementing class gives this interface. It then reads the @BillType value
 * from that entity and adds the bean to ApproveServiceRegistry, and destroy removes that key
 * again. All hooks default to no-ops.
 */
package com.ralreza.bill.spring.boot.refer.approve;

import com.ralreza.bill.spring.boot.BillType;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * @description 定义接口来方便各类自定义方法的重写，如审批后的修改等操作
 */

public interface ApproveService<T extends BaseBillEntity> extends InitializingBean, DisposableBean {
    /**
     * Bean初始化后自动注册到注册中心
     */
    @Override
    default void afterPropertiesSet() {
        // The bill type is derived again from the entity annotation, so a missing @BillType fails
        // bean startup.
        ApproveServiceRegistry.INSTANCE.register(getBillType(), this);
    }

    @Override
    default void destroy(){
        ApproveServiceRegistry.INSTANCE.remove(getBillType());
    }

    /**
     * 此方法利用类的泛型来设计，如果类的泛型设计有问题可能导致的失败
     *
     * @return 实体的Class
     */
    default Class<T> getEntityClass() {
        // Only interfaces the runtime class declares directly are scanned, so the implementing
        // class itself must state a concrete argument, e.g. implements
        // ApproveService<OrderEntity>.
        Type[] interfaces = getClass().getGenericInterfaces();
        for (Type type : interfaces) {
            String typeName = type.getTypeName();
            // The first direct interface whose name starts with this package prefix is taken, and
            // its first type argument is used as the entity class.
            if (typeName.startsWith("com.ralreza.bill.spring.boot.refer.approve")) {
                return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new RuntimeException("获取实体class异常");
    }

    /**
     * 获取BillType值
     *
     * @return BillType的值
     */
    default String getBillType() {
        Class<T> entityClass = getEntityClass();
        // The entity class must carry @BillType, otherwise a RuntimeException names the class.
        if (!entityClass.isAnnotationPresent(BillType.class)) {
            throw new RuntimeException(String.format("实体：%s上未添加注解@BillType", entityClass.getName()));
        }
        return entityClass.getAnnotation(BillType.class).value();
    }

    /**
     * 审批之前的相关方法
     *
     * @param billState 单据的状态
     */
    default void beforeApproval(T entity, Integer billState) {
    }

    /**
     * 审批之后的相关方法，根据需求来自行添加方法
     */
    default void afterApproval(T entity, Integer billState) {
    }

    /**
     * 审核之后的相关方法
     * @param entity 待处理的实体
     */
    default void afterApprovalBy(T entity) {

    }

    /**
     * 反审之前的相关方法
     */
    default void beforeApprovalCancel(T entity){

    }

    /**
     * 反审之后的相关方法
     */
    default void afterApprovalCancel(T entity){

    }
}
