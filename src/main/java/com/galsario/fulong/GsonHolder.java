package com.galsario.fulong;

import com.google.gson.Gson;

/**
 * The one Gson the Fulong client parses and writes its JSON with.
 */
public final class GsonHolder {
    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
