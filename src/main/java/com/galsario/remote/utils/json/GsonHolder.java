package com.galsario.remote.utils.json;

import com.google.gson.Gson;

/**
 * The app's shared Gson; the same instance the cloud client uses.
 */
public final class GsonHolder {
    private GsonHolder() {
    }

    public static Gson getGson() {
        return com.galsario.fulong.GsonHolder.getGson();
    }
}
