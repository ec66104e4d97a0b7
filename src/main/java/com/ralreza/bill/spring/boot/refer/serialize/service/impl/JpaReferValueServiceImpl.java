/*
 * Loads entities of the class registered for a bill type with a JPQL query for rows where dr is 0
 * and a property path is among the given values, plus any @Referable clause. Each entity is
 * round-tripped through fastjson into a map, and rows repeating a foreign key value already seen
 * are dropped. The remaining rows get id, code and name entries copied from the properties that
 * @Referable names.
 */
package com.ralreza.bill.spring.boot.refer.serialize.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.ralreza.bill.spring.boot.refer.serialize.ReferableClassRegistry;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;

public class JpaReferValueServiceImpl implements ReferValueService {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    @Transactional(readOnly = true, rollbackFor = RuntimeException.class)
    public List<Map<String, Object>> findReferValues(String billType, String foreignKey, String[] foreignValues) {
        // As in the JDBC variant, a bill type with no registered class leads to a
        // NullPointerException on the next line.
        Class<?> entityClass = ReferableClassRegistry.INSTANCE.getReferableClass(billType);

        Referable referable = entityClass.getAnnotation(Referable.class);
        // The path is spliced into the JPQL text, so every dot-separated segment must be a Java
        // identifier; customer.id passes and customer..id does not.
        if (!isPropertyPath(foreignKey)) {
            throw new IllegalArgumentException("Invalid foreign key: " + foreignKey);
        }
        String jpql = String.format("SELECT t FROM %s t WHERE t.dr = 0 AND t.%s IN ?1", entityClass.getName(), foreignKey);
        if (!"".equals(referable.clause())){
            jpql += " AND " + referable.clause();
        }
        Query query = entityManager.createQuery(jpql);
        query.setParameter(1, Arrays.asList(foreignValues));
        // Holds every key value seen so far; add() is false for a key already seen.
        Set<Object> filterKeys = new HashSet<>();
        // 按外键值去重，只保留第一次出现的记录
        List<Map<String, Object>> referValues = ((List<?>) query.getResultList()).stream()
                .map(m -> JSONObject.parseObject(JSONObject.toJSONString(m)))
                // JSONPath follows a dotted path into the nested property.
                .filter(map -> filterKeys.add(JSONPath.eval(map, "$." + foreignKey)))
                .collect(Collectors.toList());
        referValues.forEach(map -> {
            // A plain get reads only top-level keys of the serialised entity, so a name it does
            // not find gives null.
            map.put("id", map.get(referable.id()));
            map.put("code", map.get(referable.code()));
            map.put("name", map.get(referable.name()));
        });

        return referValues;
    }

    private static boolean isPropertyPath(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // The -1 limit keeps trailing empty pieces, so a.b. splits into a, b and an empty segment
        // and fails.
        for (String segment : path.split("\\.", -1)) {
            if (segment.isEmpty() || !Character.isJavaIdentifierStart(segment.charAt(0))) {
                return false;
            }
            for (int i = 1; i < segment.length(); i++) {
                if (!Character.isJavaIdentifierPart(segment.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
