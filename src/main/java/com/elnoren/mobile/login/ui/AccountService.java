package com.elnoren.mobile.login.ui;

public class AccountService {

    /** The signed-in account a JS protocol may act for. */
    public static class AccountInfo {
    }
}
