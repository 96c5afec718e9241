/*
 * Runs the connection phase of a remote session started from an RmmUri. onCreate accepts the
 * launch only when the URI is present, passes RmmUri.isValid and its origin passes
 * RmmWhitelist.isAllowed; otherwise it finishes the host activity. handleUriLaunch turns the
 * launch parameters, or a ServerBean found in the arguments, into serverBean and a SessionConfig,
 * and onCreateView connects once through the activity-scoped ConnectorViewModel. Results pass from
 * connectorStateObserver to a ConnectorViewDispatcher wrapping sessionCallback, whose listener
 * answers prompts by filling the ServerBean, storing credentials and calling resumeConnect. When
 * the session is ready, SessionSingleActivity shows the session fragment, and serverBean,
 * serverInfo and handledUriLaunch survive recreation through the saved-instance bundle.
 */
package com.galsario.remote.rmm.session;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.rmm.RmmApp;
import com.galsario.remote.rmm.RmmUri;
import com.galsario.remote.rmm.RmmWhitelist;
import com.galsario.remote.rmm.dialog.ProxyAuthorizationDialog;
import com.galsario.remote.rmm.preference.RmmPreferences;
import com.galsario.remote.session.SessionDataStore;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.connector.mvvm.model.ConnectorResult;
import com.galsario.remote.session.connector.mvvm.model.ConnectResult;
import com.galsario.remote.session.connector.mvvm.view.ConnectorViewDispatcher;
import com.galsario.remote.session.connector.mvvm.viewmodel.ConnectorViewModel;
import com.galsario.remote.utils.SystemInfo;

