/*
 * Declares what the session screen asks of its presenter: building the session's views into a
 * container, following activity and context changes, saving and restoring state into a Bundle, and
 * forwarding touches, display changes and stream events. It also covers quitting and the back key.
 * StartArgs packs the nine values updateSessionInfo needs into one object whose fields are all
 * final, so each update needs a newly built StartArgs.
 */
package com.galsario.remote.session.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionState;

/**
 * Presenter of the session screen, driven by SessionFragment through the fragment lifecycle.
 */
public interface SessionPresenter {

    /**
     * Everything updateSessionInfo needs to show one session.
     */
    class StartArgs {
        public final ServerBean server;
        public final ServerInfoBean serverInfo;
        public final SessionState sessionState;
        public final SessionConfig sessionConfig;
        public final long sessionId;
        public final boolean usePreferredDisplay;
        public final boolean closeOnPause;
        public final boolean interactionLocked;
        /**
         * Boxed so that a missing value can be told apart from every int, including 0; it is the
         * only field marked as nullable.
         */
        @Nullable
        public final Integer displayId;

        /**
         * Stores every argument as given, with no checks or copies; the three adjacent booleans
         * are positional, so passing them in the wrong order still compiles.
         */
        public StartArgs(ServerBean server, ServerInfoBean serverInfo, SessionState sessionState,
                         SessionConfig sessionConfig, long sessionId, boolean usePreferredDisplay,
                         boolean closeOnPause, boolean interactionLocked, @Nullable Integer displayId) {
            this.server = server;
            this.serverInfo = serverInfo;
            this.sessionState = sessionState;
            this.sessionConfig = sessionConfig;
            this.sessionId = sessionId;
            this.usePreferredDisplay = usePreferredDisplay;
            this.closeOnPause = closeOnPause;
            this.interactionLocked = interactionLocked;
            this.displayId = displayId;
        }
    }

    /**
     * Builds the session views into group. Returns false when the server data is missing.
     */
    boolean startSession(Context context, ViewGroup group);

    void attachActivity(Activity activity);

    void detachActivity(Activity activity);

    void saveState(Context context, Bundle bundle);

    void restoreState(Context context, Bundle bundle);

    void onViewDetached(Context context);

    void onContextChanged(Context context);

    void onContextReady(Context context);

    void onContextLost(Context context);

    void onContextReleased(Context context);

    boolean isConnected();

    void onSessionChanged(long sessionId);

    /**
     * Implementations must accept a null event, as the annotation allows.
     */
    void onTouchEvent(@Nullable MotionEvent event);

    void onDisplayChanged(int displayId);

    /**
     * args is marked non-null, so implementations read its fields without a null check.
     */
    void updateSessionInfo(@NonNull StartArgs args);

    void quitSession();

    void onStreamEvent(@NonNull BundleParams params);

    BaseSession getSession();

    void onStreamReady();

    void setSessionHidden(boolean hidden);

    void updateTrackerState(int action);

    boolean onBackPressed();
}
