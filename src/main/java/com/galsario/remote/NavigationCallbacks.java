/*
 * Callbacks for session start and end, for an Activity becoming ready, and for dismissal.
 */
package com.galsario.remote;

import android.app.Activity;

public interface NavigationCallbacks {
    void onSessionStart(String uid, String name, String key);
    void onSessionEnd(String uid, String name, String key);
    void onActivityReady(Activity activity);
    void onDismiss();
}
