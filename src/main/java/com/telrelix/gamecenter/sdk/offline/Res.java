/*
 * Looks up localized strings from a localize.xml on the class path, loading it into LocalizeUtil
 * on first use. It also checks a Locale against the device's default language and country. The
 * nested classes name the string keys and the resource path.
 */
package com.telrelix.gamecenter.sdk.offline;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.utils.LocalizeUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.io.InputStream;
import java.util.Locale;

public class Res {

	/**
	 * 存放图片的路径
	 */
	public static final String PATH_DRAWABLE = "assets/pic/";
	
	/**
	 * 存放资源的路径
	 */
	private static final String PATH_RES = "assets/";
	
	/**
	 * 存放xml的路径
	 */
	private static final String PATH_XML = "assets/";
	
	/**
	 * 根据idStr获取相应的String
	 * @param context
	 * @param idStr
	 * @return
	 */
	public static final String getString(Context context, String idStr) {
		String value = null;
		try {
			// Lazy load: the file is read only while no LocalizeUtil instance exists. The stream
			// is closed in finally. If the resource is absent, the stream is null, so close
			// throws, the outer catch logs it, and null is returned.
			if(LocalizeUtil.getInstance(context) == null){
				InputStream is = Res.class.getClassLoader().getResourceAsStream(xml.localize);
				try {
					LocalizeUtil.getInstance(context, is);
				} finally {
					is.close();
				}
			}
			value = LocalizeUtil.getInstance(context).getValueByKey(idStr);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return value;
	}
	

	
	/**
	 * 与当前语言比较
	 * @param context
	 * @param lang 格式 zh_CN
	 * @return
	 */
	public static final boolean isLanguageKey(Context context, Locale lang) {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		String current = language + "_" + country;
		// Example: on a device whose default is Chinese and China, current is "zh_CN", so new
		// Locale("zh","CN") matches. A Locale with only "zh", or with a variant, does not.
		return lang.toString().equals(current);
	}
		
	public final class string{
		/**
		 * These values are keys for getString, not display text.
		 */
		public static final String lab_net_error = "lab_net_error";
		public static final String connect_fail = "connect_fail";		
		public static final String connect_lose = "connect_lose";
		public static final String request_time_out = "request_time_out";		
		public static final String connect_close = "connect_close";
	}
	
	public static final class xml {
		/**
		 * 多语言资源文件
		 */
		private static final String localize = PATH_XML + "localize.xml";
	}

	
	
}
