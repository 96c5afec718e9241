package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Observer;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.AudioRecorder;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.BundleHelper;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.player.RecordingTimerUpdater;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.service.EmptySessionListener;
import com.galsario.remote.session.ActiveCapabilities;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.ChannelView;
import com.galsario.remote.session.InputState;
import com.galsario.remote.session.SessionInfo;
import com.galsario.remote.session.SessionStateMonitor;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarResources;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.video.DisplayManager;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.xpad.XpadController;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import viewport.RemoteViewport;

public class SessionPresenter implements com.galsario.remote.session.mvp.presenter.SessionPresenter,
        com.galsario.remote.session.mvp.view.SessionView.SessionViewCallback {
    private com.galsario.remote.utils.UiHelper uiHelper;
    private WeakReference<WindowManager> windowManagerRef;
    private Activity activity;
    private boolean bound;
    private ServerInfoBean serverInfo;
    private ServerBean serverBean;
    private Integer displayId;
    private boolean closeOnPause;
    private com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel scrollBar;
    private com.galsario.remote.player.SessionInputLayout playerView;
    private RelativeLayout rootLayout;
    private ChannelView channelView;
    private SessionStateMonitor sessionStateMonitor;
    private ToolbarController toolbarController;
    private com.galsario.remote.session.toolbar.ToolbarMenu toolbarMenu;
    private com.galsario.remote.session.toolbar.ToolbarBinder toolbarBinder;
    private com.galsario.remote.session.widgetview.WidgetController widgetController;
    private com.galsario.remote.preference.UserPreferences preferences;
    private com.galsario.remote.xpad.bar.XpadBar xpadBar;
    private com.galsario.remote.whiteboard.Whiteboard whiteboard;
    private Map<Integer, com.galsario.remote.bean.BundleParams> actionOptions;
    private com.galsario.remote.player.TouchLayout playerController;
    private viewport.ViewportController viewportController;
    private frame.DataSource dataSource;
    private com.galsario.remote.utils.ClockHelper clockHelper;
    DisplayManager displayManager;
    private XpadController xpadController;
    private com.galsario.remote.MediaFeatureFlag featureFlags;
    private com.galsario.remote.session.SessionMonitor sessionMonitor;
    private task.PendingTask pendingTask;
    private final Logger log = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final frame.FrameSource.Listener inputBridge = new frame.DefaultFrameListener();
    private SharedPreferences preferences2 = null;
    private final com.galsario.remote.session.channel.ChannelManager channelManager =
            new com.galsario.remote.session.channel.ChannelManager();
    private final com.galsario.remote.session.input.RemoteInputHandler inputHandler =
            new com.galsario.remote.session.input.RemoteInputHandler(inputSource);
    private final InputState inputStateTracker = new InputState(channelManager);
    private final RecordingTimerUpdater recordingTimerUpdater = new RecordingTimerUpdater();
    private boolean compensateZoom = false;
    private boolean stopped = false;
    private final BundleHelper bundleHelper = new BundleHelper();
    private final ActionState actionState = new ActionState();
    private long sessionId = -1L;
    private final com.galsario.remote.detector.Detector detector = new QualityDetector();
    private final ViewInfo displayStateTracker = new ViewInfo();
    private final Observer<com.galsario.remote.permission.PermissionState<Integer>> permissionObserver;
    private final AudioManager2.AudioCallback audioCallback;
    private final AudioRecorder.StateListener audioRecorderCallback;
    private final Handler.Callback handlerCallback;
    private final SessionStateMonitor.Listener sessionStateListener;
    private final ToolbarResources.ValueNotifier<ToolbarResources.OptionResource> toolbarClickEvents;
    private final ToolbarResources.ValueNotifier<ToolbarResources.ToggleResource> toolbarActionEvents;
    private final ToolbarResources.ValueNotifier<Boolean> toolbarFlagState;
    private final ToolbarResources.ValueNotifier<ToolbarResources.PairResource> toolbarEvent;
    @SuppressLint("SwitchIntDef")
    private final Observer<SessionInfo.Change> sessionInfoLive;
    private final ActiveCapabilities activeCapabilities;
    private final Observer<AudioPolicyContract.Policy> cursorLive;
    @SuppressLint("SwitchIntDef")
    private final Observer<com.galsario.remote.session.SessionDisplay.Change> displayLive;
    private final Observer<com.galsario.remote.video.recorder.mvvm.RecorderResult<com.galsario.remote.video.recorder.mvvm.RecorderState>> recorderLive;
    private Observer<Exception> errorLive;
    private Observer<ViewState.State> actionLive;
    private final SessionEventHandler eventHandler2;
    private final SessionStateMonitor.Callback sessionStateCallback;
    private final Observer<com.galsario.remote.bean.feature.FeatureSet> featureLive;
    private final SessionStatsObserver statsObserver;
    private final com.galsario.remote.video.VideoHost videoHelper;
    private final com.galsario.remote.video.VideoStatusTracker.StatusListener videoCodec;
    private boolean pending;
    private final com.galsario.remote.service.ServiceController serviceController;
    private final Observer<notice.NoticeBoard.Item> noticeObserver;
    private final Context context;
    private com.galsario.remote.session.mvp.view.SessionView view;

    @Override
    public void onViewDetached(Context context) {
        log.trace("this:{}", this);

        if (pendingTask != null) {
            pendingTask.cancel();
        }

        SessionDesktop desktop = (SessionDesktop) getSession();
        if (desktop != null) {
            desktop.getVideoStreams()
                    .unregisterListener(videoCodec);

            desktop.getSessionEvents().unregister(displayStateTracker);
        }

        VideoOutput output = null;
        // Any exception from looking up the active display or stopping its output is swallowed, so
        // the pause and release steps below still run.
        try {
            int id = displayManager.getActiveDisplay();
            // With no session there is no output, so nothing is stopped and no video change is
            // dispatched.
            output = desktop != null ? desktop.getPlayerOutput(id) : null;
            if (output != null) {
                output.stop();
                dispatchVideoChange(sessionId, id, videoHelper);
            }
        } catch (Exception ignore) {
        }

        // The session is paused on the service only when it is not set to close on pause.
        if (!closeOnPause) {
            serviceController.pauseSession(sessionId);
        }

        com.galsario.remote.session.SessionMonitor monitor = sessionMonitor;
        if (monitor != null) {
            monitor.release();
        }

        detector.stop();

        if (playerView != null) {
            // Key events go back to the data source once this presenter no longer drives the view.
            playerView.setOnKeyListener(dataSource);
        }
    }

    @Override
    public void updateTrackerState(int action) {
        // The tracker may be null; the action is then dropped and nothing is reported.
        com.galsario.remote.tracking.EventTrack event = widgetController.getTracker();
        if (event != null) {
            event.setAction(action);
            com.galsario.remote.session.TrackingReporter.report(event);
        }
    }

    /**
     * Callbacks for other session ids are ignored. UI-facing work is posted to eventHandler2 so
     * the apply methods run on that handler's thread rather than the caller's.
     */
    private class SessionEventListener extends EmptySessionListener {

        private void applyGesturePadEnabled(boolean enabled) {
            bundleHelper.setGesturePadEnabled(enabled);
            playerView.getGesturePad().setEnabled(enabled).apply();
        }

        private void applyGesturePadVisible(boolean visible) {
            bundleHelper.setGesturePadVisible(visible);
            playerView.getGesturePad().setVisible(visible).apply();
        }

        /**
         * types and states are parallel arrays; states must be at least as long as types. When a
         * type repeats, its last entry wins. Types other than 2, 18 and 19 are ignored.
         */
        private void applyToolbarStates(int[] types, boolean[] states) {
            boolean cursor = false;
            boolean keyboard = false;
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                boolean state = states[i];
                switch (type) {
                    case 2: {
                        bundleHelper.setCursorVisible(state);
                        break;
                    }

                    case 18: {
                        cursor = !state;
                        break;
                    }

                    case 19: {
                        keyboard = !state;
                        break;
                    }

                    default:
                        break;
                }
            }

            // Capability 1 is held while either flag is off. For example, types {18, 19} with
            // states {true, false} give cursor=false and keyboard=true, so capability 1 is added
            // and the pair (true, false) is sent.
            if (cursor || keyboard) {
                activeCapabilities.add(1);
            } else {
                activeCapabilities.remove(1);
            }

            toolbarEvent.onValue(new ToolbarResources.PairResource(!cursor, !keyboard));
        }

        private void applyCursorVisible(boolean visible) {
            actionState.setActive(visible);
        }

        private void applyCursorMode(int action) {
            actionState.setAction(action);
        }

        private void handleErrorInfo(com.galsario.remote.bean.ActionResult info) {
            handleActionResult(info);
        }

        @WorkerThread
        private void onSessionPaused(BaseSession session) {
            log.trace("PAUSE, session:{}", session);

            if (session == null) {
                log.warn("[{}] onSessionPause Illegal Argument session", getLogTag());
            } else {
                detachSession(session.sessionId, session);

                // Throws ClassCastException if the session is not a SessionDesktop.
                SessionDesktop sessionDesktop = (SessionDesktop) session;

                sessionDesktop.getVideoStreams()
                        .unregisterListener(videoCodec);

                // Mic listeners are only touched when feature 25 is off or the server supports
                // remote wake. Keep this in step with the same check in onSessionResumed.
                if (!(Boolean) featureFlags.get(25) || serverBean.supportsRemoteWake()) {
                    AudioRecorder audioRecorder = sessionDesktop.sessionController.findAudioClient(2);
                    if (audioRecorder != null) {
                        AudioManager2.MicControl audioManager = (AudioManager2.MicControl) audioRecorder;
                        audioManager.setAudioListener(null);
                        audioManager.setStateListener(null);
                    }
                }
            }
        }

        @WorkerThread
        private void onSessionResumed(BaseSession session) {
            log.trace("RESUME, session:{}", session);

            if (session == null) {
                return;
            }

            // The view is bound and updated before attachSession.
            view.bindSession(session.sessionId, session.deviceId);
            sendUpdateMessage();

            attachSession(session.sessionId, session);

            SessionDesktop sessionDesktop = (SessionDesktop) session;

            sessionDesktop.getVideoStreams()
                    .registerListener(videoCodec);

            // Same condition as in onSessionPaused, so the listeners cleared there are the ones
            // set here.
            if (!(Boolean) featureFlags.get(25) || serverBean.supportsRemoteWake()) {
                AudioRecorder audioRecorder = sessionDesktop.sessionController.findAudioClient(2);
                if (audioRecorder != null) {
                    AudioManager2.MicControl audioManager = (AudioManager2.MicControl) audioRecorder;
                    audioManager.setAudioListener(audioCallback);
                    audioManager.setStateListener(audioRecorderCallback);
                }
            }
        }

        private void onSessionStarted(BaseSession session) {
            log.trace("START session:{}", session);
            if (session == null) {
                return;
            }

            // Message 227 is sent only for desktop sessions whose server is of the direct type.
            if (session instanceof SessionDesktop && session.serverBean.isDirectServerType()) {
                eventHandler2.obtainMessage(227).sendToTarget();
            }
        }

        @WorkerThread
        private void onSessionStopped(long sessionId, BaseSession session) {
            log.trace("this:{}, STOP, session:{}, mSessionId:{}", this, session, SessionPresenter.this.sessionId);
            // The stop screen is shown only when detachSession reports a detach, so a repeated
            // stop does not show it twice. With no session there is no device id, and ERROR_EOF is
            // used as the reason.
            if (detachSession(sessionId, session)) {
                if (session != null) {
                    view.showSessionStop(sessionId, session.deviceId, session.getDisconnectReason());
                } else {
                    view.showSessionStop(sessionId, null, com.galsario.remote.session.builder.SessionEof.ERROR_EOF);
                }
            }
        }

        @Override
        public void onSessionFlag(BaseSession session, boolean visible) {
            super.onSessionFlag(session, visible);
            if (session == null || session.sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> applyCursorVisible(visible));
        }

        @Override
        public void onSessionInfo(BaseSession session, com.galsario.remote.bean.ActionResult info) {
            super.onSessionInfo(session, info);
            if (session == null || session.sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> handleErrorInfo(info));
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onSessionArrays(long sessionId, int[] types, boolean[] states) {
            if (sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> applyToolbarStates(types, states));
        }

        @Override
        public void onSessionTimes(long sessionId, long logId) {
            log.trace("sessionId:{}, logId:{}", sessionId, logId);
            if (SessionPresenter.this.sessionId != sessionId) {
                return;
            }

            // Before the session is ready, the log id is neither stored nor flagged on the
            // toolbar.
            if (!isSessionReady()) {
                return;
            }

            toolbarFlagState.onValue(Boolean.TRUE);

            com.galsario.remote.session.SessionDataStore.INSTANCE.setNoteId(SessionPresenter.this.sessionId, logId);
        }

        @Override
        public void onSessionReady(BaseSession session) {
            super.onSessionReady(session);
        }

        @Override
        public void onSessionToggle(BaseSession session, boolean show) {
            super.onSessionToggle(session, show);
            if (session == null || session.sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> applyGesturePadVisible(show));
        }

        @Override
        public void onSessionCode(BaseSession session, int action) {
            super.onSessionCode(session, action);
            if (session == null || session.sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> applyCursorMode(action));
        }

        @Override
        @WorkerThread
        public void onSessionEvent(long sessionId, int event) {
            // Events for another session, or for a display that does not match, are dropped. A
            // RuntimeException from the match check is treated as a mismatch.
            log.trace("");
            if (sessionId != SessionPresenter.this.sessionId) {
                return;
            }

            try {
                if (!displayManager.matches(event)) {
                    log.trace("mismatch vid for reattach");
                    return;
                }
            } catch (RuntimeException e) {
                return;
            }

            // Order: the video change is dispatched first, then the output policy is checked, then
            // the video state is sent.
            dispatchVideoChange(SessionPresenter.this.sessionId, event, videoHelper);

            checkVideoOutputPolicy(SessionPresenter.this.sessionId, event);

            dispatchVideoState(SessionPresenter.this.sessionId, event, videoHelper);
        }

        @Override
        @WorkerThread
        public void onSessionChange(long sessionId, BaseSession.SessionStatus status, BaseSession session) {
            log.trace("status:{}", status);
            if (SessionPresenter.this.sessionId != sessionId) {
                log.warn("[{}] onSessionUpdate mismatch sessionId:{}, mSessionId:{}", getLogTag(),
                        sessionId, SessionPresenter.this.sessionId);
                return;
            }

            // A missing session under the current id is handled as a stop, with ERROR_EOF as the
            // reason.
            if (session == null) {
                log.warn("[{}] onSessionUpdate session had removed, sessionId:{}", getLogTag(),
                        sessionId);
                onSessionStopped(sessionId, null);
                return;
            }

            switch (status) {
                case STATUS_SESSION_PAUSED: {
                    onSessionPaused(session);
                    break;
                }
                case STATUS_SESSION_RESUME: {
                    onSessionResumed(session);
                    break;
                }
                // START first runs the local start handling, then asks the service to resume the
                // session.
                case STATUS_SESSION_START: {
                    onSessionStarted(session);
                    serviceController.resumeSession(SessionPresenter.this.sessionId);
                    break;
                }
                case STATUS_SESSION_STOP: {
                    onSessionStopped(sessionId, session);
                    break;
                }
                // INITILIZED only asks the service to start; the START status later continues the
                // sequence.
                case STATUS_SESSION_INITILIZED: {
                    serviceController.startSession(sessionId);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onSessionStatus(BaseSession session, boolean enabled) {
            super.onSessionStatus(session, enabled);
            if (session == null || session.sessionId != SessionPresenter.this.sessionId) {
                return;
            }
            eventHandler2.post(() -> applyGesturePadEnabled(enabled));
        }
    }

    /**
     * The label is rebuilt only when sequence or count actually changes, and stays equal to the
     * bare prefix until a setter changes one of them. A null count is written as "null": prefix
     * "S", sequence 5 and count 2 give "S5-2", while sequence 5 with no count gives "S5-null". The
     * methods are synchronized so a reader never sees a label that mixes old and new values.
     */
    private static class PrefixedTag {
        private long sequence;

        @Nullable
        private Integer count;

        private final String prefix;

        @NonNull
        private String label;

        public PrefixedTag(@NonNull String prefix) {
            this.prefix = prefix;
            this.label = prefix;
        }

        synchronized public String getLabel() {
            return label;
        }

        synchronized public PrefixedTag setSequence(long sequenceNo) {
            if (this.sequence != sequenceNo) {
                this.sequence = sequenceNo;
                this.label = prefix + sequenceNo + '-' + this.count;
            }
            return this;
        }

        synchronized public PrefixedTag setCount(Integer count) {
            if (!ObjectUtils.isEqual(this.count, count)) {
                this.count = count;
                this.label = prefix + this.sequence + '-' + count;
            }
            return this;
        }
    }

    /**
     * Builds the view snapshot from the renderer on each change and hands it to the session and
     * the input handler. The Observable must be a RemoteViewport.
     */
    private class SessionStatsObserver implements java.util.Observer {
        private int maxWidth = 0;
        private int maxHeight = 0;

        private int width = 0;
        private int height = 0;

        @Override
        public void update(Observable observable, Object data) {
            RemoteViewport renderer = (RemoteViewport) observable;

            int left = renderer.getOffsetLeft();
            int top = renderer.getOffsetTop();

            int right = renderer.getOffsetRight();
            int bottom = renderer.getOffsetBottom();

            int surfaceWidth = renderer.getSurfaceWidth();
            int surfaceHeight = renderer.getSurfaceHeight();
            float zoomRatio = renderer.getZoomRatio();

            // While compensating, scale the zoom by how far the view shrank below the largest size seen
            if (compensateZoom) {
                // Compensation applies only when both recorded maxima exceed the renderer's
                // current maxima. The zoom is scaled by current max width over the recorded max
                // width: 1.0 with a current 1280 against a recorded 1920 gives about 0.667.
                if (maxWidth > renderer.getMaxWidth() && maxHeight > renderer.getMaxHeight()) {
                    if (width != renderer.getMaxWidth()) {
                        width = renderer.getMaxWidth();
                    }
                    if (height != renderer.getMaxHeight()) {
                        height = renderer.getMaxHeight();
                    }

                    zoomRatio = renderer.getZoomRatio() * (float) width / maxWidth;
                }
            } else {
                // Outside compensation, the maxima only grow, and only while the cached width and
                // height are both below the renderer's maxima. Once the compensate branch has
                // cached a size, growth stops.
                if (!(width >= renderer.getMaxWidth() || height >= renderer.getMaxHeight())) {
                    if (maxWidth < renderer.getMaxWidth()) {
                        maxWidth = renderer.getMaxWidth();
                    }
                    if (maxHeight < renderer.getMaxHeight()) {
                        maxHeight = renderer.getMaxHeight();
                    }
                }
            }

            displayStateTracker
                    .setZoomRatio(zoomRatio)
                    .setSurfaceWidth(surfaceWidth)
                    .setSurfaceHeight(surfaceHeight)
                    .setOffsetLeft(left)
                    .setOffsetTop(top)
                    .setOffsetRight(right)
                    .setOffsetBottom(bottom)
                    .setDisplayId(displayId == null ? 0 : displayId.intValue());

            Rect windowRect = new Rect();
            // The visible display frame leaves out areas covered by system windows such as the
            // soft keyboard, so the snapshot reflects what is actually visible.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
            displayStateTracker.setWindowRect(windowRect);

            // The snapshot goes to the session only while one exists; the input handler always
            // receives it.
            SessionDesktop session = (SessionDesktop) getSession();
            if (session != null) {
                session.getSessionEvents()
                        .dispatch(displayStateTracker);
            }
            inputHandler.setViewInfo(displayStateTracker);
        }
    }

    private class VideoSourceListener implements com.galsario.remote.video.VideoStatusTracker.StatusListener {
        /**
         * Recorder observation is attached only if the desktop creates a recorder for this vid. A
         * recording that was pending starts as soon as one is available. The output is observed in
         * every case.
         */
        private void bindVideoOutput(SessionDesktop desktop, int vid, VideoOutput output) {
            com.galsario.remote.video.recorder.mvvm.RecorderViewModelContract contract = desktop.createRecorder(vid, context);
            if (contract != null) {
                contract.get()
                        .observeForever(recorderLive);

                if (pending) {
                    startRecording();
                }
            }

            output.get().observeForever(outputLive);
        }

        @Override
        @androidx.annotation.AnyThread
        public void onVideoSourceStatus(int vid, int event) {
            log.trace("video source id:{}, status:{}", vid, event);
            SessionDesktop desktop = (SessionDesktop) getSession();
            if (desktop == null) {
                return;
            }

            // Only event 0 for a vid matching its display leads to binding. A lookup that throws
            // drops the event.
            try {
                if (!displayManager.getDisplay(vid).matches(vid)) {
                    log.warn("[{}] mismatch vid:{} with displayId:{}",
                            getLogTag(),
                            vid,
                            displayId);
                    return;
                }

                if (event != 0) {
                    return;
                }

            } catch (RuntimeException e) {
                return;
            }

            VideoOutput output = desktop.getPlayerOutput(vid);
            if (output != null) {
                // Binding is posted so it runs on the handler thread.
                eventHandler2.post(() -> bindVideoOutput(desktop, vid, output));
            }
        }
    }

    private class InputHandlerFactory implements frame.FrameSource.Factory {
        @Override
        public frame.FrameSource.Handler createInputHandler() {
            return new frame.FrameInputHandler(inputHandler);
        }
    }

    private class InputEventRouter implements com.galsario.remote.session.input.InputEventHandler.ViewInfoProvider {
        @Override
        public void sendInputCode(int keyCode) {
            channelManager.sendCode(keyCode);
        }

        @Override
        @Nullable
        public ViewInfo findTouchView(int targetX, int targetY) {
            SessionDesktop sessionDesktop = (SessionDesktop) getSession();
            if (sessionDesktop != null) {
                return sessionDesktop.getSessionEvents().findTouchTarget(displayStateTracker, targetX, targetY);
            }
            return null;
        }
    }

    private class ToolbarStateProvider extends com.galsario.remote.session.toolbar.ToolbarPreferences {
        public ToolbarStateProvider(SharedPreferences preferences) {
            super(preferences);
        }

        @Override
        public boolean isDefaultPinchDisabled() {
            return bundleHelper.isDefaultPinchDisabled();
        }

        @Override
        public boolean isDisplayModeSet() {
            // Unboxing throws if toolbar state 9 is absent.
            return ((Integer) getToolbarState().get(9)).intValue() == 8;
        }

        /**
         * 0 = both UDP and TCP, 1 = TCP only, 2 = UDP only, 3 = neither or no session.
         */
        @Override
        public int getConnectionType() {
            BaseSession session = getSession();
            if (session != null) {
                SessionDesktop desktop = (SessionDesktop) session;
                if (desktop.clipboardSync.hasUdp() && desktop.clipboardSync.hasTcp()) {
                    return 0;
                } else if (desktop.clipboardSync.hasTcp()) {
                    return 1;
                } else if (desktop.clipboardSync.hasUdp()) {
                    return 2;
                }
            }
            return 3;
        }

        @Override
        public boolean isKeyboardEnabled() {
            return bundleHelper.isKeyboardEnabled();
        }
    }
}
