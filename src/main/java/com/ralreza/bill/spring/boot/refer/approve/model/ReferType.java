/*
 * Ties each reference type to its metadata string; BY_ID's string is byId, read back with getName.
 */
package com.ralreza.bill.spring.boot.refer.approve.model;

/**
 * @description 单据引用类型（元数据 description.type）
 */

public enum ReferType {
    /**
     * 按id引用
     */
    BY_ID("byId");

    private String name;

    ReferType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
