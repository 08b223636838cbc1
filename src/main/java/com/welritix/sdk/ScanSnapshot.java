/*
 * Holds one Wi-Fi scan result: a timestamp, a count set separately from the item list, and the
 * WifiInfo2 items, with a lazily built lookup map keyed by BSSID.
 */
package com.welritix.sdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ScanSnapshot {
	private int count;
	private long timestamp;
	private List<WifiInfo2> items;
	private Map<String, WifiInfo2> indexMap;

	public int getCount() {
		return this.count;
	}

	/**
	 * Builds the map on the first call or when forced; after setItems the cached map stays stale
	 * until called with true. Duplicate BSSIDs keep the later item, and items must be set first.
	 */
	public Map<String, WifiInfo2> getIndexedMap(boolean forceReindex) {
		if ((forceReindex) || (this.indexMap == null)) {
			this.indexMap = new HashMap();

			for (WifiInfo2 item : this.items) {
				this.indexMap.put(item.getBssid(), item);
			}
		}

		return this.indexMap;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setItems(List<WifiInfo2> items) {
		this.items = items;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public List<WifiInfo2> getItems() {
		return this.items;
	}

	/**
	 * Copies every item into a new LinkedList; the index map is not copied and is rebuilt on
	 * demand.
	 */
	public ScanSnapshot copy() {
		ScanSnapshot snapshotCopy = new ScanSnapshot();
		snapshotCopy.setCount(this.count);
		snapshotCopy.setTimestamp(this.timestamp);
		List itemsCopy = new LinkedList();

		for (WifiInfo2 item : this.items) {
			itemsCopy.add(item.copy());
		}

		snapshotCopy.setItems(itemsCopy);

		return snapshotCopy;
	}
}
