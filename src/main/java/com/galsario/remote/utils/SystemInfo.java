package com.galsario.remote.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Facts about this device.
 */
public final class SystemInfo {

    private SystemInfo() {
    }

    /**
     * The name the user gave the device, or its model when it has none.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }
}
