/*
 * Response wrapper with a success flag, a message and a payload of any type. Instances are created
 * only through the nested Builder, and build() copies the builder's three settings into a new
 * result.
 */
package com.ralreza.bill.spring.boot.unifyreturn;

import java.io.Serializable;

/**
 * 统一返回结果封装
 *
 */
public class UnifyResult implements Serializable {

    private boolean success;
    private Object backData;
    private String backMsg;

    /**
     * Private, so a result can only come from Builder.build(); later calls on the same builder do
     * not change results already built.
     */
    private UnifyResult(Builder builder) {
        this.success = builder.success;
        this.backMsg = builder.backMsg;
        this.backData = builder.backData;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getBackMsg() {
        return this.backMsg;
    }

    public Object getBackData() {
        return this.backData;
    }

    public static class Builder {
        /**
         * Starts as true, so any result built without success(false) reports success, as every
         * result made by the aspect does.
         */
        private boolean success = true;
        private String backMsg;
        private Object backData;

        public Builder() {
        }

        public UnifyResult.Builder success(boolean success) {
            this.success = success;
            return this;
        }

        public UnifyResult.Builder backMsg(String backMsg) {
            this.backMsg = backMsg;
            return this;
        }

        public UnifyResult.Builder backData(Object backData) {
            this.backData = backData;
            return this;
        }

        public UnifyResult build() {
            return new UnifyResult(this);
        }
    }
}
