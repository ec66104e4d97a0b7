/*
 * Ties each specially handled print property to its key; APPROVE_INFO's key is ApproveInfo.
 */
package com.ralreza.bill.spring.boot.print;

/**
 * @description 打印平台特殊处理的属性
 */

public enum ReplacePropertyEnum {
    /**
     * 审批信息
     */
    APPROVE_INFO("ApproveInfo");

    private String name;

    ReplacePropertyEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
