/*
 * Builds a runtime exception whose message combines all binding error messages from a
 * MethodArgumentNotValidException, keeping the original as its cause.
 */
package com.ralreza.bill.spring.boot.exception;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.web.bind.MethodArgumentNotValidException;

/**
 * 属性验证异常类
 *
 */
public class ValidateException extends RuntimeException {
    private ValidateException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidateException(MethodArgumentNotValidException source) {
        this(parseMessage(source), source);
    }

    private static String parseMessage(MethodArgumentNotValidException source) {
        // Joins default messages with " | ". For example, two errors give "name required | age
        // invalid", and no errors give "".
        return source.getBindingResult().getAllErrors().stream().map(DefaultMessageSourceResolvable::getDefaultMessage).reduce((sum, element) -> sum + " | " + element).orElse("");
    }
}
