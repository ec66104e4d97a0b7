/*
 * Fills audit fields on bill detail entities. Before insert it stamps creator and last modifier
 * from UserContext with one shared time and fills company and tenant only when they are blank.
 * Before update it refreshes only the last-modifier fields and ts. Unlike the header listener, it
 * assigns no bill type or code and touches no search index or cache.
 */
package com.ralreza.bill.spring.boot.persistence.entitylistener;

import com.ralreza.bill.spring.boot.persistence.entity.BaseBillDetailEntity;
import com.ralreza.bill.spring.boot.persistence.service.UserContext;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.springframework.util.StringUtils;

/**
 * 单据明细表实体监听器：持久化，更新前后执行
 */
public class BillDetailEntityListener {

    @PrePersist
    public <T extends BaseBillDetailEntity> void prePersist(T entity) {
        entity.setCreatorId(UserContext.getUserId());
        entity.setCreatorName(UserContext.getUserName());
        entity.setCreateTime(new Date());
        // The last-modifier fields are copied from the creator fields, so a new row shows the same
        // user and the same instant in both.
        entity.setLastModifierId(entity.getCreatorId());
        entity.setLastModifierName(entity.getCreatorName());
        entity.setLastModifiedTime(entity.getCreateTime());
        // ts comes from the same Date as createTime, so both carry the same millisecond value.
        entity.setTs(new Timestamp(entity.getCreateTime().getTime()));
        // StringUtils.isEmpty is true for both null and "", so company and tenant values supplied
        // by the caller are kept and only missing ones are taken from UserContext.
        if(StringUtils.isEmpty(entity.getCompanyId())){
            entity.setCompanyId(UserContext.getCompanyId());
        }
        if(StringUtils.isEmpty(entity.getTenantId())){
            entity.setTenantId(UserContext.getTenantId());
        }
    }

    /**
     * Runs before update, so the last-modified fields are written with the same SQL.
     */
    @PreUpdate
    public <T extends BaseBillDetailEntity> void preUpdate(T entity) {
        entity.setLastModifierId(UserContext.getUserId());
        entity.setLastModifierName(UserContext.getUserName());
        // Creator fields are not touched on update, so they keep their insert values.
        entity.setLastModifiedTime(new Date());
        entity.setTs(new Timestamp(entity.getLastModifiedTime().getTime()));
    }
}
