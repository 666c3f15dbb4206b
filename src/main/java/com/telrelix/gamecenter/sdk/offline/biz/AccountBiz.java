/*
 * Keeps an Android device's local account state for the game-center SDK in sync with the account
 * server. Operations that need the server send the request through AccountNet, using the Token
 * read from the token store for the given username. On success they update the locally saved login
 * record, the token and the last-login username, and often Global.curAccount as well. Records and
 * tokens are stored through RecordUtil as JSON strings under store names that carry the
 * URLConfig.getFlag() suffix. Avatars are loaded from a local cache folder, or downloaded into it
 * when the file is missing.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.config.URLConfig;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.FriendList;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.models.ProtocolHead;
import com.telrelix.gamecenter.sdk.offline.models.Token;
import com.telrelix.gamecenter.sdk.offline.net.AccountNet;
import com.telrelix.gamecenter.sdk.offline.utils.FileUtil;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.RecordUtil;
import com.telrelix.gamecenter.sdk.offline.utils.SynFileDownloader;
import com.telrelix.gamecenter.sdk.offline.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the context and the network helper, so a new instance can be built whenever
 * one is needed. All persistent state lives in the RecordUtil stores and in Global.curAccount.
 */
public class AccountBiz {
	
	/**
	 * JSON keys shared by convertToAccount/convertToAccountJsonStr and by
	 * convertToToken/convertToString; a key renamed on one side makes records already saved on the
	 * device unreadable on the other.
	 */
	private static final String PARAM_USER_TYPE = "user_type";
	private static final String PARAM_UID = "uid";
	private static final String PARAM_IS_REMEMBER_PWD = "is_remember_pwd";
	private static final String PARAM_IS_AUTO_LOGIN = "is_auto_login";
	private static final String PARAM_JOY_COIN = "joycoin";
	private static final String PARAM_AVATAR = "avatar";
	private static final String PARAM_SYSTEM_AVATAR = "system_avatar";
	private static final String PARAM_NICKNAME = "nickname";
	private static final String PARAM_USERNAME = "username";
	private static final String PARAM_GENDER = "gender";
	private static final String PARAM_TOKEN = "token";
	private static final String PARAM_GAME_SCORE = "score";
	private static final String PARAM_EXPIRED_TIME = "expired_time";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_PASSWORD = "password";

	private static final String TAG = "AccountBiz";
	
	/**
	 * Built from the same context in the constructor; every server round trip in this class goes
	 * through it.
	 */
	private AccountNet accountNet;
	private Context mContext;
	
	public AccountBiz(Context context) {
		mContext = context;
		accountNet = new AccountNet(mContext);
	}

	/**
	 * 转换登陆账户信息
	 * 
	 * @param oldUsername
	 * @param newAccount
	 */
	private void changeLoginRecord(String oldUsername, Account newAccount) {
		// A null account leaves every store untouched; otherwise the old username's record, token
		// and last-login entry are all moved to newAccount.username.
		if (newAccount != null) {
			// The token is read before delToken removes it, so it can be re-saved under the new
			// username; reversing these two steps would lose the token.
			Token token = getToken(oldUsername);
			delToken(oldUsername);
			// deleteLastLoginUsername may reset the last-login name to another saved record, and
			// deleteLoginRecord may reset it again. saveLastLoginUsername then overwrites it with
			// the new username, so the net result is that the new name is last-login.
			deleteLastLoginUsername();
			deleteLoginRecord(oldUsername);
			saveLastLoginUsername(newAccount.username);
			saveLoginRecord(newAccount);
			saveToken(newAccount.username, token);
		}
	}

	/**
	 * 更改登陆账户信息
	 * 
	 * @param oldUsername
	 * @param username
	 * @param password
	 */
	private void changeLoginRecord(String oldUsername, String username, String password) {
		// The record is read before it is deleted below; the username and password changes are
		// applied to this copy, which is then written back under the new key.
		Account account = getLoginRecord(oldUsername);
		// A null username means the account keeps its name, so the token and last-login entry are
		// re-saved under oldUsername.
		if (username == null) {
			username = oldUsername;
		} else {
			account.username = username;
		}
		// A null password keeps the stored one; updateUsername passes null here, while
		// updatePassword passes a new value.
		if (password != null) {
			account.password = password;
		}
		Token token = getToken(oldUsername);
		delToken(oldUsername);
		deleteLastLoginUsername();
		deleteLoginRecord(oldUsername);
		saveLastLoginUsername(username);
		saveLoginRecord(account);
		saveToken(username, token);
	}

