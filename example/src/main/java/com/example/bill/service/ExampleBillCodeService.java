/*
 * Produces bill codes from in-memory counters, one counter per bill type. Numbering therefore
 * starts again from 1 every time the application starts.
 */
package com.example.bill.service;

import com.ralreza.bill.spring.boot.persistence.service.BillCodeService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * 单据编码：单据类型 + 该类型内的顺序号，如 EXP-0001
 */
@Service
public class ExampleBillCodeService implements BillCodeService {

    /**
     * computeIfAbsent creates each counter exactly once, and incrementAndGet gives concurrent
     * callers distinct numbers.
     */
    private final Map<String, AtomicLong> sequences = new ConcurrentHashMap<>();

    @Override
    public String getBillCode(String billType) {
        long sequence = sequences.computeIfAbsent(billType, key -> new AtomicLong()).incrementAndGet();
        // Four digits is only the minimum width: the 12th call gives EXP-0012, and the 10000th
        // gives EXP-10000.
        return String.format("%s-%04d", billType, sequence);
    }
}
