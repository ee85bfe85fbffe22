/*
 * Keeps a process-wide Context in a static field; getInstance replaces it only for a non-null
 * argument, so DAOs calling getInstance(null) need an earlier non-null call.
 */
package com.valrotec.data.dao;

import android.content.Context;

public class ContextHolder {

	private ContextHolder(Context context) {
	}

	private static ContextHolder instance = null;
	public static Context appContext;

	public static ContextHolder getInstance(Context context) {
		if (context != null) {
			appContext = context;
		}
		if (instance == null) {
			instance = new ContextHolder(context);
		}
		return instance;
	}

	public Context getContext() {
		return appContext;
	}

}
