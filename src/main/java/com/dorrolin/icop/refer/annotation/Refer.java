/*
 * Runtime-retained type annotation whose string attributes name properties; id, code and name
 * default to "id", "code" and "name", while the other attributes default to empty strings.
 */
package com.dorrolin.icop.refer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参照注解，用来标识，该项目的哪些属性需要转换
 */
@Deprecated
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Refer {
    String value() default "";

    String referCode() default "";

    String id() default "id";

    String refId() default "";

    String code() default "code";

    String name() default "name";

    String parentId() default "";
}
