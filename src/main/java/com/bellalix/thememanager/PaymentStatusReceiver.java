/*
 * Marks a theme as paid when a Fortumo payment-status broadcast reports it billed, using the
 * product name as the package name. Any other status, including a missing one read as 0, is only
 * logged.
 */
package com.bellalix.thememanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fortumo.android.Fortumo;

public class PaymentStatusReceiver extends BroadcastReceiver {

	private static final String TAG = "PaymentStatusReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String product = intent.getStringExtra("product_name");
		int status = intent.getIntExtra("billing_status", 0);
		Log.d(TAG, "payment for " + product + " status " + status);
		if (status == Fortumo.MESSAGE_STATUS_BILLED) {
			Utils.setThemeBilled(context, product);
		}
	}
}
