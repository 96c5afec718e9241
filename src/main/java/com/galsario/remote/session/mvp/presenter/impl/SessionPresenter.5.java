package com.galsario.remote.session.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import com.galsario.fulong.ServerTypes;
import com.galsario.remote.ActivityMonitor;
import com.galsario.remote.AppSettings;
import com.galsario.remote.FeatureAbilities;
import com.galsario.remote.FeatureOptions;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.UserInfo;
import com.galsario.remote.audio.AudioRecorder;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatus;
import com.galsario.remote.bean.SessionBundleHelper;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.Features;
import com.galsario.remote.bean.feature.TeamSettings;
import com.galsario.remote.detector.ConnectState;
import com.galsario.remote.detector.Detector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.keyboard.KeyboardInputConfig;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenterImpl;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardSettingsImpl;
import com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView;
import com.galsario.remote.permission.PermissionHelper;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.player.PlayerControlLayout;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.player.RecordingTimerUpdater;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.UserPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ServiceLocator;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.TransferPolicy;
import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.session.DebugOverlay;
import com.galsario.remote.session.PermissionBits;
import com.galsario.remote.session.RestrictionSet;
import com.galsario.remote.session.SessionMonitor;
import com.galsario.remote.session.SessionSettings;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.ChannelManager;
import com.galsario.remote.session.channel.PlaybackConfigs;
import com.galsario.remote.session.channel.VideoProfiles;
import com.galsario.remote.session.input.InputState;
import com.galsario.remote.session.input.RemoteInputHandler;
import com.galsario.remote.session.mvp.model.impl.MediaModelImpl;
import com.galsario.remote.session.mvp.model.impl.ModelStoreImpl;
import com.galsario.remote.session.mvp.presenter.Presenter;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.mvp.view.ZoomIndicatorView;
import com.galsario.remote.session.remote.RemoteController;
import com.galsario.remote.session.toolbar.GestureToolbar;
import com.galsario.remote.session.toolbar.SessionToolbarView;
import com.galsario.remote.session.toolbar.ToolbarConfig;
import com.galsario.remote.session.toolbar.ToolbarOptions;
import com.galsario.remote.session.toolbar.ToolbarSettings;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.session.widgetview.OverlayMenu;
import com.galsario.remote.session.widgetview.WidgetManager;
import com.galsario.remote.session.widgetview.WidgetPanel;
import com.galsario.remote.session.widgetview.WidgetView;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.KeyboardUtils;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.utils.ZoomHelper;
import com.galsario.remote.video.recorder.DefaultRecorderCallback;
import com.galsario.remote.video.recorder.VideoRecorderHost;
import com.galsario.remote.whiteboard.Whiteboard;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.XpadBar;

import cursor.CursorController;
import handler.KeyEventHandler;
import handler.MotionInput;
import handler.MouseMotionHandler;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter;
import kbd.KeyboardSettings;
import kbd.KeyboardVisibilityListener;
import models.MediaModel;
import models.ModelStore;
import permissions.PermissionResolver;
import permissions.Permissions;
import resources.R;
import scale.ScaleLimitWatcher;
import zoom.ZoomControl;

import java.lang.ref.WeakReference;
import java.util.BitSet;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of a remote session: builds the session views and keeps
 * their state across configuration changes.
 */
