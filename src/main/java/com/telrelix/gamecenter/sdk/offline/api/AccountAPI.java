/*
 * A static facade over AccountBiz: each method builds a fresh AccountBiz from the given context
 * and forwards the call. The logged-in account is kept in Global.curAccount, which logout clears.
 * The update and upload methods catch every exception, log it and return false or null, while the
 * other methods let exceptions reach the caller. getAvatarPath only computes where an avatar would
 * be cached and checks that the file exists.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.biz.AccountBiz;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountAPI {

	/**
	 * 根据用户名获取头像
	 * 
	 * @param context
	 * @param username
	 * @param sysavatarId
	 * @return
	 */
	public static Bitmap getAvatar(Context context, String username,
			int sysavatarId) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getAvatar(username, sysavatarId);
	}

	/**
	 * 获取上次登录记录
	 * 
	 * @param context
	 * @return
	 */
	public static Account getLastLoginRecord(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getLastLoginRecord();
	}

	/**
	 * 根据用户名获取登录记录
	 * 
	 * @param context
	 * @param username
	 * @return
	 */
	public static Account getLoginRecord(Context context, String username) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getLoginRecord(username);
	}

	/**
	 * 获取所有登录记录
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList<Account> getLoginRecords(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getLoginRecords();
	}

	/**
	 * 获取系统头像总数
	 * 
	 * @param context
	 * @return
	 */
	public static int getSysAvatarCount(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getSysAvatarCount();
	}

	/**
	 * 获取token
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static Token getToken(Context context, String uid) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.getToken(uid);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param username
	 * @return
	 */
	public static Protocol<Account> getUserInfo(Context context, String username) {
		AccountBiz accountBiz = new AccountBiz(context);
		// The token returned by getToken is dereferenced directly, so when no token is stored for
		// username the caller gets a NullPointerException.
		return accountBiz.getUserInfo(accountBiz.getToken(username).value);
	}

	/**
	 * 校验邮箱是否已经存在
	 * 
	 * @param context
	 * @param email
	 * @return
	 */
	public static boolean isEmailExists(Context context, String email) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.isEmailExists(email);
	}

	/**
	 * 校验用户名是否已经存在
	 * 
	 * @param context
	 * @param username
	 * @return
	 */
	public static boolean isUsernameExists(Context context, String username) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.isUsernameExists(username);
	}

	/**
	 * 保持token
	 * 
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean keepToken(Context context, String uid) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.keepToken(uid);
	}

	/**
	 * 登录游戏中心
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param savePassword
	 * @param isUpdateLastLogin
	 * @return
	 */
	public static Protocol<Account> login(Context context, String username,
			String password, boolean savePassword, boolean isUpdateLastLogin) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.login(username, password, savePassword, isUpdateLastLogin);
	}

	/**
	 * 
	 * 登出游戏中心
	 * 
	 */
	public static void logout(final Context context) {
		// The username is captured before curAccount is cleared, so the background thread still
		// has it. curAccount becomes null at once, before the logout call runs, and also when no
		// one was logged in.
		final Account acc = getCurrentAccount();
		if (acc != null) {
			final String username = acc.username;
			new Thread() {
				public void run() {
					AccountBiz accountBiz = new AccountBiz(context);
					accountBiz.logout(username);
				}
			}.start();
		}
		Global.curAccount = null;
	}

	/**
	 * 登出游戏中心,不启动线程
	 * 
	 */
	public static void logoutWithoutThread(final Context context) {
		// Runs on the calling thread. If logout throws, the line clearing curAccount is not
		// reached and the account stays current.
		final AccountBiz accountBiz = new AccountBiz(context);
		if (getCurrentAccount() != null) {
			accountBiz.logout(getCurrentAccount().username);
		}
		Global.curAccount = null;
	}

	/**
	 * 快速注册游戏中心账号用户
	 * 
	 * @param context
	 * @return
	 */
	public static Protocol<Account> quickReg(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.quickReg();
	}

	/**
	 * 注册游戏中心账号
	 * 
	 * @param context
	 * @param username
	 * @param password
	 * @param email
	 * @param phone
	 * @param gender
	 * @return
	 */
	public static Protocol<Account> reg(Context context, String username,
			String password, String email, String phone, int gender) {
		AccountBiz accountBiz = new AccountBiz(context);
		// AccountBiz.reg takes email before password, so the arguments are reordered here. Keep
		// both signatures in step when changing either.
		return accountBiz.reg(username, email, password, phone, gender);
	}

	/**
	 * 获取账户可用币数量
	 * 
	 * @param context
	 * @return
	 */
	public static int showCoin(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		return accountBiz.showCoin();
	}

	/**
	 * 修改用户所在地
	 * 
	 * @param context
	 * @param username
	 * @param cityId
	 * @return
	 */
	public static boolean updateCityInfo(Context context, String username,
			int cityId) {
		// A false result means either that the update was refused or that an exception was logged.
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.updateUserCityInfo(username, cityId);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 修改自定义头像
	 * 
	 * @param context
	 * @param username
	 * @param avatarFile
	 * @return
	 */
	public static Protocol<String> updateCustomAvatart(Context context,
			String username, File avatarFile) {
		// Null is returned when an exception occurs, so callers must check for null before reading
		// the Protocol.
		Protocol<String> p = null;
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			p = accountBiz.updateCustomAvatart(username, avatarFile);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return p;
	}

	/**
	 * 获取当前用户
	 * 
	 * @return
	 */
	public static Account getCurrentAccount() {
		return Global.curAccount;
	}

	public static String getCurrentAccountJson() {
		// Returns an empty string, not null, when no account is logged in.
		return getCurrentAccount() != null ? getCurrentAccount().toJson() : "";
	}

	/**
	 * 修改用户名
	 * 
	 * @param context
	 * @param username
	 * @param newUsername
	 * @param password
	 * @return
	 */
	public static boolean updateUsername(Context context, String username,
			String newUsername, String password) {
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			// AccountBiz.updateUsername takes the new name first, then the current name and the
			// password.
			return accountBiz.updateUsername(newUsername, username, password);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 修改密码
	 * 
	 * @param context
	 * @param username
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public static boolean updatePassword(Context context, String username,
			String oldPassword, String newPassword) {
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			// The new password is passed first, then the username and the old password.
			return accountBiz.updatePassword(newPassword, username, oldPassword);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 修改系统头像
	 * 
	 * @param context
	 * @param uid
	 * @param sysavatar
	 * @return
	 */
	public static boolean updateSysAvatar(Context context, String uid,
			int sysavatar) {
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.updateSysAvatar(uid, sysavatar);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 修改用户信息
	 * 
	 * @param context
	 * @param username
	 * @param nickname
	 * @param provinceId
	 * @param cityId
	 * @param sign
	 * @return
	 */
	public static boolean updateUserInfo(Context context, String username,
			String nickname, int provinceId, int cityId, String sign) {
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			return accountBiz.updateUserInfo(username, nickname, provinceId,
					cityId, sign);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return false;
	}

	/**
	 * 上传头像图片
	 * 
	 * @param context
	 * @param uid
	 * @param avatarFile
	 * @return
	 */
	public static Protocol<HashMap<String, String>> uploadAvatarFromWeb(
			Context context, String uid, File avatarFile) {
		Protocol<HashMap<String, String>> p = null;
		try {
			AccountBiz accountBiz = new AccountBiz(context);
			p = accountBiz.uploadAvatarFromWeb(uid, avatarFile);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return p;
	}
	
	/**
	 * 清除所有登录记录
	 * 
	 */
	public static void clearAllLoginRecord (Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		accountBiz.clearAllLoginRecord();
	}
	
	/**
	 * 清除上次登陆的用户名
	 * 
	 */
	public static void deleteLastLoginUsername(Context context) {
		AccountBiz accountBiz = new AccountBiz(context);
		accountBiz.deleteLastLoginUsername();
	}
	
	/**
	 * 根据用户名，删除登陆记录
	 * @param username
	 */
	public static void deleteLoginRecord (Context context,String username) {
		AccountBiz accountBiz = new AccountBiz(context);
		accountBiz.deleteLoginRecord(username);
	}
	
	/**
	 * 获取已保存头像文件的路径，文件不存在时返回null
	 */
	public static String getAvatarPath(Context context,String url,int sysAvatarId) {
		// A null or empty url selects the system avatar directory and builds a URL from the id,
		// used only to derive the file name. For example, sysAvatarId 3 gives URL_SYS_AVATAR_ROOT
		// + 3 + AVATAR_SUFFIX. A non-empty url selects the custom avatar directory.
		String dir = "";
        if (url==null||"".equals(url)) {
        	dir = Constants.PATH_SYS_AVATAR;
        	url = URLConfig.URL_SYS_AVATAR_ROOT + sysAvatarId + Constants.AVATAR_SUFFIX;
		} else {
			dir = Constants.PATH_CUSTOMER_AVATAR;
		}
        
        String savePath = "";
        if (Tools.hasSdCard(context)) {
        	// External storage is used when Tools.hasSdCard reports a card. Otherwise the path is
        	// the app's directory under /data/data.
        	savePath = Environment.getExternalStorageDirectory().getPath()+ "/" + dir;
        } else {
        	savePath = "/data/data/" + context.getPackageName() + "/" + dir;
        }
        
        String fileName = FileUtil.getFileNameFromDownloadUrl(url);
        // No separator is added between savePath and fileName.
        String path = savePath+fileName;
        File file = new File(path);
        // Nothing is downloaded here; an avatar that has not been cached yields null.
        if (!file.exists()) {
        	return null;
        }
        return path;
	}
}
