/*
 * Holds the PaymentInnerCb in a lazily created, process-wide singleton; getInstance is
 * synchronized, so concurrent first calls share one instance.
 */
package com.telrelix.PaymentSdkV2.Payments;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * 持有支付结果回调
 */
public class PaycbHolder {
	private static PaycbHolder instance;

	private PaymentInnerCb cb;

	public static synchronized PaycbHolder getInstance() {
		if (instance == null) {
			instance = new PaycbHolder();
		}
		return instance;
	}

	public void init(PaymentInnerCb cb) {
		this.cb = cb;
	}
}
