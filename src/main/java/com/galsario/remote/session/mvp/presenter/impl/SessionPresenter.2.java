package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.Observer;

import annotation.AnnotationModel;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ConnectionBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionStatistics;
import com.galsario.remote.session.builder.SessionStatus;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.detector.DefaultLatencyDetector;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.player.RecordingIndicator;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.session.AudioQualityModel;
import com.galsario.remote.session.AutoLoginPrompt;
import com.galsario.remote.session.DisplayModeModel;
import com.galsario.remote.session.FlagUtils;
import com.galsario.remote.session.FpsModel;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureModeController;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.UiStateHolder;
import com.galsario.remote.session.VideoQualityModel;
import com.galsario.remote.session.ViewOnlyMode;
import com.galsario.remote.session.WarningList;
import com.galsario.remote.session.builder.DesktopSession;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.session.builder.SessionParams;
import com.galsario.remote.session.builder.WatermarkInfo;
import com.galsario.remote.session.input.KeyboardState;
import com.galsario.remote.session.toolbar.DesktopToolbar;
import com.galsario.remote.session.toolbar.FpsOptions;
import com.galsario.remote.session.toolbar.ToolbarMenu;
import com.galsario.remote.session.toolbar.ToolbarModel;
import com.galsario.remote.session.toolbar.ToolbarStore;
import com.galsario.remote.utils.ValueUtils;
import com.galsario.remote.utils.WatermarkDrawable;
import com.galsario.remote.video.VideoSourceProvider;
import com.galsario.remote.video.recorder.RecorderConfig;
import com.galsario.remote.video.recorder.mvvm.RecordingResult;
import com.galsario.remote.session.Resource;
import com.galsario.remote.whiteboard.Whiteboard;
import com.galsario.remote.whiteboard.WhiteboardConfig;
import com.galsario.remote.xpad.GamepadManager;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import panel.PanelManager;
import quality.AudioPolicy;
import quality.AudioQuality;
import quality.QualityFlags;
import quality.QualityPolicy;
import res.R;

/**
 * Presenter for a remote desktop session. It routes view, service and model events through one
 * SessionEventHandler and pushes derived state into toolbar Values and the view.
 */