public class SessionPresenter
        implements Presenter,
        SessionView.Callback {
    private ToastHelper utilsHelper;
    private WeakReference<WindowManager> windowManagerRef;
    private Activity activity;
    private boolean sessionQuit;
    private boolean finishing;
    private ServerInfoBean serverInfo;
    private SessionState sessionConfig;
    private SessionConfig serverSettings;
    private ServerBean serverBean;
    private VideoRecorderHost.Callback recorderCallback;
    private Integer requestedOrientation;
    private boolean keyboardShown;
    private boolean toolbarShown;
    private int displayRotation;
    private boolean sessionActive;
    private RemoteController remoteController;
    private CursorController cursorController;
    private ScrollbarPanel scrollBar;
    private PlayerView playerView;
    private WidgetView widgetView;
    private RelativeLayout rootLayout;
    private SessionMonitor sessionMonitor;
    private SessionToolbar toolbar;
    private ZoomIndicatorView zoomIndicator;
    private ToolbarConfig toolbarConfig;
    private OverlayMenu overlayMenu;
    private ToolbarSettings toolbarSettings;
    private GestureToolbar gestureToolbar;
    private WidgetPanel statusBanner;
    private TrackpadController trackpad;
    private UserPreferences userPreferences;
    private XpadBar xpadBar;
    private boolean teamFeatureEnabled;
    private Whiteboard whiteboard;
    private Map<Integer, BundleParams> actionOptions;
    private PlayerControlLayout playerController;
    private ZoomControl zoomControl;
    private KeyEventHandler keyHandler;
    private ZoomHelper zoomHelper;
    private KeyboardSettings keyboardSettings;
    private XpadPreferences xpadPreferences;
    private KeyEventHandler.Listener keyListener;
    private AppSettings settings;
    private WidgetManager widgetManager;
    private PermissionHelper permissionHelper;
    private DebugOverlay debugOverlay;
    private KeyboardPresenter keyboardPresenter;
    private final Logger log = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final MotionInput.Handler motionListener = new MouseMotionHandler();
    private SharedPreferences pref = null;
    private final ChannelManager channelManager = new ChannelManager();
    private final InputState inputState = new InputState();
    private final RemoteInputHandler inputHandler = new RemoteInputHandler(inputState);
    private final ActivitySizeChangeObserver sizeObserver = new ActivitySizeChangeObserver();
    private final RecordingTimerUpdater recordingTimer = new RecordingTimerUpdater();
    private final ToolbarState toolbarState = new ToolbarState();
    private boolean smoothVideo = false;
    private boolean windowHasFocus = false;
    private boolean resumeAudioWhenHasFocus = false;
    private final ActionState actionState = new ActionState();
    private final SessionBundleHelper bundleHelper = new SessionBundleHelper();
    /** The session id */
    private long sessionId = -1L;
    private final ModelStore modelStore = new ModelStoreImpl();
    private final MediaModel mediaModel = new MediaModelImpl();
    private final Detector detector = new QualityDetector();
    private ConnectState connectState = ConnectState.ST_INIT;
    private final ActivityMonitor activityMonitor = new ActivityMonitor();
    /**
     * 1 is the default input mode, and createView replaces it with the stored keyboard setting.
     */
    private int keyboardMode = 1;
    private final PrefixedTag logTracker = new PrefixedTag("SessionPresenter-");

    /**
     * Callback to scroll
     */
    private WidgetManager.ScrollCallback scrollCallback = new WidgetManager.ScrollCallback() {
        @Override
        public void onScroll(int x, int y) {
            // The toolbar is read when the scroll arrives, not when the callback is created, so it
            // must be built before the first scroll.
            SessionPresenter.this.toolbar.scrollTo(x, y);
        }
    };

    private final WidgetManager.TextInputCallback textInputCallback = new WidgetManager.TextInputCallback() {
        @Override
        public void onText(String text) {
            SessionPresenter.this.serviceController.sendSessionChat(SessionPresenter.this.sessionId, text);
        }
    };

    /**
     * Callback for monitoring the keyboard visibility state, invoked when it changes.
     */
    private final KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardVisibilityListener() {
        @Override
        public void onVisibility(boolean visible) {
            // The toolbar is null until createView builds it, and visibility changes can arrive
            // before that.
            if (SessionPresenter.this.toolbar != null) {
                SessionPresenter.this.toolbar.setGesturesEnabled(visible);
            }
        }
    };

    private final int shortTimeoutMs;
    private final int heightDp;
    private final Observer<PermissionResult<Integer>> permissionLiveData;
    private final AudioRecorder.Callback audioRecorderCallback;
    private final SessionToolbar.Callback sessionCallback;
    private final ToolbarOptions.ValueNotifier<Boolean> toolbarFlagState;
    private final ToolbarOptions.ValueNotifier<ToolbarOptions.AudioResource> audioStatusSubject;
    private final RestrictionSet restrictions;
    private final SessionEventHandler eventHandler;
    private final ServerStatus serverStatus;
    private final ClientService serviceController;
    private final Whiteboard.Callback whiteboardCallback;
    private SessionView view;

    /**
     * Back goes to the widget view first. Otherwise it only hides a keyboard that is showing.
     * Returning false lets the host handle back when no system, toolbar or customized keyboard is
     * up.
     */
    @Override
    public boolean onBackPressed() {
        if (widgetView.onBackPressed()) {
            return true;
        }
        if (!keyboardPresenter.isShowing(KeyboardPresenter.Type.SYSTEM)
                && !keyboardPresenter.isShowing(KeyboardPresenter.Type.TOOLBAR)
                && !keyboardPresenter.isShowing(KeyboardPresenter.Type.CUSTOMIZED)) {
            return false;
        }
        keyboardPresenter.hide();
        return true;
    }

    @Override
    public DialogInterface.OnClickListener getDisconnectListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new listener is returned on each call, and it always disconnects this
                // presenter.
                SessionPresenter.this.disconnect();
            }
        };
    }

    /**
     * A null activity returns at once, so the window manager reference, keyboard presenter and
     * activity monitor all keep their current binding.
     */
    @Override
    public void detachActivity(Activity activity) {
        log.trace("");
        if (activity == null) {
            return;
        }
        // Only the reference is cleared, never replaced. Any later lookup through it yields null
        // until a new one is assigned.
        WeakReference<WindowManager> reference = windowManagerRef;
        if (reference != null) {
            reference.clear();
        }
        KeyboardPresenter presenter = keyboardPresenter;
        if (presenter != null) {
            presenter.detach(activity);
        }
        activityMonitor.detach(activity);
        // The permission helper is bound to the detached activity, so it is dropped with it.
        permissionHelper = null;
    }

    /**
     * Toolbar observers are registered here, but createView builds the toolbar, gesture toolbar
     * and player view. createView must therefore have returned true before start runs.
     */
    @Override
    public void start(Context context) {
        log.trace("this:{}", this);
        serviceController.bind(context);
        view.attachView(playerView);
        // The gesture toolbar is only built for servers that support gestures. Otherwise a null
        // gesture toolbar is added to the action state.
        serverStatus.addObserver(toolbar);
        actionState.addObserver(toolbar);
        actionState.addObserver(gestureToolbar);
        bundleHelper.addObserver(toolbar);
        // Message 700 is queued with a 50 ms delay rather than handled inside start.
        eventHandler.sendEmptyMessageDelayed(700, 50L);
    }

    /**
     * Every key written here must match the key read in restoreState, or the value comes back as
     * false or null after recreation.
     */
    @Override
    public void saveState(Context context, Bundle bundle) {
        log.trace("");
        bundle.putSerializable(SessionBundleHelper.class.getSimpleName(), bundleHelper);
        bundle.putBoolean("mIsSmoothVideo", smoothVideo);
        bundle.putBoolean("mWindowHasFocus", windowHasFocus);
        bundle.putBoolean("mResumeAudioWhenHasFocus", resumeAudioWhenHasFocus);
        bundle.putBoolean("mIsSessionQuit", sessionQuit);
        bundle.putBoolean("mIsFinishing", finishing);
        playerController.saveState(bundle);
        toolbar.saveState(bundle);
        // The xpad and whiteboard write both a flag and their own state, but only while enabled.
        // Without the flag, restoreState neither recreates nor re-enables them.
        XpadBar bar = xpadBar;
        if (bar != null && bar.isEnabled()) {
            bundle.putBoolean("isXPadEnable", true);
            xpadBar.saveState(bundle);
        }
        Whiteboard board = whiteboard;
        if (board != null && board.isEnabled()) {
            bundle.putBoolean("isWBEnable", true);
            whiteboard.saveState(bundle);
        }
    }

    @Override
    public boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so a bundle from an older save restores
     * every flag as false.
     */
    @Override
    public void restoreState(Context context, Bundle bundle) {
        log.trace("");
        SessionBundleHelper saved = (SessionBundleHelper) bundle.getSerializable(SessionBundleHelper.class.getSimpleName());
        // If no helper was saved, the current helper is kept as it is instead of being replaced.
        if (saved != null) {
            bundleHelper.copyFrom(saved);
        }
        smoothVideo = bundle.getBoolean("mIsSmoothVideo");
        windowHasFocus = bundle.getBoolean("mWindowHasFocus");
        resumeAudioWhenHasFocus = bundle.getBoolean("mResumeAudioWhenHasFocus");
        sessionQuit = bundle.getBoolean("mIsSessionQuit");
        finishing = bundle.getBoolean("mIsFinishing");
        playerController.restoreState(bundle);
        toolbar.restoreState(bundle);
        if (bundle.getBoolean("isXPadEnable", false)) {
            // createView may not have built the xpad yet, so it is created here on demand. The
            // player controller is then raised so it stays above the new bar.
            if (xpadBar == null) {
                xpadBar = new XpadBar(context, playerView, eventHandler, serverInfo, channelManager, inputHandler);
                playerController.bringToFront();
            }
            xpadBar.enable();
        }
        if (bundle.getBoolean("isWBEnable", false)) {
            // The whiteboard is only wired to the session's channel and listener when a session
            // already exists. Otherwise it is restored without them.
            if (whiteboard == null) {
                (whiteboard = new Whiteboard()).init(playerView, playerController, serverInfo, zoomControl, channelManager, inputHandler);
                whiteboard.setCallback(whiteboardCallback);
                whiteboard.setHandler(eventHandler);
                if (getSession() != null) {
                    whiteboard.setChannel(((SessionDesktop) getSession()).whiteboardChannel);
                    whiteboard.setListener(((SessionDesktop) getSession()).whiteboardListener);
                }
            }
            // Message 601 is queued before the whiteboard state is restored, so its handler runs
            // after restoreState returns.
            eventHandler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(bundle);
        }
        // The view callback is set last, so callbacks arrive only once the restored state is in
        // place.
        view.setCallback(this);
    }

    @Override
    public DialogInterface.OnClickListener getReconnectListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reconnect is queued as message 511 rather than run from the dialog click.
                SessionPresenter.this.eventHandler.sendEmptyMessage(511);
            }
        };
    }

    /**
     * Returns false and builds nothing when the server bean or server info is missing. Every field
     * created below stays null in that case.
     */
    @Override
    public boolean createView(Context context, ViewGroup group) {
        // Chat mode 0 means chat is allowed and the server has chat enabled, and 1 means chat is
        // not allowed. The default 2 remains when chat is allowed but the server side is not
        // enabled.
        int chatMode = 2;
        log.trace("this:{}", this);
        ServerBean bean = serverBean;
        if (bean != null && serverInfo != null) {
            int serverType = bean.getServerType();
            String serverName = serverBean.getName();
            log.trace("stype:{}", Integer.valueOf(serverType));
            // This also sets the settings and pref fields, which the widget view, trackpad and
            // toolbar settings below read.
            SharedPreferences preferences = pref = (settings = ((RemoteApp) context.getApplicationContext())
                    .getSettings(null)).getPreferences();
            xpadPreferences = new XpadPreferences(preferences);
            UserInfo userInfo = ((RemoteApp) appContext.getApplicationContext()).getUserInfo();
            userPreferences = settings.getUserPreferences(appContext, userInfo);
            log.info("[{}] server_info: version:{}, type:{}, resolution:{}x{}", getSessionTag(), serverInfo.versionStr(),
                    ServerTypes.toName(serverInfo.type), Integer.valueOf(serverInfo.width), Integer.valueOf(serverInfo.height));
            // The hotkey manager is a process-wide singleton, so each new session view starts from
            // a reset state.
            HotkeyManager.getInstance().reset();
            (zoomControl = createZoomControl()).addListener(this.zoomListener);
            zoomHelper = new ZoomHelper(zoomControl);
            ScaleLimitWatcher scaleLimitWatcher = new ScaleLimitWatcher(zoomControl, new ScaleLimitWatcher.Listener() {
                @Override
                public void onUpperLimit() {
                    SessionPresenter.this.utilsHelper.show(SessionPresenter.this.appContext.getResources().getString(R.string.scale_upper_limit), R.drawable.toast_icon);
                }

                @Override
                public void onLowerLimit() {
                    SessionPresenter.this.utilsHelper.show(SessionPresenter.this.appContext.getResources().getString(R.string.scale_lower_limit), R.drawable.toast_icon);
                }
            });
            (playerView = new PlayerView(context, serverInfo.type, scaleLimitWatcher, inputHandler)).setLayoutDirection(0);
            // -1 is MATCH_PARENT, so the player view fills the group in both directions.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            group.addView(playerView, params);
            // The player view takes focus so that the key listener set on it later receives
            // hardware key events.
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
            ((MouseMotionHandler) motionListener).setWheelListener(delta -> onMouseWheel(delta));
            motionListener.setSensitivity(mouseSettings.getValue());
            playerView.setOnGenericMotionListener(motionListener);
            widgetView = new WidgetView(context, playerView, eventHandler, pref);
            trackpad = new TrackpadController(eventHandler, new TrackpadSettings(pref));
            RemoteController controller = remoteController = new RemoteController(channelManager);
            trackpad.setRemoteController(controller);
            trackpad.init(playerView, serverInfo, zoomControl, zoomHelper, pref, inputHandler);
            activityMonitor.addListener(activityListener);
            playerController = new PlayerControlLayout(context, event -> onPlayerEvent(event));
            // This must come before the recorder state is read for the toolbar config.
            recorderCallback = new DefaultRecorderCallback(sessionConfig.isSupportSession(), userPreferences);
            Features features = FeatureManager.getInstance().getFeatures();
            // The feature bit is only checked when the server asks for a feature check. Otherwise
            // voice is gated only by audio support and the account feature.
            boolean featureAllowed = serverBean.needsFeatureCheck() ? serverInfo.getFeatOp().has(10) : true;
            boolean voiceEnabled = serverBean.isAudioSupported() && features.hasFeature(2) && featureAllowed;
            PermissionResolver resolver = new PermissionResolver(features).setSupportSession(sessionConfig.isSupportSession()).setAttended(sessionConfig.isAttended());
            PolicyManager policyManager = ServiceLocator.getInstance().getPolicyManager();
            Permissions permissions = resolver.resolve();
            Permissions policyPermissions = null;
            // If the policy cannot be read, policyPermissions stays null and only the resolved
            // permissions apply.
            try {
                policyPermissions = policyManager.getPolicy().permissionsFor(sessionConfig.isSupportSession());
            } catch (Exception e) {
                // no policy available, only the resolved permissions apply
            }
            boolean fpsSwitchEnabled;
            // The FPS switch needs permission 0 from the resolved set, and also from the policy
            // when one exists. The server must then offer a supported video profile or playback
            // config.
            if (permissions != null && permissions.allows(0) && (policyPermissions == null || policyPermissions.allows(0))) {
                fpsSwitchEnabled = true;
            } else {
                fpsSwitchEnabled = false;
            }
            if (fpsSwitchEnabled) {
                if (!VideoProfiles.isSupported(serverInfo.videoProfile)
                        && !PlaybackConfigs.isSupported(serverInfo.ppConfig, 0)) {
                    fpsSwitchEnabled = false;
                } else {
                    fpsSwitchEnabled = true;
                }
            }
            boolean teamSettingsEnabled = (Boolean) settings.get(25);
            boolean chatAllowed;
            // Chat is never allowed in support sessions. With team settings on it follows the
            // business team feature, and otherwise it is allowed.
            if (sessionConfig.isSupportSession()) {
                chatAllowed = false;
            } else if (teamSettingsEnabled) {
                chatAllowed = features.isTeamFeatureEnabled("business_team", 29, false);
            } else {
                chatAllowed = true;
            }
            // The server's own chat support is only consulted when team settings are on.
            boolean serverChatEnabled = teamSettingsEnabled ? serverBean.isChatSupported() : true;
            if (chatAllowed) {
                if (serverChatEnabled) {
                    chatMode = 0;
                }
            } else {
                // Plan info is only published for non-support sessions that have chat blocked.
                if (!sessionConfig.isSupportSession()) {
                    planInfoState.setValue(new ToolbarOptions.PlanInfo(features.getPlan()));
                }
                chatMode = 1;
            }
            boolean recordAllowed = sessionConfig.isSupportSession() ? features.hasSupportFeature(33) : features.isTeamFeatureEnabled("business_team", 32, false);
            BitSet permissionBits = sessionConfig.permissionBits;
            boolean recordSupported = serverBean.hasCapability(4);
            boolean recordBlocked = PermissionBits.isSet(permissionBits, 21, false);
            int recordMode;
            // When setting 17 is on, recording is always mode 2. Otherwise mode 0 comes first when
            // setting 16 is off or bit 21 is set, then mode 1 when the feature or server
            // capability is missing. For example, 17 off, 16 on, bit 21 clear and no server
            // capability gives mode 1.
            if (!(Boolean) settings.get(17)) {
                if (!(Boolean) settings.get(16) || recordBlocked) {
                    recordMode = 0;
                } else if (!recordAllowed || !recordSupported) {
                    recordMode = 1;
                } else {
                    recordMode = 2;
                }
            } else {
                recordMode = 2;
            }
            boolean recorderReady = recorderCallback.getState().enabled;
            boolean teamFeature;
            // teamFeatureEnabled keeps only the feature flag, taken before the team settings
            // fallback. The toolbar flag state uses that flag, while the toolbar config gets the
            // value including the fallback.
            if (sessionConfig.isSupportSession()) {
                teamFeature = features.hasFeature(31);
                teamFeatureEnabled = teamFeature;
                if (!teamFeature) {
                    teamFeature = TeamSettings.isAllowed(features.getTeamSettings("support_team"), true);
                }
            } else {
                teamFeature = features.hasFeature(30);
                teamFeatureEnabled = teamFeature;
                if (!teamFeature) {
                    teamFeature = TeamSettings.isAllowed(features.getTeamSettings("business_team"), false);
                }
            }
            toolbarFlagState.setValue(sessionConfig.getTeam() != null && teamFeatureEnabled);
            FeatureOptions featOp = serverInfo.getFeatOp();
            // Restriction 1 is lifted only when both bit 18 and bit 19 are set. The restriction
            // count later goes into the toolbar config.
            if (PermissionBits.isSet(permissionBits, 18, true) && PermissionBits.isSet(permissionBits, 19, true)) {
                restrictions.remove(1);
            } else {
                restrictions.add(1);
            }
            transferOptionState.setValue(new ToolbarOptions.TransferOption(PermissionBits.isSet(permissionBits, 18, true),
                    PermissionBits.isSet(permissionBits, 19, true)));
            boolean policyLimited;
            // limitEnabled is a Boolean, so null counts as not limited.
            if (policyManager != null && policyManager.getPolicy() != null && policyManager.getPolicy().limitEnabled != null && policyManager.getPolicy().limitEnabled) {
                policyLimited = true;
            } else {
                policyLimited = false;
            }
            // A policy-limited session publishes a limit of 0 instead of the feature limit.
            policyLimitState.setValue(new ToolbarOptions.PolicyLimit(policyLimited, policyLimited ? 0 : features.getLimit()));
            boolean transferAllowed = PermissionBits.isSet(permissionBits, 5, true);
            if (!chatAllowed) {
                transferAllowed = true;
            }
            TransferPolicy transferPolicy;
            if (policyManager != null) {
                transferPolicy = policyManager.getTransferPolicy();
            } else {
                transferPolicy = null;
            }
            Boolean policyAllowed;
            boolean transferPolicyAllowed;
            // The transfer policy is only consulted when bit 5 is clear and chat is allowed. A
            // null policy or null allowed value leaves file transfer permitted.
            if (!transferAllowed && transferPolicy != null && (policyAllowed = transferPolicy.allowed) != null) {
                transferPolicyAllowed = policyAllowed;
            } else {
                transferPolicyAllowed = true;
            }
            // Each toolbar flag combines an app setting with the feature, permission and server
            // checks computed above. Changing one input changes only its own toolbar entry.
            toolbarConfig = new ToolbarConfig.Builder().setServerType(serverType).setAudioEnabled((Boolean) settings.get(6)).setLockEnabled((Boolean) settings.get(7)).setScreenshotEnabled((Boolean) settings.get(26))
                    .setBlankScreenEnabled((Boolean) settings.get(8)).setAnnotationEnabled((Boolean) settings.get(23))
                    .setRemotePrintEnabled((Boolean) settings.get(9) && (sessionConfig.isSupportSession() ? FeatureManager.getInstance().getFeatures().hasSupportFeature(21)
                    : FeatureManager.getInstance().getFeatures().isTeamFeatureEnabled("business_team", 20, false)))
                    .setClipboardEnabled((Boolean) settings.get(13) && PermissionBits.isSet(permissionBits, 3, true))
                    .setFileTransferEnabled((Boolean) settings.get(15) && transferAllowed && transferPolicyAllowed).setChatMode(chatMode).setRebootEnabled((Boolean) settings.get(14))
                    .setMultiMonitorEnabled((Boolean) settings.get(19)).setPhoneLayout(!DeviceUtils.isTablet(context))
                    .setCustomKeysEnabled(FeatureManager.getInstance().getFeatures().isPremium()).setMacroEnabled(FeatureManager.getInstance().getFeatures().isPremium())
                    .setControlAllowed(!sessionConfig.viewOnly).setFpsSwitchEnabled(fpsSwitchEnabled).setVoiceEnabled(voiceEnabled).setWakeEnabled(serverBean.isWakeSupported()).setAdminEnabled(serverBean.isAdminSupported()).setSupportSession(sessionConfig.isSupportSession()).setAttended(sessionConfig.isAttended()).setFeatureCheck(serverBean.needsFeatureCheck()).setLinuxServer(serverBean.isLinux()).setGestureEnabled(serverBean.supportsGestures())
                    .setHardwareKeyboard(KeyboardUtils.hasHardwareKeyboard(context)).setRecordMode(recordMode).setRecorderReady(recorderReady).setTeamFeature(teamFeature).setWhiteboardEnabled(serverSettings.P8 && featOp.has(0))
                    .setInputAllowed(PermissionBits.isSet(permissionBits, 2, true)).setRestrictionCount(restrictions.toArray().length).setPolicyLimited(policyLimited).setChatHistoryEnabled((Boolean) settings.get(24))
                    .setSwitchMonitorEnabled((Boolean) settings.get(27) && serverInfo.getFeatOp().has(17)).build();
            toolbarSettings = new PrefToolbarSettings(pref);
            (widgetManager = new WidgetManager(context, playerController)).setScrollCallback(scrollCallback);
            widgetManager.setTextInputCallback(textInputCallback);
            (toolbar = new SessionToolbarView(context, playerController, eventHandler, serverType, sessionConfig.isSupportSession(), serverBean, trackpad, toolbarConfig, toolbarSettings, channelManager, inputHandler, sessionCallback)).setEnabled(true);
            toolbar.setListener(toolbarListener);
            // The gesture toolbar and pad toggle exist only for gesture-capable servers. The
            // gesture listener, speed and tap mode are applied to the pad in every case.
            if (serverBean.supportsGestures()) {
                FeatureAbilities featAr = serverInfo.getFeatAr();
                gestureToolbar = new GestureToolbar(appContext, playerController, eventHandler, featAr.has(1), featAr.has(2));
                playerView.getGesturePad().setEnabled(true).setToggleListener(enabled -> onGesturePadToggled(enabled));
            }
            inputState.setScrollReversed(toolbarSettings.isScrollReversed());
            playerView.getGesturePad().setGestureListener(gesture -> onGesture(gesture));
            playerView.getGesturePad().setSpeed(toolbarSettings.getGestureSpeed()).setTapMode(toolbarSettings.getTapMode()).apply();
            actionState.setTapMode(toolbarSettings.getTapMode());
            keyboardSettings = new KeyboardSettingsImpl(pref);
            SoftKeyboardView softKeyboard = new SoftKeyboardView(inputHandler);
            (keyHandler = new KeyEventHandler(toolbar.getKeyTarget(softKeyboard), inputHandler)).setListener(keyListener);
            // Only these server types get raw key mode. All others keep the default key
            // translation.
            keyHandler.setRawKeyMode(serverType == 3 || serverType == 5 || serverType == 10 || serverType == 11 || serverType == 4);
            playerView.setOnKeyListener(keyHandler);
            playerView.setSoftkeyboard(softKeyboard);
            cursorController = new CursorController(appContext, playerView, toolbarSettings.getCursorMode(), inputHandler);
            scrollBar = new ScrollbarPanel(appContext, playerView, toolbarSettings.getScrollbarMode(), inputHandler);
            (zoomIndicator = new ZoomIndicatorView(context, userPreferences.isZoomIndicatorEnabled())).setZoomControl(zoomControl);
            overlayMenu = new OverlayMenu(context, playerView);
            sizeObserver.attach(context, playerView);
            // Locale.US keeps the lowercase conversion independent of the device locale, so the
            // prefix match behaves the same everywhere.
            if (!TextUtils.isEmpty(serverName) && serverName.toLowerCase(Locale.US).startsWith("dvmtest")) {
                (debugOverlay = new DebugOverlay()).attach(context, playerView);
            }
            keyboardPresenter = new KeyboardPresenterImpl();
            // The keyboard input config is 1 only when the server reports kbdInput2, and 0
            // otherwise.
            KeyboardInputConfig inputConfig = new KeyboardInputConfig(serverInfo.kbdInput2 ? 1 : 0);
            keyboardPresenter.init(context, playerView, serverType, softKeyboard, new SessionToolbar.ViewHost() {
                @Override
                public void onShow(View panel) {
                    SessionPresenter.this.log.trace("Kbd");
                    SessionPresenter.this.view.attachView(panel);
                }

                @Override
                public void onHide(View panel) {
                    SessionPresenter.this.log.trace("Kbd");
                    SessionPresenter.this.view.detachView(panel);
                }
            }, eventHandler, keyboardSettings, toolbarConfig.getKeyboardLayout(), inputHandler, inputConfig);
            keyboardPresenter.setPanelListener(this.keyboardPanelListener);
            keyboardPresenter.setVisibilityListener(keyboardVisibilityListener);
            // Input mode 2 enables unicode input only on kbdInput2 servers. On other servers a
            // saved mode 2 is lowered to 1 and unicode input is off. The stored setting itself is
            // not changed.
            int inputMode = keyboardMode = keyboardSettings.getInputMode();
            if (serverInfo.kbdInput2) {
                inputState.setUnicodeInput(2 == inputMode);
            } else {
                inputState.setUnicodeInput(false);
                if (2 == keyboardMode) {
                    keyboardMode = 1;
                }
            }
            playerView.addView(playerController, playerController.getDefaultLayoutParams());
            utilsHelper = new ToastHelper(context);
            (statusBanner = new WidgetPanel(appContext, playerView))
                    .setListener(new WidgetPanel.Listener() {
                @Override
                public void onQualityWarning(boolean show) {
                    // Each warning resets the state to ST_INIT and restarts the detector from
                    // scratch, so a detector run is never left active twice.
                    SessionPresenter.this.connectState = ConnectState.ST_INIT;
                    SessionPresenter.this.detector.stop();
                    SessionPresenter.this.detector.start((level, value) -> SessionPresenter.this.onQualityChanged(level, value), 360000L);
                    SessionPresenter.this.view.showQualityWarning(show, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE. Choosing it stops detection
                            // and records the warning as disabled for this session id.
                            if (which == -2) {
                                SessionPresenter.this.connectState = ConnectState.ST_DISABLE;
                                SessionPresenter.this.detector.stop();
                                SessionSettings.INSTANCE.setQualityWarningDisabled(SessionPresenter.this.sessionId, true);
                            }
                        }
                    });
                    SessionPresenter.this.showTip(3);
                }
            });
            return true;
        }
        log.error("[{}] Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", getSessionTag(), Long.valueOf(sessionId));
        return false;
    }
}
