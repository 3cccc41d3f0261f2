// Stand-in for Fortumo's billing SDK: builds the request that makePayment takes;
// only the product name is kept.
package com.fortumo.android;

public class PaymentRequestBuilder {

	private PaymentRequest request = new PaymentRequest();

	public void setService(String serviceId, String inAppSecret) {
	}

	public void setProductName(String productName) {
		request.productName = productName;
	}

	public void setConsumable(boolean consumable) {
	}

	public void setDisplayString(String displayString) {
	}

	public void setIcon(int icon) {
	}

	public PaymentRequest build() {
		return request;
	}
}
