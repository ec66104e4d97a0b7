/*
 * JPA callbacks for bill header entities. Before insert and before update they set the audit
 * fields from UserContext; on insert they also copy the type from @BillType and ask
 * BillCodeService for a code when none is given. After insert, update or remove, a class marked
 * with Elasticsearch @Document has its document indexed or deleted under the entity's @Id value,
 * and the index is refreshed. A class marked @Referable with caching on has a Redis entry written
 * or deleted on update and removal. All services come from the static EntityListenerBeanHolder, so
 * that bean must exist before any callback runs.
 */
package com.ralreza.bill.spring.boot.persistence.entitylistener;

import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.BillType;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;
import com.ralreza.bill.spring.boot.persistence.service.UserContext;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;

import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.persistence.Id;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.springframework.data.elasticsearch.annotations.Document;
import org.springframework.data.elasticsearch.core.query.IndexQueryBuilder;
import org.springframework.util.StringUtils;

/**
 * 单据主表实体监听器：持久化，删除，更新前后执行
 */
public class BillEntityListener {

    @PrePersist
    public <T extends BaseBillEntity> void prePersist(T entity) {
        entity.setCreatorId(UserContext.getUserId());
        entity.setCreatorName(UserContext.getUserName());
        entity.setCreateTime(new Date());
        entity.setLastModifierId(entity.getCreatorId());
        entity.setLastModifierName(entity.getCreatorName());
        entity.setLastModifiedTime(entity.getCreateTime());
        entity.setTs(new Timestamp(entity.getCreateTime().getTime()));
        // The annotation is read from the runtime subclass. Without it, billType and billCode are
        // left exactly as the caller set them.
        BillType billType = entity.getClass().getAnnotation(BillType.class);
        if(billType != null){
            entity.setBillType(billType.value());
            // 单据编号
            if(StringUtils.isEmpty(entity.getBillCode())){
                // A code is only generated when none was supplied, so an imported bill keeps its
                // own code.
                entity.setBillCode(EntityListenerBeanHolder.getBillCodeService().getBillCode(billType.value()));
            }
        }
        if(StringUtils.isEmpty(entity.getCompanyId())){
            entity.setCompanyId(UserContext.getCompanyId());
        }
        if(StringUtils.isEmpty(entity.getTenantId())){
            entity.setTenantId(UserContext.getTenantId());
        }
    }

    @PostPersist
    public <T extends BaseBillEntity> void postPersist(T entity) {
        Class<T> entityClass = (Class<T>)entity.getClass();
        // After insert only the search index is written; the Redis cache entry is first created by
        // postUpdate.
        if (entityClass.isAnnotationPresent(Document.class)) {
            Document document = entityClass.getAnnotation(Document.class);
            EntityListenerBeanHolder.getElasticsearchTemplate().index(new IndexQueryBuilder()
                    .withIndexName(document.indexName())
                    .withType(document.type())
                    .withId(String.valueOf(getId(entity)))
                    .withObject(entity)
                    .build()
            );
            // Refreshing makes the new document visible to searches at once, at the cost of an
            // extra call on every insert.
            EntityListenerBeanHolder.getElasticsearchTemplate().refresh(document.indexName());
        }
    }

    @PreUpdate
    public <T extends BaseBillEntity> void preUpdate(T entity) {
        entity.setLastModifierId(UserContext.getUserId());
        entity.setLastModifierName(UserContext.getUserName());
        entity.setLastModifiedTime(new Date());
        entity.setTs(new Timestamp(entity.getLastModifiedTime().getTime()));
    }

    @PostUpdate
    public <T extends BaseBillEntity> void postUpdate(T entity) {
        Class<T> entityClass = (Class<T>)entity.getClass();
        if (entityClass.isAnnotationPresent(Document.class)) {
            Document document = entityClass.getAnnotation(Document.class);
            // An entity whose dr is 1 is removed from the index rather than reindexed, so such an
            // update behaves like a removal.
            if(entity.getDr() == 1){
                EntityListenerBeanHolder.getElasticsearchTemplate().delete(document.indexName(), document.type(), String.valueOf(getId(entity)));
            }else {
                EntityListenerBeanHolder.getElasticsearchTemplate().index(new IndexQueryBuilder()
                        .withIndexName(document.indexName())
                        .withType(document.type())
                        .withId(String.valueOf(getId(entity)))
                        .withObject(entity)
                        .build()
                );
            }
            EntityListenerBeanHolder.getElasticsearchTemplate().refresh(document.indexName());
        }
        // 更新缓存
        if(entityClass.isAnnotationPresent(Referable.class)){
            Referable referable = entityClass.getAnnotation(Referable.class);
            if(referable.cache()){
                if(entity.getDr() == 1){
                    EntityListenerBeanHolder.getRedisTemplate().delete(referable.billType() + getId(entity));
                }else {
                    // The entry expires after referable.cacheTime() seconds.
                    EntityListenerBeanHolder.getRedisTemplate().opsForValue().set(referable.billType() + getId(entity), buildCacheData(entity), referable.cacheTime(), TimeUnit.SECONDS);
                }
            }
        }
    }

    @PostRemove
    public <T extends BaseBillEntity> void postRemove(T entity) {
        Class<T> entityClass = (Class<T>)entity.getClass();
        if (entityClass.isAnnotationPresent(Document.class)) {
            Document document = entityClass.getAnnotation(Document.class);
            EntityListenerBeanHolder.getElasticsearchTemplate().delete(document.indexName(), document.type(), String.valueOf(getId(entity)));
            EntityListenerBeanHolder.getElasticsearchTemplate().refresh(document.indexName());
        }
        // 删除缓存
        if(entityClass.isAnnotationPresent(Referable.class)){
            Referable referable = entityClass.getAnnotation(Referable.class);
            if(referable.cache()){
                EntityListenerBeanHolder.getRedisTemplate().delete(referable.billType() + getId(entity));
            }
        }
    }

    private <T extends BaseBillEntity> Object getId(T entity){
        Object idValue = ReflectUtils.getFieldValue(entity, Id.class);
        if(idValue == null){
            throw new RuntimeException(String.format("实体：%s未声明主键字段", entity.getClass().getSimpleName()));
        }
        return idValue;
    }

    private <T extends BaseBillEntity> JSONObject buildCacheData(T entity){
        JSONObject cacheData = JSONObject.parseObject(JSONObject.toJSONString(entity));
        Referable referable = entity.getClass().getAnnotation(Referable.class);
        cacheData.put("id", cacheData.get(referable.id()));
        cacheData.put("code", cacheData.get(referable.code()));
        cacheData.put("name", cacheData.get(referable.name()));
        return cacheData;
    }
}
