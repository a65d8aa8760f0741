/*
 * Starts the stub HTTP server and GreenMail, then seeds one inbox mail. It then optionally signs
 * in, builds the launch Intent from system properties, and prepares a chat room. It starts the
 * screen and lets the main looper run so background results land. Optionally it makes a bridge
 * call, then prints visible texts, the latest toast and any started activity. Both servers are
 * stopped in finally, even when the screen fails to start.
 */
package com.elnoren;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.email.MailTestServer;
import com.elnoren.email.app.LoginApi;
import com.elnoren.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: starts the stand-ins (stub HTTP server, GreenMail with the account of MailTestServer and
 * one mail in its inbox; -Dlogin signs in to it as the account screen would), launches the Activity named by
 * -Dscreen (a fragment screen: -Dfragment=class through FragmentContainerActivity), with -Dextras=key=value,...
 * as extras (String, int as key=int:N, a group as key=group:ID, an e-mail User as key=user:address), and prints
 * the screen's visible texts. -Droom=N opens a chat room in the chat SDK stand-in where the contact
 * "Ann" has said hello. -Djs=NAME -Djson=... then makes the call a web page's script makes through the bridge.
 * Run: mvn -q test -Dtest=StartScreen -Dscreen=...
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        StubServer stub = StubServer.start();
        MailTestServer mail = new MailTestServer(org.robolectric.RuntimeEnvironment.getApplication());
        // Delivered before any screen opens, so a mailbox screen already finds this mail.
        mail.deliver("Welcome", "<p>Hello from the mail server</p>");
        try {
            if (System.getProperty("login") != null) {
                // Signing in alone is not enough: the account is also bound to the getRecipients
                // id and marked current, so screens that read the binding treat it as the active
                // account.
                LoginApi.login(MailTestServer.ADDRESS, MailTestServer.PASSWORD);
                com.elnoren.email.bean.AccountBind bind = new com.elnoren.email.bean.AccountBind();
                bind.setCurrent(com.elnoren.email.enums.Account.CURRENT.getDefaultValue());
                bind.setStudyUid(com.elnoren.email.helper.AutoLoginHelper.getInstance().getRecipients(
                        org.robolectric.RuntimeEnvironment.getApplication()));
                bind.setLoginName(MailTestServer.ADDRESS);
                new com.elnoren.email.dao.AccountApi(org.robolectric.RuntimeEnvironment.getApplication()).save(bind);
            }
            // Without -Dscreen, the fragment container is opened, which expects a fragment named
            // by -Dfragment.
            String screen = System.getProperty("screen", "com.elnoren.core.FragmentContainerActivity");
            Intent intent = new Intent();
            if (System.getProperty("fragment") != null) {
                intent.putExtra("fragment", System.getProperty("fragment"));
            }
            if (System.getProperty("room") != null) {
                String room = System.getProperty("room");
                // Both the signed-in user and "ann" are added to the contact stub, so the room can
                // show names for each sender.
                String me = com.elnoren.mobile.ApiUrls.getUserId(org.robolectric.RuntimeEnvironment.getApplication());
                com.elnoren.stub.ContactEndpoints.addUser(me, me, "Me");
                com.elnoren.stub.ContactEndpoints.addUser("ann", "ann", "Ann");
                // The room is created first so that ann's join and message have somewhere to go.
                com.seldeto.cxim.CXIMClient.createRoom(room);
                com.seldeto.cxim.CXIMClient ann = new com.seldeto.cxim.CXIMClient("ann");
                ann.chatRoomManager.joinRoom(room);
                com.seldeto.cxim.CXIMMessage hello = new com.seldeto.cxim.CXIMMessage();
                hello.setRecvUid(room);
                com.seldeto.cxim.messageBody.CXIMTextMessageBody body = new com.seldeto.cxim.messageBody.CXIMTextMessageBody();
                body.setTextContent("Hello");
                hello.addBody(body);
                ann.chatManager.sendMessage(hello);
            }
            // With no -Dextras, split gives one empty item, which has no '=' and is skipped. For
            // "liveRoom=int:7", eq is 8 and the number starts at 8+5=13, so the extra is the int
            // 7. Items with no key (eq 0 or -1) are skipped.
            for (String pair : System.getProperty("extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.startsWith("group:", eq + 1)) {
                    com.elnoren.mobile.group.Group group = new com.elnoren.mobile.group.Group();
                    // The offset is eq+7: one for '=' and six for "group:".
                    group.setId(Integer.parseInt(pair.substring(eq + 7)));
                    intent.putExtra(pair.substring(0, eq), group);
                } else if (eq > 0 && pair.startsWith("user:", eq + 1)) {
                    intent.putExtra(pair.substring(0, eq), new com.elnoren.email.bean.User(pair.substring(eq + 6)));
                } else if (eq > 0 && pair.startsWith("int:", eq + 1)) {
                    intent.putExtra(pair.substring(0, eq), Integer.parseInt(pair.substring(eq + 5)));
                } else if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent.setClass(
                    org.robolectric.RuntimeEnvironment.getApplication(), type)).setup().get();
            // The main looper is run 20 times with 100 ms pauses, about two seconds in all, so
            // callbacks posted by background work are delivered.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            if (System.getProperty("js") != null) {
                // what the page's script does: a call through the web client's bridge
                android.webkit.WebView web = find(activity.getWindow().getDecorView());
                ((com.gartetor.ui.WebClient) org.robolectric.Shadows.shadowOf(web).getJavascriptInterface(
                        com.gartetor.ui.WebClient.BRIDGE_NAME)).postMessage(System.getProperty("js"),
                        System.getProperty("json", "{}"));
                ShadowLooper.idleMainLooper();
            }
            // Prints the free ports the servers took and the stub's base URL, so the run can be
            // matched to them.
            System.out.println("== " + screen + " (smtp " + mail.greenMail.getSmtp().getPort() + ", imap "
                    + mail.greenMail.getImap().getPort() + ", api " + stub.baseUrl() + ")");
            print(activity.getWindow().getDecorView());
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity shows only a start the screen asked for; null means it stayed
            // put.
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println("started: " + next.getComponent() + " " + next.getExtras());
            }
        } finally {
            mail.stop();
            stub.stop();
        }
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null when the
     * tree has none.
     */
    private static android.webkit.WebView find(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView web = find(((ViewGroup) view).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view stops the walk for its whole subtree, so texts inside gone containers are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts and Buttons are TextViews too, so their texts print as well. Empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
