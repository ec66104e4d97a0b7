/*
 * Reshapes one bill VO into the flat, table-keyed JSON that the print platform consumes. The VO is
 * first turned into JSON by a PrintDataFunction. Every nested VO field or collection of VOs is
 * then moved out to its own top-level array, named after the bill and nested types. The remaining
 * main data is wrapped as a one-element array, and the ReplacePropertyEnum properties are lifted
 * to the top level.
 */
package com.ralreza.bill.spring.boot.print;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;
import com.ralreza.bill.spring.boot.persistence.vo.BaseVO;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description 打印相关的工具类
 */

@Component
public class PrintUtils {
    /**
     * Static handle set in init so static callers can reach the injected function; it is null
     * until Spring has initialized this bean.
     */
    private static PrintUtils INSTANCE;
    @Autowired
    private PrintDataFunction printDataFunction;

    @PostConstruct
    public void init() {
        INSTANCE = this;
    }

    public static <V extends BaseBillVO> JSONObject convert(V vo) {
        // Uses whichever PrintDataFunction bean Spring injected, so this overload works only after
        // the context has started.
        return convert(vo, INSTANCE.printDataFunction);
    }

    /**
     * 标准的vo对象转化为打印平台处理后的数据
     *
     * @param vo vo对象
     * @param function vo对象转json的方法
     * @return 打印的json数据
     */
    public static <V extends BaseBillVO> JSONObject convert(V vo, PrintDataFunction<V> function) {
        //执行转化
        JSONObject originResult = function.apply(vo);
        //获取结构体
        List<Field> objectFields = ReflectUtils
                .getAllDeclaredFields(vo.getClass())
                .stream()
                .filter(field -> BaseVO.class.isAssignableFrom(field.getType())
                        || field.getGenericType() instanceof ParameterizedType && BaseVO.class
                        .isAssignableFrom((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]))
                .collect(Collectors.toList());
        //获取详情的实体类名称
        String entityName = vo.getClass().getSimpleName().replace("VO", "");
        // Worked example: for OrderVO with fields BuyerVO buyer and List<OrderItemVO> items, this
        // ends up holding "OrderBuyer" as [buyer], "OrderOrderItem" as the items array, "Order" as
        // [main data], plus each special property.
        JSONObject result = new JSONObject();
        //处理独立的结构体和分录的结构体
        objectFields.forEach(field -> {
            // A single nested VO is wrapped in a one-element array so that both kinds of field
            // produce arrays.
            JSONArray objectArray = new JSONArray();
            String nestedEntityName;
            //处理独立的结构体
            if (BaseVO.class.isAssignableFrom(field.getType())) {
                nestedEntityName = field.getType().getSimpleName();
                // This relies on the JSON key matching the Java field name; a missing key yields a
                // null element.
                objectArray.add(originResult.get(field.getName()));
            } else {
                //获取分录的类型
                nestedEntityName = ((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]).getSimpleName();
                // A collection field takes its JSON array as is, and this is null if the key is
                // missing.
                objectArray = originResult.getJSONArray(field.getName());
            }
            //放入到返回结果集中
            result.put(entityName + nestedEntityName.replace("VO", ""), objectArray);
            // The nested data is removed from the main object so it appears only under its own
            // key.
            originResult.remove(field.getName());
        });

        //处理主数据结构体
        result.put(entityName, new JSONArray(Collections.singletonList(originResult)));

        //放入打印平台特殊处理的属性。
        Arrays.stream(ReplacePropertyEnum.values()).forEach(property -> {
            String propertyName = property.getName();
            // The main object is already inside the result array by reference, so removing the key
            // below also strips it from that entry; a property that is absent is put as null.
            result.put(propertyName, originResult.get(propertyName));
            originResult.remove(propertyName);
        });
        return result;
    }
}
