package com.ralreza.bill.spring.boot.attachment;

import java.util.Map;

/**
 * 单据附件服务接口
 *
 */
public interface AttachService {

    /**
     * 保存管理附件
     *
     * @param billType      单据类型
     * @param foreignId     组件ID
     * @param attachMgrxml 管理附件json
     */
    void saveMgrAttach(String billType, String foreignId, String attachMgrxml);

    /**
     * 添加上传附件
     *
     * @param billType         单据类型
     * @param foreignId        组件ID
     * @param attachmentDocIds 上传附件ID
     */
    void addRefAfterUploadBatch(String billType, String foreignId, Map<String, String> attachmentDocIds);
}
