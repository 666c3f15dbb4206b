/*
 * Connects the app's payment layer to the mm.purchasesdk Purchase singleton. initPay stores the
 * context and callback, registers the callback with PaycbHolder, builds an IAPHandler and an
 * IAPListener around them, and gives the Purchase instance the app key and secret before
 * initialising it. Pay then places orders through that same listener. initPay must have succeeded
 * before Pay is called.
 */
package com.telrelix.PaymentSdkV2.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Logic.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Payments.MM.IAPHandler;
import com.telrelix.PaymentSdkV2.Payments.MM.IAPListener;
import com.telrelix.PaymentSdkV2.Payments.PaycbHolder;

import mm.purchasesdk.Purchase;

public class PaymentMM extends PaymentPayImp
{
  private PaymentInnerCb mCb;
  private Context mContext;
  private ProgressDialog dialog;
  private Purchase purchase;
  private IAPHandler iapHandler;
  private IAPListener iapListener;
  
  public void doStart(){

  }
  public void doStop(){

  }
  /**
   * After this, a call to Pay fails inside its try block and only prints a stack trace, until
   * initPay runs again.
   */
  public void doDestroy(){
	  mCb=null;
		purchase=null;
		iapHandler=null;
		iapListener=null;
		System.gc();  
  }

  public boolean initPay(Context context, String appKey, String appSecret, PaymentInnerCb callback)
  {
	  boolean result=false;
	  try{
		  // With a null context or callback nothing is set up, and false is returned.
		  if(context!=null&&callback!=null){ 
			mContext=context;
			mCb=callback;
			PaycbHolder.getInstance().init(mCb);
			iapHandler = new IAPHandler(mContext);
			iapListener = new IAPListener(mContext, iapHandler, mCb);
			purchase= Purchase.getInstance();
			purchase.setAppInfo(appKey, appSecret);
			purchase.init(mContext, iapListener);
			Log.e("PaymentMM", "初始化成功");
			result=true;
		  }else{
			  Log.e("MM", "mContext或mCb为空！无法计费");
		  }
	  }catch(Throwable ex){
		  ex.printStackTrace();
		  result=false;
	  }
	 
	  return result;
  }
  
  public void Pay(String payType, String money, String tag, String... params)
  {
    if (null != money && null != tag) {
      try {
    	// params must hold at least two values: params[1] goes to the listener together with tag,
    	// and params[0] is the pay code passed to order. Too few params, a non-numeric money or an
    	// uninitialised listener throws here, and the catch below only prints it.
    	iapListener.setChargeIndex(tag, params[1]);
		purchase.order(mContext, params[0],Integer.parseInt(money), "Hello",iapListener);
      } catch (Exception e) {
        
        e.printStackTrace();
      }
    }
    else {
      Log.e("MM", "price或chargeIndex为空，无法计费");
    }
  }

 

  public void Final()
  {
  }
}
