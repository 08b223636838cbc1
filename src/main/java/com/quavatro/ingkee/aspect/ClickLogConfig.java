/*
 * Table of click events to log. Each constant binds a screen class name and a view id to an action
 * code and a body. A static map indexes the constants by the class name followed by the view id,
 * so ClickTraceAspect can look up a click. The per-constant enable() decides whether an entry is
 * logged.
 */
package com.quavatro.ingkee.aspect;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.model.log.LogReporter;

import java.util.HashMap;
import java.util.Map;

public enum ClickLogConfig {

	/**
	 * The four login buttons share one action code and differ only in body.
	 */
	LOGIN_WEIBO(
			"com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
			"00313200",
			R.id.btn_sina,
			"weibo"){
		@Override
		boolean enable() {
			return true;
		}
	},
	
	LOGIN_WEIXIN(
			"com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
			"00313200",
			R.id.btn_wechat,
			"weixin"){
		@Override
		boolean enable() {
			return true;
		}
	},
	
	LOGIN_QQ(
			"com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
			"00313200",
			R.id.btn_qq,
			"qq"){
		@Override
		boolean enable() {
			return true;
		}
	},
	
	LOGIN_PHONE(
			"com.quavatro.ingkee.v1.ui.activity.login.LoginActivity",
			"00313200",
			R.id.btn_phone,
			"phone"){
		@Override
		boolean enable() {
			return true;
		}
	},
	
	/**
	 * The body is built by LogReporter while the enum initializes, so LogReporter must be usable
	 * the first time this enum is loaded.
	 */
	CLIENT_HOME_LIVE(
			"com.quavatro.ingkee.ui.main.HomeView",
			"01321100",
			R.id.img_room,
			LogReporter.getInstance().joinFields("1000","")) {

		@Override
		boolean enable() {
			return true;
		}

	},
	
	CLICK_LIVE_FLASH_LIGHT(
			"com.quavatro.ingkee.ui.room.fragment.CreateRoomFragment",
			"01321100",
			R.id.btn_flashlight,
			LogReporter.getInstance().joinFields("1210","")) {

        @Override
        boolean enable() {
            return true;
        }

    },
    
    CLICK_LIVE_SWITCH_CAMERA(
			"com.quavatro.ingkee.ui.room.fragment.CreateRoomFragment",
			"01321100",
			R.id.btn_switchcamera,
			LogReporter.getInstance().joinFields("1220","")) {

        @Override
        boolean enable() {
            return true;
        }

    },
    
    CLICK_LIVE_SWITCH_BEAUTIFUL_FACE(
			"com.quavatro.ingkee.ui.room.fragment.CreateRoomFragment",
			"01321100",
			R.id.btn_switch_beautiful_face,
			LogReporter.getInstance().joinFields("1230","")) {

        @Override
        boolean enable() {
            return true;
        }

    },
    
    CLICK_LIVE_FINISH_BACKTOINDEX(
			"com.quavatro.ingkee.ui.room.view.LiveFinishView",
			"01321100",
			R.id.btn_finish,
			LogReporter.getInstance().joinFields("1110","")) {

        @Override
        boolean enable() {
            return true;
        }

    },

	;

	/**
	 * Keys come from toString(), e.g. the LoginActivity class name followed by the int value of
	 * R.id.btn_qq; two entries producing the same string would keep only the later one.
	 */
	private static final Map<String, ClickLogConfig> clickMap = new HashMap<String, ClickLogConfig>();
	static {
		for(ClickLogConfig c: values()){
			clickMap.put(c.toString(), c);
		}
	}
	
	ClickLogConfig(String key, String action, int viewId, String body) {
		this.key = key;
		this.action = action;
		this.viewId = viewId;
		this.body = body;
	}
	
	private String key;
	private String action;
	private int viewId;
	private String body;

	abstract boolean enable();

	public static ClickLogConfig fromKey(String key) {
		return clickMap.get(key);
	}

	public String getAction() {
		return action;
	}

	public String getBody() {
		return body;
	}
	
	@Override
	public String toString() {
		return this.key+this.viewId;
	}

}
