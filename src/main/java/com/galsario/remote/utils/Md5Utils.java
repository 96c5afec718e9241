/*
 * Produces the MD5 digest of salt followed by text, both encoded in the platform default charset,
 * as 32 lowercase hex characters, two per byte with leading zeros. A missing MD5 algorithm is
 * logged and returns null, while null arguments throw.
 */
package com.galsario.remote.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Md5Utils {
	
	private final static Logger trace = LoggerFactory.getLogger("ST-Utils");

	public static String md5Hex(String salt, String text) {		
		try {
			StringBuilder hexString = new StringBuilder();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(salt.getBytes());				
			md.update(text.getBytes());
			byte[] digest = md.digest();
			for (byte b : digest)
			{
				hexString.append(String.format(Locale.US, "%02x", b));
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e) {
			trace.warn("Exception:\n", e);
			return null;
		}
	}
}
