/*
 * Runs the screen of one remote desktop session. It binds to the client service and attaches to
 * the session whose id updateSessionInfo stored. startSession builds the player view, toolbar,
 * keyboards and touch widgets, and the presenter shows the video output of the current display.
 * Toolbar, keyboard, timer and service events become messages on one SessionEventHandler, whose
 * callback handles each on the handler's thread; worker-thread callbacks post there before
 * touching views. Session settings reach the screen through LiveData observers, which
 * attachSession registers and detachSession removes, and through the toolbar's StateSources. The
 * expected order is updateSessionInfo, then startSession, then onContextChanged, which binds the
 * service.
 */
package com.galsario.remote.session.mvp.presenter.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.galsario.recorder.Recorder;
import com.galsario.remote.AppComponent;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.CommandJsonBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatus;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.SessionHolders;
import com.galsario.remote.bean.SessionMessages;
import com.galsario.remote.detector.Detector;
import com.galsario.remote.detector.DetectorState;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.keyboard.KeyboardOptions;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView;
import com.galsario.remote.permission.PermissionManager;
import com.galsario.remote.player.RecordingTimerUpdater;
import com.galsario.remote.player.RemoteViewport;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceApi;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.AccountLoginView;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.BitSetUtils;
import com.galsario.remote.session.FpsState;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureViewModel;
import com.galsario.remote.session.SessionDataStore;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.StatusBanner;
import com.galsario.remote.session.VideoQualityState;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionControlInfo;
import com.galsario.remote.session.builder.SessionDesktopViewModel;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.WaterMarkInfo;
import com.galsario.remote.session.channel.ChannelController;
import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.InputState;
import com.galsario.remote.session.input.RemoteInputHandler;
import com.galsario.remote.session.input.key.KeyEventHelper;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.toolbar.SessionToolbarView;
import com.galsario.remote.session.toolbar.StateSources;
import com.galsario.remote.session.toolbar.ToolbarConfig;
import com.galsario.remote.session.toolbar.ToolbarModel;
import com.galsario.remote.session.toolbar.ToolbarPreferences;
import com.galsario.remote.session.toolbar.ToolbarResources;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.session.widgetview.mouse.LeftPositionStore;
import com.galsario.remote.session.widgetview.mouse.RightPositionStore;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.AppConstants;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.utils.WatermarkDrawable;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.rolling.RollingPolicy;
import com.galsario.remote.video.VideoFormat2;
import com.galsario.remote.video.VideoFrameListener;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoStatusTracker;
import com.galsario.remote.video.output.FrameView;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.output.VideoOutputState;
import com.galsario.remote.video.recorder.RecordingFileName;
import com.galsario.remote.video.recorder.mvvm.RecorderData;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModel;
import com.galsario.remote.video.stream.VideoStream;
import com.galsario.video.DecodeMode;

import keyboardpresenter.IKeyboardPresenter;
import keyboardpresenter.KeyboardVisibilityListener;
import keyboardview.KeyboardPanel;
import res.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicBoolean;

import arrowkey.ArrowKeyView;

import viewport.DefaultScreenPolicy;
import viewport.LargeScreenPolicy;

/**
 * Presenter for a remote desktop session. It routes view, service and model events through one
 * SessionEventHandler and pushes derived state into the toolbar's sources and the view.
 */
public class SessionPresenterImpl implements SessionPresenter, SessionView.SessionViewCallback {

    // Tag made of a fixed prefix, the session id and an optional code.
    private static class PrefixedTag {
        private final String prefix;
        @NonNull
        private String         label;
        private long           sequence;
        @Nullable
        private Integer        count;

        /**
         * Until a sequence or a count is set, the label is only the prefix. Both setters rebuild
         * the whole label from the prefix, so the prefix itself never changes.
         */
        public PrefixedTag(@NonNull String prefix) {
            this.prefix = prefix;
            this.label = prefix;
        }

        /**
         * Synchronized with both setters, because postDisplayId may change the count from any
         * thread while log calls read the label.
         */
        public synchronized String getLabel() {
            return label;
        }

        /**
         * The label is rebuilt only when the sequence differs. A null count prints as "null". For
         * example, the constructor's call with sessionId -1 turns "SessionPresenter-" into
         * "SessionPresenter--1-null", and a later count of 2 gives "SessionPresenter--1-2".
         * Returning this lets updateSessionInfo chain setCount after it.
         */
        public synchronized PrefixedTag setSequence(long sequence) {
            if (this.sequence != sequence) {
                this.sequence = sequence;
                this.label = prefix + sequence + "-" + count;
            }
            return this;
        }

        /**
         * The count is compared with ObjectUtils.equals, so setting the same display id twice
         * leaves the label as it is. A new count keeps the last sequence, so the label becomes
         * prefix, sequence, a dash and the new count.
         */
        public synchronized PrefixedTag setCount(Integer count) {
            if (!ObjectUtils.equals(this.count, count)) {
                this.count = count;
                this.label = prefix + sequence + "-" + count;
            }
            return this;
        }
    }

    /**
     * Sends this screen's requests to the remote host over the session channel: commands, the
     * display to show, the sign-in prompt and the credential choice. It reaches the host through
     * the client service it was attached with, for the session it was attached for.
     */
    private class ChannelManager implements ChannelController {
        /**
         * -1 until attach runs. send uses it as the session id of every command, so commands go to
         * the session that was attached, not to whatever sessionId holds later.
         */
        private long channelSessionId = -1L;
        @Nullable
        private ClientServiceApi service;

        /**
         * A later attach replaces an earlier one. onClientReady and attachSession both call it, so
         * commands go through whichever service was attached last.
         */
        void attach(long sid, @NonNull ClientServiceApi api) {
            channelSessionId = sid;
            service = api;
        }

        /**
         * Only the attachment made for this session and service is dropped.
         */
        void detach(long sid, @NonNull ClientServiceApi api) {
            // A detach for another session id or another service leaves the current attachment
            // alone. This lets an old service's unbinding run after a new one attached without
            // cutting it off.
            if (channelSessionId == sid && service == api) {
                service = null;
            }
        }

        void send(@NonNull SessionCmdBean bean) {
            // The service is read once into a local, so the null check and the call see the same
            // reference even if detach clears the field in between.
            final ClientServiceApi api = service;
            if (api == null) {
                log.warn("[{}] channel not attached, drop command:{}", getLogTag(), bean);
                return;
            }
            api.sendCommand(channelSessionId, bean);
        }

        /**
         * Asks the host to make this display the active one. The uptime orders the requests, so a
         * later request always wins over an earlier one.
         */
        void selectDisplay(int displayId) {
            // A display switch goes through the session object, not through send. With no session
            // the request is dropped without a log.
            final BaseSession session = getSession();
            if (session != null) {
                session.switchDisplay(displayId, SystemClock.uptimeMillis());
            }
        }

        void sendCode(int keyCode) {
            // Key codes travel as lparam 4 of a type-29 command (sendSessionCommand), with the key
            // code as wparam.
            sendSessionCommand(4, keyCode);
        }

        @Override
        public void setLoginRequested(boolean requested) {
            // The login prompt request is lparam 2 of a type-29 command: wparam 1 asks for the
            // prompt and 0 withdraws the request.
            sendSessionCommand(2, requested ? 1 : 0);
        }

        /**
         * The credential id travels as the command's payload.
         */
        @Override
        public void selectCredential(String id) {
            final SessionCmdBean bean = new SessionCmdBean();
            // Plugin 0 and type 29 match sendSessionCommand. Here lparam 3 with wparam 0 marks a
            // credential choice, and a null id sends an empty payload rather than no command.
            bean.setPluginId((short) 0);
            bean.setMsgType((short) 29);
            bean.setLparam(3);
            bean.setWparam(0);
            bean.setRes(id != null ? id.getBytes(StandardCharsets.UTF_8) : new byte[0]);
            send(bean);
        }
    }

    public static final int MSG_SESSION_START = 101;
    public static final int MSG_SESSION_STOP = 102;
    public static final int MSG_SESSION_PAUSE = 103;
    public static final int MSG_SESSION_RESUME     = 104;
    /**
     * Token under which the keyboards lift the toolbar (SessionToolbar.setBottomMargin).
     */
    private static final int KEYBOARD_MARGIN_TOKEN = 101;
    /**
     * Kept weak, so the presenter does not keep the activity's window manager reachable.
     * detachActivity clears it, and attachActivity makes a new reference for each activity.
     */
    private       WeakReference<WindowManager>                                             windowManagerRef;
    private       Activity                                                                 activity;
    private       ServerInfoBean                                                           serverInfo;
    private       SessionState                                                             sessionState;
    private       SessionConfig                                                            sessionConfig;
    private       ServerBean                                                               serverBean;
    private       SessionInputLayout                                                       playerView;
    /**
     * Created on first use by cacheSessionBean and reset to null by initSession.
     * handleSessionAction reads types 1, 2 and 3 and returns at once while it is null.
     */
    private       Map<Integer, BundleParams>                                               actionOptions;
    private final Logger                                                log                      = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final ChannelManager                 channelManager           = new ChannelManager();
    /**
     * -1 until updateSessionInfo stores an id. Service calls, the channel and input bindings, and
     * every listener's id check use this field.
     */
    private       long                sessionId                = -1L;
    /**
     * One ViewInfo shared with the input handler and the session's size manager.
     * SessionStatsObserver rewrites its zoom, surface size, offsets, display id and window rect
     * after each viewport change, and onDisplayIdChanged sets its display id.
     */
    private final ViewInfo            displayStateTracker      = new ViewInfo();
    /**
     * Session events from the remote side: an access status of the remote user goes on as
     * message 119.
     */
    private final java.util.Observer  sessionEventObserver     = this::onSessionEvent;
    private final RecordingTimerUpdater recordingTimerUpdater = new RecordingTimerUpdater();
    private final Observer<RecorderResult<RecorderData>> recorderObserver = this::onRecorderResult;
    private final PrefixedTag         logTracker               = new PrefixedTag("SessionPresenter-");
    private final SessionEventHandler                                                      handler;
    private final SessionStatsObserver                                                     connectionObserver;
    private final VideoHost                                                                videoHelper;
    private final ClientService.ServiceStatusListener                                      serviceListener;
    private final VideoStatusTracker.StatusListener                                        videoSourceListener;
    private final SessionEventListener                                                     sessionListener;
    /**
     * Only restoreState sets this, from the saved state. While it is true, onContextLost leaves
     * the toolbar, the renderer observer and the handler queue as they are.
     */
    private       boolean                                                                  finishing;
    private final ClientServiceConnection serviceConnector;
    private final Observer<VideoOutputState>                                                    videoOutputObserver;
    private final Observer<Integer>                                                             viewOnlyObserver;
    private final Observer<Integer>                                                             gestureObserver;
    private final Observer<FpsState.State>                                                      fpsObserver;
    private final Observer<VideoQualityState.Resource>                                          videoQualityObserver;
    private final Observer<ViewState.State>                                                     cursorObserver;
    private final Observer<Exception>                                                           errorObserver;
    private final GestureMode gestureCallback;
    private final Context         context;

    private SessionToolbar toolbar;
    /**
     * Observable status that the toolbar observes between onContextChanged and onContextReleased.
     * Recording, mute, blank screen, touch mode and input lock are written into it, and the
     * recording flag here decides whether the record item starts or stops.
     */
    private final ServerStatus sessionStatus = new ServerStatus();
    private final ToolbarModel toolbarModel = new ToolbarModel();
    private final StateSources stateSources = new StateSources();
    private final Handler.Callback handlerCallback;
    private final SessionToolbar.OverlayListener toolbarVisibilityListener;
    private final SessionToolbar.KeyboardListener keyboardListener;
    /**
     * Codes of what this session lacks: 1 clipboard or file sync, 2 audio. Message 233 lists them.
     */
    private final List<Integer> warnings = new ArrayList<>();
    /**
     * Items of the session's tracking (BaseSession.sessionTracker): 5 a recording started, 6 the
     * audio quality level, 10 the keyboard mode. The first commit names no item for the three "changed"
     * flags, so they take the keys after the known ones.
     */
    private static final int TRACK_RECORDING = 5;
    private static final int TRACK_KEYBOARD_MODE = 10;
    private static final int TRACK_VIDEO_QUALITY_CHANGED = 13;
    private static final int TRACK_FPS_CHANGED = 14;
    private static final int TRACK_MONITOR_SWITCHED = 15;
    /**
     * A recording asked for before the stream had a recorder; bindVideoOutput starts it.
     */
    private boolean pendingRecording;
    /**
     * Set once the stop screen has been shown for the current session, until it resumes.
     */
    private final AtomicBoolean sessionLostShown = new AtomicBoolean(false);
    /**
     * Built with channelManager as its ChannelController, whose setLoginRequested and
     * selectCredential send type-29 session commands to the host.
     */
    private final AccountLoginView autoLoginPrompt = new AccountLoginView(channelManager);
    private RelativeLayout watermarkLayout;
    private StatusBanner statusBanner;
    /**
     * Receives ping samples from benchmarkListener. attachSession starts it unless connectState is
     * ST_DISABLE, and detachSession stops it. Its results arrive in handleLatencyChange.
     */
    private final QualityDetector detector = new QualityDetector();
    /**
     * ST_INIT while latency is normal and ST_TOAST while the slow-network banner shows. ST_DISABLE
     * is set from SessionDataStore's flag; nothing in this class leaves it, so detection stays off
     * for the rest of this presenter's life.
     */
    private DetectorState connectState = DetectorState.ST_INIT;
    /**
     * A refused audio-quality request that was not made in the background tells the user why.
     */
    private final Observer<AudioPolicyContract.AudioResource> audioQualityObserver = new Observer<AudioPolicyContract.AudioResource>() {
        @Override
        public void onChanged(AudioPolicyContract.AudioResource status) {
            if (status == null) {
                return;
            }
            SessionPresenterImpl.this.log.trace("on audio quality changed:{}", status);
            int errorCode = status.getError();
            // Only codes 1 to 4 give feedback: code 1 or 2 shows a titled message, and code 3 or 4
            // an alert. Any other non-zero code, or a status whose background is true or null,
            // shows nothing.
            if (errorCode != 0 && Boolean.FALSE.equals(status.background)) {
                String title = SessionPresenterImpl.this.context.getString(R.string.audio_quality_title);
                if (errorCode != 1) {
                    if (errorCode != 2) {
                        if (errorCode != 3) {
                            if (errorCode == 4) {
                                SessionPresenterImpl.this.view.showAlert(R.string.audio_quality_title, R.string.warning_audio_unsupported);
                            }
                        } else {
                            SessionPresenterImpl.this.view.showAlert(R.string.audio_quality_title, R.string.audio_quality_unavailable);
                        }
                    } else {
                        SessionPresenterImpl.this.view.showMessage(title, SessionPresenterImpl.this.context.getString(R.string.quality_change_failed));
                    }
                } else {
                    SessionPresenterImpl.this.view.showMessage(title, SessionPresenterImpl.this.context.getString(R.string.quality_not_allowed));
                }
            }
        }
    };
    /**
     * Only the ping of each benchmark reaches the latency detector.
     */
    private final Detector.Listener benchmarkListener = new Detector.EmptyListener() {
        @Override
        public void onBenchmark(BenchmarkBean bean) {
            if (bean == null) {
                return;
            }
            // Only bean.ping.value is taken; the benchmark's other measurements are ignored. A
            // null bean adds no sample.
            SessionPresenterImpl.this.detector.addSample(bean.ping.value);
        }
    };

