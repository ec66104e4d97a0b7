/*
 * Spring component that passes BillCodeService, ElasticsearchTemplate and RedisTemplate to code
 * that can only reach them statically, such as the entity listeners. The constructor stores the
 * injected beans and publishes the instance in a static field, and every static getter reads
 * through that field. Calling a getter before Spring has built this bean therefore throws
 * NullPointerException.
 */
package com.ralreza.bill.spring.boot.persistence.entitylistener;

import com.ralreza.bill.spring.boot.persistence.service.BillCodeService;

import org.springframework.data.elasticsearch.core.ElasticsearchTemplate;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class EntityListenerBeanHolder {

    private static EntityListenerBeanHolder holder;

    private BillCodeService billCodeService;

    private ElasticsearchTemplate elasticsearchTemplate;

    private RedisTemplate redisTemplate;

    public EntityListenerBeanHolder(BillCodeService billCodeService, ElasticsearchTemplate elasticsearchTemplate,
                                    RedisTemplate redisTemplate) {
        this.billCodeService = billCodeService;
        this.elasticsearchTemplate = elasticsearchTemplate;
        this.redisTemplate = redisTemplate;
        // Each construction overwrites the static reference, so the last instance built is the one
        // every getter uses.
        holder = this;
    }

    public static BillCodeService getBillCodeService(){
        return holder.billCodeService;
    }

    public static ElasticsearchTemplate getElasticsearchTemplate(){
        return holder.elasticsearchTemplate;
    }

    public static RedisTemplate getRedisTemplate(){
        return holder.redisTemplate;
    }
}
