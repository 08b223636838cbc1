/*
 * Derives an identifier string from the app's first signing certificate. It takes the SHA-1 of the
 * certificate's encoded form and writes it as upper-case hex pairs joined by colons. The package
 * name is then appended to that string.
 */
package com.welritix.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

class SignatureUtil {

	protected static String getSignedPackageKey(Context context) {
		String packageName = context.getPackageName();
		String signature = getSignature(context, packageName);
		String key = signature + packageName;
		return key;
	}

	protected static String getSignature(Context context, String packageName) {
		// Stays empty if the package or certificate cannot be read, so getSignedPackageKey then
		// returns just the package name.
		String fingerprint = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			// Only the first signature is used when several exist.
			byte[] cert = signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate c = (X509Certificate) cf.generateCertificate(input);
			fingerprint = getFingerprint(c);
		} catch (PackageManager.NameNotFoundException e) {
			fingerprint = "";
		} catch (CertificateException e) {
			fingerprint = "";
		}

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fingerprint.length(); i++) {
			buffer.append(fingerprint.charAt(i));
			// Adds a colon after each odd index except the final character, so "AB12CD" becomes
			// "AB:12:CD".
			if (i > 0 && i % 2 == 1 && i < fingerprint.length() - 1)
				buffer.append(":");
		}
		return buffer.toString();
	}

	static String getFingerprint(X509Certificate c) {
		try {
			return HexEncoder.toHex(sha1(c.getEncoded()));
		} catch (CertificateEncodingException e) {
			return null;
		}
	}

	static byte[] sha1(byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			return digest.digest(data);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	static class HexEncoder {
		public static String toHex(byte[] buf) {
			char DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			final StringBuilder result = new StringBuilder(2 * buf.length);
			for (int i = 0; i < buf.length; i++) {
				// Masking before the shift keeps negative bytes in range: byte -1 gives (0xFF &
				// 0xF0) >> 4 = 15 and 0x0F & -1 = 15, so "FF".
				result.append(DIGITS[(buf[i] & 0xf0) >> 4]);
				result.append(DIGITS[0x0f & buf[i]]);
			}
			return result.toString();
		}
	}
}
