package com.ralreza.bill.spring.boot.persistence.entity;

import com.ralreza.bill.spring.boot.persistence.entitylistener.BillDetailEntityListener;

import javax.persistence.EntityListeners;
import javax.persistence.MappedSuperclass;

/**
 * 单据明细实体基类，BillDetailEntityListener 在插入和更新前填写审计字段
 *
 */
@EntityListeners(BillDetailEntityListener.class)
@MappedSuperclass
public abstract class BaseBillDetailEntity extends BaseEntity {
}
