/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package com.valrotec.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncoder {
	
	public static String md5(String input) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(input.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				int c = b & 0xFF;
				String element = Integer.toHexString(c);
				// toHexString drops leading zeros, so byte 0x0a gives "a" and is padded to "0a",
				// keeping two digits per byte.
				if (element.length() == 1) {
					sb.append("0");
				}
				sb.append(element);
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}
}
