/*
 * Two helpers for trees of generic nodes, both driven by caller-supplied getters. One flattens a
 * tree into a key-to-value map in depth-first pre-order. The other links a flat list into a tree
 * from dotted numbers such as "1.2.3", where the count of dots gives the depth.
 */
package com.ralreza.bill.spring.boot.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class TreeUtils {

    public static <T> Map<String, BigDecimal> getEachItemValue(List<T> treeNodes, Function<T, String> itemGetter, Function<T, BigDecimal> valueGetter, Function<T, List<T>> childrenGetter) {
        // The capacity of 100 only sizes the map. When two nodes share a key, the node visited
        // later wins, so a child overwrites its parent.
        Map<String, BigDecimal> result = new HashMap<>(100);
        setEachItemValue(treeNodes, itemGetter, valueGetter, childrenGetter, result);
        return result;
    }

    private static <T> void setEachItemValue(List<T> treeNodes, Function<T, String> itemGetter, Function<T, BigDecimal> valueGetter, Function<T, List<T>> childrenGetter, Map<String, BigDecimal> result) {
        // A null or empty children list ends the recursion for that branch.
        if (!CollectionUtils.isEmpty(treeNodes)) {
            treeNodes.forEach(item -> {
                result.put(itemGetter.apply(item), valueGetter.apply(item));
                setEachItemValue(childrenGetter.apply(item), itemGetter, valueGetter, childrenGetter, result);
            });
        }
    }

    /**
     * Links nodes in place through childrenConsumer and returns the level-0 nodes as roots.
     */
    public static <T> List<T> buildTree(List<T> details, Function<T, String> noGetter, BiConsumer<T, List<T>> childrenConsumer) {
        // 根据层级分组
        Map<Integer, List<T>> levelMap = details.stream()
                .collect(Collectors.groupingBy(item -> StringUtils.countOccurrencesOf(noGetter.apply(item), ".")));

        // Each level present links the next one down; with levels {0,2}, level 2 is never linked.
        levelMap.keySet().forEach(index -> {
            // For example, "1" and "2" fall on level 0, and "1.1", "1.2" and "3.1" on level 1. "1"
            // gets both "1.x" children, and "3.1" stays unattached because no "3" exists.
            List<T> parents = levelMap.get(index);
            List<T> children = levelMap.get(index + 1);

            if (!CollectionUtils.isEmpty(children)) {
                parents.forEach(item -> {
                    // 设置子节点
                    List<T> theChildren = children.stream().filter(subItem -> noGetter.apply(subItem).startsWith(noGetter.apply(item) + ".")).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(theChildren)) {
                        // Called only when children exist, so leaf nodes keep whatever children
                        // value they already had.
                        childrenConsumer.accept(item, theChildren);
                    }
                });
            }
        });

        // Returns null instead of an empty list when there are no roots, and nodes from deeper
        // levels are reachable only through their parents.
        return CollectionUtils.isEmpty(levelMap.get(0)) ? null : levelMap.get(0);
    }
}