    /**
     * Builds the handler callback, the observers and the service listeners first, then stores
     * context and view and points the input handler at displayStateTracker and an
     * InputEventRouter. The listeners read context, view and the other fields only when called,
     * which happens after they have been assigned.
     */
    public SessionPresenterImpl(Context context, com.galsario.remote.session.mvp.view.SessionView sessionView) {
        SessionPresenterImpl presenter = this;
        // Dispatches the session events posted to the handler
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Each case handles one event code. The codes come from the components that were
                // given this handler and from this class itself. An unknown code is only logged.
                switch (message.what) {
                    case 100:
                        SessionPresenterImpl.this.hideKeyboards();
                        break;
                    case 101: {
                        // obj is the requested TouchMode. GESTURE_MODE maps to gesture mode 1 and
                        // TRACKPAD_MODE to 2. Any other mode, or no mode controller before
                        // startSession, changes nothing.
                        SessionEventHandler.TouchMode mode = (SessionEventHandler.TouchMode) message.obj;
                        if (SessionPresenterImpl.this.modeController != null) {
                            if (SessionEventHandler.TouchMode.GESTURE_MODE == mode) {
                                SessionPresenterImpl.this.modeController.observeMode(1);
                                break;
                            }
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE == mode) {
                                SessionPresenterImpl.this.modeController.observeMode(2);
                            }
                        }
                        break;
                    }
                    case 102:
                        // This message toggles panels: hide while the toolbar panel is showing,
                        // otherwise show. The annotation button sends it while no annotation is on.
                        SessionPresenterImpl.this.toggleKeyboards();
                        break;
                    case 108:
                        // The collapsed toolbar's icon opens the toolbar.
                        SessionPresenterImpl.this.toolbar.toggle();
                        break;
                    case 104: {
                        // With a null direction no switch command is sent, but the trackpad still
                        // refreshes. The direction is sent as its enum ordinal through the legacy
                        // monitor switch option.
                        BaseSession.VideoSwitchDirection monitor = (BaseSession.VideoSwitchDirection) message.obj;
                        if (monitor != null) {
                            BaseSession session = SessionPresenterImpl.this.getSession();
                            if (session != null) {
                                session.sessionTracker.markOn(TRACK_MONITOR_SWITCHED);
                                session.sendOption(ClientService.CommandOption.OPT_LEGACY_SWITCH_MONITOR, monitor.ordinal());
                            }
                        }
                        SessionPresenterImpl.this.trackpad.refresh();
                        break;
                    }
                    case 105:
                        // The touch mode button switches between gesture and trackpad mode.
                        if (SessionPresenterImpl.this.modeController != null) {
                            SessionPresenterImpl.this.modeController.observeMode(
                                    SessionEventHandler.TouchMode.TRACKPAD_MODE == SessionPresenterImpl.this.touchMode ? 1 : 2);
                        }
                        break;
                    case 106: {
                        // obj must be a non-null Integer, because it is unboxed. The host is asked
                        // to activate the display and the local view follows it.
                        int monitorIndex = (Integer) message.obj;
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            session.sessionTracker.markOn(TRACK_MONITOR_SWITCHED);
                        }
                        SessionPresenterImpl.this.channelManager.selectDisplay(monitorIndex);
                        SessionPresenterImpl.this.postDisplayId(monitorIndex);
                        SessionPresenterImpl.this.trackpad.refresh();
                        break;
                    }
                    case 111: {
                        SessionPresenterImpl.this.log.debug("[{}] SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg1),
                                Integer.valueOf(message.arg2));
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        // Keyboards are shown only for a desktop session. isViewOnly counts a null
                        // view-only value as editable, so a session whose state is not known yet
                        // still gets its keyboards.
                        if (session instanceof SessionDesktop
                                && !isViewOnly(((SessionDesktop) session).getSettingsController().viewOnlyState.getValue())) {
                            SessionPresenterImpl.this.showKeyboards();
                        }
                        break;
                    }
                    case 112:
                        SessionPresenterImpl.this.hideKeyboards();
                        break;
                    case 114:
                        SessionPresenterImpl.this.log.trace("SESSION_EVENT_ENABLE_AUTO_LOGIN_DLG, enable:{}",
                                Integer.valueOf(message.arg1));
                        if (1 == message.arg1) {
                            String userName;
                            if (SessionPresenterImpl.this.serverBean != null) {
                                String domain = SessionPresenterImpl.this.serverBean.getMacOsDomain();
                                if (!TextUtils.isEmpty(domain)) {
                                    String prefix = domain + "\\";
                                    userName = prefix + SessionPresenterImpl.this.serverBean.getMacOsAcct();
                                } else {
                                    userName = SessionPresenterImpl.this.serverBean.getMacOsAcct();
                                }
                            } else {
                                userName = null;
                            }
                            // Both listeners are cleared before each show, so a callback from an
                            // earlier prompt cannot fire on this one.
                            SessionPresenterImpl.this.autoLoginPrompt.setLoginListener(null).setCancelListener(null)
                                    .show(SessionPresenterImpl.this.context, userName, SessionPresenterImpl.this.playerView);
                            break;
                        }
                        // Any arg1 other than 1 closes the prompt; onNetworkLevel passes its level
                        // here as arg1.
                        SessionPresenterImpl.this.autoLoginPrompt.dismiss(SessionPresenterImpl.this.playerView);
                        break;
                    case 116: {
                        // obj must be a non-null Boolean, since it is unboxed. A recording started
                        // this way skips the checks made in checkRecordAvailability.
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenterImpl.this.enableRecording(enabled);
                        break;
                    }
                    case 117: {
                        SessionPresenterImpl.this.log.info("[{}] SESSION_EVENT_KBD_MODE_CHANGED, mode:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg1));
                        // Only keyboard mode 2 sets IME mode, and only on servers with kbdInput2.
                        SessionPresenterImpl.this.keyboardMode = message.arg1;
                        SessionPresenterImpl.this.inputState.setUnicodeInput(SessionPresenterImpl.this.serverInfo != null
                                && SessionPresenterImpl.this.serverInfo.kbdInput2 && 2 == message.arg1);
                        // The raw mode is still recorded in the session's tracking.
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            session.sessionTracker.setValue(TRACK_KEYBOARD_MODE, message.arg1);
                        }
                        break;
                    }
                    case 118: {
                        SessionPresenterImpl.this.log.debug("[{}] SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}",
                                SessionPresenterImpl.this.getLogTag(), message.arg1 > 0 ? "Smooth" : "Sharp");
                        // Any positive arg1 selects smooth video. The flag is only stored here,
                        // and saveState and restoreState carry it across recreation.
                        SessionPresenterImpl.this.smoothVideo = message.arg1 > 0;
                        break;
                    }
                    case 119: {
                        int status = message.arg1;
                        String userName;
                        // With no session the user name is empty. The session is looked up twice,
                        // once for the check and once for the name.
                        if (SessionPresenterImpl.this.getSession() != null) {
                            userName = SessionPresenterImpl.this.getSession().serverBean.getMacName();
                        } else {
                            userName = "";
                        }
                        SessionPresenterImpl.this.log.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}",
                                Integer.valueOf(status));
                        switch (status) {
                            case 0:
                                SessionPresenterImpl.this.view.showToast(SessionPresenterImpl.this.context.getString(R.string.uac_waiting));
                                break;
                            case 2:
                                SessionPresenterImpl.this.view.showToast(SessionPresenterImpl.this.context.getString(R.string.uac_prompt));
                                break;
                            case 4:
                                // Status 4 and status 6 both open the wait dialog, with kinds 1
                                // and 2. The dialog's button sends message 200, which stops the
                                // session (getUacContext).
                                SessionPresenterImpl.this.view.showWaitRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 1, userName);
                                break;
                            // Statuses 5, 7, 9 and 13 close any UAC dialog.
                            case 5:
                            case 7:
                            case 9:
                            case 13:
                                SessionPresenterImpl.this.view.dismissWaitUserAccessDialog();
                                break;
                            case 6:
                                SessionPresenterImpl.this.view.showWaitRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 2, userName);
                                break;
                            case 8:
                                // Statuses 8 and 12 open the access dialog with kinds 3 and 4 and
                                // no user name. Any status without a case does nothing.
                                SessionPresenterImpl.this.view.showRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 3);
                                break;
                            case 12:
                                SessionPresenterImpl.this.view.showRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 4);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 120:
                        // Shows the current touch mode's name over a hint background. It uses
                        // utilsHelper without a null check, so it relies on startSession having
                        // run.
                        SessionPresenterImpl.this.utilsHelper.showTextWithBackground(SessionPresenterImpl.this.touchMode.toString(SessionPresenterImpl.this.context), R.drawable.hint_background);
                        break;
                    case 125:
                        // A positive arg1 shows the system and toolbar keyboards; zero or a
                        // negative value hides all of them.
                        if (message.arg1 > 0) {
                            SessionPresenterImpl.this.showKeyboards();
                        } else {
                            SessionPresenterImpl.this.hideKeyboards();
                        }
                        break;
                    case 126:
                    case 127:
                        SessionPresenterImpl.this.view.onNetworkStateChanged(1);
                        break;
                    case 200:
                        SessionPresenterImpl.this.log.info("[{}] SESSION_EVENT_QUIT, result:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg2));
                        // Asks the service to stop this session. arg2 is only logged. The stop
                        // report that follows goes through onSessionChange.
                        SessionPresenterImpl.this.serviceConnector.stopSession(SessionPresenterImpl.this.sessionId);
                        break;
                    case 202:
                    case 802:
                        // The credential popup's microphone row sends 202.
                        SessionPresenterImpl.this.setMicrophone(!SessionPresenterImpl.this.micEnabled);
                        break;
                    case 203: {
                        SessionPresenterImpl outer = SessionPresenterImpl.this;
                        // Shows the server change or a denial, as decided by flag 0 in
                        // showSession.
                        outer.showSession(outer.serverBean, SessionPresenterImpl.this.sessionId);
                        break;
                    }
                    case 204:
                        // obj must be a Bundle or null. Messages 204, 205 and 208 go to three
                        // handlers that treat a bundle alike: shared bundles open a dialog, others
                        // are cached and sent.
                        SessionPresenterImpl.this.handleSessionBundle((Bundle) message.obj);
                        break;
                    case 205:
                        SessionPresenterImpl.this.handleStoredSessionBundle((Bundle) message.obj);
                        break;
                    case 206:
                        SessionPresenterImpl.this.view.showAlert(R.string.file_transfer_title, R.string.file_transfer_failed);
                        break;
                    case 207:
                        SessionPresenterImpl.this.view.showAlert(R.string.file_transfer_title, R.string.request_rejected);
                        break;
                    case 208:
                        SessionPresenterImpl.this.handleRestoredAction((Bundle) message.obj);
                        break;
                    case 209:
                        SessionPresenterImpl.this.view.showAlert(R.string.remote_command_title, R.string.remote_command_failed);
                        break;
                    case 210:
                        SessionPresenterImpl.this.view.showAlert(R.string.remote_command_title, R.string.request_rejected);
                        break;
                    case 211:
                        SessionPresenterImpl.this.view.showAlert(R.string.remote_print_title, R.string.request_rejected);
                        break;
                    case 212:
                        SessionPresenterImpl.this.view.showAlert(R.string.remote_command_title, R.string.remote_command_unsupported);
                        break;
                    case 214:
                        // Any failure opening the performance status, including a missing
                        // session, is dropped silently.
                        try {
                            SessionPresenterImpl.this.view.showPerformanceStatus(SessionPresenterImpl.this.getVideoId(), SessionPresenterImpl.this.getSession());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case 215: {
                        // obj must be an Integer. The choice is kept in the toolbar settings, so
                        // the next session starts with it too.
                        int quality = (Integer) message.obj;
                        // Order matters: the choice is saved first, then marked in the tracking
                        // and requested from a desktop session, and finally published to the
                        // toolbar as pending, so the toolbar shows it even with no session.
                        SessionPresenterImpl.this.toolbarSettings.setVideoQuality(quality);
                        SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                        if (session != null) {
                            // The tracker records that quality was changed before the new value is
                            // requested.
                            session.sessionTracker.markOn(TRACK_VIDEO_QUALITY_CHANGED);
                            session.getSettingsController().requestVideoQuality(quality);
                        }
                        SessionPresenterImpl.this.publishVideoState(true, quality);
                        break;
                    }
                    case 216: {
                        // obj must be a non-null Integer. The steps follow message 215: the rate
                        // is saved, marked, applied to a desktop session, then published as a
                        // pending rate.
                        int fps = (Integer) message.obj;
                        SessionPresenterImpl.this.toolbarSettings.setFrameRate(fps);
                        SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                        if (session != null) {
                            session.sessionTracker.markOn(TRACK_FPS_CHANGED);
                            session.getSettingsController().setFps(fps, false);
                        }
                        SessionPresenterImpl.this.publishFpsState(true, fps);
                        break;
                    }
                    case 217:
                        // The connection is slow (obj the latency in ms): the banner says so.
                        SessionPresenterImpl.this.statusBanner.showText(SessionPresenterImpl.this.context.getString(R.string.network_slow_banner));
                        break;
                    case 218:
                        SessionPresenterImpl.this.statusBanner.hide();
                        break;
                    case 219: {
                        // obj must be a non-null Boolean. The cursor choice is saved first, so the
                        // next connect applies it again (onClientReady).
                        boolean visible = (Boolean) message.obj;
                        SessionPresenterImpl.this.toolbarSettings.setRemoteCursor(visible);
                        SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                        if (session != null) {
                            session.getSettingsController().setRemoteCursor(visible);
                        }
                        break;
                    }
                    case 221:
                    case 226:
                        SessionPresenterImpl.this.showRecordingOptions();
                        break;
                    case 228:
                        // The alert appears only when session flag 2 reads false.
                        if (!BitSetUtils.getBitOrDefault(SessionPresenterImpl.this.sessionFeatures(), 2, true)) {
                            SessionPresenterImpl.this.view.showAlert(0, R.string.relative_mouse_unsupported);
                        }
                        break;
                    case 229:
                    case 237:
                    case 238:
                    case 242:
                        // Trial and upgrade labels of the quality, frame rate and monitor popups.
                        SessionPresenterImpl.this.showUpgradePrompt(message.what == 242 && Boolean.TRUE.equals(message.obj));
                        break;
                    case 230:
                    case 240:
                        // The control popup's audio row asks for the microphone.
                        SessionPresenterImpl.this.setMicrophone(true);
                        break;
                    case 241:
                        // obj must be a non-null Boolean. false turns the microphone off; true
                        // does nothing here.
                        if (!(Boolean) message.obj) {
                            SessionPresenterImpl.this.setMicrophone(false);
                        }
                        break;
                    case 231: {
                        SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                        if (session != null) {
                            // Any non-zero arg1 locks the keyboard, and zero unlocks it. Without a
                            // desktop session the message is dropped.
                            session.getSettingsController().setKeyboardLocked(message.arg1 != 0);
                        }
                        break;
                    }
                    case 233: {
                        String title = SessionPresenterImpl.this.context.getString(R.string.warning_title);
                        // Joins the texts for codes 1 and 2 with newlines, in the order the
                        // warnings were added. For example, warnings [2, 1] give the audio text, a
                        // newline, then the formatted feature text. Nulls and other codes are
                        // skipped, and with no warnings the message body is empty.
                        StringBuffer buffer = new StringBuffer();
                        for (Integer warning : SessionPresenterImpl.this.warnings) {
                            if (warning != null) {
                                int code = warning;
                                if (code != 1) {
                                    if (code == 2) {
                                        if (buffer.length() > 0) {
                                            buffer.append("\n");
                                        }
                                        buffer.append(SessionPresenterImpl.this.context.getString(R.string.warning_audio_unsupported));
                                    }
                                } else {
                                    if (buffer.length() > 0) {
                                        buffer.append("\n");
                                    }
                                    buffer.append(String.format(SessionPresenterImpl.this.context.getString(R.string.warning_feature_format),
                                            SessionPresenterImpl.this.context.getString(R.string.warning_feature_name)));
                                }
                            }
                        }
                        SessionPresenterImpl.this.view.showMessage(title, buffer.toString());
                        break;
                    }
                    case 236: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session instanceof SessionDesktop) {
                            int level = message.arg1;
                            AudioFormat format = (AudioFormat) message.obj;
                            // The level goes to the tracking only when the server reports feature
                            // op 6. The view model is asked regardless.
                            if (session.serverInfoBean.getFeatOp().isSet(6)) {
                                session.sessionTracker.setValue(6, level);
                            }
                            ((SessionDesktop) session).getSettingsController().requestAudioQuality(format, level, false);
                        }
                        break;
                    }
                    case 610:
                        // The arrow keys and the keyboard widget's enabled flag toggle together,
                        // so the widget reports whether the arrow keys are on screen.
                        if (SessionPresenterImpl.this.arrowKeyView.isShowing()) {
                            SessionPresenterImpl.this.arrowKeyView.hide();
                            SessionPresenterImpl.this.toolbarSettings.getKeyboardWidget().setEnabled(false);
                            break;
                        }
                        SessionPresenterImpl.this.arrowKeyView.show();
                        SessionPresenterImpl.this.toolbarSettings.getKeyboardWidget().setEnabled(true);
                        break;
                    case 611: {
                        int orientation = SessionPresenterImpl.this.context.getResources()
                                .getConfiguration().orientation;
                        // Every saved position of the keyboard and scrollbar widgets and of both
                        // mouse buttons is cleared. Each widget is then laid out again for the
                        // current orientation, the mouse buttons only while the trackpad shows.
                        SessionPresenterImpl.this.toolbarSettings.getKeyboardWidget().clearPositions();
                        SessionPresenterImpl.this.toolbarSettings.getScrollbarWidget().clearPositions();
                        new LeftPositionStore(SessionPresenterImpl.this.pref).clearPositions();
                        new RightPositionStore(SessionPresenterImpl.this.pref).clearPositions();
                        SessionPresenterImpl.this.arrowKeyView.refreshPosition(orientation);
                        SessionPresenterImpl.this.scrollBar.refreshPosition(orientation);
                        if (SessionPresenterImpl.this.trackpad.isShowing()) {
                            SessionPresenterImpl.this.trackpad.getLeftButton().refreshPosition(orientation);
                            SessionPresenterImpl.this.trackpad.getRightButton().refreshPosition(orientation);
                        }
                        break;
                    }
                    case 613:
                        // Like message 610, the scrollbar and its widget's enabled flag toggle
                        // together. Showing fades the scrollbar in.
                        if (SessionPresenterImpl.this.scrollBar.isShown()) {
                            SessionPresenterImpl.this.scrollBar.hide();
                            SessionPresenterImpl.this.toolbarSettings.getScrollbarWidget().setEnabled(false);
                            break;
                        }
                        SessionPresenterImpl.this.scrollBar.showWithFade();
                        SessionPresenterImpl.this.toolbarSettings.getScrollbarWidget().setEnabled(true);
                        break;
                    case 614: {
                        boolean locked = message.arg1 == 1;
                        // arg1 1 locks zoom; any other value unlocks it. The gesture pad takes the
                        // change only at apply().
                        SessionPresenterImpl.this.playerView.getGesturePad().setZoomLocked(locked).apply();
                        break;
                    }
                    case 617: {
                        boolean panLocked = message.arg1 == 1;
                        // The pan lock is also kept in a field, because gesture mode 1 applies it
                        // again whenever gesture mode is chosen later.
                        SessionPresenterImpl.this.panLocked = panLocked;
                        SessionPresenterImpl.this.playerView.getGesturePad().setPanLocked(panLocked).apply();
                        break;
                    }
                    case 615:
                        // Message 615 is what sendUpdateMessage sends, so every layout and
                        // visibility change ends up here on the handler's thread.
                        SessionPresenterImpl.this.updateSessionMargin();
                        break;
                    case 618: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenterImpl.this.onBlankScreenRequest(enabled);
                        break;
                    }
                    case 619: {
                        boolean muted = (Boolean) message.obj;
                        SessionPresenterImpl.this.setSoundMuted(muted);
                        break;
                    }
                    case 620:
                        // The monitor popup's lock orientation row.
                        SessionPresenterImpl.this.onLockOrientation((Boolean) message.obj);
                        break;
                    case 622: {
                        String text;
                        String title;
                        // obj must be a non-null Integer. 0 selects the pen texts and any other
                        // value the laser texts, for both title and message.
                        if (((Integer) message.obj).intValue() == 0) {
                            text = SessionPresenterImpl.this.context.getString(R.string.annotation_message_format,
                                    SessionPresenterImpl.this.context.getString(R.string.annotation_mode_pen));
                            title = SessionPresenterImpl.this.context.getString(R.string.annotation_title_format,
                                    SessionPresenterImpl.this.context.getString(R.string.annotation_mode_pen));
                        } else {
                            text = SessionPresenterImpl.this.context.getString(R.string.annotation_message_format,
                                    SessionPresenterImpl.this.context.getString(R.string.annotation_mode_laser));
                            title = SessionPresenterImpl.this.context.getString(R.string.annotation_title_format,
                                    SessionPresenterImpl.this.context.getString(R.string.annotation_mode_laser));
                        }
                        SessionPresenterImpl.this.view.showMessage(title, text);
                        break;
                    }
                    case 623:
                        SessionPresenterImpl.this.view.showSharePicker(SessionPresenterImpl.this.getShareOptions());
                        break;
                    case 626:
                        SessionPresenterImpl.this.view.showAlert(R.string.clipboard_title, R.string.quality_not_allowed);
                        break;
                    case 700:
                        SessionPresenterImpl.this.showChat();
                        break;
                    case 701:
                        // obj is the notice text. The notice's button moves to the next monitor
                        // (getFreezeListener).
                        SessionPresenterImpl.this.view.showFrozenNotice((String) message.obj, SessionPresenterImpl.this.getFreezeListener());
                        break;
                    case 702:
                        SessionPresenterImpl.this.view.showChatPicker(SessionPresenterImpl.this.getChatOptions());
                        break;
                    case 703:
                        // Exit: after the user confirms, the session is stopped and the screen
                        // ends (quitSession).
                        SessionPresenterImpl.this.view.showQuitDialog(SessionPresenterImpl.this.getQuitListener());
                        break;
                    case 704:
                        SessionPresenterImpl.this.onVoiceCall((Boolean) message.obj);
                        break;
                    case 705:
                        // Messages 705 and 706 open share types 4 and 5 with mode 1. The share
                        // picker of message 623 passes the chosen index as the type, with mode 0.
                        SessionPresenterImpl.this.openShareDialog(4, 1);
                        break;
                    case 706:
                        SessionPresenterImpl.this.openShareDialog(5, 1);
                        break;
                    case 800:
                        SessionPresenterImpl.this.setMicrophone(true);
                        break;
                    case 801:
                        SessionPresenterImpl.this.setMicrophone(false);
                        break;
                    case 900: {
                        // Messages 900 and 902 show a first lock image and, 500 ms later, the
                        // matching done image through messages 901 and 903.
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_lock_on);
                        SessionPresenterImpl.this.handler.sendEmptyMessageDelayed(901, 500L);
                        break;
                    }
                    case 901:
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_lock_on_done);
                        break;
                    case 902: {
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_lock_off);
                        SessionPresenterImpl.this.handler.sendEmptyMessageDelayed(903, 500L);
                        break;
                    }
                    case 903:
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_lock_off_done);
                        break;
                    case 904:
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_blank_on);
                        break;
                    case 905:
                        SessionPresenterImpl.this.utilsHelper.showImage(R.drawable.hint_blank_off);
                        break;
                    case 906:
                        SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_mouse_absolute, R.drawable.hint_background);
                        break;
                    case 907:
                        SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_mouse_relative, R.drawable.hint_background);
                        break;
                    default:
                        SessionPresenterImpl.this.log.warn("[{}] unsupported msg:{}",
                                SessionPresenterImpl.this.getLogTag(),
                                Integer.valueOf(message.what));
                        break;
                }
                // Every message counts as handled, unknown ones included, so the handler does
                // nothing more with them.
                return true;
            }
        };
        fpsObserver = new Observer<FpsState.State>() {
            @Override
            public void onChanged(FpsState.State status) {
                SessionPresenterImpl.this.log.debug("[{}] fpsObs changed:{}", SessionPresenterImpl.this.getLogTag(), status);
                if (status == null) {
                    return;
                }
                // The toolbar shows the rate the session settled on; a request is shown as pending
                // until then.
                SessionPresenterImpl.this.stateSources.capture().onValue(new ToolbarResources.FpsResource(
                        FpsState.LoadState.LOADING == status.state, status.request, status.fps,
                        status.maxFps, status.featMax, 0));
            }
        };
        videoQualityObserver = new Observer<VideoQualityState.Resource>() {
            @Override
            public void onChanged(VideoQualityState.Resource status) {
                SessionPresenterImpl.this.log.trace("on video quality changed:{}", status);
                if (status == null) {
                    return;
                }
                // A null mode falls back to the saved toolbar quality, default 0. The resource
                // always passes true and two zeros after the current value.
                int current = status.mode != null ? status.mode
                        : SessionPresenterImpl.this.toolbarSettings.getVideoQuality(0);
                SessionPresenterImpl.this.stateSources.monitor().onValue(new ToolbarResources.VideoResource(
                        VideoQualityState.ResourceState.LOADING == status.state, status.request, current,
                        true, 0, 0));
            }
        };
        cursorObserver = new Observer<ViewState.State>() {
            @Override
            public void onChanged(ViewState.State state) {
                if (state == null) {
                    return;
                }
                // firstFlag is the requested cursor visibility, secondFlag the one the host shows.
                SessionPresenterImpl.this.stateSources.overlay().onValue(new ToolbarResources.SwitchResource(
                        ViewState.LoadState.LOADING == state.state, state.firstFlag, state.secondFlag));
            }
        };
        errorObserver = new Observer<Exception>() {
            @Override
            public void onChanged(Exception error) {
                // After the toast the stored error is cleared, so the same error is not shown
                // again.
                if (error != null) {
                    // The toast uses the message, or the exception's toString when there is no
                    // message.
                    SessionPresenterImpl.this.view.showToast(error.getMessage() != null ? error.getMessage() : error.toString());
                    SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                    if (session != null) {
                        session.getSettingsController().clearError();
                    }
                }
            }
        };
        handler = new SessionEventHandler(handlerCallback);
        toolbarVisibilityListener = new SessionToolbar.OverlayListener() {
            @Override
            public void onOverlayChanged(SessionToolbar sessionToolbar, boolean visible) {
                SessionPresenterImpl.this.sendUpdateMessage();
            }
        };
        keyboardListener = new SessionToolbar.KeyboardListener() {
            @Override
            public void onKeyboardsChanged(ViewGroup anchorView) {
                // The toolbar sits above the keyboards shown, by their summed height.
                int height = 0;
                // Keyboard types 1 to 3 are summed, and a type with no size adds nothing. For
                // example, heights 300 and 120 lift the toolbar by 420 pixels.
                for (int type = 1; type <= 3; type++) {
                    Point size = SessionPresenterImpl.this.keyboardPresenter.getKeyboardSize(type);
                    if (size != null) {
                        height += size.y;
                    }
                }
                if (SessionPresenterImpl.this.toolbar != null) {
                    SessionPresenterImpl.this.toolbar.setBottomMargin(KEYBOARD_MARGIN_TOKEN, height);
                }
            }

            @Override
            public void onKeyboardsHidden(ViewGroup anchorView) {
                if (SessionPresenterImpl.this.toolbar != null) {
                    SessionPresenterImpl.this.toolbar.setBottomMargin(KEYBOARD_MARGIN_TOKEN, 0);
                }
            }
        };
        videoHelper = new VideoHost() {
            @Override
            @UiThread
            public void addOutput(VideoFrameListener stream) {
                SessionPresenterImpl.this.log.trace("");
                if (stream != null && stream.getView() != null) {
                    // A FrameView output gets the shared viewport from getRenderer, the same
                    // object whose changes SessionStatsObserver turns into input geometry.
                    if (stream.getView() instanceof FrameView) {
                        ((FrameView) stream.getView()).setViewport(SessionPresenterImpl.this.getRenderer());
                    }
                    SessionPresenterImpl.this.view.addSessionView(stream.getView());
                }
            }

            @Override
            @UiThread
            public void removeOutput(VideoFrameListener stream) {
                SessionPresenterImpl.this.log.trace("");
                if (stream == null || stream.getView() == null) {
                    return;
                }
                // Outputs with no view were never added by addOutput, so nothing is removed for
                // them.
                SessionPresenterImpl.this.view.removeSessionViewSafe(stream.getView());
            }

            @Override
            public Context getContext() {
                return SessionPresenterImpl.this.context;
            }
        };
        serviceListener = new ClientService.ServiceStatusListener() {
            // A Binder owned by the listener, so asBinder returns the same one for registration
            // and unregistration.
            private final Binder binder = new Binder();

            @Override
            public void onStatusUpdate(com.galsario.remote.service.StreamerStatus state) {
                SessionPresenterImpl.this.log.trace("service status:{}", state);
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        };
        sessionListener = new SessionEventListener();
        serviceConnector = new ClientServiceConnection() {
            @Override
            public void onClientReady(ClientServiceApi binder) {
                // Registers both listeners, then points the channel and the input handler at this
                // binder for the current sessionId. Either may have been attached to the connector
                // already by attachSession; the later attach replaces the earlier one.
                binder.registerClient(SessionPresenterImpl.this.serviceListener);
                binder.registerSessionListener(SessionPresenterImpl.this.sessionListener);
                SessionPresenterImpl.this.channelManager.attach(SessionPresenterImpl.this.sessionId, binder);
                SessionPresenterImpl.this.inputHandler.bindSession(SessionPresenterImpl.this.sessionId, binder);
                SessionDesktop session = SessionPresenterImpl.this.getDesktop();
                SessionPresenterImpl.this.log.trace("this:{}, session:{}", SessionPresenterImpl.this, session);
                if (session != null) {
                    // The session's own auto-login state replaces the one passed in
                    // updateSessionInfo, so sessionFeatures reads the flags of the live session
                    // from here on.
                    SessionPresenterImpl.this.sessionState = session.sessionAutoLogin;
                    BitSet sessionFlags = SessionPresenterImpl.this.sessionFeatures();
                    // Warning 1 is cleared only when flags 18 and 19 both read true.
                    if (BitSetUtils.getBitOrDefault(sessionFlags, 18, true)
                            && BitSetUtils.getBitOrDefault(sessionFlags, 19, true)) {
                        SessionPresenterImpl.this.removeWarning(1);
                    } else {
                        SessionPresenterImpl.this.addWarning(1);
                    }
                }
                if (SessionPresenterImpl.this.toolbarSettings != null && session != null) {
                    // The saved FPS (default 30), video quality, cursor and mute settings are
                    // pushed to the session on every connect.
                    int fps = SessionPresenterImpl.this.toolbarSettings.getFrameRate(30);
                    SessionPresenterImpl.this.log.trace("Try to apply the in-session video FPS settings FPS:{}, show cursor:{}",
                            Integer.valueOf(fps), Boolean.valueOf(SessionPresenterImpl.this.toolbarSettings.isRemoteCursor()));
                    SessionDesktopViewModel settings = session.getSettingsController();
                    settings.setFps(fps, true);
                    settings.requestVideoQuality(SessionPresenterImpl.this.toolbarSettings.getVideoQuality(0));
                    settings.setRemoteCursor(SessionPresenterImpl.this.toolbarSettings.isRemoteCursor());
                    if (SessionPresenterImpl.this.toolbarSettings.isAudioMute()) {
                        settings.setMuted(true);
                    }
                }
                SessionPresenterImpl.this.log.trace("session:{}, mSessionId:{}", session, Long.valueOf(SessionPresenterImpl.this.sessionId));
                BaseSession base = SessionPresenterImpl.this.getSession();
                // A session that is already gone or stopped is pushed through the stop handling
                // here instead of waiting for the service to report it. The not-found case is
                // skipped only for sessionId 0.
                if ((base == null && SessionPresenterImpl.this.sessionId != 0L)
                        || (base != null && base.status == BaseSession.SessionStatus.STATUS_SESSION_STOP)) {
                    SessionPresenterImpl.this.log.warn("[{}] session already removed or stopped, not need to wait onSessionUpdate avoid race condition",
                            SessionPresenterImpl.this.getLogTag());
                    SessionPresenterImpl.this.sessionListener.onSessionChange(SessionPresenterImpl.this.sessionId, BaseSession.SessionStatus.STATUS_SESSION_STOP, base);
                }
                if (base != null) {
                    WaterMarkInfo watermark = base.getSessionStat();
                    // The watermark is added once, at child index 0 so it draws behind the other
                    // player layers, and sized MATCH_PARENT (-1) in both directions. Any failure is
                    // logged and the session continues.
                    if (watermark != null && SessionPresenterImpl.this.watermarkLayout == null) {
                        try {
                            SessionPresenterImpl.this.watermarkLayout = new RelativeLayout(SessionPresenterImpl.this.context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                            SessionPresenterImpl.this.playerView.addView(SessionPresenterImpl.this.watermarkLayout, 0, params);
                            WatermarkDrawable drawable = new WatermarkDrawable(SessionPresenterImpl.this.context, -30, watermark);
                            SessionPresenterImpl.this.watermarkLayout.setBackgroundDrawable(drawable);
                        } catch (Exception e) {
                            SessionPresenterImpl.this.log.error("draw watermark error:\n", e);
                        }
                    }
                }
            }

            @Override
            public void onClientLost(ClientServiceApi binder) {
                SessionPresenterImpl.this.log.trace("this:{}", SessionPresenterImpl.this);
                if (binder != null) {
                    // Reverses onClientReady's registrations. Unlike onClientUnbinding, it leaves
                    // the session's observers attached.
                    binder.unregisterClient(SessionPresenterImpl.this.serviceListener);
                    binder.unregisterSessionListener(SessionPresenterImpl.this.sessionListener);
                    SessionPresenterImpl.this.channelManager.detach(SessionPresenterImpl.this.sessionId, binder);
                    SessionPresenterImpl.this.inputHandler.unbindSession(SessionPresenterImpl.this.sessionId, binder);
                }
            }

            @Override
            public void onClientUnbinding(ClientServiceApi binder) {
                SessionPresenterImpl.this.log.trace("");
                if (binder != null) {
                    SessionPresenterImpl outer = SessionPresenterImpl.this;
                    // The session is detached first, so its observers and the video output are
                    // taken down before the listeners are unregistered.
                    outer.detachSession(outer.sessionId, SessionPresenterImpl.this.getSession());
                    binder.unregisterClient(SessionPresenterImpl.this.serviceListener);
                    binder.unregisterSessionListener(SessionPresenterImpl.this.sessionListener);
                    SessionPresenterImpl.this.channelManager.detach(SessionPresenterImpl.this.sessionId, binder);
                    SessionPresenterImpl.this.inputHandler.unbindSession(SessionPresenterImpl.this.sessionId, binder);
                }
            }
        };
        videoOutputObserver = new Observer<VideoOutputState>() {
            @Override
            public void onChanged(VideoOutputState state) {
                SessionPresenterImpl.this.log.trace("videoObserver, resource:{}", state);
                if (state == null) {
                    return;
                }
                // A started output is shown; a stopped one is taken off the screen so it can be
                // started and shown again.
                switch (state.status) {
                    case STARTED:
                        SessionPresenterImpl.this.attachVideoOutput(SessionPresenterImpl.this.getVideoId(), SessionPresenterImpl.this.videoHelper);
                        break;
                    case STOPPED:
                        SessionPresenterImpl.this.detachVideoOutput(SessionPresenterImpl.this.getVideoId(), SessionPresenterImpl.this.videoHelper);
                        break;
                    default:
                        break;
                }
            }
        };
        viewOnlyObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenterImpl.this.log.trace("viewOnlyObs: status:{}", mode);
                // A null mode means no view-only state is known yet.
                if (mode == null) {
                    return;
                }
                boolean viewOnly = isViewOnly(mode);
                if (SessionPresenterImpl.this.modeController != null) {
                    if (!viewOnly) {
                        // Leaving view-only restores the last touch mode, 1 or 2, and any other
                        // last mode is only logged. Entering view-only applies mode 4, which
                        // disables the gesture pad and locks pan.
                        Integer lastTouchMode = SessionPresenterImpl.this.modeController.getLastMode();
                        if (lastTouchMode != null && 1 == lastTouchMode.intValue()) {
                            SessionPresenterImpl.this.modeController.observeMode(1);
                        } else if (lastTouchMode != null && 2 == lastTouchMode.intValue()) {
                            SessionPresenterImpl.this.modeController.observeMode(2);
                        } else {
                            SessionPresenterImpl.this.log.warn("What touchMode should set for SessionGesture");
                        }
                    } else {
                        SessionPresenterImpl.this.modeController.observeMode(4);
                    }
                }
                // The input lock in the status follows view-only, whatever the mode controller
                // did.
                SessionPresenterImpl.this.sessionStatus.setInputLock(viewOnly);
                // The annotation toolbar state is rebuilt with the new view-only mode so the
                // toolbar sees both together.
                SessionPresenterImpl.this.stateSources.annotation().onValue(new ToolbarResources.AnnotationResource(false, null, null, mode));
                SessionPresenterImpl.this.stateSources.enable().onValue(Boolean.TRUE);
                if (viewOnly) {
                    // The view-only hint shows on each change into a view-only mode. Nothing is
                    // shown when leaving it.
                    SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_view_only, R.drawable.hint_background);
                }
            }
        };
        gestureObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenterImpl.this.log.trace("gestureObs: mode:{}", mode);
                // A null gesture mode restores a default: the toolbar's saved touch mode. Only
                // TRACKPAD_MODE maps to 2; every other touch mode maps to 1.
                if (mode == null) {
                    SessionEventHandler.TouchMode touch = SessionPresenterImpl.this.toolbarSettings.getTouchMode();
                    SessionPresenterImpl.this.log.info("[{}] gestureObs: null annotation mode, try to restore the last default gesture:{}",
                            SessionPresenterImpl.this.getLogTag(), touch);
                    if (SessionPresenterImpl.this.modeController != null) {
                        int gestureMode = SessionEventHandler.TouchMode.TRACKPAD_MODE != touch ? 1 : 2;
                        SessionPresenterImpl.this.modeController.observeMode(gestureMode);
                    }
                    return;
                }
                // Every non-null gesture change closes open panels first. Modes other than 1 and 2
                // do nothing further here.
                SessionPresenterImpl.this.hideKeyboards();
                int value = mode;
                if (value == 1 || value == 2) {
                    SessionPresenterImpl outer = SessionPresenterImpl.this;
                    SessionEventHandler.TouchMode touch = value == 1 ? SessionEventHandler.TouchMode.GESTURE_MODE
                            : SessionEventHandler.TouchMode.TRACKPAD_MODE;
                    // The saved setting, the status and the hint change only when the mode differs
                    // from the current one, but the toolbar's touch state is published in either
                    // case.
                    if (outer.setTouchMode(touch)) {
                        SessionPresenterImpl.this.toolbarSettings.setTouchMode(touch);
                        SessionPresenterImpl.this.sessionStatus.setTouchMode(value == 1);
                        SessionPresenterImpl.this.showTouchHints(value);
                    }
                    SessionPresenterImpl.this.stateSources.touch().onValue(new ToolbarResources.TouchModeResource(touch));
                }
            }
        };
        gestureCallback = new GestureMode.BaseGestureMode() {
            @Override
            protected void onModeApplied(int mode) {
                SessionPresenterImpl.this.log.debug("[{}] SessionGesture set gesture mode:{}", SessionPresenterImpl.this.getLogTag(), Integer.valueOf(mode));
                // Mode 1 is gesture, 2 trackpad, 3 drawing, 4 disabled with pan locked, and 5
                // annotation. Mode 1 applies the kept pan lock again, while mode 2 leaves the pan
                // lock as it is. Each chain takes effect at apply().
                switch (mode) {
                    case 1:
                        SessionPresenterImpl.this.trackpad.hide();
                        SessionPresenterImpl.this.playerView.getGesturePad().setPanLocked(SessionPresenterImpl.this.panLocked).setDisabled(false).setTrackpad(false).setAnnotation(false).apply();
                        break;
                    case 2:
                        SessionPresenterImpl.this.trackpad.show();
                        SessionPresenterImpl.this.playerView.getGesturePad().setDisabled(false).setTrackpad(true).setAnnotation(false).apply();
                        break;
                    case 3:
                        SessionPresenterImpl.this.trackpad.hide();
                        SessionPresenterImpl.this.playerView.getGesturePad().setTrackpad(false).setDisabled(false).setDrawing(true).setAnnotation(false).apply();
                        break;
                    case 4:
                        SessionPresenterImpl.this.trackpad.hide();
                        SessionPresenterImpl.this.playerView.getGesturePad().setPanLocked(true).setDisabled(true).setTrackpad(false).setAnnotation(false).apply();
                        break;
                    case 5:
                        SessionPresenterImpl.this.trackpad.hide();
                        SessionPresenterImpl.this.playerView.getGesturePad().setDisabled(true).setAnnotation(true).apply();
                        break;
                    default:
                        break;
                }
            }
        };
        this.context = context;
        view = sessionView;
        // displayStateTracker is given to the input handler before any viewport update, so input
        // has geometry to map with from the start.
        inputHandler.setViewInfo(displayStateTracker);
        inputHandler.setViewInfoProvider(new InputEventRouter());
        connectionObserver = new SessionStatsObserver();
        videoSourceListener = new VideoSourceListener();
        // sessionId is still -1 here, so the log tag starts as "SessionPresenter--1-null" until
        // updateSessionInfo sets the real id.
        logTracker.setSequence(sessionId);
    }


    @Nullable
    private GestureViewModel modeController;
    private Integer displayId;
    private RemoteViewport renderer;
    private boolean compensateZoom = false;
    // Touch-mode widgets over the player view (built in startSession) and the pan lock (617).
    private TrackpadController trackpad;
    private ScrollbarPanel scrollBar;
    private ArrowKeyView arrowKeyView;
    private boolean panLocked;
    /**
     * The video stream whose output is on the screen, or null.
     */
    private Integer attachedVideoId;
    /**
     * Set in the constructor. The handler cases, observers and listeners all report to the user
     * through it.
     */
    private SessionView view;

    /**
     * Builds a session command with fixed category 0, command 32 and param type 5, and sends `cmd`
     * as its parameter: 1 turns the microphone redirection on, 0 off.
     */
    private void sendSessionCmd(int cmd) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 32);
        bean.setLparam(5);
        bean.setWparam(cmd);
        this.channelManager.send(bean);
    }

    /**
     * Keyed by bundle type, so a later bundle of the same type replaces the earlier one in the
     * cache. Every call forwards the bundle to the service for the current sessionId.
     */
    private void cacheSessionBean(BundleParams bundleParams) {
        if (this.actionOptions == null) {
            this.actionOptions = new HashMap<>(3);
        }
        this.actionOptions.put(bundleParams.type, bundleParams);
        // The bundle is sent even when a bundle of the same type was cached before, so each call
        // reaches the service.
        this.serviceConnector.performSessionAction(this.sessionId, bundleParams);
    }

    private void sendUpdateMessage() {
        // Sends an empty message 615; the handler recomputes the session margin in
        // updateSessionMargin.
        this.handler.sendEmptyMessage(615);
    }

    /**
     * Returns false for anything but a desktop session. The channel and input are bound to the
     * connector at once. The LiveData observers are added in a posted runnable, because
     * LiveData.observeForever must run on the main thread and this method runs on a worker.
     */
    @WorkerThread
    private boolean attachSession(final long sessionId, @Nullable final BaseSession session) {
        log.trace("sid:{} session:{}", sessionId, session);
        if (!(session instanceof SessionDesktop)) {
            return false;
        }
        final SessionDesktop builderSession = (SessionDesktop) session;

        channelManager.attach(sessionId, this.serviceConnector);
        inputHandler.bindSession(sessionId, this.serviceConnector);

        // input interval depends on bit 2 of the session flags
        if (!BitSetUtils.getBitOrDefault(sessionFeatures(), 2, true)) {
            // With a cleared bit 2 keys are sent with the default delay; with the bit set, or no
            // flags known and the default true, they are sent with none.
            this.inputHandler.setKeyInterval(RemoteInputHandler.DEFAULT_DELAY);
        } else
            this.inputHandler.setKeyInterval(0L);

        builderSession.getVideoStreams().registerListener(videoSourceListener);

        // A session flagged in SessionDataStore switches detection off before the check below, so
        // the detector never starts for it.
        if (SessionDataStore.INSTANCE.getFlag(sessionId)) {
            connectState = DetectorState.ST_DISABLE;
        }
        // From ST_TOAST the detector restarts with the 3000 ms recheck used while the slow-network
        // banner shows, so an attach during a slow spell keeps the banner state.
        if (connectState == DetectorState.ST_INIT) {
            detector.start(this::handleLatencyChange);
        } else if (connectState == DetectorState.ST_TOAST) {
            detector.startWithInterval(this::handleLatencyChange, 3000L);
        }
        builderSession.benchmarkDetector.addListener(benchmarkListener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toolbar != null) {
                    // The toolbar observes the state, settings and event holders only if
                    // startSession has built it. detachSession removes the same three observers.
                    builderSession.stateHolder.addObserver(toolbar);
                    builderSession.srsSettingsHolder.addObserver(toolbar);
                    builderSession.eventHolder.addObserver(toolbar);
                }
                builderSession.eventHolder.addObserver(sessionEventObserver);
                builderSession.getSizeManager().addInfo(displayStateTracker);

                SessionDesktopViewModel settings = builderSession.getSettingsController();
                settings.viewOnlyState.observeForever(viewOnlyObserver);
                settings.fpsState.observeForever(fpsObserver);
                settings.qualityState.observeForever(videoQualityObserver);
                settings.cursorState.observeForever(cursorObserver);
                settings.errorState.observeForever(errorObserver);
                settings.audioState.observeForever(audioQualityObserver);

                // The stream of the current display may have turned active before the listener
                // above was registered.
                bindVideoOutput(builderSession, getVideoId());
                scheduleSessionTimeout(builderSession);
            }
        });
        return true;
    }

    /**
     * A session of limited time (the service token's session control) freezes when its time is
     * up: message 701 carries the control's token then. No message when the time is already past.
     * Its notice shows once, as the control tip.
     */
    private void scheduleSessionTimeout(@NonNull BaseSession session) {
        SessionControlInfo controlInfo = session.getSessionListener();
        if (controlInfo != null && !controlInfo.noticeShown) {
            controlInfo.noticeShown = true;
            view.showControlTip(controlInfo.notice);
        }
        if (controlInfo == null || controlInfo.timedOut) {
            return;
        }
        // Example: timeoutSec 600 with startTime 100000 ms of uptime ago gives 600000 - 100000 =
        // 500000 ms. A pending message 701 is removed before the new one is sent, so only one
        // freeze is queued.
        long delay = controlInfo.timeoutSec * 1000L - (SystemClock.uptimeMillis() - controlInfo.startTime);
        if (delay >= 0) {
            handler.removeMessages(701);
            handler.sendMessageDelayed(handler.obtainMessage(701, controlInfo.token), delay);
        }
    }

    private boolean setTouchMode(@Nullable SessionEventHandler.TouchMode touchMode) {
        if (touchMode == null) {
            return false;
        }

        // Returns true only when the mode actually changes. A null mode returns false and leaves
        // the field as it is.
        boolean bool = !touchMode.equals(this.touchMode);
        if (bool) {
            this.touchMode = touchMode;
            log.debug("[{}] set touchMode:{}", this.logTracker.getLabel(), touchMode);
        }
        return bool;
    }

    /**
     * Shows the name of the touch mode now in use: 1 gesture, 2 trackpad. Other values show
     * nothing.
     */
    @UiThread
    private void showTouchHints(final int touch) {
        switch (touch) {
            case 1:
            case 2: {
                // Any value other than 1 or 2 shows nothing. Without utilsHelper, before
                // startSession, the hint is skipped.
                final SessionEventHandler.TouchMode mode = touch == 1 ? SessionEventHandler.TouchMode.GESTURE_MODE : SessionEventHandler.TouchMode.TRACKPAD_MODE;
                String hint = mode.toString(this.context);
                if (this.utilsHelper != null) {
                    this.utilsHelper.showTextWithBackground(hint, R.drawable.touch_mode_hint);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private synchronized RemoteViewport getRenderer() {
        // Built once and reused. Tablets get LargeScreenPolicy and other devices
        // DefaultScreenPolicy. The method is synchronized, so two threads cannot build two
        // viewports.
        if (this.renderer == null) {
            this.renderer = new RemoteViewport(ViewUtils.isTablet(this.context) ? new LargeScreenPolicy() : new DefaultScreenPolicy());
        }
        return this.renderer;
    }

    private String getLogTag() {
        return logTracker.getLabel();
    }

    /**
     * Null bundles are ignored. A shared bundle asks the user for the target first. Any other
     * bundle is cached by type and sent to the service.
     */
    private void handleSessionBundle(@Nullable Bundle bundle) {
        log.trace("");
        if (bundle == null) {
            return;
        }
        BundleParams bundleParams = BundleParams.fromBundle(bundle);
        if (bundleParams.shared) {
            this.view.showOscDialog(bundleParams);
        } else {
            cacheSessionBean(bundleParams);
        }
    }

    /**
     * Same handling as handleSessionBundle, for message 205.
     */
    private void handleStoredSessionBundle(@Nullable Bundle bundle) {
        log.trace("");
        if (bundle == null) {
            return;
        }
        final BundleParams bundleParams = BundleParams.fromBundle(bundle);
        if (bundleParams.shared) {
            this.view.showOscDialog(bundleParams);
        } else {
            cacheSessionBean(bundleParams);
        }
    }

    /**
     * Same handling as handleSessionBundle, for message 208.
     */
    private void handleRestoredAction(@Nullable Bundle bundle) {
        log.trace("");
        if (bundle == null) {
            return;
        }

        final BundleParams params = BundleParams.fromBundle(bundle);
        if (params.shared) {
            view.showOscDialog(params);
        } else {
            cacheSessionBean(params);
        }
    }

    /**
     * Taken from StartArgs. With interactionLocked, onContextReady selects preferredDisplayId when
     * this is set, and the current video id otherwise.
     */
    private boolean usePreferredDisplay;
    /**
     * When set, onContextReady does not resume the session and onViewDetached does not pause it.
     */
    private boolean closeOnPause;
    private int preferredDisplayId;
    private boolean interactionLocked;

    /**
     * The video stream shown is the one of the current display; stream 0 until a display is
     * known.
     */
    private int getVideoId() {
        Integer current = displayId;
        return current != null ? current : 0;
    }

    /**
     * Runs on the main thread, through postDisplayId. The tracker takes every id, even an
     * unchanged one, but the rest runs only on a change. Example: moving from display 0 to 1
     * during a recording stops stream 0's recorder, starts one for stream 1, detaches and stops
     * output 0, then binds output 1.
     */
    private void onDisplayIdChanged(int newDisplayId) {
        displayStateTracker.setDisplayId(newDisplayId);
        Integer current = displayId;
        if (current == null || current.intValue() != newDisplayId) {
            log.info("[{}], update DisplayId [{}] to [{}]", getLogTag(), displayId, newDisplayId);
            final Integer oldVideoId = attachedVideoId;
            displayId = newDisplayId;
            SessionDesktop session = getDesktop();
            // displayId is already updated, so a later attachSession binds the new stream even
            // though nothing switches now.
            if (session == null) {
                return;
            }
            session.setDisplay(newDisplayId);
            // the new display is served by another video stream: stop the old one and show the new one
            if (oldVideoId != null && oldVideoId != newDisplayId) {
                // Read the recording flag before the old recorder is stopped, so a recording
                // carries on with the new display's stream.
                boolean wasRecording = Boolean.TRUE.equals(sessionStatus.getRecording());
                RecorderViewModel recorder = session.getRecorder(oldVideoId);
                if (recorder != null) {
                    recorder.stop();
                    session.removeStreamListener(oldVideoId, recorder);
                    recorder.get().removeObserver(recorderObserver);
                }
                if (wasRecording) {
                    startRecording();
                }
                VideoOutput oldPlayer = session.getPlayerOutput(oldVideoId);
                detachVideoOutput(oldVideoId, videoHelper);
                if (oldPlayer != null) {
                    log.debug("[{}] Vid changed from {} to {}, stop VideoOutputPlayer with vid:{}", getLogTag(),
                            oldVideoId, newDisplayId, oldVideoId);
                    oldPlayer.stop();
                }
            }
            // This also runs when no stream was attached before, so the first display that becomes
            // known gets its output.
            bindVideoOutput(session, newDisplayId);
        }
    }

    @AnyThread
    public void postDisplayId(int displayId) {
        // The log tag takes the id at once on any thread. The switch itself runs directly on the
        // main thread, or is posted to the handler from any other thread.
        logTracker.setCount(displayId);
        Runnable runnable = () -> onDisplayIdChanged(displayId);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void setPreferredDisplayId(int displayId) {
        preferredDisplayId = displayId;
    }

    public void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
    }

    // Top offset of the activity's root view while in multi-window mode.
    int getMultiWindowTop() {
        // Only on API levels above N, and only in multi-window mode. It climbs three parents up
        // from android.R.id.content and returns that view's top; if any step is missing, or the
        // window is not split, the result is 0.
        if (activity != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (content == null) {
                return 0;
            }
            View parent = (View) content.getParent();
            if (parent == null) {
                return 0;
            }
            View grandparent = (View) parent.getParent();
            if (grandparent == null) {
                return 0;
            }
            View greatGrandparent = (View) grandparent.getParent();
            if (greatGrandparent == null) {
                return 0;
            }
            return greatGrandparent.getTop();
        }
        return 0;
    }

    @Override
    public void onContextReleased(Context context) {
        log.trace("this:{}", this);
        // Unbinding the client starts onClientUnbinding, which detaches the session before its
        // listeners are unregistered.
        serviceConnector.unbindClient(context);
        // Detaches the toolbar from the status, so it stops receiving updates after stop.
        if (toolbar != null) {
            sessionStatus.deleteObserver(toolbar);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The cast holds because startSession always builds a SessionToolbarView. A touch outside
        // the toolbar dismisses it, using the multi-window top as an offset.
        if (toolbar != null && event != null) {
            ((SessionToolbarView) toolbar).dismissIfOutside(event, getMultiWindowTop());
        }
    }

    @Override
    public void onContextLost(Context context) {
        log.trace("this:{}, mIsFinishing:{}, mIsSessionQuit:{}", this, finishing, sessionQuit);
        // When finishing, the toolbar, the renderer observer and the queued messages are left as
        // they are.
        if (!finishing) {
            if (toolbar != null) {
                toolbar.onPause();
            }
            if (renderer != null) {
                renderer.deleteObserver(connectionObserver);
            }
            if (this.handler != null) {
                // Clears every pending message and runnable on the handler, including posted
                // display-id changes.
                this.handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * displayId is the new orientation (Configuration.orientation).
     */
    @Override
    public void onDisplayChanged(int displayId) {
        if (keyboardPresenter != null) {
            keyboardPresenter.onConfigurationChanged(displayId);
        }
        if (toolbar != null) {
            toolbar.updateVisibility();
        }
        // The scrollbar and the arrow keys are built together in startSession, so checking the
        // scrollbar covers both.
        if (scrollBar != null) {
            scrollBar.refreshPosition(displayId);
            arrowKeyView.refreshPosition(displayId);
        }
        sendUpdateMessage();
    }

    @Override
    public void onSessionChanged(long sessionId) {
        log.trace("sessionId:{}", sessionId);
        // The retry listener asks the service to resume this session (createRetryListener).
        view.showRetryDialog(createRetryListener());
    }

    @Override
    public DialogInterface.OnClickListener createDismissListener() {
        // The dismiss button closes the quit dialog (onNegativeClick).
        return (dialog, which) -> onNegativeClick(dialog, which);
    }

    @Override
    public View.OnClickListener getFreezeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frozen display is left by showing the next monitor.
                handler.obtainMessage(104, BaseSession.VideoSwitchDirection.VIDEO_SWITCH_MONITOR_NEXT).sendToTarget();
            }
        };
    }

    public boolean isSessionReady() {
        return sessionActive;
    }

    @Override
    public void onStreamReady() {
        // Message 802 toggles the microphone against micEnabled, and 200 then stops the session
        // through the service. The handler takes them in this order.
        handler.sendEmptyMessage(802);
        handler.sendEmptyMessage(200);
    }

    @Override
    public BaseSession getSession() {
        // The session is looked up by id on every call and not kept, so callers must handle a null
        // result.
        return serviceConnector.getSessionById(sessionId);
    }

    @Override
    public void updateSessionInfo(@NonNull SessionPresenter.StartArgs params) {
        log.trace("");
        // Params for the session id already shown are ignored entirely, even if other fields
        // differ.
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

            // The log tag takes the new session id and display id together.
            logTracker.setSequence(sessionId).setCount(params.displayId);

            // Must run after the session fields are assigned.
            initSession();
        }
    }

    @Override
    public DialogInterface.OnClickListener createCancelListener() {
        // The cancel button clears the session view model's stored error (onPositiveClick); it
        // does not close a dialog itself.
        return (dialog, which) -> onPositiveClick(dialog, which);
    }

    @Override
    public void attachActivity(Activity activity) {
        log.trace("");
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // A new weak reference is made for each attached activity; detachActivity clears the one
        // in use.
        this.windowManagerRef = new WeakReference<>(activity.getWindowManager());
        if (keyboardPresenter != null) {
            keyboardPresenter.attachToActivity(activity);
        }
        // A saved orientation lock is applied again to every newly attached activity. Before
        // startSession there are no settings, so nothing is applied.
        if (toolbarSettings != null && toolbarSettings.isLockOrientation()) {
            onLockOrientation(true);
        }
    }

    @Override
    public DialogInterface.OnClickListener createConfirmListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm button sends lparam 0 with wparam 1 as a type-29 session command.
                sendSessionCommand(0, 1);
            }
        };
    }

    @Override
    public void onContextReady(Context context) {
        log.trace("this:{}", this);
        if (!closeOnPause) {
            // The session is resumed unless closeOnPause is set; onViewDetached pauses it under
            // the same condition.
            serviceConnector.resumeSession(sessionId);
        }
        if (toolbar != null) {
            toolbar.onResume();
        }
        if (interactionLocked) {
            // When locked, the display is reselected on every resume.
            channelManager.selectDisplay(usePreferredDisplay ? preferredDisplayId : getVideoId());
        }
        if (renderer != null) {
            // From here on, each viewport change updates the input geometry through
            // connectionObserver. onContextLost removes the observer.
            renderer.addObserver(connectionObserver);
        }
    }

    @Override
    public void setSessionHidden(boolean hidden) {
        if (playerView != null) {
            // GONE also removes the player from layout, not just from view.
            playerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStreamEvent(@NonNull BundleParams bean) {
        int type = bean.type;
        // Only types 1, 2 and 3 are cached and forwarded. The shared flag is not checked on this
        // path, so no dialog opens.
        if (type == 1 || type == 2 || type == 3) {
            cacheSessionBean(bean);
        }
    }


    /**
     * Null until startSession. showText and showTouchHints check it, but the handler's hint cases
     * do not.
     */
    private ToastHelper utilsHelper;
    /**
     * Set by quitSession and carried in the saved state. It keeps onViewDetached from pausing the
     * session and keeps onSessionStopped from showing the stop screen.
     */
    private boolean sessionQuit;
    /**
     * Set by the session listener: true once the session resumed, false when it pauses or stops.
     */
    private volatile boolean sessionActive;
    /**
     * Whether the microphone is redirected to the remote computer.
     */
    private boolean micEnabled;
    private ToolbarConfig toolbarConfig;
    private ToolbarStateProvider toolbarSettings;
    private TrackpadSettings mouseSettings;
    private KeyboardPreferences keyboardSettings;
    private IKeyboardPresenter keyboardPresenter;
    /**
     * The default preferences, loaded in startSession. Message 611 uses them to clear the mouse
     * buttons' saved positions.
     */
    private SharedPreferences pref = null;
    private final InputState inputState = new InputState();
    private final RemoteInputHandler inputHandler = new RemoteInputHandler(inputState);
    /**
     * smoothVideo, windowHasFocus and resumeAudioWhenHasFocus are saved and restored under their
     * m-prefixed keys.
     */
    private boolean smoothVideo = false;
    private boolean windowHasFocus = false;
    private boolean resumeAudioWhenHasFocus = false;
    /**
     * 1 is the default input mode, and startSession replaces it with the stored keyboard setting.
     */
    private int keyboardMode = 1;

    /**
     * Callback for monitoring the keyboard visibility state, invoked when it changes.
     */
    private final KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardVisibilityListener() {
        @Override
        public void onKeyboardVisibilityChanged(boolean visible) {
            // The toolbar is null until startSession builds it, and visibility changes can arrive
            // before that.
            if (SessionPresenterImpl.this.toolbar != null) {
                SessionPresenterImpl.this.sendUpdateMessage();
            }
        }
    };

    /**
     * The keyboards report the room they take at the bottom; the session view keeps above it.
     */
    private final KeyboardPanel.LayoutListener keyboardLayoutListener = new KeyboardPanel.LayoutListener() {
        @Override
        public void onSizeChanged(int type, int value) {
            SessionPresenterImpl.this.sendUpdateMessage();
        }

        @Override
        public void onOffsetChanged(int type, int previous, int value) {
            SessionPresenterImpl.this.sendUpdateMessage();
        }
    };

    /**
     * Back hides the keyboards when one is showing. Returning false lets the host handle back
     * when no system, toolbar or customized keyboard is up.
     */
    @Override
    public boolean onBackPressed() {
        if (keyboardPresenter == null
                || (!keyboardPresenter.isKeyboardShown(IKeyboardPresenter.ContainerType.SYSTEM)
                && !keyboardPresenter.isKeyboardShown(IKeyboardPresenter.ContainerType.TOOLBAR)
                && !keyboardPresenter.isKeyboardShown(IKeyboardPresenter.ContainerType.CUSTOMIZED))) {
            return false;
        }
        keyboardPresenter.hideAllKeyboards();
        return true;
    }

    @Override
    public DialogInterface.OnClickListener getQuitListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionPresenterImpl.this.quitSession();
            }
        };
    }

    /**
     * A null activity returns at once, so the window manager reference and the keyboards keep
     * their current binding.
     */
    @Override
    public void detachActivity(Activity activity) {
        log.trace("");
        if (activity == null) {
            return;
        }
        WeakReference<WindowManager> reference = windowManagerRef;
        if (reference != null) {
            reference.clear();
        }
        IKeyboardPresenter presenter = keyboardPresenter;
        if (presenter != null) {
            presenter.detachFromActivity(activity);
        }
        // Only the activity currently attached is forgotten, so detaching a stale activity keeps
        // the current one.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    /**
     * startSession builds the toolbar and player view; it must have returned true before this
     * runs.
     */
    @Override
    public void onContextChanged(Context context) {
        log.trace("this:{}", this);
        // Binding the client leads to onClientReady, which registers the listeners and attaches
        // the channel.
        serviceConnector.bindClient(context);
        if (toolbar != null) {
            sessionStatus.addObserver(toolbar);
        }
    }

    @Override
    public void saveState(Context context, Bundle bundle) {
        log.trace("");
        // Each key must match the one restoreState reads; a renamed key on only one side loses the
        // value.
        bundle.putBoolean("mIsSmoothVideo", smoothVideo);
        bundle.putBoolean("mWindowHasFocus", windowHasFocus);
        bundle.putBoolean("mResumeAudioWhenHasFocus", resumeAudioWhenHasFocus);
        bundle.putBoolean("mIsSessionQuit", sessionQuit);
        bundle.putBoolean("mIsFinishing", finishing);
        if (toolbar != null) {
            toolbar.saveState(bundle);
        }
    }

    @Override
    public boolean isConnected() {
        return sessionActive;
    }

    @Override
    public void restoreState(Context context, Bundle bundle) {
        log.trace("");
        smoothVideo = bundle.getBoolean("mIsSmoothVideo");
        windowHasFocus = bundle.getBoolean("mWindowHasFocus");
        resumeAudioWhenHasFocus = bundle.getBoolean("mResumeAudioWhenHasFocus");
        sessionQuit = bundle.getBoolean("mIsSessionQuit");
        finishing = bundle.getBoolean("mIsFinishing");
        if (toolbar != null) {
            toolbar.restoreState(bundle);
        }
        // applyViewState receives this presenter only after every field and the toolbar state have
        // been restored.
        view.applyViewState(this);
    }

    @Override
    public boolean startSession(Context context, ViewGroup group) {
        log.trace("this:{}", this);
        ServerBean bean = serverBean;
        // Without a server bean or server info, nothing is built and the method returns false.
        if (bean != null && serverInfo != null) {
            int serverType = bean.getMacServerType();
            log.trace("stype:{}", Integer.valueOf(serverType));
            log.info("[{}] server_info: version:{}, type:{}, resolution:{}x{}", getLogTag(), serverInfo.versionStr(),
                    Integer.valueOf(serverInfo.type), Integer.valueOf(serverInfo.width), Integer.valueOf(serverInfo.height));
            // The toolbar, keyboard and trackpad settings below all live in these preferences.
            pref = AppConstants.getDefaultPreferences(context);
            mouseSettings = new TrackpadSettings(pref);
            toolbarSettings = new ToolbarStateProvider(pref);
            keyboardSettings = new KeyboardPreferences(pref);
            utilsHelper = new ToastHelper(context);

            (playerView = new SessionInputLayout(context, serverInfo.type, getRenderer(), inputHandler)).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            // MATCH_PARENT in both directions, so the player view fills the group.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            group.addView(playerView, params);
            (statusBanner = new StatusBanner()).attach(context, playerView);
            // The player takes focus so that hardware keys reach its key listener, which forwards
            // them to the remote computer.
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
            // Every layout of the player view refreshes the geometry the input handler maps
            // touches with.
            playerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    connectionObserver.update(getRenderer(), null));

            // The sound switch follows the service's setting (22: sound enabled).
            Object soundEnabled = ((AppComponent) context.getApplicationContext()).watchPreferences(null).get(22);
            toolbarConfig = new ToolbarConfig.Builder(toolbarSettings)
                    .setAudioEnabled(!Boolean.FALSE.equals(soundEnabled))
                    .build();
            toolbarConfig.setMuted(toolbarSettings.isAudioMute());
            initToolbarModel();
            // The widgets lie in a layer under the toolbar, so they never cover its buttons.
            RelativeLayout widgets = new RelativeLayout(context);
            playerView.addView(widgets, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The toolbar is given the handler, the channel manager, the input handler and the
            // state sources. It can post the event codes above, send session commands, and read
            // the toolbar states published here.
            toolbar = new SessionToolbarView(context, playerView, handler, serverType, bean.isDirectServerType(), bean,
                    mouseSettings, toolbarModel, toolbarConfig, channelManager, inputHandler, stateSources);
            toolbar.setOverlayListener(toolbarVisibilityListener);

            SoftKeyboardView softKeyboard = new SoftKeyboardView(inputHandler);
            keyboardPresenter = new KeyboardPresenter();
            // KeyboardOptions gets 1 when the server supports kbdInput2, and 0 otherwise.
            keyboardPresenter.init(context, playerView, serverType, softKeyboard, keyboardListener, handler,
                    keyboardSettings, null, inputHandler, new KeyboardOptions(serverInfo.kbdInput2 ? 1 : 0));
            keyboardPresenter.setKeyboardListener(keyboardLayoutListener);
            keyboardPresenter.setStateListener(keyboardVisibilityListener);
            // Keys go to the remote computer; the MENU key toggles the toolbar.
            playerView.setOnKeyListener(toolbar.wrapKeyListener(this::onKey));
            playerView.setSoftkeyboard(softKeyboard);
            // Example: a stored mode 2 on a server without kbdInput2 turns Unicode input off and
            // falls back to mode 1. With kbdInput2, mode 2 turns Unicode input on.
            int inputMode = keyboardMode = keyboardSettings.getKeyboardMode();
            if (serverInfo.kbdInput2) {
                inputState.setUnicodeInput(2 == inputMode);
            } else {
                inputState.setUnicodeInput(false);
                if (2 == keyboardMode) {
                    keyboardMode = 1;
                }
            }
            // The first toolbar states come from the saved settings and are not marked as
            // requests. The observers replace them once a session reports its own values.
            publishFpsState(false, toolbarSettings.getFrameRate(30));
            publishVideoState(false, toolbarSettings.getVideoQuality(0));
            stateSources.touch().onValue(new ToolbarResources.TouchModeResource(toolbarSettings.getTouchMode()));
            stateSources.overlay().onValue(new ToolbarResources.SwitchResource(false, null, toolbarSettings.isRemoteCursor()));
            stateSources.annotation().onValue(new ToolbarResources.AnnotationResource(false, null, null, null));
            stateSources.enable().onValue(Boolean.TRUE);
            // The trackpad's mouse buttons click where the gesture pad keeps the remote pointer.
            trackpad = new TrackpadController(widgets, playerView.getGesturePad(), pref, inputHandler, (int) sessionId);
            scrollBar = new ScrollbarPanel(context, widgets, toolbarSettings.getScrollbarWidget(), inputHandler);
            arrowKeyView = new ArrowKeyView(widgets, toolbarSettings.getKeyboardWidget(), inputHandler);
            // The touch mode starts from the toolbar's saved one (see gestureObserver).
            modeController = new GestureViewModel(gestureCallback);
            // Observed forever; onViewDetached removes the observer.
            modeController.getMode().observeForever(gestureObserver);
            return true;
        }
        log.error("[{}] Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", getLogTag(), Long.valueOf(sessionId));
        return false;
    }

    /**
     * Item states of the toolbar, set before it is built: the control and touch buttons only
     * exist when their popups have an item.
     */
    private void initToolbarModel() {
        // Toolbar buttons: 0 credential, 1 monitor, 3 special keys, 5 annotation, 6 touch mode,
        // 7 reset, 8 exit, 9 toggle. 17 shows a button enabled, 0 hides it. With no annotation on,
        // the annotation button toggles the keyboards (102).
        ToolbarModel.IntStates buttons = toolbarModel.getIntStates();
        buttons.set(0, 17);
        buttons.set(1, 17);
        buttons.set(3, 17);
        buttons.set(5, 17);
        buttons.set(6, 17);
        buttons.set(7, 17);
        buttons.set(8, 17);
        buttons.set(9, 17);
        // Credential popup: 0 user name, 1 sound, 2 microphone, 3 credential list.
        ToolbarModel.IntStates credential = toolbarModel.getCredentialItems();
        credential.set(0, 17);
        credential.set(1, 17);
        credential.set(2, 17);
        credential.set(3, 17);
        // Control popup: 0 ctrl keyboard, 1 remote cursor, 5 record, 6 request audio.
        ToolbarModel.IntStates control = toolbarModel.getEnableItems();
        control.set(0, 17);
        control.set(1, 17);
        control.set(5, 17);
        control.set(6, 17);
        // Monitor popup: 0 frame rate, 1 lock orientation, 2 monitor list (only with more than
        // one display), 3 next monitor, 4 video quality.
        ToolbarModel.IntStates monitor = toolbarModel.getMonitorItems();
        monitor.set(0, 17);
        monitor.set(1, 17);
        // With a single display, value 0 hides the monitor list.
        monitor.set(2, serverInfo.displayCnt > 1 ? 17 : 0);
        monitor.set(3, 17);
        monitor.set(4, 17);
        // Touch popup: 2 remote cursor, 6 touch modes with the trackpad settings.
        ToolbarModel.IntStates touch = toolbarModel.getTouchItems();
        touch.set(2, 17);
        touch.set(6, 17);
        // Session values: 0 touch mode (true for gesture), 9 display status (9 normal).
        toolbarModel.getStates().set(0, SessionEventHandler.TouchMode.TRACKPAD_MODE != toolbarSettings.getTouchMode());
        toolbarModel.getStates().set(9, 9);
    }

    /**
     * Hardware and soft keys go to the remote computer.
     */
    private boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key is converted and sent, and true is returned for all of them, so none falls
        // through to default handling.
        inputHandler.onKeyEvent(KeyEventHelper.toKeyInputEvent(event));
        return true;
    }

    @Override
    public void onViewDetached(Context context) {
        log.trace("this:{}", this);

        SessionDesktop desktop = getDesktop();
        if (desktop != null) {
            desktop.getVideoStreams()
                    .unregisterListener(videoSourceListener);

            desktop.getSizeManager().removeInfo(displayStateTracker);
            RecorderViewModel recorder = desktop.getRecorder(getVideoId());
            if (recorder != null) {
                recorder.get().removeObserver(recorderObserver);
            }
        }

        // Any failure while stopping the output is swallowed, so the pause and the keyboard
        // release below still run.
        try {
            int id = getVideoId();
            // With no session there is no output, so nothing is stopped.
            VideoOutput output = desktop != null ? desktop.getPlayerOutput(id) : null;
            if (output != null) {
                detachVideoOutput(id, videoHelper);
                output.stop();
            }
        } catch (Exception ignore) {
        }

        // A session that was quit, or is meant to close on pause, is not paused.
        if (!closeOnPause && !sessionQuit) {
            serviceConnector.pauseSession(sessionId);
        }

        if (keyboardPresenter != null) {
            keyboardPresenter.release(context);
        }
        if (modeController != null) {
            // Removes the gesture observer that startSession added; the mode controller itself is
            // kept.
            modeController.getMode().removeObserver(gestureObserver);
        }
    }

    @Override
    public void updateTrackerState(int action) {
        // Only logs the action.
        log.trace("[{}] tracker action:{}", getLogTag(), action);
    }

    /**
     * Callbacks for other session ids are ignored. UI-facing work is posted to handler so
     * the apply methods run on that handler's thread rather than the caller's.
     */
    private class SessionEventListener implements ClientService.SessionListener {
        private final Binder binder = new Binder();

        /**
         * types and states are parallel arrays; states must be at least as long as types. When a
         * type repeats, its last entry wins. Types other than 18 and 19 are ignored.
         */
        private void applyToolbarStates(int[] types, boolean[] states) {
            boolean cursor = false;
            boolean keyboard = false;
            // Example: types [18, 19, 18] with states [false, true, true] leave cursor false,
            // because the last 18 wins, and keyboard false. Warning 1 is then removed.
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                boolean state = states[i];
                switch (type) {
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

            // Warning 1 is held while either flag is off.
            if (cursor || keyboard) {
                addWarning(1);
            } else {
                removeWarning(1);
            }
        }

        private void handleErrorInfo(CommandJsonBean info) {
            handleActionResult(info);
        }

        @WorkerThread
        private void onSessionPaused(BaseSession session) {
            log.trace("PAUSE, session:{}", session);

            if (session == null) {
                log.warn("[{}] onSessionPause Illegal Argument session", getLogTag());
            } else {
                // A paused session is detached fully. onSessionResumed attaches it again.
                detachSession(session.sessionId, session);
            }
        }

        @WorkerThread
        private void onSessionResumed(BaseSession session) {
            log.trace("RESUME, session:{}", session);

            if (session == null) {
                return;
            }
            // Clearing the flag lets a later stop show the stop screen again.
            sessionLostShown.set(false);

            view.onSessionAdded(session.sessionId, session.deviceId);
            sendUpdateMessage();

            // The session is attached after the view learns of it and after a margin update has
            // been queued.
            attachSession(session.sessionId, session);
        }

        private void onSessionStarted(BaseSession session) {
            log.trace("START session:{}", session);
        }

        @WorkerThread
        private void onSessionStopped(long sessionId, BaseSession session) {
            log.trace("this:{}, STOP, session:{}, mSessionId:{}", this, session, SessionPresenterImpl.this.sessionId);
            // The stop screen is shown only for the first stop of this session, so a repeated
            // stop does not show it twice. With no session there is no device id, and ERROR_EOF is
            // used as the reason. After quitSession the screen has already ended.
            if (detachSession(sessionId, session) && !sessionQuit && sessionLostShown.compareAndSet(false, true)) {
                if (session != null) {
                    view.onSessionLost(sessionId, session.deviceId, session.getDisconnectReason());
                } else {
                    view.onSessionLost(sessionId, null, SessionEof.ERROR_EOF);
                }
            }
        }

        /**
         * The service calls this through onSessionStatus. onClientReady also calls it directly,
         * for a session that is already gone or stopped.
         */
        @WorkerThread
        public void onSessionChange(long sessionId, BaseSession.SessionStatus status, BaseSession session) {
            log.trace("status:{}", status);
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                log.warn("[{}] onSessionUpdate mismatch sessionId:{}, mSessionId:{}", getLogTag(),
                        sessionId, SessionPresenterImpl.this.sessionId);
                return;
            }

            // A missing session or a null status is handled as a stop.
            if (session == null || status == null) {
                log.warn("[{}] onSessionUpdate session had removed, sessionId:{}", getLogTag(),
                        sessionId);
                sessionActive = false;
                onSessionStopped(sessionId, session);
                return;
            }

            switch (status) {
                case STATUS_SESSION_PAUSED: {
                    sessionActive = false;
                    onSessionPaused(session);
                    break;
                }
                case STATUS_SESSION_RESUME: {
                    sessionActive = true;
                    onSessionResumed(session);
                    break;
                }
                case STATUS_SESSION_START: {
                    onSessionStarted(session);
                    // Each status asks the service for the next step: INITILIZED starts the
                    // session, START resumes it, and RESUME attaches it.
                    serviceConnector.resumeSession(SessionPresenterImpl.this.sessionId);
                    break;
                }
                case STATUS_SESSION_STOP: {
                    sessionActive = false;
                    onSessionStopped(sessionId, session);
                    break;
                }
                case STATUS_SESSION_INITILIZED: {
                    serviceConnector.startSession(sessionId);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onSessionStatus(long sessionId, BaseSession.SessionStatus status, BaseSession session) {
            onSessionChange(sessionId, status, session);
        }

        @Override
        public void onSessionInfo(BaseSession session, CommandJsonBean info) {
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            // Posted, so the result is handled on the handler's thread.
            handler.post(() -> handleErrorInfo(info));
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onStreamsChanged(long sessionId, int[] types, boolean[] states) {
            if (sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            // Posted, so the warnings list changes only on the handler's thread, the same thread
            // that reads it for message 233.
            handler.post(() -> applyToolbarStates(types, states));
        }

        @Override
        public void onSessionDuration(long sessionId, long logId) {
            log.trace("sessionId:{}, logId:{}", sessionId, logId);
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                return;
            }

            // Before the session is ready, the log id is not stored.
            if (!isSessionReady()) {
                return;
            }

            // Only a log id for this session, once it is ready, is stored.
            SessionDataStore.INSTANCE.setNoteId(SessionPresenterImpl.this.sessionId, logId);
        }

        @Override
        public void onSessionError(long sessionId, int event) {
            // Events for another session, or for another display than the one shown, are dropped;
            // the one shown is taken off the screen and put back.
            log.trace("sessionId:{}, event:{}", sessionId, event);
            if (sessionId != SessionPresenterImpl.this.sessionId || event != getVideoId()) {
                return;
            }
            handler.post(() -> {
                SessionDesktop desktop = getDesktop();
                if (desktop != null) {
                    detachVideoOutput(event, videoHelper);
                    bindVideoOutput(desktop, event);
                }
            });
        }

        @Override
        public void onSessionChanged(BaseSession session) {
            log.trace("session:{}", session);
        }

        @Override
        public void onSupportChanged(BaseSession session, boolean isSupported) {
            log.trace("session:{}, supported:{}", session, isSupported);
        }

        @Override
        public void onFileSupportChanged(BaseSession session, boolean isSupported) {
            log.trace("session:{}, supported:{}", session, isSupported);
        }

        @Override
        public void onTransferSupportChanged(BaseSession session, boolean isSupported) {
            log.trace("session:{}, supported:{}", session, isSupported);
        }

        @Override
        public void onNetworkLevel(BaseSession session, int netLevel) {
            log.trace("session:{}, level:{}", session, netLevel);
            // The host's updateAutoLogin value: 1 asks for the auto-login prompt, any other closes it.
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            // The level travels as arg1 of message 114.
            handler.obtainMessage(114, netLevel, 0).sendToTarget();
        }

        @Override
        public void onShowProgress(BaseSession session, boolean showProgress) {
            log.trace("session:{}, progress:{}", session, showProgress);
        }

        @Override
        public void onConfigMessage(BaseSession session, SessionMessages.ConfigMessage info) {
            log.trace("session:{}", session);
        }

        @Override
        public void onSessionUpdate(long sessionId) {
            log.trace("sessionId:{}", sessionId);
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }

    private void onSessionEvent(Observable observable, Object event) {
        // Only a SessionInfo that carries a uacStatus is forwarded; any other event is ignored.
        Integer uacStatus = event instanceof SessionHolders.SessionInfo ? ((SessionHolders.SessionInfo) event).uacStatus : null;
        if (uacStatus != null) {
            handler.obtainMessage(119, uacStatus, 0).sendToTarget();
        }
    }

    /**
     * Turns each viewport change into the geometry that input mapping uses. It also keeps the
     * largest size seen so that zoom can be scaled down when compensateZoom is set.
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
                // Example: with 2000x1200 remembered and the renderer now allowing 1000x600, width
                // becomes 1000 and the zoom is multiplied by 1000 / 2000, which halves it.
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
                // New maximums are recorded only while the remembered compensated size is below
                // the renderer's on both axes. width and height change only in the compensating
                // branch.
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
            // The visible display frame leaves out the system bars and any window the soft
            // keyboard covers.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(windowRect);
            displayStateTracker.setWindowRect(windowRect);

            SessionDesktop session = (SessionDesktop) getSession();
            if (session != null) {
                // The tracker is added to the size manager again after every update.
                session.getSizeManager()
                        .addInfo(displayStateTracker);
            }
            // The input handler is given the same tracker again, so it maps touches with the
            // values just written.
            inputHandler.setViewInfo(displayStateTracker);
        }
    }

    private class VideoSourceListener implements VideoStatusTracker.StatusListener {
        @Override
        @AnyThread
        public void onStatusChanged(int vid, int event) {
            log.trace("video source id:{}, status:{}", vid, event);
            final SessionDesktop desktop = getDesktop();
            if (desktop == null) {
                return;
            }

            // Only a stream turning active for the current display leads to binding.
            if (vid != getVideoId()) {
                log.warn("[{}] mismatch vid:{} with displayId:{}",
                        getLogTag(),
                        vid,
                        displayId);
                return;
            }
            if (event != VideoStream.StreamStatus.STATE_ACTIVE) {
                return;
            }

            // The callback may come on any thread, so binding is posted; bindVideoOutput touches
            // views.
            handler.post(() -> bindVideoOutput(desktop, vid));
        }
    }

    private class InputEventRouter implements InputEventHandler.ViewInfoProvider {
        @Override
        public void onActiveDisplay(int displayId) {
            // Input landing on another display moves the view to that display.
            if (displayId != getVideoId()) {
                postDisplayId(displayId);
            }
        }

        @Override
        @Nullable
        public ViewInfo findViewInfo(int targetX, int targetY) {
            SessionDesktop sessionDesktop = getDesktop();
            if (sessionDesktop != null) {
                // The size manager picks the view info that contains the point, and is given
                // displayStateTracker as well. Without a session the tracker itself is returned.
                return sessionDesktop.getSizeManager().findInfoContaining(displayStateTracker, targetX, targetY);
            }
            return displayStateTracker;
        }
    }

    private class ToolbarStateProvider extends ToolbarPreferences {
        public ToolbarStateProvider(SharedPreferences preferences) {
            super(preferences);
        }

        @Override
        public boolean isDisplayModeSet() {
            // Display status 8 is the active mode.
            return Integer.valueOf(8).equals(toolbarModel.getStates().get(9));
        }

        @Override
        public int getConnectionType() {
            // 0 when both channels are available, 1 with only the alternate, 2 with only the
            // primary, and 3 with neither or without a desktop session.
            SessionDesktop desktop = getDesktop();
            if (desktop != null) {
                boolean udp = desktop.clipboardSync.isAvailable();
                boolean tcp = desktop.clipboardSync.isAlternateAvailable();
                if (udp && tcp) {
                    return 0;
                } else if (tcp) {
                    return 1;
                } else if (udp) {
                    return 2;
                }
            }
            return 3;
        }

        @Override
        public boolean isKeyboardEnabled() {
            return keyboardPresenter != null;
        }
    }

    /**
     * Shows the stream's output for vid: the output is started for the pixel frames the session
     * delivers, then put on the screen and fed from the stream. Does nothing without an output.
     */
    @UiThread
    private void bindVideoOutput(@NonNull SessionDesktop desktop, int vid) {
        final VideoOutput output = desktop.getPlayerOutput(vid);
        if (output == null) {
            return;
        }
        LiveData<VideoOutputState> state = output.get();
        if (state != null) {
            // Removing the observer first means repeated binds leave one registration, not one per
            // bind.
            state.removeObserver(videoOutputObserver);
            state.observeForever(videoOutputObserver);
        }
        final VideoFormat2 policy = new VideoFormat2(DecodeMode.BUFFER);
        // The output is stopped first only when it already had a different policy. Otherwise start
        // is called directly.
        if (output.getPolicy() != null && !ObjectUtils.equals(policy, output.getPolicy())) {
            log.debug("[{}] VideoOutputPlayer restart with new policy for vid:{}", this.getLogTag(), vid);
            output.stop();
        }
        output.start(policy);
        // attachVideoOutput returns early if vid is already attached, so a rebind does not add the
        // stream listener twice.
        attachVideoOutput(vid, videoHelper);
        // A recording that was pending starts as soon as the stream is there.
        if (pendingRecording) {
            startRecording();
        }
    }

    /**
     * Stops quality detection, removes every observer this presenter put on the session, then
     * detaches input and the channel for sessionId. Always returns true, and the input and channel
     * steps run even with a null session.
     */
    @WorkerThread
    private boolean detachSession(long sid, @Nullable final BaseSession session) {
        log.trace("sid:{} session:{}", sid, session);

        if (session instanceof SessionDesktop) {
            final SessionDesktop desktop = (SessionDesktop) session;
            // The listener and detector steps run at once on the calling thread. Everything that
            // touches views or LiveData waits for the posted runnable.
            desktop.getVideoStreams().unregisterListener(videoSourceListener);
            desktop.benchmarkDetector.removeListener(benchmarkListener);
            detector.stop();
            // Observer removal is posted to the UI thread, so it may run after this method has
            // returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toolbar != null) {
                        desktop.stateHolder.deleteObserver(toolbar);
                        desktop.srsSettingsHolder.deleteObserver(toolbar);
                        desktop.eventHolder.deleteObserver(toolbar);
                    }
                    desktop.eventHolder.deleteObserver(sessionEventObserver);
                    desktop.getSizeManager().removeInfo(displayStateTracker);
                    detachVideoOutput(getVideoId(), videoHelper);
                    VideoOutput output = desktop.getPlayerOutput(getVideoId());
                    LiveData<VideoOutputState> state = output != null ? output.get() : null;
                    if (state != null) {
                        state.removeObserver(videoOutputObserver);
                    }
                    SessionDesktopViewModel settings = desktop.getSettingsController();
                    settings.viewOnlyState.removeObserver(viewOnlyObserver);
                    settings.fpsState.removeObserver(fpsObserver);
                    settings.qualityState.removeObserver(videoQualityObserver);
                    settings.cursorState.removeObserver(cursorObserver);
                    settings.errorState.removeObserver(errorObserver);
                    settings.audioState.removeObserver(audioQualityObserver);
                }
            });
        }

        inputHandler.unbindSession(sessionId, serviceConnector);
        channelManager.detach(sessionId, serviceConnector);

        return true;
    }

    /**
     * Puts the output of vid on the screen and feeds it from its stream, once. Returns silently
     * without a session or an output for vid.
     */
    @UiThread
    private void attachVideoOutput(int vid, VideoHost surface) {
        SessionDesktop session = getDesktop();
        if (session == null) {
            return;
        }
        // attachedVideoId unboxes for the comparison, so equal ids match by value.
        if (attachedVideoId != null && attachedVideoId == vid) {
            return;
        }
        VideoOutput output = session.getPlayerOutput(vid);
        if (output == null) {
            return;
        }
        log.debug("[{}] VideoOutputPlayer attach for vid:{}", getLogTag(), vid);
        output.attach(surface);
        session.addStreamListener(vid, output);
        // Recorded last, after the output is on the screen and listening to its stream.
        attachedVideoId = vid;
    }

    /**
     * Reverse order of attachVideoOutput: the output leaves the screen, then its stream.
     */
    @UiThread
    private void detachVideoOutput(int vid, VideoHost surface) {
        if (attachedVideoId == null || attachedVideoId != vid) {
            return;
        }
        // Cleared before the lookups, so the id no longer counts as attached even when there is no
        // session or output to detach.
        attachedVideoId = null;
        SessionDesktop session = getDesktop();
        if (session == null) {
            return;
        }
        VideoOutput output = session.getPlayerOutput(vid);
        if (output == null) {
            return;
        }
        log.debug("[{}] VideoOutputPlayer detach for vid:{}", getLogTag(), vid);
        output.detach(surface);
        session.removeStreamListener(vid, output);
    }

    @SuppressLint("SwitchIntDef")
    private void handleSessionAction(String name, int state) {
        log.trace("{}, {}", name, state);
        if (actionOptions == null) {
            return;
        }

        BundleParams option = null;
        String text = null;
        int title = -1;

        // An unknown name leaves option null and ends at the warning below.
        switch (name) {
            case "switchUser":
                option = actionOptions.get(2);
                title = R.string.switch_user_title;
                text = context.getString(R.string.switch_user_message, context.getString(R.string.switch_user_target));
                break;
            case "elevatePrivilege":
                option = actionOptions.get(1);
                break;
            case "reboot":
                option = actionOptions.get(3);
                title = R.string.reboot_title;
                text = context.getString(R.string.reboot_message);
                break;
        }

        if (option == null) {
            log.warn("[{}] Skip to handle null SessionActionOption result", getLogTag());
            return;
        }

        // States 1, 2, 6 and 7 reopen the action dialog with the state as its count. States 3 to 5
        // show alerts. Any other state shows the prepared text, which elevatePrivilege lacks, so
        // for it nothing is shown.
        switch (state) {
            case 1:
            case 2:
            case 6:
            case 7:
                option.count = state;
                view.showOscDialog(option);
                return;
            case 3:
                view.showAlert(title, R.string.action_canceled_message);
                break;
            case 4:
                int desc = name.equals("switchUser") ? R.string.switch_user_failed_message : R.string.action_failed_message;
                view.showAlert(title, desc);
                break;
            case 5:
                view.showAlert(title, R.string.action_error_message);
                break;
            default:
                if (text != null && title != -1) {
                    view.showMessage(context.getString(title), text);
                }
                break;
        }
    }

    /**
     * The host answers a remote command with its name and a result code (srsError). Code 0
     * selects the matching tab; any other code is passed to handleSessionAction as its state.
     */
    private void handleActionResult(CommandJsonBean result) {
        log.trace("");

        if (result == null) {
            return;
        }

        // Example: command "reboot" with srsError 0 selects item 2, and the same command with 4
        // shows the failure alert. A missing name or code ends here.
        String name = result.command;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Integer code = result.srsError;
        if (code == null) {
            return;
        }

        if (code == 0) {
            selectActionItem(name);
        } else {
            handleSessionAction(name, code);
        }
    }

    private void selectActionItem(String name) {
        Integer item = null;
        switch (name) {
            case "switchUser":
                item = 1;
                break;
            case "elevatePrivilege":
                item = 3;
                break;
            case "reboot":
                item = 2;
                break;
        }
        // A name without a case passes null to the view.
        view.setOscType(item);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        SessionDesktop session = getDesktop();
        if (session != null) {
            session.getSettingsController().clearError();
        }
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        view.dismissQuitDialog();
    }

    /**
     * A plugin-0, type-29 command. ChannelManager uses it for key codes (lparam 4) and login
     * requests (2), and the confirm button uses lparam 0.
     */
    private void sendSessionCommand(int lparam, int wparam) {
        SessionCmdBean bean = new SessionCmdBean();
        bean.setPluginId((short) 0);
        bean.setMsgType((short) 29);
        bean.setLparam(lparam);
        bean.setWparam(wparam);
        channelManager.send(bean);
    }

    /**
     * Asks for runtime permissions and hands the answer to onPermissionResult under requestCode.
     * Permissions already held answer GRANT at once. A refusal the system will not ask again
     * answers DENY_NEVER_ASK.
     */
    private void requestPermission(final int requestCode, @NonNull final String... permissions) {
        final Activity host = this.activity;
        if (host == null) {
            log.warn("[{}] no activity for permission request {}", getLogTag(), requestCode);
            return;
        }
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(host, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            onPermissionResult(requestCode, PermissionManager.PermissionResult.GRANT);
            return;
        }
        // A host that cannot register result callbacks answers DENY without asking the user.
        if (!(host instanceof ComponentActivity)) {
            onPermissionResult(requestCode, PermissionManager.PermissionResult.DENY);
            return;
        }
        // The list lets the callback reach the launcher it was registered with, so the launcher
        // unregisters itself after its single answer.
        final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) host).getActivityResultRegistry().register(
                "SessionPresenter-permission-" + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher.get(0).unregister();
                    // An empty result counts as a refusal. The rationale is checked only for the
                    // first permission.
                    boolean all = !result.isEmpty() && !result.containsValue(Boolean.FALSE);
                    final PermissionManager.PermissionResult answer;
                    if (all) {
                        answer = PermissionManager.PermissionResult.GRANT;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(host, permissions[0])) {
                        answer = PermissionManager.PermissionResult.DENY;
                    } else {
                        answer = PermissionManager.PermissionResult.DENY_NEVER_ASK;
                    }
                    onPermissionResult(requestCode, answer);
                }));
        launcher.get(0).launch(permissions);
    }

    /**
     * 103 is the microphone. The toolbar's toggle follows every answer.
     */
    private void onPermissionResult(int requestCode, @Nullable PermissionManager.PermissionResult result) {
        if (result == null) {
            return;
        }
        switch (result) {
            case GRANT:
                // A granted request 101 starts recording. A refused 101 only informs the user, and
                // only when the refusal is final.
                if (requestCode == 101) {
                    startRecording();
                }
                if (requestCode == 103) {
                    micEnabled = true;
                    sendSessionCmd(1);
                    showText(R.string.microphone_on);
                }
                break;
            case DENY:
                if (requestCode == 103) {
                    micEnabled = false;
                    sendSessionCmd(0);
                }
                break;
            case DENY_NEVER_ASK:
                if (requestCode == 103) {
                    micEnabled = false;
                    sendSessionCmd(0);
                }
                view.showPermissionDenied(requestCode);
                break;
            default:
                break;
        }
        if (toolbar != null) {
            toolbar.onPermissionChanged(result);
        }
    }

    /**
     * Turns the microphone redirection on (after the RECORD_AUDIO permission) or off.
     */
    @UiThread
    private void setMicrophone(boolean enable) {
        // Turning on waits for the permission answer, and both the command and the toast come from
        // onPermissionResult. Turning off acts at once.
        log.trace("enable:{}", enable);
        if (enable) {
            // Request code 103 reaches onPermissionResult.
            requestPermission(103, Manifest.permission.RECORD_AUDIO);
        } else {
            micEnabled = false;
            sendSessionCmd(0);
            showText(R.string.microphone_off);
        }
    }

    /**
     * Mutes or unmutes the remote computer's sound. The choice is kept in the toolbar settings,
     * so the next session starts with it too.
     */
    @UiThread
    private void setSoundMuted(boolean muted) {
        log.trace("muted:{}", muted);
        SessionDesktop session = getDesktop();
        if (session != null) {
            session.getSettingsController().setMuted(muted);
        }
        // The toolbar setting is written only when it differs from the requested mute.
        if (muted != toolbarSettings.isAudioMute()) {
            toolbarSettings.setAudioMute(muted);
        }
        toolbarConfig.setMuted(muted);
        sessionStatus.setSoundMute(muted);
        showText(muted ? R.string.sound_muted : R.string.sound_unmuted);
    }

    private void onVoiceCall(Boolean enabled) {
        // A null flag counts as off.
        setMicrophone(Boolean.TRUE.equals(enabled));
    }

    private void onBlankScreenRequest(boolean enabled) {
        sessionStatus.setScreenBlank(enabled);
        SessionDesktop session = getDesktop();
        if (session != null) {
            session.getSettingsController().setBlankScreen(enabled);
        }
    }

    /**
     * Keeps the screen in its current orientation while locked. The choice is saved in the
     * toolbar settings.
     */
    private void onLockOrientation(Boolean locked) {
        // A null flag counts as unlocked. toolbarSettings must exist, so this needs startSession
        // to have run.
        boolean lock = Boolean.TRUE.equals(locked);
        toolbarSettings.setLockOrientation(lock);
        if (activity != null) {
            activity.setRequestedOrientation(lock ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void showText(int textId) {
        if (utilsHelper != null) {
            utilsHelper.showText(context.getString(textId));
        }
    }

    private void hideKeyboards() {
        if (keyboardPresenter != null) {
            keyboardPresenter.hideAllKeyboards();
        }
    }

    private void showKeyboards() {
        if (keyboardPresenter != null) {
            keyboardPresenter.showSystemAndToolbar();
        }
    }

    private void toggleKeyboards() {
        if (keyboardPresenter == null) {
            return;
        }
        // Only the toolbar keyboard decides the toggle: when it shows, all keyboards are hidden,
        // and otherwise the system and toolbar keyboards are shown.
        if (keyboardPresenter.isKeyboardShown(IKeyboardPresenter.ContainerType.TOOLBAR)) {
            keyboardPresenter.hideAllKeyboards();
        } else {
            keyboardPresenter.showSystemAndToolbar();
        }
    }

    /**
     * Keeps the session view clear of the toolbar: above it when the toolbar sits at the bottom,
     * below it otherwise.
     */
    private void updateSessionMargin() {
        if (toolbarSettings == null || toolbar == null) {
            return;
        }
        boolean atBottom = toolbarSettings.isToolbarLocationBottom();
        // Example: with the toolbar locked at the bottom and 120 pixels high, the view and the
        // gesture pad get a bottom margin of 120. An unlocked toolbar gives 0 at its side.
        view.setSessionMargin(atBottom ? Gravity.BOTTOM : Gravity.TOP, toolbarSettings.isToolbarLock() ? toolbar.getHeight() : 0);
        playerView.getGesturePad().setGravity(atBottom ? Gravity.BOTTOM : Gravity.TOP, toolbarSettings.isToolbarLock() ? toolbar.getHeight() : 0);
    }

    @Nullable
    private SessionDesktop getDesktop() {
        BaseSession session = getSession();
        return session instanceof SessionDesktop ? (SessionDesktop) session : null;
    }

    /**
     * The session's feature bits, or null before any are known.
     */
    @Nullable
    private BitSet sessionFeatures() {
        return sessionState != null ? sessionState.features : null;
    }

    private static boolean isViewOnly(@Nullable Integer mode) {
        // Any non-zero mode counts as view-only; null counts as editable.
        return mode != null && mode != 0;
    }

    private void addWarning(int code) {
        // Codes are kept without duplicates and in the order they were first added.
        if (!warnings.contains(code)) {
            warnings.add(code);
        }
    }

    private void removeWarning(int code) {
        // Boxing makes remove take the code as a value, not as a list index.
        warnings.remove(Integer.valueOf(code));
    }

    /**
     * The frame rate the toolbar shows, before the session confirms it.
     */
    private void publishFpsState(boolean requesting, int fps) {
        // The requested and the current rate are both the new value, and the maximum and feature
        // limit are left null until the session reports them.
        stateSources.capture().onValue(new ToolbarResources.FpsResource(requesting, fps, fps, null, null, 0));
    }

    /**
     * The video quality the toolbar shows, before the session confirms it.
     */
    private void publishVideoState(boolean requesting, int quality) {
        // The requested and the current quality are both the new value until the session's state
        // replaces them.
        stateSources.monitor().onValue(new ToolbarResources.VideoResource(requesting, quality, quality, true, 0, 0));
    }

    @Override
    public void quitSession() {
        log.trace("");
        sessionQuit = true;
        serviceConnector.stopSession(sessionId);
        // The screen ends at once; the stop report that follows finds no screen to update.
        view.onSessionClosed(sessionId);
    }

    /**
     * Called at the end of updateSessionInfo for a new session id: state kept for the previous
     * session is dropped.
     */
    private void initSession() {
        actionOptions = null;
        // Dropping the attached id makes the next bindVideoOutput attach again. connectState and
        // micEnabled are not reset.
        attachedVideoId = null;
        warnings.clear();
        sessionLostShown.set(false);
    }

    private DialogInterface.OnClickListener createRetryListener() {
        // Each click asks the service to resume the session id current at that moment.
        return (dialog, which) -> serviceConnector.resumeSession(sessionId);
    }

    /**
     * Bit 0 of the session flags decides whether the server change is shown; otherwise the user
     * only sees the denied hint.
     */
    private void showSession(ServerBean serverBean, long sid) {
        if (BitSetUtils.getBitOrDefault(sessionFeatures(), 0, true)) {
            view.onServerChanged(serverBean, sid);
        } else {
            view.showAlert(R.string.session_denied_title, R.string.session_denied_message);
        }
    }

    private View.OnClickListener getUacContext() {
        // A click sends message 200, which stops the session.
        return v -> handler.sendEmptyMessage(200);
    }

    private DialogInterface.OnClickListener getShareOptions() {
        // The index picked becomes the share type, and mode is always 0 here.
        return (dialog, which) -> openShareDialog(which, 0);
    }

    private DialogInterface.OnClickListener getChatOptions() {
        return (dialog, which) -> handler.sendEmptyMessage(700);
    }

    private void openShareDialog(int type, int mode) {
        view.showShareDialog(type, mode);
    }

    private void showChat() {
        view.showChat();
    }

    /**
     * Messages 221 and 226 (the control popup's record item): starts recording the current stream,
     * or stops the recording that runs.
     */
    private void showRecordingOptions() {
        // The status's recording flag decides the action, so a recording that failed or stopped on
        // its own offers start again.
        if (Boolean.TRUE.equals(sessionStatus.getRecording())) {
            stopRecording();
        } else {
            BaseSession session = getSession();
            if (session != null) {
                checkRecordAvailability(session);
            }
        }
    }

    /**
     * A recording starts only while the microphone is not redirected, outside a shared session and
     * display mode 8; otherwise the user sees why not.
     */
    @UiThread
    private void checkRecordAvailability(@NonNull BaseSession session) {
        // The checks run in this order, and the first that applies shows its hint: microphone on,
        // shared server type, then display mode 8.
        if (micEnabled) {
            this.view.showAlert(0, R.string.record_hint_1);
            return;
        }
        if (ServerTypeUtils.isSharedType(this.serverBean.getMacServerType())) {
            this.view.showAlert(0, R.string.record_hint_2);
            return;
        }
        if (Integer.valueOf(8).equals(toolbarModel.getStates().get(9))) {
            this.view.showAlert(0, R.string.record_hint_3);
            return;
        }
        // Tracked before the recording starts, so the event is counted whether or not it succeeds.
        session.sessionTracker.increment(TRACK_RECORDING);
        enableRecording(true);
    }

    /**
     * Registers the recorder observer first, then either starts recording or asks for storage
     * access. Before Android Q the start waits for the permission result under request code 101.
     * Disabling only stops when a recorder exists for the current video id.
     */
    private void enableRecording(boolean enable) {
        log.trace("enable:{}", enable);

        SessionDesktop session = getDesktop();
        int vid = getVideoId();
        // The recorder is created and observed even when disabling. Without a session or recorder,
        // enabling still goes on and startRecording keeps the request pending.
        RecorderViewModel viewModel = session != null ? session.createRecorder(vid, context) : null;
        if (viewModel != null) {
            viewModel.get().observeForever(recorderObserver);
        } else {
            log.warn("[{}] handleRecording failed, can't find recorder with vid:{}", getLogTag(), vid);
        }

        if (enable) {
            // From Android Q on, recording starts without asking; earlier versions first ask for
            // storage access.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecording();
            } else {
                requestPermission(101, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (viewModel != null) {
                stopRecording();
            }
        }
    }

    /**
     * The recording goes to the shared Movies folder as Remote_Recording_(date)_(computer)_00.mp4.
     */
    private void startRecording() {
        SessionDesktop session = getDesktop();
        int vid = getVideoId();
        RecorderViewModel recorder = session != null ? session.createRecorder(vid, context) : null;
        if (recorder == null) {
            // The request stays pending, and bindVideoOutput retries it once an output is bound.
            pendingRecording = true;
            log.info("[{}] startRecording failed, pending recording due to service haven't connected yet or missing video stream id", getLogTag());
            return;
        }
        pendingRecording = false;
        recorder.get().observeForever(recorderObserver);
        // Dots, at signs and spaces in the computer name become underscores; for example "office
        // pc.lan" gives the suffix "office_pc_lan".
        String server = serverBean.getMacName();
        final RollingPolicy file = new RecordingFileName("yyyyMMdd_HHmmss")
                .setSuffix(server != null ? server.replaceAll("[.@ ]", "_") : null)
                .setFolder(Environment.DIRECTORY_MOVIES)
                .setName("Remote_Recording")
                .setExtension(".mp4");
        // The file info is built only when the recorder asks for it, and is null while the policy
        // has no active file.
        recorder.start(() -> {
            RollingPolicy.ActiveFile active = file.getActiveFile();
            return active != null ? new Recorder.MediaFileInfo(active.name, active.directory, "video/mp4", active.path) : null;
        }, Recorder.SOURCE_VIDEO, SystemClock.uptimeMillis());
        session.addStreamListener(vid, recorder);
    }

    private void stopRecording() {
        SessionDesktop session = getDesktop();
        int vid = getVideoId();
        RecorderViewModel recorder = session != null ? session.getRecorder(vid) : null;
        if (recorder != null) {
            recorder.stop();
            session.removeStreamListener(vid, recorder);
        }
    }

    /**
     * The timer shows over the remote screen while the recording runs; a tap on it stops the
     * recording.
     */
    private void onRecorderResult(RecorderResult<RecorderData> result) {
        if (result == null) {
            return;
        }
        boolean running = result.status == RecorderResult.Status.RUNNING;
        sessionStatus.setRecording(running);
        if (running) {
            // The timer counts from the recording's own start time, and tapping it stops the
            // recording.
            recordingTimerUpdater.show(context, playerView, v -> stopRecording(), result.data.startTime);
        } else {
            recordingTimerUpdater.hide();
            if (result.status == RecorderResult.Status.ERROR) {
                view.showToast(context.getString(R.string.recording_error));
            }
        }
    }

    /**
     * Shows a bad-network banner above 2000 ms latency and hides it again below 500 ms.
     */
    private void handleLatencyChange(int latency, int count) {
        // Two thresholds make the states sticky. The banner appears only from ST_INIT above
        // 2000 ms and clears only from ST_TOAST below 500 ms, so any latency from 500 to 2000 ms
        // keeps the current state.
        DetectorState state = this.connectState;
        if (state == DetectorState.ST_INIT && latency > 2000) {
            this.connectState = DetectorState.ST_TOAST;
            detector.stop();
            // The latency rides along as obj of message 217; the handler shows the banner text
            // without it.
            handler.sendMessage(handler.obtainMessage(217, Integer.valueOf(latency)));
            // While the banner is shown, the detector is rechecked every 3000 ms so recovery is
            // noticed quickly.
            detector.startWithInterval(this::handleLatencyChange, 3000L);
            return;
        }
        if (state == DetectorState.ST_TOAST && latency < 500) {
            this.connectState = DetectorState.ST_INIT;
            detector.stop();
            handler.sendEmptyMessage(218);
            // After recovery the detector checks again only every 360000 ms, until latency crosses
            // 2000 ms again.
            detector.startWithInterval(this::handleLatencyChange, 360000L);
        }
    }

    private void showUpgradePrompt(boolean trial) {
        // trial selects the trial text; everything else gets the plain upgrade text.
        view.showAlert(R.string.upgrade_title, trial ? R.string.upgrade_trial_message : R.string.upgrade_message);
    }
}
