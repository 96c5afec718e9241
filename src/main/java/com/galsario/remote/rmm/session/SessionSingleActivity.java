/*
 * Hosts one remote session in a single full-screen activity. start() packs the server and config
 * into the intent extras, and onCreate reads them back and shows SessionConnectFragment. The
 * connect fragment is later replaced by showSessionFragment or shown again by updateConnectParams;
 * both put fragments in the same container, tagged by name. Touch, back and user interaction go to
 * whichever of the two fragments attached last. A LoginClient listener is registered only while
 * the activity is resumed, and each of its events marks the session inactive. postUiMessage routes
 * a disconnect through a Handler that finishes the activity.
 */
package com.galsario.remote.rmm.session;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.NavigationCallbacks;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.login.LoginClient;
import com.galsario.remote.rmm.AppResources;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.session.builder.ConnectionInfo;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.tracking.SessionContext;
import com.galsario.remote.utils.ViewUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSingleActivity extends AppCompatActivity {
    private final static Logger LOG = LoggerFactory.getLogger("ST-RemoteView");

    /**
     * Message codes handled by uiCallback. postUiMessage posts MSG_SESSION_DISCONNECTED.
     */
    private final static int MSG_SESSION_DISCONNECTED = 1;
    private final static int MSG_CONNECT_RESULT = 2;
    private TextView statusText;
    /**
     * Holds the last attached SessionFragment or SessionConnectFragment, as set in
     * onAttachFragment. Other fragment types leave it unchanged.
     */
    private Fragment currentFragment;

    public static final String SESSION_ID_EXTRA = "INTENT_KEY_SESSION_ID";

    /**
     * volatile so that a postUiMessage call on another thread sees the handler created in
     * onCreate. Before onCreate it is null, and postUiMessage then does nothing.
     */
    private volatile Handler uiHandler;
    private Handler.Callback uiCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Unregisters the login listener and clears every queued message before finish().
                // This stops later events or messages from acting on a finishing activity.
                case MSG_SESSION_DISCONNECTED: {
                    LOG.info("Session disconnected");
                    final RmmApp rmmApp = (RmmApp) getApplicationContext();
                    rmmApp.getLoginClient().removeListener(loginListener);
                    uiHandler.removeCallbacksAndMessages(null);
                    finish();
                    break;
                }
                case MSG_CONNECT_RESULT: {
                    break;
                }
                default:
                    LOG.warn("Unsupported UI event " + msg.what);
            }
            // Returning true marks every message as handled, unknown codes included, so the
            // Handler's own handleMessage is not called.
            return true;
        }
    };

    /**
     * Kept in a field so the same instance goes to addListener in onResume and to removeListener
     * in onPause and on disconnect.
     */
    private final LoginClient.Listener loginListener = (event, message) -> onSessionEvent(event, message);


    /**
     * Carries the server and config through a Bundle, each keyed by its class's canonical name.
     * fromBundle, toBundle and showConnectFragment all use these keys, so they must stay in step.
     */
    public static class SessionArgs implements Serializable {
        private static final String MAIN_WINDOW_KEY = "INTENT_KEY_MAIN_WINDOW";
        private static final String MULTI_SESSION_KEY = "INTENT_KEY_MULTI_SESSION";
        private static final String DISPLAY_ID_KEY = "INTENT_KEY_DISPLAY_ID";

        @NonNull
        public final ServerBean serverBean;
        @NonNull
        public final SessionConfig serverParams;
        public long displayId;

        /**
         * A missing entry becomes null in the returned args. A value of another type fails the
         * cast with ClassCastException.
         */
        public static SessionArgs fromBundle(@NonNull final Bundle args) throws IllegalArgumentException {
            final ServerBean server = (ServerBean) args.getSerializable(ServerBean.class.getCanonicalName());
            final SessionConfig params = (SessionConfig) args.getSerializable(SessionConfig.class.getCanonicalName());
            return new SessionArgs(server, params);
        }

        public void toBundle(@NonNull final Bundle args) {
            args.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            args.putSerializable(SessionConfig.class.getCanonicalName(), serverParams);
        }

        private SessionArgs(@Nullable final ServerBean server, @Nullable final SessionConfig params) throws IllegalArgumentException {
            this.serverBean = server;
            this.serverParams = params;
        }
    }

    private void parseIntent(Intent intent) throws IllegalArgumentException {
        LOG.trace("intent:{}", intent);
        // An intent without extras is rejected here. onCreate catches the exception and finishes
        // the activity.
        if (intent == null || intent.getExtras() == null) {
            throw new IllegalArgumentException("argument intent or bundle should not be null");
        }

        final SessionArgs args = SessionArgs.fromBundle(intent.getExtras());

        serverBean = args.serverBean;
        serverParams = args.serverParams;
    }

    private void releaseSession() {
        final RmmApp rmmApp = (RmmApp) getApplicationContext();
        rmmApp.setSessionActive(this, false);
    }

    private void onSessionEvent(String event, boolean userAcknowledge) {
        // Both arguments are ignored; every login event simply marks the session inactive.
        // runOnUiThread runs at once when already on the UI thread and otherwise posts the work
        // there.
        runOnUiThread(() -> releaseSession());
    }

    private void showConnectFragment(@Nullable ServerBean server, @NonNull SessionConfig params) {
        LOG.trace("");
        try {
            final FragmentManager fm = getSupportFragmentManager();

            // If a connect fragment is already present under this tag, it is kept as is. A repeat
            // call, for example from updateConnectParams, then does not pass it the new server or
            // config.
            if (fm.findFragmentByTag("SessionConnectFragment") != null) {
                LOG.trace("still show, go skip");
            } else {
                final Fragment fragment = new SessionConnectFragment();

                // Starts from the launch intent's extras and overwrites only the server and config
                // entries, so the other launch extras also reach the fragment. With no extras,
                // nothing is shown.
                final Bundle args = getIntent().getExtras();
                if (args == null) {
                    return;
                }
                args.putSerializable(ServerBean.class.getCanonicalName(), server);
                args.putSerializable(SessionConfig.class.getCanonicalName(), params);

                fragment.setArguments(args);

                // commitAllowingStateLoss lets the commit go through even after
                // onSaveInstanceState. The cost is that the change may not be restored.
                fm.beginTransaction()
                        .replace(AppResources.IdRes.fragment_container, fragment, "SessionConnectFragment")
                        .commitAllowingStateLoss();

            }
        } catch (Exception e) {
            LOG.warn("startConnectFragment show fragment exception :\n", e);
        }
    }

    public static void start(@NonNull Context context, @NonNull ServerBean server, @NonNull SessionConfig params) {
        ((RmmApp) context.getApplicationContext()).getPreferences();
        final Intent intent = new Intent(context, SessionSingleActivity.class);
        final Bundle args = new Bundle();
        new SessionArgs(server, params).toBundle(args);
        // NEW_TASK lets a non-activity context start this activity. CLEAR_TOP with SINGLE_TOP
        // reuses an instance already on top, which then gets onNewIntent instead of onCreate.
        // onNewIntent here only logs, so that instance keeps the arguments it read earlier.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tells the platform not to call onUserLeaveHint on the activity being moved to the
        // background by this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtras(args);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.warn("start SessionSingleActivity error:\n", e);
        } catch (Exception e) {
            LOG.warn("start SessionSingleActivity error :\n", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG.trace("");
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final RmmApp rmmApp = (RmmApp) getApplicationContext();

        RmmPreferences preferences = rmmApp.getPreferences();

        // With autolock off, the screen stays on for the whole session. With autolock on, the
        // device can lock as usual.
        if (!preferences.isAutolockEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            LOG.info("ALLOW LOCK SCREEN");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(AppResources.LayoutRes.activity_session_single);

        // Built with only a callback, so it uses the looper of the calling main thread and
        // dispatches there.
        uiHandler = new Handler(uiCallback);

        statusText = findViewById(AppResources.IdRes.status_text);
        statusText.setVisibility(View.GONE);
        findViewById(AppResources.IdRes.status_icon).setVisibility(View.GONE);

        try {
            parseIntent(getIntent());
        } catch (IllegalArgumentException e) {
            LOG.warn("SessionSingleActivity onCreate exception:\n", e);
            finish();
            return;
        }

        // On recreation the FragmentManager restores the earlier fragment itself, so a connect
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            showConnectFragment(serverBean, serverParams);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.trace("");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.trace("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOG.trace("");
        final RmmApp rmmApp = (RmmApp) getApplicationContext();
        // Paired with onResume, so login events are received only while the activity is resumed.
        rmmApp.getLoginClient().removeListener(loginListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.trace("");
        final RmmApp rmmApp = (RmmApp) getApplicationContext();
        rmmApp.getLoginClient().addListener(loginListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.trace("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LOG.trace("");
        // Clears pending messages so none reaches the handler after destroy.
        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);

        // Only a real finish marks the session inactive. A recreation, for example after a
        // configuration change, leaves it active.
        if (isFinishing()) {
            RmmApp rmmApp = (RmmApp) getApplicationContext();
            rmmApp.setSessionActive(getApplicationContext(), false);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LOG.trace("");
        NavigationCallbacks taskChain = ((RmmApp) getApplication()).getNavigationCallbacks();
        // Tells the navigation callbacks that the activity is ready when the user leaves it;
        // skipped when no callbacks are set.
        if (taskChain != null) taskChain.onActivityReady(this);
    }

    @Override
    public void onUserInteraction() {
        // A null event tells SessionFragment about an interaction that carries no touch data. The
        // navigation callbacks are then told to dismiss.
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).handleTouch(null);
        }
        super.onUserInteraction();
        NavigationCallbacks taskChain = ((RmmApp) getApplication()).getNavigationCallbacks();
        if (taskChain != null) taskChain.onDismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches the session fragment before normal dispatch. The return value comes
        // only from the normal dispatch.
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).handleTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LOG.trace("");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAttachFragment(@NonNull final Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SessionFragment || fragment instanceof SessionConnectFragment) {
            currentFragment = fragment;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LOG.trace("hasFocus:{}", hasFocus);
        if (hasFocus) {
            // Hides the system bars again each time the window regains focus, for example after a
            // dialog closes.
            ViewUtils.hideSystemBars(getWindow().getDecorView());
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly. During a session it
        // calls resumeSession; while connecting it calls closeSession. With neither fragment
        // attached, it does nothing.
        if (currentFragment instanceof SessionFragment) {
            ((SessionFragment) currentFragment).resumeSession();
        } else if (currentFragment instanceof SessionConnectFragment) {
            ((SessionConnectFragment) currentFragment).closeSession();
        }
    }

    /**
     * The current server and config. They are set from the intent in onCreate and replaced by
     * showSessionFragment, and updateConnectParams changes serverBean in place.
     */
    private SessionConfig serverParams;

    private ServerBean serverBean;


    /**
     * Takes a new connection target: it copies the address, port, server id and relay address/port
     * into serverBean, then shows the connect fragment again with a config derived from
     * serverParams. A null connectionInfo keeps the previous address.
     */
    public void updateConnectParams(ConnectionInfo connectionInfo, SessionContext sessionContext) {
        LOG.trace("");

        if (connectionInfo != null) {
            // The bean keeps the direct address as macIP/macPort and the relay's as quicAddr/quicPort.
            serverBean.setMacIP(connectionInfo.getAddress());
            serverBean.setMacPort(connectionInfo.getPort());
            serverBean.setServerId(connectionInfo.getServerId());
            serverBean.setQuicAddr(connectionInfo.getRelayAddress());
            serverBean.setQuicPort(connectionInfo.getRelayPort());
        }

        // Codec type (the session's start retry flag) 3 or 1 gives the primary name with retry 2,
        // and 2 gives the secondary name with retry 3. Type 0, any other value, or a null
        // sessionContext leaves no codec name and retry 1.
        String codecName = null;
        int retry = 1;
        if (sessionContext != null) {
            switch (sessionContext.getStartRetryFlag()) {
                case 3:
                    codecName = getString(AppResources.StringRes.codec_name_primary);
                    retry = 2;
                    break;
                case 2:
                    codecName = getString(AppResources.StringRes.codec_name_secondary);
                    retry = 3;
                    break;
                case 1:
                    codecName = getString(AppResources.StringRes.codec_name_primary);
                    retry = 2;
                    break;
                case 0:
                    break;
            }
        }
        // The derived config turns privacy mode on, sets the retry and codec name chosen above,
        // and resets the reconnect count to 0. serverParams itself is not reassigned.
        SessionConfig serverParam = SessionConfig.Builder.copyOf(serverParams)
                .setPrivacyModeFlag(true)
                .setRetry(retry)
                .setCodecName(codecName)
                .setReconnectCount(0)
                .build();

        showConnectFragment(serverBean, serverParam);
    }

    /**
     * Whatever the caller sends ends in a disconnect. The message always uses
     * MSG_SESSION_DISCONNECTED, which finishes the activity, and the Bundle travels as obj but the
     * handler never reads it. Before onCreate, the call is dropped.
     */
    public void postUiMessage(Bundle data) {
        if (uiHandler != null) {
            LOG.trace("");
            uiHandler.obtainMessage(MSG_SESSION_DISCONNECTED, data).sendToTarget();
        }
    }

    public void showSessionFragment(
        long sessionId,
        ServerBean server,
        ServerInfoBean serverInfo,
        SessionConfig params,
        SessionState state
    ) {
        LOG.trace("");
        try {
            final FragmentManager fm = getSupportFragmentManager();

            // Skipped if a SessionFragment is already present. serverBean and serverParams are
            // replaced only when a new fragment is added, and later updateConnectParams calls
            // build on these values.
            if (fm.findFragmentByTag("SessionFragment") != null) {
                LOG.trace("still show, go skip");
            } else {
                serverBean = server;
                serverParams = params;

                final Fragment fragment = SessionFragment.newInstance(
                    new SessionFragment.SessionArgs.SessionArgsBuilder()
                        .setSessionId(sessionId)
                        .setServerBean(server)
                        .setServerInfo(serverInfo)
                        .setBuilderOption(serverParams)
                        .setSessionOption(state)
                        .build()
                );

                fm.beginTransaction()
                    .replace(AppResources.IdRes.fragment_container, fragment, "SessionFragment")
                    .commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure while creating or committing the fragment finishes the activity.
            finish();
            LOG.warn("showSessionFragment show fragment exception :\n", e);
        }
    }
}
