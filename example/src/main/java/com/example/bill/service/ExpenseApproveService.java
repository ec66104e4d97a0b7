/*
 * Approval callbacks for Expense, looked up in ApproveServiceRegistry under bill type EXP. Each
 * hook only logs the bill code and the state or reviewer involved. Registration in
 * afterPropertiesSet and removal in destroy come from ApproveService, as ApproveCallbackTest
 * checks.
 */
package com.example.bill.service;

import com.example.bill.entity.Expense;
import com.ralreza.bill.spring.boot.refer.approve.ApproveService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 报销单审批回调：各环节记录日志
 */
@Service
public class ExpenseApproveService implements ApproveService<Expense> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpenseApproveService.class);

    @Override
    public void beforeApproval(Expense entity, Integer billState) {
        // Logs the state already on the entity next to the requested state.
        LOGGER.info("beforeApproval {}: {} -> {}", entity.getBillCode(), entity.getBillState(), billState);
    }

    @Override
    public void afterApproval(Expense entity, Integer billState) {
        LOGGER.info("afterApproval {}: {}", entity.getBillCode(), billState);
    }

    @Override
    public void afterApprovalBy(Expense entity) {
        // The reviewer has been stamped from the context by the time this hook runs, which
        // produces "by Alice" in the tests.
        LOGGER.info("afterApprovalBy {} by {}", entity.getBillCode(), entity.getReviewerName());
    }

    @Override
    public void beforeApprovalCancel(Expense entity) {
        LOGGER.info("beforeApprovalCancel {}", entity.getBillCode());
    }

    @Override
    public void afterApprovalCancel(Expense entity) {
        // Reached only after the reference check allows the cancel.
        LOGGER.info("afterApprovalCancel {}", entity.getBillCode());
    }
}
