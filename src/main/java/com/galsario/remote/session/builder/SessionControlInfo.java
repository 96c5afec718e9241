package com.galsario.remote.session.builder;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.galsario.fulong.json.FulongServiceTokenJson;

/**
 * A session of limited length, from the service token's session control. duration and elapsed
 * are in seconds, timeoutSec is what was left when the token came, and startTime (uptime
 * milliseconds) is when it came. The presenter marks the notice shown and the time out.
 */
public class SessionControlInfo {
    public final Integer controlValue;
    public final long duration;
    public final long elapsed;
    public final long timeoutSec;
    public final long startTime;
    public final String notice;
    public final String token;
    public boolean noticeShown;
    public boolean timedOut;

    private SessionControlInfo(@NonNull FulongServiceTokenJson.SessionControl control) {
        controlValue = control.control;
        duration = control.duration;
        elapsed = control.elapsed;
        timeoutSec = Math.max(0, control.duration - control.elapsed);
        startTime = SystemClock.uptimeMillis();
        notice = control.notice;
        token = control.token;
    }

    public static SessionControlInfo from(@NonNull FulongServiceTokenJson.SessionControl control) {
        return new SessionControlInfo(control);
    }
}
