package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.galsario.remote.AppConfig;
import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.BundleHelper;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.detector.ConnectState;
import com.galsario.remote.detector.LatencyDetector;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionRequester;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.player.PlayerCallback;
import com.galsario.remote.player.PlayerController;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.PreferenceStore;
import com.galsario.remote.service.ServiceController;
import com.galsario.remote.session.CursorModel;
import com.galsario.remote.session.DisplayMonitor;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureModel;
import com.galsario.remote.session.GestureModelImpl;
import com.galsario.remote.session.IdleMonitor;
import com.galsario.remote.session.InputController;
import com.galsario.remote.session.InputMonitor;
import com.galsario.remote.session.ModeMonitor;
import com.galsario.remote.session.SessionBitUtil;
import com.galsario.remote.session.SessionDataStore;
import com.galsario.remote.session.SessionEventDispatcher;
import com.galsario.remote.session.SessionHelper;
import com.galsario.remote.session.SessionTimer;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.session.builder.AudioChannelManager;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.BuilderSession;
import com.galsario.remote.session.builder.SessionControlInfo;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.CommandChannel;
import com.galsario.remote.session.hints.TouchHints;
import com.galsario.remote.session.input.InputHandler;
import com.galsario.remote.session.mvp.model.impl.MediaModelImpl;
import com.galsario.remote.session.mvp.model.impl.ReceiverModelImpl;
import com.galsario.remote.session.mvp.presenter.InputListener;
import com.galsario.remote.session.mvp.presenter.MediaListener;
import com.galsario.remote.session.mvp.presenter.SessionPresenterContract;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.toolbar.KeyboardToolbar;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarEvents;
import com.galsario.remote.session.toolbar.ToolbarHelper;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.tracking.KeyStateTracker;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.widgetview.WidgetController;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarController;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.TaskScheduler;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.video.DisplayManager;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicies;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.output.OutputState;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderState;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelContract;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.xpad.XpadController;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadHelpDialog;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import gesture.DefaultGestureListener;
import gesture.GestureDetector;
import gesture.GestureHandler;
import model.MediaModel;
import model.ReceiverModel;
import network.NetworkState;
import overlay.OverlayController;
import res.R;
import stream.StreamInfo;
import viewport.DefaultScreenPolicy;
import viewport.LargeScreenPolicy;
import viewport.RemoteViewport;

