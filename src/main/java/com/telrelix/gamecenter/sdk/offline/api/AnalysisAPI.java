/*
 * Passes each event to the EventManager singleton. Because the static method is synchronized,
 * concurrent callers write one at a time under the AnalysisAPI class lock.
 */
package com.telrelix.gamecenter.sdk.offline.api;

import com.telrelix.gamecenter.sdk.offline.biz.EventManager;
import com.telrelix.gamecenter.sdk.offline.models.Event;

/**
 * 事件接口
 *
 */
public class AnalysisAPI {
	/**
	 * 写event
	 * 
	 * @param event
	 */
	public static synchronized void writeEvent(Event event) {
		EventManager.getInstance().writeEvent(event);
	}
}
