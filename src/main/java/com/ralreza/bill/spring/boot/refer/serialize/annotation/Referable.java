package com.ralreza.bill.spring.boot.refer.serialize.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 可以取得引用值的单据
 */
@Documented
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Referable {

    /**
     * 用来查询引用值的编码，请注意编码的唯一性
     */
    String billType();

    /**
     * 保存单据 id 的字段
     */
    String id() default "id";

    /**
     * 保存单据编码的字段
     */
    String code() default "code";

    /**
     * 保存单据名称的字段
     */
    String name() default "name";

    /**
     * 是否使用缓存，默认开启
     */
    boolean cache() default true;

    /**
     * 缓存时限，单位：秒
     */
    long cacheTime() default 3600 * 24;

    /**
     * sql 查询子句
     */
    String clause() default "";
}
