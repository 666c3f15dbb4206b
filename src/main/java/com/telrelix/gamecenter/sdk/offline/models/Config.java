/*
 * Reads the level bitmask from properties. A missing level becomes 0, and non-numeric text throws
 * NumberFormatException.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import java.util.Properties;

/**
 * 统计配置：level 为需要记录的事件级别的位掩码
 */
public class Config {
	public int level;

	public static Config parse(Properties properties) {
		Config config = new Config();
		config.level = Integer.parseInt(properties.getProperty("level", "0").trim());
		return config;
	}
}