	/**
	 * 将json字符串转化为Account类对象
	 * 
	 * @param accountJsonStr
	 * @return
	 */
	private Account convertToAccount(String accountJsonStr) {
		// Any parse error, including a field of the wrong type, is caught and turned into null;
		// getLoginRecords then skips that entry.
		try {
			JSONObject jsonObject = new JSONObject(accountJsonStr);
			Account account = new Account();
			if (jsonObject.has(PARAM_UID)) {
				account.uid = jsonObject.getInt(PARAM_UID);
			}
			if (jsonObject.has(PARAM_IS_AUTO_LOGIN)) {
				account.isAutoLogin = jsonObject.getBoolean(PARAM_IS_AUTO_LOGIN);
			}
			if (jsonObject.has(PARAM_IS_REMEMBER_PWD)) {
				account.isRememberPwd = jsonObject.getBoolean(PARAM_IS_REMEMBER_PWD);
			}
			if (jsonObject.has(PARAM_JOY_COIN)) {
				account.joyCoin = jsonObject.getLong(PARAM_JOY_COIN);
			}
			if (jsonObject.has(PARAM_AVATAR)) {
				account.avatar = jsonObject.getString(PARAM_AVATAR);
			} else {
				// A missing avatar becomes "" rather than null, so getAvatar treats it like an
				// empty URL and falls back to the system avatar.
				account.avatar = "";
			}
			if (jsonObject.has(PARAM_SYSTEM_AVATAR)) {
				account.systemAvatar = jsonObject.getInt(PARAM_SYSTEM_AVATAR);
			}
			if (jsonObject.has(PARAM_NICKNAME)) {
				account.nickname = jsonObject.getString(PARAM_NICKNAME);
			}
			if (jsonObject.has(PARAM_USERNAME)) {
				account.username = jsonObject.getString(PARAM_USERNAME);
			}
			if (jsonObject.has(PARAM_GENDER)) {
				account.gender = jsonObject.getInt(PARAM_GENDER);
			}
			if (jsonObject.has(PARAM_USER_TYPE)) {
				account.userType = jsonObject.getInt(PARAM_USER_TYPE);
			}
			// The token is never part of the record JSON; it is looked up in the separate token
			// store by username, so it is null when no token is saved for that name.
			account.token = getToken(account.username);
			if (jsonObject.has(PARAM_EMAIL)) {
				account.email = jsonObject.getString(PARAM_EMAIL);
			}
			// The password is taken only when the record is marked remember-password, and the flag
			// must be parsed first for this check to see it.
			if (account.isRememberPwd && jsonObject.has(PARAM_PASSWORD)) {
				account.password = jsonObject.getString(PARAM_PASSWORD);
			}
			return account;
		} catch (Exception e) {
			Log.d(TAG, "将Json字符串转换为Account类异常");
			Log.printStackTrace(e);
			return null;
		}
	}

