/*
 * Filters events by a bit level from Global.config, queues the accepted ones, and sends them in
 * batches as a JSON array. Events written before any config exists are parked in cacheEvents and
 * replayed by flushSend. count tracks queued events: it rises on each accepted write and drops
 * after each batch send.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.models.Event;
import com.telrelix.gamecenter.sdk.offline.models.EventQueue;
import com.telrelix.gamecenter.sdk.offline.net.EventNet;
import com.telrelix.gamecenter.sdk.offline.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {

	private static EventManager mInstance;
	/**
	 * Holds events written while Global.config is null; filled by canWrite and emptied by
	 * flushSend.
	 */
	private final ArrayList<Event> cacheEvents = new ArrayList<Event>();
	private EventQueue eventQueue;
	private int count = 0;
	private EventNet eventNet;

	public EventManager() {
		eventQueue = new EventQueue();
		eventNet = new EventNet(Global.gameContext);
	}

	/**
	 * Without a config the event is cached and false returned. Otherwise every bit of the event
	 * level must be set in the config level: with config 6 (binary 110), level 4 passes and level
	 * 1 fails, and level 0 always passes.
	 */
	private boolean canWrite(Event event) {
		boolean writable = false;
		try {
			if (Global.config == null) {
				// not active
				cacheEvents.add(event);
			} else {
				int level = event.getLevel();
				if ((level & Global.config.level) == level) {
					writable = true;
				}
			}
			return writable;
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return writable;
	}

	public static synchronized EventManager getInstance() {
		if (mInstance == null) {
			mInstance = new EventManager();
		}
		return mInstance;
	}

	/**
	 * Returns null for a null or empty list; events whose toJSONObject is null are skipped.
	 */
	private JSONArray parseEvents(List<Event> events) {
		if (events != null && events.size() > 0) {
			int length = events.size();
			JSONArray array = new JSONArray();
			// 多个事件
			for (int i = 0; i < length; ++i) {
				Event event = events.get(i);
				JSONObject arg = event.toJSONObject();
				if (arg != null) {
					array.put(arg);
				}
			}
			return array;
		}
		return null;
	}

	private synchronized List<Event> readEvents(int size) {
		return eventQueue.read(size);
	}

	private synchronized void removeEvents(int size) {
		eventQueue.remove(size);
		// Clamps at zero: count 3 with size 5 gives 0.
		if (count > size) {
			count -= size;
		} else {
			count = 0;
		}
	}

	public synchronized void flushSend() {
		Log.i("debug", "flush send log");
		// Each cached event goes back through writeEvent, so the level filter applies once a
		// config is set.
		Iterator<Event> it = cacheEvents.iterator();
		while (it.hasNext()) {
			Event event = it.next();
			if (null != event) {
				writeEvent(event);
			}
		}
		cacheEvents.clear();
	}

	public synchronized int getCount() {
		return count;
	}

	public synchronized void sendEvents(int size) {
		List<Event> events = readEvents(size);
		JSONArray arr = parseEvents(events);
		eventNet.sendEvents(arr);
		// Runs only after sendEvents returns, so if sending throws, the batch stays queued.
		removeEvents(size);
	}

	public synchronized void writeEvent(Event event) {
		if (canWrite(event)) {
			eventQueue.write(event);
			count++;
		}
	}
}
