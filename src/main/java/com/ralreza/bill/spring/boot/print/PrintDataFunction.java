/*
 * Function type that turns a bill VO into the JSON object used as raw print data.
 */
package com.ralreza.bill.spring.boot.print;

import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;

import java.util.function.Function;

public interface PrintDataFunction<V extends BaseBillVO> extends Function<V, JSONObject> {
}
