/*
 * Applies an approval result to a bill. It looks up the registered business service and entity
 * class for the bill type, loads the entity, and compares the new state with the stored one to
 * tell a cancel from a grant. For a cancel, it asks the metadata service which entities reference
 * this bill type. For each of those entities it counts referencing bills, locally through
 * EntityReferenceService when the class loads and over HTTP otherwise, and throws if any exist. It
 * then writes the state and reviewer fields, merges, and calls the business hooks in order
 * (beforeApproval, cancel or grant hook, afterApproval) inside one transaction that rolls back on
 * RuntimeException.
 */
package com.ralreza.bill.spring.boot.refer.approve.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.BillStateEnum;
import com.ralreza.bill.spring.boot.UrlConstants;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;
import com.ralreza.bill.spring.boot.persistence.service.ContextService;
import com.ralreza.bill.spring.boot.refer.approve.ApproveService;
import com.ralreza.bill.spring.boot.refer.approve.ApproveServiceInfo;
import com.ralreza.bill.spring.boot.refer.approve.ApproveServiceRegistry;
import com.ralreza.bill.spring.boot.refer.approve.model.ApproveRequest;
import com.ralreza.bill.spring.boot.refer.approve.model.ReferType;
import com.ralreza.bill.spring.boot.refer.approve.service.ApproveCallbackService;
import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;
import com.ralreza.bill.spring.boot.utils.RestRequestUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class ApproveCallbackServiceImpl implements ApproveCallbackService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApproveCallbackServiceImpl.class);

    /**
     * Base URL that the metadata and remote reference paths are appended to directly, with no
     * separator added for UrlConstants paths.
     */
    @Value("${common.baseurl}")
    private String envDomainUrl;
    @PersistenceContext
    private EntityManager entityManager;
    @Autowired
    private EntityReferenceService referenceService;
    @Autowired
    private ContextService contextService;

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public void doCallback(ApproveRequest request) {
        String billType = request.getBillTypeId();
        // An unregistered bill type fails before any lookup or database access, and the
        // transaction rolls back.
        if (!ApproveServiceRegistry.INSTANCE.contains(billType)) {
            throw new RuntimeException(String.format("ApproveService注册表中未找到billType为%s的service", billType));
        }
        //审批状态
        Integer billState = request.getState();
        //获取审批后实现
        ApproveServiceInfo<? extends BaseBillEntity> businessServiceInfo = ApproveServiceRegistry.INSTANCE.getService(billType);
        ApproveService businessService = businessServiceInfo.getService();
        //该单据的实体类
        Class<? extends BaseBillEntity> entityClass = businessServiceInfo.getEntityClass();
        //获取单据数据
        BaseBillEntity entity = entityManager.find(entityClass, request.getBillId());
        //单据原始单据状态
        int preBillState = entity.getBillState();
        //审批前
        businessService.beforeApproval(entity, billState);
        //新状态不是审批中、已审批而原始状态是，为弃审；新状态是审批中、已审批而原始状态不是，为审批通过
        boolean isApprovalCancel = billState != BillStateEnum.APPROVE.getCode()
                && billState != BillStateEnum.APPROVED.getCode()
                && (preBillState == BillStateEnum.APPROVE.getCode()
                || preBillState == BillStateEnum.APPROVED.getCode());
        // The two flags are mutually exclusive. For example, stored APPROVED and new APPROVE
        // leaves both false, so only beforeApproval and afterApproval run. Stored anything else
        // and new APPROVED makes isApprovalBy true.
        boolean isApprovalBy = (billState == BillStateEnum.APPROVE.getCode()
                || billState == BillStateEnum.APPROVED.getCode())
                && preBillState != BillStateEnum.APPROVE.getCode()
                && preBillState != BillStateEnum.APPROVED.getCode();
        //弃审,检查单据是否被引用
        if (isApprovalCancel) {
            // Runs before beforeApprovalCancel, so a referenced bill never reaches that hook. The
            // id is read reflectively from the field named by request.getIdName(). The stored
            // review time, taken before it is replaced below, is formatted with the same
            // millisecond pattern that JpaEntityReferenceServiceImpl parses back.
            checkBeforeApprovalCancel(billType,
                    ReflectUtils.getFieldValue(entity, request.getIdName()),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(entity.getReviewTime()));
            businessService.beforeApprovalCancel(entity);
        }
        //更新审批结果到数据库，并写入操作人和操作时间
        entity.setBillState(billState);
        // Reviewer fields come from the current user context and are written for every state
        // change, cancels included.
        entity.setReviewerId(contextService.getUserId());
        entity.setReviewerName(contextService.getUserName());
        entity.setReviewTime(new Date());
        // The after-hooks below receive the entity that already carries the new state and reviewer
        // data.
        entityManager.merge(entity);
        //审批结果后
        if (isApprovalCancel) {
            businessService.afterApprovalCancel(entity);
        } else if (isApprovalBy) {
            businessService.afterApprovalBy(entity);
        }
        // Runs on every call, including those that are neither a cancel nor a grant.
        businessService.afterApproval(entity, billState);
    }

    /**
     * 检查单据是否被引用
     * 遍历单据的所有引用实体，统计引用个数，存在引用时抛出异常
     *
     * @param billType    单据编码
     * @param id          单据id
     * @param reviewTime  审批时间，yyyy-MM-dd HH:mm:ss.SSS格式
     */
    private void checkBeforeApprovalCancel(String billType, Object id, String reviewTime) {
        //获取该单据的引用信息，即定义的多对一关系
        JSONArray referenceInfo = getBillReferenceInfo(getBillMetadataId(billType), billType);
        // A null array (no metadata id) or an empty one skips all checks and allows the cancel.
        // Inside forEach, the first referenced entity throws, so later entries are not checked.
        if (!CollectionUtils.isEmpty(referenceInfo)) {
            //遍历统计所有引用该单据的个数
            referenceInfo.stream().map(item -> (JSONObject) item).forEach(item -> {
                //实体全名
                String entityFullName = item.getString("entityFullName");
                //外键字段名
                String foreignName = item.getString("attributeColumnName");
                //实体中文名称
                String entityCnName = item.getString("entityCnName");
                //description：引用类型及其他信息
                JSONObject referenceDesc = item.getJSONObject("description");
                //引用类型
                String referenceType = "byId";
                //单据编码字段名
                String tipField = "billCode";
                // Falls back to byId and billCode when description is absent; the two lines after
                // this block also apply these defaults when description lacks the key or holds an
                // empty value.
                if (referenceDesc != null) {
                    //引用类型
                    referenceType = referenceDesc.getString("type");
                    //单据编码字段名
                    tipField = referenceDesc.getString("tipField");
                }
                referenceType = StringUtils.isEmpty(referenceType) ? "byId" : referenceType;
                tipField = StringUtils.isEmpty(tipField) ? "billCode" : tipField;
                //根据引用的实体类全名查询单据引用记录
                List<String> referBillCodes;
                // Counts locally only when this class loader can load the referencing entity;
                // otherwise the entity's own system is queried at envDomainUrl/systemName.
                if (ClassUtils.isPresent(entityFullName, this.getClass().getClassLoader())) {
                    // Any reference type other than the BY_ID name is treated as a creation-time
                    // check, which returns rows created after reviewTime.
                    referBillCodes = ReferType.BY_ID.getName().equals(referenceType)
                            ? referenceService.statById(entityFullName, foreignName, id, tipField)
                            : referenceService.statByCreateTime(entityFullName, reviewTime, tipField);
                } else {
                    RestTemplate restTemplate = new RestTemplate();
                    try {
                        Map<String, Object> params = new HashMap<>(5);
                        params.put("entityFullName", entityFullName);
                        params.put("foreignName", foreignName);
                        params.put("id", id);
                        params.put("reviewTime", reviewTime);
                        params.put("tipField", tipField);
                        // The params map supplies the URI template variables for the chosen path.
                        // The same five values are sent whichever path is chosen.
                        ResponseEntity<String> response = restTemplate.exchange(
                                envDomainUrl + "/" + item.getString("systemName") +
                                        (ReferType.BY_ID.getName().equals(referenceType)
                                                ? UrlConstants.REFERENCE_COUNT_BY_ID
                                                : UrlConstants.REFERENCE_COUNT_BY_REVIEW_TIME),
                                HttpMethod.GET, new HttpEntity<>(RestRequestUtils.getContextHeaders()), String.class, params);
                        referBillCodes = JSONArray.parseArray(response.getBody(), String.class);
                    } catch (Exception e) {
                        Map<String, Object> params = new HashMap<>(3);
                        params.put("entityFullName", entityFullName);
                        params.put("dbcolumn", foreignName);
                        params.put("ids", id);
                        ResponseEntity<String> response = restTemplate.exchange(
                                envDomainUrl + "/" + item.getString("systemName") +
                                        UrlConstants.REFERENCE_COUNT_BY_ID_BEFORE,
                                HttpMethod.GET, new HttpEntity<>(RestRequestUtils.getContextHeaders()), String.class, params);
                        JSONObject backData = JSONObject.parseObject(response.getBody());
                        if (!backData.getBooleanValue("success")) {
                            throw new RuntimeException(String.format("统计单据：%s被引用个数失败：%s", billType,
                                    backData.getString("backMsg")));
                        }
                        // The legacy payload wraps rows in success/backMsg/backData, and the code
                        // is always read from billCode, ignoring tipField.
                        referBillCodes = backData.getJSONArray("backData").toJavaList(JSONObject.class).stream()
                                .map(referBill -> referBill.getString("billCode")).collect(Collectors.toList());
                    }
                }
                // For example, codes [A1, A2] produce a message with count 2, the entity's display
                // name and the list text [A1, A2].
                if (!CollectionUtils.isEmpty(referBillCodes)) {
                    throw new RuntimeException(String.format("单据被%s个%s：【单据编号%s】引用，不能弃审！", referBillCodes.size(), entityCnName, referBillCodes));
                }
            });
        }
    }

    /**
     * 根据billCode获取元数据id
     *
     * @param billType 单据编码
     * @return metadataId
     */
    private String getBillMetadataId(String billType) {
        // Called first in the cancel check, and its result feeds getBillReferenceInfo; a missing
        // metaDataId object yields null, which disables the reference check.
        Map<String, Object> params = new HashMap<>(1);
        params.put("billCode", billType);
        ResponseEntity<String> response = new RestTemplate().exchange(
                envDomainUrl + UrlConstants.BILL_META_URL,
                HttpMethod.GET, new HttpEntity<>(RestRequestUtils.getContextHeaders()), String.class, params);
        JSONObject backData = JSONObject.parseObject(response.getBody());
        if (!backData.getBooleanValue("success")) {
            throw new RuntimeException(String.format("获取单据元数据失败：%s，单据类型：%s", backData.getString("backMsg"), billType));
        }
        JSONObject metadata = backData.getJSONObject("backData").getJSONObject("metaDataId");
        return metadata == null ? null : metadata.getString("id");
    }

    /**
     * 根据元数据id获取单据引用信息
     *
     * @param metadataId 元数据id
     * @param billType   单据编码
     * @return 单据引用信息，元数据id为空时返回null
     */
    private JSONArray getBillReferenceInfo(String metadataId, String billType) {
        if (StringUtils.isEmpty(metadataId)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("metaDataId", metadataId);
        ResponseEntity<String> response = new RestTemplate().exchange(
                envDomainUrl + UrlConstants.BILL_REFERENCE_URL,
                HttpMethod.GET, new HttpEntity<>(RestRequestUtils.getContextHeaders()), String.class, params);
        JSONObject backData = JSONObject.parseObject(response.getBody());
        if (!backData.getBooleanValue("success")) {
            throw new RuntimeException(String.format("获取单据引用元数据失败：%s，单据类型：%s",
                    backData.getString("backMsg"), billType));
        }
        // backData is read as text and parsed as an array. Each element is expected to carry
        // entityFullName, attributeColumnName, entityCnName, systemName and an optional
        // description.
        return JSONObject.parseArray(backData.getString("backData"));
    }
}
