/*
 * Reports a click as rapid when it comes 1 to 499 ms after the last accepted click; only accepted
 * clicks update the shared static timestamp.
 */
package com.quavatro.ingkee.common;

public class ClickThrottle {
	private static long lastClickTime;

	/**
	 * 判断是否频繁点击 时间间隔为500
	 * 
	 * @return 为快速点击时返回true
	 */
	public static boolean isRapidClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
