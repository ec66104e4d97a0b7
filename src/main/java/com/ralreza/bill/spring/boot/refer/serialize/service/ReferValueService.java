package com.ralreza.bill.spring.boot.refer.serialize.service;

import java.util.List;
import java.util.Map;

/**
 * Looks up reference rows for one bill type by foreign key values; callers read the id, code and
 * name keys of each row.
 */
public interface ReferValueService {

    /**
     * 根据外键查询参照数据
     * @param billType 单据编码
     * @param foreignKey 外键
     * @param foreignValues 外键值
     */
    List<Map<String, Object>> findReferValues(String billType, String foreignKey, String[] foreignValues);
}
