/*
 * Checks reference lookups for EXP bills through the commonrefer endpoint and ReferService, and
 * how bill VOs turn reference fields into objects and back. The first test shows that a cached
 * value takes priority over the database. Values are cached in Redis under the bill type plus the
 * id, a read after a direct SQL update still returns the cached name, and a lookup that includes
 * an uncached id reads from the database. The serialization tests compare VO fields with
 * id/code/name objects, and ids that cannot be found are echoed as their own code and name.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Reference values through the Redis cache, reference serialization and deserialization.
 */
class ReferSerializationTest extends PlatformTestBase {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ReferService referService;

    /**
     * Looks up reference values of type EXP, with the ids joined into one comma-separated
     * parameter.
     */
    private JSONArray referValues(String... ids) {
        return JSONArray.parseArray(rest.getForObject("/commonrefer/getrefervalueLst?referCode=EXP&valueIds={ids}",
                String.class, String.join(",", ids)));
    }

    /**
     * Builds the id/code/name object that a serialized reference field is compared against.
     */
    private static JSONObject refer(String id, String code, String name) {
        return JSONObject.parseObject("{'id':'" + id + "','code':'" + code + "','name':'" + name + "'}");
    }

    @Test
    void referValuesAreReadThroughTheCache() {
        String a = create("{'title':'Cached A','amount':1}").getString("id");
        String b = create("{'title':'Cached B','amount':1}").getString("id");

        // This first lookup fills the cache for both ids, under keys such as "EXP" + a.
        assertEquals(2, referValues(b, a).size());
        assertEquals("Cached A", ((Map<?, ?>) redisTemplate.opsForValue().get("EXP" + a)).get("name"));
        assertEquals("Cached B", ((Map<?, ?>) redisTemplate.opsForValue().get("EXP" + b)).get("name"));

        // Changes the rows in the database without touching the cache.
        jdbcTemplate.update("UPDATE expense SET title = 'Changed' WHERE id IN (?, ?)", a, b);
        // The old name still comes back, showing that the cached entry is served instead of the
        // row.
        assertEquals("Cached B", referValues(b).getJSONObject(0).getString("name"));
        // ReferService reads through the same cache and also returns the cached EXP value for b.
        assertEquals("Cached B", referService.findReferData(new String[]{"EXP", "PRJ"}, "id", new String[]{b}, false, false)
                .get(0).get("name"));

        String c = create("{'title':'New C','amount':1}").getString("id");
        // c is not cached, so this lookup reads the database and a comes back with its changed
        // title; exactly one row is named Changed.
        JSONArray partial = referValues(a, c);
        assertEquals(2, partial.size());
        assertEquals(1, partial.stream().filter(row -> "Changed".equals(((JSONObject) row).getString("name"))).count());

        // Removing c's entry forces a database read; the unknown id gives no row, and no cache
        // entry is written for it.
        redisTemplate.delete("EXP" + c);
        JSONArray withMissing = referValues(c, "missing");
        assertEquals(1, withMissing.size());
        assertEquals("New C", withMissing.getJSONObject(0).getString("name"));
        assertNull(redisTemplate.opsForValue().get("EXPmissing"));
    }

    @Test
    void serializesOneValueOfEachSource() {
        // Clears any cached supplier so that s1 is read fresh from the platform data, extra fields
        // included.
        redisTemplate.delete("SUPs1");
        JSONObject source = create("{'title':'Source','amount':1}");
        JSONObject vo = create("{'title':'Refers','correctedBillId':'" + source.getString("id")
                + "','projectId':'p1','currency':'CNY','supplierId':'s1'}");

        // Each reference field becomes an object holding id, code and name; a reference to a bill
        // takes the bill's code and its title as the name.
        assertEquals(refer(source.getString("id"), source.getString("billCode"), "Source"), vo.getJSONObject("correctedBillId"));
        assertEquals(refer("p1", "PRJ-001", "Bridge"), vo.getJSONObject("projectId"));
        assertEquals(refer("CNY", "CNY", "Yuan"), vo.getJSONObject("currency"));
        JSONObject supplier = refer("s1", "SUP-001", "Acme");
        supplier.put("taxNo", "913100");
        // Extra fields on the source row, such as taxNo, are carried into the serialized object.
        assertEquals(supplier, vo.getJSONObject("supplierId"));
    }

    @Test
    void serializesSeveralValuesEchoingUnknownOnes() {
        // Comma-separated values become arrays, and an id that cannot be found is echoed with its
        // own value as code and name.
        JSONObject vo = create("{'title':'Several','correctedBillId':'gone','projectId':'p1,p9','currency':'CNY,XXX'}");

        assertEquals(refer("gone", "gone", "gone"), vo.getJSONObject("correctedBillId"));
        assertEquals(JSONArray.parseArray("[{'id':'p1','code':'PRJ-001','name':'Bridge'},{'id':'p9','code':'p9','name':'p9'}]"),
                vo.getJSONArray("projectId"));
        assertEquals(JSONArray.parseArray("[{'id':'CNY','code':'CNY','name':'Yuan'},{'id':'XXX','code':'XXX','name':'XXX'}]"),
                vo.getJSONArray("currency"));

        // Empties the currency dictionary so that EUR cannot be found; finally restores the data
        // even when the assertion fails.
        platform(data -> data.getJSONObject("docs").put("CURRENCY", new JSONArray()));
        try {
            assertEquals(refer("EUR", "EUR", "EUR"), create("{'title':'No dictionary','currency':'EUR'}").getJSONObject("currency"));
        } finally {
            resetPlatform();
        }
    }

    @Test
    void deserializesKeysFromObjectArrayAndString() {
        // An incoming reference field may be an object with an id, an array of such objects, or a
        // plain string, and each form is stored as the id or the comma-joined ids.
        String id = create("{'title':'Read back','correctedBillId':{'id':'x1','code':'X'},'projectId':[{'id':'p1'},{'id':'p2'}],"
                + "'currency':'CNY'}").getString("id");

        assertEquals("x1", repository.findOne(id).getCorrectedBillId());
        assertEquals("p1,p2", repository.findOne(id).getProjectId());
        assertEquals("CNY", repository.findOne(id).getCurrency());
    }
}
