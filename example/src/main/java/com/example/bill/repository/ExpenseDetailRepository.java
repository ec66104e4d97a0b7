/*
 * Spring Data repository for expense detail lines, with one derived query that returns a bill's
 * lines in ascending orderNo.
 */
package com.example.bill.repository;

import com.example.bill.entity.ExpenseDetail;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ExpenseDetailRepository extends JpaRepository<ExpenseDetail, String> {

    List<ExpenseDetail> findByBillIdOrderByOrderNo(String billId);
}
