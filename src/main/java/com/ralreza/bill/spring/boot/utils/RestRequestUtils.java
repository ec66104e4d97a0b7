/*
 * Copies the authority and icop-token headers from the request bound to the current thread into a
 * new HttpHeaders and logs only the header names.
 */
package com.ralreza.bill.spring.boot.utils;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 获取当前请求的请求头参数
 */
public class RestRequestUtils {
    /**
     * Only the header key set is logged, so token values stay out of the log.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(RestRequestUtils.class);

    /**
     * 获取当前请求的请求头
     *
     * @return
     */
    public static HttpHeaders getContextHeaders() {
        // requireNonNull throws NullPointerException when no request is bound to the thread, for
        // example on a thread started outside request handling.
        HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
        HttpHeaders requestHeaders = new HttpHeaders();
        // getHeader returns null for an absent header, and add stores that null as the value, so
        // both keys are present whether or not the request sent them.
        requestHeaders.add("authority", request.getHeader("authority"));
        requestHeaders.add("icop-token", request.getHeader("icop-token"));
        // 只记录请求头名称，不记录令牌值
        LOGGER.info("requestHeaders: {}", requestHeaders.keySet());
        return requestHeaders;
    }
}
