package com.jalnoria.eber.data.model;

/**
 * A name with a phone and an email. InvoiceAdapter also uses it for fare lines: title, price and
 * sub-price.
 */
public class ContactDetails {
    private String name;
    private String phone;
    private String email;

    public ContactDetails(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
