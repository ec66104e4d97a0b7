/*
 * Receives approval-result callbacks under /icopbpm and hands them to ApproveCallbackService. Two
 * POST endpoints build the same ApproveRequest. The doCallback endpoint takes a validated JSON
 * body, while updateBillstate reads the billTypeId, billId and state form or query parameters.
 */
package com.ralreza.bill.spring.boot.refer.approve.controller;

import com.ralreza.bill.spring.boot.refer.approve.model.ApproveRequest;
import com.ralreza.bill.spring.boot.refer.approve.service.ApproveCallbackService;
import com.ralreza.bill.spring.boot.unifyreturn.UnifyReturn;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 统一处理审核回调的接口
 */

@Api(description = "审批回调")
@UnifyReturn
@RequestMapping("/icopbpm")
@RestController
public class ApproveCallbackController {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApproveCallbackController.class);

    @Autowired
    private ApproveCallbackService service;

    @ApiOperation(httpMethod = "GET", value = "执行审批回调")
    @PostMapping("doCallback")
    public void doCallback(@Valid @RequestBody ApproveRequest request) {
        LOGGER.debug("approve request: {}", request);
        service.doCallback(request);
    }

    @ApiOperation(httpMethod = "GET", value = "执行审批回调")
    @PostMapping("updateBillstate")
    public void doCallback( HttpServletRequest req) {
        ApproveRequest request = new ApproveRequest();
        request.setBillTypeId(req.getParameter("billTypeId"));
        request.setBillId(req.getParameter("billId"));
        // A missing or non-numeric state parameter throws NumberFormatException before any
        // callback logic runs.
        request.setState(Integer.parseInt(req.getParameter("state")));
        LOGGER.debug("approve request: {}", request);
        service.doCallback(request);
    }
}
