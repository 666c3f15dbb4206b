/*
 * Parses localize.xml into a map from each key to its texts by language, and keeps the last parsed
 * instance in a static field. getInstance(context, in) must run before getInstance(context)
 * returns anything. Lookups go through Res.isLanguageKey, so the mContext passed at parse time
 * decides which language matches.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.Res;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 多语言字符串：读取 localize.xml 后按当前语言取值
 */
public class LocalizeUtil {
	private static LocalizeUtil instance;

	private final Context mContext;
	/** key -> (语言, 值)，保持文件中的顺序 */
	private final HashMap<String, LinkedHashMap<Locale, String>> values = new HashMap<String, LinkedHashMap<Locale, String>>();

	private LocalizeUtil(Context context, InputStream in) throws Exception {
		mContext = context;
		NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
				.getElementsByTagName("string");
		for (int i = 0; i < strings.getLength(); i++) {
			Element string = (Element) strings.item(i);
			LinkedHashMap<Locale, String> byLang = new LinkedHashMap<Locale, String>();
			// getElementsByTagName searches all descendants, not only direct children.
			NodeList items = string.getElementsByTagName("value");
			for (int j = 0; j < items.getLength(); j++) {
				Element item = (Element) items.item(j);
				// lang zh_CN splits into language zh and country CN. A value without an underscore
				// gets an empty country, and a missing lang attribute gives an empty language.
				String[] lang = item.getAttribute("lang").split("_");
				byLang.put(new Locale(lang[0], lang.length > 1 ? lang[1] : ""), item.getTextContent());
			}
			// A repeated key replaces the earlier map. Within one key, a repeated language keeps
			// its first position but takes the last text.
			values.put(string.getAttribute("key"), byLang);
		}
	}

	/**
	 * 未读取 localize.xml 前返回 null
	 */
	public static LocalizeUtil getInstance(Context context) {
		return instance;
	}

	public static LocalizeUtil getInstance(Context context, InputStream in) throws Exception {
		// Each call replaces the shared instance that getInstance(context) returns.
		instance = new LocalizeUtil(context, in);
		return instance;
	}

	public static void setDefaultLocale(Locale locale) {
		// Changes the default locale for the whole JVM, not only for this class.
		Locale.setDefault(locale);
	}

	/**
	 * 当前语言的值，没有当前语言时取文件中的第一个
	 */
	public String getValueByKey(String key) {
		LinkedHashMap<Locale, String> byLang = values.get(key);
		if (byLang == null) {
			return null;
		}
		for (Locale lang : byLang.keySet()) {
			if (Res.isLanguageKey(mContext, lang)) {
				return byLang.get(lang);
			}
		}
		return byLang.isEmpty() ? null : byLang.values().iterator().next();
	}
}
