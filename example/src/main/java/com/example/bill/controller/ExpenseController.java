/*
 * Serves the expense bill over REST: create, full update, step save, read, logical and physical
 * delete, and print. The header is saved through ExpenseRepository. Detail rows are saved one at a
 * time through ExpenseDetailRepository, each tied to the header by billId. Create and update save
 * the header first and then the details, and they return the same VO filled in with what was
 * stored, including the stamped audit fields.
 */
package com.example.bill.controller;

import com.alibaba.fastjson.JSONObject;
import com.example.bill.entity.ExpenseDetail;
import com.example.bill.repository.ExpenseDetailRepository;
import com.example.bill.repository.ExpenseRepository;
import com.example.bill.vo.ExpenseDetailVO;
import com.example.bill.vo.ExpenseVO;
import com.ralreza.bill.spring.boot.attachment.Attachment;
import com.ralreza.bill.spring.boot.persistence.utils.BeanUtils;
import com.ralreza.bill.spring.boot.print.PrintUtils;
import com.ralreza.bill.spring.boot.unifyreturn.UnifyReturn;
import com.ralreza.bill.spring.boot.utils.IDGenerator;

import java.util.Collections;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报销单
 */
@UnifyReturn
@RequestMapping("expense")
@RestController
public class ExpenseController {

    @Autowired
    private ExpenseRepository repository;

    @Autowired
    private ExpenseDetailRepository detailRepository;

    @Attachment
    @PostMapping(name = "新增")
    public ExpenseVO create(@RequestBody ExpenseVO vo) {
        // The id is set before createByVO so that saveDetails can copy it into each detail's
        // billId. Any id the client sends is replaced.
        vo.setId(IDGenerator.uuid());
        repository.createByVO(vo);
        saveDetails(vo);
        return vo;
    }

    @Attachment
    @PutMapping(name = "修改")
    public ExpenseVO update(@RequestBody ExpenseVO vo) {
        repository.updateByVO(vo);
        saveDetails(vo);
        return vo;
    }

    @PutMapping(value = "step", name = "分步保存")
    public ExpenseVO partialUpdate(@RequestBody ExpenseVO vo) {
        // Only fields whose @BillStep index matches the request's curStep are written: curStep 1
        // writes title, curStep 2 writes amount. Details are not saved on this path.
        return repository.partialUpdateByVO(vo);
    }

    @GetMapping(value = "{id}", name = "查询")
    public ExpenseVO find(@PathVariable String id) {
        // An unknown id ends the request with a failure that names the key (实体不存在，主键：…), so the
        // detail lookup below never sees a null VO.
        ExpenseVO vo = repository.findVO(id, ExpenseVO.class);
        // Lines come back in ascending orderNo, and each is copied into a fresh VO with no
        // property type excluded.
        vo.setDetails(detailRepository.findByBillIdOrderByOrderNo(id).stream().map(detail -> {
            ExpenseDetailVO detailVO = new ExpenseDetailVO();
            BeanUtils.copyProperties(detail, detailVO, Collections.emptySet());
            return detailVO;
        }).collect(Collectors.toList()));
        return vo;
    }

    @DeleteMapping(value = "{id}", name = "删除")
    public void delete(@PathVariable String id) {
        // Keeps the row but sets dr to 1, and removes the bill's search index entry and cache
        // entry.
        repository.logicDelete(id);
    }

    @DeleteMapping(value = "{id}/physical", name = "物理删除")
    public void physicalDelete(@PathVariable String id) {
        // Removes the row itself, together with its index entry and cache entry.
        repository.deleteById(id);
    }

    @UnifyReturn(unify = false)
    @GetMapping(value = "{id}/print", name = "打印")
    public JSONObject print(@PathVariable String id) {
        return PrintUtils.convert(find(id));
    }

    /**
     * 保存明细：新明细生成id，已有明细在原记录上修改
     */
    private void saveDetails(ExpenseVO vo) {
        // A null list leaves the stored details as they are. An empty list also saves nothing and
        // removes nothing.
        if (vo.getDetails() == null) {
            return;
        }
        vo.getDetails().forEach(detailVO -> {
            if (detailVO.getId() == null) {
                detailVO.setId(IDGenerator.uuid());
            }
            detailVO.setBillId(vo.getId());
            // A freshly generated id is not found, so a new entity is filled in. A known id loads
            // the stored row, so fields the VO lacks keep their stored values.
            ExpenseDetail detail = detailRepository.findById(detailVO.getId()).orElseGet(ExpenseDetail::new);
            BeanUtils.copyProperties(detailVO, detail, Collections.emptySet());
            // Copying the saved entity back puts stamped fields such as creatorId and createTime
            // into the returned VO.
            BeanUtils.copyProperties(detailRepository.save(detail), detailVO, Collections.emptySet());
        });
    }
}
