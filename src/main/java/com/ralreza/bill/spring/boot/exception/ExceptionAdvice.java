/*
 * Turns controller exceptions into a UnifyResult body with success set to false. Validation
 * failures are first wrapped in ValidateException so their field messages become the response
 * text.
 */
package com.ralreza.bill.spring.boot.exception;

import com.ralreza.bill.spring.boot.unifyreturn.UnifyResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 异常处理通知
 *
 */
@RestControllerAdvice
public class ExceptionAdvice {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionAdvice.class);

    /**
     * Spring chooses this more specific handler over the Exception handler for validation
     * failures.
     */
    @ExceptionHandler(value = {MethodArgumentNotValidException.class})
    public ResponseEntity<UnifyResult> handleException(MethodArgumentNotValidException e) {
        return handle(new ValidateException(e));
    }

    /**
     * Catches every other exception type, so callers get the unified body instead of the default
     * error response.
     */
    @ExceptionHandler(value = {Exception.class})
    public ResponseEntity<UnifyResult> handleException(Exception e) {
        return handle(e);
    }

    private ResponseEntity<UnifyResult> handle(Exception e) {
        // Falls back to the generic system-error text when the message is null or empty, including
        // a ValidateException built from zero errors.
        String message = StringUtils.isEmpty(e.getMessage()) ? "系统异常，请联系管理员！" : e.getMessage();
        LOGGER.error(message, e);
        UnifyResult backData = new UnifyResult.Builder()
                .success(false)
                .backMsg(message)
                .build();
        HttpHeaders headers = new HttpHeaders();
        headers.set("Content-Type", "application/json;charset=UTF-8");
        // Always responds with HTTP 200. Clients must check the success flag in the body, not the
        // status code.
        return new ResponseEntity<>(backData, headers, HttpStatus.OK);
    }
}
