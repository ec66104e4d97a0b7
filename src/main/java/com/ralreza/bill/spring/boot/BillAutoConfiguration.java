/*
 * Registers the bill module's Spring beans and scans this package and its subpackages. The
 * persistenceType property decides between the JPA and JDBC implementations of the
 * entity-reference and refer-value services. The attachment beans form a chain: AttachService
 * leads to AttachmentService, which leads to AttachmentAspect, and each link is created only if
 * the bean before it exists. PrintDataFunction gets a default implementation unless the
 * application defines its own. BillProperties is bound here, but the conditions read
 * ijz.bill.persistenceType directly from the environment.
 */
package com.ralreza.bill.spring.boot;

import com.ralreza.bill.spring.boot.attachment.AttachService;
import com.ralreza.bill.spring.boot.attachment.AttachmentAspect;
import com.ralreza.bill.spring.boot.attachment.AttachmentService;
import com.ralreza.bill.spring.boot.attachment.AttachmentServiceImpl;
import com.ralreza.bill.spring.boot.print.DefaultPrintDataFunction;
import com.ralreza.bill.spring.boot.print.PrintDataFunction;
import com.ralreza.bill.spring.boot.refer.approve.service.EntityReferenceService;
import com.ralreza.bill.spring.boot.refer.approve.service.impl.JdbcEntityReferenceServiceImpl;
import com.ralreza.bill.spring.boot.refer.approve.service.impl.JpaEntityReferenceServiceImpl;
import com.ralreza.bill.spring.boot.refer.serialize.service.ReferValueService;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.JdbcReferValueServiceImpl;
import com.ralreza.bill.spring.boot.refer.serialize.service.impl.JpaReferValueServiceImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * 单据自动配置
 *
 */
@EnableConfigurationProperties(BillProperties.class)
@Configuration
@ComponentScan
public class BillAutoConfiguration {

    /**
     * 配置 JpaEntityReferenceService 实现
     *
     * @return JpaEntityReferenceService
     */
    @Bean
    @ConditionalOnProperty(prefix = "ijz.bill", name = "persistenceType", havingValue = "jpa", matchIfMissing = true)
    public EntityReferenceService jpaEntityReferenceService() {
        // Created when ijz.bill.persistenceType is "jpa" or not set; any other value skips this
        // bean.
        return new JpaEntityReferenceServiceImpl();
    }

    /**
     * 配置 JpaReferValueService 实现
     *
     * @return JpaReferValueService
     */
    @Bean
    @ConditionalOnProperty(prefix = "ijz.bill", name = "persistenceType", havingValue = "jpa", matchIfMissing = true)
    public ReferValueService jpaReferValueService() {
        // Uses the same condition as the JPA reference service, so the two JPA beans are always
        // registered or skipped together.
        return new JpaReferValueServiceImpl();
    }

    /**
     * 配置 JdbcEntityReferenceService 实现
     *
     * @return JdbcEntityReferenceService
     */
    @Bean
    @ConditionalOnProperty(prefix = "ijz.bill", name = "persistenceType", havingValue = "jdbc")
    public EntityReferenceService jdbcEntityReferenceService() {
        // Registered only for the exact value "jdbc". A value that is neither "jpa" nor "jdbc"
        // registers no EntityReferenceService at all.
        return new JdbcEntityReferenceServiceImpl();
    }

    /**
     * 配置 JdbcReferValueService 实现
     *
     * @return JdbcReferValueService
     */
    @Bean
    @ConditionalOnProperty(prefix = "ijz.bill", name = "persistenceType", havingValue = "jdbc")
    public ReferValueService jdbcReferValueService() {
        // Pairs with the JDBC reference service above. Its condition excludes the JPA refer-value
        // bean, so only one ReferValueService bean can exist at a time.
        return new JdbcReferValueServiceImpl();
    }

    /**
     * 如果项目中存在实现 AttachService 接口类型的类，自动配置 AttachmentService 实现
     *
     * @param attachService AttachService
     * @return AttachmentServiceImpl
     */
    @Bean
    @ConditionalOnBean(value = {AttachService.class})
    public AttachmentService attachmentService(AttachService attachService) {
        // The condition only sees bean definitions registered before this one. An AttachService
        // defined later than this configuration may be missed, and then neither attachment bean is
        // created.
        return new AttachmentServiceImpl(attachService);
    }

    /**
     * 如果项目中存在实现 AttachmentService 接口类型的类，自动配置 AttachmentAspect 实现
     *
     * @param attachmentService AttachmentService
     * @return AttachmentAspect
     */
    @Bean
    @ConditionalOnBean(value = {AttachmentService.class})
    public AttachmentAspect attachmentAspect(AttachmentService attachmentService) {
        // The aspect exists only as this bean, with no component annotation, so @Attachment advice
        // is active only when an AttachmentService bean is present.
        return new AttachmentAspect(attachmentService);
    }

    /**
     * 当项目中不存在 PrintDataFunction 实现类型的类，自动创建默认的实现
     *
     * @return DefaultPrintDataFunction
     */
    @Bean
    @ConditionalOnMissingBean
    public PrintDataFunction printDataFunction() {
        // With no arguments, the missing-bean check uses the return type. Any PrintDataFunction
        // the application defines therefore replaces this default.
        return new DefaultPrintDataFunction<>();
    }
}
