/*
 * Holds process-wide SDK state as static fields: the context, config, current account, account and
 * app tables, and ids. A singleton fans Android messages out to registered Handlers.
 * registerHandler, unregisterHandler and both sendMsg overloads all lock the static accounts map.
 * Removals that arrive during a broadcast are queued in removedHandlers and applied by clearCache
 * once the loop ends.
 */
package com.telrelix.gamecenter.sdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.App;
import com.telrelix.gamecenter.sdk.offline.models.Config;

import java.util.ArrayList;

public class Global {
	public static Context gameContext = null;
	private static Global instance = null;

	public static Config config=null;
	public static int type = -1;
	public static boolean hasReady = false;//默认为false
	public static int appId = -1;
	public static int gameId = -1;
	public static App gameboxApp = null;
	public static App curApp = null;

	public static String GAMEBOX_PKG_NAME = "com.letanginc.hijoy";
	public static boolean isQuickReg = false;
	public static final String GOOGLE_PLAY_PKG_NAME="com.android.vending";
	
	public static Account curAccount = null;
	/**
	 * Besides holding accounts, this map is the monitor that serialises handler registration,
	 * removal and broadcasting.
	 */
	public static SparseArray<Account> accounts = new SparseArray<Account>();
	public static final SparseArray<App> apps = new SparseArray<App>();

	public static final int GAMEBOX_APP_ID = 1100; //盒子appId

	public static final int MSG_ADD_FRIEND_SUCCESS=1201;
	public static final int MSG_ADD_FRIEND_FAILED=1202;
	public static final int MSG_RECEIVE_NEW_MSG=1203;
	public static final int MSG_LOGIN_SUCCESS = 1204;
	public static final int MSG_REGISTER_SUCCESS = 1205;
	public static final int MSG_CHANGE_NICKNAME_SUCCESS = 1206;
	public static final int MSG_CHANGE_NICKNAME_FAILED = 1207;
	public static final int MSG_CHANGE_PROVINCE_SUCCESS = 1208;
	public static final int MSG_CHANGE_PROVINCE_FAILED = 1209;

	private Context mContext = null;

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private final ArrayList<Handler> removedHandlers = new ArrayList<Handler>();
	/**
	 * True only while a sendMsg loop runs. It tells unregisterHandler and clearCache whether
	 * handlers may be modified directly.
	 */
	private boolean isSendMsg = false;
	
	private Global(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Runs only outside a broadcast, so handlers removed during sendMsg are dropped once iteration
	 * ends.
	 */
	private void clearCache() {
		if (!isSendMsg) {
			for (int i = 0; i < removedHandlers.size(); i++) {
				Handler handler = removedHandlers.get(i);
				if (handlers.contains(handler)) {
					handlers.remove(handler);
				}
			}
			removedHandlers.clear();
		}
	}
	
	/**
	 * Each handler needs its own Message, because a sent Message belongs to one queue. Only what,
	 * obj, arg1 and arg2 are carried over; a data bundle or replyTo on the source is not.
	 */
	private Message copyMsg(Message source) {
		Message message = new Message();
		message.what = source.what;
		message.obj = source.obj;
		message.arg1 = source.arg1;
		message.arg2 = source.arg2;
		return message;
	}

	/**
	 * Only the first call's context is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static Global getInstance(Context mContext) {
		if (instance == null) {
			instance = new Global(mContext);
		}
		return instance;
	}
	
	public void registerHandler(Handler handler) {
		synchronized (accounts) {
			// A handler already present is not added again, so it gets each broadcast once.
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}
	
	/**
	 * Locking on accounts serializes the broadcasts and handler changes. While isSendMsg is true,
	 * unregisterHandler defers removals to removedHandlers so the loop is not changed under the
	 * iterator.
	 */
	public void sendMsg(int msg) {
		synchronized (accounts) {
			isSendMsg = true;
			if (handlers != null && handlers.size() > 0) {
				for (Handler handler : handlers) {
					handler.sendEmptyMessage(msg);
				}
			}
			isSendMsg = false;
			clearCache();
		}
	}
	
	public void sendMsg(Message msg) {
		synchronized (accounts) {
			isSendMsg = true;
			if (handlers != null && handlers.size() > 0) {
				for (Handler handler : handlers) {
					// A fresh copy is made per handler rather than reusing msg, since the same
					// Message cannot be enqueued twice.
					handler.sendMessage(copyMsg(msg));
				}
			}
			isSendMsg = false;
			clearCache();
		}
	}
	
	/**
	 * Takes the broadcasts' lock, so another thread's broadcast finishes first; a handler that
	 * unregisters inside a broadcast on the same thread is deferred through isSendMsg.
	 */
	public void unregisterHandler(Handler handler) {
		synchronized (accounts) {
			if (isSendMsg) {
				removedHandlers.add(handler);
			} else {
				if (handlers.contains(handler)) {
					handlers.remove(handler);
				}
			}
		}
	}
	
}
