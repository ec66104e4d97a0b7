/*
 * Saves a bill's attachments through AttachService in two steps: managed attachment data first,
 * then custom attachments grouped by source type in one batch call.
 */
package com.ralreza.bill.spring.boot.attachment;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class AttachmentServiceImpl implements AttachmentService {
    private AttachService attachService;

    public AttachmentServiceImpl(AttachService attachService) {
        this.attachService = attachService;
    }

    @Override
    public void saveAttachments(String billType, String billId, String attachMgr, List<JSONObject> attachObjs) {
        // An empty or null attachMgr skips the managed-attachment save, but custom attachments are
        // still processed.
        if (!StringUtils.isEmpty(attachMgr)) {
            attachService.saveMgrAttach(billType, billId, attachMgr);
        }
        if (!CollectionUtils.isEmpty(attachObjs)) {
            // Groups attachment ids by sourceType and joins ids with commas. For example, A:1,
            // A:2, B:3 becomes {A:"1,2", B:"3"}. Items without a sourceType share a single null
            // key.
            Map<String, String> typedAttachIdsMap = new HashMap<>(10);
            attachObjs.forEach(item -> {
                String attachId = item.getString("attachMgr");
                String sourceType = item.getString("sourceType");
                // Items with an empty attachMgr id contribute nothing to the grouped map.
                if (!StringUtils.isEmpty(attachId)) {
                    if (!typedAttachIdsMap.containsKey(sourceType)) {
                        typedAttachIdsMap.put(sourceType, attachId);
                    } else {
                        String value = typedAttachIdsMap.get(sourceType);
                        typedAttachIdsMap.put(sourceType, value + "," + attachId);
                    }
                }
            });
            // The batch call is skipped if every item lacked an id.
            if (typedAttachIdsMap.size() > 0) {
                attachService.addRefAfterUploadBatch(billType, billId, typedAttachIdsMap);
            }
        }
    }
}
