// Stand-in for Fortumo's billing SDK: what PaymentRequestBuilder builds.
package com.fortumo.android;

public class PaymentRequest {

	public String productName;
}
