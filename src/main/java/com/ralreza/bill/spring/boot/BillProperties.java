/*
 * Binds settings under the ijz.bill prefix. Its default of "jpa" matches the persistence
 * conditions' behaviour when the property is unset.
 */
package com.ralreza.bill.spring.boot;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 单据配置属性
 *
 */
@ConfigurationProperties(prefix = "ijz.bill")
public class BillProperties {
    /**
     * 持久化方式：jpa、jdbc，默认jpa
     */
    private String persistenceType = "jpa";

    public String getPersistenceType() {
        return persistenceType;
    }

    public void setPersistenceType(String persistenceType) {
        this.persistenceType = persistenceType;
    }
}
