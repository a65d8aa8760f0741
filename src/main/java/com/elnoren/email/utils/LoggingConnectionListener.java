/*
 * Logs each connection event of the SMTP transport in MailClient.sendMail at error level under the
 * shared tag. The message says connected, disconnected or closed; logging is its only effect.
 */
package com.elnoren.email.utils;

import android.util.Log;

import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;

class LoggingConnectionListener implements ConnectionListener {
	final MailClient owner;
	
	LoggingConnectionListener(MailClient owner){
		this.owner=owner;
	}

	@Override
	public void opened(ConnectionEvent arg0){
		Log.e("HttpUtil.class", "连接成功");
	}

	@Override
	public void disconnected(ConnectionEvent arg0){
		Log.e("HttpUtil.class", "连接断开");
	}

	@Override
	public void closed(ConnectionEvent arg0){
		Log.e("HttpUtil.class", "连接关闭");
	}

}
