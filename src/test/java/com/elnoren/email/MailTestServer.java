package com.elnoren.email;

import android.content.Context;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.utils.MailConfig;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Test support for the e-mail tests: GreenMail with SMTP, IMAP and POP3 on free localhost ports, a
 * made-up account (ADDRESS / PASSWORD, with Drafts, Sent, Trash and Junk folders) whose server
 * settings are stored so the code finds its host and ports, and the mail-host setting pointed at
 * this machine. Stop it in @After.
 */
public class MailTestServer {

    public static final String ADDRESS = "tester@example.com";
    public static final String PASSWORD = "secret";

    public final GreenMail greenMail;
    public final GreenMailUser user;
    /** The account's stored server settings (with its password). */
    public final ServerInfo serverInfo = new ServerInfo();

    public MailTestServer(Context context) throws Exception {
        greenMail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
        user = greenMail.setUser(ADDRESS, ADDRESS, PASSWORD);
        for (String folder : new String[]{"Drafts", "Sent", "Trash", "Junk"}) {
            greenMail.getManagers().getImapHostManager().createMailbox(user, folder);
        }
        System.setProperty(MailConfig.MAIL_HOST_PROPERTY, "127.0.0.1");
        serverInfo.setLoginName(ADDRESS);
        serverInfo.setPassword(PASSWORD);
        serverInfo.setServerName("127.0.0.1");
        serverInfo.setPort(greenMail.getSmtp().getPort());
        serverInfo.setStoreServerName("127.0.0.1");
        serverInfo.setImapPort(greenMail.getImap().getPort());
        serverInfo.setPop3Port(greenMail.getPop3().getPort());
        new AccountStore(context).save(serverInfo);
    }

    /** A folder of the account on the server, e.g. "INBOX", to check what the code did. */
    public MailFolder folder(String name) {
        return greenMail.getManagers().getImapHostManager().getFolder(user, name);
    }

    /** Puts an HTML mail from someone@example.com into the account's INBOX. */
    public void deliver(String subject, String html) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("someone@example.com", "Someone"));
        message.setRecipients(Message.RecipientType.TO, ADDRESS);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        message.setContent(html, "text/html;charset=utf-8");
        message.saveChanges();
        user.deliver(message);
    }

    public void stop() {
        greenMail.stop();
    }
}
