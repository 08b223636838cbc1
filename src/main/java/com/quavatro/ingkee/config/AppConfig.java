/*
 * Process-wide mutable defaults; AppInit overwrites channelCode, adTrackingCode and locale
 * whenever the manifest metadata holds a non-empty value for them.
 */
package com.quavatro.ingkee.config;

public class AppConfig {

	public static String locale = "";

	public static String clientVersion = "IK2.9.50_Android";

	public static String channelCode = "";
	public static String adTrackingCode = "officialsite";

	public static int sampleLimit = 100;
	public static int sampleOffset = 0;

}
