/*
 * Base VO for bill detail rows, holding an order number, a remark and two row labels. getNo falls
 * back to rowNum when no is empty, so a row sent with only rowNum still gets a label back.
 */
package com.ralreza.bill.spring.boot.persistence.vo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.persistence.MappedSuperclass;

import org.springframework.util.StringUtils;

/**
 * 单据表体VO对象
 *
 */
@ApiModel(description = "单据明细vo抽象类")
@MappedSuperclass
public abstract class BaseBillDetailVO extends BaseVO {

    @ApiModelProperty("序号")
    protected int orderNo;

    @ApiModelProperty("备注")
    protected String remark;

    @ApiModelProperty("返回到前端的序号")
    protected String no;

    @ApiModelProperty("前端传递的序号")
    private String rowNum;

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Example: with no empty and rowNum "3" the result is "3"; with no "5" the result is "5"
     * whatever rowNum holds.
     */
    public String getNo() {
        return StringUtils.isEmpty(no) ? getRowNum() : no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getRowNum() {
        return rowNum;
    }

    public void setRowNum(String rowNum) {
        this.rowNum = rowNum;
    }
}
