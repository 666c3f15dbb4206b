/*
 * Thin wrapper that builds a PlanNet from the context and forwards token-based user-info and
 * plan-data requests to it.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

public class PlaneBiz {
	public Context mContext = null;
	public PlanNet net = null;
	
	public PlaneBiz(Context context){
		this.mContext = context;
		net = new PlanNet(context);
	}
	
	public String getUserInfo(String token){
		return net.getUserInfo(token);
	}
	
	public String getPlanData(String token){
		return net.getPlanData(token);
	}
}
