/*
 * Intercepts methods annotated with @Attachment after they return normally. It reads the bill's
 * primary key from the returned VO and passes the bill type, key and attachment data to
 * AttachmentService.
 */
package com.ralreza.bill.spring.boot.attachment;

import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 附件处理切面类
 *
 */
@Aspect
public class AttachmentAspect {
    private AttachmentService attachmentService;

    public AttachmentAspect(AttachmentService attachmentService) {
        this.attachmentService = attachmentService;
    }

    @Pointcut(value = "@annotation(attachment)", argNames = "attachment")
    public void pointcut(Attachment attachment) {
    }

    /**
     * Binding the return value as a BaseBillVO limits the advice to methods whose return value is
     * of that type. An exception from saving attachments reaches the caller even though the
     * advised method has already completed.
     */
    @AfterReturning(pointcut = "pointcut(attachment)", returning = "vo", argNames = "attachment,vo")
    public void upload(Attachment attachment, BaseBillVO vo) {
        // The field name comes from the annotation and defaults to "id". It is read by reflection
        // and converted to a string to serve as the bill id.
        String primaryKey = String.valueOf(ReflectUtils.getFieldValue(vo, attachment.primaryKey()));
        attachmentService.saveAttachments(vo.getBillType(), primaryKey, vo.getAttachMgr(), vo.getAttachObjs());
    }
}
