/*
 * Serves GET commonrefer/getrefervalueLst: it resolves the Referable entity for one referCode
 * through ReferableClassRegistry.INSTANCE, then asks ReferService for the records whose id field
 * matches the given valueIds. It depends on the registry's init having run before a request
 * arrives.
 */
package com.ralreza.bill.spring.boot.refer.serialize.controller;

import com.ralreza.bill.spring.boot.refer.serialize.ReferableClassRegistry;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(description = "引用值（兼容之前的实现）")
@Deprecated
@RequestMapping("commonrefer")
@RestController
public class CommonReferController {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommonReferController.class);

    @Autowired
    private ReferService referService;

    @ApiOperation(httpMethod = "GET", value = "查找引用数据列表")
    @GetMapping("getrefervalueLst")
    public List<Map<String, Object>> findReferValuesByPre(@RequestParam(name = "referCode") String billType, @RequestParam(name = "valueIds") List<String> ids) {
        LOGGER.debug("billType: {}, ids: {}", billType, ids);

        // An unknown referCode is refused with its name.
        Class<?> entityClass = ReferableClassRegistry.INSTANCE.getReferableClass(billType);
        if (entityClass == null) {
            throw new RuntimeException(String.format("未找到可参照的单据类型：%s", billType));
        }
        // Never null here, because the registry only holds classes carrying Referable.
        Referable referable = entityClass.getAnnotation(Referable.class);

        // The ids are matched against the field named by Referable.id, e.g. a class with id =
        // "uuid" is queried by uuid; doc and requestPre are both false.
        return referService.findReferData(new String[]{billType}, referable.id(), ids.toArray(new String[0]), false, false);
    }
}
