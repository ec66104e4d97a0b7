/*
 * Supplies the current user's identity, company and tenant strings, which UserContext reads
 * statically.
 */
package com.ralreza.bill.spring.boot.persistence.service;

/**
 * 获取当前用户上下文
 *
 */
public interface ContextService {

    String getUserId();

    String getUserName();

    String getCompanyId();

    String getCompanyType();

    String getCompanyName();

    String getTenantId();
}
