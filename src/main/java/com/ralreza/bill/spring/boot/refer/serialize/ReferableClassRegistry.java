/*
 * Builds, once at startup, a map from the billType of each JPA entity marked with Referable to its
 * class, and publishes this bean in the static INSTANCE so callers such as CommonReferController
 * can look classes up without injection.
 */
package com.ralreza.bill.spring.boot.refer.serialize;

import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;

import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.Type;

import org.springframework.stereotype.Component;

/**
 * @Description 注册可以序列化的实体类
 */
@Component
public class ReferableClassRegistry {
    /**
     * Assigned only after the map is built in init, so it stays null until this bean has been
     * initialized.
     */
    public static ReferableClassRegistry INSTANCE;

    /**
     * key: 实体类对应的单据类型，value: 实体类
     */
    private Map<String, Class> referableClasses;

    @PersistenceContext
    private EntityManager entityManager;

    @PostConstruct
    public void init() {
        // Two entities sharing a billType make toMap throw IllegalStateException, so init fails.
        referableClasses = entityManager.getMetamodel().getEntities().stream()
                .map(Type::getJavaType)
                .filter(clazz -> clazz.isAnnotationPresent(Referable.class))
                .collect(Collectors.toMap(clazz ->
                        ((Referable) clazz.getAnnotation(Referable.class)).billType(), entity -> entity));

        INSTANCE = this;
    }

    public Class<?> getReferableClass(String billType) {
        // Returns null for a billType no Referable entity declares.
        return referableClasses.get(billType);
    }
}
