/*
 * Holds a name and an email address plus two pinyin strings. One constructor takes only the
 * contact, and another also takes its pinyin. Serializable lets it be passed whole.
 */
package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A person mail can be sent to, with the pinyin used to sort and search names.
 */
public class Recipient implements Serializable {

    private String name;
    private String email;
    private String fullpinyin;
    private String simplepinyin;

    public Recipient() {
    }

    public Recipient(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public Recipient(String name, String email, String fullpinyin, String simplepinyin) {
        // Chains to the two-argument constructor, so name and email are set the same way in both.
        this(name, email);
        this.fullpinyin = fullpinyin;
        this.simplepinyin = simplepinyin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    @Override
    public String toString() {
        // Gives only the name, so anything that renders the object as text shows the name, or null
        // when it is unset.
        return name;
    }
}
