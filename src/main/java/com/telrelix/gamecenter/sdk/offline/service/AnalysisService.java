/*
 * Runs one worker thread from onCreate until onDestroy. The worker loads the config into
 * Global.config and calls flushSend, then every 30 seconds sends as many events as getCount
 * reports. onDestroy interrupts the worker, which ends either the sleep or the loop.
 */
package com.telrelix.gamecenter.sdk.offline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.biz.ConfigBiz;
import com.telrelix.gamecenter.sdk.offline.biz.EventManager;

/**
 * 统计服务：读取配置，发送配置到达前缓存的事件，之后定时发送队列中的事件，直到服务销毁
 */
public class AnalysisService extends Service {
	private static final long SEND_INTERVAL = 30 * 1000;

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses any bind.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		worker = new Thread() {
			public void run() {
				Global.config = new ConfigBiz(AnalysisService.this).loadConfig();
				EventManager manager = EventManager.getInstance();
				manager.flushSend();
				try {
					// An interrupt that arrives during sendEvents sets the flag tested here. One
					// that arrives during sleep throws and leaves through the catch.
					while (!isInterrupted()) {
						manager.sendEvents(manager.getCount());
						sleep(SEND_INTERVAL);
					}
				} catch (InterruptedException e) {
					// 服务已销毁
				}
			}
		};
		worker.start();
	}

	@Override
	public void onDestroy() {
		worker.interrupt();
		super.onDestroy();
	}
}
