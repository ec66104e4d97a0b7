package com.example.bill;

import com.ralreza.bill.spring.boot.persistence.repository.BaseRepositoryImpl;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * 示例应用：加载单据 starter
 */
@SpringBootApplication
@EnableJpaRepositories(repositoryBaseClass = BaseRepositoryImpl.class)
public class ExampleApplication {

    static {
        // Redis (Lettuce) and the Elasticsearch transport client both use Netty; only one of them
        // may set its processor count.
        System.setProperty("es.set.netty.runtime.available.processors", "false");
    }

    /**
     * The static block runs when this class loads, before main, so the Netty setting is in place
     * before Spring creates either client.
     */
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
