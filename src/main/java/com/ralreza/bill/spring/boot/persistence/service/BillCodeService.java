package com.ralreza.bill.spring.boot.persistence.service;

/**
 * 编码生成器
 *
 */
public interface BillCodeService {

    /**
     * 获取单据编码
     *
     * @param billType 单据类型
     * @return 单据编码
     */
    String getBillCode(String billType);
}
