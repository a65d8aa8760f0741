/*
 * Reports a successful IMAP login for MailClient.openImapSession. When the store fires its opened
 * event, the MailCallback gets onConnected with the session. Disconnected and closed events are
 * ignored, and a null callback is skipped.
 */
package com.elnoren.email.utils;

import com.elnoren.email.activity.MailCallback;

import javax.mail.Session;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;

class ImapConnectionListener implements ConnectionListener {
	final MailClient owner;
	final MailCallback callback;
	final Session session;
	
	ImapConnectionListener(MailClient owner,MailCallback callback, Session session){
		this.owner=owner;
		this.callback=callback;
		this.session=session;
	}
	
	@Override
	public void disconnected(ConnectionEvent arg0) {
	}

	@Override
	public void opened(ConnectionEvent arg0) {
        if(callback!=null){
        	callback.onConnected(session);
        }
	}
	
	
	@Override
	public void closed(ConnectionEvent arg0) {
	}

}
