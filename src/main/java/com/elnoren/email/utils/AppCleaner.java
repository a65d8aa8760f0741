/*
 * Asks AppContext to clear the cache for the given context.
 */
package com.elnoren.email.utils;

import android.content.Context;

public class AppCleaner {
	
	public static void clean(Context context){
		
		AppContext.clearCache(context);
		
	}
}
