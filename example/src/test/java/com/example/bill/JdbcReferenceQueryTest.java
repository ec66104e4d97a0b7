package com.example.bill;

import com.ralreza.bill.spring.boot.refer.approve.service.impl.JdbcEntityReferenceServiceImpl;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.JdbcReferValueServiceImpl;

import org.springframework.test.context.TestPropertySource;

/**
 * The reference services, reference counts and reference values with ijz.bill.persistenceType=jdbc,
 * on the same database as the jpa context.
 */
@TestPropertySource(properties = {"ijz.bill.persistenceType=jdbc", "spring.jpa.hibernate.ddl-auto=update"})
class JdbcReferenceQueryTest extends ReferenceQueryTest {

    // The inherited persistenceTypePicksTheReferenceServices checks the injected beans against
    // these two types, so with jdbc they must be the jdbc implementations.
    @Override
    protected Class<?> referValueServiceType() {
        return JdbcReferValueServiceImpl.class;
    }

    @Override
    protected Class<?> entityReferenceServiceType() {
        return JdbcEntityReferenceServiceImpl.class;
    }
}
