/*
 * The constructor does all the work and must run while the message's folder is open, since it
 * reads headers, flags and, for a full read, the content from the server. Headers, sender,
 * recipients, date and flags are copied into a new Email. Envelope reads stop there and only guess
 * the attachment flag from the MIME type. Full reads walk the part tree with readPart, which
 * collects HTML and plain text separately and turns every named part into an Attachment. That
 * Attachment is saved to a file and also kept as in-memory bytes. getEmail and getMessageID then
 * return the filled Email.
 */
package com.elnoren.email.service;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * Reads one server message into an Email while its folder is open: headers, flags and UID, and
 * unless envelope only, the content and the attachments (kept in memory and saved to files).
 */
public class MailReceiver {

    private final Email email = new Email();

    public MailReceiver(Message message, long uid, boolean envelopeOnly) throws MessagingException, IOException {
        email.setMsgUID(String.valueOf(uid));
        email.setMessageNum(message.getMessageNumber());
        // getHeader gives null when the message has no Message-ID, so the id stays null; otherwise
        // the first value is used.
        email.setMessageId(message.getHeader("Message-ID") == null ? null : message.getHeader("Message-ID")[0]);
        email.setSubject(message.getSubject());
        Address[] from = message.getFrom();
        // Only the first From address is kept; a missing or empty sender leaves from as null.
        email.setFrom(from == null || from.length == 0 ? null : (InternetAddress) from[0]);
        email.setTo(addresses(message.getRecipients(Message.RecipientType.TO)));
        email.setCc(addresses(message.getRecipients(Message.RecipientType.CC)));
        email.setBcc(addresses(message.getRecipients(Message.RecipientType.BCC)));
        email.setSentdate(message.getSentDate());
        Flags flags = message.getFlags();
        email.setSeen(flags.contains(Flags.Flag.SEEN));
        email.setStar(flags.contains(Flags.Flag.FLAGGED));
        email.setReplysign(flags.contains(Flags.Flag.ANSWERED));
        email.setEnvelope(envelopeOnly);
        if (envelopeOnly) {
            // Envelope reads do not download parts, so multipart/mixed is taken as a sign of
            // attachments; other types give false.
            email.setHasAttachment(message.isMimeType("multipart/mixed"));
        } else {
            StringBuilder text = new StringBuilder();
            StringBuilder html = new StringBuilder();
            readPart(message, text, html);
            // HTML wins over plain text: a multipart/alternative with text/plain and text/html
            // parts stores only the HTML and drops the text.
            email.setHtml(html.length() > 0);
            email.setContent(email.isHtml() ? html.toString() : text.toString());
            // True only when readPart added at least one attachment name during the walk above.
            email.setHasAttachment(!email.getAttachments().isEmpty());
        }
    }

    /**
     * A part with a file name is an attachment; otherwise its HTML or plain text joins the body.
     */
    private void readPart(Part part, StringBuilder text, StringBuilder html) throws MessagingException, IOException {
        // The file-name test comes first, so even a text/plain or text/html part with a file name
        // becomes an attachment rather than body text.
        if (part.getFileName() != null) {
            Attachment attachment = new Attachment();
            // Decodes encoded-word file names from the header into readable text before using them
            // as the saved file's name.
            attachment.setFileName(MimeUtility.decodeText(part.getFileName()));
            // The part's stream is read once into memory; the bytes then feed both the saved file
            // and the kept stream, each through its own ByteArrayInputStream so their read
            // positions are independent.
            byte[] data = read(part.getInputStream());
            attachment.setFilePath(FileUtils.saveToFile(attachment.getFileName(), new ByteArrayInputStream(data)));
            email.getAttachmentList().add(attachment);
            email.getAttachments().add(attachment.getFileName());
            email.getAttachmentsInputStreamsList().add(new ByteArrayInputStream(data));
        } else if (part.isMimeType("text/html")) {
            // Several HTML parts are appended one after another in the order the walk meets them.
            html.append(part.getContent());
        } else if (part.isMimeType("text/plain")) {
            text.append(part.getContent());
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            // Depth-first walk in part order, so nested multiparts add their text and attachments
            // before later siblings.
            for (int i = 0; i < multipart.getCount(); i++) {
                readPart(multipart.getBodyPart(i), text, html);
            }
        } else if (part.isMimeType("message/rfc822")) {
            // A forwarded message is walked as part of this one: its text joins the body and its
            // named parts join the attachments.
            readPart((Part) part.getContent(), text, html);
        }
    }

    /**
     * Copies the stream in 8 KB chunks until end of stream, then closes it.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Null stays null so a missing header is told apart from an empty one; each address is cast to
     * InternetAddress in order.
     */
    private static InternetAddress[] addresses(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        InternetAddress[] list = new InternetAddress[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            list[i] = (InternetAddress) addresses[i];
        }
        return list;
    }

    public Email getEmail() {
        return email;
    }

    /**
     * The Message-ID header value read in the constructor, or null when the header was absent.
     */
    public String getMessageID() {
        return email.getMessageId();
    }
}
