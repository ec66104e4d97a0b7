/*
 * Runs the reference services through the example application. It checks which implementation the
 * persistence type selects, counts of bills that point at another bill by a foreign column,
 * reference-value lookups that leave out deleted rows and rows with a negative amount, and lookups
 * by a nested property. referValueServiceType and entityReferenceServiceType name the expected
 * implementations and can be overridden, so a subclass can rerun every test under another
 * persistence type. Bills are made through the inherited create helper and read back over the REST
 * endpoints.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.refer.approve.service.impl.JpaEntityReferenceServiceImpl;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.ReferSerializeTransfer;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.JpaReferValueServiceImpl;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.ReferServiceImpl;
import com.ralreza.bill.spring.boot.utils.IDGenerator;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The reference services, reference counts and reference values with the default persistence type
 * (jpa); JdbcReferenceQueryTest runs them with jdbc.
 */
class ReferenceQueryTest extends PlatformTestBase {
    /**
     * Entity name passed to the entityReference and commonentity endpoints.
     */
    private static final String EXPENSE = "com.example.bill.entity.Expense";

    @Autowired
    private ReferValueService referValueService;

    @Autowired
    private EntityReferenceService entityReferenceService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private ReferServiceImpl referService;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * Overridable, so the same tests can check a different implementation.
     */
    protected Class<?> referValueServiceType() {
        return JpaReferValueServiceImpl.class;
    }

    protected Class<?> entityReferenceServiceType() {
        return JpaEntityReferenceServiceImpl.class;
    }

    /**
     * values fill the {...} placeholders of url in order.
     */
    private JSONArray getArray(String url, Object... values) {
        return JSONArray.parseArray(rest.getForObject(url, String.class, values));
    }

    @Test
    void persistenceTypePicksTheReferenceServices() {
        assertTrue(referValueServiceType().isInstance(referValueService));
        assertTrue(entityReferenceServiceType().isInstance(entityReferenceService));
    }

    @Test
    void countsReferencesByIdAndByCreateTime() throws InterruptedException {
        JSONObject target = create("{'title':'Target','amount':1}");
        String id = target.getString("id");
        // The two sleeps place reviewTime strictly between the creation of the target and the
        // creation of the referencing bill, at millisecond precision.
        Thread.sleep(5);
        String reviewTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        Thread.sleep(5);
        JSONObject referencing = create("{'title':'Referencing','correctedBillId':'" + id + "'}");
        String code = referencing.getString("billCode");

        // With an empty reviewTime, statById lists the tipField (billCode) of every bill whose
        // corrected_bill_id equals id.
        assertEquals(Collections.singletonList(code), getArray("/entityReference/statById?entityFullName=" + EXPENSE
                + "&foreignName=corrected_bill_id&id={id}&reviewTime=&tipField=billCode", id));
        // statByCreateTime counts only bills created after reviewTime, so the referencing bill is
        // listed and the target is not.
        JSONArray created = getArray("/entityReference/statByCreateTime?entityFullName=" + EXPENSE
                + "&foreignName=corrected_bill_id&id={id}&reviewTime={time}&tipField=billCode", id, reviewTime);
        assertTrue(created.contains(code));
        assertFalse(created.contains(target.getString("billCode")));
        // queryDetailIds returns the referencing rows under backData.
        JSONObject old = get("/commonentity/queryDetailIds?entityFullName=" + EXPENSE + "&dbcolumn=corrected_bill_id&ids=" + id);
        assertEquals(code, old.getJSONArray("backData").getJSONObject(0).getString("billCode"));

        // Once the referencing bill is deleted the list is empty, so deleted bills are not
        // counted.
        rest.delete("/expense/" + referencing.getString("id"));
        assertTrue(getArray("/entityReference/statById?entityFullName=" + EXPENSE
                + "&foreignName=corrected_bill_id&id={id}&reviewTime=&tipField=billCode", id).isEmpty());
    }

    @Test
    void findsReferValuesLeavingOutDeletedRowsAndTheClause() {
        // A random key means the correctedBillId lookup can match only this test's bill.
        String key = IDGenerator.uuid();
        JSONObject live = create("{'title':'Live','amount':1,'correctedBillId':'" + key + "'}");
        String deleted = create("{'title':'Deleted','amount':1}").getString("id");
        String reversal = create("{'title':'Reversal','amount':-1}").getString("id");
        rest.delete("/expense/" + deleted);

        // The deleted bill and the bill with a negative amount are both left out, so only live
        // comes back.
        JSONArray rows = getArray("/refer/findReferValues?billType=EXP&foreignKey=id&foreignValues={values}",
                String.join(",", live.getString("id"), deleted, reversal));
        assertEquals(1, rows.size());
        assertEquals(live.getString("id"), rows.getJSONObject(0).getString("id"));
        assertEquals(live.getString("billCode"), rows.getJSONObject(0).getString("code"));
        assertEquals("Live", rows.getJSONObject(0).getString("name"));

        // findValues matches on the correctedBillId property rather than on id.
        rows = getArray("/refer/findValues?billType=EXP&foreignKey=correctedBillId&foreignValues={key}", key);
        assertEquals(live.getString("id"), rows.getJSONObject(0).getString("id"));
    }

    /**
     * VO whose city getter carries a reference annotation keyed by address.city, the embedded path
     * on Site.
     */
    static class SiteVO {
        private final String city;

        SiteVO(String city) {
            this.city = city;
        }

        @ReferSerializeTransfer(billTypes = "SITE", foreignKey = "address.city")
        public String getCity() {
            return city;
        }
    }

    @Test
    void findsJpaReferValuesByANestedProperty() throws JsonProcessingException {
        // Skipped under jdbc, whose service takes a column name rather than a property path.
        assumeTrue(referValueService instanceof JpaReferValueServiceImpl, "jdbc takes a column name only");
        String north = IDGenerator.uuid();
        String south = IDGenerator.uuid();
        // Each site's city equals its own id, so the nested lookup can be keyed by these ids.
        jdbcTemplate.update("INSERT INTO site (id, code, name, city, dr) VALUES (?, 'N', 'North', ?, 0), (?, 'S', 'South', ?, 0)",
                north, north, south, south);

        JSONArray rows = getArray("/refer/findReferValues?billType=SITE&foreignKey=address.city&foreignValues={values}",
                north + "," + south);
        assertEquals(2, rows.size());
        // The serializer reaches the static instance, which the context built last holds.
        referService.init();
        // The value lists south, then north, and the serialized array keeps that order.
        JSONArray cities = JSONObject.parseObject(objectMapper.writeValueAsString(new SiteVO(south + "," + north))).getJSONArray("city");
        assertEquals("South", cities.getJSONObject(0).getString("name"));
        assertEquals("North", cities.getJSONObject(1).getString("name"));
        // Serializing also cached each site under SITE plus the looked-up value.
        assertEquals("North", ((Map<?, ?>) redisTemplate.opsForValue().get("SITE" + north)).get("name"));
    }
}
