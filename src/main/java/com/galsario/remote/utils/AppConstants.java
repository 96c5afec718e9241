/*
 * Holds app-wide constant values plus small static helpers: a SHA-1 hex digest of a string, the
 * context's default SharedPreferences, and fixed build-type flags.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConstants {
	public static final String KEY = "YOUR_16_BYTE_KEY";

	public static final String ENCODED_DATA = "LHHCHk@OCfjpijhF8v1C@PDG@@NB@P9@LHHCBfJB@PD@u3Llnf[mFr7USMcDq0F61`4VPwp`bjXtwOBTX8deb`Ewoj2ijPD2DTub4{k44cks2Tr7G@JXDTXCPIRXCWkFBjd.FiUeMllDoY1NccILbJ4gn1DBpNkon[`squHn8WI.Qod4vG{L*mopBrv*SO3dqfq{lsko7MRO1GBTL{TIRjC@DDmt*0vuoTlk5qo0nVoDUN*o`oQowT5H`MpoVCB6J85EVYH2I4XTINRKtFgT6SQN`mlVLxHkqtTRvbb@Qib6yvJv[146glT.OXgnN469HHWq3HR7JlK5*[3[WdtMCc1fe4Q0k5@pUx6TeC5SXEQ5oGV5cgInkBjPmIBqMh`BhPHE@P@C";
	public static final byte[] KEY_BYTES = new byte[]{ 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
	};

	
    private final static Logger trace = LoggerFactory.getLogger("ST-Main");
    
	/**
	 * Digests the platform-default-charset bytes of data and hex-encodes them through HexUtils2.
	 * Any exception, including one from a null data, is logged and turns into a null return.
	 */
	public static String sha1Hex(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data.getBytes());
            return HexUtils2.toHex(md.digest());
		}
		catch (Exception e) {
            trace.warn("Exception:\n", e);
			return null;
		}
	}
	
	public static final SharedPreferences getDefaultPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Both flags are constants, so every caller branching on them always takes the same path.
	 */
	public static final boolean isDebugBuild() {
		return true;
	}
	
	public static final boolean isReleaseBuild() {
		return false;
	}
	
}
