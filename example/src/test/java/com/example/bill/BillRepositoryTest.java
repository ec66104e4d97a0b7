/*
 * Exercises the Expense repository and controller end to end: the stamps and generated values on
 * create, what an update may change, step saves, reads, both deletes, attachment calls and the
 * property-copy rules. Besides the REST replies, it checks each side effect where it lands. The
 * database is read through the repository and through raw JDBC, the Elasticsearch document over
 * HTTP, and the Redis entry keyed by bill type plus id. attachService calls are checked with
 * Mockito verify.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.alibaba.fastjson.JSONObject;
import com.example.bill.entity.Expense;
import com.example.bill.vo.ExpenseDetailVO;
import com.example.bill.vo.ExpenseVO;
import com.ralreza.bill.spring.boot.persistence.utils.BeanUtils;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillDetailVO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Create, update, step save, read, delete, details and attachments.
 */
class BillRepositoryTest extends PlatformTestBase {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private JSONObject indexed(String id) {
        return JSONObject.parseObject(rest.getForObject("http://127.0.0.1:9200/expense/expense/" + id, String.class));
    }

    @Test
    void createStampsAuditTypeCodeIndexesAndSavesAttachments() {
        // billCode MINE is sent to show that the client's value is replaced.
        JSONObject vo = create("{'title':'Trip','amount':12,'billCode':'MINE','attachMgr':'mgr',"
                + "'attachObjs':[{'attachMgr':'a1','sourceType':'invoice'},{'attachMgr':'a2','sourceType':'invoice'},"
                + "{'attachMgr':'a3','sourceType':'ticket'},{'attachMgr':'','sourceType':'skipped'}],"
                + "'details':[{'item':'train','orderNo':1},{'item':'hotel','orderNo':2}]}");

        String id = vo.getString("id");
        // A generated id has 32 characters, matching the column length.
        assertEquals(32, id.length());
        // Codes come from ExampleBillCodeService, so any four-digit sequence is accepted.
        assertTrue(vo.getString("billCode").matches("EXP-\\d{4}"));
        assertEquals("EXP", vo.getString("billType"));
        // Audit and tenant values come from the ExampleContextService settings.
        assertEquals("u001", vo.getString("creatorId"));
        assertEquals("Alice", vo.getString("lastModifierName"));
        assertEquals("c001", vo.getString("companyId"));
        assertEquals("t001", vo.getString("tenantId"));
        assertNotNull(vo.getString("createTime"));
        assertEquals("mgr", vo.getString("attachMgr"));
        assertEquals(2, vo.getJSONArray("details").size());
        // Detail lines get the same stamps, which saveDetails copies back into the reply.
        assertEquals("u001", vo.getJSONArray("details").getJSONObject(1).getString("creatorId"));

        JSONObject document = indexed(id);
        assertTrue(document.getBooleanValue("found"));
        assertEquals("Trip", document.getJSONObject("_source").getString("title"));

        verify(attachService).saveMgrAttach("EXP", id, "mgr");
        Map<String, String> grouped = new HashMap<>();
        grouped.put("invoice", "a1,a2");
        grouped.put("ticket", "a3");
        // Attachments are grouped by sourceType, with attachMgr values joined by commas in request
        // order. The entry with an empty attachMgr is dropped, so "skipped" never appears.
        verify(attachService).addRefAfterUploadBatch("EXP", id, grouped);
    }

    @Test
    void attachmentsSkipEmptyEntries() {
        String id = create("{'title':'Plain','attachObjs':[{'attachMgr':'','sourceType':'x'}]}").getString("id");

        // With only an empty entry and no attachMgr, neither hook is called for this bill. eq(id)
        // keeps calls made by other tests out of the check.
        verify(attachService, never()).saveMgrAttach(anyString(), eq(id), anyString());
        verify(attachService, never()).addRefAfterUploadBatch(anyString(), eq(id), any());
    }

    @Test
    void createByConsumersUsesThem() {
        ExpenseVO vo = new ExpenseVO();
        // The controller, which would generate the id, is bypassed, so the test makes a unique id
        // itself.
        vo.setId("consumer-" + System.nanoTime());
        vo.setTitle("from vo");
        // The first consumer replaces the default VO-to-entity copy, and the second replaces the
        // copy back.
        repository.createByVO(vo, (v, e) -> {
            e.setId(v.getId());
            e.setTitle(v.getTitle().toUpperCase());
        }, (e, v) -> v.setBillCode(e.getBillCode()));

        assertEquals("FROM VO", repository.findOne(vo.getId()).getTitle());
        // The code is still generated on the entity, but only what the second consumer copies
        // reaches the VO, so creatorId stays null.
        assertTrue(vo.getBillCode().startsWith("EXP-"));
        assertNull(vo.getCreatorId());
    }