import app.ui.binding2.ConstraintBinding;
import com.galsario.remote.session.connector.factory.ConnectorViewModelFactory;
import fragment.view.ConnectorViewListener;
import app.session.dialog.SessionDialogPresenter;
import app.session.dialog.SessionDialogView;
import quality.VideoQualityLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionConnectFragment extends Fragment {
    private final Logger logger = LoggerFactory.getLogger("ST-Remote");

    /**
     * Assigned only in onCreateView, so the listeners below assume the view has been created
     * before any connector event arrives.
     */
    private ConnectorViewModel     connectorViewModel;
    /**
     * Created in onCreate only for an accepted launch; it stays null after a rejected one, and the
     * observer then drops every result.
     */
    private ConnectorViewDispatcher connectorView;

    /**
     * Makes only the first onCreateView of this instance start a connection; later view
     * recreations just observe the view model again.
     */
    private boolean  firstView               = true;
    /**
     * Written to the saved-instance bundle under "mHadHandleUriLaunch" and read back in
     * restoreState.
     */
    private boolean  handledUriLaunch        = false;
    /**
     * Non-null only when onCreate accepted the launch; onSessionReady reads its callback, token
     * and session id without a null check.
     */
    private RmmUri   rmmLaunchParams;
    private ServerBean   serverBean;
    private SessionConfig   serverInfo;

    /**
     * Persists per-machine credentials keyed by the ServerBean's MacUid; created first in onCreate
     * so the listeners can use it.
     */
    private PreferenceCredentialStore sessionSettingsStore;



    /**
     * Ignores null results and any result that arrives while no dispatcher exists, so a rejected
     * launch never reaches the dialogs.
     */
    private final Observer<ConnectorResult<ConnectResult>> connectorStateObserver = new Observer<ConnectorResult<ConnectResult>>() {
        @Override
        public void onChanged(@Nullable ConnectorResult<ConnectResult> connectorResult) {
            if (connectorResult == null) {
                return;
            }
            final ConnectorViewDispatcher dispatcher = connectorView;

            if (dispatcher == null) {
                return;
            }
            dispatcher.dispatch(connectorResult);
        }
    };


    /**
     * Looks the dialog up by tag in the activity's fragment manager, dismisses it and, if it is
     * still added, removes it with commitAllowingStateLoss so removal also works after state was
     * saved. Any exception, such as a detached fragment or a tag held by a non-dialog fragment, is
     * logged instead of thrown.
     */
    private void dismissDialog(String tag) {
        logger.trace("tag:{}", tag);
        try {
            DialogFragment dlg = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (dlg != null) {
                dlg.dismiss();
                if (dlg.isAdded()) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(dlg).commitAllowingStateLoss();
                }
            } else {
                logger.trace("can't find fragment tag:{}", tag);
            }
        } catch (Exception e) {
            logger.error("dismissDialog exception:\n", e);
        }
    }

    /**
     * Answers connector prompts; it must be declared above sessionCallback, because field
     * initializers run in textual order and the presenter would otherwise receive null.
     */
    private final SessionListener connectingEventListener = new SessionListener() {
        // The positive button installs a fresh state listener from RmmApp before retrying; any
        // other button retries with the current listener.
        private void onDialogResult(int id, long timeout) {
            if (id == DialogInterface.BUTTON_POSITIVE) {
                // setup a new state listener
                connectorViewModel.setStateListener(((RmmApp) (getActivity().getApplication())).getStateListener());
            }
            connectorViewModel.retry();
        }

        @Override
        public void onConnecting() {
            // The connecting event ends the host activity directly.
            getActivity().finish();
        }

        @Override
        public void onConnected() {
            logger.trace("");
            // Progress is dismissed first; sessionCallback.onSessionResumed then calls retry on
            // the view model through its override below.
            sessionCallback.dismissConnectionProgress();
            sessionCallback.onSessionResumed();
        }

        @Override
        public ProxyAuthorizationDialog.ResultListener getErrorDialog() {
            return (id, timeout) -> {
                onDialogResult(id, timeout);
            };
        }

        // keyFrame works as three states: null leaves the stored credential untouched, TRUE stores
        // the payload as the key (creating a credential if none exists), FALSE clears the key of
        // an existing credential and creates nothing. The ticket is set in every case.
        @Override
        public void onFrame(@NonNull SessionListener.FrameData frame) {
            logger.trace("");

            ServerBean sb = connectorViewModel.getServerBean();
            // Returning here skips resumeConnect, so the connection stays paused.
            if (sb == null) {
                logger.error("CONNECTING_EVENT_PASSWORD_CONFIRM error ServerBean is null");
                return;
            }
            // SessionCredential set keyFrame memory
            if (frame.keyFrame != null) {
                final String uid = sb.getMacUid();
                final SessionCredential credential = sessionSettingsStore.read(uid);
                if (credential != null) {
                    if (Boolean.TRUE.equals(frame.keyFrame)) {
                        sessionSettingsStore.save(credential.setKey(frame.payload));
                    } else {
                        sessionSettingsStore.save(credential.setKey(null));
                    }
                } else {
                    if (Boolean.TRUE.equals(frame.keyFrame)) {
                        sessionSettingsStore.save(new SessionCredential(uid).setKey(frame.payload));
                    }
                }
            }

            // startSession local for memory
            sb.setTicket(frame.payload);

            // Called only after the ticket is set on the ServerBean returned by the view model.
            connectorViewModel.resumeConnect();
        }

        // Mirrors onFrame with cancelable as the switch: title is saved as the username, message
        // as the password and detail as the token. For example cancelable FALSE with a stored
        // credential wipes all three, while null keeps them.
        @Override
        public void onSessionInfo(@NonNull SessionListener.SessionInfo info) {
            logger.trace("");
            ServerBean sb = connectorViewModel.getServerBean();
            if (sb == null) {
                logger.error("CONNECTING_EVENT_OSC_CONFIRM handleConnectingEventMessage error mServerListItem is null");
                return;
            }

            if (info.cancelable != null) {
                // SessionCredential set user & password memory
                final String uid = sb.getMacUid();
                final SessionCredential credential = sessionSettingsStore.read(uid);
                if (credential != null) {
                    if (Boolean.TRUE.equals(info.cancelable)) {
                        sessionSettingsStore.save(credential.setUsername(info.title).setPassword(info.message).setToken(info.detail));
                    } else {
                        sessionSettingsStore.save(credential.setUsername(null).setPassword(null).setToken(null));
                    }
                } else {
                    if (Boolean.TRUE.equals(info.cancelable)) {
                        sessionSettingsStore.save(new SessionCredential(uid).setUsername(info.title).setPassword(info.message).setToken(info.detail));
                    }
                }
            }

            // startSession local for memory
            sb.setMacOsAcct(info.title);
            sb.setMacOsPwd(info.message);
            sb.setMacOsDomain(info.detail);
            // Clears any personal code left by an earlier onInput, so the account login is not
            // sent with a stale code.
            sb.setMacPersonalCode(null);

            connectorViewModel.resumeConnect();
        }

        @Override
        public void onInput(@NonNull SessionListener.InputData confirm) {
            logger.trace("");
            ServerBean sb = connectorViewModel.getServerBean();
            if (sb == null) {
                logger.error("CONNECTING_EVENT_PSC_CONFIRM handleConnectingEventMessage error ServerBean is null");
                return;
            }

            // startSession local for memory
            sb.setMacPersonalCode(confirm.payload);

            connectorViewModel.resumeConnect();
        }

        @Override
        public void onTimeout(long versionKey) {
            logger.trace("");
            // A missing SessionConfig is skipped, but resumeConnect still runs.
            final SessionConfig info = connectorViewModel.getSessionConfig();
            if (info != null) {
                info.setEncrypted(true);
            }
            connectorViewModel.resumeConnect();
        }
    };

    /**
     * The presenter gets the host activity through getSessionHost on each use rather than holding
     * a reference, plus the listener above.
     */
    private final SessionDialogView sessionCallback = new SessionDialogPresenter(this::getSessionHost,
            connectingEventListener) {
        @Override
        public boolean isServerSupported(@NonNull ServerBean server, int feature) {
            log.trace("");
            return false;
        }

        @Override
        public void onSessionResumed() {
            log.trace("");
            super.onSessionResumed();
            // Retries after the presenter's own resume handling.
            connectorViewModel.retry();
        }

        // Returns early if getActivity() is null. Otherwise it reports the start to the launch callback,
        // then opens the session screen.
        @Override
        public void onSessionReady(long id) {
            log.trace("sessionId:{}", id);
            super.onSessionReady(id);

            if (getActivity() == null) {
                return;
            }

            ((RmmApp) getActivity().getApplication()).getSessionCallback().start(
                    rmmLaunchParams.getCallback(),
                    rmmLaunchParams.getToken(),
                    rmmLaunchParams.getSessionId());
            ServerBean sessionServerBean;
            ServerInfoBean sessionServerInfo;
            SessionState sessionState;
            BaseSession session = connectorViewModel.getSession();

            // A non-null session is taken to be a SessionDesktop, and its server bean, server info
            // and auto-login state go to the session screen; without a session, empty defaults are
            // passed.
            if (session != null) {
                SessionDesktop sessionDesktop = (SessionDesktop) session;
                sessionServerBean = sessionDesktop.serverBean;
                sessionServerInfo = sessionDesktop.serverInfoBean;
                sessionState = sessionDesktop.sessionAutoLogin;
            } else {
                sessionServerBean = new ServerBean();
                sessionServerInfo = new ServerInfoBean();
                sessionState = new SessionState.SessionStateBuilder().build();
            }

            // For categories 34, 35 and 42 only, the launch hostname is mapped to the MacUid of
            // the session's server bean, which is a fresh bean's value when no session existed.
            if (serverBean.getCategory() == 34
                    || serverBean.getCategory() == 35
                    || serverBean.getCategory() == 42) {
                SessionDataStore.INSTANCE.saveMacUid(serverBean.getHostname(), sessionServerBean.getMacUid());
            }
            ((SessionSingleActivity) getActivity()).showSessionFragment(id, sessionServerBean, sessionServerInfo, serverInfo, sessionState);
        }

        @Override
        public void onSessionClosed() {
            // Finishes the host only if the fragment is still attached.
            log.trace("");
            super.onSessionClosed();
            final Activity ctx = getActivity();
            if (ctx != null) {
                ctx.finish();
            }
        }
    };

    /**
     * Returns null once the fragment is detached, so the presenter may see null.
     */
    private FragmentActivity getSessionHost() {
        return getActivity();
    }

    /**
     * Runs only for an accepted launch and only once per handled state. A ServerBean passed in the
     * arguments wins; otherwise one is built from the URI.
     */
    private void handleUriLaunch(@NonNull Bundle argument) {
        if (rmmLaunchParams == null) {
            return;
        }
        if (handledUriLaunch) {
            logger.trace("had already handled URI launch, skip");
            return;
        }
        serverBean = (ServerBean) argument.getSerializable(ServerBean.class.getCanonicalName());

        // Example: a non-empty SOS code gives category 10 with the SOS code as hostname; an empty
        // one keeps the token as hostname, uses category 9 and the session password as relay code.
        // Either way the resolution mode becomes the type name.
        if (serverBean == null) {
            // need query ServerBean
            serverBean = new ServerBean();
            serverBean.setHostname(rmmLaunchParams.getToken());
            if (!TextUtils.isEmpty(rmmLaunchParams.getSosCode())) {
                serverBean.setCategory(10);
                serverBean.setHostname(rmmLaunchParams.getSosCode());
            } else {
                serverBean.setCategory(9);
                serverBean.setRelayCode(rmmLaunchParams.getSessionPassword());
            }
            serverBean.setTypeName(rmmLaunchParams.getResolutionMode());
        }

        // May be null when the arguments carry no SessionConfig; it is passed straight to copyOf
        // below.
        serverInfo = (SessionConfig) argument.getSerializable(SessionConfig.class.getCanonicalName());
        String displayName = rmmLaunchParams.getDisplayName();
        // Without a display name in the URI, the device name is used.
        if (displayName == null) {
            displayName = SystemInfo.getDeviceName(getContext());
        }

        RmmPreferences pref = ((RmmApp) (getActivity().getApplication())).getPreferences();


        int drawMode = 0;   // 0(NORMAL) 1(DrawOver) 3(DrawOverBlack)
        // The black-screen setting counts only with draw-over on: draw-over off gives 0 whatever
        // black screen is, on with black gives 3, on without black gives 1.
        if (pref.isDrawOverEnabled()) {    // checked bDrawOver
            if (pref.isBlackScreenEnabled()) { // black screen
                drawMode = 3;
            } else {
                drawMode = 1;
            }
        } else {
            drawMode = 0;
        }
        // config mobile information to server
        int videoQuality = VideoQualityLevel.toCode(pref.getVideoQuality());
        // Rebuilds the config with session type 0, RMM mode on, the draw mode and video quality
        // code from preferences, and the fixed client version.
        serverInfo = SessionConfig
                .Builder
                .copyOf(serverInfo)
                .setSessionType(0)
                .setDisplayName(displayName)
                .setRmmMode(true)
                .setDrawMode(drawMode)
                .setVideoQuality(videoQuality)
                .setClientVersion(50659840)
                .build();
        // Set only after the config is built, so an exception above leaves the flag false.
        handledUriLaunch = true;
    }

    /**
     * Only keys present in the bundle overwrite fields; a null bundle also skips restoring
     * dialogs.
     */
    private void restoreState(Bundle argument) {
        logger.trace("");
        if (argument == null) {
            return;
        }
        if (argument.containsKey(ServerBean.class.getCanonicalName())) {
            serverBean = (ServerBean) argument.getSerializable(ServerBean.class.getCanonicalName());
        }
        if (argument.containsKey(SessionConfig.class.getCanonicalName())) {
            serverInfo = (SessionConfig) argument.getSerializable(SessionConfig.class.getCanonicalName());
        }
        // This key must match the one written in onSaveInstanceState.
        if (argument.containsKey("mHadHandleUriLaunch")) {
            handledUriLaunch = argument.getBoolean("mHadHandleUriLaunch");
        }

        sessionCallback.restoreDialogs(argument);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionSettingsStore = new PreferenceCredentialStore(getContext());

        // The fragment requires arguments; the URI is read under RmmUri's simple name while the
        // beans use canonical names.
        Bundle arg = getArguments();
        final RmmUri rmmLaunchUri = arg.getParcelable(RmmUri.class.getSimpleName());

        final boolean isRmmLaunch = rmmLaunchUri != null && RmmUri.isValid(rmmLaunchUri) && RmmWhitelist.isAllowed(rmmLaunchUri.getOrigin());
        if (isRmmLaunch) {
            rmmLaunchParams = rmmLaunchUri;
        } else {
            // Returning here leaves connectorView and serverBean unset, so no result is dispatched
            // and onCreateView starts no connection.
            logger.warn("RMM invalid launch, terminate APP directly");
            getActivity().finish();
            return;
        }
        connectorView = new ConnectorViewDispatcher(new ConnectorViewListener(sessionCallback));


        // Runs before restoreState: on recreation a new instance starts with the flag false,
        // converts the launch again, and the saved serverBean, serverInfo and flag then replace
        // those values.
        handleUriLaunch(arg);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final ConstraintBinding b = ConstraintBinding.inflate(inflater, container, false);

        // Scoped to the activity, so the same view model and its connection outlive this
        // fragment's view.
        connectorViewModel = new ViewModelProvider(getActivity(), new ConnectorViewModelFactory(getContext())).get(ConnectorViewModel.class);
        // Tied to the view lifecycle, so observation stops when the view is destroyed and resumes
        // with the next view.
        connectorViewModel.get().observe(getViewLifecycleOwner(), connectorStateObserver);

        // The state listener is installed before connect; a missing serverBean or serverInfo means
        // no connection is ever started.
        if (firstView && serverBean != null && serverInfo != null) {
            connectorViewModel.setStateListener(((RmmApp) (getActivity().getApplication())).getStateListener());
            connectorViewModel.connect(serverBean, serverInfo);
        }
        firstView = false;

        return b.getRoot();
    }

    /**
     * Dismisses the progress dialog first, then finishes the host; a failure such as a detached
     * fragment is logged.
     */
    public void closeSession() {

        dismissDialog("DIALOG_CONNECTION_PROGRESS_TAG");

        try {
            getActivity().finish();
        } catch (Exception e) {
            logger.warn("Exception:\n", e);
        }
    }

    public static final String TAG = "SessionConnectFragment";

    /**
     * The keys written here are the ones restoreState reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        if (outState != null) {
            outState.putSerializable(ServerBean.class.getCanonicalName(), serverBean);
            outState.putSerializable(SessionConfig.class.getCanonicalName(), serverInfo);
            outState.putBoolean("mHadHandleUriLaunch", handledUriLaunch);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        logger.trace("");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.trace("");
    }
}
