package com.ralreza.bill.spring.boot.persistence.repository;

import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;

import java.io.Serializable;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

/**
 * Without this, Spring Data would try to create a repository bean for the generic base interface
 * itself.
 */
@NoRepositoryBean
public interface BaseRepository<T extends BaseBillEntity, ID extends Serializable> extends JpaRepository<T, ID> {

    /**
     * 通过VO对单据表头进行insert
     * @param vo 单据VO对象
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V createByVO(V vo);

    /**
     * 通过VO对单据表头进行insert
     * @param vo VO对象
     * @param voConsumer 表头VO -> 表头Entity 属性拷贝约束
     * @param entityConsumer 插入完成后，表头Entity -> 表头VO 属性拷贝约束
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V createByVO(V vo,
                                        BiConsumer<V, T> voConsumer,
                                        BiConsumer<T, V> entityConsumer);

    /**
     * 通过VO对单据表头进行update
     * @param vo 单据VO对象
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V updateByVO(V vo);

    /**
     * 通过VO对单据表头进行update
     * @param vo VO对象
     * @param voConsumer 表头VO -> 表头Entity 属性拷贝约束
     * @param entityConsumer 更新完成后，表头Entity -> 表头VO 属性拷贝约束
     * @param <V> 单据VO对象类型
     */
    <V extends BaseBillVO> V updateByVO(V vo,
                                        BiConsumer<V, T> voConsumer,
                                        BiConsumer<T, V> entityConsumer);

    /**
     * 只更新vo中带有BillStep注解、且其indices包含当前步骤（curStep）的字段
     * @param vo 单据VO对象
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V partialUpdateByVO(V vo);

    /**
     * 根据主键查询详单，构建单据VO对象
     * @param id 主键
     * @param voClass 单据VO.class
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V findVO(ID id, Class<V> voClass);

    /**
     * 根据主键查询详单，构建单据VO对象
     * @param id 主键
     * @param entityMapper 根据实体构建vo对象规则
     * @param <V> 单据VO对象类型
     * @return
     */
    <V extends BaseBillVO> V findVO(ID id, Function<T, V> entityMapper);

    /**
     * 根据ID查询实体对象，不存在时抛出异常
     * @param id 实体ID
     * @return 实体
     */
    T findOne(ID id);

    /**
     * 单据逻辑删除
     * @param id 实体ID
     */
    void logicDelete(ID id);
}
