/*
 * Attachment hook that the bill starter calls after a bill is saved. Each call only writes its
 * arguments to the info log, and nothing is kept.
 */
package com.example.bill.service;

import com.ralreza.bill.spring.boot.attachment.AttachService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's attachment service: it logs what it is asked to save.
 */
@Service
public class ExampleAttachService implements AttachService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExampleAttachService.class);

    /**
     * Receives the bill's attachMgr value. BillRepositoryTest shows this method is not called when
     * the bill has no attachMgr.
     */
    @Override
    public void saveMgrAttach(String billType, String foreignId, String attachMgrxml) {
        LOGGER.info("saveMgrAttach billType: {}, foreignId: {}, attachMgr: {}", billType, foreignId, attachMgrxml);
    }

    @Override
    public void addRefAfterUploadBatch(String billType, String foreignId, Map<String, String> attachmentDocIds) {
        // The map goes from sourceType to that source's attachMgr values joined by commas, for
        // example invoice → "a1,a2".
        LOGGER.info("addRefAfterUploadBatch billType: {}, foreignId: {}, attachments: {}", billType, foreignId, attachmentDocIds);
    }
}
