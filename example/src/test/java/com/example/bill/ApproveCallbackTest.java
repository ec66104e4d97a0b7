/*
 * Drives approval through the two platform endpoints, JSON doCallback and form-encoded
 * updateBillstate, and checks the stored state, the reviewer stamps and the hook log lines.
 * Cancels (state 0, and state 4 through the form) are checked against reference metadata held in
 * shared platform data. Each test installs references under md-expense and rows for other systems,
 * and reset restores that data after every test so nothing leaks between tests. The last test
 * checks that the approve service enters and leaves the registry through its own lifecycle.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bill.entity.Expense;
import com.example.bill.service.ExpenseApproveService;
import com.ralreza.bill.spring.boot.refer.approve.ApproveServiceRegistry;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Approval callbacks, the reference check before a cancel, approve service registration.
 */
@ExtendWith(OutputCaptureExtension.class)
class ApproveCallbackTest extends PlatformTestBase {

    /**
     * Reference metadata saying that another Expense points at the bill through its
     * corrected_bill_id column. byId matches rows that hold the bill's id, and tipField billCode
     * is the value quoted in the refusal.
     */
    private static final String LOCAL_BY_ID = "{'entityFullName':'com.example.bill.entity.Expense',"
            + "'attributeColumnName':'corrected_bill_id','entityCnName':'报销单','systemName':'expense-web',"
            + "'description':{'type':'byId','tipField':'billCode'}}";

    @AfterEach
    void reset() {
        // The helpers below change shared platform data, so it is restored after each test.
        resetPlatform();
    }

    private static void references(String... references) {
        // Arrays.toString joins the JSON strings inside brackets, so two objects become "[{...},
        // {...}]". That JSON array replaces the whole md-expense list.
        platform(data -> data.getJSONObject("references").put("md-expense", JSONArray.parseArray(Arrays.toString(references))));
    }

    private static void rows(String system, String entity, String rows) {
        // Replaces the rows the named system returns for that entity. The system entry must
        // already exist, because a null lookup here throws.
        platform(data -> data.getJSONObject("systems").getJSONObject(system).getJSONObject("rows").put(entity, JSONArray.parseArray(rows)));
    }

    private JSONObject callback(String id, int state) {
        // Always uses bill type EXP and sends a JSON body.
        return send("POST", "/icopbpm/doCallback", "{'billTypeId':'EXP','billId':'" + id + "','state':" + state + "}");
    }

    private JSONObject form(String billType, String id, int state) {
        // The form endpoint takes urlencoded fields and any bill type, which the unknown-type test
        // needs.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("billTypeId", billType);
        form.add("billId", id);
        form.add("state", String.valueOf(state));
        // The reply is parsed from the raw string so failure replies can be read as well.
        return JSONObject.parseObject(rest.postForObject("/icopbpm/updateBillstate", form, String.class));
    }

    private JSONObject approved() {
        // Gives later tests a bill in state 3 to cancel. If approval fails, the test stops here.
        JSONObject bill = create("{'title':'Approved','amount':1}");
        assertTrue(callback(bill.getString("id"), 3).getBooleanValue("success"));
        return bill;
    }

    @Test
    void approveSetsStateReviewerAndRunsHooks(CapturedOutput output) {
        JSONObject bill = create("{'title':'To approve','amount':1}");
        String id = bill.getString("id");

        // 3 is the state these tests treat as approved. The reviewer values come from the context
        // settings.
        JSONObject result = callback(id, 3);
        assertTrue(result.getBooleanValue("success"));
        Expense stored = repository.findOne(id);
        assertEquals(3, stored.getBillState());
        assertEquals("u001", stored.getReviewerId());
        assertEquals("Alice", stored.getReviewerName());
        assertNotNull(stored.getReviewTime());
        // The hook runs after the reviewer is stamped, so the log line already carries the name.
        assertTrue(output.getOut().contains("afterApprovalBy " + bill.getString("billCode") + " by Alice"));

        String other = create("{'title':'By form','amount':1}").getString("id");
        // The form endpoint writes state 5 the same way.
        assertTrue(form("EXP", other, 5).getBooleanValue("success"));
        assertEquals(5, repository.findOne(other).getBillState());
    }

    @Test
    void refusesUnknownBillTypeAndInvalidRequest() {
        JSONObject unknown = form("NOPE", "any", 3);
        assertFalse(unknown.getBooleanValue("success"));
        assertEquals("ApproveService注册表中未找到billType为NOPE的service", unknown.getString("backMsg"));

        JSONObject invalid = send("POST", "/icopbpm/doCallback", "{}");
        assertFalse(invalid.getBooleanValue("success"));
        // The empty body fails all three checks at once. The messages are joined with " | " in no
        // fixed order, hence the set comparison.
        assertEquals(new HashSet<>(Arrays.asList("单据类型不能为空", "单据id不能为空", "审批状态不能为空")),
                new HashSet<>(Arrays.asList(invalid.getString("backMsg").split(" \\| "))));
    }

