/*
 * Declares the lifecycle and payment calls that each payment channel adapter must implement;
 * initPay receives the app key, the secret and the PaymentInnerCb that results go to.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.content.Context;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;

/**
 * 支付渠道适配器的基类
 */
public abstract class PaymentPayImp {

	public abstract void doStart();

	public abstract void doStop();

	public abstract void doDestroy();

	public abstract boolean initPay(Context context, String appKey, String appSecret, PaymentInnerCb callback);

	public abstract void Pay(String payType, String money, String tag, String... params);

	public abstract void Final();
}
