/*
 * Legacy endpoint for counting references to an entity, kept for older callers and marked
 * deprecated. It translates the old parameter names onto EntityReferenceService.statById, always
 * asking for the "billCode" tip field. Each returned code is wrapped in a one-key map.
 */
package com.ralreza.bill.spring.boot.refer.approve.controller;

import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.unifyreturn.UnifyReturn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 兼容原来的实现方式
 */

@Api(description = "实体引用（兼容之前的实现）")
@Deprecated
@UnifyReturn
@RequestMapping("commonentity")
@RestController
public class CommonEntityController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonEntityController.class);

    @Autowired
    private EntityReferenceService service;

    @ApiOperation(httpMethod = "GET", value = "统计实体被引用情况（根据id）")
    @Deprecated
    @GetMapping("queryDetailIds")
    public List<Map<String, String>> statById(@RequestParam String entityFullName, @RequestParam(name = "dbcolumn") String idName,
                                              @RequestParam(name = "ids") List<String> idValues) {
        LOGGER.debug("entityFullName: {}, idName: {}, idValues: {}", entityFullName, idName, idValues);
        // Only the first id in the list is used, and an empty list would throw
        // IndexOutOfBoundsException.
        return service.statById(entityFullName, idName, idValues.get(0), "billCode")
                .stream()
                .map(item -> {
                    // Example: a service result of ["B001","B002"] becomes
                    // [{"billCode":"B001"},{"billCode":"B002"}].
                    Map<String, String> referBill = new HashMap<>(1);
                    referBill.put("billCode", item);
                    return referBill;
                }).collect(Collectors.toList());
    }
}
