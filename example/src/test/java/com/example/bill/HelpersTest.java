/*
 * Tests helper code against the running example application: Elasticsearch range builders for the
 * last N days, months and years, TreeUtils building a tree from dotted numbers and flattening it
 * again, and small helpers for ids, reflective field reads, bill state names, detail row numbers
 * and forwarded request headers. Each test builds its own data, either through the inherited
 * create helper, by writing straight to Elasticsearch, or as plain objects, and then checks the
 * helper's result.
 */
package com.example.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.bill.entity.Expense;
import com.example.bill.vo.ExpenseDetailVO;
import com.ralreza.bill.spring.boot.BillStateEnum;
import com.ralreza.bill.spring.boot.persistence.query.filter.CommonQueryBuilderFactory;
import com.ralreza.bill.spring.boot.utils.IDGenerator;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;
import com.ralreza.bill.spring.boot.utils.RestRequestUtils;
import com.ralreza.bill.spring.boot.utils.TreeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Id;

import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.elasticsearch.core.ElasticsearchTemplate;
import org.springframework.data.elasticsearch.core.query.NativeSearchQueryBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Last-N range queries in Elasticsearch and the helpers.
 */
class HelpersTest extends PlatformTestBase {

    /**
     * Used by matching to run native queries against the expense index.
     */
    @Autowired
    private ElasticsearchTemplate elasticsearchTemplate;

    /**
     * Returns only those of the given ids whose documents also satisfy range; the ids query keeps
     * other bills in the index from changing the result.
     */
    private List<String> matching(QueryBuilder range, String... ids) {
        return elasticsearchTemplate.queryForIds(new NativeSearchQueryBuilder().withIndices("expense").withTypes("expense")
                .withQuery(QueryBuilders.boolQuery().must(QueryBuilders.idsQuery().addIds(ids)).must(range)).build());
    }

    @Test
    void rangeQueriesFindBillsOfTheLastDaysMonthsAndYears() {
        String recent = create("{'title':'Recent','amount':1}").getString("id");
        // This document skips the application and goes straight into Elasticsearch, carrying only
        // a createTime.
        String old = "old-" + IDGenerator.uuid();
        Map<String, Object> document = new HashMap<>();
        // 400 × 24 × 3600 × 1000 = 34,560,000,000 ms, beyond int range, so the long literal 400L
        // keeps the product from overflowing.
        document.put("createTime", System.currentTimeMillis() - 400L * 24 * 3600 * 1000);
        // refresh=true makes the document searchable at once, so the queries below can see it.
        rest.put("http://127.0.0.1:9200/expense/expense/" + old + "?refresh=true", document);

        // 400 days back is outside one day and outside twelve months but inside two years, so only
        // the two-year query matches both documents.
        assertEquals(Collections.singletonList(recent), matching(CommonQueryBuilderFactory.getLastNDaysQueryBuilder("createTime", 1), recent, old));
        assertEquals(Collections.singletonList(recent), matching(CommonQueryBuilderFactory.getLastNMonthsQueryBuilder("createTime", 12), recent, old));
        assertEquals(2, matching(CommonQueryBuilderFactory.getLastNYearsQueryBuilder("createTime", 2), recent, old).size());
    }

    /**
     * Tree item for the TreeUtils test: no is the dotted number that places it, and children is
     * filled by the callback passed to buildTree.
     */
    static class Node {
        String no;
        BigDecimal value;
        List<Node> children;

        Node(String no, int value) {
            this.no = no;
            this.value = BigDecimal.valueOf(value);
        }
    }

    @Test
    void treesAreBuiltByNumberAndFlattened() {
        Node one = new Node("1", 1);
        Node oneOne = new Node("1.1", 2);
        Node oneOneOne = new Node("1.1.1", 3);
        Node two = new Node("2", 4);
        // The input list is out of order on purpose; buildTree gets the number extractor and a
        // callback that assigns each parent its list of children.
        List<Node> roots = TreeUtils.buildTree(new ArrayList<>(Arrays.asList(oneOneOne, two, oneOne, one)), node -> node.no,
                (node, children) -> node.children = children);

        // Nodes with no parent in the list are the roots, and they come back as two, then one.
        assertEquals(Arrays.asList(two, one), roots);
        assertEquals(Collections.singletonList(oneOne), one.children);
        assertEquals(Collections.singletonList(oneOneOne), oneOne.children);
        // A node without children keeps null rather than an empty list.
        assertNull(two.children);
        // getEachItemValue flattens the whole tree into a map keyed by number, so all four nodes
        // appear, the grandchild included.
        Map<String, BigDecimal> values = TreeUtils.getEachItemValue(roots, node -> node.no, node -> node.value, node -> node.children);
        assertEquals(4, values.size());
        assertEquals(BigDecimal.valueOf(3), values.get("1.1.1"));

        Node twoOne = new Node("2.1", 5);
        Node twoOneOne = new Node("2.1.1", 6);
        // Here no node is a root, because 2.1 has no parent "2" in the list, so buildTree answers
        // null; the next assertion shows that children are still attached.
        assertNull(TreeUtils.buildTree(new ArrayList<>(Arrays.asList(twoOneOne, twoOne)), node -> node.no,
                (node, children) -> node.children = children));
        assertEquals(Collections.singletonList(twoOneOne), twoOne.children);
    }

    @Test
    void helpersReadIdsFieldsStatesNumbersAndHeaders() {
        String id = IDGenerator.uuid();
        // The id is expected as 32 lowercase hex characters, with no dashes.
        assertTrue(id.matches("[0-9a-f]{32}"));

        Expense expense = new Expense();
        expense.setId(id);
        expense.setBillCode("EXP-1");
        // getFieldValue reads a field either by an annotation it carries, here @Id, or by its
        // name.
        assertEquals(id, ReflectUtils.getFieldValue(expense, Id.class));
        assertEquals("EXP-1", ReflectUtils.getFieldValue(expense, "billCode"));

        assertEquals("审批通过", BillStateEnum.getName(3));
        // A code with no state, such as 9, gives null.
        assertNull(BillStateEnum.getName(9));

        ExpenseDetailVO detail = new ExpenseDetailVO();
        // While no is empty, getNo falls back to rowNum; once no is set, it wins.
        detail.setNo("");
        detail.setRowNum("3");
        assertEquals("3", detail.getNo());
        detail.setNo("2");
        assertEquals("2", detail.getNo());

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("authority", "auth");
        request.addHeader("icop-token", "token");
        // Only authority and icop-token are copied into the result, so this header is dropped and
        // the size is 2.
        request.addHeader("other", "not forwarded");
        // getContextHeaders reads the request bound to the current thread, so a request must be
        // bound first.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        try {
            HttpHeaders headers = RestRequestUtils.getContextHeaders();
            assertEquals("auth", headers.getFirst("authority"));
            assertEquals("token", headers.getFirst("icop-token"));
            assertEquals(2, headers.size());
        } finally {
            // Unbinding in finally keeps this request from leaking into later tests on the same
            // thread.
            RequestContextHolder.resetRequestAttributes();
        }
    }
}
