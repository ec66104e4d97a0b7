/*
 * Spring Data JPA base repository that maps bill header VOs to entities and back. Create and
 * update follow one path: get an entity, copy VO fields onto it through the first BiConsumer,
 * save, then copy the saved entity back onto the same VO through the second BiConsumer and return
 * that VO. Create starts from a new instance, while update loads the entity by the id read from
 * the VO. The short overloads supply default BeanUtils copies that skip detail types, and
 * partialUpdateByVO limits the copy to fields tagged for the current step. Reads go through
 * findOne, which throws when the id is absent.
 */
package com.ralreza.bill.spring.boot.persistence.repository;

import com.ralreza.bill.spring.boot.persistence.annotation.BillStep;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillDetailEntity;
import com.ralreza.bill.spring.boot.persistence.entity.BaseBillEntity;
import com.ralreza.bill.spring.boot.persistence.utils.BeanUtils;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillDetailVO;
import com.ralreza.bill.spring.boot.persistence.vo.BaseBillVO;
import com.ralreza.bill.spring.boot.utils.ReflectUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = true, rollbackFor = RuntimeException.class)
public class BaseRepositoryImpl<T extends BaseBillEntity, ID extends Serializable>
        extends SimpleJpaRepository<T, ID>
        implements BaseRepository<T, ID> {

    /**
     * Gives the entity class to instantiate in createByVO and the id attribute name that
     * updateByVO looks up on the VO.
     */
    private final JpaEntityInformation<T, ID> entityInformation;

    private final EntityManager entityManager;

    public BaseRepositoryImpl(JpaEntityInformation<T, ID> entityInformation, EntityManager em) {
        super(entityInformation, em);
        this.entityManager = em;
        this.entityInformation = entityInformation;
    }


    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public <V extends BaseBillVO> V createByVO(V vo) {
        // The default copies leave out BaseBillDetailEntity values on the way in and
        // BaseBillDetailVO values on the way back. The back-copy also passes the names attachMgr
        // and attachObjs, which the update defaults do not.
        return createByVO(vo,
                (v, e) -> BeanUtils.copyProperties(v, e, Collections.singleton(BaseBillDetailEntity.class)),
                (e, v) -> BeanUtils.copyProperties(e, v, null, Arrays.asList("attachMgr", "attachObjs"), Collections.singleton(BaseBillDetailVO.class)));
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public <V extends BaseBillVO> V createByVO(V vo, BiConsumer<V, T> voConsumer, BiConsumer<T, V> entityConsumer) {
        T entity;
        try {
            // Needs an accessible no-argument constructor on the entity class; a failure is
            // wrapped in RuntimeException, which rolls the transaction back.
            entity = entityInformation.getJavaType().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("实例化实体异常", e);
        }
        voConsumer.accept(vo, entity);
        // The back-copy uses the entity returned by save, because generated values such as the id
        // appear on that instance.
        entity = super.save(entity);
        entityConsumer.accept(entity, vo);
        return vo;
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public <V extends BaseBillVO> V updateByVO(V vo) {
        return updateByVO(vo,
                (v, e) -> BeanUtils.copyProperties(v, e, Collections.singleton(BaseBillDetailEntity.class)),
                (e, v) -> BeanUtils.copyProperties(e, v, Collections.singleton(BaseBillDetailVO.class)));
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public <V extends BaseBillVO> V updateByVO(V vo, BiConsumer<V, T> voConsumer, BiConsumer<T, V> entityConsumer) {
        // Reads, by reflection, the VO field named like the entity's id attribute, so every VO
        // must declare such a field; the unchecked cast assumes its type matches ID.
        ID id = (ID) ReflectUtils.getFieldValue(vo, entityInformation.getIdAttribute().getName());
        // Loading first keeps stored values for fields the voConsumer leaves alone; a missing row
        // makes findOne throw before anything is copied.
        T originEntity = findOne(id);
        voConsumer.accept(vo, originEntity);
        T entity = super.save(originEntity);
        entityConsumer.accept(entity, vo);
        return vo;
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public <V extends BaseBillVO> V partialUpdateByVO(V vo) {
        return updateByVO(vo,
                (v, e) -> {
                    // Example: with curStep 2, a field annotated BillStep with indices {1, 2} is
                    // copied, while one with {3} or with no annotation keeps the entity's current
                    // value.
                    List<String> copyProperties = ReflectUtils.getAllDeclaredFields(v.getClass())
                            .stream()
                            .filter(field -> field.isAnnotationPresent(BillStep.class))
                            .filter(field -> Arrays.stream(field.getAnnotation(BillStep.class).indices())
                                    .anyMatch(item -> item == vo.getCurStep()))
                            .map(Field::getName)
                            .collect(Collectors.toList());
                    // The chosen names go in as the list of properties to copy, and detail
                    // entities stay excluded.
                    BeanUtils.copyProperties(v, e, copyProperties, null, Collections.singleton(BaseBillDetailEntity.class));
                },
                (e, v) -> BeanUtils.copyProperties(e, v, Collections.singleton(BaseBillDetailVO.class)));
    }

    @Override
    public <V extends BaseBillVO> V findVO(ID id, Class<V> voClass) {
        return findVO(id, entity -> {
            V vo;
            try {
                // Each call creates a fresh VO, which needs an accessible no-argument constructor.
                vo = voClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("实例化vo异常", e);
            }
            BeanUtils.copyProperties(entity, vo, Collections.singleton(BaseBillDetailVO.class));
            return vo;
        });
    }

    @Override
    public <V extends BaseBillVO> V findVO(ID id, Function<T, V> entityMapper) {
        T entity = findOne(id);
        return entityMapper.apply(entity);
    }

    @Override
    public T findOne(ID id) {
        // Every lookup in this class except logicDelete goes through here; inside a write method
        // the thrown RuntimeException rolls the transaction back.
        return super.findById(id).orElseThrow(() -> new RuntimeException(String.format("实体不存在，主键：%s", id)));
    }

    @Override
    @Transactional(rollbackFor = RuntimeException.class)
    public void logicDelete(ID id) {
        // An unknown id does nothing here, unlike findOne, which throws.
        Optional<T> entityOptional = super.findById(id);
        if (entityOptional.isPresent()){
            T entity = entityOptional.get();
            // Deletion only sets dr to 1 and saves; the row stays in the table.
            entity.setDr(1);
            super.save(entity);
        }
    }
}
