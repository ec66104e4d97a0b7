/*
 * Resolves reference rows for a set of foreign key values, trying Redis first and fetching only
 * when some value is not cached under one bill type. On a miss it does one of three things: it
 * loads a dictionary from the base URL, it asks the management side per bill type, or it walks the
 * bill types. When walking, it queries locally through ReferValueService if the registry knows the
 * type, and otherwise calls the project whose web context the meta endpoint reports. Bill and
 * management results are written back to Redis under the bill type joined to each row's key value,
 * the form findCacheData reads.
 */
package com.ralreza.bill.spring.boot.refer.serialize.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.ralreza.bill.spring.boot.UrlConstants;
import com.ralreza.bill.spring.boot.refer.serialize.ReferableClassRegistry;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferService;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;
import com.ralreza.bill.spring.boot.utils.RestRequestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

@Service
public class ReferServiceImpl implements ReferService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReferServiceImpl.class);

    /**
     * Set by init once Spring has built the bean, giving static callers this instance; getInstance
     * returns null before then.
     */
    private static ReferServiceImpl instance;

    /**
     * Base URL for the meta and dictionary endpoints; remote bill queries use the context that
     * getWebContext returns instead.
     */
    @Value("${common.baseurl}")
    private String envDomainUrl;

    @Autowired
    private ReferValueService referValueService;
    @Autowired
    private RedisTemplate redisTemplate;

    public static ReferServiceImpl getInstance() {
        return instance;
    }

    @PostConstruct
    public void init(){
        instance = this;
    }

    @Override
    public List<Map<String, Object>> findReferData(String[] billTypes, String foreignKey, String[] foreignValues, boolean doc, boolean requestPre) {
        // 找可复用缓存
        List<Map<String, Object>> referData = findCacheData(billTypes, foreignKey, foreignValues);
        // A null result from a partial hit, or an empty list, leads to a fetch, so a fetch runs
        // whenever any value is uncached.
        if (CollectionUtils.isEmpty(referData)) {
            // 获取数据
            if (doc) {
                // Only the first bill type is used, and dictionary rows are never cached.
                referData = findReferDataOfDoc(billTypes[0], foreignKey, foreignValues);
            } else {
                if (requestPre) {
                    referData = findReferDataByPre(billTypes, foreignKey, foreignValues);
                } else {
                    referData = findReferDataOfBill(billTypes, foreignKey, foreignValues);
                }
            }
        }
        return referData;
    }

    /**
     * Each pass overwrites cacheData, so the result comes from the first type that holds every
     * value, which stops the loop, or else from the last type tried. Keys are the bill type joined
     * to the value with no separator.
     */
    private List<Map<String, Object>> findCacheData(String[] billTypes, String foreignKey, String[] foreignValues) {
        List<Map<String, Object>> cacheData = new ArrayList<>();
        for (String billType : billTypes) {
            // multiGet gives null for each missing key, so after filtering the size counts hits;
            // for types A and B and values 1 and 2 it reads A1 and A2, then B1 and B2.
            cacheData = (List) redisTemplate.opsForValue().multiGet(Arrays.stream(foreignValues).map(value -> billType + value).collect(Collectors.toList())).stream()
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            if (cacheData.size() == foreignValues.length) {
                break;
            }
        }
        // A partial hit, such as 1 of 2 values, is discarded as null, so the caller fetches all
        // values again.
        if (cacheData.size() != foreignValues.length) {
            cacheData = null;
        }
        return cacheData;
    }

    private List<Map<String, Object>> findReferDataOfBill(String[] billTypes, String foreignKey, String[] foreignValues) {
        List<Map<String, Object>> referData = null;
        for (String billType : billTypes) {
            referData = findReferDataOfBill(billType, foreignKey, foreignValues);
            // An empty or null answer moves on to the next type; if every type is empty, the last
            // answer is returned, or null when billTypes is empty.
            if (CollectionUtils.isEmpty(referData)) {
                continue;
            }
            // Only a bill type of this application has its @Referable here; rows of another
            // project's bill type are not cached.
            Class<?> entityClass = ReferableClassRegistry.INSTANCE.getReferableClass(billType);
            Referable referable = entityClass == null ? null : entityClass.getAnnotation(Referable.class);
            if (referable != null && referable.cache()) {
                cacheData(referable.cacheTime(), billType, foreignKey, referData);
            }
            break;
        }
        return referData;
    }

    /**
     * 获取参照数据
     * @param billType 单据类型
     * @param foreignKey 外键
     * @param foreignValues 外键值
     */
    private List<Map<String, Object>> findReferDataOfBill(String billType, String foreignKey, String[] foreignValues) {
        // 走本地(单据与服务一个工程)
        Class<?> referableClass = ReferableClassRegistry.INSTANCE.getReferableClass(billType);
        if (referableClass != null) {
            return referValueService.findReferValues(billType, foreignKey, foreignValues);
        }
        // 走远程调用(单据与服务不在一个工程)
        Map<String, Object> params = new HashMap<>(3);
        params.put("billType", billType);
        params.put("foreignKey", foreignKey);
        params.put("foreignValues", foreignValues);
        String contextUrl = this.getWebContext(billType);
        ResponseEntity<String> response = new RestTemplate().exchange(contextUrl + UrlConstants.REFER_VALUES_URL,
                HttpMethod.GET, new HttpEntity(RestRequestUtils.getContextHeaders()), String.class, params);
        // A body that parses to null gives an empty list instead of failing.
        return Optional.ofNullable(JSONArray.parseArray(response.getBody())).orElse(new JSONArray()).stream()
                .map(item -> (Map<String, Object>) item)
                .collect(Collectors.toList());
    }

    /**
     * Asks the meta endpoint for the project hosting billType, passing billType as the only URI
     * variable, and fails when no url comes back. Every occurrence of impl in the url becomes web,
     * so order-impl turns into order-web.
     */
    private String getWebContext(String billType) {
        ResponseEntity<String> response = new RestTemplate().exchange(envDomainUrl + UrlConstants.REFER_META_URL,
                HttpMethod.GET, new HttpEntity(RestRequestUtils.getContextHeaders()), String.class, billType);
        JSONObject backData = JSONObject.parseObject(response.getBody());
        String url = backData.getString("url");
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException(String.format("单据：%s所在项目的web context为空，请检查实体是否有发布元数据", billType));
        }
        LOGGER.info("web context: {}", url);
        return url.replace("impl", "web");
    }

    /**
     * 获取档案数据
     * @param typeCode 档案编码
     * @param foreignKey 外键
     * @param foreignValues 外键值
     */
    private List<Map<String, Object>> findReferDataOfDoc(String typeCode, String foreignKey, String[] foreignValues) {
        // Only the type code is sent; the whole dictionary comes back and is matched to the values
        // locally by foreignKey.
        Map<String, Object> params = new HashMap<>(1);
        params.put("typeCode", typeCode);
        ResponseEntity<String> response = new RestTemplate().exchange(envDomainUrl + UrlConstants.REFER_DOC_VALUES_URL,
                HttpMethod.GET, new HttpEntity(RestRequestUtils.getContextHeaders()), String.class, params);
        LOGGER.info("values: {}", response.getBody());
        JSONArray docList = JSON.parseArray(response.getBody());

        if (!CollectionUtils.isEmpty(docList)) {
            // Two entries with the same foreignKey value make toMap throw IllegalStateException.
            Map<String, JSONObject> docMap = docList.stream().map(item -> (JSONObject) item)
                    .collect(Collectors.toMap(item -> item.getString(foreignKey), item -> item));
            // The result keeps the order of foreignValues; values with no entry are left out.
            return Arrays.stream(foreignValues).map(docMap::get).filter(Objects::nonNull).collect(Collectors.toList());
        }

        // A null or empty dictionary gives an empty list, so every value is echoed.
        return new ArrayList<>();
    }

    /**
     * 1、依次根据billTypes从管理端API获取参照数据
     * 2、获取到参照数据就缓存起来，且结束
     */
    private List<Map<String, Object>> findReferDataByPre(String[] billTypes, String foreignKey, String[] foreignValues) {
        List<Map<String, Object>> referData = null;
        for (String billType : billTypes) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("referCode", billType);
            // The values go as one comma-joined string, so 1 and 2 become 1,2.
            params.put("valueIds", String.join(",", foreignValues));
            // Each bill type costs two requests: one for the web context and one for the values.
            ResponseEntity<String> response = new RestTemplate().exchange(getWebContext(billType) + UrlConstants.REFER_VALUES_URL_BEFORE,
                    HttpMethod.GET, new HttpEntity(RestRequestUtils.getContextHeaders()), String.class, params);
            LOGGER.info("values: {}", response.getBody());
            if (StringUtils.isEmpty(response.getBody())) {
                continue;
            }
            referData = JSONArray.parseArray(response.getBody()).stream()
                    .map(item -> (Map<String, Object>) item)
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(referData)) {
                continue;
            } else {
                // The TTL is fixed at 86400 seconds, one day, rather than @Referable's cacheTime.
                cacheData(60 * 60 * 24, billType, foreignKey, referData);
                break;
            }
        }
        return referData;
    }

    /**
     * A row whose foreignKey path is absent is stored under the bill type followed by the text
     * null, since string concatenation renders a null value that way.
     */
    private void cacheData(long cacheTime, String billType, String foreignKey, List<Map<String, Object>> referData) {
        // Each row is stored under the bill type joined to its own foreign key value, a dotted key
        // read from the nested property, which is the key findCacheData reads, with a TTL of
        // cacheTime seconds.
        referData.forEach(item -> redisTemplate.opsForValue().set(billType + JSONPath.eval(item, "$." + foreignKey), item, cacheTime, TimeUnit.SECONDS));
    }
}
