/*
 * Looks up the saved credentials of the account that auto-login remembers. The user name from
 * AutoLoginHelper is mapped to a login name through AccountApi. AccountStore's server info for
 * that login name then supplies the password.
 */
package com.elnoren.email.utils;

import android.content.Context;

import com.elnoren.email.dao.AccountApi;
import com.elnoren.email.dao.AccountStore;
import com.elnoren.email.helper.AutoLoginHelper;

public class MailAccountHelper {

	private MailAccountHelper(){}
	
	private static class InstanceHolder {

		   /**
		    * The holder class is only initialised by the first getInstance call, so the single
		    * instance is created once, on first use.
		    */
		   private static MailAccountHelper INSTANCE = new MailAccountHelper();
	}

	public static MailAccountHelper getInstance() {

		return InstanceHolder.INSTANCE;
	}
	
	public String[] getAccountCredentials(Context context){
		
		AccountApi accountApi=new AccountApi(context);
		String username=AutoLoginHelper.getInstance().getRecipients(context);
		String loginName=accountApi.getLoginName(username);
		
		// Index 0 holds the login name and index 1 holds the password stored for it.
		return new String[]{loginName,fetchPassword(context, loginName)};
	}
	
	public String fetchPassword(Context context, String loginName){
		 
		return new AccountStore(context).getServerInfo(loginName).getPassword();
		
	}
}
