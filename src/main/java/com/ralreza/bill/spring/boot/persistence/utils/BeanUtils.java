/*
 * Copies same-named properties from one bean to another through reflection on getters and setters.
 * The five-argument copyProperties walks the target's writable properties. It drops any property
 * that is immutable on a BaseEntity target, missing from copyProperties, listed in
 * ignoreProperties or of an ignored type. It then copies the value from a source getter whose
 * return type fits the setter. The three-argument form copies everything except the ignored types.
 */
package com.ralreza.bill.spring.boot.persistence.utils;

import com.ralreza.bill.spring.boot.persistence.entity.BaseEntity;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.util.ClassUtils;

/**
 * 属性拷贝工具：按同名属性拷贝，目标为实体时不修改其 immutableProperties() 中的属性
 *
 */
public class BeanUtils {

    /**
     * 拷贝全部属性
     *
     * @param source      源对象
     * @param target      目标对象
     * @param ignoreTypes 不拷贝的属性类型（含集合元素类型）
     */
    public static void copyProperties(Object source, Object target, Collection<? extends Class<?>> ignoreTypes) {
        copyProperties(source, target, null, null, ignoreTypes);
    }

    /**
     * 拷贝属性
     *
     * @param source           源对象
     * @param target           目标对象
     * @param copyProperties   要拷贝的属性，为null时拷贝全部
     * @param ignoreProperties 不拷贝的属性，可为null
     * @param ignoreTypes      不拷贝的属性类型（含集合元素类型）
     */
    public static void copyProperties(Object source, Object target, Collection<String> copyProperties,
                                      Collection<String> ignoreProperties, Collection<? extends Class<?>> ignoreTypes) {
        // Only BaseEntity targets protect fields; for any other target nothing is immutable.
        List<String> immutableProperties = target instanceof BaseEntity
                ? ((BaseEntity) target).immutableProperties() : Collections.emptyList();
        for (PropertyDescriptor targetPd : org.springframework.beans.BeanUtils.getPropertyDescriptors(target.getClass())) {
            String name = targetPd.getName();
            Method writeMethod = targetPd.getWriteMethod();
            // Immutable names win over copyProperties: an entity target never gets createTime or
            // dr, even when they are listed.
            if (writeMethod == null || immutableProperties.contains(name)
                    || copyProperties != null && !copyProperties.contains(name)
                    || ignoreProperties != null && ignoreProperties.contains(name)
                    || isIgnoredType(writeMethod.getGenericParameterTypes()[0], ignoreTypes)) {
                continue;
            }
            // A property the source lacks, or whose getter type cannot be assigned to the setter's
            // parameter, is skipped, so a source with only some of the properties works.
            PropertyDescriptor sourcePd = org.springframework.beans.BeanUtils.getPropertyDescriptor(source.getClass(), name);
            Method readMethod = sourcePd == null ? null : sourcePd.getReadMethod();
            if (readMethod == null || !ClassUtils.isAssignable(writeMethod.getParameterTypes()[0], readMethod.getReturnType())) {
                continue;
            }
            try {
                // A null getter result is passed on as is, so for an object-typed setter it
                // overwrites the target's value.
                writeMethod.invoke(target, readMethod.invoke(source));
            } catch (ReflectiveOperationException e) {
                // Wraps a reflective failure with the name of the property.
                throw new RuntimeException(String.format("拷贝属性：%s异常", name), e);
            }
        }
    }

    private static boolean isIgnoredType(Type type, Collection<? extends Class<?>> ignoreTypes) {
        if (ignoreTypes == null) {
            return false;
        }
        // For a Collection parameter such as List<Expense>, the element type Expense is tested
        // instead; other generic types such as Map stay parameterized, are not a Class, and so are
        // never ignored.
        Type elementType = type instanceof ParameterizedType
                && Collection.class.isAssignableFrom((Class<?>) ((ParameterizedType) type).getRawType())
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
        // Subtypes count as well: ignoring BaseEntity also skips properties typed as any of its
        // subclasses.
        return elementType instanceof Class
                && ignoreTypes.stream().anyMatch(ignoreType -> ignoreType.isAssignableFrom((Class<?>) elementType));
    }
}
