/*
 * Queues delayed work on one background HandlerThread and, when a message fires, batches pending
 * records from DataStore into a bracketed, comma-joined array, compresses it with raw deflate and
 * POSTs it to a URL whose path carries the CRC32 of the compressed body. The schedule methods add
 * at most one message of each kind, and ForwardHandler routes every message back into
 * dispatchMessage on that thread. The three send messages differ only in delay and all end in
 * sendPending. The activation message sends a single GET carrying the device id.
 */
package com.welritix.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.welritix.sdk.util.TDLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ForwardManager {

	private static final String host = "collector.example";
	private static final String baseUrl = "https://" + host + "/";
	private static String fallbackIp = "203.0.113.41";
	private static int urlVersion = 1;

	private static final int MSG_ACTIVATE = 3;
	private static final int MSG_SEND_CHECK = 1;
	private static final int MSG_SEND = 0;
	private static final int MSG_LONG_SEND = 2;

	private static final int ONE_SECOND_MS = 1000;
	private static final int TWO_MINUTES_MS = 1000 * 60 * 2;
	private static final int THIRTY_SECONDS_MS = 1000 * 30;
	private static final int THIRTY_MINUTES_MS = 1000 * 60 * 30;

	private static String certificatePem = "-----BEGIN CERTIFICATE-----\n"
			+ "MIIDyDCCArACCQD9bypp/+5VujANBgkqhkiG9w0BAQUFADCBpDELMAkGA1UEBhMC\n"
			+ "Q04xEDAOBgNVBAgMB0JlaUppbmcxEDAOBgNVBAcMB0JlaUppbmcxGDAWBgNVBAoM\n"
			+ "D1RhbGtpbmdEYXRhLmNvbTEYMBYGA1UECwwPVGFsa2luZ0RhdGEuY29tMRIwEAYD\n"
			+ "VQQDDAl4ZHJpZy5jb20xKTAnBgkqhkiG9w0BCQEWGmhpZXJhcmNoLnBhbkB0ZW5k\n"
			+ "Y2xvdWQuY29tMCAXDTE0MDUxNjA4MzkxMFoYDzIxMTQwNDIyMDgzOTEwWjCBpDEL\n"
			+ "MAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaUppbmcxEDAOBgNVBAcMB0JlaUppbmcx\n"
			+ "GDAWBgNVBAoMD1RhbGtpbmdEYXRhLmNvbTEYMBYGA1UECwwPVGFsa2luZ0RhdGEu\n"
			+ "Y29tMRIwEAYDVQQDDAl4ZHJpZy5jb20xKTAnBgkqhkiG9w0BCQEWGmhpZXJhcmNo\n"
			+ "LnBhbkB0ZW5kY2xvdWQuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\n"
			+ "AQEArssg6Iz/jp1/5I20O0aCUcF7Vqrce6DdwblXCbcT44CRYUSwyGteQfPUYGPA\n"
			+ "/2kyk/H/maK5UC6SkI9TOeDs+CBz1oCvxLUd20kMF3J3FT2XENE3fwCmlcppYpdO\n"
			+ "HTZBn72GyYuVLj4lI3MRm8DZoPzYYj0TaZxrX3qpy8cNV4LC7BiBnJtExqAvB0q7\n"
			+ "fUzeDIKrhkFxPbzOUE5txNwwRLu+/neOQJQ48UPesMH3QbYLhCh+l8f9G6TQ1pND\n"
			+ "dcwACsDrVjFPab0w+N1jeev/k+bd5YLxEaQ3HtZvmgOXBL+kREZyKhctaHqcwbWK\n"
			+ "AwJHQeYmJbzw/V4/NQCIGhnlFQIDAQABMA0GCSqGSIb3DQEBBQUAA4IBAQCRp0QL\n"
			+ "ydMOemUDkk7n+zIPGa1Ndt2BXJYIgzMbpuWI9h2rVXfz7K9k8PZs9stt1S5ek6TQ\n"
			+ "bWxnrQxanyx2jFf4h+erds0jwAcJrDRG8kFcRsLdx/BjKcBG91HjYuC65RD9eyt+\n"
			+ "XzrmdF8UCvDo2LrL+nkAbufd5XnbBa8I7Jucsu2wOkCa8oatnuorgnh/soEL6zcb\n"
			+ "bLgnCqqXUBKCg5U+mS2WFqEoBnJJoeKDRp08T5juhAJNF/EynX63qn9dS3IqxqeZ\n"
			+ "J/urMkKVxUCffyZdbezTeljqaaxsQ8xFSK58TSVYFEr9jAGO+jKUWb0tKMSUr/tN\n"
			+ "82L5ZccC8n6eg0YU\n" + "-----END CERTIFICATE-----";

	private static String charset = "utf-8";
	private static final CRC32 crc = new CRC32();
	/**
	 * Shared by postData and reportActivation; built from the embedded certificate, the host, the
	 * fallback address and port 443.
	 */
	private static final HttpClient2 client = new HttpClient2(certificatePem, host, fallbackIp, 443);

	static HandlerThread forwardThread = new HandlerThread("TDForwardManager");
	static Handler forwardHandler = null;

	static {
		// The thread must be started first: getLooper waits for the looper of a started thread but
		// returns null for one that was never started.
		forwardThread.start();
		forwardHandler = new ForwardHandler(forwardThread.getLooper());
	}

	public static void scheduleSend() {
		// The hasMessages check keeps at most one pending send, so a second call within the second
		// neither adds a message nor pushes the delay back.
		if (!forwardHandler.hasMessages(MSG_SEND)) {
			forwardHandler.sendEmptyMessageDelayed(MSG_SEND, ONE_SECOND_MS);
		}
	}

	public static void scheduleSendCheck() {
		if (!forwardHandler.hasMessages(MSG_SEND_CHECK)) {
			// Polls less often without Wi-Fi: two minutes instead of thirty seconds.
			if (!NetworkUtil.isWifiConnected(SdkContext.appContext)) {
				forwardHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK, TWO_MINUTES_MS);

			} else {
				forwardHandler.sendEmptyMessageDelayed(MSG_SEND_CHECK, THIRTY_SECONDS_MS);
			}
		}
	}

	public static void scheduleActivation() {
		if (!forwardHandler.hasMessages(MSG_ACTIVATE)) {
			forwardHandler.sendEmptyMessageDelayed(MSG_ACTIVATE, ONE_SECOND_MS);
		}
	}

	public static void scheduleLongSend() {
		if (!forwardHandler.hasMessages(MSG_LONG_SEND)) {
			// Thirty-minute delay for records added through recordLongEvent; like the other
			// schedulers, it never resets a timer that is already pending.
			forwardHandler.sendEmptyMessageDelayed(MSG_LONG_SEND, THIRTY_MINUTES_MS);
		}
	}

	/**
	 * Builds "[a,b,c]" by appending each element plus a comma and then dropping the last comma;
	 * elements go in verbatim, with no quoting or escaping. With an empty list the deleteCharAt
	 * would remove the "[" instead, which is why sendPending returns before calling this on an
	 * empty list.
	 */
	static String joinAsArray(List<String> list) {
		StringBuilder buf = new StringBuilder();
		buf.append("[");
		for (String str : list) {
			buf.append(str);
			buf.append(",");
		}
		buf.deleteCharAt(buf.length() - 1);
		buf.append("]");
		return buf.toString();
	}

	static void dispatchMessage(Message msg) {
		// Catching everything here keeps an exception from escaping handleMessage into the looper
		// of the background thread.
		try {
			switch (msg.what) {
			case MSG_SEND:
			case MSG_SEND_CHECK:
			case MSG_LONG_SEND:
				// All three send kinds share one path and differ only in how long they waited.
				sendPending();
				break;
			case MSG_ACTIVATE:
				reportActivation();
				break;
			}
		} catch (Exception e) {
			TDLog.e("Post handleMessage() error : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private static void sendPending() {
		try {

			// Without a network the batch stays in DataStore and a send-check is queued, so this
			// path repeats every thirty seconds or two minutes until a connection appears.
			if (!NetworkUtil.isNetworkAvailable(SdkContext.appContext)) {
				scheduleSendCheck();
				return;
			}

			if (SdkContext.appContext == null)
				return;

			List<String> pendingData = DataStore.getPendingData();
			if (pendingData == null || pendingData.size() <= 0) {
				return;
			}

			// Success or failure is reported back to DataStore; an exception anywhere in this
			// method is logged and dropped, with nothing rescheduled.
			boolean succ = postData(joinAsArray(pendingData));
			if (succ) {
				DataStore.onSendSucceeded();
			} else {
				DataStore.onSendFailed();
			}
			TDLog.i("Send()# success : " + succ);
		} catch (Exception e) {
			TDLog.i("send() error : " + e.getMessage());
		}
	}

	private static boolean postData(String data) {
		TDLog.i("postData()#Send data to server.");
		// The checksum is taken over the compressed bytes, exactly what goes in the body.
		byte[] bytes = deflate(data);
		crc.reset();
		crc.update(bytes);
		try {

			// URL path carries the CRC32 of the compressed body
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(baseUrl);
			// Hex without zero padding: a CRC of 0x0A1B2C3D yields "a1b2c3d", giving a URL of
			// baseUrl + "a1b2c3d/1".
			urlBuilder.append(Long.toHexString(crc.getValue()));
			urlBuilder.append("/" + urlVersion);

			int responseCode = client.post(urlBuilder.toString(), bytes);
			// Only 200 counts as success; any other status, or any exception from the client,
			// yields false.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				TDLog.e("postData()# response status code: " + responseCode);
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	private static void reportActivation() {
		// With no network the activation is dropped rather than rescheduled.
		if (!NetworkUtil.isNetworkAvailable(SdkContext.appContext))
			return;

		String aid = DeviceHelper.getDeviceId(SdkContext.appContext);
		String url = "http://id.example/a/" + aid;

		// The response is not inspected.
		client.sendGet(url);
	}

	private static byte[] deflate(String str) {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		// nowrap true writes raw deflate data with no zlib header or trailer.
		Deflater def = new Deflater(Deflater.BEST_COMPRESSION, true);
		DeflaterOutputStream defStream = null;
		try {
			defStream = new DeflaterOutputStream(byteOut, def);
			defStream.write(str.getBytes(charset));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (defStream != null) {
				try {
					// Closing finishes the stream and flushes the last compressed bytes into
					// byteOut; reading byteOut before this would give a truncated body.
					defStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The stream was given its own Deflater, so closing it does not release the native state;
		// end does.
		def.end();
		return byteOut.toByteArray();
	}

	/**
	 * Expects zlib-wrapped data (nowrap false) and reads it in 2048-byte chunks until end of
	 * stream. Any error, including malformed input, makes it return null, and the Inflater is
	 * ended in every case.
	 */
	public static byte[] inflate(byte[] data) {
		byte[] buf = new byte[2048];
		Inflater inf = new Inflater(false);
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new InflaterInputStream(new ByteArrayInputStream(data), inf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (;;) {
				int len = in.read(buf);
				if (len == -1) {
					break;
				}
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return out.toByteArray();
		} catch (Exception ex) {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			inf.end();
		}
		return null;
	}
}
