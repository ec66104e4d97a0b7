/*
 * Bill repository for Expense keyed by String ids. All of its operations come from BaseRepository.
 */
package com.example.bill.repository;

import com.example.bill.entity.Expense;
import com.ralreza.bill.spring.boot.persistence.repository.BaseRepository;

public interface ExpenseRepository extends BaseRepository<Expense, String> {
}
