// Stand-in for Fortumo's billing SDK: a payment always ends unpaid and sends no
// payment broadcast; the last request is kept so that a caller can see it.
package com.fortumo.android;

import android.app.Activity;
import android.util.Log;

public class PaymentActivity extends Activity {

	public PaymentRequest lastPaymentRequest;

	protected void makePayment(PaymentRequest request) {
		lastPaymentRequest = request;
		Log.d("Fortumo", "not paid: " + request.productName);
	}
}
