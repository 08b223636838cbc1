/*
 * Maps a page class's full name to the action code CommonAspect logs for it. The static map is
 * keyed by toString(), which returns that class name, and enable() decides per entry whether to
 * log.
 */
package com.quavatro.ingkee.aspect;

import java.util.HashMap;
import java.util.Map;

public enum PvLogConfig {

	HALL_VIEW(
			"com.quavatro.ingkee.ui.main.view.HomeHallHotView",
			"00312100"){
		@Override
		boolean enable() {
			return true;
		}
	},
	
	LOGIN_ACTIVITY(
			"com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
			"00313100"){
		@Override
		boolean enable() {
			return true;
		}
	},
	;

	private static final Map<String, PvLogConfig> pvMap = new HashMap<String, PvLogConfig>();
	static {
		for(PvLogConfig c: values()){
			pvMap.put(c.toString(), c);
		}
	}
	
	PvLogConfig(String key, String action) {
		this.key = key;
		this.action = action;
	}
	
	private String key;
	private String action;

	abstract boolean enable();

	public static PvLogConfig fromKey(String key) {
		return pvMap.get(key);
	}

	public String getAction() {
		return action;
	}
	
	@Override
	public String toString() {
		// Overridden as the lookup key, so toString() does not give the constant name.
		return this.key;
	}

}
