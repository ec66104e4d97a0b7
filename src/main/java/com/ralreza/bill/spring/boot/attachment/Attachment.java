package com.ralreza.bill.spring.boot.attachment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 保存附件过程注解，标注在保存整单的方法上面
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface Attachment {
    /**
     * 表头主键字段名，默认为：id
     *
     * @return 字段名称
     */
    String primaryKey() default "id";
}
