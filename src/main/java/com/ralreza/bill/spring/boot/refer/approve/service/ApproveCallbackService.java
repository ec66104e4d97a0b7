/*
 * Contract for applying an approval result to the bill named in an ApproveRequest.
 */
package com.ralreza.bill.spring.boot.refer.approve.service;

import com.ralreza.bill.spring.boot.refer.approve.model.ApproveRequest;

public interface ApproveCallbackService {
    void doCallback(ApproveRequest request);
}
