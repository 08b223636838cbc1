/*
 * Keeps a list of recent search strings, stored as a JSON array in PrefsCache under the key given
 * to the constructor. getHistory parses that array back into a list. addHistory moves the new term
 * to the front, runs filterEntries and then dedupeEntries, keeps at most ten entries and writes
 * the result back.
 */
package com.quavatro.ingkee.v1.core.manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;

public class SearchHistoryStore {
	
	private final String historyName = "search.history";
	private String cacheKey = "acc.search.history";
	
	public SearchHistoryStore(String key) {
		cacheKey = key;
	}
	
	public ArrayList<String> getHistory() {

		ArrayList<String> bean = new ArrayList<String>();
		String sh = PrefsCache.getInstance().readString(cacheKey, false);
		// A missing key, unparsable JSON or an unreadable element all lead to fewer entries rather
		// than an exception.
		if (sh == null) {
			return bean;
		}
		JSONArray arr = null;
		try {
			arr = new JSONArray(sh);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (arr == null) {
			return bean;
		}
		for (int i = 0; i < arr.length(); i++) {
			try {
				bean.add(arr.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	
	public ArrayList<String> filterEntries(ArrayList<String> bean){
		if (bean == null || bean.size() <= 1) {
			return bean;
		}
		ArrayList<String> tmp = new ArrayList<String>();
		// sHead: last kept entry, sEnd: last non-empty entry seen
		String sHead = "";
		String sEnd = "";
		for (int i = 0; i < bean.size(); i++) {
			String s = bean.get(i);
			if (StringUtils.isEmpty(s)) {
				continue;
			}
			// Drops s only when the last kept entry contains s and the previous entry contains
			// that kept entry. For example ["abc","ab","x"]: "abc" is kept, "ab" is dropped
			// because "abc" contains it, and "x" is kept, giving ["abc","x"].
			if (!sHead.contains(s) || !sEnd.contains(sHead)) {
				tmp.add(s);
				sHead = s;
			}
			// Updated even for dropped entries, so the test compares against the previous
			// non-empty entry, not the previous kept one.
			sEnd = s;
		}
		return tmp;
	}
	

	public void addHistory(final String key) {
		if (StringUtils.isEmpty(key)) {
			return;
		}
		ArrayList<String> bean = getHistory();
		// remove(Object) deletes the first equal entry, so a repeated search moves to the front
		// instead of appearing twice.
		if (bean.contains(key)) {
			bean.remove(key);
		}
		bean.add(0, key);
		bean = filterEntries(bean);
		bean = dedupeEntries(bean);
		// Trims from index 10 onward, leaving the ten newest entries, with the term just added at
		// index 0.
		while (bean.size() > 10) {
			bean.remove(10);
		}
		JSONArray arr = new JSONArray();
		for (String s : bean) {
			arr.put(s);
		}
		PrefsCache.getInstance().saveBytes(cacheKey, arr.toString().getBytes(), false);
		PrefsCache.getInstance().commitEdits();
	}
	

	public ArrayList<String> dedupeEntries(ArrayList<String> bean) {
		if (bean == null || bean.size() <= 1) {
			return bean;
		}
		ArrayList<String> tmp = new ArrayList<String>();
		// sHead: last kept entry, sEnd: last non-empty entry seen
		String sHead = "";
		String sEnd = "";
		for (int i = 0; i < bean.size(); i++) {
			String s = bean.get(i);
			if (StringUtils.isEmpty(s)) {
				continue;
			}
			// The first non-empty entry is always kept.
			if (StringUtils.isEmpty(sHead) && StringUtils.isEmpty(sEnd)) {
				tmp.add(s);
				sHead = s;
			} else {
				if (!s.contains(s) || !s.contains(sEnd)) {
					tmp.add(s);
					sHead = s;
				}
			}
			sEnd = s;
		}
		return tmp;
	}
	
	

}
