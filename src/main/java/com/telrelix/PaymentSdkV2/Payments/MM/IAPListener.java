/*
 * Passes the billing SDK's init and billing results on to a PaymentInnerCb. Each result is posted
 * through the handler, so the callback runs on the handler's thread and not the SDK's.
 * onBillingFinish reports the tag and charge index that setChargeIndex stored last, so
 * setChargeIndex has to be called before each purchase starts.
 */
package com.telrelix.PaymentSdkV2.Payments.MM;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

import mm.purchasesdk.PurchaseListener;

/**
 * 监听计费 SDK 的初始化与计费结果，在主线程交给支付回调
 */
public class IAPListener implements PurchaseListener {
	private final IAPHandler handler;
	private final PaymentInnerCb cb;
	private String tag;
	private String chargeIndex;

	public IAPListener(Context context, IAPHandler handler, PaymentInnerCb cb) {
		this.handler = handler;
		this.cb = cb;
	}

	/**
	 * 记下本次计费的 tag 与计费点序号
	 */
	public void setChargeIndex(String tag, String chargeIndex) {
		this.tag = tag;
		this.chargeIndex = chargeIndex;
	}

	@Override
	public void onInitFinish(final int code) {
		handler.post(new Runnable() {
			public void run() {
				cb.onInitResult(code);
			}
		});
	}

	@Override
	public void onBillingFinish(final int code, String payCode) {
		// The fields are copied before posting, so a setChargeIndex call made before the runnable
		// runs cannot change what this result reports.
		final String tag = this.tag;
		final String chargeIndex = this.chargeIndex;
		handler.post(new Runnable() {
			public void run() {
				cb.onPayResult(code, tag, chargeIndex);
			}
		});
	}
}
