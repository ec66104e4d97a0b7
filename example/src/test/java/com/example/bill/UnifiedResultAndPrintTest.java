/*
 * Checks the envelope the controllers answer with. A successful call gives success, backMsg and
 * backData; a call that throws gives HTTP 200 with success false and the exception's message;
 * print data comes without the envelope. The print test adds approval history for its bill to the
 * platform data and restores the data afterwards.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * The unified result, errors, print data.
 */
class UnifiedResultAndPrintTest extends PlatformTestBase {

    @Test
    void unifiedResultCarriesTheOperationMessage() {
        JSONObject created = send("POST", "/expense", "{'title':'Unified','amount':1}");
        assertTrue(created.getBooleanValue("success"));
        assertEquals("新增成功", created.getString("backMsg"));
        assertEquals("Unified", created.getJSONObject("backData").getString("title"));

        // The approval callback for the bill, with state 3, answers with its own operation
        // message.
        JSONObject approved = send("POST", "/icopbpm/doCallback",
                "{'billTypeId':'EXP','billId':'" + created.getJSONObject("backData").getString("id") + "','state':3}");
        assertEquals("执行审批回调成功", approved.getString("backMsg"));
    }

    @Test
    void anExceptionAnswers200WithItsMessage() {
        // A missing id raises an exception, yet the status stays 200, so the failure shows only in
        // the body.
        ResponseEntity<String> response = rest.getForEntity("/expense/missing-id", String.class);

        assertEquals(HttpStatus.OK, response.getStatusCode());
        JSONObject body = JSONObject.parseObject(response.getBody());
        assertFalse(body.getBooleanValue("success"));
        assertEquals("实体不存在，主键：missing-id", body.getString("backMsg"));
    }

    @Test
    void printDataHasHeaderDetailsAndApprovalHistory() {
        JSONObject bill = create("{'title':'Print me','amount':2,'details':[{'item':'a','orderNo':1},{'item':'b','orderNo':2}]}");
        String id = bill.getString("id");
        // Adds approval history, keyed by the bill id, to the platform data.
        platform(data -> data.getJSONObject("approveInfo").put(id, JSONArray.parseArray("[{'taskName':'Review','assignee':'Bob'}]")));
        try {
            JSONObject print = get("/expense/" + id + "/print");

            // Print data is not wrapped, so it has no success field.
            assertNull(print.get("success"));
            JSONObject header = print.getJSONArray("Expense").getJSONObject(0);
            assertEquals("Print me", header.getString("title"));
            // The header row leaves out details and approval info; those come as their own arrays,
            // keyed by entity name.
            assertFalse(header.containsKey("details"));
            assertFalse(header.containsKey("ApproveInfo"));
            JSONArray details = print.getJSONArray("ExpenseExpenseDetail");
            assertEquals("b", details.getJSONObject(1).getString("item"));
            JSONObject history = print.getJSONArray("ApproveInfo").getJSONObject(0);
            assertEquals("Bob", history.getString("assignee"));
            // Each history row is tagged with the bill id.
            assertEquals(id, history.getString("id"));
        } finally {
            resetPlatform();
        }
    }
}
