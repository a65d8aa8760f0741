package com.elnoren.email.utils;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.AccountStore;

import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * JavaMail session properties for one server. The port comes from the account's stored server
 * settings, or the protocol's standard port when none are stored.
 */
class SessionProperties {

    /**
     * Runs each JavaMail event queue on its own thread and returns once that thread waits for
     * events. JavaMail's own queue thread reads its queue only after starting, so a connection
     * closed right after opening (as the connection checks do) could lose its events.
     */
    private static final Executor EVENT_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable task) {
            Thread thread = new Thread(task, "JavaMail-EventQueue");
            thread.setDaemon(true);
            thread.start();
            while (thread.isAlive() && thread.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
        }
    };

    static Properties smtpProperties(String loginName, String serverName) {
        ServerInfo stored = stored(loginName);
        Properties props = properties("smtp", serverName, stored != null ? stored.getPort() : 25);
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.transport.protocol", "smtp");
        return props;
    }

    static Properties imapProperties(String loginName, String serverName) {
        ServerInfo stored = stored(loginName);
        Properties props = properties("imap", serverName, stored != null ? stored.getImapPort() : 143);
        // Reading a mail must not mark it seen; the app sets SEEN itself.
        props.setProperty("mail.imap.peek", "true");
        return props;
    }

    static Properties pop3Properties(String loginName, String serverName) {
        ServerInfo stored = stored(loginName);
        return properties("pop3", serverName, stored != null ? stored.getPop3Port() : 110);
    }

    private static Properties properties(String protocol, String serverName, int port) {
        Properties props = new Properties();
        props.setProperty("mail." + protocol + ".host", serverName);
        props.setProperty("mail." + protocol + ".port", String.valueOf(port));
        props.setProperty("mail." + protocol + ".connectiontimeout", "15000");
        props.setProperty("mail." + protocol + ".timeout", "30000");
        props.put("mail.event.executor", EVENT_EXECUTOR);
        return props;
    }

    private static ServerInfo stored(String loginName) {
        return new AccountStore(AppContext.getContext()).getServerInfo(loginName);
    }
}
