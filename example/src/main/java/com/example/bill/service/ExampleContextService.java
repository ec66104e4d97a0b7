/*
 * Supplies the signed-in user, company and tenant that the starter stamps onto bills, such as
 * creatorId, lastModifierName, companyId and tenantId, and the reviewer set on approval. Every
 * value is read once at startup from settings, so all requests see the same identity. In the tests
 * these are u001, Alice, c001 and t001.
 */
package com.example.bill.service;

import com.ralreza.bill.spring.boot.persistence.service.ContextService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's sign-in context: the user, company and tenant come from the
 * settings example.context.*.
 */
@Service
public class ExampleContextService implements ContextService {

    /**
     * No default is given, so if the property is missing the placeholder cannot be resolved and
     * the application fails to start.
     */
    @Value("${example.context.user-id}")
    private String userId;

    @Value("${example.context.user-name}")
    private String userName;

    @Value("${example.context.company-id}")
    private String companyId;

    @Value("${example.context.company-name}")
    private String companyName;

    @Value("${example.context.tenant-id}")
    private String tenantId;

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getCompanyId() {
        return companyId;
    }

    @Override
    public String getCompanyType() {
        // Returns a constant; no setting controls it.
        return "company";
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getTenantId() {
        return tenantId;
    }
}
