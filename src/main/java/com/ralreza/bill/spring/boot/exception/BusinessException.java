package com.ralreza.bill.spring.boot.exception;

/**
 * 业务异常类
 *
 */
public class BusinessException extends RuntimeException {
}
