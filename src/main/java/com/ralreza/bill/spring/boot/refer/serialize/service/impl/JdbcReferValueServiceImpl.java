/*
 * Finds the entity class registered for a bill type and queries its table with plain SQL through
 * NamedParameterJdbcTemplate. It selects rows whose dr is 0 and whose foreign key column holds one
 * of the given values, plus any extra condition from @Referable. Each returned row has its column
 * names converted by lineToHump and gains id, code and name entries copied from the properties
 * that @Referable names.
 */
package com.ralreza.bill.spring.boot.refer.serialize.service.impl;

import com.ralreza.bill.spring.boot.refer.serialize.ReferableClassRegistry;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;
import com.ralreza.bill.spring.boot.utils.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Table;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

public class JdbcReferValueServiceImpl implements ReferValueService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<Map<String, Object>> findReferValues(String billType, String foreignKey, String[] foreignValues) {
        // The class must be registered and carry @Table, or the next line throws
        // NullPointerException; ReferServiceImpl calls this only after the registry has returned a
        // class for billType.
        Class<?> entityClass = ReferableClassRegistry.INSTANCE.getReferableClass(billType);
        String tableName = entityClass.getAnnotation(Table.class).name();

        Referable referable = entityClass.getAnnotation(Referable.class);

        // The key is formatted into the SQL text rather than bound, so it must be a single Java
        // identifier; a dotted path such as a.b is rejected here.
        if (!isIdentifier(foreignKey)) {
            throw new IllegalArgumentException("Invalid foreign key: " + foreignKey);
        }
        String sql = String.format("SELECT * FROM %s t WHERE t.dr = 0 AND t.%s IN (:values)",
                tableName, StringUtils.humpToLine(foreignKey));
        if (!"".equals(referable.clause())){
            sql += " AND " + referable.clause();
        }
        Map<String, Object> params = new HashMap<>(1);
        // The values are bound as a list, so the named template expands :values to one placeholder
        // per element.
        params.put("values", Arrays.asList(foreignValues));
        return new NamedParameterJdbcTemplate(jdbcTemplate).queryForList(sql, params).stream()
                .map(m -> {
                    Map<String, Object> row = new HashMap<>(50);
                    m.forEach((k, v) -> row.put(StringUtils.lineToHump(k), v));
                    // If the row lacks a property that @Referable names, the entry is null.
                    row.put("id", row.get(referable.id()));
                    row.put("code", row.get(referable.code()));
                    row.put("name", row.get(referable.name()));
                    return row;
                }).collect(Collectors.toList());
    }

    private static boolean isIdentifier(String name) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