public class SessionPresenter
        implements SessionPresenterContract, SessionView.SessionViewCallback {
    private ToastHelper utilsHelper;
    @Nullable
    private GestureModel modeController;
    private Activity activity;
    private SessionState sessionConfig;
    private ServerBean serverBean;
    private Integer displayId;
    private boolean paused;
    private OverlayController overlayController;
    private ScrollbarController scrollbarController;
    private PlayerController playerController;
    private WidgetController widgetController;
    private RelativeLayout rootLayout;
    private InputController inputController;
    private SessionEventDispatcher eventHandler;
    private ToolbarController toolbarController;
    private KeyboardToolbar keyboardToolbar;
    private ToolbarHelper toolbarHelper;
    private TrackpadController trackpadController;
    private PreferenceStore preferences;
    private XpadBar xpadBar;
    private WhiteboardController whiteboard;
    private Map<Integer, BundleParams> actionOptions;
    private PlayerCallback playerCallback;
    private RemoteViewport renderer;
    private GestureHandler gestureHandler;
    private TaskScheduler scheduler;
    private NetworkState networkState;
    DisplayManager displayManager;
    private Observer sessionObserver;
    private XpadController xpadController;
    private AppConfig featureFlags;
    private PermissionRequester permissionRequester;
    private SessionHelper sessionHelper;
    private final Logger log = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final GestureDetector.Listener gestureListener = new DefaultGestureListener();
    private final CommandChannel commandChannel = new CommandChannel();
    private final InputHandler inputHandler = new InputHandler(inputConfig);
    private final SessionTimer sessionTimer = new SessionTimer();
    private final BundleHelper bundleHelper = new BundleHelper();
    private final ActionState actionState = new ActionState();
    private long sessionId = -1L;
    private final MediaModel mediaModel = new MediaModelImpl();
    private final ReceiverModel modelStore = new ReceiverModelImpl();
    private final LatencyDetector detector = new QualityDetector();
    private ConnectState connectState = ConnectState.ST_INIT;
    private int displayMode = 1;
    private final LogTag logTracker = new LogTag("SessionPresenter-");
    private final androidx.lifecycle.Observer<PermissionResult<Integer>> permissionLiveData;
    private final ToolbarEvents.Listener<ToolbarEvents.ClickEvent> clickListener;
    private final ToolbarEvents.Listener<ToolbarEvents.ToggleEvent> toggleListener;
    private final androidx.lifecycle.Observer<IdleMonitor.State> sessionIdleState;
    private final androidx.lifecycle.Observer<ModeMonitor.State> modeChangedLive;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<InputMonitor.State> inputStateLive;
    private final androidx.lifecycle.Observer<CursorModel.Mode> modeLive;
    private final androidx.lifecycle.Observer<CursorModel.Cursor> cursorLive;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<DisplayMonitor.State> displayLive;
    private final androidx.lifecycle.Observer<RecorderResult<RecorderState>> recorderLive;
    private androidx.lifecycle.Observer<Exception> errorLive;
    private androidx.lifecycle.Observer<ViewState.Action> actionLive;
    private XpadHelpDialog dialogXpad;
    private XpadHelpDialog dialogXpadAlt;
    private final SessionEventHandler eventHandler2;
    private final SessionEventDispatcher.Callback dispatcherCallback;
    private final androidx.lifecycle.Observer<FeatureSet> featureLive;
    private final SessionStateObserver sessionStateObserver;
    private final AudioChannelManager.Listener sessionCallback2;
    private boolean started;
    private final ServiceController serviceController;
    private final MediaListener mediaListener;
    private final InputListener inputListener;
    private final androidx.lifecycle.Observer<OutputState> outputLive;
    private final androidx.lifecycle.Observer<StreamInfo.Value> audioLive;
    private final androidx.lifecycle.Observer<Integer> keyStateLive;
    private final androidx.lifecycle.Observer<Integer> gestureModeLive;
    private final GestureMode modeBinder;
    private final Context context;
    private SessionView view;

    /**
     * Builds a session command with fixed category 0, command 32 and param type 5, and sends `cmd`
     * as its parameter. setAudioRecording sends 0 through here when recording is turned off.
     */
    private void sendSessionCmd(int cmd) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setCategory((short) 0);
        bean.setCommand((short) 32);
        bean.setParamType(5);
        bean.setParam(cmd);
        this.commandChannel.send(bean);
    }

    /**
     * Keyed by bundle type, so a later bundle of the same type replaces the earlier one in the
     * cache. Every call marks the action state pending and forwards the bundle to the service for
     * the current sessionId.
     */
    private void cacheSessionBean(BundleParams bundleParams) {
        if (this.actionOptions == null) {
            this.actionOptions = new HashMap<>(3);
        }
        this.actionOptions.put(bundleParams.type, bundleParams);
        this.actionState.setPending(true);
        this.serviceController.sendAction(this.sessionId, bundleParams);
    }

    private void sendUpdateMessage() {
        this.eventHandler2.sendEmptyMessage(615);
    }

    @WorkerThread
    private boolean attachSession(final long sessionId, @Nullable final BaseSession session) {
        log.trace("sid:{} session:{}", sessionId, session);
        if (session == null) {
            return false;
        }
        final BuilderSession builderSession = (BuilderSession) session;
        mediaModel.attach(builderSession.mediaSource, this.mediaListener);
        final DataReceiver dataReceiver = builderSession.receiver;
        modelStore.register(dataReceiver, trackpadController.getListener());
        modelStore.register(dataReceiver, this.inputListener);
        modelStore.start(dataReceiver);
        builderSession.sessionObservable.addObserver(eventHandler);
        builderSession.sessionObservable.addObserver(sessionObserver);
        builderSession.channelObservable.addObserver(eventHandler);
        builderSession.displayObservable.addObserver(eventHandler);
        builderSession.audioManager.addListener(sessionCallback2);

        // Posted, so attachSessionObservers runs on eventHandler2's thread after this method has
        // queued it.
        eventHandler2.post(() -> attachSessionObservers(session));
        // Local and remote link states are reported separately, with arg1 = 1. Both messages are
        // sent when both links are up.
        if (this.networkState.isLocalConnected()) {
            this.eventHandler2.obtainMessage(115, 1, 0).sendToTarget();
        }
        if (this.networkState.isRemoteConnected()) {
            this.eventHandler2.obtainMessage(125, 1, 0).sendToTarget();
        }

        // A session marked disabled in the data store skips the latency listener below, because
        // connectState is no longer ST_INIT.
        if (SessionDataStore.INSTANCE.isDisabled(sessionId)) {
            connectState = ConnectState.ST_DISABLE;
        }

        if (connectState == ConnectState.ST_INIT) {
            detector.setListener((latency, closable) -> handleLatencyChange(latency, closable));
        }
        inputHandler.attach(sessionId, this.serviceController);
        inputHandler.setServerType(ServerTypeUtils.toServerType(this.serverBean.macServerType));

        // input interval depends on bit 2 of the session flags
        if (!SessionBitUtil.isBitSet(this.sessionConfig.flags, 2, true)) {
            // 65 ms between inputs when the bit is clear. 0 means no interval.
            this.inputHandler.setInputInterval(65L);
        } else
            this.inputHandler.setInputInterval(0L);
        commandChannel.attach(sessionId, this.serviceController);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                // If reading the recorder or video output for the current display throws, those
                // two observers are skipped and the rest of the wiring still runs.
                try {
                    int displayId = displayManager.getDisplayId();
                    RecorderViewModelContract recorderViewModel = builderSession.getRecorder(displayId);
                    if (recorderViewModel != null) {
                        recorderViewModel.get().observeForever(recorderLive);
                    }
                    VideoOutput player = builderSession.getVideoOutput(displayId);
                    if (player != null) {
                        player.get().observeForever(outputLive);
                    }
                } catch (RuntimeException ignored) {
                }

                modeController = new GestureModelImpl(modeBinder);
                modeController.getMode().observeForever(gestureModeLive);
                builderSession.getViewModel().configFlag.postValue((Boolean) featureFlags.get(28));
                builderSession.getViewModel().keyState.observeForever(keyStateLive);
                builderSession.getViewModel().streamInfo.observeForever(audioLive);
                builderSession.getViewModel().idleState.observeForever(sessionIdleState);
                builderSession.getViewModel().modeState.observeForever(modeChangedLive);
                builderSession.getViewModel().inputState.observeForever(inputStateLive);
                builderSession.getViewModel().cursorMode.observeForever(modeLive);
                // Hands the current cursor value to the observer synchronously before it is
                // registered on the cursor LiveData.
                cursorLive.onChanged(builderSession.getViewModel().cursor.getValue());
                builderSession.getViewModel().cursor.observeForever(cursorLive);
                builderSession.getViewModel().displayState.observeForever(displayLive);
                builderSession.getViewModel().error.observeForever(errorLive);
                builderSession.getViewModel().action.observeForever(actionLive);
                FeatureManager.getInstance().get().observeForever(featureLive);
                // Preference key 11 for the new protocol and 10 otherwise, defaulting to true.
                // Video options are written and applied only when the value differs from what they
                // hold.
                final boolean enableOO = (Boolean) preferences.get(session.profile.isNewProtocol() ? 11 : 10, Boolean.TRUE);
                if (builderSession.videoOptions.isChanged(enableOO)) {
                    builderSession.videoOptions.setEnabled(enableOO);
                    builderSession.videoOptions.apply(enableOO);
                }
                KeyStateTracker.attach(toolbarController, session.tracker);
                // Initial and current keyboard status start out equal. For key 12, initial is
                // computed with isPressed = true and current with isPressed = false.
                session.tracker.setInitial(10, KeyStateTracker.keyboardStatus(keyboardToolbar.getKeyboardState()));
                session.tracker.setCurrent(10, KeyStateTracker.keyboardStatus(keyboardToolbar.getKeyboardState()));
                session.tracker.setInitial(12, getTrackingStatus(builderSession, true));
                session.tracker.setCurrent(12, getTrackingStatus(builderSession, false));
                session.tracker.displayTracker.setMode(displayMode);
            }
        });
        return true;
    }

    @WorkerThread
    private void dispatchVideoState(long sessionId, int vid, VideoHost host) {
        final Runnable attach = () -> attachVideoOutput(vid, host);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            attach.run();
        } else {
            this.eventHandler2.post(attach);
        }
    }

    /**
     * Returns true only when the mode actually changes. Null is ignored and returns false, so the
     * field never becomes null. Because the field starts as UNDEFINED_MODE, the first real mode
     * always counts as a change.
     */
    private boolean setTouchMode(@Nullable SessionEventHandler.TouchMode touchMode) {
        if (touchMode == null) {
            return false;
        }

        boolean bool = !touchMode.equals(this.touchMode);
        if (bool) {
            this.touchMode = touchMode;
            log.debug("[{}] set touchMode:{}", this.logTracker.getTag(), touchMode);
        }
        return bool;
    }

    @AnyThread
    private void dispatchVideoChange(long sessionId, final int vid, final VideoHost host) {
        log.trace("session id:{}, vid:{}, this:{}", sessionId, vid, this);
        final Runnable detachRun = () -> detachVideoOutput(vid, host);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            detachRun.run();
        } else {
            eventHandler2.post(detachRun);
        }
    }

    @SuppressLint("SwitchIntDef")
    @UiThread
    private void showTouchHints(final int touch) {
        // Server type 5 is used when no server bean is set.
        int serverType = this.serverBean != null ? this.serverBean.getServerType() : 5;
        TouchHints.Spec.Builder builder = new TouchHints.Spec.Builder();
        boolean hintsEnabled = (Boolean) this.featureFlags.get(5);
        builder.setHidden(!hintsEnabled);
        switch (touch) {
            case 0: {
                builder.setType(1).setValue(0);
                this.view.showHints(builder.build(), null);
                break;
            }

            case 1:
            case 2: {
                if ((Boolean) this.featureFlags.get(5)) {
                    // Server types 13, 12, 0 and 1 never get the type-2 hint. Type 2 gets it only
                    // while bundleHelper is not set.
                    if (13 == serverType || 12 == serverType || 0 == serverType || 1 == serverType) {
                        return;
                    }
                    if (2 == serverType) {
                        if (this.bundleHelper.isSet()) {
                            return;
                        }
                    }
                    // Value 0 for touch 1 and value 1 for touch 2. This matches the toast branch,
                    // where 1 is gesture mode and 2 is trackpad mode.
                    builder.setType(2).setValue(touch == 1 ? 0 : 1);
                    this.view.showHints(builder.build(), getHintsListener());

                } else {
                    final SessionEventHandler.TouchMode mode = touch == 1 ? SessionEventHandler.TouchMode.GESTURE_MODE : SessionEventHandler.TouchMode.TRACKPAD_MODE;
                    String hint = mode.toString(this.context);
                    this.utilsHelper.show(hint, R.drawable.touch_mode_hint);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @WorkerThread
    private void checkVideoOutputPolicy(long sessionId, int vid) {
        log.trace("did:{}, vid:{}", this.displayId, vid);
        BuilderSession session = (BuilderSession) getSession();
        if (session == null) {
            return;
        }
        VideoOutput player = session.getVideoOutput(vid);
        if (player == null) {
            return;
        }

        final VideoPolicy newPolicy = VideoPolicies.create(this.context, true);
        if (!ObjectUtils.equals(newPolicy, player.getPolicy())) {

            log.debug("[{}] VideoOutputPlayer fallback, restart with new policy for vid:{}", this.getLogTag(), vid);
            // Stop comes before start with the new policy, so the output is never started twice.
            player.stop();
            player.start(newPolicy);
        }
    }

    @SuppressLint("SwitchIntDef")
    private void showStateHint() {
        Integer state = (Integer) this.getToolbarState().get(9);
        int stateValue = state;
        log.trace("state:{}", state);
        switch (stateValue) {
            case 1:
                this.view.showMessage(R.string.state_hint_title, R.string.state_hint_body);
                break;
            case 3:
                this.view.showMessage(R.string.state_hint_title, R.string.state_hint_body_alt);
                break;
            default:
                break;
        }
    }

    private ToolbarState.Value getToolbarState() {
        return this.toolbarController.getState();
    }

    /**
     * Shows the timeout notice at most once per control info. It also schedules message 701,
     * carrying the control token, for when the remaining time runs out.
     */
    private void scheduleSessionTimeout() {
        BaseSession session = getSession();
        if (session == null) {
            return;
        }
        SessionControlInfo controlInfo = session.getControlInfo();
        if (controlInfo == null) {
            return;
        }

        if (!controlInfo.noticeShown) {
            controlInfo.noticeShown = true;
            this.view.showTimeoutNotice(controlInfo.notice);
        }
        if (!controlInfo.timedOut) {
            // remaining session time in milliseconds
            long delay = (controlInfo.duration - controlInfo.elapsed) * 1000;
            // Subtracts the uptime elapsed since startTime. Example: duration 3600 s and elapsed
            // 600 s give 3,000,000 ms. If 20,000 ms have passed since startTime, the message fires
            // in 2,980,000 ms.
            delay = delay - (SystemClock.uptimeMillis() - controlInfo.startTime);
            // A negative delay means the time is already past, and then no timeout message is
            // scheduled.
            if (delay >= 0) {
                Message timeout = this.eventHandler2.obtainMessage(701, controlInfo.token);
                this.eventHandler2.sendMessageDelayed(timeout, delay);
            }
        }
    }

    private void updateSessionMode() {
        FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
        // Managed sessions check feature 31, others feature 30.
        boolean supported = sessionConfig.isManaged() ? featureSet.isSupported(31) : featureSet.isSupported(30);
        long sid = this.sessionId;
        long startTime = sessionConfig.getStartTime();
        this.view.updateSessionMode(supported, sid, startTime);
    }

    private int getTrackingStatus(BuilderSession session, boolean isPressed) {
        // A missing stream info value passes null data to the tracker instead of failing.
        StreamInfo.Value value = session.getViewModel().streamInfo.getValue();
        return KeyStateTracker.shortcutStatus(value != null ? value.data : null, session.getViewModel().keyState.getValue(), isPressed);
    }

    private void setSessionVisible(boolean visibility) {
        this.view.setSessionVisible(visibility);
    }

    /**
     * Synchronized so concurrent callers share a single viewport. The screen policy is chosen
     * once, on the first call, from the screen size at that moment.
     */
    private synchronized RemoteViewport getRenderer() {
        if (this.renderer == null) {
            this.renderer = new RemoteViewport(ViewUtils.isLargeScreen(this.context) ? new LargeScreenPolicy() : new DefaultScreenPolicy());
        }
        return this.renderer;
    }

    private void setViewMode(boolean isRight, int orientation) {
        this.view.setViewMode(isRight, orientation);
    }

    @UiThread
    private void switchAnnotation(int mode) {
        log.debug("[{}]request switch annotation to:{}", this.getLogTag(), mode);
        BuilderSession session = (BuilderSession) this.getSession();
        if (session == null) {
            log.warn("[{}] illegal state session is null, skip handle annotation", this.getLogTag());
            return;
        }
        session.getViewModel().setAnnotationMode(mode);

        if (1 == mode) {
            session.tracker.track(3);
        } else if (2 == mode) {
            session.tracker.track(4);
        }
    }

    private void setViewAllowed(boolean isAllowed) {
        this.view.setViewAllowed(isAllowed);
    }

    @UiThread
    private void checkRecordAvailability(@NonNull BaseSession session) {
        BuilderSession session1 = (BuilderSession) session;
        if (session1.audioManager.isRecording()) {
            this.view.showMessage(0, R.string.record_hint_1);
            return;
        }
        if (this.serverBean.isSharedSession()) {
            this.view.showMessage(0, R.string.record_hint_2);
            return;
        }
        // Toolbar state 8 blocks recording.
        int toolbarState = (Integer) this.getToolbarState().get(9);
        if (toolbarState == 8) {
            this.view.showMessage(0, R.string.record_hint_3);
            return;
        }

        final FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
        final boolean isValid = sessionConfig.isManaged() ? featureSet.isEnabled(41)
                : featureSet.isEnabled("business_team", 40, false);

        if (!isValid) {
            this.view.showMessage(0, R.string.record_hint_4);
            return;
        }
        // Here bit 6 of the session flags must be set, with false as the third argument.
        if (!SessionBitUtil.isBitSet(sessionConfig.flags, 6, false)) {
            this.view.showMessage(0, R.string.record_hint_5);
            return;
        }
        if (this.serverBean.supportsRecording() && session1.capabilities.has(3)) {
            // Tracked before the permission request, so the event is counted whether or not
            // permission is granted.
            session.tracker.track(5);

            // Request code 102. The result arrives through permissionLiveData, which also receives
            // the code 103 request from setAudioRecording.
            permissionRequester.request(this.activity, 102, new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 102), false)
                    .observeForever(this.permissionLiveData);

        } else {
            this.view.showMessage(0, R.string.record_hint_6);
        }
    }

    private void setViewOptionO(boolean isVisible) {
        this.view.setViewOptionO(isVisible);
    }

    @UiThread
    private void setAudioRecording(boolean isEnabled) {
        log.trace("enable:{}", isEnabled);
        BuilderSession session = (BuilderSession) this.getSession();
        if (session == null) {
            return;
        }
        if (isEnabled) {

            permissionRequester.request(this.activity, 103, new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 103), false)
                    .observeForever(this.permissionLiveData);

        } else {
            sendSessionCmd(0);
            AudioListener owner = session.audioManager.getChannel(1);
            if (owner != null) {
                owner.close();
            }
        }
    }

    private void setViewTouchEnabled(boolean isEnabled) {
        this.view.setViewTouchEnabled(isEnabled);
    }

    /**
     * Reads the field into a local once. When no input controller is set, the keyboard toolbar is
     * left unchanged as well.
     */
    private void setInputActive(boolean isActive) {
        this.log.trace("");
        final InputController inputController = this.inputController;
        if (inputController != null) {
            if (isActive) {
                inputController.enable();
            } else {
                inputController.disable();
            }
            this.keyboardToolbar.setEnabled(isActive);
        }
    }

    private void setViewOptionV(boolean isVisible) {
        this.view.setViewOptionV(isVisible);
    }

    private String getLogTag() {
        return logTracker.getTag();
    }

    /**
     * Null bundles are ignored. A bundle flagged showNow is shown at once. Any other bundle is
     * cached by type and sent to the service.
     */
    private void handleSessionBundle(@Nullable Bundle bundle) {
        log.trace("");
        if (bundle == null) {
            return;
        }
        BundleParams bundleParams = BundleParams.fromBundle(bundle);
        if (bundleParams.showNow) {
            this.view.showAction(bundleParams);
        } else {
            cacheSessionBean(bundleParams);
        }
    }

    private void setViewOptionK(boolean isVisible) {
        this.view.setViewOptionK(isVisible);
    }

    private void handleStoredSessionBundle(@Nullable Bundle bundle) {
        log.trace("");
        if (bundle == null) {
            return;
        }
        final BundleParams bundleParams = BundleParams.fromBundle(bundle);
        if (bundleParams.showNow) {
            this.view.showAction(bundleParams);
        } else {
            cacheSessionBean(bundleParams);
        }
    }

    /**
     * doNotShow is treated as true only when it equals 1. Item indexes other than 1 to 3 are only
     * logged.
     */
    private void onXpadItemClick(int itemIndex, int doNotShow) {
        switch (itemIndex) {
            case 1: {
                Bundle args = new Bundle();
                args.putBoolean("SHOW_NEXT_ITEM", (1 == doNotShow));
                this.view.showXpadDialog(this.dialogXpad, args);
                break;
            }
            case 2: {
                Bundle args = new Bundle();
                args.putBoolean("HELP_HINT_FINISH", (1 == doNotShow));
                this.view.showXpadFinishDialog(this.dialogXpadAlt, args);
                break;
            }
            case 3: {
                this.view.showXpadGuide(null, null);
                break;
            }
            default: {
                log.error("[{}] Xpad unknown item index", this.getLogTag());
                break;
            }
        }
    }
}
