package com.ralreza.bill.spring.boot.validate;

/**
 * 存有全局删除标识，其代表是否已被逻辑删除
 *
 */
public interface LogicDeleteAware {

    // 是否已逻辑删除
    boolean isDeleted();
}
