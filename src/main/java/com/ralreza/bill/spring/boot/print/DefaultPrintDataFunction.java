/*
 * Builds the default print data for a bill: the bill VO is serialized with Jackson, re-parsed with
 * fastjson, and then given an extra approval-info entry fetched over HTTP. The approval call reads
 * the bill id from the serialized JSON, so the VO must serialize its id under the key "id". A
 * non-"success" reply from the approval service aborts the whole conversion with a
 * RuntimeException.
 */
package com.ralreza.bill.spring.boot.print;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralreza.bill.spring.boot.UrlConstants;
import com.ralreza.bill.spring.boot.persistence.service.UserContext;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;
import com.ralreza.bill.spring.boot.utils.RestRequestUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class DefaultPrintDataFunction<V extends BaseBillVO> implements PrintDataFunction<V> {
    /**
     * Base URL that the print-approve path is appended to, read from the common.baseurl property.
     */
    @Value("${common.baseurl}")
    private String envDomainUrl;

    @Override
    public JSONObject apply(V vo) {
        JSONObject result;
        try {
            // Jackson does the serialization and fastjson the parsing, so the result follows
            // Jackson's property naming and annotations on the VO.
            result = JSONObject.parseObject(new ObjectMapper().writeValueAsString(vo));
        } catch (JsonProcessingException e) {
            throw new RuntimeException(String.format("序列化vo类:%s异常", vo.getClass().getSimpleName()), e);
        }

        // The approval list is stored under the ReplacePropertyEnum name, which PrintUtils later
        // lifts to the top level of the print payload.
        result.put(ReplacePropertyEnum.APPROVE_INFO.getName(), getApproveInfo(result.getString("id")));
        return result;
    }

    /**
     * 获取审批数据
     *
     * @param billId 请求参数：单据id
     * @return 审批数据
     */
    private JSONArray getApproveInfo(String billId) {
        // The values are passed as URI template variables, so they reach the request only where
        // the PRINT_APPROVE_URL template names {billId} and {userId}.
        Map<String, String> params = new HashMap<>(2);
        params.put("billId", billId);
        params.put("userId", UserContext.getUserId());

        // A new RestTemplate is created per call, and the current request's context headers are
        // forwarded.
        ResponseEntity<String> response = new RestTemplate().exchange(
                envDomainUrl + UrlConstants.PRINT_APPROVE_URL,
                HttpMethod.GET,
                new HttpEntity<>(RestRequestUtils.getContextHeaders()),
                String.class,
                params);

        JSONObject backData = JSONObject.parseObject(response.getBody());
        // Any code other than exactly "success" fails, and the message carries the full response
        // JSON.
        if (!"success".equals(backData.getString("code"))) {
            throw new RuntimeException(String.format("获取审批信息数据失败%s", backData.toJSONString()));
        }

        JSONArray approveInfo = backData.getJSONArray("ApproveInfo");
        // Every element must be a JSON object, and each gets the bill id written into it; when
        // "ApproveInfo" is absent the loop runs over an empty array and null is returned.
        Optional.ofNullable(approveInfo).orElse(new JSONArray())
                .stream()
                .map(item -> (JSONObject) item)
                .forEach(item -> item.put("id", billId));
        return approveInfo;
    }
}
