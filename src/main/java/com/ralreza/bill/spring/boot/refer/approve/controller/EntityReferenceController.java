/*
 * Exposes entity-reference lookups under /entityReference as GET endpoints that pass their query
 * parameters straight to EntityReferenceService and return its list of strings. Each call is
 * logged at debug level first. Unlike the legacy controller, the caller chooses the tip field.
 */
package com.ralreza.bill.spring.boot.refer.approve.controller;

import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 提供实体引用的api接口
 */

@Api(description = "实体引用")
@RequestMapping("entityReference")
@RestController
public class EntityReferenceController {
    private static final Logger LOGGER = LoggerFactory.getLogger(EntityReferenceController.class);

    @Autowired
    private EntityReferenceService service;

    @ApiOperation(httpMethod = "GET", value = "统计实体被引用情况（根据id）")
    @GetMapping("statById")
    public List<String> statById(@RequestParam String entityFullName, @RequestParam String foreignName,
                                 @RequestParam String id, @RequestParam String tipField) {
        LOGGER.debug("entityFullName: {}, foreignName: {}, id: {}, tipField: {}", entityFullName, foreignName, id, tipField);
        return service.statById(entityFullName, foreignName, id, tipField);
    }
    @ApiOperation(httpMethod = "GET", value = "统计实体引用情况（根据创建时间）")
    @GetMapping("statByCreateTime")
    public List<String> statByCreateTime(@RequestParam String entityFullName, @RequestParam String reviewTime,
                                         @RequestParam String tipField) {
        LOGGER.debug("entityFullName: {}, reviewTime: {}, tipField: {}", entityFullName, reviewTime, tipField);
        return service.statByCreateTime(entityFullName, reviewTime, tipField);
    }
}
