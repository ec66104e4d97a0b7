package com.ralreza.bill.spring.boot.attachment;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 附件保存处理服务接口类
 *
 */
public interface AttachmentService {

    /**
     * 保存附件：管理附件和自定义附件
     *
     * @param billType   单据类型
     * @param billId     单据ID
     * @param attachMgr  管理附件
     * @param attachObjs 自定义附件
     */
    void saveAttachments(String billType, String billId, String attachMgr, List<JSONObject> attachObjs);
}
