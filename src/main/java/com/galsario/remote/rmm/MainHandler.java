package com.galsario.remote.rmm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Carries the sign-in screen's results to MainActivity: 1 = proxy given, sign in again;
 * 3 = signed in, start the session (data holds the RmmUri); 4 = quit.
 */
public class MainHandler extends Handler {

    private final WeakReference<MainActivity> activity;

    public MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity target = activity.get();
        if (target == null || target.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 1:
                target.restartLogin();
                break;
            case 3:
                target.startSession(msg.getData());
                break;
            case 4:
                target.finish();
                break;
        }
    }
}
