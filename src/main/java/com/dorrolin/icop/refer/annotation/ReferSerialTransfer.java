package com.dorrolin.icop.refer.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>指定方法上的返回值进行参照转换</p>
 */
@Deprecated
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReferSerialTransfer {
    /**
     * 指定单个参照信息code
     *
     * @return
     */
    String referCode() default "";

    /**
     * 指定多个参照信息的code
     *
     * @return
     */
    String[] referCodes() default {};
}