	/**
	 * 将Account类转换为对应的json字符串结果
	 * 
	 * @param account
	 * @return
	 */
	private String convertToAccountJsonStr(Account account) {
		String jsonStr = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// uid, the two flags, joycoin, system_avatar, username, gender and user_type are
			// always written; avatar, nickname and email are written only when non-empty.
			jsonObject.put(PARAM_UID, account.uid);
			jsonObject.put(PARAM_IS_REMEMBER_PWD, account.isRememberPwd);
			jsonObject.put(PARAM_IS_AUTO_LOGIN, account.isAutoLogin);
			jsonObject.put(PARAM_JOY_COIN, account.joyCoin);
			if (account.avatar != null && !"".equals(account.avatar)) {
				jsonObject.put(PARAM_AVATAR, account.avatar);
			}
			jsonObject.put(PARAM_SYSTEM_AVATAR, account.systemAvatar);
			if (account.nickname != null && !"".equals(account.nickname)) {
				jsonObject.put(PARAM_NICKNAME, account.nickname);
			}
			jsonObject.put(PARAM_USERNAME, account.username);
			jsonObject.put(PARAM_GENDER, account.gender);
			jsonObject.put(PARAM_USER_TYPE, account.userType);
			if (account.email != null && !"".equals(account.email)) {
				jsonObject.put(PARAM_EMAIL, account.email);
			}
			// The password is only stored when isRememberPwd is true, which mirrors the read side
			// in convertToAccount.
			if (account.isRememberPwd) {
				jsonObject.put(PARAM_PASSWORD, account.password);
			}
			// On an exception jsonStr stays null, and saveLoginRecord then writes that null as the
			// record value.
			jsonStr = jsonObject.toString();

		} catch (Exception e) {
			Log.d(TAG, "将Account类转换为Json字符串异常");
			Log.printStackTrace(e);
		}
		return jsonStr;
	}

	/**
	 * 转换token字符串
	 * 
	 * @param token
	 * @return
	 */
	private String convertToString(Token token) {
		try {
			// A null token yields null, so saveToken(name, null) writes a null value for that
			// username.
			if (token != null) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(PARAM_TOKEN, token.value);
				jsonObject.put(PARAM_EXPIRED_TIME, token.expiredTime);
				return jsonObject.toString();
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 将json字符串转化为Token类对象
	 * 
	 * @param tokenJsonStr
	 * @return
	 */
	private Token convertToToken(String tokenJsonStr) {
		try {
			// Null or empty input yields null. A JSON object missing token or expired_time still
			// yields a Token with that field at its default.
			if (tokenJsonStr != null && !tokenJsonStr.equals("")) {
				JSONObject jsonObject = new JSONObject(tokenJsonStr);
				if (jsonObject != null) {
					Token token = new Token();
					if (jsonObject.has(PARAM_TOKEN)) {
						token.value = jsonObject.getString(PARAM_TOKEN);
					}
					if (jsonObject.has(PARAM_EXPIRED_TIME)) {
						token.expiredTime = jsonObject.getLong(PARAM_EXPIRED_TIME);
					}
					return token;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 统计文件夹中相同类型的文件个数
	 * 
	 * @param file
	 * @param type
	 * @return
	 */
	private int countSameTypeFile(File file, String type) {
		int count = 0;
		// A missing folder, or a list() that returns null, counts as 0.
		if (file != null && file.exists()) {
			String[] array = file.list();
			if (array != null) {
				int length = array.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						// The match is a plain suffix test on the file name. With type ".x", the
						// names "1.x", "2.x" and "a.txt" count 2.
						if (array[i].endsWith(type)) {
							count++;
						}
					}
					
				}
			}
		}
		return count;
	}

	/**
	 * 统计文件夹中相同类型的文件个数
	 * 
	 * @param path
	 * @param type
	 * @return
	 */
	private int countSameTypeFile(String path, String type) {
		return countSameTypeFile(new File(path), type);
	}

	/**
	 * 下载自定义头像
	 * 
	 * @param url
	 */
	private Bitmap getCusAvatar(String url) {
		Bitmap bmp = null;
		try {
			String dirPath = null;
			// With external storage the cache lives under the storage root, otherwise under the
			// app's data folder; the same choice is repeated in getSysAvatar, getSysAvatarCount
			// and the two upload methods.
			if (Tools.hasSdCard(mContext)) {
				dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Constants.PATH_CUSTOMER_AVATAR;
			} else {
				dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_CUSTOMER_AVATAR;
			}
			// 确保文件夹存在
			FileUtil.sureDirExists(dirPath);
			// The cache file name comes from the URL, so the same URL always maps to the same
			// cached file.
			String fileName = FileUtil.getFileNameFromDownloadUrl(url);
			// dirPath and fileName are joined with no separator added, so the result lies inside
			// the folder only when the path constant ends in one.
			String filePath = dirPath + fileName;
			if (new File(filePath).exists()) {
				bmp = BitmapFactory.decodeFile(filePath);
			} else {
				SynFileDownloader downloader = new SynFileDownloader(fileName, url, dirPath);
				downloader.download();
				// After download() returns, the same path is decoded; decodeFile yields null when
				// nothing decodable was written there, and getAvatar then falls back to the system
				// avatar.
				bmp = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return bmp;
	}

	/**
	 * 返回配置中的系统头像文件个数（固定值）
	 * 
	 * @param path
	 * @return
	 */
	private int getFileCountFromAssetsConfig(String path) {
		// The path argument is ignored and a fixed count is returned; getSysAvatarCount uses it
		// only when no cached system avatar files are found.
		return 13;
	}

	/**
	 * 下载系统头像
	 * 
	 * @param avatarIndex
	 */
	private Bitmap getSysAvatar(int avatarIndex) {
		Bitmap bmp = null;
		try {
			String dirPath = null;
			if (Tools.hasSdCard(mContext)) {
				dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Constants.PATH_SYS_AVATAR;
			} else {
				dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_SYS_AVATAR;
			}
			// 确保文件夹存在
			FileUtil.sureDirExists(dirPath);
			// The file name is the index plus the suffix, so index 3 gives "3" followed by
			// Constants.AVATAR_SUFFIX. The download URL below ends in that same name.
			String fileName = avatarIndex + Constants.AVATAR_SUFFIX;
			String filePath = dirPath + fileName;
			if (new File(filePath).exists()) {
				bmp = BitmapFactory.decodeFile(filePath);
			} else {
				final String url = URLConfig.URL_SYS_AVATAR_ROOT + avatarIndex + Constants.AVATAR_SUFFIX;
				new SynFileDownloader(fileName, url, dirPath).download();
				bmp = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return bmp;
	}

	/**
	 * 保持上次登陆用户名
	 * 
	 * @param username
	 */
	private void saveLastLoginUsername(String username) {
		// The store name carries the URLConfig flag, so each flag value keeps its own last-login
		// name; getLastLoginUsername and deleteLastLoginUsername build the same name.
		String valueName = Constants.SP_VARIABLE + "_" + URLConfig.getFlag();
		RecordUtil.writeRecord(mContext, valueName, Constants.SP_KEY_LAST_LOGIN_USERNAME, username);
	}

	/**
	 * 添加朋友
	 * 
	 * @param username
	 * @param uid
	 * @return
	 */
	public boolean addFriend(String username, int uid) {
		// The server call uses the token of the given local username, which is null if none is
		// saved; the same pattern holds for delFriend, findUser, logout and showTrace.
		Token token = getToken(username);
		return accountNet.addFriend(uid, token);
	}

	/**
	 * 清楚所有登陆记录
	 */
	public void clearAllLoginRecord() {
		String valueName = Constants.SP_LOGIN_RECORD + "_" + URLConfig.getFlag();
		RecordUtil.clearRecord(mContext, valueName);
		// The last-login key is removed from the "spv_" store where saveLastLoginUsername writes it.
		RecordUtil.removeRecord(mContext, Constants.SP_VARIABLE + "_" + URLConfig.getFlag(), Constants.SP_KEY_LAST_LOGIN_USERNAME);
	}

	/**
	 * 删除朋友
	 * 
	 * @param username
	 * @param uid
	 * @return
	 */
	public boolean delFriend(String username, int uid) {
		Token token = getToken(username);
		return accountNet.delFriend(uid, token);
	}

	/**
	 * 删除账号对应的Token记录
	 * 
	 * @param username
	 */
	public void delToken(String username) {
		String valueName = Constants.SP_TOKEN_RECORD + "_" + URLConfig.getFlag();
		RecordUtil.removeRecord(mContext, valueName, username);
	}

	/**
	 * 删除最后一次登陆的用户名
	 */
	public void deleteLastLoginUsername() {
		// After removing the key, the last record in sorted order becomes the new last-login name.
		// When no records remain, the key stays absent.
		String valueName = Constants.SP_VARIABLE + "_" + URLConfig.getFlag();
		RecordUtil.removeRecord(mContext, valueName, Constants.SP_KEY_LAST_LOGIN_USERNAME);
		ArrayList<Account> accounts = getLoginRecords();
		if (accounts != null && accounts.size() > 0) {
			// getLoginRecords sorts with Account's natural ordering, so which record is chosen
			// here depends on that ordering.
			Account account = accounts.get(accounts.size() - 1);
			if (account != null) {
				saveLastLoginUsername(account.username);
			}
		}
		Log.d(TAG, "deleteLastLoginUsername and replace lastLoginRecord");

	}

	/**
	 * 删除登陆记录
	 * 
	 * @param username
	 */
	public void deleteLoginRecord(String username) {
		String valueName = Constants.SP_LOGIN_RECORD + "_" + URLConfig.getFlag();
		// Only the record is removed; the token for this username stays in the token store.
		RecordUtil.removeRecord(mContext, valueName, username);
		String lastLoginUsername = getLastLoginUsername();
		// If the removed user was the last login, deleteLastLoginUsername picks a replacement from
		// the records that remain.
		if (lastLoginUsername != null && lastLoginUsername.equals(username)) {
			deleteLastLoginUsername();
		}
	}

	/**
	 * 快速登陆，如果用户名和密码都不为空，则直接登陆；如果用户名为空，则使用上次登陆成功的用户名和密码自动登陆；如果上次登陆成功的用户名和密码也没有，则进行快速注册并登陆；用户名不为空但密码为空时返回null
	 * 
	 * @param username
	 * @param password
	 * @return 登陆结果
	 */
	public Protocol<Account> fastLogin(String username, String password) {
		Protocol<Account> returnProtocol = null;
		// The empty-username branch goes through AccountAPI instead of this instance's methods. It
		// replays the saved record with its own flags, or falls back to quickReg when there is no
		// record.
		if (username == null || "".equals(username)) {
			Protocol<Account> lastAccount = new Protocol<Account>();
			lastAccount.body = AccountAPI.getLastLoginRecord(mContext);
			if (lastAccount.body == null) {
				returnProtocol = AccountAPI.quickReg(mContext);
			} else {
				returnProtocol = AccountAPI.login(mContext, lastAccount.body.username, lastAccount.body.password, lastAccount.body.isAutoLogin,
						lastAccount.body.isRememberPwd);
			}
		} else {
			// A non-empty username with an empty or null password skips both calls and returns
			// null.
			if (password != null && !"".equals(password)) {
				returnProtocol = AccountAPI.login(mContext, username, password, true, true);
			}
		}
		return returnProtocol;
	}

	/**
	 * 根据用户id或名称，查找用户
	 * 
	 * @param username
	 * @param keyword
	 * @return
	 */
	public Protocol<ArrayList<Account>> findUser(String username, String keyword) {
		Token token = getToken(username);
		return accountNet.findUser(token, keyword);

	}

	/**
	 * 获取用户头像
	 * 
	 * @param avatarUrl
	 * @param systemAvatar
	 * @return
	 */
	public Bitmap getAvatar(String avatarUrl, int systemAvatar) {
		Bitmap bmp = null;
		try {
			// A null or empty URL goes straight to the system avatar with index systemAvatar; any
			// exception yields null.
			if (avatarUrl == null || avatarUrl.equals("")) {
				// 如果头像的网址为空，则获取系统头像
				bmp = getSysAvatar(systemAvatar);
			} else {
				// 如果头像的网址不为空，则首先获取自定义头像，当自定义头像的位图为NULL时，获取系统头像
				bmp = getCusAvatar(avatarUrl);
				if (bmp == null) {
					bmp = getSysAvatar(systemAvatar);
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return bmp;
	}

	/**
	 * 获取我的好友列表
	 * 
	 * @param username
	 * @param pageIndex
	 *            页索引
	 * @param pageSize
	 *            页大小
	 * @return
	 */
	public Protocol<FriendList> getFriends(String username, int pageIndex, int pageSize) {
		Token token = getToken(username);
		Protocol<FriendList> result = accountNet.getFriends(token, pageIndex, pageSize);
		// A null network result becomes an empty Protocol, so callers check body instead of the
		// result itself.
		if (result == null) {
			result = new Protocol<FriendList>();
		}
		return result;
	}

	/**
	 * 获取最后一次登陆成功的用户
	 * 
	 * @return
	 */
	public Account getLastLoginRecord() {
		String username = getLastLoginUsername();
		// Returns null when no last-login name is stored or no record matches it.
		return getLoginRecord(username);
	}

	/**
	 * 获取最后一次登陆的用户名
	 * 
	 * @return
	 */
	public String getLastLoginUsername() {
		String valueName = Constants.SP_VARIABLE + "_" + URLConfig.getFlag();
		return RecordUtil.readRecord(mContext, valueName, Constants.SP_KEY_LAST_LOGIN_USERNAME);
	}

	/**
	 * 获取登陆用户对应的登陆记录
	 * 
	 * @param username
	 * @return
	 */
	public Account getLoginRecord(String username) {
		// Null or empty usernames and an empty store both yield null; otherwise the first record
		// whose username matches exactly is returned.
		if (username != null && !username.equals("")) {
			ArrayList<Account> accounts = getLoginRecords();
			if (accounts != null && accounts.size() > 0) {
				for (Account account : accounts) {
					if (account.username.equals(username)) {
						return account;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 获取所有登陆用户的登陆记录
	 * 
	 * @return
	 */
	public ArrayList<Account> getLoginRecords() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		String valueName = Constants.SP_LOGIN_RECORD + "_" + URLConfig.getFlag();
		// Each entry maps a username to that account's JSON string, as written by saveLoginRecord.
		HashMap<String, String> temps = RecordUtil.readAllRecord(mContext, valueName);
		if (temps != null && temps.size() > 0) {
			Set<Map.Entry<String, String>> sets = temps.entrySet();
			for (Map.Entry<String, String> entry : sets) {
				Account account = convertToAccount(entry.getValue());
				if (account != null) {
					accounts.add(account);
				}
			}
			Collections.sort(accounts);
		} else {
			// An empty store returns null, not an empty list, so callers must check for null. If
			// every entry fails to parse, an empty list is returned instead.
			return null;
		}
		return accounts;
	}

	/**
	 * 获取陌生人列表
	 * 
	 * @param username
	 * @param pageIndex
	 * @return
	 */
	public Protocol<ArrayList<Account>> getStrangers(String username, int pageIndex) {
		Token token = getToken(username);
		Protocol<ArrayList<Account>> result = accountNet.getStrangers(token, pageIndex);
		if (result == null) {
			result = new Protocol<ArrayList<Account>>();
		}
		return result;
	}

	/**
	 * 统计系统头像个数
	 * 
	 * @return
	 */
	public int getSysAvatarCount() {
		int count = 0;
		// The count falls back in order: cached files on external storage, then in the app data
		// folder, then the fixed config count. For example, an empty external folder and 5 files
		// internally give 5.
		if (Tools.hasSdCard(mContext)) {
			String dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Constants.PATH_SYS_AVATAR;
			count = countSameTypeFile(dirPath, Constants.AVATAR_SUFFIX);
			if (count <= 0) {
				dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_SYS_AVATAR;
				count = countSameTypeFile(dirPath, Constants.AVATAR_SUFFIX);
				if (count <= 0) {
					count = getFileCountFromAssetsConfig(Constants.ASSETS_AVATAR_CONFIG);
				}
			}
		} else {
			String dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_SYS_AVATAR;
			count = countSameTypeFile(dirPath, Constants.AVATAR_SUFFIX);
			if (count <= 0) {
				count = getFileCountFromAssetsConfig(Constants.ASSETS_AVATAR_CONFIG);
			}
		}
		return count;
	}

	/**
	 * 获取token
	 * 
	 * @param username
	 * @return
	 */
	public Token getToken(String username) {
		String valueName = Constants.SP_TOKEN_RECORD + "_" + URLConfig.getFlag();
		// A username with no saved token gives a null string, which convertToToken turns into
		// null.
		String tokenJsonStr = RecordUtil.readRecord(mContext, valueName, username);
		return convertToToken(tokenJsonStr);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 * @return
	 */
	public Protocol<Account> getUserInfo(String token) {
		Protocol<Account> result = null;
		try {
			// Only the value is set, so expiredTime keeps its default; that token is what gets
			// saved below.
			Token userToken = new Token();
			userToken.value = token;
			result = accountNet.getUserInfo(userToken);
			if (result == null) {
				result = new Protocol<Account>();
			}
			// On success the returned user becomes the current account: token, last-login name and
			// record are stored, and Global.curAccount is set.
			if (result.body != null) {
				result.body.token = userToken;
				saveToken(result.body.username, userToken);
				saveLastLoginUsername(result.body.username);
				saveLoginRecord(result.body);
				Global.curAccount = result.body;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			result = new Protocol<Account>();
		}
		return result;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param token
	 * @param uid
	 *            要查看的用户
	 * @return
	 */
	public Protocol<Account> getUserInfo(String token, int uid) {
		// Looks up another user by uid and saves nothing locally. If the network call returns
		// null, that null is returned.
		Protocol<Account> result = new Protocol<Account>();
		try {
			Token userToken = new Token();
			userToken.value = token;
			result = accountNet.getUserInfo(userToken, uid);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return result;
	}

	/**
	 * 判断Email是否已经存在
	 * 
	 * @param email
	 * @return
	 */
	public boolean isEmailExists(String email) {
		return accountNet.isEmailExists(email);
	}

	/**
	 * 判断用户名是否已经存在
	 * 
	 * @param username
	 * @return
	 */
	public boolean isUsernameExists(String username) {
		return accountNet.isUsernameExists(username);
	}

	/**
	 * 刷新延长Token值
	 * 
	 * @param username
	 */
	public boolean keepToken(String username) {
		Token token = getToken(username);
		// A null stored token is still passed to the server. Only a non-null body replaces the
		// saved token; otherwise the old one is kept and false is returned.
		Protocol<Token> result = accountNet.keepToken(token);
		boolean keepSuccess = false;
		if (result != null && result.body != null) {
			keepSuccess = true;
			saveToken(username, result.body);
		}
		return keepSuccess;
	}

	/**
	 * 登陆接口，将该登陆用户的登陆信息保存
	 * 
	 * @param username
	 * @param password
	 * @param isAutoLogin
	 * @param isRememberPwd
	 * @return
	 */
	public Protocol<Account> login(String username, String password, boolean isAutoLogin, boolean isRememberPwd) {
		Protocol<Account> result = null;
		try {
			// Any token already saved for this username is sent along with the credentials.
			Token storedToken = getToken(username);
			result = accountNet.login(username, password, storedToken);

			if (result == null) {
				result = new Protocol<Account>();
			} else {
				if (result != null && result.head != null) {
					// Status -1 removes the saved login record for this username; other failure
					// statuses leave it in place.
					if (result.head.status == -1) {
						deleteLoginRecord(username);
					}
				}
			}
			if (result.body != null) {
				// The login response body is used only for its token, and a second call fetches
				// the full profile with it. When that second call has no body, nothing is saved
				// and the returned Protocol carries the getUserInfo result.
				Token token = result.body.token;
				result = accountNet.getUserInfo(token);
				if (result == null) {
					result = new Protocol<Account>();
				}
				if (result.body != null) {
					// The password and the two flags come from the caller, not the server;
					// saveLoginRecord keeps the password only if isRememberPwd is true.
					result.body.password = password;
					result.body.isAutoLogin = isAutoLogin;
					result.body.isRememberPwd = isRememberPwd;
					result.body.token = token;
					saveToken(result.body.username, token);
					saveLastLoginUsername(result.body.username);
					saveLoginRecord(result.body);
					
					Global.curAccount = result.body;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			result = new Protocol<Account>();
		}
		return result;
	}

	/**
	 * 注销登陆
	 * 
	 * @param username
	 * @return
	 */
	public boolean logout(String username) {
		Token token = getToken(username);
		// Only the server is told; the local token, record and last-login entries remain.
		return accountNet.logout(token);

	}

	/**
	 * 快速注册并登陆
	 * 
	 * @return
	 */
	public Protocol<Account> quickReg() {
		Protocol<Account> result = null;
		try {
			result = accountNet.quickReg();
			if (result == null) {
				result = new Protocol<Account>();
			}
			if (result.body != null) {
				// The server-issued username and password are logged in at once, with auto-login
				// and remember-password both on, so the new account is saved like any other.
				result = login(result.body.username, result.body.password, true, true);
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			result = new Protocol<Account>();
		}
		return result;

	}

	/**
	 * 注册接口，注册成功后调用登陆接口
	 * 
	 * @param username
	 * @param email
	 * @param password
	 * @param nickname
	 * @param gender
	 *            性别
	 * @return
	 */
	public Protocol<Account> reg(String username, String email, String password, String nickname, int gender) {
		Protocol<Account> result = new Protocol<Account>();
		try {
			ProtocolHead head = accountNet.reg(username, email, password, nickname, gender);
			// A positive status counts as success and is followed by a login with both flags on. A
			// status of zero or below is returned in head with no body. A null head gives an empty
			// Protocol.
			if (head != null && head.status > 0) {
				result = login(username, password, true, true);
				if (result == null) {
					result = new Protocol<Account>();
				}
			} else {
				if (head != null && head.status <= 0) {
					result.head = head;
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
			result = new Protocol<Account>();
		}
		return result;

	}

	/**
	 * 保存最近一次登陆用户的相关信息
	 * 
	 * @param account
	 */
	public void saveLoginRecord(Account account) {
		if (account != null) {
			String valueName = Constants.SP_LOGIN_RECORD + "_" + URLConfig.getFlag();
			// Records are keyed by username, so saving the same username again overwrites its
			// earlier record.
			RecordUtil.writeRecord(mContext, valueName, account.username, convertToAccountJsonStr(account));
			// Every saved record also becomes the last-login name.
			saveLastLoginUsername(account.username);
		}
	}

	/**
	 * 保存普通登陆成功后的Token对应关系，如账号=token
	 * 
	 * @param username
	 * @param token
	 */
	public void saveToken(String username, Token token) {
		String valueName = Constants.SP_TOKEN_RECORD + "_" + URLConfig.getFlag();
		// Writes whatever convertToString returns, including null for a null token.
		RecordUtil.writeRecord(mContext, valueName, username, convertToString(token));
	}

	/**
	 * 获取当前用户的默币
	 */
	public int showCoin() {
		Account currentAccount = AccountAPI.getCurrentAccount();
		// -1 means there is no current account; otherwise the current account's token value is
		// sent.
		if (currentAccount == null) {
			return -1;
		}
		return accountNet.showCoin(AccountAPI.getCurrentAccount().token.value);
	}

	/**
	 * 显示足迹
	 * 
	 * @param username
	 * @param page
	 * @return
	 */
	public Protocol<JSONObject> showTrace(String username, int page) {
		Token token = getToken(username);
		return accountNet.showTrace(token, page);
	}

	/**
	 * 上传自定义头像
	 * 
	 * @param username
	 * @param file
	 */
	public Protocol<String> updateCustomAvatart(String username, File file) {
		Token token = getToken(username);
		Protocol<String> result = accountNet.updateCustomAvatart(file, token);
		if (result == null) {
			result = new Protocol<String>();
		}
		// On success the body is the new avatar URL, which is put on the current account and
		// re-saved through changeLoginRecord under the same username.
		if(result!=null&&result.head.status>0){
			Global.curAccount.avatar = result.body;
			changeLoginRecord(username, Global.curAccount);
			String fileName = FileUtil.getFileNameFromDownloadUrl(Global.curAccount.avatar);
			String dirPath = null;
			if(Tools.hasSdCard(mContext)){
				dirPath = Environment.getExternalStorageDirectory() + "/" + Constants.PATH_CUSTOMER_AVATAR;
			}else{
				dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_CUSTOMER_AVATAR;
			}
			FileUtil.sureDirExists(dirPath);
			File targetFile = new File(dirPath+fileName);
			// The uploaded file is copied over the cached avatar only when a cached file with the
			// new URL's name already exists; otherwise getCusAvatar downloads it on next use.
			if(targetFile.exists()){
				targetFile.delete();
				FileUtil.copyFile(file, targetFile);
			}
		}
		return result;
	}

	/**
	 * 更新昵称
	 * 
	 * @param nickname
	 * @param username
	 * @param oldPassword
	 *            原始密码
	 */
	public void updateNickname(final String nickname, final String username, final String oldPassword) {
		// Local only, with no server call.
		Account account = getLoginRecord(username);
		// The change is applied when no password is stored, or when the stored one equals
		// oldPassword; otherwise nothing changes.
		if (account.password == null || account.password.equals(oldPassword)) {
			account.nickname = nickname;
			changeLoginRecord(username, account);
			Global.curAccount.nickname = nickname;
		}
	}

	/**
	 * 用于首次设置密码时
	 * 
	 * @param password
	 * @param username
	 */
	public void updatePassword(final String password, final String username) {
		// Local only: the stored record gets the new password under the same username, and
		// Global.curAccount is updated to match.
		changeLoginRecord(username, null, password);
		Global.curAccount.password = password;
	}

	/**
	 * 更新密码
	 * 
	 * @param newPassword
	 * @param username
	 * @param oldPassword
	 *            原始密码
	 */
	public boolean updatePassword(final String newPassword, final String username, final String oldPassword) {
		boolean updatePwdFlag = false;
		Token token = getToken(username);
		ProtocolHead result = accountNet.updatePassword(newPassword, oldPassword, token);
		// Local state changes only after the server reports a positive status; false leaves the
		// record and the current account as they were.
		if (result != null && result.status > 0) {
			changeLoginRecord(username, null, newPassword);
			Global.curAccount.password = newPassword;
			updatePwdFlag = true;
		}
		return updatePwdFlag;
	}

	/**
	 * 更新系统头像
	 * 
	 * @param username
	 * @param systemAvatarId
	 */
	public boolean updateSysAvatar(String username, int systemAvatarId) {
		boolean isUpdateSuccess = false;
		Token token = getToken(username);
		ProtocolHead result = accountNet.updateSysAvatar(systemAvatarId, token);
		if (result != null && result.status > 0) {
			isUpdateSuccess = true;
			Global.curAccount.systemAvatar = systemAvatarId;
			// Clearing the custom avatar makes convertToAccountJsonStr omit it, so a reloaded
			// record has "" and getAvatar shows the system avatar.
			Global.curAccount.avatar = null;
			changeLoginRecord(username, Global.curAccount);
		}
		return isUpdateSuccess;
	}

	/**
	 * 更新用户城市信息
	 * 
	 * @param username
	 * @param cityId
	 * @return
	 */
	public boolean updateUserCityInfo(String username, int cityId) {
		boolean isUpdateSuccess = false;
		Token token = getToken(username);
		ProtocolHead result = accountNet.updateCityInfo(token, cityId);
		if (result == null) {
			result = new ProtocolHead();
		}
		if (result != null && result.status > 0) {
			isUpdateSuccess = true;
			// The city id is stored in the province field. province is not among the fields
			// convertToAccountJsonStr writes, so it is kept in Global.curAccount rather than in
			// the saved record.
			Global.curAccount.province = cityId;
			changeLoginRecord(username, Global.curAccount);
			// The contains check keeps "city" from being added twice when the city is updated more
			// than once.
			if(!Global.curAccount.hasSelectInfos.contains("city")){
				Global.curAccount.hasSelectInfos.add("city");
			}
		}
		return isUpdateSuccess;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param username
	 *            当前登陆的用户名
	 * @param nickname
	 *            新的用户昵称
	 * @param gender
	 *            新的性别
	 * @param systemAvatar
	 *            新的系统头像ID
	 * @param email
	 *            修改心的邮箱
	 * @return
	 */
	public boolean updateUserInfo(String username, String nickname, int gender, int systemAvatar, String email) {
		boolean isUpdateSuccess = false;
		Token token = getToken(username);
		ProtocolHead result = accountNet.updateUserInfo(nickname, gender, systemAvatar, email, token);
		if (result == null) {
			result = new ProtocolHead();
		}
		if (result != null && result.status > 0) {
			isUpdateSuccess = true;
			// Empty or null nickname and email, a gender of -1 or below and a negative
			// systemAvatar leave those fields unchanged. For example, gender -1 with systemAvatar
			// 2 updates only the avatar id.
			if (nickname != null && !nickname.equals("")) {
				Global.curAccount.nickname = nickname;
			}
			if (email != null && !email.equals("")) {
				Global.curAccount.email = email;
			}
			if (gender > -1) {
				Global.curAccount.gender = gender;
			}
			if (systemAvatar >= 0) {
				Global.curAccount.systemAvatar = systemAvatar;
			}
			changeLoginRecord(username, Global.curAccount);
		}
		return isUpdateSuccess;
	}

	/**
	 * 用于非首次设置用户名时，调用该接口
	 * 
	 * @param username
	 * @param oldUsername
	 */
	public void updateUsername(final String username, final String oldUsername) {
		// Local only: the record, token and last-login entry move from oldUsername to the new
		// name.
		changeLoginRecord(oldUsername, username, null);
		Global.curAccount.username = username;
	}

	/**
	 * 更新用户名
	 * 
	 * @param newUsername
	 * @param oldUsername
	 * @param password
	 */
	public boolean updateUsername(final String newUsername, final String oldUsername, final String password) {
		boolean isUpdateSuccess = false;
		Token token = getToken(oldUsername);
		ProtocolHead result = accountNet.updateUsername(newUsername, password, token);
		if (result != null && result.status > 0) {
			isUpdateSuccess = true;
			// The token stored under oldUsername was sent to the server above, and is moved to the
			// new name here.
			changeLoginRecord(oldUsername, newUsername, null);
			Global.curAccount.username = newUsername;
			Account curAccount = AccountAPI.getCurrentAccount();
			if(curAccount!=null){
				curAccount.isUpdateUsername = true;
				// Unlike the city case, "username" is added with no duplicate check.
				curAccount.hasSelectInfos.add("username");
			}
		}
		return isUpdateSuccess;
	}

	/**
	 * 上传web头像
	 * 
	 * @param username
	 * @param file
	 */
	public Protocol<HashMap<String, String>> uploadAvatarFromWeb(String username,File file) {
		Protocol<HashMap<String, String>> mapProtocol = new Protocol<HashMap<String, String>>();
		Token token = getToken(username);
		Protocol<String> result = accountNet.uploadAvatarFromWeb(file, token);
		HashMap<String, String> map = null;
		// The head is passed through even when parsing fails, so callers read the status from head
		// and find body null.
		mapProtocol.head = result != null ? result.head : null;
		if(result!=null&&result.head!=null&&result.head.msg!=null){
			try {
				// The server's result arrives as a JSON string in head.msg. An avatar key updates
				// the current account and its record, while url and data are copied into the
				// returned map.
				JSONObject jsonObject = new JSONObject(result.head.msg);
				if (jsonObject != null) {
					map = new HashMap<String, String>();
					if (jsonObject.has("avatar")) {
						Global.curAccount.avatar = jsonObject.getString("avatar");
						changeLoginRecord(username, Global.curAccount);
					}
					if (jsonObject.has("url")) {
						map.put("url", jsonObject.getString("url"));
					}
					if (jsonObject.has("data")) {
						map.put("data", jsonObject.getString("data"));
					}
				}
			} catch (JSONException e) {
				Log.printStackTrace(e);
			}
			// Only a message that parsed replaces the cached avatar file with the upload.
			if (map != null) {
				String fileName = FileUtil.getFileNameFromDownloadUrl(Global.curAccount.avatar);
				String dirPath = null;
				if(Tools.hasSdCard(mContext)){
					dirPath = Environment.getExternalStorageDirectory() + "/" + Constants.PATH_CUSTOMER_AVATAR;
				}else{
					dirPath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_CUSTOMER_AVATAR;
				}
				FileUtil.sureDirExists(dirPath);
				File targetFile = new File(dirPath+fileName);
				if(targetFile.exists()){
					targetFile.delete();
					FileUtil.copyFile(file, targetFile);
				}
			}
		}
		mapProtocol.body = map;
		return mapProtocol;
	}

}
