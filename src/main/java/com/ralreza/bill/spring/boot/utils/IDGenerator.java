/*
 * Returns a random UUID as 32 lowercase hex digits without hyphens.
 */
package com.ralreza.bill.spring.boot.utils;

import java.util.UUID;

/**
 * ID生成器
 *
 */
public class IDGenerator {

    public static String uuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }
}