    @Test
    void cancelIsRefusedByLocalReferenceByIdUntilItIsDeleted(CapturedOutput output) {
        references(LOCAL_BY_ID);
        JSONObject bill = approved();
        String id = bill.getString("id");
        // The correction points back at the approved bill, which is exactly what LOCAL_BY_ID looks
        // for.
        JSONObject correction = create("{'title':'Correction','correctedBillId':'" + id + "'}");

        // State 0 is a cancel, so the reference check runs, the call is refused and the state
        // stays 3.
        JSONObject refused = callback(id, 0);
        assertFalse(refused.getBooleanValue("success"));
        assertEquals("单据被1个报销单：【单据编号[" + correction.getString("billCode") + "]】引用，不能弃审！", refused.getString("backMsg"));
        assertEquals(3, repository.findOne(id).getBillState());

        // A logical delete is enough: the deleted correction no longer counts as a reference.
        rest.delete("/expense/" + correction.getString("id"));
        assertTrue(callback(id, 0).getBooleanValue("success"));
        assertEquals(0, repository.findOne(id).getBillState());
        assertTrue(output.getOut().contains("afterApprovalCancel " + bill.getString("billCode")));
    }

    @Test
    void cancelIsRefusedByLocalReferenceByCreateTime() {
        // byCreateTime ignores the column and counts any Expense created after the bill, naming it
        // by title.
        references("{'entityFullName':'com.example.bill.entity.Expense','attributeColumnName':'x','entityCnName':'报销单',"
                + "'systemName':'expense-web','description':{'type':'byCreateTime','tipField':'title'}}");
        String id = approved().getString("id");
        create("{'title':'Created later','amount':1}");

        // State 4 sent through the form runs the same check.
        JSONObject refused = form("EXP", id, 4);
        assertFalse(refused.getBooleanValue("success"));
        assertTrue(refused.getString("backMsg").contains("Created later"));
    }

    @Test
    void cancelIsRefusedByReferencesOnOtherSystems() {
        String id = approved().getString("id");

        references("{'entityFullName':'Payment','attributeColumnName':'expense_id','entityCnName':'付款单',"
                + "'systemName':'payment-web','description':{'type':'byId','tipField':'billCode'}}");
        // byId on another system matches a row whose expense_id equals the bill id.
        rows("payment-web", "Payment", "[{'billCode':'PAY-1','expense_id':'" + id + "'}]");
        assertEquals("单据被1个付款单：【单据编号[PAY-1]】引用，不能弃审！", callback(id, 0).getString("backMsg"));

        references("{'entityFullName':'Payment','attributeColumnName':'expense_id','entityCnName':'付款单',"
                + "'systemName':'payment-web','description':{'type':'byCreateTime','tipField':'billCode'}}");
        // byCreateTime matches because of the far-future createTime, even though expense_id names
        // a different bill.
        rows("payment-web", "Payment", "[{'billCode':'PAY-2','expense_id':'other','createTime':'2999-01-01 00:00:00.000'}]");
        assertEquals("单据被1个付款单：【单据编号[PAY-2]】引用，不能弃审！", callback(id, 0).getString("backMsg"));

        // With no description at all, a row holding the id still blocks the cancel.
        references("{'entityFullName':'Loan','attributeColumnName':'expense_id','entityCnName':'借款单','systemName':'loan-web'}");
        rows("loan-web", "Loan", "[{'billCode':'LOAN-1','expense_id':'" + id + "'}]");
        assertEquals("单据被1个借款单：【单据编号[LOAN-1]】引用，不能弃审！", callback(id, 0).getString("backMsg"));
        // None of the three refusals changed the stored state.
        assertEquals(3, repository.findOne(id).getBillState());
    }

    @Test
    void cancelIsAllowedWhenNothingReferencesTheBill() {
        references(LOCAL_BY_ID, "{'entityFullName':'Payment','attributeColumnName':'expense_id','entityCnName':'付款单',"
                + "'systemName':'payment-web','description':{'type':'byId','tipField':'billCode'}}",
                "{'entityFullName':'Loan','attributeColumnName':'expense_id','entityCnName':'借款单','systemName':'loan-web'}");
        String id = approved().getString("id");

        // References are configured, but no row anywhere refers to this fresh bill, so the cancel
        // succeeds.
        assertTrue(callback(id, 0).getBooleanValue("success"));
        assertEquals(0, repository.findOne(id).getBillState());
    }

    @Test
    void approveServiceRegistersWhenCreatedAndLeavesWhenDestroyed() {
        // Spring created the service at startup, so EXP is already registered.
        assertTrue(ApproveServiceRegistry.INSTANCE.contains("EXP"));
        ExpenseApproveService service = new ExpenseApproveService();
        // destroy on a separate instance removes EXP, so registration is keyed by bill type rather
        // than by instance. afterPropertiesSet then puts it back for the other tests.
        service.destroy();
        assertFalse(ApproveServiceRegistry.INSTANCE.contains("EXP"));
        service.afterPropertiesSet();
        // The entity class reported is Expense, the type argument of ExpenseApproveService.
        assertEquals(Expense.class, ApproveServiceRegistry.INSTANCE.getService("EXP").getEntityClass());
    }
}
