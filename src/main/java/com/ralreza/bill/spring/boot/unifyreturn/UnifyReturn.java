package com.ralreza.bill.spring.boot.unifyreturn;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 统一返回结果封装
 *
 */
@Documented
@Inherited
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UnifyReturn {
    /**
     * 针对方法,如果方法上是false,就算类上是true,也不做处理
     *
     * @return
     */
    boolean unify() default true; // 是否统一包装
}
