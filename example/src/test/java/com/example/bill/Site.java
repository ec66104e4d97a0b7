package com.example.bill;

import com.ralreza.bill.spring.boot.persistence.entity.BaseEntity;
import com.ralreza.bill.spring.boot.refer.serialize.annotation.Referable;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A referable entity of the tests whose city lies in an embedded address, so its key is the
 * dotted path address.city.
 */
@Entity
@Referable(billType = "SITE")
public class Site extends BaseEntity {
    @Id
    public String id;

    public String code;

    public String name;

    /**
     * The embedded city lands in the site table's city column, which tests fill directly. Its key
     * is the path address.city.
     */
    @Embedded
    public Address address;

    @Embeddable
    public static class Address {
        public String city;
    }
}
