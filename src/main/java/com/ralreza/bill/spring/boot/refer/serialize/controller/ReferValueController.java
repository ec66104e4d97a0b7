/*
 * Exposes GET refer/findReferValues and its alias refer/findValues, passing the billType,
 * foreignKey and foreignValues query parameters straight to ReferValueService and returning its
 * list as the JSON body.
 */
package com.ralreza.bill.spring.boot.refer.serialize.controller;

import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 获取引用值
 */
@Api(description = "引用值")
@RequestMapping("refer")
@RestController
public class ReferValueController {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReferValueController.class);

    @Autowired
    private ReferValueService service;

    @ApiOperation(httpMethod = "GET", value = "查找引用数据列表")
    @GetMapping({"findReferValues", "findValues"})
    public List<Map<String, Object>> findReferValues(String billType, String foreignKey, String[] foreignValues) {
        LOGGER.debug("billType: {}, foreignKey: {}, foreignValue: {}", billType, foreignKey, foreignValues);

        return service.findReferValues(billType, foreignKey, foreignValues);
    }
}
