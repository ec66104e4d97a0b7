/*
 * Gives static access to the current user's context by keeping the Spring-managed bean in a static
 * field and passing each getter through to the injected ContextService.
 */
package com.ralreza.bill.spring.boot.persistence.service;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 获取当前用户上下文
 *
 */
@Component
public class UserContext {

    /**
     * Set only in init after injection; a static getter called before then finds instance null.
     */
    private static UserContext instance;

    @PostConstruct
    public void init() {
        instance = this;
    }

    @Autowired
    private ContextService contextService;

    public static String getUserId(){
        return instance.contextService.getUserId();
    }

    public static String getUserName(){
        return instance.contextService.getUserName();
    }

    public static String getCompanyId(){
        return instance.contextService.getCompanyId();
    }

    public static String getCompanyType(){
        return instance.contextService.getCompanyType();
    }

    public static String getTenantId(){
        return instance.contextService.getTenantId();
    }
}
