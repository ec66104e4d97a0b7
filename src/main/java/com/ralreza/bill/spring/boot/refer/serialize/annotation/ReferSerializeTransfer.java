/*
 * Marks a getter so Jackson writes its comma-separated String through ReferSerializer;
 * createContextual copies every attribute into that serializer, which passes them to
 * ReferServiceImpl.findReferData.
 */
package com.ralreza.bill.spring.boot.refer.serialize.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ralreza.bill.spring.boot.refer.serialize.serializer.ReferSerializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 引用值序列化注解
 */
@JsonSerialize(using = ReferSerializer.class)
@JacksonAnnotationsInside
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReferSerializeTransfer {

    /**
     * 单据类型
     */
    String[] billTypes();

    /**
     * 关联字段
     */
    String foreignKey() default "id";

    // Record fields written in addition to id, code and name; missing values become empty strings.
    String[] extraFields() default {};

    /**
     * 单据查询
     */
    boolean doc() default false;

    // Passed unchanged as the last argument of findReferData.
    boolean requestPre() default false;
}
