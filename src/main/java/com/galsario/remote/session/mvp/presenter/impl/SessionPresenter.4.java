package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.RecordStatus;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.detector.DetectorState;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.CapabilitySet;
import com.galsario.remote.session.ChannelView;
import com.galsario.remote.session.RecordingContract;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.input.GestureModeController;
import com.galsario.remote.session.toolbar.SessionToolbarView;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.VoiceToolbar;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ScreenUtils;
import com.galsario.remote.video.VideoStreamSelector;
import com.galsario.remote.video.recorder.RecordingProfile;
import com.galsario.remote.xpad.XpadController;
import java.lang.ref.WeakReference;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter of the remote session screen.
 */
public class SessionPresenter
        implements com.galsario.remote.session.mvp.presenter.SessionPresenter,
        com.galsario.remote.session.mvp.view.SessionView.SessionViewCallback {
    private com.galsario.remote.utils.ToastHelper utilsHelper;
    private WeakReference<WindowManager> windowManagerRef;
    private Activity activity;
    private boolean sessionQuit;
    private boolean finishing;
    private ServerInfoBean serverInfo;
    private SessionState sessionState;
    private SessionConfig sessionConfig;
    private ServerBean serverBean;
    private Integer displayId;
    private boolean usePreferredDisplay;
    private boolean closeOnPause;
    private int preferredDisplayId;
    private boolean interactionLocked;
    private timer.SessionTimer sessionTimer;
    private com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel scrollBar;
    private com.galsario.remote.player.PlayerView playerView;
    private com.galsario.remote.session.widgetview.WidgetView widgetView;
    private RelativeLayout rootLayout;
    private ChannelView channelView;
    private SessionToolbar sessionToolbar;
    private com.galsario.remote.session.mvp.view.OverlayMenuView overlayMenu;
    private ToolbarController toolbarController;
    private com.galsario.remote.session.toolbar.ToolbarMenu toolbarMenu;
    private com.galsario.remote.session.toolbar.ToolbarPanel toolbarPanel;
    private com.galsario.remote.session.widgetview.StatusBanner statusBanner;
    private com.galsario.remote.session.trackpad.TrackpadController trackpad;
    private com.galsario.remote.xpad.bar.XpadBar xpadBar;
    private boolean sessionReady;
    private com.galsario.remote.whiteboard.Whiteboard whiteboard;
    private com.galsario.remote.player.PlayerController playerController;
    private render.Renderer renderer;
    private com.galsario.remote.utils.TagUtils tagHelper;
    VideoStreamSelector displayManager;
    private Observer sessionObserver;
    private XpadController xpadController;
    private inputbridge.SessionEvents.Listener sessionListener;
    private com.galsario.remote.FeatureFlags featureFlags;
    private com.galsario.remote.permission.PermissionViewModel permissionViewModel;
    private com.galsario.remote.session.SessionLifecycle sessionLifecycle;
    private delegate.PresenterDelegate presenterDelegate;
    private final Logger log = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final inputbridge.InputBridge.Sender inputBridge = new inputbridge.DefaultInputSender();
    private final com.galsario.remote.session.channel.SessionChannel channelManager =
            new com.galsario.remote.session.channel.SessionChannel();
    private final GestureModeController inputState = new GestureModeController();
    private final VoiceToolbar toolbarHelper = new VoiceToolbar();
    private final RecordStatus recordStatus = new RecordStatus();
    private final ActionState actionState = new ActionState();
    private long sessionId = -1L;
    private final com.galsario.remote.detector.Detector detector = new QualityDetector();
    private DetectorState connectState = DetectorState.ST_INIT;
    private final com.galsario.remote.ActivitySizeChangeObserver lifecycleHelper =
            new com.galsario.remote.ActivitySizeChangeObserver();
    private final ViewInfo displayStateTracker = new ViewInfo();
    private final PrefixedTag logTracker = new PrefixedTag("SessionPresenter-");
    private final com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier<
            com.galsario.remote.session.toolbar.ToolbarResources.ToggleResource> toolbarActionEvents;
    private final com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier<
            com.galsario.remote.session.toolbar.ToolbarResources.AudioResource> audioStatusSubject;
    private final CapabilitySet activeCapabilities;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<com.galsario.remote.session.DisplayRepository.Resource> displayLive;
    private final androidx.lifecycle.Observer<com.galsario.remote.video.recorder.mvvm.Status<
            com.galsario.remote.video.recorder.mvvm.RecorderInfo>> recorderLive;
    private com.galsario.remote.xpad.dialog.XPadAltDialog dialogXpadAlt;
    private final SessionEventHandler sessionEventHandler;
    private final SessionToolbar.Callback sessionEventCallback;
    private final com.galsario.remote.bean.SessionStatus sessionStatus;
    private final SessionStatsObserver connectionObserver;
    private final com.galsario.remote.video.VideoHost videoHelper;
    private final com.galsario.remote.service.ServiceController serviceController;
    private final com.galsario.remote.session.mvp.presenter.PresenterHelper primaryHelper;
    private final com.galsario.remote.session.mvp.presenter.PresenterHelper secondaryHelper;
    private final androidx.lifecycle.Observer<com.galsario.remote.video.output.VideoOutputState> outputObserver;
    private final androidx.lifecycle.Observer<capture.AudioCapture.State> audioLive;
    private final Context context;
    private com.galsario.remote.session.mvp.view.SessionView view;

    private void handleToolbarStatus(RecordingContract.Status status) {
        if (status == null) {
            return;
        }
        // Error codes are only checked once recording is back to IDLE. Codes 1 to 4 each show
        // their own message. Any other code with enabled set moves the record controller to state
        // 2.
        if (status.state == RecordingContract.State.IDLE) {
            switch (status.getErrorCode()) {
                case 1:
                    view.showMessage(resources.R.string.app_name, resources.R.string.v_recoder_failed__s_limit);
                    break;
                case 2:
                    view.showMessage(resources.R.string.app_name, resources.R.string.v_wb_failed__s_unresponsive);
                    break;
                case 3:
                    view.showMessage(resources.R.string.app_name, resources.R.string.v_recorder_not_available);
                    break;
                case 4:
                    view.showMessage(resources.R.string.app_name, resources.R.string.v_recorder_failed);
                    break;
                default:
                    if (Boolean.TRUE == status.enabled) {
                        com.galsario.remote.session.builder.BaseSession session = getSession();
                        if (session != null) {
                            session.recordController.setState(2);
                        }
                    }
                    break;
            }
        }
        // The toggle resource is published for every non-null status, including failures. Its
        // loading flag is true only in the LOADING state.
        com.galsario.remote.session.toolbar.ToolbarResources.ToggleResource resource =
                new com.galsario.remote.session.toolbar.ToolbarResources.ToggleResource(
                        status.state == RecordingContract.State.LOADING, status.enabled, status.data);
        toolbarActionEvents.setValue(resource);
    }

    private void updateVideoStatus(int state) {
        recordStatus.setState(state);
    }

    private void updateAudioStatus(AudioPolicyContract.Policy policy) {
        if (policy == null) {
            return;
        }
        com.galsario.remote.session.builder.SessionDesktop session =
                (com.galsario.remote.session.builder.SessionDesktop) getSession();
        // Capability 2 tracks whether the audio policy is active.
        if (policy.isActive()) {
            activeCapabilities.add(2);
        } else {
            activeCapabilities.remove(2);
        }
        AudioPolicyContract.AudioState audioState;
        if (session != null) {
            audioState = session.getAudioController().audioState.getValue();
        } else {
            audioState = null;
        }
        com.galsario.remote.bean.feature.AudioFeature feature =
                com.galsario.remote.feature.FeatureManager.getInstance().getAudioFeature();
        // Without an audio feature, a max quality of 0 is reported.
        int maxQuality = feature != null ? feature.getMaxQuality() : 0;
        audioStatusSubject.setValue(new com.galsario.remote.session.toolbar.ToolbarResources.AudioResource(
                audioState != null && audioState.state == AudioPolicyContract.ResourceState.LOADING,
                audioState != null ? audioState.result : null,
                audioState != null ? audioState.format : null,
                policy,
                maxQuality));
        if (audioState != null) {
            // The effective limit is the lower of the client and server limits when both are set,
            // otherwise whichever one is set. For example, a client limit of 3 and a server limit
            // of 2 give 2. When both are null, no downgrade happens.
            Integer limit = policy.getQualityLimit();
            Integer serverLimit = policy.getServerQualityLimit();
            if (limit != null && serverLimit != null) {
                limit = Math.min(limit.intValue(), serverLimit.intValue());
            } else if (limit == null) {
                limit = serverLimit;
            }
            if (limit != null) {
                AudioFormat format = audioState.format;
                // only evaluate the quality while the audio resource is idle
                if (format != null && audioState.state == AudioPolicyContract.ResourceState.IDLE) {
                    audioquality.AudioQuality negotiated = audioquality.AudioQuality.fromFormat(format, null);
                    // Downgrade only when the negotiated level is above the effective limit. For
                    // example, a negotiated level of 4 with a limit of 2 asks for the level-2
                    // quality. A missing session or an unknown format or level skips it.
                    if (negotiated != null && negotiated.level > limit.intValue() && session != null) {
                        audioquality.AudioQuality limited = audioquality.AudioQuality.fromLevel(limit, null);
                        if (limited != null) {
                            log.info("[{}] Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                    getLogTag(), negotiated.level, limited.level);
                            session.getAudioController().setAudioQuality(limited.id, limited.level, true);
                        }
                    }
                }
            }
        }
    }

    private void handleKeyEvent(int keyCode) {
        if (trackpad != null) {
            // Key code 9 reselects the current display before the trackpad refresh. Nothing
            // happens when there is no trackpad.
            if (keyCode == 9) {
                Integer current = displayId;
                if (current != null) {
                    channelManager.selectDisplay(current);
                }
            }
            trackpad.refresh();
        }
    }

    private void handleTouchEvent(MotionEvent event) {
        onTouchEvent(event);
    }

    private void setInputMouseMode(boolean mouseMode) {
        // Mouse mode selects controller mode 3, and otherwise mode 2.
        inputState.setMode(mouseMode ? 3 : 2);
    }

    private void applyInputMode(int mode) {
        // Maps the requested mode to the controller's mode: 2 goes to 4, 4 goes to 2, 5 goes to 1,
        // and anything else goes to 0.
        switch (mode) {
            case 2:
                inputState.setMode(4);
                break;
            case 4:
                inputState.setMode(2);
                break;
            case 5:
                inputState.setMode(1);
                break;
            default:
                inputState.setMode(0);
                break;
        }
    }

    private void onDisplayIdChanged(int newDisplayId) {
        // The tracker is updated on every call, even when the id is unchanged and nothing else
        // happens.
        displayStateTracker.setDisplayId(newDisplayId);
        Integer current = displayId;
        if (current == null || current.intValue() != newDisplayId) {
            log.info("[{}], update DisplayId [{}] to [{}]", getLogTag(), displayId, newDisplayId);
            displayId = newDisplayId;
            Integer oldVideoId = null;
            // If no stream is selected yet, getCurrentVideoId may throw. That case is treated as
            // having no old video id, so only the new stream is started.
            try {
                oldVideoId = displayManager.getCurrentVideoId();
            } catch (Exception e) {
                // no video stream selected yet
            }
            int newVideoIdValue = displayManager.getStream(newDisplayId).getVideoId();
            Integer newVideoId = newVideoIdValue;
            // the new display is served by another video stream: stop the old one and resume the new one
            if (!ObjectUtils.isEqual(oldVideoId, newVideoId)) {
                com.galsario.remote.session.builder.SessionDesktop session =
                        (com.galsario.remote.session.builder.SessionDesktop) getSession();
                if (session == null) {
                    // displayId has already been updated, so returning here leaves the new id
                    // recorded without switching any video output.
                    return;
                }
                if (oldVideoId != null) {
                    com.galsario.remote.video.output.VideoOutputPlayer oldPlayer = session.getVideoOutput(oldVideoId);
                    if (oldPlayer != null) {
                        log.debug("[{}] Vid changed from {} to {}, stop VideoOutputPlayer with vid:{}", getLogTag(),
                                oldVideoId, newVideoId, oldVideoId);
                        oldPlayer.stop();
                    }
                    removeVideoCallback(sessionId, oldVideoId, videoHelper);
                    // Read the recording flag before the old recorder is stopped, so a recording
                    // that was running is restarted on the new stream.
                    boolean wasRecording = recordStatus.isRecording();
                    com.galsario.remote.video.recorder.mvvm.VideoRecorder recorder = session.getRecorder(oldVideoId);
                    if (recorder != null) {
                        recorder.stop();
                        channelManager.setRecording(false);
                        session.releaseRecorder(oldVideoId, recorder);
                    }
                    if (wasRecording) {
                        startRecording();
                    }
                }
                com.galsario.remote.video.output.VideoOutputPlayer player = session.getVideoOutput(newVideoIdValue);
                if (player != null) {
                    com.galsario.remote.video.VideoConfig config = player.getConfig();
                    com.galsario.remote.video.VideoConfig applied =
                            config == null ? com.galsario.remote.video.VideoConfigs.createDefault(context) : config;
                    log.debug("[{}] Vid changed from {} to {}, restart VideoOutputPlayer with vid:{}", getLogTag(),
                            oldVideoId, newVideoId, newVideoId);
                    player.play(applied).observe(outputObserver);
                } else {
                    log.warn("[{}] delay to resume video stream {} until VideoClient.Callback get a status changed",
                            getLogTag(), newVideoId);
                }
            }
        }
    }

    private static com.galsario.recorder.Recorder.Output createRecorderOutput(
            com.galsario.remote.utils.rolling.RollingFile rollingFile, RecordingProfile profile) {
        // Each call consumes the next rolling-file entry, and the path and index come from the
        // same entry.
        com.galsario.remote.utils.rolling.RollingFile.Entry entry = rollingFile.next();
        return new com.galsario.recorder.Recorder.Output(entry.path, profile.quality, "video/mp4", entry.index);
    }

    private void handlePermissionResult(@Nullable com.galsario.remote.permission.PermissionRequest.Result result,
                                        int requestCode) {
        if (result == null) {
            return;
        }
        // Results are handled only for desktop sessions. For any other session type, the toolbar
        // and panel are not notified either.
        if (getSession() != null && getSession() instanceof com.galsario.remote.session.builder.SessionDesktop) {
            com.galsario.remote.session.builder.SessionDesktop session =
                    (com.galsario.remote.session.builder.SessionDesktop) getSession();
            switch (result) {
                case GRANT:
                    if (requestCode == 103) {
                        // The device from getDevice is used without a null check.
                        com.galsario.remote.audio.AudioDevice device = session.mediaManager.getDevice(1);
                        device.configure(new AudioFormat(48000, 16, 960, 1, 2),
                                com.galsario.media.audio.AudioDevId.MICROPHONE);
                        device.open();
                        sendSessionCmd(1);
                        break;
                    }
                    if (requestCode == 104) {
                        com.galsario.remote.audio.AudioDevice device = session.mediaManager.getDevice(2);
                        device.configure(new AudioFormat(48000, 16, 960, 1, 2),
                                com.galsario.media.audio.AudioDevId.SPEAKER);
                        device.open();
                        break;
                    }
                    // Request 102 is a toggle: if capture is already running, it is switched off
                    // and no observer is attached.
                    if (requestCode == 102) {
                        if (session.mediaManager.isCapturing()) {
                            session.mediaManager.setCapturing(false);
                            break;
                        }
                        overlay.Overlay sessionOverlay = session.mediaManager.getOverlay();
                        if (sessionOverlay != null) {
                            sessionOverlay.getContext().addObserver(toolbarHelper);
                        }
                    }
                    break;
                case DENY:
                    // A microphone denial (request 103) sends command 0 so the remote side is
                    // told, whether or not the user can be asked again.
                    if (requestCode == 103) {
                        sendSessionCmd(0);
                    }
                    break;
                case DENY_NEVER_ASK:
                    if (requestCode == 103) {
                        sendSessionCmd(0);
                    }
                    // Only a permanent denial shows the denied dialog.
                    view.showPermissionDenied(requestCode);
                    break;
                default:
                    break;
            }
            // The toolbar is notified of every result for desktop sessions. The panel may be
            // absent, so it is checked first.
            sessionToolbar.onPermissionResult(result);
            com.galsario.remote.session.toolbar.ToolbarPanel panel = toolbarPanel;
            if (panel != null) {
                panel.onPermissionResult(result);
            }
        }
    }

    // Shows a bad-network hint above 2000 ms latency and hides it again below 500 ms.
    private void handleLatencyChange(int latency, int percentLost) {
        // Only an explicit false for flag 29 disables the hint. A missing value leaves it enabled.
        Boolean enabled = (Boolean) featureFlags.get(29);
        if (enabled != null && !enabled) {
            return;
        }
        // Two thresholds make the states sticky. The hint appears only from ST_INIT above 2000 ms
        // and clears only from ST_TOAST below 500 ms, so any latency from 500 to 2000 ms keeps the
        // current state.
        DetectorState state = this.connectState;
        if (state == DetectorState.ST_INIT && latency > 2000) {
            this.connectState = DetectorState.ST_TOAST;
            detector.stop();
            statusBanner.show(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
            Handler handler = this.sessionEventHandler;
            handler.sendMessage(handler.obtainMessage(217, Integer.valueOf(latency)));
            // While the hint is shown, the detector is rechecked every 3000 ms so recovery is
            // noticed quickly.
            detector.start(this::handleLatencyChange, 3000L);
            return;
        }
        if (state == DetectorState.ST_TOAST && latency < 500) {
            this.connectState = DetectorState.ST_INIT;
            detector.stop();
            this.sessionEventHandler.sendEmptyMessage(218);
            // After recovery, the detector is rechecked only every 360000 ms (6 minutes).
            detector.start(this::handleLatencyChange, 360000L);
        }
    }

    private void handleRecordPermissionResult(@Nullable com.galsario.remote.permission.PermissionRequest.Result result) {
        if (result == null) {
            return;
        }
        switch (result) {
            case GRANT:
                startRecording();
                break;
            case DENY_NEVER_ASK:
                // Only a permanent denial gets feedback. A plain denial is silently ignored.
                view.showPermissionDenied(101);
                break;
            default:
                break;
        }
    }

    private void sendSessionCommand(int lparam, int wparam) {
        // Session commands use plugin id 0 and message type 29. The two ints go out as lparam and
        // wparam.
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 29);
        bean.setLparam(lparam);
        bean.setWparam(wparam);
        channelManager.send(bean);
    }

    @Override
    public com.galsario.remote.xpad.dialog.XPadDialog.Listener getXpadDialogListener() {
        return new com.galsario.remote.xpad.dialog.XPadDialog.Listener() {
            @Override
            public void onModeChanged(int mode, int scale) {
                // Mode and scale travel as arg1 and arg2 of message 508.
                sessionEventHandler.obtainMessage(508, mode, scale).sendToTarget();
            }
        };
    }

    @Override
    public void onDestroy(Context context) {
        log.trace("this:{}", this);
        serviceController.unbindClient(context);
        // Detaches the toolbar from the three observables and the panel from the record status, so
        // they stop receiving updates after destroy.
        sessionStatus.deleteObserver(sessionToolbar);
        recordStatus.deleteObserver(sessionToolbar);
        actionState.deleteObserver(sessionToolbar);
        recordStatus.deleteObserver(toolbarPanel);
    }

    public void setObserver(Observer sessionObserver) {
        this.sessionObserver = sessionObserver;
    }

    @AnyThread
    public void postDisplayId(int displayId) {
        logTracker.withDisplayId(displayId);
        Runnable runnable = () -> onDisplayIdChanged(displayId);
        // On the main thread the change runs synchronously. Otherwise it is posted to the handler,
        // so it runs later and is dropped if onPause clears the handler queue first. The log tag
        // is updated immediately either way.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            sessionEventHandler.post(runnable);
        }
    }

    public void setPreferredDisplayId(int displayId) {
        preferredDisplayId = displayId;
    }

    public void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
        // Keeps the selector's follow flag the inverse of the lock, as it is set in
        // updateSessionInfo.
        displayManager.setFollowDisplay(!locked);
    }

    public void setSessionListener(inputbridge.SessionEvents.Listener listener) {
        this.sessionListener = listener;
    }

    // Top offset of the activity's root view while in multi-window mode.
    int getMultiWindowTop() {
        // Only above API 24 is multi-window checked, so API 24 itself returns 0. The offset is the
        // top of the view three levels above the content view. Any missing ancestor gives 0.
        if (Build.VERSION.SDK_INT > 24 && activity.isInMultiWindowMode()) {
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content == null) {
                return 0;
            }
            View parent = (View) content.getParent();
            if (parent == null) {
                return 0;
            }
            View parent1 = (View) parent.getParent();
            if (parent1 == null) {
                return 0;
            }
            View parent2 = (View) parent1.getParent();
            if (parent2 == null) {
                return 0;
            }
            return parent2.getTop();
        }
        return 0;
    }

    public void postDisplayRotation(int rotation) {
        sessionEventHandler.obtainMessage(106, Integer.valueOf(rotation)).sendToTarget();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The overlay menu is dismissed even when the event is null.
        if (overlayMenu != null && overlayMenu.isShowing()) {
            overlayMenu.dismiss(true);
        }
        if (sessionToolbar != null && event != null) {
            ((SessionToolbarView) sessionToolbar).handleTouchEvent(event, getMultiWindowTop());
        }
    }

    @Override
    public void onPause(Context context) {
        log.trace("this:{}, mIsFinishing:{}, mIsSessionQuit:{}", this, finishing, sessionQuit);
        // Nothing is torn down while finishing.
        if (!finishing) {
            if (sessionLifecycle != null) {
                sessionLifecycle.onPause();
            }
            if (presenterDelegate != null) {
                presenterDelegate.onPause(context);
            }
            if (trackpad != null) {
                trackpad.onPause();
            }
            if (xpadBar != null) {
                // The bar is released and dropped so a fresh one must be created after pause.
                xpadBar.release();
                xpadBar = null;
            }
            if (renderer != null) {
                renderer.removeObserver(connectionObserver);
            }
            if (this.sessionEventHandler != null) {
                // Clears every pending message and runnable on the handler, including posted
                // display-id changes and latency hints.
                this.sessionEventHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        if (scrollBar != null) {
            scrollBar.onDisplayChanged(displayId);
        }
        if (sessionTimer != null) {
            sessionTimer.onDisplayChanged(displayId);
        }
        if (trackpad != null) {
            trackpad.onDisplayChanged(displayId);
        }
        if (widgetView != null) {
            widgetView.onDisplayChanged(displayId);
        }
        if (sessionToolbar != null) {
            ((SessionToolbarView) sessionToolbar).onDisplayChanged();
        }
        if (presenterDelegate != null) {
            presenterDelegate.onDisplayChanged(displayId);
        }
    }

    @Override
    public void onSessionChanged(long sessionId) {
        log.trace("sessionId:{}", sessionId);
        view.showRetryDialog(createRetryListener());
    }

    @Override
    public DialogInterface.OnClickListener createDismissListener() {
        return (dialog, which) -> onNegativeClick(dialog, which);
    }

    @Override
    public View.OnClickListener createViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionEventHandler.sendEmptyMessage(105);
            }
        };
    }

    public boolean isSessionReady() {
        return sessionReady;
    }

    @Override
    public void onStreamReady() {
        // Both messages go to the same handler, so 802 is handled before 200.
        sessionEventHandler.sendEmptyMessage(802);
        sessionEventHandler.sendEmptyMessage(200);
    }

    @Override
    public com.galsario.remote.session.builder.BaseSession getSession() {
        // Looked up by id on every call. It can return null, for example before a session id is
        // set, while sessionId is still -1.
        return serviceController.getSessionById(sessionId);
    }

    @Override
    public com.galsario.remote.session.hints.HintsDialog.Listener getHintsListener() {
        return new com.galsario.remote.session.hints.HintsDialog.Listener() {
            @Override
            public void onOpenSettings() {
                sessionEventHandler.sendEmptyMessage(120);
            }

            @Override
            public void onHintsVisibilityChanged(boolean show) {
                featureFlags.set(5, !show);
            }
        };
    }

    @Override
    public void updateSessionInfo(@NonNull com.galsario.remote.session.mvp.presenter.SessionPresenter.Params params) {
        log.trace("");
        // Params for the session id already shown are ignored entirely, even if other fields
        // differ. serverInfo must be non-null here.
        if (sessionId != params.sessionId) {
            sessionId = params.sessionId;
            serverBean = params.server;
            serverInfo = params.serverInfo;
            sessionState = params.sessionState;
            sessionConfig = params.sessionConfig;

            displayId = params.displayId;
            usePreferredDisplay = params.usePreferredDisplay;
            closeOnPause = params.closeOnPause;
            interactionLocked = params.interactionLocked;

            // The selector is rebuilt for each new session. It follows display changes only while
            // interaction is unlocked and uses compat mode when the server type is 5.
            displayManager = new VideoStreamSelector.Builder()
                    .setDisplayId(params.displayId)
                    .setFollowDisplay(!interactionLocked)
                    .setCompatMode(5 == serverInfo.type)
                    .setMultiVideoStream(serverInfo.multiVideoStream)
                    .build();
            logTracker.withSessionId(sessionId).withDisplayId(params.displayId);

            // Must run after displayManager is rebuilt and the session fields are assigned.
            initSession();
        }
    }

    @Override
    public DialogInterface.OnClickListener createCancelListener() {
        return (dialog, which) -> onPositiveClick(dialog, which);
    }

    @Override
    public void attachActivity(Activity activity) {
        log.trace("");
        // A null activity leaves every field unchanged.
        if (activity == null) {
            return;
        }
        this.activity = activity;
        this.windowManagerRef = new WeakReference<>(activity.getWindowManager());

        channelView = new ChannelView(activity);
        // toolbarMenu must already be set when the activity is attached.
        setInputActive(toolbarMenu.isInputActive());
        if (presenterDelegate != null) {
            presenterDelegate.attachActivity(activity);
        }
        lifecycleHelper.attach(activity);

        // The activity must be a ViewModelStoreOwner, or this cast throws.
        this.permissionViewModel = new ViewModelProvider((ViewModelStoreOwner) this.activity,
                new com.galsario.remote.permission.PermissionViewModelFactory())
                .get(com.galsario.remote.permission.PermissionViewModel.class);
    }

    @Override
    public DialogInterface.OnClickListener createConfirmListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendSessionCommand(0, 1);
            }
        };
    }

    @Override
    public void onResume(Context context) {
        log.trace("this:{}", this);
        // With closeOnPause set, the session is not resumed here.
        if (!closeOnPause) {
            serviceController.resumeSession(sessionId);
        }
        if (sessionLifecycle != null) {
            sessionLifecycle.onResume();
        }
        if (scrollBar != null) {
            scrollBar.onResume();
        }
        if (sessionTimer != null) {
            sessionTimer.resume();
        }
        if (interactionLocked) {
            // When locked, the display is reselected on every resume. Without usePreferredDisplay,
            // displayId must be non-null here or unboxing throws.
            channelManager.selectDisplay(usePreferredDisplay ? preferredDisplayId : displayId.intValue());
        }
    }

    @Override
    public void setSessionHidden(boolean hidden) {
        playerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStreamEvent(@NonNull com.galsario.remote.bean.SessionEventBean bean) {
        int type = bean.type;
        // Only events of types 1, 2 and 3 are cached. Others are ignored.
        if (type == 1 || type == 2 || type == 3) {
            cacheSessionBean(bean);
        }
    }
}
