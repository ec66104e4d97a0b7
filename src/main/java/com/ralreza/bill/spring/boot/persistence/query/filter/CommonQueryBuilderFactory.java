/*
 * Builds Elasticsearch range queries that match documents whose given field is at or after a point
 * N days, months or years before now. Each method takes the current local date-time and steps back
 * by the count. It then reads that wall-clock time as UTC+8 and turns it into epoch milliseconds,
 * which becomes the lower bound; no upper bound is set.
 */
package com.ralreza.bill.spring.boot.persistence.query.filter;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * elasticsearch 通用渲染器工厂
 *
 */
public class CommonQueryBuilderFactory {

    /**
     * 按照最近天数渲染器
     * @param property 属性
     * @param lastNDays 最近天数
     */
    public static QueryBuilder getLastNDaysQueryBuilder(String property, int lastNDays){
        // The bound is epoch milliseconds, so the field must compare as such. A count of 0 puts
        // the bound at the current moment, and a negative count moves it into the future.
        return QueryBuilders.rangeQuery(property).from(LocalDateTime.now().minusDays(lastNDays).toInstant(ZoneOffset.of("+8")).toEpochMilli());
    }

    /**
     * 按照最近月数渲染器
     * @param property 属性
     * @param lastNMonths 最近月数
     */
    public static QueryBuilder getLastNMonthsQueryBuilder(String property, int lastNMonths){
        return QueryBuilders.rangeQuery(property).from(LocalDateTime.now().minusMonths(lastNMonths).toInstant(ZoneOffset.of("+8")).toEpochMilli());
    }

    /**
     * 按照最近年数渲染器
     * @param property 属性
     * @param lastNYears 最近年数
     */
    public static QueryBuilder getLastNYearsQueryBuilder(String property, int lastNYears){
        return QueryBuilders.rangeQuery(property).from(LocalDateTime.now().minusYears(lastNYears).toInstant(ZoneOffset.of("+8")).toEpochMilli());
    }

}
