/*
 * Wraps the return value of controller methods into a UnifyResult and writes it as JSON straight
 * to the current servlet response. The pointcut binds the UnifyReturn annotation found on the
 * declaring class. After a method returns normally, the advice checks that class-level flag, then
 * lets a method-level UnifyReturn opt out, derives a message from the method's annotations and
 * serializes through the injected Jackson converter. Once the body is written, the response output
 * stream is closed.
 */
package com.ralreza.bill.spring.boot.unifyreturn;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>
 * 统一返回结果AOP
 * <p/>
 */
@Component
@Aspect
public class UnifyResultAspect {

    /**
     * Injected through the constructor and used for every write, so JSON settings follow this
     * converter's ObjectMapper.
     */
    private MappingJackson2HttpMessageConverter converter;

    public UnifyResultAspect(MappingJackson2HttpMessageConverter converter) {
        this.converter = converter;
    }

    @Pointcut(value = "@within(unifyReturn)", argNames = "unifyReturn")
    public void pointcut(UnifyReturn unifyReturn) {
    }

    /**
     * 监听当且仅当被指定 UnifyReturn 注解的方法
     * <p>
     * returning 只能与 afterReturning 搭配使用
     * <p>
     * 拦截结果参数必须是返回值
     *
     * @param unifyReturn
     * @throws IOException
     */
    @AfterReturning(pointcut = "pointcut(unifyReturn)", returning = "result", argNames = "joinPoint,unifyReturn,result")
    public void unifyResult(JoinPoint joinPoint, UnifyReturn unifyReturn, Object result) throws IOException {
        // 如果注解控制为false,则直接渲染返回
        if (unifyReturn.unify()) {

            // 当前要渲染的方法
            Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
            // A method-level annotation overrides the class one; for example, class unify=true
            // with method unify=false leads to the early return below.
            UnifyReturn methodUnifyReturn = method.getAnnotation(UnifyReturn.class);

            // 如果方法上存在注解
            if (null != methodUnifyReturn) {
                // 方法上注解控制为false,类上控制为true,以方法上的为准
                if (!methodUnifyReturn.unify()) {
                    // Nothing is written here, so the original return value is rendered the usual
                    // way.
                    return;
                }
            }

            // Only the method's own annotations are read for the message, not those on its class.
            String message = getMessage(method);
            // success is not set and keeps the Builder default of true; the raw return value,
            // possibly null, becomes the payload.
            UnifyResult backData = new UnifyResult.Builder().backData(result).backMsg(message).build();

            // Requires a request bound to the current thread, as with a request handled by Spring
            // MVC; the holder returns null when none is bound.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

            HttpServletResponse response = attributes.getResponse();
            // Adapts the servlet response so the HttpMessageConverter can set the content type and
            // write the body.
            HttpOutputMessage outputMessage = new ServletServerHttpResponse(response);

            // 直接使用spring mvc 渲染
            this.converter.write(backData, MediaType.APPLICATION_JSON, outputMessage);
            // http跟随结束关闭
            response.getOutputStream().close();
        }
    }

    /**
     * 提取注解上定义的名称
     *
     * @param method
     * @return
     */
    private String getMessage(Method method) {
        // Checks annotations in a fixed order and reads only the first one present: ApiOperation,
        // then RequestMapping, then Get, Post, Put, Delete and Patch mappings. For example,
        // ApiOperation with an empty value plus GetMapping(name = "查询") still yields the default
        // message.
        String message = null;
        if (method.isAnnotationPresent(ApiOperation.class)) {
            ApiOperation annotation = method.getAnnotation(ApiOperation.class);
            message = annotation.value();
        } else if (method.isAnnotationPresent(RequestMapping.class)) {
            message = method.getAnnotation(RequestMapping.class).name();
        } else if (method.isAnnotationPresent(GetMapping.class)) {
            message = method.getAnnotation(GetMapping.class).name();
        } else if (method.isAnnotationPresent(PostMapping.class)) {
            message = method.getAnnotation(PostMapping.class).name();
        } else if (method.isAnnotationPresent(PutMapping.class)) {
            message = method.getAnnotation(PutMapping.class).name();
        } else if (method.isAnnotationPresent(DeleteMapping.class)) {
            message = method.getAnnotation(DeleteMapping.class).name();
        } else if (method.isAnnotationPresent(PatchMapping.class)) {
            message = method.getAnnotation(PatchMapping.class).name();
        }

        // A value of "新增" gives "新增成功"; a null or empty message, including the empty default name
        // of a mapping annotation, gives "操作成功".
        return StringUtils.isEmpty(message) ? "操作成功" : message + "成功";
    }
}
