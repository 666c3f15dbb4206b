/*
 * Shared SDK constants: relative storage paths under a hidden base folder, shared-preference names
 * and keys, classpath asset paths, file suffixes, region type codes and sex codes. Two fields, api
 * and is_operators, are mutable statics that URLConfig reads or writes when its static initializer
 * runs.
 */
package com.telrelix.gamecenter.sdk.offline.config;

public class Constants {

	private static final String PATH_APP = ".telrelix/app/";
	private static final String PATH_BASE = ".telrelix/users/";
	public static final String PATH_CONFIG = PATH_BASE + "configs/";
	public static final String PATH_CUSTOMER_AVATAR = PATH_BASE + "customer/";
	public static final String PATH_SYS_AVATAR = PATH_BASE + "avatar/";
	public static final String PATH_RECORD = PATH_BASE + "records/";

	public static final String SP_BASE_CONFIG = "base_config";
	public static final String SP_KEY_GAMEBOX_NAME = "pkg_gamebox";
	public static final String SP_KEY_DIALOG_FLAG_URL_FILE = "message_url";
	public static final String SP_KEY_DIALOG_FLAG_URL_FILE_VERSION = "version";
	public static final String SP_VARIABLE = "spv";
	public static final String SP_LOGIN_RECORD = "splr";
	public static final String SP_KEY_LAST_LOGIN_USERNAME = "spllu";
	public static final String SP_TOKEN_RECORD = "sptr";

	private static final String ICON = "icon/";
	public static final String PATH_APP_ICON = PATH_APP + ICON;

	public static final String ASSETS = "/assets/";
	public static final String ASSETS_CONFIG_PATH = ASSETS + "configs/";
	public static final String ASSETS_RES_PATH = ASSETS + "resources/";
	public static final String ASSETS_AVATAR_PATH = ASSETS_RES_PATH + "avatar/";

	public static final String ASSETS_AVATAR_CONFIG = ASSETS_AVATAR_PATH + "avatar.cfg";
	public static final String AVATAR_SUFFIX = ".png";
	public static final String RECORD_SUFFIX = ".rd";
	public static final String FILE_INFOS = "file_infos";

	/**
	 * Region codes compared with Global.type; TYPE_ALL is -1, apart from the positive codes.
	 */
	public static final int TYPE_ALL = -1;
	public static final int TYPE_INTERNAL = 1;
	public static final int TYPE_FOREIGN = 2;
	public static final int TYPE_INTERNAL_OPERATORS = 3;
	/**
	 * Overwritten by URLConfig's static block: 1 for the foreign type, 3 when is_operators is set,
	 * otherwise 2.
	 */
	public static int api=1;

	// 性别常量
	public static final int SEX_MALE = 1, SEX_FEMALE = 0, SEX_UN_KNOWN = 2;
	
	/**
	 * Read once, when URLConfig first initializes, so it has to be set before then.
	 */
	public static boolean is_operators = false;

}
