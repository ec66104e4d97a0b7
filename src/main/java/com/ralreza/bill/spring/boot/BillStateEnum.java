/*
 * Lists the bill lifecycle states, each with an integer code and a display name, and provides a
 * reverse lookup from code to name.
 */
package com.ralreza.bill.spring.boot;

import java.util.Optional;
import java.util.stream.Stream;

public enum BillStateEnum {
    /**
     * 单据状态枚举
     */
    FREE(0, "自由态"),
    COMMIT(1, "已提交"),
    APPROVING(2, "审批中"),
    APPROVE(3, "审批通过"),
    NOT_APPROVE(4, "审批不通过"),
    APPROVED(5, "已审批");

    private int code;
    private String name;

    BillStateEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Scans every constant for a matching code. For example, getName(3) returns "审批通过" and
     * getName(9) returns null, so callers must handle an unknown code.
     */
    public static String getName(int code) {
        Optional<BillStateEnum> optional = Stream.of(BillStateEnum.values())
                .filter(item -> item.getCode() == code).findAny();
        return optional.map(BillStateEnum::getName).orElse(null);
    }
}
