/*
 * Base for handlers that a web page calls by client name. matchesName picks the handler, each
 * subclass reads the page's JSON in handle, and replies go back to the page as a jsBridge.trigger
 * script run through the shared WebClient. The host Activity, the WebClient and the account given
 * to setAccount are held until release clears all three, after which triggerEvent runs nothing.
 * Also provides a per-instance key registry and helpers that route a Fragment class through
 * FragmentContainerActivity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.login.ui.AccountService;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

public abstract class AbstractJsProtocol implements JsProtocol{
    /**
     * registerKey returns one above this value, 257, for a key it already holds.
     */
    protected static final int MAX_KEYS = 256;
    /**
     * Empty by default, so matchesName is false until a subclass sets a name in its constructor.
     */
    protected String clientName = "";
    protected Activity activity;
    protected WebClient webClient;
    protected AccountService.AccountInfo accountInfo;
    /**
     * Kept in registration order; a key's position plus one is the number registerKey returned for
     * it.
     */
    protected ArrayList<String> keys = new ArrayList<String>();

    public AbstractJsProtocol(Activity a, WebClient w){
        this.activity = a;
        this.webClient = w;
    }

    @Override
    public boolean matchesName(String clientName) {
        // Both names must be non-empty and equal, so an empty incoming name never matches, even
        // when clientName is also empty.
        return !TextUtils.isEmpty(getClientName())
                && !TextUtils.isEmpty(clientName)
                && getClientName().equals(clientName);
    }

    public String getClientName(){
        return this.clientName;
    }

    /**
     * Does nothing here; subclasses that start activities for a result override it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * After this call triggerEvent skips the script because webClient is null.
     */
    @Override
    public void release(){
        this.activity = null;
        this.webClient = null;
        this.accountInfo = null;
    }

    public Activity getActivity(){
        return this.activity;
    }

    @Override
    public void setAccount(AccountService.AccountInfo account){
        this.accountInfo = account;
    }

    /**
     * The event name is this handler's client name, so the page receives the reply under the name
     * it used to call.
     */
    public void sendResult(String result){
        triggerEvent(getClientName(), result);
    }

    /**
     * json goes in unquoted as a JavaScript expression, so it must already be a valid literal,
     * while name is wrapped in single quotes; name "A" with json {"x":1} gives
     * jsBridge.trigger('A', {"x":1}).
     */
    public void triggerEvent(String name, String json){
        String script = String.format("jsBridge.trigger('%s', %s)", name, json);
        if(webClient != null)
            webClient.executeScript(script);
    }

    /**
     * Linear scan with key.equals, so key must not be null; the first new key returns 1 and the
     * second returns 2, while a repeated key adds nothing and returns MAX_KEYS + 1.
     */
    public int registerKey(String key){
        boolean repeated = false;
        for(String s : keys) {
            if (key.equals(s)){
                repeated = true;
                break;
            }
        }
        if(repeated)
            return MAX_KEYS + 1;
        keys.add(key);
        return keys.size();
    }

    /**
     * The decor view's window token lets the soft keyboard be hidden whichever view has focus;
     * activity must still be set.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.
                getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The intent's component names the Fragment class: the target is changed to
     * FragmentContainerActivity in the same package and the fragment class name moves to the
     * "fragment" extra. Without a component it throws IllegalArgumentException.
     */
    protected void startFragmentActivity(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (null == cn) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of" +
                    " Fragment");
        } else {
            intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
            intent.putExtra("fragment", cn.getClassName());
            activity.startActivity(intent);
        }
    }

    /**
     * Rewrites the intent the same way as startFragmentActivity, but the result returns to the
     * Activity under requestCode.
     */
    protected void startFragmentActivityForResult(Intent intent, int requestCode) {
        ComponentName cn = intent.getComponent();
        if (null == cn) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of" +
                    " Fragment");
        } else {
            intent.setClassName(cn.getPackageName(), FragmentContainerActivity.class.getName());
            intent.putExtra("fragment", cn.getClassName());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public abstract void handle(String json);
}