public class SessionPresenter implements com.galsario.remote.session.mvp.presenter.SessionPresenter,
        com.galsario.remote.session.mvp.view.SessionView.SessionViewCallback {
    private static final boolean VERBOSE = false;
    private static final int HIDE_DELAY_MS = 2000;
    private static final int SHORT_DELAY_MS = 500;
    private com.galsario.remote.utils.HintToast hintToast;
    @Nullable
    private GestureModeController gestureController;
    private Activity activity;
    private boolean viewCreated;
    private ServerInfoBean serverInfo;
    private SessionParams sessionParams;
    private ConnectionBean connectionBean;
    private ServerBean serverBean;
    private RecorderConfig.Provider recorderConfigProvider;
    private Integer lastOrientation;
    private boolean destroyed;
    private int viewState;
    private boolean initialized;
    private com.galsario.remote.session.remote.RemoteController remoteController;
    private arrowkey.ArrowKeyView arrowKeyView;
    private com.galsario.remote.session.widgetview.scrollbar.ScrollBarView scrollBarView;
    /**
     * Enum ordinals here are sent as the option value, so reordering Session.Monitor constants
     * changes what the remote receives.
     */
    private com.galsario.remote.player.PlayerLayout playerLayout;
    private com.galsario.remote.session.widgetview.WidgetLayoutManager widgetLayoutManager;
    private RelativeLayout watermarkLayout;
    private UiStateHolder uiStateHolder;
    private SessionToolbar toolbar;
    private com.galsario.remote.session.mvp.view.ZoomableView zoomableView;
    private ToolbarMenu toolbarMenu;
    private com.galsario.remote.session.widgetview.LockIndicator lockIndicator;
    private com.galsario.remote.session.toolbar.ToolbarSettings toolbarSettings;
    private com.galsario.remote.session.toolbar.KeyboardStatus keyboardStatus;
    private com.galsario.remote.session.widgetview.TrackingWidget trackingWidget;
    private com.galsario.remote.session.trackpad.Trackpad trackpad;
    private com.galsario.remote.preference.PreferenceStore preferenceStore;
    private com.galsario.remote.xpad.bar.GamepadBar gamepadBar;
    private Whiteboard whiteboard;
    private Map<Integer, com.galsario.remote.bean.MonitorBean> monitors;
    private com.galsario.remote.player.OverlayLayout overlayLayout;
    private display.DisplayView displayView;
    private keyboard.KeyboardHelper keyboardHelper;
    private com.galsario.remote.utils.ScreenHelper screenHelper;
    VideoSourceProvider videoSourceProvider;
    private GamepadManager gamepadManager;
    private com.galsario.remote.AppFlags appFlags;
    private com.galsario.remote.session.widgetview.WidgetContainer widgetContainer;
    private com.galsario.remote.permission.PermissionHelper permissionHelper;
    private com.galsario.remote.session.SessionHolder sessionHolder;
    private PanelManager panelManager;
    private final Logger logger = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final keyboard.KeyboardLayout.Provider keyboardProvider = new keyboard.DefaultKeyboardProvider();
    private SharedPreferences preferences = null;
    private final com.galsario.remote.session.channel.ChannelManager channelManager = new com.galsario.remote.session.channel.ChannelManager();
    private final KeyboardState keyboardState = new KeyboardState();
    private final com.galsario.remote.session.input.InputSender inputSender = new com.galsario.remote.session.input.InputSender(keyboardState);
    private final com.galsario.remote.session.UacPrompt uacPrompt = new com.galsario.remote.session.UacPrompt();
    private final AutoLoginPrompt autoLoginPrompt = new AutoLoginPrompt(channelManager);
    private final RecordingIndicator recordingIndicator = new RecordingIndicator();
    private final ToolbarStore toolbarStore = new ToolbarStore();
    private boolean smoothMode = false;
    private boolean stopped = false;
    private final SessionStatus sessionStatus = new SessionStatus();
    private final SessionStatistics statistics = new SessionStatistics();
    /**
     * -1 until a session is bound, and is used as the key for channel, input and service calls.
     */
    private long sessionId = -1L;
    private final models.InputModel inputModel = new com.galsario.remote.session.mvp.model.impl.InputModelImpl();
    private final com.galsario.remote.detector.LatencyDetector latencyDetector = new DefaultLatencyDetector();
    private final SessionTag sessionTag = new SessionTag("SessionPresenter-");
    private com.galsario.remote.session.widgetview.WidgetContainer.PositionListener positionListener = new com.galsario.remote.session.widgetview.WidgetContainer.PositionListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            // Reads toolbar when called, so positions must not arrive before the toolbar is
            // created.
            SessionPresenter.this.toolbar.setPosition(x, y);
        }
    };
    private final com.galsario.remote.session.widgetview.WidgetContainer.TextListener textListener = new com.galsario.remote.session.widgetview.WidgetContainer.TextListener() {
        @Override
        public void onText(String text) {
            // Text goes to whichever session id is current when it arrives.
            SessionPresenter.this.serviceConnector.sendText(SessionPresenter.this.sessionId, text);
        }
    };
    private final int shortTimeoutMs;
    private final int longTimeoutMs;
    private final Observer<com.galsario.remote.permission.PermissionResult<Integer>> permissionObserver;
    private final com.galsario.remote.audio.SpeakerRedirect.StatusListener speakerStatusListener;
    private final com.galsario.remote.audio.MicRedirect.StatusListener micStatusListener;
    private final Handler.Callback handlerCallback;
    private final SessionToolbar.DataSource toolbarDataSource;
    private final ToolbarModel.Value<ToolbarModel.ConnectionState> connectionState;
    private final ToolbarModel.Value<ToolbarModel.SessionState> sessionState;
    private final ToolbarModel.Value<Boolean> toggleState;
    private final ToolbarModel.Value<ToolbarModel.FpsState> fpsState;
    private final ToolbarModel.Value<ToolbarModel.AudioState> audioState;
    private final ToolbarModel.Value<ToolbarModel.AnnotationState> annotationState;
    private final Observer<com.galsario.remote.session.SessionStatusModel.Status> statusObserver;
    private final WarningList warnings;

    public SessionPresenter(Context context, com.galsario.remote.session.mvp.view.SessionView sessionView) {
        // Fixed at 5000 ms and 10000 ms for every presenter.
        shortTimeoutMs = 5000;
        longTimeoutMs = 10000;
        SessionPresenter presenter = this;
        // The presenter alias lets the lambdas call the outer methods before the constructor
        // finishes.
        permissionObserver = result -> presenter.onPermissionResult(result);
        speakerStatusListener = new com.galsario.remote.audio.SpeakerRedirect.StatusListener() {
            private void showRedirectError() {
                SessionPresenter.this.view.showAlert(R.string.audio_redirect_error_title, R.string.audio_redirect_error_message);
            }

            private void markConnecting() {
                SessionPresenter.this.getIndicatorStates().set(9, 4);
            }

            private void markIdle() {
                SessionPresenter.this.getIndicatorStates().set(9, 3);
            }

            private void markActive() {
                SessionPresenter.this.getIndicatorStates().set(9, 5);
            }

            @Override
            public void onStatus(int status) {
                // Speaker statuses 2, 3 and 6 set indicator slot 9 to 4, 5 and 3; status 5 raises
                // an alert; others are ignored. All UI work is posted through the handler rather
                // than run on the caller's thread.
                if (status != 2) {
                    if (status != 3) {
                        if (status != 5) {
                            if (status == 6) {
                                SessionPresenter.this.handler.post(() -> markIdle());
                            }
                        } else {
                            SessionPresenter.this.handler.post(() -> showRedirectError());
                        }
                    } else {
                        SessionPresenter.this.handler.post(() -> markActive());
                    }
                } else {
                    SessionPresenter.this.handler.post(() -> markConnecting());
                }
            }
        };
        micStatusListener = new com.galsario.remote.audio.MicRedirect.StatusListener() {
            private void markMicConnecting() {
                SessionPresenter.this.getIndicatorStates().set(9, 8);
            }

            private void showMicError() {
                SessionPresenter.this.view.showAlert(R.string.audio_redirect_error_title, R.string.audio_redirect_error_message);
            }

            private void markMicActive() {
                SessionPresenter.this.getIndicatorStates().set(9, 9);
            }

            @Override
            public void onStatus(int status) {
                SessionPresenter.this.logger.debug("[{}] redirect mic recorder status:{}", SessionPresenter.this.sessionTag.get(), Integer.valueOf(status));
                // The mic uses status 4 for its error, where the speaker uses 5. Both listeners
                // write indicator slot 9, so the most recent event from either decides it.
                if (status != 2) {
                    if (status != 3) {
                        if (status == 4) {
                            SessionPresenter.this.handler.post(() -> showMicError());
                        }
                    } else {
                        SessionPresenter.this.handler.post(() -> markMicActive());
                    }
                } else {
                    SessionPresenter.this.handler.post(() -> markMicConnecting());
                }
            }
        };
        // Dispatches the session events posted to the handler
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 100:
                        SessionPresenter.this.updateGestureHint(0);
                        SessionPresenter.this.panelManager.hide();
                        break;
                    case 101: {
                        // Only gesture and trackpad modes map to controller modes 1 and 2. Others,
                        // or a missing controller, change nothing.
                        SessionEventHandler.TouchMode mode = (SessionEventHandler.TouchMode) message.obj;
                        if (SessionPresenter.this.gestureController != null) {
                            if (SessionEventHandler.TouchMode.GESTURE_MODE == mode) {
                                SessionPresenter.this.gestureController.setMode(1);
                                break;
                            }
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE == mode) {
                                SessionPresenter.this.gestureController.setMode(2);
                            }
                        }
                        break;
                    }
                    case 102:
                        // This message toggles panels: hide while the toolbar panel is showing,
                        // otherwise show.
                        if (SessionPresenter.this.panelManager.isShowing(PanelManager.Panel.TOOLBAR)) {
                            SessionPresenter.this.panelManager.hide();
                            break;
                        }
                        SessionPresenter.this.panelManager.show();
                        break;
                    case 104: {
                        Session.Monitor monitor = (Session.Monitor) message.obj;
                        if (monitor != null) {
                            Session session = SessionPresenter.this.getSession();
                            if (session != null) {
                                session.setOption(ClientService.Options.OPT_LEGACY_SWITCH_MONITOR, monitor.ordinal());
                            }
                        }
                        // The trackpad is refreshed even when there is no monitor or session.
                        SessionPresenter.this.trackpad.refresh();
                        break;
                    }
                    case 105:
                        SessionPresenter.this.view.showMonitorPicker(SessionPresenter.this.getDisplayOptions());
                        break;
                    case 106: {
                        // obj must be a non-null Integer, because it is unboxed. The tracker flag
                        // is set only for a valid index, but switchMonitor receives the index
                        // either way. This assumes the session is a DesktopSession.
                        int monitorIndex = (Integer) message.obj;
                        Session session = SessionPresenter.this.getSession();
                        if (session != null && com.galsario.remote.bean.ServerMessages.Monitor.isValid(monitorIndex)) {
                            session.tracker.setMonitorSwitched(Boolean.TRUE);
                        }
                        if (session != null) {
                            ((DesktopSession) session).switchMonitor(monitorIndex);
                        }
                        SessionPresenter.this.trackpad.refresh();
                        break;
                    }
                    case 108:
                        SessionPresenter.this.toolbar.toggle();
                        break;
                    case 109:
                        // The whiteboard is closed before the gamepad bar toggles, so both never
                        // show at once. Input is detached only when a session exists.
                        if (SessionPresenter.this.whiteboard != null && SessionPresenter.this.whiteboard.isShowing()) {
                            SessionPresenter.this.whiteboard.hide();
                            if (SessionPresenter.this.getSession() != null) {
                                SessionPresenter.this.whiteboard.detachInput(((DesktopSession) SessionPresenter.this.getSession()).inputChannel);
                            }
                        }
                        // The first toggle creates the bar. If the guide should be shown, the
                        // picker opens and the message ends with the bar still hidden and panels
                        // untouched. Otherwise the guide is shown and the new bar is shown below.
                        if (SessionPresenter.this.gamepadBar == null) {
                            SessionPresenter.this.gamepadBar = new com.galsario.remote.xpad.bar.GamepadBar(SessionPresenter.this.context, SessionPresenter.this.playerLayout,
                                    SessionPresenter.this.handler, SessionPresenter.this.serverInfo, SessionPresenter.this.channelManager, SessionPresenter.this.inputSender);
                            SessionPresenter.this.overlayLayout.bringToFront();
                            if (SessionPresenter.this.gamepadManager.shouldShowGuide(true)) {
                                SessionPresenter.this.gamepadManager.setShowGuide(false);
                                SessionPresenter.this.view.showGamepadPicker(SessionPresenter.this.getGamepadOptions());
                                break;
                            }
                            SessionPresenter.this.showGamepadGuide();
                        }
                        if (SessionPresenter.this.gamepadBar.isShowing()) {
                            SessionPresenter.this.gamepadBar.hide();
                        } else {
                            SessionPresenter.this.gamepadBar.show();
                        }
                        SessionPresenter.this.panelManager.hide();
                        break;
                    case 110:
                        // The gamepad bar is hidden before the whiteboard toggles, mirroring
                        // message 109.
                        if (SessionPresenter.this.gamepadBar != null && SessionPresenter.this.gamepadBar.isShowing()) {
                            SessionPresenter.this.gamepadBar.hide();
                        }
                        // The whiteboard is created once and reused. It receives the command mode
                        // listener and handler before its first show.
                        if (SessionPresenter.this.whiteboard == null) {
                            SessionPresenter.this.whiteboard = new Whiteboard();
                            SessionPresenter.this.whiteboard.init(SessionPresenter.this.playerLayout, SessionPresenter.this.overlayLayout, SessionPresenter.this.serverInfo,
                                    SessionPresenter.this.displayView, SessionPresenter.this.channelManager, SessionPresenter.this.inputSender);
                            SessionPresenter.this.whiteboard.setCommandModeListener(SessionPresenter.this.commandModeListener);
                            SessionPresenter.this.whiteboard.setHandler(SessionPresenter.this.handler);
                        }
                        if (!SessionPresenter.this.whiteboard.isShowing()) {
                            if (SessionPresenter.this.getSession() != null) {
                                SessionPresenter.this.whiteboard.attachInput(((DesktopSession) SessionPresenter.this.getSession()).inputChannel);
                                SessionPresenter.this.whiteboard.attachCursor(((DesktopSession) SessionPresenter.this.getSession()).cursorChannel);
                            }
                            SessionPresenter.this.whiteboard.show();
                            if (WhiteboardConfig.enabled) {
                                SessionPresenter.this.view.onWhiteboardShown();
                            }
                        } else {
                            // An exception from the view's hidden callback is swallowed so the
                            // whiteboard still hides and detaches.
                            try {
                                if (WhiteboardConfig.enabled) {
                                    SessionPresenter.this.view.onWhiteboardHidden();
                                }
                            } catch (Exception e) {}
                            SessionPresenter.this.whiteboard.hide();
                            if (SessionPresenter.this.getSession() != null) {
                                SessionPresenter.this.whiteboard.detachInput(((DesktopSession) SessionPresenter.this.getSession()).inputChannel);
                                SessionPresenter.this.whiteboard.detachCursor(((DesktopSession) SessionPresenter.this.getSession()).cursorChannel);
                            }
                            SessionPresenter.this.toolbar.expand();
                            // The trackpad reappears only if it was the active touch mode before
                            // the whiteboard opened.
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE.equals(SessionPresenter.this.touchMode)) {
                                SessionPresenter.this.trackpad.show();
                            }
                        }
                        SessionPresenter.this.panelManager.hide();
                        break;
                    case 111: {
                        SessionPresenter.this.logger.debug("[{}] SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}",
                                SessionPresenter.this.logTag(), Integer.valueOf(message.arg1),
                                Integer.valueOf(message.arg2));
                        Session session = SessionPresenter.this.getSession();
                        // The keyboard panel is shown only for a session that is not view-only.
                        // With no session nothing opens.
                        if (session != null
                                && !Boolean.TRUE.equals(((DesktopSession) session).getViewModel().viewOnlyMode.getValue())) {
                            SessionPresenter.this.panelManager.show();
                        }
                        break;
                    }
                    case 112:
                        SessionPresenter.this.panelManager.hide();
                        break;
                    case 114:
                        SessionPresenter.this.logger.trace("SESSION_EVENT_ENABLE_AUTO_LOGIN_DLG, enable:{}",
                                Integer.valueOf(message.arg1));
                        // arg1 1 shows the prompt; any other value dismisses it. Both callbacks
                        // are cleared to null on each show.
                        if (1 == message.arg1) {
                            String userName;
                            if (SessionPresenter.this.serverBean != null) {
                                String domain = SessionPresenter.this.serverBean.getDomain();
                                if (!TextUtils.isEmpty(domain)) {
                                    String prefix = domain + "\\";
                                    userName = prefix + SessionPresenter.this.serverBean.getUserName();
                                } else {
                                    userName = SessionPresenter.this.serverBean.getUserName();
                                }
                            } else {
                                userName = null;
                            }
                            SessionPresenter.this.autoLoginPrompt.withCallback(null).withCancelCallback(null)
                                    .show(SessionPresenter.this.context, userName, SessionPresenter.this.overlayLayout);
                            break;
                        }
                        SessionPresenter.this.autoLoginPrompt.dismiss(SessionPresenter.this.overlayLayout);
                        break;
                    case 115: {
                        DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                        if (session != null) {
                            // Any positive arg1 registers for input callbacks; zero or negative
                            // unregisters.
                            if (message.arg1 > 0) {
                                SessionPresenter.this.inputModel.register(session.inputChannel, SessionPresenter.this.sessionCallback);
                            } else {
                                SessionPresenter.this.inputModel.unregister(session.inputChannel);
                            }
                        }
                        break;
                    }
                    case 116: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenter.this.onRecordToggle(enabled);
                        break;
                    }
                    case 117: {
                        SessionPresenter.this.logger.info("[{}] SESSION_EVENT_KBD_MODE_CHANGED, mode:{}",
                                SessionPresenter.this.logTag(), Integer.valueOf(message.arg1));
                        // Only keyboard mode 2 sets IME mode. The raw mode is still recorded in
                        // metrics when a session exists.
                        SessionPresenter.this.keyboardState.setImeMode(2 == message.arg1);
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            session.metrics.keyboard.setMode(message.arg1);
                        }
                        break;
                    }
                    case 118: {
                        SessionPresenter.this.logger.debug("[{}] SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}",
                                SessionPresenter.this.logTag(), message.arg1 > 0 ? "Smooth" : "Sharp");
                        SessionPresenter.this.smoothMode = message.arg1 > 0;
                        break;
                    }
                    case 119: {
                        int status = message.arg1;
                        String userName;
                        // The display name comes from the live session. With no session the UAC
                        // dialogs get an empty name.
                        if (SessionPresenter.this.getSession() != null) {
                            userName = SessionPresenter.this.getSession().server.getDisplayName();
                        } else {
                            userName = "";
                        }
                        SessionPresenter.this.logger.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}",
                                Integer.valueOf(status));
                        switch (status) {
                            case 0:
                                SessionPresenter.this.uacPrompt.show(SessionPresenter.this.context.getString(R.string.uac_waiting));
                                break;
                            // Statuses 1 and 3 close only the waiting prompt. Statuses 5, 7, 9 and
                            // 13 close both the prompt and any UAC dialog.
                            case 1:
                                SessionPresenter.this.uacPrompt.dismiss();
                                break;
                            case 2:
                                SessionPresenter.this.uacPrompt.show(SessionPresenter.this.context.getString(R.string.uac_prompt));
                                break;
                            case 3:
                                SessionPresenter.this.uacPrompt.dismiss();
                                break;
                            case 4:
                                SessionPresenter.this.view.showUacDialog(SessionPresenter.this.getUacContext(), 1, userName);
                                break;
                            case 5:
                            case 7:
                            case 9:
                                SessionPresenter.this.uacPrompt.dismiss();
                                SessionPresenter.this.view.dismissUacDialog();
                                break;
                            case 6:
                                SessionPresenter.this.view.showUacDialog(SessionPresenter.this.getUacContext(), 2, userName);
                                break;
                            case 8:
                                SessionPresenter.this.view.showUacNotice(SessionPresenter.this.getUacContext(), 3);
                                break;
                            case 10:
                                // Statuses 10 and 11 toggle the secure desktop mark on the
                                // keyboard status widget, when it exists.
                                if (SessionPresenter.this.keyboardStatus != null) {
                                    SessionPresenter.this.keyboardStatus.setSecureDesktop(true);
                                }
                                break;
                            case 11:
                                if (SessionPresenter.this.keyboardStatus != null) {
                                    SessionPresenter.this.keyboardStatus.setSecureDesktop(false);
                                }
                                break;
                            case 12:
                                SessionPresenter.this.view.showUacNotice(SessionPresenter.this.getUacContext(), 4);
                                break;
                            case 13:
                                SessionPresenter.this.uacPrompt.dismiss();
                                SessionPresenter.this.view.dismissUacDialog();
                                break;
                            // Unlisted UAC statuses are ignored.
                            default:
                                break;
                        }
                        break;
                    }
                    case 120:
                        // The hint text is the current touch mode's label.
                        SessionPresenter.this.hintToast.showText(SessionPresenter.this.touchMode.toString(SessionPresenter.this.context), R.drawable.hint_background);
                        break;
                    case 125:
                        SessionPresenter.this.keyboardHelper.setVisible(message.arg1 > 0);
                        break;
                    case 126:
                    case 127:
                        SessionPresenter.this.view.showDisconnectNotice(1);
                        break;
                    case 200:
                        SessionPresenter.this.logger.info("[{}] SESSION_EVENT_QUIT, result:{}",
                                SessionPresenter.this.logTag(), Integer.valueOf(message.arg2));
                        SessionPresenter.this.serviceConnector.stopSession(SessionPresenter.this.sessionId);
                        break;
                    case 202:
                        // The view learns of the close before the service is asked to close the
                        // session.
                        SessionPresenter.this.view.onSessionClosed(SessionPresenter.this.sessionId);
                        SessionPresenter.this.serviceConnector.closeSession(SessionPresenter.this.sessionId);
                        break;
                    case 203: {
                        SessionPresenter outer = SessionPresenter.this;
                        outer.reconnect(outer.serverBean, SessionPresenter.this.sessionId);
                        break;
                    }
                    case 204:
                        SessionPresenter.this.onFileTransferRequest((Bundle) message.obj);
                        break;
                    case 205:
                        SessionPresenter.this.onChatRequest((Bundle) message.obj);
                        break;
                    case 206:
                        SessionPresenter.this.view.showAlert(R.string.file_transfer_title, R.string.file_transfer_failed);
                        break;
                    case 207:
                        SessionPresenter.this.view.showAlert(R.string.file_transfer_title, R.string.request_rejected);
                        break;
                    case 208:
                        SessionPresenter.this.onFileRequest((Bundle) message.obj);
                        break;
                    case 209:
                        SessionPresenter.this.view.showAlert(R.string.remote_command_title, R.string.remote_command_failed);
                        break;
                    case 210:
                        SessionPresenter.this.view.showAlert(R.string.remote_command_title, R.string.request_rejected);
                        break;
                    case 211:
                        SessionPresenter.this.view.showAlert(R.string.remote_print_title, R.string.request_rejected);
                        break;
                    case 212:
                        SessionPresenter.this.view.showAlert(R.string.remote_command_title, R.string.remote_command_unsupported);
                        break;
                    case 213:
                        SessionPresenter.this.widgetContainer.reload();
                        break;
                    case 214:
                        // Any failure opening video settings, including a null
                        // videoSourceProvider, is dropped silently.
                        try {
                            SessionPresenter.this.view.showVideoSettings(SessionPresenter.this.videoSourceProvider.getId(), SessionPresenter.this.getSession());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case 215: {
                        DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                        if (session != null) {
                            // The tracker records that quality was changed before the new value is
                            // requested. obj must be an Integer.
                            session.tracker.setVideoQualityChanged(Boolean.TRUE);
                            session.getViewModel().setVideoQuality((Integer) message.obj);
                        }
                        break;
                    }
                    case 216: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            session.tracker.setFpsChanged(Boolean.TRUE);
                            ((DesktopSession) session).getViewModel().setFps((Integer) message.obj, false);
                        }
                        break;
                    }
                    case 217: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            com.galsario.remote.tracking.TrackingEvent event = com.galsario.remote.session.TrackingHelper.fpsEvent(session.tracker);
                            Integer fps = (Integer) message.obj;
                            com.galsario.remote.tracking.TrackingEvent tracked = event.setValue(fps)
                                    .setState(SessionPresenter.this.trackingWidget.getState());
                            // The tracking event is handed to the widget with a 3000 ms delay,
                            // carrying the widget's current state.
                            SessionPresenter.this.trackingWidget.schedule(3000L, tracked);
                        }
                        break;
                    }
                    case 218:
                        // Any scheduled tracking event is cancelled before the panel mode changes.
                        SessionPresenter.this.trackingWidget.cancel();
                        SessionPresenter.this.setPanelMode(4);
                        break;
                    case 219: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            ((DesktopSession) session).getViewModel().setShowCursor((Boolean) message.obj);
                        }
                        break;
                    }
                    case 220:
                        SessionPresenter.this.onClipboardSync((Boolean) message.obj);
                        break;
                    case 221:
                        SessionPresenter.this.showRecordingPrompt();
                        break;
                    case 226:
                        SessionPresenter.this.showRecordingMenu();
                        break;
                    case 227:
                        if (SessionPresenter.this.toolbar != null) {
                            ((DesktopToolbar) SessionPresenter.this.toolbar).refresh();
                        }
                        break;
                    case 228:
                        // The alert appears only when session flag 2 reads false.
                        // onRelativeMouseChanged keeps that flag current.
                        if (!FlagUtils.get(SessionPresenter.this.sessionParams.flags, 2, true)) {
                            SessionPresenter.this.view.showAlert(0, R.string.relative_mouse_unsupported);
                        }
                        break;
                    case 229:
                        // Only non-SOS sessions on plan 4 or 1 without business_team feature 32
                        // get the upgrade prompt; plan 1 passes true. Every other case falls
                        // through to the generic upgrade alert.
                        if (!SessionPresenter.this.sessionParams.isSos()) {
                            FeatureSet features = FeatureManager.getInstance().getFeatures();
                            if (!features.isEnabled("business_team", 32, false)
                                    && (features.getPlan() == 4 || features.getPlan() == 1)) {
                                SessionPresenter.this.showUpgradePrompt(features.getPlan() == 1);
                                break;
                            }
                        }
                        SessionPresenter.this.view.showAlert(R.string.upgrade_title, R.string.upgrade_message);
                        break;
                    case 230: {
                        Session session = SessionPresenter.this.getSession();
                        // The mic permission is requested only when the mic controller is not
                        // already running.
                        if (session != null && !((DesktopSession) session).micController.isRunning()) {
                            SessionPresenter.this.requestMicPermission(session);
                        }
                        break;
                    }
                    case 231: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            ((DesktopSession) session).getViewModel().setKeyboardLocked(message.arg1 != 0);
                        }
                        break;
                    }
                    case 232: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            ((DesktopSession) session).getViewModel().setMouseLocked(message.arg1 != 0);
                        }
                        break;
                    }
                    case 233: {
                        String title = SessionPresenter.this.activity.getString(R.string.warning_title);
                        StringBuffer buffer = new StringBuffer();
                        // Warning code 1 adds the feature warning and code 2 the audio warning,
                        // one per line. Null and other codes are skipped. An empty list still
                        // shows the dialog with an empty message.
                        for (Integer warning : SessionPresenter.this.warnings.items()) {
                            if (warning != null) {
                                int code = warning;
                                if (code != 1) {
                                    if (code == 2) {
                                        if (buffer.length() > 0) {
                                            buffer.append("\n");
                                        }
                                        buffer.append(SessionPresenter.this.activity.getString(R.string.warning_audio_unsupported));
                                    }
                                } else {
                                    if (buffer.length() > 0) {
                                        buffer.append("\n");
                                    }
                                    buffer.append(String.format(SessionPresenter.this.activity.getString(R.string.warning_feature_format),
                                            SessionPresenter.this.activity.getString(R.string.warning_feature_name)));
                                }
                            }
                        }
                        SessionPresenter.this.view.showMessage(title, buffer.toString());
                        break;
                    }
                    case 236: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            int level = message.arg1;
                            AudioFormat format = (AudioFormat) message.obj;
                            // The level goes to metrics only when the server reports feature op 6.
                            // The view model is updated regardless.
                            if (session.serverInfo.getFeatOp().has(6)) {
                                session.metrics.record(6, level);
                            }
                            ((DesktopSession) session).getViewModel().setAudioQuality(format, level, false);
                        }
                        break;
                    }
                    case 237:
                        SessionPresenter.this.onRemoteAudio(message.arg1 != 0, message.arg2);
                        break;
                    case 238:
                        SessionPresenter.this.onCameraToggle((Boolean) message.obj);
                        break;
                    case 239: {
                        int mode = message.arg1;
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            // The combined mode is recorded once, then split into the route's mode
                            // and source.
                            session.metrics.record(10, com.galsario.remote.session.tracking.TrackingCodes.audioMode(mode));
                            DesktopSession desktopSession = (DesktopSession) session;
                            desktopSession.audioRoute.setMode(com.galsario.remote.session.toolbar.AudioModeCodec.toMode(mode));
                            desktopSession.audioRoute.setSource(com.galsario.remote.session.toolbar.AudioModeCodec.toSource(mode));
                        }
                        break;
                    }
                    case 240:
                        SessionPresenter.this.onMicToggle((Boolean) message.obj);
                        break;
                    case 241:
                        SessionPresenter.this.onSpeakerToggle((Boolean) message.obj);
                        break;
                    case 242:
                        SessionPresenter.this.onRemoteWakeup((Boolean) message.obj);
                        break;
                    case 501:
                        if (!(Boolean) message.obj) {
                            // A false value releases and drops the bar. The next message 109
                            // rebuilds it and runs the guide check again.
                            SessionPresenter.this.gamepadBar.release();
                            SessionPresenter.this.gamepadBar = null;
                        }
                        break;
                    case 504: {
                        int action = message.arg1;
                        // arg1 0 expands the toolbar, 1 collapses and hides it, and other values
                        // are ignored.
                        if (action == 0) {
                            SessionPresenter.this.toolbar.expand();
                        } else if (action == 1) {
                            SessionPresenter.this.toolbar.collapse();
                            SessionPresenter.this.toolbar.hide();
                        }
                        break;
                    }
                    case 505:
                        SessionPresenter.this.view.showGamepadPicker(SessionPresenter.this.getGamepadOptions());
                        break;
                    case 506:
                        SessionPresenter.this.view.showKeyboardShortcuts();
                        break;
                    case 507:
                        SessionPresenter.this.view.showSettings();
                        break;
                    case 508:
                        SessionPresenter.this.showGamepadEditor(message.arg1, message.arg2);
                        break;
                    // Known codes with no action are listed so they skip the unsupported-message
                    // warning in the default branch.
                    case 509:
                        break;
                    case 510:
                        SessionPresenter.this.view.showSessionOptions(SessionPresenter.this.getSessionOptions());
                        break;
                    case 511:
                        SessionPresenter.this.gamepadManager.setGuideConfirmed(true);
                        break;
                    case 600:
                        if (WhiteboardConfig.enabled) {
                            SessionPresenter.this.view.onWhiteboardShown();
                        }
                        break;
                    case 601: {
                        SessionPresenter.this.toolbar.collapse();
                        SessionPresenter.this.toolbar.hide();
                        SessionPresenter.this.trackpad.hide();
                        if (WhiteboardConfig.enabled) {
                            SessionPresenter.this.view.onWhiteboardHidden();
                        }
                        SessionPresenter.this.view.setWhiteboardActive(true);
                        break;
                    }
                    case 602:
                    case 605:
                    case 606: {
                        if (SessionPresenter.this.whiteboard != null && SessionPresenter.this.whiteboard.isShowing()) {
                            try {
                                if (WhiteboardConfig.enabled) {
                                    SessionPresenter.this.view.onWhiteboardHidden();
                                }
                            } catch (Exception e) {}
                            SessionPresenter.this.whiteboard.hide();
                            if (SessionPresenter.this.getSession() != null) {
                                SessionPresenter.this.whiteboard.detachInput(((DesktopSession) SessionPresenter.this.getSession()).inputChannel);
                                SessionPresenter.this.whiteboard.detachCursor(((DesktopSession) SessionPresenter.this.getSession()).cursorChannel);
                            }
                        }
                        String text = SessionPresenter.this.context.getString(R.string.whiteboard_closed);
                        // 602 shows the generic closed text, 605 the closed-by-remote text and 606
                        // the timeout text. The whiteboard is detached first only if it is
                        // showing.
                        int what = message.what;
                        if (605 == what) {
                            text = SessionPresenter.this.context.getString(R.string.whiteboard_closed_by_remote);
                        } else if (606 == what) {
                            text = SessionPresenter.this.context.getString(R.string.whiteboard_closed_by_timeout);
                        }
                        SessionPresenter.this.view.showWhiteboardClosed(text);
                        break;
                    }
                    case 603:
                        SessionPresenter.this.view.setWhiteboardActive(false);
                        break;
                    case 604:
                    case 607:
                        break;
                    case 608:
                        new Bundle()
                                .putString("Message", (String) message.obj);
                        SessionPresenter.this.view.showNotification((String) message.obj);
                        break;
                    case 609:
                        new Bundle()
                                .putString("Title", (String) message.obj);
                        break;
                    case 610:
                        // Arrow key and scroll bar toggles keep their toolbar checkboxes in step
                        // with visibility.
                        if (SessionPresenter.this.arrowKeyView.isShowing()) {
                            SessionPresenter.this.arrowKeyView.hide();
                            SessionPresenter.this.toolbarSettings.arrowKeyItem().setChecked(false);
                            break;
                        }
                        SessionPresenter.this.arrowKeyView.show();
                        SessionPresenter.this.toolbarSettings.arrowKeyItem().setChecked(true);
                        break;
                    case 611: {
                        // The layout is cleared, then rebuilt from each widget's default for the
                        // current orientation.
                        SessionPresenter.this.widgetLayoutManager.reset();
                        int orientation = SessionPresenter.this.context.getResources()
                                .getConfiguration().orientation;
                        SessionPresenter.this.widgetLayoutManager.add(SessionPresenter.this.arrowKeyView.getLayout(orientation));
                        SessionPresenter.this.widgetLayoutManager.add(SessionPresenter.this.scrollBarView.getLayout(orientation));
                        SessionPresenter.this.widgetLayoutManager.add(SessionPresenter.this.trackpad.getMouseButtons().left().getLayout(orientation));
                        SessionPresenter.this.widgetLayoutManager.add(SessionPresenter.this.trackpad.getMouseButtons().right().getLayout(orientation));
                        SessionPresenter.this.panelManager.hide();
                        break;
                    }
                    case 612: {
                        // obj is a raw list of WidgetPosition. Coordinates are truncated to int,
                        // and types without a widget here are skipped.
                        List positions = (List) message.obj;
                        if (positions != null && positions.size() > 0) {
                            for (com.galsario.remote.session.widgetview.WidgetPosition position : (List<com.galsario.remote.session.widgetview.WidgetPosition>) positions) {
                                switch (position.type) {
                                    case ARROWKEY:
                                        SessionPresenter.this.arrowKeyView.moveTo((int) position.x, (int) position.y);
                                        continue;
                                    case SCOLLBAR:
                                        SessionPresenter.this.scrollBarView.moveTo((int) position.x, (int) position.y);
                                        continue;
                                    case MOUSELEFT:
                                    case MOUSERIGHT:
                                        SessionPresenter.this.trackpad.moveButton(position.type, (int) position.x, (int) position.y);
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        break;
                    }
                    case 613:
                        if (SessionPresenter.this.scrollBarView.isShowing()) {
                            SessionPresenter.this.scrollBarView.hide();
                            SessionPresenter.this.toolbarSettings.scrollBarItem().setChecked(false);
                            break;
                        }
                        SessionPresenter.this.scrollBarView.show();
                        SessionPresenter.this.toolbarSettings.scrollBarItem().setChecked(true);
                        break;
                    case 614: {
                        boolean locked = message.arg1 == 1;
                        SessionPresenter.this.playerLayout.getGesturePad().setZoomLocked(locked).apply();
                        break;
                    }
                    case 615:
                        if (SessionPresenter.this.toolbarSettings != null) {
                            boolean atBottom = SessionPresenter.this.toolbarSettings.isAtBottom();
                            boolean expanded = SessionPresenter.this.toolbarSettings.isExpanded();
                            // 80 and 48 are Android Gravity.BOTTOM and Gravity.TOP. The toolbar
                            // height is used as the offset only while expanded; collapsed widgets
                            // sit flush at 0.
                            SessionPresenter.this.view.setToolbarGravity(atBottom ? 80 : 48,
                                    expanded ? SessionPresenter.this.toolbar.getHeight() : 0);
                            SessionPresenter.this.trackpad.setGravity(atBottom ? 80 : 48,
                                    expanded ? SessionPresenter.this.toolbar.getHeight() : 0);
                            SessionPresenter.this.playerLayout.getGesturePad()
                                    .setGravity(atBottom ? 80 : 48,
                                            expanded ? SessionPresenter.this.toolbar.getHeight() : 0);
                            // The panel inset gets the toolbar height only when the toolbar is
                            // both at the bottom and expanded. Otherwise the inset is 0.
                            if (atBottom && expanded) {
                                SessionPresenter.this.panelManager.setInset(101, SessionPresenter.this.toolbar.getHeight());
                            } else {
                                SessionPresenter.this.panelManager.setInset(101, 0);
                            }
                        }
                        break;
                    case 617: {
                        boolean panLocked = message.arg1 == 1;
                        SessionPresenter.this.sessionStatus.setPanLocked(panLocked);
                        // Zoom stays off while pan is locked or the trackpad is visible.
                        boolean zoomEnabled = !panLocked && !SessionPresenter.this.trackpad.isShowing();
                        SessionPresenter.this.zoomableView.setZoomEnabled(zoomEnabled);
                        SessionPresenter.this.playerLayout.getGesturePad().setPanLocked(panLocked).apply();
                        break;
                    }
                    case 618: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenter.this.onBlankScreenRequest(enabled);
                        break;
                    }
                    case 619: {
                        boolean muted = (Boolean) message.obj;
                        Session session = SessionPresenter.this.getSession();
                        if (session instanceof DesktopSession) {
                            ((DesktopSession) session).getViewModel().setMuted(muted);
                            // The toolbar setting is written only when it differs from the
                            // requested mute. Non-desktop sessions ignore the message.
                            if (muted != SessionPresenter.this.toolbarSettings.isMuted()) {
                                SessionPresenter.this.toolbarSettings.setMuted(muted);
                            }
                        }
                        break;
                    }
                    case 620:
                        SessionPresenter.this.onFullScreen((Boolean) message.obj);
                        break;
                    case 621:
                        SessionPresenter.this.onRotation(message.arg1);
                        break;
                    case 622: {
                        String text;
                        String title;
                        if (((Integer) message.obj).intValue() == 0) {
                            text = SessionPresenter.this.activity.getString(R.string.annotation_message_format,
                                    SessionPresenter.this.activity.getString(R.string.annotation_mode_pen));
                            title = SessionPresenter.this.activity.getString(R.string.annotation_title_format,
                                    SessionPresenter.this.activity.getString(R.string.annotation_mode_pen));
                        } else {
                            text = SessionPresenter.this.activity.getString(R.string.annotation_message_format,
                                    SessionPresenter.this.activity.getString(R.string.annotation_mode_laser));
                            title = SessionPresenter.this.activity.getString(R.string.annotation_title_format,
                                    SessionPresenter.this.activity.getString(R.string.annotation_mode_laser));
                        }
                        SessionPresenter.this.view.showMessage(title, text);
                        break;
                    }
                    case 623:
                        SessionPresenter.this.view.showSharePicker(SessionPresenter.this.getShareOptions());
                        break;
                    case 624: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenter.this.onGamepadToggle(enabled);
                        break;
                    }
                    case 625:
                        SessionPresenter.this.onRemotePrint((Boolean) message.obj);
                        break;
                    case 626:
                        SessionPresenter.this.view.showAlert(R.string.clipboard_title, R.string.quality_not_allowed);
                        break;
                    case 700:
                        SessionPresenter.this.showChat();
                        break;
                    case 701: {
                        Session session = SessionPresenter.this.getSession();
                        // The frame state is marked frozen before the notice shows, when a session
                        // has one.
                        if (session != null && session.getFrameState() != null) {
                            session.getFrameState().frozen = true;
                        }
                        SessionPresenter.this.view.showFrozenNotice((String) message.obj);
                        break;
                    }
                    case 702:
                        SessionPresenter.this.view.showChatPicker(SessionPresenter.this.getChatOptions());
                        break;
                    case 703:
                        SessionPresenter.this.openShareDialog(0, 0);
                        break;
                    case 704:
                        SessionPresenter.this.onVoiceCall((Boolean) message.obj);
                        break;
                    case 705:
                        SessionPresenter.this.openShareDialog(4, 1);
                        break;
                    case 706:
                        SessionPresenter.this.openShareDialog(5, 1);
                        break;
                    case 800: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            DesktopSession desktopSession = (DesktopSession) session;
                            // When the mic config requires permission, the system RECORD_AUDIO
                            // request runs and permissionObserver handles the result. Otherwise
                            // the mic starts directly.
                            if (flags.Flags.isSet(desktopSession.micController.getConfig().micPermission())) {
                                SessionPresenter.this.permissionHelper.request(SessionPresenter.this.activity, 102,
                                        new com.galsario.remote.permission.PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"},
                                                102), false).subscribe(SessionPresenter.this.permissionObserver);
                            } else {
                                desktopSession.micController.start(true);
                            }
                        }
                        break;
                    }
                    case 801: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            DesktopSession desktopSession = (DesktopSession) session;
                            boolean muted = flags.Flags.isSet(desktopSession.micController.getConfig().muted());
                            int focus = desktopSession.micController.getState().getFocus();
                            SessionPresenter.this.logger.trace("isMuted:{}, focus:{}",
                                    Boolean.valueOf(muted),
                                    Integer.valueOf(focus));
                            // The mic is disabled while muted or while the controller reports
                            // focus 2.
                            boolean disabled = muted || focus == 2;
                            desktopSession.micController.setEnabled(!disabled);
                        }
                        break;
                    }
                    case 802: {
                        Session session = SessionPresenter.this.getSession();
                        if (session != null) {
                            ((DesktopSession) session).micController.toggle();
                        }
                        break;
                    }
                    case 900: {
                        // Lock hints are shown in two steps; the follow-up hint is queued 500 ms
                        // after the first.
                        SessionPresenter.this.hintToast.show(R.drawable.hint_lock_on);
                        SessionPresenter.this.handler.sendEmptyMessageDelayed(901, 500L);
                        break;
                    }
                    case 901:
                        SessionPresenter.this.hintToast.show(R.drawable.hint_lock_on_done);
                        break;
                    case 902: {
                        SessionPresenter.this.hintToast.show(R.drawable.hint_lock_off);
                        SessionPresenter.this.handler.sendEmptyMessageDelayed(903, 500L);
                        break;
                    }
                    case 903:
                        SessionPresenter.this.hintToast.show(R.drawable.hint_lock_off_done);
                        break;
                    case 904:
                        SessionPresenter.this.hintToast.show(R.drawable.hint_blank_on);
                        break;
                    case 905:
                        SessionPresenter.this.hintToast.show(R.drawable.hint_blank_off);
                        break;
                    case 906:
                        SessionPresenter.this.hintToast.showWithIcon(R.drawable.hint_mouse_absolute, R.drawable.hint_background);
                        break;
                    case 907:
                        SessionPresenter.this.hintToast.showWithIcon(R.drawable.hint_mouse_relative, R.drawable.hint_background);
                        break;
                    default:
                        SessionPresenter.this.logger.warn("[{}] unsupported msg:{}",
                                SessionPresenter.this.logTag(),
                                Integer.valueOf(message.what));
                        break;
                }
                return true;
            }
        };
        // The data source reads the Value fields when each getter is called, not when it is built.
        // It must not be queried before the assignments below have run, or a getter returns null.
        toolbarDataSource = new SessionToolbar.DataSource() {
            @Override
            public ToolbarModel.Value<ToolbarModel.AudioState> audioState() {
                return SessionPresenter.this.audioState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.NetworkState> networkState() {
                return SessionPresenter.this.networkState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.VideoState> videoState() {
                return SessionPresenter.this.videoState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.SessionState> sessionState() {
                return SessionPresenter.this.sessionState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.DisplayModeState> displayModeState() {
                return SessionPresenter.this.displayModeState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.TouchModeState> touchModeState() {
                return SessionPresenter.this.touchModeState;
            }

            @Override
            public ToolbarModel.Value<Boolean> toggleState() {
                return SessionPresenter.this.toggleState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.SyncState> syncState() {
                return SessionPresenter.this.syncState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.FpsState> fpsState() {
                return SessionPresenter.this.fpsState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.ConnectionState> connectionState() {
                return SessionPresenter.this.connectionState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.ChatState> chatState() {
                return SessionPresenter.this.chatState;
            }

            @Override
            public ToolbarModel.Value<ToolbarModel.AnnotationState> annotationState() {
                return SessionPresenter.this.annotationState;
            }
        };
        connectionState = new ToolbarModel.Value<>();
        sessionState = new ToolbarModel.Value<>();
        toggleState = new ToolbarModel.Value<>();
        fpsState = new ToolbarModel.Value<>();
        audioState = new ToolbarModel.Value<>();
        annotationState = new ToolbarModel.Value<>();
        videoState = new ToolbarModel.Value<>();
        touchModeState = new ToolbarModel.Value<>();
        syncState = new ToolbarModel.Value<>();
        chatState = new ToolbarModel.Value<>();
        networkState = new ToolbarModel.Value<>();
        displayModeState = new ToolbarModel.Value<>();
        statusObserver = status -> presenter.onSessionStatus(status);
        remoteStatusObserver = status -> presenter.onRemoteStatus(status);
        fpsObserver = new Observer<FpsModel.Status>() {
            @Override
            public void onChanged(FpsModel.Status status) {
                SessionPresenter.this.logger.debug("[{}] fpsObs changed:{}", SessionPresenter.this.logTag(), status);
                int errorCode = status.getErrorCode();
                // Error feedback appears only when silent is exactly FALSE. A null silent shows
                // nothing, the same as TRUE.
                if (errorCode != 0 && Boolean.FALSE.equals(status.silent)) {
                    Resources resources = SessionPresenter.this.context.getResources();
                    // The title gets " - <level label>" only when the requested FPS maps to a
                    // known level. Otherwise it is the bare FPS title.
                    FpsOptions.Level level = FpsOptions.Level.from(status.requested, null);
                    String title;
                    if (level != null) {
                        title = resources.getString(R.string.fps_title) + " - " + resources.getString(level.labelRes);
                    } else {
                        title = resources.getString(R.string.fps_title);
                    }
                    if (errorCode != 1) {
                        if (errorCode != 2) {
                            if (errorCode == 3) {
                                SessionPresenter.this.view.showToast(title);
                            }
                        } else {
                            SessionPresenter.this.view.showMessage(title, resources.getString(R.string.quality_change_failed));
                        }
                    } else {
                        SessionPresenter.this.view.showMessage(title, resources.getString(R.string.quality_not_allowed));
                    }
                }
                // The toolbar follows the model only after a request settles (idle) to a value
                // different from what was asked, and only when not silent.
                if (status.phase == FpsModel.Phase.IDLE && ValueUtils.isChanged(status.requested, status.current) && status.current != null && Boolean.FALSE.equals(status.silent)) {
                    SessionPresenter.this.toolbarSettings.setFps(status.current);
                }
                // SOS sessions pass a plan FPS limit of 0 to the toolbar state. Other sessions
                // take the limit from the current feature set.
                int fpsLimit = !SessionPresenter.this.sessionParams.isSos() ? FeatureManager.getInstance().getFeatures().getFpsLimit() : 0;
                SessionPresenter.this.fpsState.set(new ToolbarModel.FpsState(FpsModel.Phase.LOADING == status.phase, status.requested, status.current,
                        status.limit, status.max, fpsLimit));
                // When current exceeds limit, FPS is forced down to exactly the limit. For
                // example, current 60 and limit 30 call setFps(30, true). A null current or a null
                // session skips it.
                if (status.limit != null) {
                    Integer current = status.current;
                    if (current != null && current.intValue() > status.limit.intValue()) {
                        DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                        if (session != null) {
                            SessionPresenter.this.logger.info("[{}] Try to force downgrade the FPS from {} to {} due to policy limitation",
                                    SessionPresenter.this.logTag(), status.current, status.limit);
                            session.getViewModel().setFps(status.limit, true);
                        }
                    }
                }
            }
        };
        warnings = new WarningList(items -> presenter.onWarningsChanged(items));
        audioQualityObserver = new Observer<AudioQualityModel.Status>() {
            @Override
            @SuppressLint("SwitchIntDef")
            public void onChanged(AudioQualityModel.Status status) {
                if (status == null) {
                    return;
                }
                SessionPresenter.this.logger.trace("on audio quality changed:{}", status);
                int errorCode = status.getErrorCode();
                if (errorCode != 0 && Boolean.FALSE.equals(status.silent)) {
                    AudioQuality requested = AudioQuality.fromFormat(status.requested, null);
                    Resources resources = SessionPresenter.this.context.getResources();
                    if (errorCode != 1) {
                        if (errorCode != 2) {
                            if (errorCode != 3) {
                                if (errorCode == 4) {
                                    SessionPresenter.this.view.showAlert(R.string.audio_quality_title, R.string.warning_audio_unsupported);
                                }
                            } else {
                                SessionPresenter.this.view.showAlert(R.string.audio_quality_title, R.string.audio_quality_unavailable);
                            }
                        } else {
                            String title = requested != null
                                    ? resources.getString(R.string.audio_quality_title) + " - " + resources.getString(requested.labelRes)
                                    : resources.getString(R.string.audio_quality_title);
                            SessionPresenter.this.view.showMessage(title, resources.getString(R.string.quality_change_failed));
                        }
                    } else {
                        String title = requested != null ? resources.getString(R.string.audio_quality_title) + " - " + resources.getString(requested.labelRes)
                                : resources.getString(R.string.audio_quality_title);
                        SessionPresenter.this.view.showMessage(title, resources.getString(R.string.quality_not_allowed));
                    }
                }
                AudioQualityModel.Phase phase = status.phase;
                AudioQualityModel.Phase idle = AudioQualityModel.Phase.IDLE;
                if (phase == idle && ValueUtils.isChanged(status.requested, status.current)) {
                    // An unrecognised current format is treated as MEDIUM for the toolbar. The
                    // setting is written only when its level differs.
                    AudioQuality current = AudioQuality.fromFormat(status.current, AudioQuality.MEDIUM);
                    if (current.level != SessionPresenter.this.toolbarSettings.getAudioQuality()) {
                        SessionPresenter.this.toolbarSettings.setAudioQuality(current.level);
                    }
                }
                DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                AudioQualityModel.Limit limit;
                if (session != null) {
                    limit = session.getViewModel().audioLimit.getValue();
                } else {
                    limit = null;
                }
                // The toolbar audio state is published only once the session has an audio limit.
                // Before that the toolbar keeps its previous value.
                if (limit != null) {
                    FeatureSet features = FeatureManager.getInstance().getFeatures();
                    int audioLimit = features != null ? features.getAudioLimit() : 0;
                    SessionPresenter.this.audioState.set(new ToolbarModel.AudioState(status.phase == AudioQualityModel.Phase.LOADING, status.requested,
                            status.current, limit, audioLimit));
                }
                // The view model is asked to refresh on every status change while a session
                // exists, whatever the phase.
                if (session != null) {
                    session.getViewModel().refreshAudioQuality();
                }
                // The effective cap is the lower of the policy and plan limits, or whichever one
                // is set. For example, policy 3 and plan 2 give 2; policy null and plan 2 give 2;
                // policy 3 and plan null give 3.
                if (limit != null) {
                    Integer maxLevel = limit.getPolicyLimit();
                    Integer planLevel = limit.getPlanLimit();
                    if (maxLevel != null && planLevel != null) {
                        maxLevel = Math.min(maxLevel.intValue(), planLevel.intValue());
                    } else if (maxLevel == null) {
                        maxLevel = planLevel;
                    }
                    if (maxLevel != null) {
                        AudioFormat currentFormat = status.current;
                        // A downgrade is forced only once the model is idle, the current level
                        // exceeds the cap, and a session exists. A cap with no matching
                        // AudioQuality is ignored.
                        if (currentFormat != null && status.phase == idle) {
                            AudioQuality current = AudioQuality.fromFormat(currentFormat, null);
                            if (current != null && current.level > maxLevel.intValue() && session != null) {
                                AudioQuality allowed = AudioQuality.fromLevel(maxLevel, null);
                                if (allowed != null) {
                                    SessionPresenter.this.logger.info("[{}] Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                            SessionPresenter.this.logTag(), Integer.valueOf(current.level), Integer.valueOf(allowed.level));
                                    session.getViewModel().setAudioQuality(allowed.format, allowed.level, true);
                                }
                            }
                        }
                    }
                }
                // With no pending request, a valid current format counts as the initial state. The
                // toolbar's saved quality and mute are pushed to the session. Quality is pushed
                // only when the server reports feature op 6.
                if (status.requested == null) {
                    AudioFormat currentFormat = status.current;
                    if (currentFormat != null && currentFormat.isValid()) {
                        int audioQuality = SessionPresenter.this.toolbarSettings.getAudioQuality();
                        boolean hasAudio2 = SessionPresenter.this.serverInfo.getFeatOp().has(6);
                        if (hasAudio2 && session != null) {
                            SessionPresenter.this.logger.trace("Try to apply the in-session audio quality settings: audioQuality:{}, hasAudio2:{}",
                                    Integer.valueOf(audioQuality), Boolean.valueOf(hasAudio2));
                            // An unknown saved level falls back to MEDIUM rather than skipping the
                            // apply.
                            AudioQuality quality = AudioQuality.fromLevel(audioQuality, AudioQuality.MEDIUM);
                            session.getViewModel().setAudioQuality(quality.format, quality.level, true);
                        }
                        boolean muted = SessionPresenter.this.toolbarSettings.isMuted();
                        SessionPresenter.this.logger.trace("Try to apply the in-session audio mute settings: isMute:{}",
                                Boolean.valueOf(muted));
                        if (muted && session != null) {
                            session.getViewModel().setMuted(true);
                        }
                    }
                }
            }
        };
        clipboardStatusObserver = status -> presenter.onClipboardStatus(status);
        videoQualityObserver = new Observer<VideoQualityModel.Status>() {
            @Override
            public void onChanged(VideoQualityModel.Status status) {
                SessionPresenter.this.logger.trace("on video quality changed:{}", status);
                if (status == null) {
                    return;
                }
                int errorCode = status.getErrorCode();
                if (errorCode != 1) {
                    if (errorCode == 2) {
                        SessionPresenter.this.view.showAlert(R.string.video_quality_title, R.string.quality_change_failed);
                    }
                } else {
                    SessionPresenter.this.view.showAlert(R.string.video_quality_title, R.string.quality_not_allowed);
                }
                if (status.phase == VideoQualityModel.Phase.IDLE) {
                    Integer requested = status.requested;
                    // The toolbar is corrected only when a settled request ended at a different
                    // value. It is written only when the request differs from what the toolbar
                    // would show.
                    if (requested != null && ValueUtils.isChanged(requested, status.current)) {
                        int stored = (Integer) SessionPresenter.this.preferenceStore.get(9, 0);
                        int quality = SessionPresenter.this.toolbarSettings.getVideoQuality(stored);
                        if (status.requested.intValue() != quality) {
                            SessionPresenter.this.toolbarSettings.setVideoQuality(status.requested);
                        }
                    }
                }
                FeatureSet features = FeatureManager.getInstance().getFeatures();
                QualityPolicy policy = new QualityPolicy(features).setSos(SessionPresenter.this.sessionParams.isSos()).setSessionKind(SessionPresenter.this.sessionParams.getSessionKind());
                boolean supported = FeatureManager.getInstance().getFeatures().isSupported(9);
                boolean adjustable = policy.getFlags().has(0);
                int qualityLimit;
                int defaultQuality;
                // SOS sessions always report default 0 and limit 0. Other sessions report the plan
                // limit only when quality is not adjustable, and 0 otherwise.
                if (!SessionPresenter.this.sessionParams.isSos()) {
                    defaultQuality = features.getVideoQualityDefault();
                    if (!adjustable) {
                        qualityLimit = features.getVideoQualityLimit();
                    } else {
                        qualityLimit = 0;
                    }
                } else {
                    defaultQuality = 0;
                    qualityLimit = 0;
                }
                SessionPresenter.this.videoState.set(new ToolbarModel.VideoState(status.phase
                        == VideoQualityModel.Phase.LOADING, status.requested, status.current, supported, defaultQuality, qualityLimit));
                // With no pending request, the saved video quality (preference 9, default 0, run
                // through the toolbar settings) is applied when it differs from current. This
                // unboxes current, so current must be set whenever requested is null.
                if (status.requested == null) {
                    int stored = (Integer) SessionPresenter.this.preferenceStore.get(9, 0);
                    int quality = SessionPresenter.this.toolbarSettings.getVideoQuality(stored);
                    if (quality != status.current.intValue()) {
                        QualityFlags qualityFlags = null;
                        // A failure reading the quality settings leaves qualityFlags null, and
                        // null counts as allowed. The policy's adjustable flag must still be set.
                        try {
                            qualityFlags = com.galsario.remote.service.ServiceLocator.get().getSettings().getQuality().getFlags(SessionPresenter.this.sessionParams.isSos());
                        } catch (Exception e) {}
                        if ((qualityFlags == null || qualityFlags.has(0)) && adjustable) {
                            SessionPresenter.this.logger.trace("Try to apply the in-session video quality settings: videoQuality:{}",
                                    Integer.valueOf(quality));
                            DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                            if (session != null) {
                                session.getViewModel().setVideoQuality(quality);
                            }
                        }
                    }
                }
            }
        };
        recordingObserver = new Observer<Resource<RecordingResult>>() {
            private void onIndicatorClick(View view) {
                // A busy recorder only shows a long toast; otherwise the recording options open.
                if (SessionPresenter.this.recorderConfigProvider.get().busy) {
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(SessionPresenter.this.context, R.string.recording_in_progress, 1).show();
                    return;
                }
                if (!SessionPresenter.this.recorderConfigProvider.get().busy) {
                    SessionPresenter.this.showRecordingOptions();
                } else {
                    try {
                        Toast.makeText(SessionPresenter.this.context, SessionPresenter.this.context.getResources().getString(R.string.recording_in_progress), 1).show();
                    } catch (Exception e) {
                        SessionPresenter.this.logger.warn("Exception:\n", e);
                    }
                }
            }

            @Override
            public void onChanged(Resource<RecordingResult> resource) {
                if (resource == null) {
                    return;
                }
                switch (resource.status) {
                    case SUCCESS: {
                        SessionPresenter.this.recordingIndicator.hide();
                        SessionPresenter.this.sessionStatus.setRecording(false);
                        SessionPresenter.this.logger.trace("Recording success, outputs:{}", resource.data.outputs);
                        // Output files are matched by the account user name with '.', '@' and
                        // spaces turned into '_'. For example, "a.b@c d" becomes "a_b_c_d". Only
                        // mp4 files with that prefix are exported from the output to the target
                        // directory.
                        String[] prefixes = {((com.galsario.remote.RemoteApp) SessionPresenter.this.context.getApplicationContext()).getAccount().userName
                                .replaceAll("[.@ ]", "_")};
                        String[] extensions = {"mp4"};
                        com.galsario.remote.video.recorder.RecordingExporter.Filter filter = new com.galsario.remote.video.recorder.RecordingExporter.Filter(extensions,
                                prefixes);
                        RecorderConfig config = SessionPresenter.this.recorderConfigProvider.get();
                        new com.galsario.remote.video.recorder.RecordingExporter(null, config.outputDir, config.targetDir, filter).run();
                        break;
                    }
                    case ERROR:
                        SessionPresenter.this.recordingIndicator.hide();
                        SessionPresenter.this.sessionStatus.setRecording(false);
                        SessionPresenter.this.logger.trace("Recording failed, error:{}", Integer.valueOf(resource.data.error));
                        // A failed recording hides the indicator and reopens the options so the
                        // user can retry.
                        SessionPresenter.this.showRecordingOptions();
                        break;
                    case RUNNING: {
                        // The indicator is shown from the recording's start time, so elapsed time
                        // survives repeated RUNNING updates.
                        SessionPresenter.this.recordingIndicator.show(SessionPresenter.this.context, SessionPresenter.this.playerLayout, view -> onIndicatorClick(view), resource.data.startTime);
                        SessionPresenter.this.sessionStatus.setRecording(true);
                        break;
                    }
                    default:
                        SessionPresenter.this.logger.warn("[{}] Unknown recording status:{}", SessionPresenter.this.logTag(), resource.status);
                        break;
                }
            }
        };
        errorObserver = new Observer<Exception>() {
            @Override
            public void onChanged(Exception error) {
                // After the toast the stored recording error is cleared, so the same error is not
                // shown again.
                if (error != null) {
                    Toast.makeText(SessionPresenter.this.activity, R.string.recording_error, 1).show();
                    if (SessionPresenter.this.getSession() != null) {
                        ((DesktopSession) SessionPresenter.this.getSession()).getViewModel().clearRecordingError();
                    }
                }
            }
        };
        displayModeObserver = new Observer<DisplayModeModel.Status>() {
            @Override
            public void onChanged(DisplayModeModel.Status status) {
                if (status == null) {
                    return;
                }
                ToolbarModel.DisplayModeState state = new ToolbarModel.DisplayModeState(status.phase
                        == DisplayModeModel.Phase.LOADING, status.current, status.requested);
                SessionPresenter.this.displayModeState.set(state);
            }
        };
        gamepadSelectListener = new com.galsario.remote.xpad.dialog.DialogListener() {
            @Override
            public void onSelected(int which, int value) {
                // A picker selection always opens the editor with arg1 2 and arg2 1, whatever was
                // selected.
                Message message = SessionPresenter.this.handler.obtainMessage(508);
                message.arg1 = 2;
                message.arg2 = 1;
                message.sendToTarget();
            }

            @Override
            public void onShown() {}

            // Cancelling either gamepad dialog sends 109, which toggles the gamepad bar.
            @Override
            public void onCancel() {
                SessionPresenter.this.handler.obtainMessage(109).sendToTarget();
            }
        };
        gamepadCancelListener = new com.galsario.remote.xpad.dialog.DialogListener() {
            @Override
            public void onSelected(int which, int value) {
                SessionPresenter.this.handler.obtainMessage(109).sendToTarget();
            }

            @Override
            public void onShown() {}

            @Override
            public void onCancel() {
                SessionPresenter.this.handler.obtainMessage(109).sendToTarget();
            }
        };
        // Every listener above posts through handler, but reads the field only when its callback
        // fires. No callback may run before this assignment.
        handler = new SessionEventHandler(handlerCallback);
        toolbarVisibilityListener = new SessionToolbar.VisibilityListener() {
            @Override
            public void onVisibilityChanged(SessionToolbar sessionToolbar, boolean visible) {
                sessionToolbar.getHeight();
            }
        };
        transferPermission = new com.galsario.remote.bean.TransferPermission();
        featureObserver = new Observer<FeatureSet>() {
            @Override
            public void onChanged(FeatureSet features) {
                boolean sos = SessionPresenter.this.sessionParams.isSos();
                // RMM accounts and SOS sessions can never upload. Downloads depend on rmm_team 4,
                // feature 4 or business_team 4 in turn, and business uploads on business_team 22.
                // Observers are notified after every update.
                if (features != null) {
                    if (com.galsario.remote.login.LoginManager.getInstance(null).isRmm()) {
                        SessionPresenter.this.transferPermission.setUploadAllowed(false);
                        SessionPresenter.this.transferPermission.setDownloadAllowed(features.isEnabled("rmm_team", 4, false));
                    } else if (sos) {
                        SessionPresenter.this.transferPermission.setUploadAllowed(false);
                        SessionPresenter.this.transferPermission.setDownloadAllowed(features.has(4));
                    } else {
                        SessionPresenter.this.transferPermission.setUploadAllowed(features.isEnabled("business_team", 22, false));
                        SessionPresenter.this.transferPermission.setDownloadAllowed(features.isEnabled("business_team", 4, false));
                    }
                    SessionPresenter.this.logger.trace(SessionPresenter.this.transferPermission.toString());
                    SessionPresenter.this.transferPermission.notifyObservers();
                    DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                    if (session != null) {
                        // The audio limit is refreshed from policy on each feature change. A null
                        // policy clears the limit.
                        AudioPolicy audioPolicy = new QualityPolicy(features).setSos(SessionPresenter.this.sessionParams.isSos()).setSessionKind(SessionPresenter.this.sessionParams.getSessionKind()).getAudioPolicy();
                        session.getViewModel().setAudioLimit(audioPolicy != null ? audioPolicy.limit : null);
                    }
                }
            }
        };
        toolbarListener = new ToolbarListener();
        videoStreamCallback = new com.galsario.remote.video.VideoStreamCallback() {
            @Override
            @UiThread
            public void onAdded(com.galsario.remote.video.VideoStream stream) {
                SessionPresenter.this.logger.trace("");
                if (stream != null) {
                    SessionPresenter.this.view.addVideoView(stream.getId());
                }
            }

            @Override
            @UiThread
            public void onRemoved(com.galsario.remote.video.VideoStream stream) {
                SessionPresenter.this.logger.trace("");
                if (stream == null) {
                    return;
                }
                SessionPresenter.this.view.removeVideoView(stream.getId());
                // After the view is removed, the stream is bound back to the main display view.
                stream.bind(SessionPresenter.this.displayView, SessionPresenter.this.context);
            }

            @Override
            public Context getContext() {
                return SessionPresenter.this.context;
            }
        };
        serviceListener = new com.galsario.remote.service.ServiceListener();
        playerListener = new PlayerListener();
        sessionListener = new SessionListener();
        sessionStopListener = new com.galsario.remote.session.builder.SessionStopNotifier.Listener() {
            private void handleStop(int reason) {
                // The toolbar store is cleared before onSessionStopped runs, both on the handler
                // thread.
                SessionPresenter.this.toolbarStore.clear();
                SessionPresenter.this.onSessionStopped(reason);
            }

            @Override
            public void onStop(int reason) {
                SessionPresenter.this.logger.trace("reason:{}", Integer.valueOf(reason));
                SessionPresenter.this.handler.post(() -> handleStop(reason));
            }
        };
        pendingStart = false;
        serviceConnector = new com.galsario.remote.service.ServiceConnector() {
            @Override
            public void onConnected(com.galsario.remote.service.ClientServiceBinder binder) {
                binder.addServiceListener(SessionPresenter.this.serviceListener);
                binder.addSessionListener(SessionPresenter.this.sessionListener);
                // Channels and input are attached under the current sessionId as soon as the
                // service binds, before the session lookup.
                SessionPresenter.this.channelManager.attach(SessionPresenter.this.sessionId, binder);
                SessionPresenter.this.inputSender.attach(SessionPresenter.this.sessionId, binder);
                DesktopSession session = (DesktopSession) findSession(SessionPresenter.this.sessionId);
                SessionPresenter.this.logger.trace("this:{}, session:{}", SessionPresenter.this, session);
                if (session != null) {
                    SessionPresenter.this.sessionParams = session.params;
                    BitSet sessionFlags = SessionPresenter.this.sessionParams.flags;
                    // Warning 1 is cleared only when flags 18 and 19 both read true. The same pair
                    // drives the sync toolbar state.
                    if (FlagUtils.get(sessionFlags, 18, true)
                            && FlagUtils.get(sessionFlags, 19, true)) {
                        SessionPresenter.this.warnings.remove(1);
                    } else {
                        SessionPresenter.this.warnings.add(1);
                    }
                    SessionPresenter.this.syncState.set(new ToolbarModel.SyncState(FlagUtils.get(sessionFlags,
                            18, true), FlagUtils.get(sessionFlags, 19, true)));
                }
                if (SessionPresenter.this.toolbarSettings != null) {
                    // The saved FPS (preference 8, default 30) and the cursor setting are pushed
                    // to the session on every connect.
                    int stored = (Integer) SessionPresenter.this.preferenceStore.get(8, 30);
                    int fps = SessionPresenter.this.toolbarSettings.getFps(stored);
                    SessionPresenter.this.logger.trace("Try to apply the in-session video FPS settings FPS:{}, show cursor:{}",
                            Integer.valueOf(fps), Boolean.valueOf(SessionPresenter.this.toolbarSettings.isShowCursor()));
                    if (session != null) {
                        session.getViewModel().setFps(fps, true);
                        session.getViewModel().setShowCursor(SessionPresenter.this.toolbarSettings.isShowCursor());
                    }
                }
                SessionPresenter.this.logger.trace("session:{}, mSessionId:{}", session, Long.valueOf(SessionPresenter.this.sessionId));
                // The not-found error is skipped only for sessionId 0. Any other id with no
                // matching session reports SESSION_NOT_FOUND, including the initial -1.
                if (session == null && SessionPresenter.this.sessionId != 0L) {
                    SessionPresenter.this.view.onSessionError(SessionPresenter.this.sessionId, null, com.galsario.remote.session.builder.SessionError.SESSION_NOT_FOUND);
                }
                if (session != null) {
                    WatermarkInfo watermark = session.getWatermark();
                    FeatureSet features = FeatureManager.getInstance().getFeatures();
                    boolean watermarkAllowed = session.params.isSos() ? features.has(37) : features.isEnabled("business_team", 36, false);
                    // The watermark is added once, at child index 0 so it draws behind the other
                    // player layers, and sized MATCH_PARENT (-1) in both directions. It is added
                    // only when app flag 18 is set and the plan allows it. Any failure is logged
                    // and the session continues.
                    if ((Boolean) SessionPresenter.this.appFlags.get(18) && watermark != null && watermarkAllowed && SessionPresenter.this.watermarkLayout == null) {
                        try {
                            SessionPresenter.this.watermarkLayout = new RelativeLayout(SessionPresenter.this.context);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                            SessionPresenter.this.playerLayout.addView(SessionPresenter.this.watermarkLayout, 0, params);
                            WatermarkDrawable drawable = new WatermarkDrawable(SessionPresenter.this.context, -30, watermark);
                            SessionPresenter.this.watermarkLayout.setBackgroundDrawable(drawable);
                        } catch (Exception e) {
                            SessionPresenter.this.logger.error("draw watermark error:\n", e);
                        }
                    }
                    RecorderConfig config = SessionPresenter.this.recorderConfigProvider.get();
                    boolean canRecord = SessionPresenter.this.serverBean.hasCapability(4);
                    // Auto start records only on servers reporting capability 4. It goes through
                    // message 116 like a manual toggle.
                    if (config.autoStart && canRecord) {
                        SessionPresenter.this.handler.sendMessage(SessionPresenter.this.handler.obtainMessage(116, Boolean.TRUE));
                    }
                    if (SessionPresenter.this.pendingStart) {
                        SessionPresenter.this.startPendingAction();
                    }
                }
                // A session that is already gone or stopped is pushed through onSessionUpdate here
                // instead of waiting for the service to report it. The session passed in may be
                // null.
                if (session == null || session.status == Session.Status.STATUS_SESSION_STOP) {
                    SessionPresenter.this.logger.warn("[{}] session already removed or stopped, not need to wait onSessionUpdate avoid race condition",
                            SessionPresenter.this.logTag());
                    SessionPresenter.this.sessionListener.onSessionUpdate(SessionPresenter.this.sessionId, session);
                }
            }

            @Override
            public void onDisconnected(com.galsario.remote.service.ClientServiceBinder binder) {
                SessionPresenter.this.logger.trace("this:{}", SessionPresenter.this);
                if (binder != null) {
                    binder.removeServiceListener(SessionPresenter.this.serviceListener);
                    binder.removeSessionListener(SessionPresenter.this.sessionListener);
                    SessionPresenter.this.channelManager.detach(SessionPresenter.this.sessionId, binder);
                    SessionPresenter.this.inputSender.detach(SessionPresenter.this.sessionId, binder);
                }
            }

            @Override
            public void onUnbind(com.galsario.remote.service.ClientServiceBinder binder) {
                SessionPresenter.this.logger.trace("");
                if (binder != null) {
                    binder.removeServiceListener(SessionPresenter.this.serviceListener);
                    binder.removeSessionListener(SessionPresenter.this.sessionListener);
                    SessionPresenter.this.channelManager.detach(SessionPresenter.this.sessionId, binder);
                    SessionPresenter.this.inputSender.detach(SessionPresenter.this.sessionId, binder);
                    SessionPresenter outer = SessionPresenter.this;
                    outer.releaseSession(outer.sessionId, findSession(SessionPresenter.this.sessionId));
                }
            }
        };
        sessionCallback = new com.galsario.remote.session.mvp.presenter.SessionCallback() {
            private void applyDrawing(boolean enabled) {
                SessionPresenter.this.sessionStatus.setDrawing(enabled);
                SessionPresenter.this.playerLayout.getGesturePad().setDrawing(enabled).apply();
            }

            private void applyLocked() {
                SessionPresenter.this.sessionStatus.setLocked(true);
                SessionPresenter.this.playerLayout.getGesturePad().setLocked(true).apply();
            }

            @Override
            public void onDrawingChanged(boolean enabled) {
                SessionPresenter.this.handler.post(() -> applyDrawing(enabled));
            }

            @Override
            public void onKeyLockChanged(int state) {
                Session session = SessionPresenter.this.getSession();
                if (session != null) {
                    ServerBean server = session.server;
                    if (server != null && session instanceof DesktopSession && server.isMobile()) {
                        SessionPresenter.this.lockIndicator.setLocked(state == 1);
                    }
                }
            }

            @Override
            public void onAutoLoginChanged(boolean enabled) {
                SessionPresenter.this.logger.trace("");
                SessionPresenter.this.handler.obtainMessage(114, enabled ? 1 : 0, 0).sendToTarget();
            }

            @Override
            public void onRelativeMouseChanged(boolean enabled) {
                SessionPresenter.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlagUtils.set(SessionPresenter.this.sessionParams.flags, 2, enabled);
                        SessionPresenter.this.sessionStatus.setRelativeMouse(enabled);
                        if (!enabled) {
                            // With relative mouse off, mouse input is throttled to 65 ms; with it
                            // on, there is no interval.
                            SessionPresenter.this.inputSender.setMouseInterval(65L);
                        } else {
                            SessionPresenter.this.inputSender.setMouseInterval(0L);
                        }
                    }
                });
            }

            @Override
            public void onHideKeyboard(PanelManager.KeyboardRequest request) {
                Message message = SessionPresenter.this.handler.obtainMessage(112);
                message.obj = request;
                message.sendToTarget();
            }

            @Override
            public void onShowKeyboard(PanelManager.KeyboardRequest request) {
                Message message = SessionPresenter.this.handler.obtainMessage(111);
                message.obj = request;
                message.sendToTarget();
            }

            @Override
            public void onLocked() {
                SessionPresenter.this.handler.post(() -> applyLocked());
            }

            @Override
            public void onBlankScreenChanged(boolean enabled) {
                SessionPresenter.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 7 and the status change even with no session; the view model is
                        // updated only when one exists.
                        FlagUtils.set(SessionPresenter.this.sessionParams.flags, 7, enabled);
                        SessionPresenter.this.sessionStatus.setBlankScreen(enabled);
                        DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                        if (session == null) {
                            return;
                        }
                        session.getViewModel().setBlankScreen(enabled);
                    }
                });
            }

            @Override
            public void onUacStatus(int status) {
                SessionPresenter.this.handler.obtainMessage(119, status, 0).sendToTarget();
            }

            @Override
            public void onCapsLock(int state) {
                Session session = SessionPresenter.this.getSession();
                if (SessionPresenter.this.keyboardStatus != null && session != null) {
                    ServerBean server = session.server;
                    if (server != null && session instanceof DesktopSession && server.isMobile()) {
                        // Caps and Num Lock changes are shown only for desktop sessions on mobile
                        // servers, and only when the keyboard status widget exists.
                        SessionPresenter.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SessionPresenter.this.keyboardStatus.setCapsLock(state == 1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onNumLock(int state) {
                Session session = SessionPresenter.this.getSession();
                if (SessionPresenter.this.keyboardStatus != null && session != null) {
                    ServerBean server = session.server;
                    if (server != null && session instanceof DesktopSession && server.isMobile()) {
                        SessionPresenter.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SessionPresenter.this.keyboardStatus.setNumLock(state == 1);
                            }
                        });
                    }
                }
            }
        };
        noticeListener = new com.galsario.remote.session.mvp.presenter.SessionListeners.NoticeListener() {
            @Override
            public void onNotice(com.galsario.remote.bean.ServerMessages.Notice notice) {
                SessionPresenter.this.logger.trace("");
            }
        };
        requestListener = new com.galsario.remote.session.mvp.presenter.SessionListeners.RequestListener() {
            @Override
            public void onRequest(com.galsario.remote.bean.ServerMessages.Request request) {
                SessionPresenter.this.logger.trace("");
            }
        };
        commandModeListener = new Whiteboard.CommandModeListener() {
            @Override
            public void onMouseCommandMode(boolean enabled) {
                Session session = SessionPresenter.this.getSession();
                if (session == null) {
                    return;
                }
                // Command modes go to the session as option value 1 or 0. With no session the
                // change is dropped.
                session.setOption(ClientService.Options.OPT_ENABLE_MOUSE_CMD_MODE, enabled ? 1 : 0);
            }

            @Override
            public void onKeyboardCommandMode(boolean enabled) {
                Session session = SessionPresenter.this.getSession();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.Options.OPT_ENABLE_KBD_CMD_MODE, enabled ? 1 : 0);
            }
        };
        videoOutputObserver = new Observer<com.galsario.remote.video.output.OutputState>() {
            @Override
            public void onChanged(com.galsario.remote.video.output.OutputState state) {
                SessionPresenter.this.logger.trace("videoObserver, resource:{}", state);
                if (state == null) {
                    return;
                }
                DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                if (session == null) {
                    return;
                }
                try {
                    int videoId = SessionPresenter.this.videoSourceProvider.getId();
                    com.galsario.remote.video.output.VideoOutput output = session.getVideoOutput(videoId);
                    if (output == null) {
                        return;
                    }
                    switch (state.status) {
                        case INIT:
                        case STOPPED: {
                            com.galsario.remote.video.Renderer renderer = output.getRenderer();
                            // An existing renderer is kept. A new one is created only when the
                            // output has none, so INIT and STOPPED can repeat without replacing
                            // it.
                            output.setRenderer(renderer == null ? com.galsario.remote.video.RendererFactory.create(SessionPresenter.this.context) : renderer);
                            break;
                        }
                        case STARTED: {
                            SessionPresenter outer = SessionPresenter.this;
                            outer.attachVideo(outer.sessionId, videoId, SessionPresenter.this.videoStreamCallback);
                            // The observer removes itself after the first STARTED. attachVideo
                            // therefore runs once per registration, even if the output restarts
                            // later.
                            output.get().removeObserver(this);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (RuntimeException e) {}
            }
        };
        annotationObserver = new Observer<AnnotationModel.Status>() {
            private int lastMode = 0;

            @Override
            public void onChanged(AnnotationModel.Status status) {
                SessionPresenter.this.logger.debug("[{}] annotationObs changed:{}", SessionPresenter.this.logTag(), status);
                if (status == null) {
                    return;
                }
                Integer requested = status.requested;
                Integer current = status.current;
                DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                Integer viewOnlyMode;
                if (session != null) {
                    viewOnlyMode = session.getViewModel().viewOnlyMode.getValue();
                } else {
                    viewOnlyMode = null;
                }
                // lastMode holds the last settled annotation mode. Only an idle status whose
                // current differs from it triggers hints, messages or gesture changes; repeats are
                // ignored.
                if (current != null && status.phase == AnnotationModel.Phase.IDLE && current.intValue() != lastMode) {
                    int mode = current;
                    if (mode == 1 || mode == 2) {
                        // Mode 2 shows the laser hint and mode 1 the pen hint. Both switch the
                        // gesture controller to annotation mode 5.
                        if (2 == current.intValue()) {
                            SessionPresenter.this.hintToast.showWithIcon(R.drawable.hint_annotation_laser, R.drawable.hint_background);
                        } else {
                            SessionPresenter.this.hintToast.showWithIcon(R.drawable.hint_annotation_pen, R.drawable.hint_background);
                        }
                        if (SessionPresenter.this.gestureController != null) {
                            SessionPresenter.this.gestureController.setMode(5);
                        }
                    } else if (mode == -1 || mode == 0) {
                        // Mode -1 ends annotation with a message naming the mode that was active
                        // (1 pen, 2 laser). Mode 0 returns to normal input silently. Any other
                        // previous mode logs a warning and shows nothing.
                        if (mode == -1) {
                            int previous = lastMode;
                            String text;
                            String title;
                            if (1 == previous) {
                                text = SessionPresenter.this.activity.getString(R.string.annotation_end_message_format, SessionPresenter.this.activity.getString(R.string.annotation_mode_pen));
                                title = SessionPresenter.this.activity.getString(R.string.annotation_end_title_format, SessionPresenter.this.activity.getString(R.string.annotation_mode_pen));
                            } else if (2 == previous) {
                                text = SessionPresenter.this.activity.getString(R.string.annotation_end_message_format, SessionPresenter.this.activity.getString(R.string.annotation_mode_laser));
                                title = SessionPresenter.this.activity.getString(R.string.annotation_end_title_format, SessionPresenter.this.activity.getString(R.string.annotation_mode_laser));
                            } else {
                                SessionPresenter.this.logger.warn("[{}] annotationObs unhandled UNAVAILABLE due to lastMode:{}",
                                        SessionPresenter.this.logTag(), Integer.valueOf(lastMode));
                                text = "";
                                title = "";
                            }
                            if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
                                SessionPresenter.this.view.showMessage(title, text);
                            }
                        }
                        if (SessionPresenter.this.gestureController != null) {
                            // Leaving annotation restores the touch mode only if the controller is
                            // still in mode 5, and only to mode 1 or 2. View-only always wins and
                            // forces mode 4.
                            if (ViewOnlyMode.isEnabled(viewOnlyMode)) {
                                SessionPresenter.this.gestureController.setMode(4);
                            } else {
                                Integer lastTouchMode = SessionPresenter.this.gestureController.getLastMode();
                                Integer gestureMode = (Integer) SessionPresenter.this.gestureController.getMode().getValue();
                                if (Integer.valueOf(5).equals(gestureMode)) {
                                    if (lastTouchMode != null && 1 == lastTouchMode.intValue()) {
                                        SessionPresenter.this.gestureController.setMode(1);
                                    } else if (lastTouchMode != null && 2 == lastTouchMode.intValue()) {
                                        SessionPresenter.this.gestureController.setMode(2);
                                    }
                                } else {
                                    SessionPresenter.this.logger.warn("What touchMode should to set");
                                }
                            }
                        }
                    }
                    // lastMode updates only inside the idle-and-changed branch, so loading states
                    // never overwrite it.
                    lastMode = current;
                }
                if (session != null) {
                    // View-only tracking is recorded on every annotation status while a session
                    // exists.
                    session.metrics.record(12, SessionPresenter.this.getViewOnlyTrackingValue(session, false));
                }
                ToolbarModel.AnnotationState state = new ToolbarModel.AnnotationState(status.phase
                        == AnnotationModel.Phase.LOADING, requested, current, viewOnlyMode);
                SessionPresenter.this.annotationState.set(state);
            }
        };
        viewOnlyObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenter.this.logger.trace("viewOnlyObs: status:{}", mode);
                DesktopSession session = (DesktopSession) SessionPresenter.this.getSession();
                if (session == null) {
                    return;
                }
                // A null mode means no view-only state is known yet, and the default from
                // preferences is applied. Mobile servers are never view-only. Others read key 13
                // for SOS or 12 otherwise, default TRUE, and view-only is the negation of that
                // value.
                if (mode == null) {
                    boolean viewOnly = !SessionPresenter.this.serverBean.isMobile()
                            ? !((Boolean) SessionPresenter.this.preferenceStore.get(SessionPresenter.this.sessionParams.isSos() ? 13 : 12, Boolean.TRUE)).booleanValue() : false;
                    session.getViewModel().setViewOnly(viewOnly);
                    SessionPresenter.this.logger.trace("viewOnlyObs: null viewonly mode, Load app's default setting");
                    return;
                }
                boolean viewOnly = ViewOnlyMode.isEnabled(mode);
                if (SessionPresenter.this.gestureController != null) {
                    // Leaving view-only restores the controller's last touch mode when it was 1 or
                    // 2. Any other last mode only logs, leaving the gesture controller unchanged.
                    if (!viewOnly) {
                        Integer lastTouchMode = SessionPresenter.this.gestureController.getLastMode();
                        if (lastTouchMode != null && 1 == lastTouchMode.intValue()) {
                            SessionPresenter.this.gestureController.setMode(1);
                        } else if (lastTouchMode != null && 2 == lastTouchMode.intValue()) {
                            SessionPresenter.this.gestureController.setMode(2);
                        } else {
                            SessionPresenter.this.logger.warn("What touchMode should set for SessionGesture");
                        }
                    } else {
                        SessionPresenter.this.gestureController.setMode(4);
                    }
                }
                SessionPresenter.this.sessionStatus.setViewOnly(viewOnly);
                session.metrics.record(12, SessionPresenter.this.getViewOnlyTrackingValue(session, false));
                AnnotationModel.Status annotation = session.getViewModel().annotationState.getValue();
                // The annotation toolbar state is rebuilt with the new view-only mode so the
                // toolbar sees both together. With no annotation status it shows idle with no
                // modes.
                if (annotation != null) {
                    ToolbarModel.AnnotationState state = new ToolbarModel.AnnotationState(annotation.phase
                            == AnnotationModel.Phase.LOADING, annotation.requested, annotation.current, mode);
                    SessionPresenter.this.annotationState.set(state);
                } else {
                    SessionPresenter.this.annotationState.set(new ToolbarModel.AnnotationState(false, null, null, mode));
                }
                if (viewOnly) {
                    SessionPresenter.this.hintToast.showWithIcon(R.drawable.hint_view_only, R.drawable.hint_background);
                }
            }
        };
        gestureObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenter.this.logger.trace("gestureObs: mode:{}", mode);
                // A null gesture mode restores a default. Mobile servers always get gesture mode;
                // others take the toolbar's touch mode. Only TRACKPAD_MODE maps to 2; every other
                // touch mode maps to 1.
                if (mode == null) {
                    SessionEventHandler.TouchMode touch;
                    if (SessionPresenter.this.serverBean.isMobile()) {
                        touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    } else {
                        touch = SessionPresenter.this.toolbarSettings.getTouchMode();
                    }
                    SessionPresenter.this.logger.info("[{}] gestureObs: null annotation mode, try to restore the last default gesture:{}",
                            SessionPresenter.this.logTag(), touch);
                    if (SessionPresenter.this.gestureController != null) {
                        int gestureMode = SessionEventHandler.TouchMode.TRACKPAD_MODE != touch ? 1 : 2;
                        SessionPresenter.this.gestureController.setMode(gestureMode);
                    }
                    return;
                }
                // Every non-null gesture change closes open panels first. Modes 3, 6 and any
                // unlisted value do nothing further here.
                SessionPresenter.this.panelManager.hide();
                // The mode is unboxed only after the null check above.
                int value = mode;
                if (value != 1) {
                    if (value != 2) {
                        if (value != 4) {
                            if (value == 5) {
                                SessionPresenter.this.zoomableView.setZoomEnabled(true);
                            }
                        } else {
                            SessionPresenter.this.zoomableView.setZoomEnabled(false);
                        }
                    } else {
                        SessionPresenter outer = SessionPresenter.this;
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                        outer.applyTouchMode(touch);
                        SessionPresenter.this.toolbarSettings.setTouchMode(touch);
                        SessionPresenter.this.zoomableView.setZoomEnabled(false);
                        SessionPresenter.this.updateGestureHint(mode);
                        SessionPresenter.this.touchModeState.set(new ToolbarModel.TouchModeState(touch));
                    }
                } else {
                    SessionPresenter outer = SessionPresenter.this;
                    SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    outer.applyTouchMode(touch);
                    SessionPresenter.this.toolbarSettings.setTouchMode(touch);
                    // In gesture mode pinch zoom follows the pan lock. In trackpad mode zoom is
                    // always off.
                    boolean zoomEnabled = !SessionPresenter.this.sessionStatus.isPanLocked();
                    SessionPresenter.this.zoomableView.setZoomEnabled(zoomEnabled);
                    SessionPresenter.this.updateGestureHint(mode);
                    SessionPresenter.this.touchModeState.set(new ToolbarModel.TouchModeState(touch));
                }
            }
        };
        gestureCallback = new GestureMode.Callback() {
            @Override
            protected void onModeChanged(int mode) {
                SessionPresenter.this.logger.debug("[{}] SessionGesture set gesture mode:{}", SessionPresenter.this.logTag(), Integer.valueOf(mode));
                switch (mode) {
                    case 1:
                        SessionPresenter.this.trackpad.hide();
                        // Each mode sets the gesture pad flags together in one chain and applies
                        // them once. Only mode 1 carries over the stored pan lock; mode 4 forces
                        // it on.
                        SessionPresenter.this.playerLayout.getGesturePad().setPanLocked(SessionPresenter.this.sessionStatus.isPanLocked()).setDisabled(false).setTrackpad(false).setAnnotation(false).apply();
                        break;
                    case 2:
                        SessionPresenter.this.trackpad.show();
                        SessionPresenter.this.playerLayout.getGesturePad().setDisabled(false).setTrackpad(true).setAnnotation(false).apply();
                        break;
                    case 3:
                        SessionPresenter.this.trackpad.hide();
                        SessionPresenter.this.playerLayout.getGesturePad().setTrackpad(false).setDisabled(false).setDrawing(true).setAnnotation(false).apply();
                        break;
                    case 4:
                        SessionPresenter.this.trackpad.hide();
                        SessionPresenter.this.playerLayout.getGesturePad().setPanLocked(true).setDisabled(true).setTrackpad(false).setAnnotation(false).apply();
                        break;
                    case 5:
                        SessionPresenter.this.trackpad.hide();
                        SessionPresenter.this.playerLayout.getGesturePad().setDisabled(true).setAnnotation(true).apply();
                        break;
                    case 6:
                        if (SessionPresenter.this.gamepadBar != null) {
                            // Mode 6 only rewires the gamepad bar's touch input. It takes
                            // whichever listener is active, the trackpad's if it is showing,
                            // otherwise the gesture pad's. Without a bar it does nothing.
                            View.OnTouchListener listener = SessionPresenter.this.trackpad.isShowing() ? SessionPresenter.this.trackpad.getTouchListener()
                                    : SessionPresenter.this.playerLayout.getGesturePad().getTouchListener();
                            SessionPresenter.this.gamepadBar.setTouchListener(listener);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        clipboardListener = new ClipboardListener();
        benchmarkListener = new com.galsario.remote.detector.BenchmarkDetector.Listener() {
            @Override
            public void onBenchmark(BenchmarkBean bean) {
                if (bean == null) {
                    // Null benchmarks are ignored; only the ping value reaches the latency
                    // detector.
                    return;
                }
                if (SessionPresenter.this.latencyDetector != null) {
                    SessionPresenter.this.latencyDetector.onPing(bean.ping.value);
                }
            }
        };
        this.context = context;
        view = sessionView;
        inputSender.setListener(new InputListener());
        // sessionId still holds its initial -1 here, so the tag starts with that id.
        sessionTag.setId(sessionId);
    }
}
