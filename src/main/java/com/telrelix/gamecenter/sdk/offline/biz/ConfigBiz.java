/*
 * Loads the SDK configuration, preferring a copy fetched over the network and falling back to the
 * bundled /assets/config.ini properties file.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.models.Config;
import com.telrelix.gamecenter.sdk.offline.net.ConfigNet;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.io.InputStream;
import java.util.Properties;

public class ConfigBiz {

	private Context mContext;
	
	public ConfigBiz(Context context) {
		mContext = context;
	}

	public Config loadConfig() {
		ConfigNet configNet = new ConfigNet(mContext);
		Config config = configNet.fetchConfig();
		if (null != config) {
			return config;
		}
		// Reached only when fetchConfig returns null.
		return loadFromJar();
	}

	private Config loadFromJar() {
		Config config = null;
		// If the resource is absent, in is null and properties.load throws; the catch turns that
		// into a null result.
		try (InputStream in = mContext.getClass().getResourceAsStream("/assets/config.ini")) {
			Properties properties = new Properties();
			properties.load(in);
			config = Config.parse(properties);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		// Null on any failure, so loadConfig can return null.
		return config;
	}
}
