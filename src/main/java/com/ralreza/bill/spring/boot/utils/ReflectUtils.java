/*
 * Reads field values reflectively. It searches the fields declared on an object's class and on
 * every superclass, skips final fields, and returns the first field that matches by annotation or
 * by name.
 */
package com.ralreza.bill.spring.boot.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ReflectUtils {

    /**
     * Walks from the given class up through getSuperclass until it returns null, adding subclass
     * fields before superclass fields; static and instance fields are both kept unless final.
     */
    public static List<Field> getAllDeclaredFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        do {
            fields.addAll(Arrays.stream(clazz.getDeclaredFields())
                    .filter(field -> !Modifier.isFinal(field.getModifiers()))
                    .collect(Collectors.toList()));
            clazz = clazz.getSuperclass();
        } while (clazz != null);
        return fields;
    }

    /**
     * Uses the first annotated field in subclass-first order. It returns null both when no field
     * matches and when the field holds null.
     */
    public static Object getFieldValue(Object obj, Class<? extends Annotation> annotationClass) {
        Class<?> clazz = obj.getClass();
        Optional<Field> optional = getAllDeclaredFields(clazz).stream()
                .filter(field -> field.isAnnotationPresent(annotationClass)).findFirst();
        return optional.map(field -> getFieldValue(obj, clazz, field)).orElse(null);
    }

    /**
     * A subclass field shadows a superclass field with the same name because it comes first in the
     * list; final fields are never found.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        Class<?> clazz = obj.getClass();
        Optional<Field> optional = getAllDeclaredFields(clazz).stream()
                .filter(field -> field.getName().equals(fieldName)).findFirst();
        return optional.map(field -> getFieldValue(obj, clazz, field)).orElse(null);
    }

    public static Object getFieldValue(Object obj, Class<?> clazz, Field field) {
        // Opens private fields for reading; an IllegalAccessException is rethrown unchecked,
        // naming the class and the field.
        field.setAccessible(true);
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(String.format("读取对象：%s字段：%s异常", clazz.getSimpleName(), field.getName()), e);
        }
    }
}
