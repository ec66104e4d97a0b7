/*
 * Contract for finding the bills of an entity that reference an approved bill, either by id or by
 * creation time.
 */
package com.ralreza.bill.spring.boot.refer.approve.service;

import java.util.List;

public interface EntityReferenceService {
    List<String> statById(String entityFullName, String idName, Object idValue, String tipField);

    List<String> statByCreateTime(String entityFullName, String reviewTime, String tipField);
}
