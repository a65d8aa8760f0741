/*
 * Sends mail over SMTP, saves drafts over IMAP, works on IMAP folders and messages, and tests
 * SMTP, IMAP or POP3 logins. A login test builds a Session from SessionProperties, attaches a
 * listener that reports success to a MailCallback, then connects and closes; a MessagingException
 * goes to onFailure instead. sendMail and saveDraft copy server settings from AppConfig into the
 * MailInfo and build a multipart HTML message. Each folder method opens a new IMAP store and
 * folder through openFolder and closes both in finally through closeFolder, so no connection
 * outlives a call. All server details come from the static fields of AppConfig.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.util.Log;

import com.elnoren.email.activity.MailCallback;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.LoginAuthenticator;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.service.MailReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailClient {
	
	/**
	 * One tag serves every LogUtils call here, and LoggingConnectionListener logs under the same
	 * tag.
	 */
	private static final String LOG_TAG = "HttpUtil.class";
	
	
	public MailClient(){
		// This is a JVM-wide system property, so every construction resets it for any HTTP code in
		// the process that reads it.
		System.setProperty("http.keepAlive", "false");
	}
	

	/**
	 * 测试smtp连接
	 */
	public void testSmtp(String loginName,String password,MailCallback callback){
		// Order matters: openSmtpSession reads AppConfig.smtpServer right after
		// MailConfig.initSmtpServer has been given these credentials.
		MailConfig.initSmtpServer(loginName, password);
		openSmtpSession(AppConfig.smtpServer, callback);
	}
	
	/**
	 * 测试imap连接
	 */
	public void testImap(String loginName,String password,MailCallback callback){
		
		// The SMTP setup runs first here too, because initStoreServer takes no credentials of its
		// own. The IMAP test then uses AppConfig.storeServer.
		MailConfig.initSmtpServer(loginName, password);
		MailConfig.initStoreServer();
		openImapSession(AppConfig.storeServer,callback);
	}
	
	/**
	 * 测试pop3连接
	 */
	public void testPop3(String loginName,String password,MailCallback callback){
		
		// This is the same setup as testImap, but the same AppConfig.storeServer is then tried
		// over POP3.
		MailConfig.initSmtpServer(loginName, password);
		MailConfig.initStoreServer();
		openPop3Session(AppConfig.storeServer,callback);
	}
	
	/**
	 *  配置smtp服务器
	 */
	public void validateSmtp(ServerInfo serverInfo,MailCallback callback){
		// The settings are stored before the test runs, so they stay stored even when the
		// connection then fails.
		MailConfig.setSmtpServer(serverInfo);
	
		openSmtpSession(serverInfo,callback);
	}
	
	/**
	 * This runs the same login test as validateSmtp but leaves the stored SMTP settings untouched.
	 */
	public void connectSmtp(ServerInfo serverInfo,MailCallback callback){
		openSmtpSession(serverInfo,callback);
	}
	
	public void openSmtpSession(ServerInfo serverInfo,MailCallback callback){
		
		// An authenticator is attached only when isValidate() is true. The credentials are passed
		// to connect explicitly in both cases.
		Session session=Session.getInstance(SessionProperties.smtpProperties(serverInfo.getLoginName(), serverInfo.getServerName()),
				serverInfo.isValidate() ? 
				new LoginAuthenticator(serverInfo.getLoginName(), serverInfo.getPassword())
				: null);
		// Protocol tracing is switched on for every session opened by this test.
		session.setDebug(true);	
		
		try {
			Transport trans=session.getTransport("smtp");
			// The listener reports success on the closed event, so onConnected runs because of the
			// close below, not at connect.
			trans.addConnectionListener(new SmtpConnectionListener(this, callback, session));
			trans.connect(serverInfo.getServerName(), serverInfo.getLoginName(),
						serverInfo.getPassword());
			// The connection is only a login check; it is closed straight away and never used for
			// sending.
			trans.close();
		} catch (MessagingException e) {
			// Any MessagingException, such as an unknown host or a rejected login, is logged. It
			// also reaches onFailure, unless the callback is null, in which case it is only
			// logged.
			LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
			if(callback!=null){
				callback.onFailure(e);
			}
		}
	}
	

	public void openImapSession(ServerInfo serverInfo,MailCallback callback){
		
		Session session=Session.getInstance(SessionProperties.imapProperties(serverInfo.getLoginName(), serverInfo.getServerName()),
				serverInfo.isValidate() ? 
						new LoginAuthenticator(serverInfo.getLoginName(),serverInfo.getPassword())
				:null);
		
		
		Store store;
		try {
			store=session.getStore("imap");
			// Unlike the SMTP test, success here is signalled by the store's opened event during
			// connect.
			store.addConnectionListener(new ImapConnectionListener(this, callback, session));
			store.connect(serverInfo.getServerName(),serverInfo.getLoginName(), serverInfo.getPassword());
			// Closing right after connect ends the test; nothing is read from the store.
			store.close();
		} catch (MessagingException e) {
			LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
			if(callback!=null){
				callback.onFailure(e);
			}
		}
		
	}
	
	public void openPop3Session(ServerInfo serverInfo,MailCallback callback){
	
		Session session=Session.getInstance(SessionProperties.pop3Properties(serverInfo.getLoginName(), serverInfo.getServerName()),
				serverInfo.isValidate() ?
				new LoginAuthenticator(serverInfo.getLoginName(), serverInfo.getPassword())
				:null);
		
		Store store;
		try {
			store=session.getStore("pop3");
			// As with IMAP, the listener reports onConnected when the store is opened.
			store.addConnectionListener(new Pop3ConnectionListener(this, callback, session));
			store.connect(serverInfo.getServerName(),serverInfo.getLoginName(), serverInfo.getPassword());
			
			store.close();
		} catch (MessagingException e) {
			LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
			if(callback!=null){
				callback.onFailure(e);
			}
		}
		
	}
	

	/**
	 * Returns true only when connect and send both finish without a MessagingException; a send
	 * failure is printed and gives false.
	 */
	public boolean sendMail(MailInfo mailInfo,Session session){
		boolean flag=false;
				
		try {
			// Whatever server settings the caller put into mailInfo are overwritten with
			// AppConfig.smtpServer before connecting.
			mailInfo.setMailServerHost(AppConfig.smtpServer.getServerName());
			mailInfo.setMailServerPort(String.valueOf(AppConfig.smtpServer.getPort()));
			mailInfo.setUserName(AppConfig.smtpServer.getLoginName());
			mailInfo.setPassword(AppConfig.smtpServer.getPassword());
			mailInfo.setValidate(AppConfig.smtpServer.isValidate());

			Message message=new MimeMessage(session);
			// A From or recipient address that cannot be parsed throws an AddressException, which
			// is a MessagingException, so sendMail returns false.
			message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			
			//收件人
			String[] receivers = mailInfo.getReceivers();
			// Null or empty arrays leave the TO header unset. The CC and BCC blocks below follow
			// the same rule.
			if(receivers!=null&&receivers.length>0){
				InternetAddress[] addList=new InternetAddress[receivers.length];
				for(int i=0;i<receivers.length;i++){
					addList[i]=new InternetAddress(receivers[i]);
				}
				message.setRecipients(Message.RecipientType.TO, addList);
			}
			
			//抄送
			String[] cReceivers = mailInfo.getcReceivers();
			if(cReceivers!=null&&cReceivers.length>0){
				InternetAddress[] ccAddList=new InternetAddress[cReceivers.length];
				for(int i=0;i<cReceivers.length;i++){
					ccAddList[i]=new InternetAddress(cReceivers[i]);
				}
				message.setRecipients(Message.RecipientType.CC, ccAddList);
			}
			
			//密送
			String[] mReceivers = mailInfo.getmReceivers();
			if(mReceivers!=null&&mReceivers.length>0){
				InternetAddress[] mcAddList=new InternetAddress[mReceivers.length];
				for(int i=0;i<mReceivers.length;i++){
					mcAddList[i]=new InternetAddress(mReceivers[i]);
				}
				message.setRecipients(Message.RecipientType.BCC, mcAddList);
			}

			//标题
			
			message.setSubject(mailInfo.getSubject()+" ");
			
			//时间
			message.setSentDate(new Date());
			
			//创建内容
			List<Attachment> attachmentInfos=mailInfo.getAttachmentInfos();
			if(!CollectionUtils.isEmpty(attachmentInfos)){
				// The HTML body is added first, as the related multipart's root, then the attachments.
				MimeMultipart multipart=new MimeMultipart("related");
				
				// Null entries are skipped. An attachment whose part cannot be built is printed
				// and dropped, and the mail is still sent without it.
				for(Attachment attach:attachmentInfos){
					if(attach==null){
						continue;
					}
					try {
						multipart.addBodyPart(createAttachmentPart(attach));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			   	// Index 0 places the text ahead of the parts already added: with two attachments
			   	// the order becomes text, first attachment, second attachment.
			   	MimeBodyPart text=new MimeBodyPart();
			   	text.setContent(wrapInDiv(mailInfo.getContent()), "text/html;charset=utf-8");
				//添加正文
				multipart.addBodyPart(text, 0);
				message.setContent(multipart);
			}else{
				
				// Even with no attachments the body is a one-part multipart holding the wrapped
				// HTML; empty content gives an empty HTML part.
				Multipart multipart=new MimeMultipart();
				BodyPart textPart= new MimeBodyPart();
				textPart.setContent(wrapInDiv(mailInfo.getContent()),
						"text/html;charset=utf-8");

				multipart.addBodyPart(textPart);
				message.setContent(multipart);
			}

			
			message.saveChanges();
			//注册邮件处理器
			registerMailcaps();
			// The transport comes from the caller's session, which must therefore have SMTP
			// settings.
			Transport trans=session.getTransport("smtp");
			DeliveryTracker tracker = new DeliveryTracker();
			trans.addTransportListener(new TransportDeliveryListener(this, tracker));
			trans.addConnectionListener(new LoggingConnectionListener(this));
			// The port makes a round trip through a String. String.valueOf(587) is set above and
			// parseInt gives 587 back, so this parse cannot fail.
			trans.connect(mailInfo.getMailServerHost(), Integer.parseInt(mailInfo.getMailServerPort()),
							mailInfo.getUserName(),mailInfo.getPassword());
			try {
				Transport.send(message);
			} finally {
				// The transport is closed even when sending throws, before the exception reaches
				// the outer catch.
				trans.close();
			}
			flag=true;	
		} catch (MessagingException e) {
			printSendFailure(e);
			flag=false;
		}
		return flag;
	} 
	
    /**
     * Walks the getNextException chain. For each SendFailedException it prints the invalid,
     * valid-unsent and valid-sent addresses to standard output.
     */
    private void printSendFailure(MessagingException mex) {
        mex.printStackTrace();
        Exception ex = mex;
        do {
            if (ex instanceof SendFailedException) {
                SendFailedException sfex = (SendFailedException)ex;
                Address[] invalid = sfex.getInvalidAddresses();
                if (invalid != null) {
                    System.out.println("    ** Invalid Addresses");
                    for (Address anInvalid : invalid) {
                        System.out.println("         " + anInvalid);
                    }
                }
                Address[] validUnsent = sfex.getValidUnsentAddresses();
                if (validUnsent != null) {
                    System.out.println("    ** ValidUnsent Addresses");
                    for (Address aValidUnsent : validUnsent) {
                        System.out.println("         " + aValidUnsent);
                    }
                }
                Address[] validSent = sfex.getValidSentAddresses();
                if (validSent != null) {
                    System.out.println("    ** ValidSent Addresses");
                    for (Address aValidSent : validSent) {
                        System.out.println("         " + aValidSent);
                    }
                }
            }
            // An exception that is not a MessagingException has no next exception to follow, so
            // the walk ends there.
            if (ex instanceof MessagingException) ex = ((MessagingException)ex).getNextException();
            else ex = null;
        } while (ex != null);
    }
    
    /**
     * 将文本内容保存至div中
     */
    private String wrapInDiv(String content){
    	
    	StringBuffer htmlText = new StringBuffer() ;
    	// When StringUtils.isEmpty reports the content empty, the result is the empty string.
    	if(!StringUtils.isEmpty(content)){
    		
    		// Only the exact text "<div>" counts. "hi" becomes "<div>hi</div>", "<div>hi</div>"
    		// stays as it is, and "<DIV>hi</DIV>" gets wrapped again.
    		if(!content.contains("<div>")){
    			htmlText.append("<div>").append(content).append("</div>");	
    			
    		}else{
    			htmlText.append(content);
    		}
    		
    	}

    	return htmlText.toString();
    }
    
    
    // 内容参数未使用，返回空的MIME部分
    public MimeBodyPart createTextPart(String content) throws Exception{
    	
    	MimeBodyPart textPart = new MimeBodyPart();

    	return textPart;
    }
	
    /**
     * 附件保存
     */
	public MimeBodyPart createAttachmentPart(Attachment attach) throws Exception{
		
		MimeBodyPart attachPart = new MimeBodyPart();
		// The file is not read here; its bytes are read when the message is written out, so a
		// missing file shows up at send time.
		FileDataSource fds = new FileDataSource(attach.getFilePath());
		DataHandler dh = new DataHandler(fds);
		
		attachPart.setDataHandler(dh);
		// The name is set as given, without the MimeUtility encoding that saveDraft applies.
		attachPart.setFileName(attach.getFileName());

		return attachPart;
	}
	
	/**
	 * 保存草稿
	 */
	public boolean saveDraft(MailInfo mailInfo){
		// Appends the message to AppConfig.draftFolder over IMAP. A failure is logged and gives
		// false.
		registerMailcaps();
		
		// These copied fields are not used to connect; the connection below reads
		// AppConfig.storeServer directly.
		mailInfo.setMailServerHost(AppConfig.storeServer.getServerName());
		mailInfo.setMailServerPort(String.valueOf(AppConfig.storeServer.getPort()));
		mailInfo.setUserName(AppConfig.storeServer.getLoginName());
		mailInfo.setPassword(AppConfig.storeServer.getPassword());
		mailInfo.setValidate(AppConfig.storeServer.isValidate());

		Store store = null;
		try {
			// These are the JVM's own properties, so the IMAP host and port written here stay set
			// after the call.
			Properties props=System.getProperties();
			props.setProperty("mail.store.protocol", "imap");
			props.setProperty("mail.imap.host", AppConfig.storeServer.getServerName());
			props.setProperty("mail.imap.port",String.valueOf(AppConfig.storeServer.getPort()));
			Session localSession=Session.getInstance(props);
			
			store = localSession.getStore("imap");
			// This connect overload takes its host and port from the session properties set just
			// above.
			store.connect(AppConfig.storeServer.getLoginName(),
					  AppConfig.storeServer.getPassword());
			// The folder is never opened, because appending messages does not need an open folder.
			Folder folder = store.getFolder(AppConfig.draftFolder);
			
			// Create the message to be appended
			MimeMessage message = new MimeMessage(AppConfig.session);

			// The message is built on AppConfig.session rather than on the session used for the
			// store.
			message.setFrom(new InternetAddress(mailInfo.getFromAddress()));

			
			//收件人
			String[] receivers = mailInfo.getReceivers();
			// Only TO recipients go into the draft; CC and BCC from mailInfo are not copied.
			if(receivers!=null&&receivers.length>0){
				InternetAddress[] addList=new InternetAddress[receivers.length];
				for(int i=0;i<receivers.length;i++){
					addList[i]=new InternetAddress(receivers[i]);
				}
				message.setRecipients(Message.RecipientType.TO, addList);
			}

			//标题
			
			message.setSubject(mailInfo.getSubject());
			//时间
			message.setSentDate(new Date());
			
			List<Attachment> attachmentInfos=mailInfo.getAttachmentInfos();
			if(!CollectionUtils.isEmpty(attachmentInfos)){
				
				// Here too the text part comes first and the attachments follow, as in sendMail.
				Multipart multipart=new MimeMultipart();
				
				BodyPart textPart= new MimeBodyPart();
				textPart.setContent(wrapInDiv(mailInfo.getContent()),
						"text/html;charset=utf-8");

				multipart.addBodyPart(textPart);
				
				// Unlike in sendMail, null entries are not skipped. A null attachment throws, the
				// outer catch logs it, and the draft is not saved.
				for(int i=0;i<attachmentInfos.size();i++){
					Attachment attach=attachmentInfos.get(i);
					FileDataSource fds=new FileDataSource(attach.getFilePath());
					MimeBodyPart	attachPart=new MimeBodyPart();
					attachPart.setDataHandler(new DataHandler(fds));
					try {
						// The name is the file's own name, MIME-encoded so that non-ASCII names
						// survive. If encoding fails, the part is kept without a file name.
						attachPart.setFileName(MimeUtility.encodeText(fds.getName()));
					} catch (UnsupportedEncodingException e) {
						LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
					}
					
					multipart.addBodyPart(attachPart);
				}
				
				message.setContent(multipart);
			}else{
				

				Multipart multipart=new MimeMultipart();
				BodyPart textPart= new MimeBodyPart();
				textPart.setContent(wrapInDiv(mailInfo.getContent()),
						"text/html;charset=utf-8");

				multipart.addBodyPart(textPart);
			
				message.setContent(multipart);
			}
			
			// The DRAFT flag is set before appending, so the copy stored in the folder carries it.
			message.saveChanges();
			//保存为草稿
			message.setFlag(Flags.Flag.DRAFT, true);
			
			folder.appendMessages(new MimeMessage[]{message});
			
			LogUtils.log(LOG_TAG, "save draft success");
			// True is returned only after appendMessages has finished.
			return true;
		} catch (Exception e) {
			LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
		} finally {
			// The store is closed whether or not saving worked. A failed close is only logged and
			// leaves the result unchanged.
			if (store != null) {
				try {
					store.close();
				} catch (MessagingException e) {
					LogUtils.log(LOG_TAG, Log.getStackTraceString(e));
				}
			}
		}
		return false;
	}
  
  public void registerMailcaps(){
	  // The cast expects the default command map to be a MailcapCommandMap. This runs before every
	  // send and every draft save.
	  MailcapCommandMap mailcap =
		(MailcapCommandMap) CommandMap.getDefaultCommandMap();
	  mailcap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
	  mailcap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
	  mailcap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
	  mailcap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
	  mailcap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

	  // The updated map is set back as the default, so the html, xml, plain, multipart and rfc822
	  // handlers apply to all later DataHandler use.
	  CommandMap.setDefaultCommandMap(mailcap);
  }

	private static MailClient instance;

	/**
	 * The client the mail screens share for the signed-in account's store server
	 * (AppConfig.storeServer, over IMAP).
	 */
	public static synchronized MailClient getInstance(Context context){
		// The synchronized method makes the check and the creation one step, so concurrent first
		// callers get the same instance.
		if(instance==null){
			instance=new MailClient();
		}
		return instance;
	}

	/**
	 * Opens the folder on AppConfig.storeServer; closeFolder closes it and its store.
	 */
	private Folder openFolder(String name,int mode) throws MessagingException{
		ServerInfo server=AppConfig.storeServer;
		// A new session and store are made on each call, with no authenticator. The caller must
		// hand the folder to closeFolder, or the store connection stays open.
		Session session=Session.getInstance(SessionProperties.imapProperties(server.getLoginName(), server.getServerName()));
		Store store=session.getStore("imap");
		store.connect(server.getServerName(), server.getPort(), server.getLoginName(), server.getPassword());
		Folder folder=store.getFolder(name);
		folder.open(mode);
		return folder;
	}

	private void closeFolder(Folder folder,boolean expunge) throws MessagingException{
		// With expunge true, closing removes every message flagged DELETED. The folder's store is
		// then closed as well.
		folder.close(expunge);
		folder.getStore().close();
	}

	/**
	 * The folder's UIDs, oldest first.
	 */
	public List<Long> listUids(String folderName) throws MessagingException{
		Folder folder=openFolder(folderName, Folder.READ_ONLY);
		try {
			Message[] messages=folder.getMessages();
			// Fetching UIDs for all messages in one request saves a round trip per message in
			// getUID below. The UIDFolder cast relies on the store being IMAP.
			FetchProfile profile=new FetchProfile();
			profile.add(UIDFolder.FetchProfileItem.UID);
			folder.fetch(messages, profile);
			// An empty folder gives an empty list.
			List<Long> uids=new ArrayList<Long>();
			for(Message message:messages){
				uids.add(((UIDFolder)folder).getUID(message));
			}
			return uids;
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * The full mails with these message numbers, in the same order.
	 */
	public List<Email> fetchByIds(String folderName,int[] msgIds) throws MessagingException, IOException{
		Folder folder=openFolder(folderName, Folder.READ_ONLY);
		try {
			List<Email> mails=new ArrayList<Email>();
			// Message numbers are positions counted from 1, and they shift after an expunge. A
			// number outside the folder makes getMessage throw IndexOutOfBoundsException.
			for(int msgId:msgIds){
				Message message=folder.getMessage(msgId);
				// The Email is built while the folder is still open, because the message content
				// can only be read before closeFolder runs.
				mails.add(new MailReceiver(message, ((UIDFolder)folder).getUID(message), false).getEmail());
			}
			return mails;
		} finally {
			closeFolder(folder, false);
		}
	}

	public MailReceiver fetchById(String folderName,int msgId) throws MessagingException, IOException{
		Folder folder=openFolder(folderName, Folder.READ_ONLY);
		try {
			Message message=folder.getMessage(msgId);
			// The MailReceiver is constructed while the folder is open, but the caller gets it
			// only after the folder and store are closed.
			return new MailReceiver(message, ((UIDFolder)folder).getUID(message), false);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Headers and flags only (envelope) of the mails with these UIDs; UIDs no longer on the
	 * server are skipped.
	 */
	public List<MailReceiver> fetchByUids(String folderName,long[] uids) throws MessagingException, IOException{
		Folder folder=openFolder(folderName, Folder.READ_ONLY);
		try {
			List<MailReceiver> mails=new ArrayList<MailReceiver>();
			// getMessagesByUID gives null for UIDs that are gone. For UIDs 10, 11 and 12 with 11
			// deleted, this returns receivers for 10 and 12.
			for(Message message:((UIDFolder)folder).getMessagesByUID(uids)){
				if(message!=null){
					mails.add(new MailReceiver(message, ((UIDFolder)folder).getUID(message), true));
				}
			}
			return mails;
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Sets the flag on the mail with this UID.
	 */
	public void setFlag(String folderName,long uid,Flags.Flag flag) throws MessagingException{
		// Changing flags needs READ_WRITE.
		Folder folder=openFolder(folderName, Folder.READ_WRITE);
		// If no mail has this UID, getMessageByUID returns null and the next call throws
		// NullPointerException. The folder is still closed by finally.
		try {
			((UIDFolder)folder).getMessageByUID(uid).setFlag(flag, true);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Sets the flag on the mail with this message number.
	 */
	public void setFlag(String folderName,int msgNum,Flags.Flag flag) throws MessagingException{
		// Overloading is chosen by argument type: setFlag(f, 5, SEEN) picks message number 5,
		// while setFlag(f, 5L, SEEN) picks UID 5.
		Folder folder=openFolder(folderName, Folder.READ_WRITE);
		try {
			folder.getMessage(msgNum).setFlag(flag, true);
		} finally {
			closeFolder(folder, false);
		}
	}

	public void setFlags(String folderName,long[] uids,Flags.Flag flag) throws MessagingException{
		Folder folder=openFolder(folderName, Folder.READ_WRITE);
		try {
			// All the messages get the single flag in one Folder.setFlags call.
			folder.setFlags(((UIDFolder)folder).getMessagesByUID(uids), new Flags(flag), true);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * Copies the mail with this UID to the target folder and expunges it from its folder.
	 */
	public void moveTo(String folderName,long uid,String targetFolder) throws MessagingException{
		Folder folder=openFolder(folderName, Folder.READ_WRITE);
		try {
			Message[] messages=new Message[]{((UIDFolder)folder).getMessageByUID(uid)};
			// A failed copy, for example to a target folder that does not exist, throws before the
			// DELETED flag is set, so the mail stays where it was.
			folder.copyMessages(messages, folder.getStore().getFolder(targetFolder));
			messages[0].setFlag(Flags.Flag.DELETED, true);
		} finally {
			// Expunging on close is what actually removes the flagged original. The other folder
			// methods close without expunging.
			closeFolder(folder, true);
		}
	}

	/**
	 * Clears the flag on the mail with this UID.
	 */
	public void clearFlag(String folderName,long uid,Flags.Flag flag) throws MessagingException{
		Folder folder=openFolder(folderName, Folder.READ_WRITE);
		try {
			((UIDFolder)folder).getMessageByUID(uid).setFlag(flag, false);
		} finally {
			closeFolder(folder, false);
		}
	}

	/**
	 * The full names of the account's folders that hold mail.
	 */
	public List<String> listFolders() throws MessagingException{
		// INBOX is opened only to get a connected store. "*" then lists folders at every level
		// below the root.
		Folder inbox=openFolder("INBOX", Folder.READ_ONLY);
		try {
			List<String> names=new ArrayList<String>();
			for(Folder folder:inbox.getStore().getDefaultFolder().list("*")){
				// Folders that can only hold other folders lack the HOLDS_MESSAGES bit and are
				// left out.
				if((folder.getType() & Folder.HOLDS_MESSAGES)!=0){
					names.add(folder.getFullName());
				}
			}
			return names;
		} finally {
			closeFolder(inbox, false);
		}
	}
}
