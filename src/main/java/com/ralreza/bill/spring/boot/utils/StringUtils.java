/*
 * Converts field names between camel case and underscore form, rewriting each regex match in
 * place.
 */
package com.ralreza.bill.spring.boot.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 驼峰与下划线命名转换
 */
public class StringUtils {
    private static final Pattern HUMP_PATTERN = Pattern.compile("[A-Z]");

    private static final Pattern LINE_PATTERN = Pattern.compile("_([a-z0-9])");

    /**
     * 驼峰转下划线，如 billCode 转为 bill_code
     */
    public static String humpToLine(String str) {
        // Every uppercase ASCII letter gains a leading underscore, so BillCode gives _bill_code.
        Matcher matcher = HUMP_PATTERN.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "_" + matcher.group(0).toLowerCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 下划线转驼峰，如 bill_code、BILL_CODE 转为 billCode；全大写的名称先转为小写
     */
    public static String lineToHump(String str) {
        // Only wholly uppercase input is lowercased first, so Bill_code stays mixed and gives
        // BillCode, and bill__code gives bill_Code.
        Matcher matcher = LINE_PATTERN.matcher(str.equals(str.toUpperCase()) ? str.toLowerCase() : str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, matcher.group(1).toUpperCase());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
