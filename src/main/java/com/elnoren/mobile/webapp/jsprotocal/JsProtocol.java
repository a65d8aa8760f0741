package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;

import com.elnoren.mobile.login.ui.AccountService;

/**
 * One named call that page script makes through the web client's bridge.
 */
public interface JsProtocol {

    boolean matchesName(String clientName);

    void handle(String json);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setAccount(AccountService.AccountInfo account);

    void release();
}
