package com.ralreza.bill.spring.boot.refer.serialize.service;

import java.util.List;
import java.util.Map;

/**
 * 获取参照数据服务
 */
public interface ReferService {

    /**
     * 1、根据单据层级自上而下，找到配置了可被引用的单据
     * 2、找到配置了可被引用单据后，去缓存查询是否已存在，已存在则返回缓存中的数据
     * 3、缓存中不存在或要判断是否是档案，判断是否需要走远程调用查询数据
     * 4、找到对应的单据后，将获取到的实体属性转为引用字段属性后返回
     *
     * @param billTypes 单据编码
     * @param foreignKey 外键
     * @param foreignValues 外键值
     * @param doc 是否是档案
     * @param requestPre 获取管理端配置值
     */
    List<Map<String, Object>> findReferData(String[] billTypes, String foreignKey, String[] foreignValues, boolean doc, boolean requestPre);
}
