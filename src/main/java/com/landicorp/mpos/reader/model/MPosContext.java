package com.landicorp.mpos.reader.model;

import android.content.Context;

/**
 * Holds the application context the reader was initialised with.
 */
public class MPosContext {

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}
}
