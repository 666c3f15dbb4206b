/*
 * A Handler bound to the context's main looper, so any runnable posted to it runs on the main
 * thread.
 */
package com.telrelix.PaymentSdkV2.Payments.MM;

import android.content.Context;
import android.os.Handler;

/**
 * 主线程 Handler，计费监听器经它把结果交给回调
 */
public class IAPHandler extends Handler {

	public IAPHandler(Context context) {
		super(context.getMainLooper());
	}
}
