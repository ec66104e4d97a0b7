/*
 * Marks a method so Jackson deserializes its property through ReferDeserializer, which turns
 * referenced JSON objects back into their foreign key values.
 */
package com.ralreza.bill.spring.boot.refer.serialize.annotation;

import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ralreza.bill.spring.boot.refer.serialize.serializer.ReferDeserializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 引用值反序列化注解
 */
@JsonDeserialize(using = ReferDeserializer.class)
@JacksonAnnotationsInside
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReferDeserializeTransfer {
    // Field read from each incoming JSON object; createContextual copies it into the deserializer.
    String foreignKey() default "id";
}
