package com.galsario.remote.session.builder;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The app context a desktop session works in (clipboard files, content resolver).
 */
public class SessionContext {
    private final Context context;

    public SessionContext(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public Context getContext() {
        return context;
    }
}
