/*
 * Synchronized FIFO of events. read copies the oldest n without removing them, and remove drops up
 * to n from the front; both stop at the queue size, so read(5) on 3 events returns 3.
 */
package com.telrelix.gamecenter.sdk.offline.models;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 待发送事件的先进先出队列
 */
public class EventQueue {
	private final LinkedList<Event> events = new LinkedList<Event>();

	public synchronized void write(Event event) {
		events.add(event);
	}

	/**
	 * 最早的 n 个事件
	 */
	public synchronized List<Event> read(int n) {
		return new ArrayList<Event>(events.subList(0, Math.min(n, events.size())));
	}

	public synchronized void remove(int n) {
		for (int i = 0; i < n && !events.isEmpty(); i++) {
			events.removeFirst();
		}
	}
}
