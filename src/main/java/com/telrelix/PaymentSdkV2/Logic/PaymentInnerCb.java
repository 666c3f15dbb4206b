package com.telrelix.PaymentSdkV2.Logic;

/**
 * 支付结果回调，由接入支付的游戏实现
 */
public interface PaymentInnerCb {

	/**
	 * 支付 SDK 初始化完成，code 为其结果码
	 */
	void onInitResult(int code);

	/**
	 * 一次计费的结果，带有下单时的 tag 与计费点序号
	 */
	void onPayResult(int code, String tag, String chargeIndex);
}
