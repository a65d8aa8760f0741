package com.elnoren.email.bean;

import java.io.Serializable;

/**
 * A mail account bound to the study account.
 */
public class User implements Serializable {

    private String loginName;

    public User(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }
}
