/*
 * Answers reference lookups with plain SQL through JdbcTemplate. The table name comes from the
 * entity class's @Table annotation. Each method returns the tipField column, passed through
 * StringUtils.humpToLine, from rows with dr = 0.
 */
package com.ralreza.bill.spring.boot.refer.approve.service.impl;

import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.utils.StringUtils;

import java.util.List;

import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class JdbcEntityReferenceServiceImpl implements EntityReferenceService {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<String> statById(String entityFullName, String idName, Object idValue, String tipField) {
        // idName is inserted as given, as a column name, while tipField goes through humpToLine;
        // idValue is the only bound parameter.
        String sql = String.format("SELECT %s FROM %s e WHERE e.dr = 0 AND e.%s = ?",
                StringUtils.humpToLine(tipField), getTableName(entityFullName), idName);
        return jdbcTemplate.queryForList(sql, new Object[]{idValue}, String.class);
    }

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<String> statByCreateTime(String entityFullName, String reviewTime, String tipField) {
        // reviewTime is bound as its formatted string, and only rows created strictly after it
        // match.
        String sql = String.format("SELECT %s FROM %s e WHERE e.dr = 0 AND e.create_time > ?",
                StringUtils.humpToLine(tipField), getTableName(entityFullName));
        return jdbcTemplate.queryForList(sql, new Object[]{reviewTime}, String.class);
    }

    /**
     * 获取实体对应的表名
     *
     * @param entityFullName 实体类全名
     * @return 实体类@Table注解中的表名
     */
    private String getTableName(String entityFullName) {
        try {
            // Loading the class by name turns a missing class into a RuntimeException that carries
            // the name.
            Class<?> entityClass = Class.forName(entityFullName);
            return entityClass.getAnnotation(Table.class).name();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(String.format("找不到类：%s", entityFullName));
        }
    }
}