    @Test
    void updateKeepsImmutablePropertiesAndRefreshesIndexAndCache() throws InterruptedException {
        JSONObject created = create("{'title':'Before','amount':1,'details':[{'item':'taxi'}]}");
        String id = created.getString("id");
        JSONObject detail = created.getJSONArray("details").getJSONObject(0);
        // More than a second passes, so the detail's lastModifiedTime differs from its createTime
        // even at one-second precision.
        Thread.sleep(1100);

        // billCode, creatorId and billState are sent to show that an update ignores them.
        JSONObject updated = send("PUT", "/expense", "{'id':'" + id + "','title':'After','amount':2,'billCode':'HACK',"
                + "'creatorId':'intruder','billState':3,'details':[{'id':'" + detail.getString("id") + "','item':'bus'}]}")
                .getJSONObject("backData");

        assertEquals("After", updated.getString("title"));
        Expense stored = repository.findOne(id);
        assertEquals(created.getString("billCode"), stored.getBillCode());
        assertEquals("u001", stored.getCreatorId());
        // The 3 that was sent is dropped; the state changes only through approval.
        assertEquals(0, stored.getBillState());
        assertEquals("c001", stored.getCompanyId());
        assertNotNull(stored.getLastModifiedTime());
        assertEquals("After", indexed(id).getJSONObject("_source").getString("title"));
        // The update refreshes the index and puts the title into the cache under "name".
        assertEquals("After", ((Map<?, ?>) redisTemplate.opsForValue().get("EXP" + id)).get("name"));

        JSONObject storedDetail = get("/expense/" + id).getJSONObject("backData").getJSONArray("details").getJSONObject(0);
        assertEquals("bus", storedDetail.getString("item"));
        // The existing line was updated in place, so its createTime survives.
        assertEquals(detail.getString("createTime"), storedDetail.getString("createTime"));
        // Both times are strings in one format, so string order is time order.
        assertTrue(storedDetail.getString("lastModifiedTime").compareTo(detail.getString("createTime")) > 0);
    }

    @Test
    void updateByConsumersUsesThem() {
        String id = create("{'title':'Kept','amount':5}").getString("id");
        ExpenseVO vo = new ExpenseVO();
        vo.setId(id);
        vo.setAmount(6.0);
        // Only amount is copied in, and title is read back from the stored entity.
        repository.updateByVO(vo, (v, e) -> e.setAmount(v.getAmount()), (e, v) -> v.setTitle(e.getTitle()));

        assertEquals("Kept", vo.getTitle());
        assertEquals(6.0, repository.findOne(id).getAmount());
    }

    @Test
    void stepSaveCopiesOnlyTheCurrentStepFields() {
        String id = create("{'title':'First','amount':1}").getString("id");

        // Step 1 writes only title; the amount 2 is ignored and stays 1.0.
        send("PUT", "/expense/step", "{'id':'" + id + "','title':'Second','amount':2,'curStep':1}");
        Expense stored = repository.findOne(id);
        assertEquals("Second", stored.getTitle());
        assertEquals(1.0, stored.getAmount());

        // Step 2 writes only amount; title keeps Second.
        send("PUT", "/expense/step", "{'id':'" + id + "','title':'Third','amount':3,'curStep':2}");
        stored = repository.findOne(id);
        assertEquals("Second", stored.getTitle());
        assertEquals(3.0, stored.getAmount());
    }

    @Test
    void readsVoAndNamesAMissingId() {
        String id = create("{'title':'Read me','amount':1,'details':[{'item':'a'}]}").getString("id");

        JSONObject vo = get("/expense/" + id).getJSONObject("backData");
        assertEquals("Read me", vo.getString("title"));
        assertEquals(1, vo.getJSONArray("details").size());
        // The function form maps the entity directly instead of copying into a class.
        assertEquals("Read me", repository.findVO(id, e -> {
            ExpenseVO mapped = new ExpenseVO();
            mapped.setTitle(e.getTitle());
            return mapped;
        }).getTitle());

        JSONObject missing = get("/expense/no-such-id");
        assertFalse(missing.getBooleanValue("success"));
        assertEquals("实体不存在，主键：no-such-id", missing.getString("backMsg"));
    }

    @Test
    void logicAndPhysicalDeleteRemoveIndexAndCache() {
        String id = create("{'title':'Gone','amount':1}").getString("id");
        // The update puts the bill into the cache so its removal can be checked.
        send("PUT", "/expense", "{'id':'" + id + "','title':'Cached','amount':1}");
        assertNotNull(redisTemplate.opsForValue().get("EXP" + id));

        rest.delete("/expense/" + id);
        // A logical delete keeps the row and sets dr to 1.
        assertEquals(1, repository.findOne(id).getDr());
        assertFalse(indexed(id).getBooleanValue("found"));
        assertNull(redisTemplate.opsForValue().get("EXP" + id));
        // An unknown id completes without throwing.
        repository.logicDelete("no-such-id");

        String other = create("{'title':'Removed','amount':1}").getString("id");
        send("PUT", "/expense", "{'id':'" + other + "','title':'Cached','amount':1}");
        rest.delete("/expense/" + other + "/physical");
        assertFalse(repository.existsById(other));
        assertFalse(indexed(other).getBooleanValue("found"));
        assertNull(redisTemplate.opsForValue().get("EXP" + other));
        // JDBC confirms the row is gone from the table, not only hidden from JPA.
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM expense WHERE id = ?", Integer.class, other));
    }

    @Test
    void copiesLeaveOutImmutablePropertiesAndDetailTypes() {
        ExpenseVO source = new ExpenseVO();
        source.setTitle("copied");
        source.setBillCode("NEW");
        source.setCreatorId("someone");
        source.setDetails(Collections.singletonList(new ExpenseDetailVO()));

        ExpenseVO vo = new ExpenseVO();
        // Passing BaseBillDetailVO as an excluded type leaves out properties of that type, here
        // the details list.
        BeanUtils.copyProperties(source, vo, Collections.singleton(BaseBillDetailVO.class));
        assertEquals("copied", vo.getTitle());
        // Between two VOs, billCode is copied.
        assertEquals("NEW", vo.getBillCode());
        assertNull(vo.getDetails());

        Expense entity = new Expense();
        BeanUtils.copyProperties(source, entity, Collections.emptySet());
        assertEquals("copied", entity.getTitle());
        // When copying into an entity, billCode and creatorId are skipped as immutable properties.
        assertNull(entity.getBillCode());
        assertNull(entity.getCreatorId());
    }
}
