/*
 * Answers reference lookups with JPQL through EntityManager. It first checks that the entity class
 * loads, then uses the text after the last dot as the entity name. It returns the tipField
 * attribute of rows with dr = 0 that match the id or were created after the review time.
 */
package com.ralreza.bill.spring.boot.refer.approve.service.impl;

import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.springframework.transaction.annotation.Transactional;

public class JpaEntityReferenceServiceImpl implements EntityReferenceService {
    @PersistenceContext
    private EntityManager entityManager;

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<String> statById(String entityFullName, String idName, Object idValue, String tipField) {
        validateEntityFullName(entityFullName);
        // For "com.x.Order" the entity name is "Order". idName passes through lineToHump, while
        // tipField is used as given as an attribute name, unlike the JDBC variant.
        String jpql = String.format("SELECT %s FROM %s e WHERE e.dr = 0 AND e.%s = ?1",
                tipField, entityFullName.substring(entityFullName.lastIndexOf(".")  + 1), StringUtils.lineToHump(idName));
        TypedQuery<String> query = entityManager.createQuery(jpql, String.class);
        query.setParameter(1, idValue);
        return query.getResultList();
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<String> statByCreateTime(String entityFullName, String reviewTime, String tipField) {
        validateEntityFullName(entityFullName);
        String jpql = String.format("SELECT %s FROM %s e WHERE e.dr = 0 AND e.createTime > ?1",
                tipField, entityFullName.substring(entityFullName.lastIndexOf(".")  + 1));
        TypedQuery<String> query = entityManager.createQuery(jpql, String.class);
        // reviewTime has the form yyyy-MM-dd HH:mm:ss.SSS and is bound as the Date that createTime
        // holds.
        try {
            // Text that does not match the pattern raises a RuntimeException that keeps the
            // ParseException as its cause.
            query.setParameter(1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(reviewTime));
        } catch (ParseException e) {
            throw new RuntimeException(String.format("审批时间格式错误：%s", reviewTime), e);
        }
        return query.getResultList();
    }

    /**
     * Only verifies that the class can be loaded; the queries above still name the entity by its
     * simple class name, not by the loaded class.
     */
    private void validateEntityFullName(String entityFullName) {
        try {
            Class.forName(entityFullName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(String.format("找不到类：%s", entityFullName));
        }
    }
}
