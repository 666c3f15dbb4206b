package com.telrelix.gamecenter.sdk.offline.models;

/**
 * 应用信息：包名与下载方式
 */
public class App {
	public String pkgName;
	/** 2 表示从 Google Play 下载 */
	public int downType;
	public String googlePlayUrl;
	public String downUrl;
}
