// Stand-in for Fortumo's billing SDK, which no registry serves: it only logs.
package com.fortumo.android;

import android.content.Context;
import android.util.Log;

public class Fortumo {

	public static final int MESSAGE_STATUS_BILLED = 2;

	public static void enablePaymentBroadcast(Context context, String permission) {
		Log.d("Fortumo", "payment broadcast with " + permission);
	}

	public static void setLoggingEnabled(boolean enabled) {
	}
}
