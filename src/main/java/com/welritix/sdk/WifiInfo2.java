/*
 * Mutable record for one Wi-Fi access point: SSID, BSSID, signal strength and two byte-sized
 * attributes, with a field-by-field copy used by ScanSnapshot.copy.
 */
package com.welritix.sdk;

public class WifiInfo2 {
	private String ssid;
	private String bssid;
	private byte rssi;
	private byte encryption;
	private byte mode;

	/**
	 * Defaults are an empty SSID, an all-zero BSSID, rssi -127, and encryption and mode both set
	 * to 1.
	 */
	public WifiInfo2() {
		this.ssid = "";
		this.bssid = "00:00:00:00:00:00";
		this.rssi = -127;
		this.encryption = (byte) 1;
		this.mode = (byte) 1;
	}

	public WifiInfo2(String ssid, String bssid, byte rssi, byte encryption, byte mode) {
		this.ssid = ssid;
		this.bssid = bssid;
		this.rssi = rssi;
		this.encryption = encryption;
		this.mode = mode;
	}

	public String getSsid() {
		return this.ssid;
	}

	public void setRssi(byte rssi) {
		this.rssi = rssi;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return this.bssid;
	}

	public void setEncryption(byte encryption) {
		this.encryption = encryption;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public byte getRssi() {
		return this.rssi;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getEncryption() {
		return this.encryption;
	}

	public byte getMode() {
		return this.mode;
	}

	/**
	 * Strings are immutable and the other fields are bytes, so the copy shares no mutable state
	 * with the original.
	 */
	public WifiInfo2 copy() {
		WifiInfo2 info = new WifiInfo2(this.ssid, this.bssid, this.rssi, this.encryption, this.mode);

		return info;
	}
}
