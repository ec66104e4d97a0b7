/*
 * Holds relative REST path templates for other services' endpoints. Each {name} placeholder has to
 * be filled in by variable name before the request is sent, and some templates expect comma-style
 * id lists in a single parameter.
 */
package com.ralreza.bill.spring.boot;

/**
 * Rest路径常量类
 *
 */
public class UrlConstants {
    /**
     * 参照元数据
     */
    public static final String REFER_META_URL = "/icop-metadata-web/system/refer/{billType}";
    /**
     * 参照名称后查询参照主键和主表主键
     */
    public static final String REFER_VALUES_URL = "/refer/findReferValues?billType={billType}&foreignKey={foreignKey}&foreignValues={foreignValues}";
    /**
     * Looks up refer values by referCode and a valueIds list, rather than by bill type and foreign
     * key.
     */
    public static final String REFER_VALUES_URL_BEFORE = "/commonrefer/getrefervalueLst?referCode={referCode}&valueIds={valueIds}";
    /**
     * 自定义档案后查询项目对应值
     */
    public static final String REFER_DOC_VALUES_URL = "/icop-share-web/defdoc/manage/getdefdocvalue?typeCode={typeCode}";
    /**
     * 单据元数据
     */
    public static final String BILL_META_URL = "/icop-support-web/billtype/findByCode?billCode={billCode}";
    /**
     * 通过元数据ID查询单据是否被引用
     */
    public static final String BILL_REFERENCE_URL = "/icop-metadata-web/metadate/check/getMetadataInfoByEntityId?metaDataId={metaDataId}";

    /**
     * Takes the same five parameters as REFERENCE_COUNT_BY_REVIEW_TIME but calls the statById
     * path. Both templates must be filled with identical variables.
     */
    public static final String REFERENCE_COUNT_BY_ID = "/entityReference/statById?entityFullName={entityFullName}&foreignName={foreignName}&id={id}&reviewTime={reviewTime}&tipField={tipField}";

    /**
     * Differs from REFERENCE_COUNT_BY_ID only in the endpoint path, statByCreateTime.
     */
    public static final String REFERENCE_COUNT_BY_REVIEW_TIME = "/entityReference/statByCreateTime?entityFullName={entityFullName}&foreignName={foreignName}&id={id}&reviewTime={reviewTime}&tipField={tipField}";

    /**
     * Takes a database column name and an ids value instead of foreignName, reviewTime and
     * tipField.
     */
    public static final String REFERENCE_COUNT_BY_ID_BEFORE = "/commonentity/queryDetailIds?entityFullName={entityFullName}&dbcolumn={dbcolumn}&ids={ids}";
    /**
     * Needs both the bill id and the user id.
     */
    public static final String PRINT_APPROVE_URL = "/icop-bpmcenter-web/bpm/queryPrintHistoricProcessInfo?billId={billId}&userId={userId}";
}
