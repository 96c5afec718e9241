package com.galsario.remote.session.mvp.presenter.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import annotation.AnnotationModel;
import com.galsario.fulong.ServerTypes;
import com.galsario.remote.ActivitySizeChangeObserver;
import com.galsario.remote.AppSettings;
import com.galsario.remote.FeatureAbilities;
import com.galsario.remote.FeatureOptions;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.UserInfo;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioController;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.AudioRecorder;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.ServerStatus;
import com.galsario.remote.bean.SessionBundleHelper;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.bean.feature.Features;
import com.galsario.remote.bean.feature.TeamSettings;
import com.galsario.remote.detector.ConnectState;
import com.galsario.remote.detector.Detector;
import com.galsario.remote.detector.DetectorHub;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.keyboard.KeyboardInputConfig;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPreferences;
import com.galsario.remote.keyboard.mvp.presenter.impl.KeyboardPresenter;
import com.galsario.remote.keyboard.mvp.view.impl.SoftKeyboardView;
import com.galsario.remote.permission.PermissionManager;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.permission.PermissionViewModel;
import com.galsario.remote.player.RecordingIndicator;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionInputLayout;
import com.galsario.remote.player.TouchLayout;
import com.galsario.remote.preference.UserPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.service.EmptySessionListener;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.ServiceLocator;
import com.galsario.remote.service.policy.TransferPolicy;
import com.galsario.remote.session.AccountLoginView;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.AudioQualityModel;
import com.galsario.remote.session.BitSetUtils;
import com.galsario.remote.session.ChannelView;
import com.galsario.remote.session.DebugOverlay;
import com.galsario.remote.session.DisplayModeModel;
import com.galsario.remote.session.FpsModel;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureModel;
import com.galsario.remote.session.GestureViewModel;
import com.galsario.remote.session.IdleStateHolder;
import com.galsario.remote.session.InputController;
import com.galsario.remote.session.QualityListener;
import com.galsario.remote.session.RecordingContract;
import com.galsario.remote.session.Resource;
import com.galsario.remote.session.SessionDataStore;
import com.galsario.remote.session.SessionMonitor;
import com.galsario.remote.session.SessionTimer;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.VideoQualityModel;
import com.galsario.remote.session.ViewOnlyMode;
import com.galsario.remote.session.WarningList;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionControlInfo;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionStopNotifier;
import com.galsario.remote.session.builder.WatermarkInfo;
import com.galsario.remote.session.channel.ChannelManager;
import com.galsario.remote.session.channel.PlaybackConfigs;
import com.galsario.remote.session.channel.VideoProfiles;
import com.galsario.remote.session.hints.SessionHintsDialog;
import com.galsario.remote.session.input.InputState;
import com.galsario.remote.session.input.RemoteInputHandler;
import com.galsario.remote.session.mvp.model.impl.MediaModelImpl;
import com.galsario.remote.session.mvp.model.impl.ModelStoreImpl;
import com.galsario.remote.session.mvp.presenter.InputListener;
import com.galsario.remote.session.mvp.presenter.MediaListener;
import com.galsario.remote.session.mvp.presenter.ReceiverListener;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.mvp.view.ZoomIndicatorView;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.remote.RemoteController;
import com.galsario.remote.session.toolbar.FpsOptions;
import com.galsario.remote.session.toolbar.GestureToolbar;
import com.galsario.remote.session.toolbar.SessionToolbarView;
import com.galsario.remote.session.toolbar.ToolbarConfig;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarModel;
import com.galsario.remote.session.toolbar.ToolbarOptions;
import com.galsario.remote.session.toolbar.ToolbarResources;
import com.galsario.remote.session.toolbar.ToolbarSettings;
import com.galsario.remote.session.toolbar.ToolbarState;
import com.galsario.remote.session.toolbar.ToolbarStore;
import com.galsario.remote.session.toolbar.VoiceToolbar;
import com.galsario.remote.session.tracking.KeyStateTracker;
import com.galsario.remote.session.trackpad.TrackpadController;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.session.widgetview.OverlayMenu;
import com.galsario.remote.session.widgetview.WidgetController;
import com.galsario.remote.session.widgetview.WidgetManager;
import com.galsario.remote.session.widgetview.WidgetPanel;
import com.galsario.remote.session.widgetview.WidgetView;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPanel;
import com.galsario.remote.utils.DeviceUtils;
import com.galsario.remote.utils.KeyboardUtils;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ScreenUtils;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.utils.ValueUtils;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.remote.utils.WatermarkDrawable;
import com.galsario.remote.utils.ZoomHelper;
import com.galsario.remote.utils.rolling.RollingFile;
import com.galsario.remote.video.DisplayManager;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoPolicies;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoStatusTracker;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.output.VideoOutputState;
import com.galsario.remote.video.recorder.DefaultRecorderCallback;
import com.galsario.remote.video.recorder.RecorderConfig;
import com.galsario.remote.video.recorder.RecordingFileName;
import com.galsario.remote.video.recorder.RecordingOptions;
import com.galsario.remote.video.recorder.VideoRecorderHost;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelContract;
import com.galsario.remote.video.recorder.mvvm.RecordingResult;
import com.galsario.remote.whiteboard.Whiteboard;
import com.galsario.remote.whiteboard.WhiteboardConfig;
import com.galsario.remote.xpad.XpadPreferences;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadHelpDialog;
import com.galsario.remote.xpad.dialog.XpadHelpItem;
import coords.CoordinateMapper;
import cursor.CursorController;
import handler.KeyEventHandler;
import handler.MotionInput;
import handler.MouseMotionHandler;
import inputhandler.DefaultHandler;
import inputhandler.InputHandlers;
import kbd.KeyboardSettings;
import kbd.KeyboardVisibilityListener;
import model.MediaModel;
import model.ModelStore;
import network.NetworkState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import panel.PanelListener;
import panel.PanelManager;
import permissions.PermissionResolver;
import permissions.Permissions;
import quality.AudioPolicy;
import quality.AudioQuality;
import quality.QualityFlags;
import quality.QualityPolicy;
import render.Viewport;
import res.R;
import scale.ScaleLimitWatcher;
import viewport.DefaultScreenPolicy;
import viewport.LargeScreenPolicy;
import viewport.RemoteViewport;
import zoom.ZoomControl;

import java.lang.ref.WeakReference;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;

/**
 * Presenter for a remote desktop session. It routes view, service and model events through one
 * SessionEventHandler and pushes derived state into toolbar Values and the view.
 */
public class SessionPresenterImpl implements SessionPresenter, SessionView.SessionViewCallback {

    // Tag made of a fixed prefix, the session id and an optional code.
    private static class PrefixedTag {
        /**
         * Fixed at construction. Every label after the first change starts with it.
         */
        private final String prefix;
        @NonNull
        private String         label;
        /**
         * Starts at 0, so setSequence(0) on a fresh tag leaves the label as the bare prefix.
         */
        private long           sequence;
        @Nullable
        private Integer        count;

        public PrefixedTag(@NonNull String prefix) {
            this.prefix = prefix;
            this.label = prefix;
        }

        /**
         * Synchronized with both setters, so a reader never sees a half-updated label.
         */
        public synchronized String getLabel() {
            return label;
        }

        /**
         * Rebuilds the label only when the sequence differs from the stored one. Example: prefix
         * "SessionPresenter-", sequence 42 and count 3 give "SessionPresenter-42-3". Returns this
         * so calls can be chained.
         */
        public synchronized PrefixedTag setSequence(long sequence) {
            if (this.sequence != sequence) {
                this.sequence = sequence;
                this.label = prefix + sequence + "-" + count;
            }
            return this;
        }

        /**
         * Compares through ObjectUtils.equals, so setting the same count again keeps the label. A
         * null count is concatenated as the text "null", for example "SessionPresenter-42-null".
         */
        public synchronized PrefixedTag setCount(Integer count) {
            if (!ObjectUtils.equals(this.count, count)) {
                this.count = count;
                this.label = prefix + sequence + "-" + count;
            }
            return this;
        }
    }

    private class InputHandlerFactory implements InputHandlers.Factory {

        @Override
        public InputHandlers.Handler createInputHandler() {
            // Each call creates a new handler, but every handler wraps the same shared
            // inputHandler.
            return new DefaultHandler(SessionPresenterImpl.this.inputHandler);
        }
    }

    private static final boolean      DEBUG_ENABLED    = false;
    /**
     * 360000 ms is 6 minutes.
     */
    private static final int HIDE_TIMEOUT_MS = 360000;
    /**
     * 2000 ms is 2 seconds.
     */
    private static final int PREVIEW_DELAY_MS       = 2000;
    /**
     * 500 ms is half a second.
     */
    private static final int TAP_DELAY_MS = 500;
    /**
     * 3000 ms is 3 seconds.
     */
    private static final int IDLE_DELAY_MS = 3000;
    /**
     * The public message codes run 101 to 104 and must stay distinct from each other.
     */
    public static final int MSG_SESSION_START = 101;
    public static final int MSG_SESSION_STOP = 102;
    public static final int MSG_SESSION_PAUSE = 103;
    public static final int MSG_SESSION_RESUME     = 104;
    private       WeakReference<WindowManager>                                             windowManagerRef;
    private       Activity                                                                 activity;
    private       ServerInfoBean                                                           serverInfo;
    private       SessionState                                                             sessionConfig;
    private       SessionConfig                                                            serverSettings;
    private       ServerBean                                                               serverBean;
    private       RemoteController                                                         remoteController;
    private       SessionInputLayout                                                       playerView;
    private       XpadBar                                                                  xpadBar;
    private       Whiteboard                                                               whiteboard;
    private       Map<Integer, BundleParams>                                               actionOptions;
    /**
     * Log lines from this class appear under "ST-SessionView", not under the class name.
     */
    private final Logger                                                log                      = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final ChannelManager                 channelManager           = new ChannelManager();
    private final VoiceToolbar toolbarHelper         = new VoiceToolbar();
    /**
     * -1 until a session id is assigned. Text input sends whatever value this holds at call time.
     */
    private       long                sessionId                = -1L;
    private final ViewInfo            displayStateTracker      = new ViewInfo();
    /**
     * Its label is the bare prefix until a sequence or count is set.
     */
    private final PrefixedTag         logTracker               = new PrefixedTag("SessionPresenter-");
    private final ZoomControl.Listener zoomListener            = new ZoomControl.Listener() {
        @Override
        public void onLayoutStart(int mode, int width) {
        }

        @Override
        public void onLayoutChanged(int mode, int width, int height) {
            // Scale, toolbar and trackpad are updated for every mode, before the hotkey check
            // below.
            widgetManager.updateScale(mode, height);
            toolbar.onViewportSize(mode, height);
            trackpad.onViewportSize(mode, height);
            // The hotkey is pulled back into view only for modes 1 and 2, and only when height is
            // positive.
            if ((1 == mode || 2 == mode) && height > 0) {
                DisplayMetrics metrics       = new DisplayMetrics();
                // getMetrics reports the area left for the app, which excludes system decorations.
                windowManagerRef.get().getDefaultDisplay().getMetrics(metrics);
                // content laid out under the navigation bar: measure the whole display
                if ((playerView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                    windowManagerRef.get().getDefaultDisplay().getRealMetrics(metrics);
                }
                Viewport viewport         = renderer.getViewport();
                // The hotkey position is in viewport coordinates. It is mapped to screen
                // coordinates before being compared with the display size.
                PointF   hotkeyPos        = HotkeyManager.getInstance().getPosition();
                PointF   hotkeyScreenPos;
                if (hotkeyPos != null) {
                    hotkeyScreenPos = CoordinateMapper.toScreen(viewport.transform(hotkeyPos.x, hotkeyPos.y));
                } else {
                    // Off-screen placeholder for a missing hotkey. Both deltas are forced to 0 in
                    // that case, so it never causes a shift.
                    hotkeyScreenPos = new PointF(-1.0F, -1.0F);
                }
                // width / 2 is integer division, so a width of 1081 gives 540.
                float hdx = hotkeyScreenPos.x - width / 2;
                // Free horizontal room: display width minus the laid-out width minus the viewport
                // inset. Example: 1080 - 1000 - 20 = 60.
                float hdy = metrics.widthPixels - width - viewport.getHorizontalInset();
                // Offset of the hotkey from the middle of the band left by height. Example:
                // display height 2000 and height 800 leave a band of 1200, whose middle is 600.
                float vdx = hotkeyScreenPos.y - (metrics.heightPixels - height) / 2;
                float vdy = height - viewport.getVerticalInset();
                float hdeltaX;
                if (hotkeyPos != null) {
                    float x = hotkeyScreenPos.x;
                    // A shift is applied only when the hotkey lies outside the display width.
                    // Example: x = 1200 on a 1080 display with width 1000 gives hdx = 700 and hdy
                    // = 60, so the shift is 60.
                    if (x < 0.0F || x > metrics.widthPixels) {
                        hdeltaX = Math.min(hdx, hdy);
                    } else {
                        hdeltaX = 0.0F;
                    }
                } else {
                    hdeltaX = 0.0F;
                }
                float vdeltaY;
                if (hotkeyPos != null) {
                    float y = hotkeyScreenPos.y;
                    // The visible vertical band is the display height minus height. Math.min keeps
                    // the smaller signed value, so a negative offset passes through unclamped.
                    // Example: y = -100 with a band middle of 600 gives -700.
                    if (y < 0.0F || y > metrics.heightPixels - height) {
                        vdeltaY = Math.min(vdx, vdy);
                    } else {
                        vdeltaY = 0.0F;
                    }
                } else {
                    vdeltaY = 0.0F;
                }
                // Skips the renderer call when nothing moves. The deltas are negated, so the view
                // moves toward the hotkey.
                if (hdeltaX != 0.0F || vdeltaY != 0.0F) {
                    renderer.shift(-hdeltaX, -vdeltaY);
                }
            }
        }
    };
    private final ActivitySizeChangeObserver.SizeChangeListener systemUiListener = new ActivitySizeChangeObserver.SizeChangeListener() {
            @Override
            public void onScreenSizeChanged(int top, int bottom, int side) {
                // The trackpad receives only the top and bottom insets. The side inset is not
                // passed on.
                if (null != trackpad) trackpad.onInsetsChanged(top, bottom);

                // The pan icon is laid out again only when the overlay menu exists, and always
                // together with the menu's insets.
                if (null != overlayMenu) {
                    overlayMenu.updateInsets(top, bottom);
                    layoutPanIcon(top, bottom);
                }
            }

            @Override
            public void onWindowRectChanged(@NonNull Rect r) {
                displayStateTracker.setSafeArea(r);
            }

            // Display changes produce no action in this listener.
            @Override
            public void onVisibleFrameChanged(Rect real, int width, int height, int orientation) {
            }
        };
    private final PanelListener fullscreenListener = new PanelListener() {
            @Override
            public void onFullscreenChanged(boolean newState) {
                // toolbar has no initializer, so a fullscreen change reported before it is
                // assigned is dropped.
                if (toolbar != null) {
                    toolbar.setFullscreen(newState);
                }
            }
        };
    private final Observer<Resource<RecordingResult>>                                          recordingObserver;
    private final Observer<Exception>                                                           errorObserver;
    private       XpadHelpItem dialogXpad;
    private       XpadHelpItem dialogXpadAlt;
    private final SessionEventHandler                                                      handler;
    private final Observer<FeatureSet>                                                          featureObserver;
    private final SessionStatsObserver                                                     connectionObserver;
    private final VideoHost                                                                videoHelper;
    private final ClientService.ClientCallback                                             serviceListener;
    private final VideoStatusTracker.StatusListener                                        videoCodec;
    private final SessionEventListener                                                     sessionListener;
    private final SessionStopNotifier.Listener                                             sessionStopListener;
    private       boolean                                                                  finishing;
    private final ClientServiceConnection serviceConnector;
    private final Observer<VideoOutputState>                                                    videoOutputObserver;
    private final Observer<Integer>                                                             viewOnlyObserver;
    private final Observer<Integer>                                                             gestureObserver;
    private final GestureMode gestureCallback;
    private final InputHandlerFactory handlerFactory;
    private final Context         context;


    private RelativeLayout watermarkLayout;
    private SessionToolbar toolbar;
    private com.galsario.remote.session.widgetview.LockIndicator lockIndicator;
    private com.galsario.remote.session.toolbar.KeyboardStatus keyboardStatus;
    private com.galsario.remote.preference.PreferenceStore preferenceStore;
    private final com.galsario.remote.session.UacPrompt uacPrompt = new com.galsario.remote.session.UacPrompt();
    private final AccountLoginView autoLoginPrompt = new AccountLoginView(channelManager);
    private final RecordingIndicator recordingIndicator = new RecordingIndicator();
    private final ToolbarStore toolbarStore = new ToolbarStore();
    private final ServerStatus sessionStatus = new ServerStatus();
    private final int shortTimeoutMs;
    private final int longTimeoutMs;
    private final Observer<com.galsario.remote.permission.PermissionResult<Integer>> permissionObserver;
    private final com.galsario.remote.audio.SpeakerRedirect.StatusListener speakerStatusListener;
    private final com.galsario.remote.audio.MicRedirect.StatusListener micStatusListener;
    private final Handler.Callback handlerCallback;
    private final SessionToolbar.DataSource toolbarDataSource;
    private final ToolbarResources.ValueNotifier<ToolbarModel.ConnectionState> connectionState;
    private final ToolbarResources.ValueNotifier<ToolbarModel.SessionState> sessionState;
    private final ToolbarResources.ValueNotifier<Boolean> toggleState;
    private final ToolbarResources.ValueNotifier<ToolbarResources.FpsResource> fpsState;
    private final ToolbarResources.ValueNotifier<ToolbarResources.AudioResource> audioState;
    private final ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> annotationState;
    private final Observer<IdleStateHolder.IdleState> statusObserver;
    private final WarningList warnings;

    public SessionPresenterImpl(Context context, com.galsario.remote.session.mvp.view.SessionView sessionView) {
        // Fixed at 5000 ms and 10000 ms for every presenter.
        shortTimeoutMs = 5000;
        longTimeoutMs = 10000;
        SessionPresenterImpl presenter = this;
        // The presenter alias lets the lambdas call the outer methods before the constructor
        // finishes.
        permissionObserver = result -> presenter.onPermissionResult(result);
        speakerStatusListener = new com.galsario.remote.audio.SpeakerRedirect.StatusListener() {
            private void showRedirectError() {
                SessionPresenterImpl.this.view.showAlert(R.string.audio_redirect_error_title, R.string.audio_redirect_error_message);
            }

            private void markConnecting() {
                SessionPresenterImpl.this.getToolbarState().set(9, 4);
            }

            private void markIdle() {
                SessionPresenterImpl.this.getToolbarState().set(9, 3);
            }

            private void markActive() {
                SessionPresenterImpl.this.getToolbarState().set(9, 5);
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
                                SessionPresenterImpl.this.handler.post(() -> markIdle());
                            }
                        } else {
                            SessionPresenterImpl.this.handler.post(() -> showRedirectError());
                        }
                    } else {
                        SessionPresenterImpl.this.handler.post(() -> markActive());
                    }
                } else {
                    SessionPresenterImpl.this.handler.post(() -> markConnecting());
                }
            }
        };
        micStatusListener = new com.galsario.remote.audio.MicRedirect.StatusListener() {
            private void markMicConnecting() {
                SessionPresenterImpl.this.getToolbarState().set(9, 8);
            }

            private void showMicError() {
                SessionPresenterImpl.this.view.showAlert(R.string.audio_redirect_error_title, R.string.audio_redirect_error_message);
            }

            private void markMicActive() {
                SessionPresenterImpl.this.getToolbarState().set(9, 9);
            }

            @Override
            public void onStatus(int status) {
                SessionPresenterImpl.this.log.debug("[{}] redirect mic recorder status:{}", SessionPresenterImpl.this.logTracker.getLabel(), Integer.valueOf(status));
                // The mic uses status 4 for its error, where the speaker uses 5. Both listeners
                // write indicator slot 9, so the most recent event from either decides it.
                if (status != 2) {
                    if (status != 3) {
                        if (status == 4) {
                            SessionPresenterImpl.this.handler.post(() -> showMicError());
                        }
                    } else {
                        SessionPresenterImpl.this.handler.post(() -> markMicActive());
                    }
                } else {
                    SessionPresenterImpl.this.handler.post(() -> markMicConnecting());
                }
            }
        };
        // Dispatches the session events posted to the handler
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 100:
                        SessionPresenterImpl.this.showTouchHints(0);
                        SessionPresenterImpl.this.keyboardPresenter.hide();
                        break;
                    case 101: {
                        // Only gesture and trackpad modes map to controller modes 1 and 2. Others,
                        // or a missing controller, change nothing.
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
                        // otherwise show.
                        if (SessionPresenterImpl.this.keyboardPresenter.isShowing(KeyboardPresenter.Type.TOOLBAR)) {
                            SessionPresenterImpl.this.keyboardPresenter.hide();
                            break;
                        }
                        SessionPresenterImpl.this.keyboardPresenter.show();
                        break;
                    case 104: {
                        BaseSession.Monitor monitor = (BaseSession.Monitor) message.obj;
                        if (monitor != null) {
                            BaseSession session = SessionPresenterImpl.this.getSession();
                            if (session != null) {
                                session.setOption(ClientService.CommandOption.OPT_LEGACY_SWITCH_MONITOR, monitor.ordinal());
                            }
                        }
                        // The trackpad is refreshed even when there is no monitor or session.
                        SessionPresenterImpl.this.trackpad.refresh();
                        break;
                    }
                    case 105:
                        SessionPresenterImpl.this.view.showMonitorPicker(SessionPresenterImpl.this.getDisplayOptions());
                        break;
                    case 106: {
                        // obj must be a non-null Integer, because it is unboxed. The tracker flag
                        // is set only for a valid index, but switchMonitor receives the index
                        // either way. This assumes the session is a SessionDesktop.
                        int monitorIndex = (Integer) message.obj;
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null && com.galsario.remote.bean.ServerMessages.Monitor.isValid(monitorIndex)) {
                            session.sessionTracker.setMonitorSwitched(Boolean.TRUE);
                        }
                        if (session != null) {
                            ((SessionDesktop) session).switchMonitor(monitorIndex);
                        }
                        SessionPresenterImpl.this.trackpad.refresh();
                        break;
                    }
                    case 108:
                        SessionPresenterImpl.this.toolbar.toggle();
                        break;
                    case 109:
                        // The whiteboard is closed before the gamepad bar toggles, so both never
                        // show at once. Input is detached only when a session exists.
                        if (SessionPresenterImpl.this.whiteboard != null && SessionPresenterImpl.this.whiteboard.isShowing()) {
                            SessionPresenterImpl.this.whiteboard.hide();
                            if (SessionPresenterImpl.this.getSession() != null) {
                                SessionPresenterImpl.this.whiteboard.detachInput(((SessionDesktop) SessionPresenterImpl.this.getSession()).inputChannel);
                            }
                        }
                        // The first toggle creates the bar. If the guide should be shown, the
                        // picker opens and the message ends with the bar still hidden and panels
                        // untouched. Otherwise the guide is shown and the new bar is shown below.
                        if (SessionPresenterImpl.this.xpadBar == null) {
                            SessionPresenterImpl.this.xpadBar = new XpadBar(SessionPresenterImpl.this.context, SessionPresenterImpl.this.playerView,
                                    SessionPresenterImpl.this.handler, SessionPresenterImpl.this.serverInfo, SessionPresenterImpl.this.channelManager, SessionPresenterImpl.this.inputHandler);
                            SessionPresenterImpl.this.playerController.bringToFront();
                            if (SessionPresenterImpl.this.xpadPreferences.shouldShowGuide(true)) {
                                SessionPresenterImpl.this.xpadPreferences.setShowGuide(false);
                                SessionPresenterImpl.this.view.showXpadHelp(SessionPresenterImpl.this.getXpadHelpItem());
                                break;
                            }
                            SessionPresenterImpl.this.showGamepadGuide();
                        }
                        if (SessionPresenterImpl.this.xpadBar.isShowing()) {
                            SessionPresenterImpl.this.xpadBar.hide();
                        } else {
                            SessionPresenterImpl.this.xpadBar.show();
                        }
                        SessionPresenterImpl.this.keyboardPresenter.hide();
                        break;
                    case 110:
                        // The gamepad bar is hidden before the whiteboard toggles, mirroring
                        // message 109.
                        if (SessionPresenterImpl.this.xpadBar != null && SessionPresenterImpl.this.xpadBar.isShowing()) {
                            SessionPresenterImpl.this.xpadBar.hide();
                        }
                        // The whiteboard is created once and reused. It receives the command mode
                        // listener and handler before its first show.
                        if (SessionPresenterImpl.this.whiteboard == null) {
                            SessionPresenterImpl.this.whiteboard = new Whiteboard();
                            SessionPresenterImpl.this.whiteboard.init(SessionPresenterImpl.this.playerView, SessionPresenterImpl.this.playerController, SessionPresenterImpl.this.serverInfo,
                                    SessionPresenterImpl.this.zoomControl, SessionPresenterImpl.this.channelManager, SessionPresenterImpl.this.inputHandler);
                            SessionPresenterImpl.this.whiteboard.setCommandModeListener(SessionPresenterImpl.this.commandModeListener);
                            SessionPresenterImpl.this.whiteboard.setHandler(SessionPresenterImpl.this.handler);
                        }
                        if (!SessionPresenterImpl.this.whiteboard.isShowing()) {
                            if (SessionPresenterImpl.this.getSession() != null) {
                                SessionPresenterImpl.this.whiteboard.attachInput(((SessionDesktop) SessionPresenterImpl.this.getSession()).inputChannel);
                                SessionPresenterImpl.this.whiteboard.attachCursor(((SessionDesktop) SessionPresenterImpl.this.getSession()).cursorChannel);
                            }
                            SessionPresenterImpl.this.whiteboard.show();
                            if (WhiteboardConfig.enabled) {
                                SessionPresenterImpl.this.view.showWbProgress();
                            }
                        } else {
                            // An exception from the view's hidden callback is swallowed so the
                            // whiteboard still hides and detaches.
                            try {
                                if (WhiteboardConfig.enabled) {
                                    SessionPresenterImpl.this.view.dismissWbProgress();
                                }
                            } catch (Exception e) {}
                            SessionPresenterImpl.this.whiteboard.hide();
                            if (SessionPresenterImpl.this.getSession() != null) {
                                SessionPresenterImpl.this.whiteboard.detachInput(((SessionDesktop) SessionPresenterImpl.this.getSession()).inputChannel);
                                SessionPresenterImpl.this.whiteboard.detachCursor(((SessionDesktop) SessionPresenterImpl.this.getSession()).cursorChannel);
                            }
                            SessionPresenterImpl.this.toolbar.expand();
                            // The trackpad reappears only if it was the active touch mode before
                            // the whiteboard opened.
                            if (SessionEventHandler.TouchMode.TRACKPAD_MODE.equals(SessionPresenterImpl.this.touchMode)) {
                                SessionPresenterImpl.this.trackpad.show();
                            }
                        }
                        SessionPresenterImpl.this.keyboardPresenter.hide();
                        break;
                    case 111: {
                        SessionPresenterImpl.this.log.debug("[{}] SESSION_EVENT_SHOW_KEYBOARD arg1:{}, arg2:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg1),
                                Integer.valueOf(message.arg2));
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        // The keyboard panel is shown only for a session that is not view-only.
                        // With no session nothing opens.
                        if (session != null
                                && !Boolean.TRUE.equals(((SessionDesktop) session).getViewModel().viewOnlyMode.getValue())) {
                            SessionPresenterImpl.this.keyboardPresenter.show();
                        }
                        break;
                    }
                    case 112:
                        SessionPresenterImpl.this.keyboardPresenter.hide();
                        break;
                    case 114:
                        SessionPresenterImpl.this.log.trace("SESSION_EVENT_ENABLE_AUTO_LOGIN_DLG, enable:{}",
                                Integer.valueOf(message.arg1));
                        // arg1 1 shows the prompt; any other value dismisses it. Both callbacks
                        // are cleared to null on each show.
                        if (1 == message.arg1) {
                            String userName;
                            if (SessionPresenterImpl.this.serverBean != null) {
                                String domain = SessionPresenterImpl.this.serverBean.getDomain();
                                if (!TextUtils.isEmpty(domain)) {
                                    String prefix = domain + "\\";
                                    userName = prefix + SessionPresenterImpl.this.serverBean.getUserName();
                                } else {
                                    userName = SessionPresenterImpl.this.serverBean.getUserName();
                                }
                            } else {
                                userName = null;
                            }
                            SessionPresenterImpl.this.autoLoginPrompt.setLoginListener(null).setCancelListener(null)
                                    .show(SessionPresenterImpl.this.context, userName, SessionPresenterImpl.this.playerController);
                            break;
                        }
                        SessionPresenterImpl.this.autoLoginPrompt.dismiss(SessionPresenterImpl.this.playerController);
                        break;
                    case 115: {
                        SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            // Any positive arg1 registers for input callbacks; zero or negative
                            // unregisters.
                            if (message.arg1 > 0) {
                                SessionPresenterImpl.this.modelStore.register(session.inputChannel, SessionPresenterImpl.this.sessionCallback);
                            } else {
                                SessionPresenterImpl.this.modelStore.unregister(session.inputChannel);
                            }
                        }
                        break;
                    }
                    case 116: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenterImpl.this.enableRecording(enabled);
                        break;
                    }
                    case 117: {
                        SessionPresenterImpl.this.log.info("[{}] SESSION_EVENT_KBD_MODE_CHANGED, mode:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg1));
                        // Only keyboard mode 2 sets IME mode. The raw mode is still recorded in
                        // metrics when a session exists.
                        SessionPresenterImpl.this.inputState.setUnicodeInput(2 == message.arg1);
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            session.metrics.keyboard.setMode(message.arg1);
                        }
                        break;
                    }
                    case 118: {
                        SessionPresenterImpl.this.log.debug("[{}] SESSION_EVENT_SWITCH_SHARP_SMOOTH, --> {}",
                                SessionPresenterImpl.this.getLogTag(), message.arg1 > 0 ? "Smooth" : "Sharp");
                        SessionPresenterImpl.this.smoothVideo = message.arg1 > 0;
                        break;
                    }
                    case 119: {
                        int status = message.arg1;
                        String userName;
                        // The display name comes from the live session. With no session the UAC
                        // dialogs get an empty name.
                        if (SessionPresenterImpl.this.getSession() != null) {
                            userName = SessionPresenterImpl.this.getSession().serverBean.getDisplayName();
                        } else {
                            userName = "";
                        }
                        SessionPresenterImpl.this.log.trace("SESSION_EVENT_UAC_STATUS_CHANGE, status:{}",
                                Integer.valueOf(status));
                        switch (status) {
                            case 0:
                                SessionPresenterImpl.this.uacPrompt.show(SessionPresenterImpl.this.context.getString(R.string.uac_waiting));
                                break;
                            // Statuses 1 and 3 close only the waiting prompt. Statuses 5, 7, 9 and
                            // 13 close both the prompt and any UAC dialog.
                            case 1:
                                SessionPresenterImpl.this.uacPrompt.dismiss();
                                break;
                            case 2:
                                SessionPresenterImpl.this.uacPrompt.show(SessionPresenterImpl.this.context.getString(R.string.uac_prompt));
                                break;
                            case 3:
                                SessionPresenterImpl.this.uacPrompt.dismiss();
                                break;
                            case 4:
                                SessionPresenterImpl.this.view.showWaitRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 1, userName);
                                break;
                            case 5:
                            case 7:
                            case 9:
                                SessionPresenterImpl.this.uacPrompt.dismiss();
                                SessionPresenterImpl.this.view.dismissWaitUserAccessDialog();
                                break;
                            case 6:
                                SessionPresenterImpl.this.view.showWaitRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 2, userName);
                                break;
                            case 8:
                                SessionPresenterImpl.this.view.showRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 3);
                                break;
                            case 10:
                                // Statuses 10 and 11 toggle the secure desktop mark on the
                                // keyboard status widget, when it exists.
                                if (SessionPresenterImpl.this.keyboardStatus != null) {
                                    SessionPresenterImpl.this.keyboardStatus.setSecureDesktop(true);
                                }
                                break;
                            case 11:
                                if (SessionPresenterImpl.this.keyboardStatus != null) {
                                    SessionPresenterImpl.this.keyboardStatus.setSecureDesktop(false);
                                }
                                break;
                            case 12:
                                SessionPresenterImpl.this.view.showRemoteUserAccess(SessionPresenterImpl.this.getUacContext(), 4);
                                break;
                            case 13:
                                SessionPresenterImpl.this.uacPrompt.dismiss();
                                SessionPresenterImpl.this.view.dismissWaitUserAccessDialog();
                                break;
                            // Unlisted UAC statuses are ignored.
                            default:
                                break;
                        }
                        break;
                    }
                    case 120:
                        // The hint text is the current touch mode's label.
                        SessionPresenterImpl.this.utilsHelper.showTextWithBackground(SessionPresenterImpl.this.touchMode.toString(SessionPresenterImpl.this.context), R.drawable.hint_background);
                        break;
                    case 125:
                        SessionPresenterImpl.this.keyboardPresenter.setVisible(message.arg1 > 0);
                        break;
                    case 126:
                    case 127:
                        SessionPresenterImpl.this.view.onNetworkStateChanged(1);
                        break;
                    case 200:
                        SessionPresenterImpl.this.log.info("[{}] SESSION_EVENT_QUIT, result:{}",
                                SessionPresenterImpl.this.getLogTag(), Integer.valueOf(message.arg2));
                        SessionPresenterImpl.this.serviceConnector.stopSession(SessionPresenterImpl.this.sessionId);
                        break;
                    case 202:
                        // The view learns of the close before the service is asked to close the
                        // session.
                        SessionPresenterImpl.this.view.onSessionClosed(SessionPresenterImpl.this.sessionId);
                        SessionPresenterImpl.this.serviceConnector.removeSession(SessionPresenterImpl.this.sessionId);
                        break;
                    case 203: {
                        SessionPresenterImpl outer = SessionPresenterImpl.this;
                        outer.showSession(outer.serverBean, SessionPresenterImpl.this.sessionId);
                        break;
                    }
                    case 204:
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
                    case 213:
                        SessionPresenterImpl.this.widgetManager.reload();
                        break;
                    case 214:
                        // Any failure opening video settings, including a null
                        // displayManager, is dropped silently.
                        try {
                            SessionPresenterImpl.this.view.showPerformanceStatus(SessionPresenterImpl.this.displayManager.getVideoId(), SessionPresenterImpl.this.getSession());
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    case 215: {
                        SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            // The tracker records that quality was changed before the new value is
                            // requested. obj must be an Integer.
                            session.sessionTracker.setVideoQualityChanged(Boolean.TRUE);
                            session.getViewModel().setVideoQuality((Integer) message.obj);
                        }
                        break;
                    }
                    case 216: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            session.sessionTracker.setFpsChanged(Boolean.TRUE);
                            ((SessionDesktop) session).getViewModel().setFps((Integer) message.obj, false);
                        }
                        break;
                    }
                    case 217: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            com.galsario.remote.tracking.TrackingEvent event = com.galsario.remote.session.TrackingHelper.fpsEvent(session.sessionTracker);
                            Integer fps = (Integer) message.obj;
                            com.galsario.remote.tracking.TrackingEvent tracked = event.setValue(fps)
                                    .setState(SessionPresenterImpl.this.widgetController.getState());
                            // The tracking event is handed to the widget with a 3000 ms delay,
                            // carrying the widget's current state.
                            SessionPresenterImpl.this.widgetController.schedule(3000L, tracked);
                        }
                        break;
                    }
                    case 218:
                        // Any scheduled tracking event is cancelled before the panel mode changes.
                        SessionPresenterImpl.this.widgetController.cancel();
                        SessionPresenterImpl.this.setPanelMode(4);
                        break;
                    case 219: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setShowCursor((Boolean) message.obj);
                        }
                        break;
                    }
                    case 220:
                        SessionPresenterImpl.this.onClipboardSync((Boolean) message.obj);
                        break;
                    case 221:
                        SessionPresenterImpl.this.showRecordingPrompt();
                        break;
                    case 226:
                        SessionPresenterImpl.this.showRecordingOptions();
                        break;
                    case 227:
                        if (SessionPresenterImpl.this.toolbar != null) {
                            ((SessionToolbarView) SessionPresenterImpl.this.toolbar).refresh();
                        }
                        break;
                    case 228:
                        // The alert appears only when session flag 2 reads false.
                        // onRelativeMouseChanged keeps that flag current.
                        if (!BitSetUtils.getBitOrDefault(SessionPresenterImpl.this.sessionConfig.features, 2, true)) {
                            SessionPresenterImpl.this.view.showAlert(0, R.string.relative_mouse_unsupported);
                        }
                        break;
                    case 229:
                        // Only non-SOS sessions on plan 4 or 1 without business_team feature 32
                        // get the upgrade prompt; plan 1 passes true. Every other case falls
                        // through to the generic upgrade alert.
                        if (!SessionPresenterImpl.this.sessionConfig.isSos()) {
                            FeatureSet features = FeatureManager.getInstance().getFeatures();
                            if (!features.isEnabled("business_team", 32, false)
                                    && (features.getPlan() == 4 || features.getPlan() == 1)) {
                                SessionPresenterImpl.this.showUpgradePrompt(features.getPlan() == 1);
                                break;
                            }
                        }
                        SessionPresenterImpl.this.view.showAlert(R.string.upgrade_title, R.string.upgrade_message);
                        break;
                    case 230: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        // The mic permission is requested only when the mic controller is not
                        // already running.
                        if (session != null && !((SessionDesktop) session).micController.isRunning()) {
                            SessionPresenterImpl.this.requestMicPermission(session);
                        }
                        break;
                    }
                    case 231: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setKeyboardLocked(message.arg1 != 0);
                        }
                        break;
                    }
                    case 232: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            ((SessionDesktop) session).getViewModel().setMouseLocked(message.arg1 != 0);
                        }
                        break;
                    }
                    case 233: {
                        String title = SessionPresenterImpl.this.activity.getString(R.string.warning_title);
                        StringBuffer buffer = new StringBuffer();
                        // Warning code 1 adds the feature warning and code 2 the audio warning,
                        // one per line. Null and other codes are skipped. An empty list still
                        // shows the dialog with an empty message.
                        for (Integer warning : SessionPresenterImpl.this.warnings.items()) {
                            if (warning != null) {
                                int code = warning;
                                if (code != 1) {
                                    if (code == 2) {
                                        if (buffer.length() > 0) {
                                            buffer.append("\n");
                                        }
                                        buffer.append(SessionPresenterImpl.this.activity.getString(R.string.warning_audio_unsupported));
                                    }
                                } else {
                                    if (buffer.length() > 0) {
                                        buffer.append("\n");
                                    }
                                    buffer.append(String.format(SessionPresenterImpl.this.activity.getString(R.string.warning_feature_format),
                                            SessionPresenterImpl.this.activity.getString(R.string.warning_feature_name)));
                                }
                            }
                        }
                        SessionPresenterImpl.this.view.showMessage(title, buffer.toString());
                        break;
                    }
                    case 236: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            int level = message.arg1;
                            AudioFormat format = (AudioFormat) message.obj;
                            // The level goes to metrics only when the server reports feature op 6.
                            // The view model is updated regardless.
                            if (session.serverInfo.getFeatOp().has(6)) {
                                session.metrics.record(6, level);
                            }
                            ((SessionDesktop) session).getViewModel().setAudioQuality(format, level, false);
                        }
                        break;
                    }
                    case 237:
                        SessionPresenterImpl.this.onRemoteAudio(message.arg1 != 0, message.arg2);
                        break;
                    case 238:
                        SessionPresenterImpl.this.onCameraToggle((Boolean) message.obj);
                        break;
                    case 239: {
                        int mode = message.arg1;
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            // The combined mode is recorded once, then split into the route's mode
                            // and source.
                            session.metrics.record(10, com.galsario.remote.session.tracking.TrackingCodes.audioMode(mode));
                            SessionDesktop desktopSession = (SessionDesktop) session;
                            desktopSession.audioRoute.setMode(com.galsario.remote.session.toolbar.AudioModeCodec.toMode(mode));
                            desktopSession.audioRoute.setSource(com.galsario.remote.session.toolbar.AudioModeCodec.toSource(mode));
                        }
                        break;
                    }
                    case 240:
                        SessionPresenterImpl.this.setAudioRecording((Boolean) message.obj);
                        break;
                    case 241:
                        SessionPresenterImpl.this.updateAudioRecording((Boolean) message.obj);
                        break;
                    case 242:
                        SessionPresenterImpl.this.onRemoteWakeup((Boolean) message.obj);
                        break;
                    case 501:
                        if (!(Boolean) message.obj) {
                            // A false value releases and drops the bar. The next message 109
                            // rebuilds it and runs the guide check again.
                            SessionPresenterImpl.this.xpadBar.release();
                            SessionPresenterImpl.this.xpadBar = null;
                        }
                        break;
                    case 504: {
                        int action = message.arg1;
                        // arg1 0 expands the toolbar, 1 collapses and hides it, and other values
                        // are ignored.
                        if (action == 0) {
                            SessionPresenterImpl.this.toolbar.expand();
                        } else if (action == 1) {
                            SessionPresenterImpl.this.toolbar.collapse();
                            SessionPresenterImpl.this.toolbar.hide();
                        }
                        break;
                    }
                    case 505:
                        SessionPresenterImpl.this.view.showXpadHelp(SessionPresenterImpl.this.getXpadHelpItem());
                        break;
                    case 506:
                        SessionPresenterImpl.this.view.showXpadShortcuts();
                        break;
                    case 507:
                        SessionPresenterImpl.this.view.showXpadTriggerMode();
                        break;
                    case 508:
                        SessionPresenterImpl.this.showGamepadEditor(message.arg1, message.arg2);
                        break;
                    // Known codes with no action are listed so they skip the unsupported-message
                    // warning in the default branch.
                    case 509:
                        break;
                    case 510:
                        SessionPresenterImpl.this.view.showSessionOptions(SessionPresenterImpl.this.getSessionOptions());
                        break;
                    case 511:
                        SessionPresenterImpl.this.xpadPreferences.setGuideConfirmed(true);
                        break;
                    case 600:
                        if (WhiteboardConfig.enabled) {
                            SessionPresenterImpl.this.view.showWbProgress();
                        }
                        break;
                    case 601: {
                        SessionPresenterImpl.this.toolbar.collapse();
                        SessionPresenterImpl.this.toolbar.hide();
                        SessionPresenterImpl.this.trackpad.hide();
                        if (WhiteboardConfig.enabled) {
                            SessionPresenterImpl.this.view.dismissWbProgress();
                        }
                        SessionPresenterImpl.this.view.showWbHelp(true);
                        break;
                    }
                    case 602:
                    case 605:
                    case 606: {
                        if (SessionPresenterImpl.this.whiteboard != null && SessionPresenterImpl.this.whiteboard.isShowing()) {
                            try {
                                if (WhiteboardConfig.enabled) {
                                    SessionPresenterImpl.this.view.dismissWbProgress();
                                }
                            } catch (Exception e) {}
                            SessionPresenterImpl.this.whiteboard.hide();
                            if (SessionPresenterImpl.this.getSession() != null) {
                                SessionPresenterImpl.this.whiteboard.detachInput(((SessionDesktop) SessionPresenterImpl.this.getSession()).inputChannel);
                                SessionPresenterImpl.this.whiteboard.detachCursor(((SessionDesktop) SessionPresenterImpl.this.getSession()).cursorChannel);
                            }
                        }
                        String text = SessionPresenterImpl.this.context.getString(R.string.whiteboard_closed);
                        // 602 shows the generic closed text, 605 the closed-by-remote text and 606
                        // the timeout text. The whiteboard is detached first only if it is
                        // showing.
                        int what = message.what;
                        if (605 == what) {
                            text = SessionPresenterImpl.this.context.getString(R.string.whiteboard_closed_by_remote);
                        } else if (606 == what) {
                            text = SessionPresenterImpl.this.context.getString(R.string.whiteboard_closed_by_timeout);
                        }
                        SessionPresenterImpl.this.view.showControlTip(text);
                        break;
                    }
                    case 603:
                        SessionPresenterImpl.this.view.showWbHelp(false);
                        break;
                    case 604:
                    case 607:
                        break;
                    case 608:
                        new Bundle()
                                .putString("Message", (String) message.obj);
                        SessionPresenterImpl.this.view.onMessage((String) message.obj);
                        break;
                    case 609:
                        new Bundle()
                                .putString("Title", (String) message.obj);
                        break;
                    case 610:
                        // Arrow key and scroll bar toggles keep their toolbar checkboxes in step
                        // with visibility.
                        if (SessionPresenterImpl.this.cursorController.isShowing()) {
                            SessionPresenterImpl.this.cursorController.hide();
                            SessionPresenterImpl.this.toolbarSettings.arrowKeyItem().setChecked(false);
                            break;
                        }
                        SessionPresenterImpl.this.cursorController.show();
                        SessionPresenterImpl.this.toolbarSettings.arrowKeyItem().setChecked(true);
                        break;
                    case 611: {
                        // The layout is cleared, then rebuilt from each widget's default for the
                        // current orientation.
                        SessionPresenterImpl.this.widgetManager.reset();
                        int orientation = SessionPresenterImpl.this.context.getResources()
                                .getConfiguration().orientation;
                        SessionPresenterImpl.this.widgetManager.add(SessionPresenterImpl.this.cursorController.getLayout(orientation));
                        SessionPresenterImpl.this.widgetManager.add(SessionPresenterImpl.this.scrollBar.getLayout(orientation));
                        SessionPresenterImpl.this.widgetManager.add(SessionPresenterImpl.this.trackpad.getMouseButtons().left().getLayout(orientation));
                        SessionPresenterImpl.this.widgetManager.add(SessionPresenterImpl.this.trackpad.getMouseButtons().right().getLayout(orientation));
                        SessionPresenterImpl.this.keyboardPresenter.hide();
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
                                        SessionPresenterImpl.this.cursorController.moveTo((int) position.x, (int) position.y);
                                        continue;
                                    case SCOLLBAR:
                                        SessionPresenterImpl.this.scrollBar.moveTo((int) position.x, (int) position.y);
                                        continue;
                                    case MOUSELEFT:
                                    case MOUSERIGHT:
                                        SessionPresenterImpl.this.trackpad.moveButton(position.type, (int) position.x, (int) position.y);
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        }
                        break;
                    }
                    case 613:
                        if (SessionPresenterImpl.this.scrollBar.isShowing()) {
                            SessionPresenterImpl.this.scrollBar.hide();
                            SessionPresenterImpl.this.toolbarSettings.scrollBarItem().setChecked(false);
                            break;
                        }
                        SessionPresenterImpl.this.scrollBar.show();
                        SessionPresenterImpl.this.toolbarSettings.scrollBarItem().setChecked(true);
                        break;
                    case 614: {
                        boolean locked = message.arg1 == 1;
                        SessionPresenterImpl.this.playerView.getGesturePad().setZoomLocked(locked).apply();
                        break;
                    }
                    case 615:
                        if (SessionPresenterImpl.this.toolbarSettings != null) {
                            boolean atBottom = SessionPresenterImpl.this.toolbarSettings.isAtBottom();
                            boolean expanded = SessionPresenterImpl.this.toolbarSettings.isExpanded();
                            // 80 and 48 are Android Gravity.BOTTOM and Gravity.TOP. The toolbar
                            // height is used as the offset only while expanded; collapsed widgets
                            // sit flush at 0.
                            SessionPresenterImpl.this.view.setSessionMargin(atBottom ? 80 : 48,
                                    expanded ? SessionPresenterImpl.this.toolbar.getHeight() : 0);
                            SessionPresenterImpl.this.trackpad.setGravity(atBottom ? 80 : 48,
                                    expanded ? SessionPresenterImpl.this.toolbar.getHeight() : 0);
                            SessionPresenterImpl.this.playerView.getGesturePad()
                                    .setGravity(atBottom ? 80 : 48,
                                            expanded ? SessionPresenterImpl.this.toolbar.getHeight() : 0);
                            // The panel inset gets the toolbar height only when the toolbar is
                            // both at the bottom and expanded. Otherwise the inset is 0.
                            if (atBottom && expanded) {
                                SessionPresenterImpl.this.keyboardPresenter.setInset(101, SessionPresenterImpl.this.toolbar.getHeight());
                            } else {
                                SessionPresenterImpl.this.keyboardPresenter.setInset(101, 0);
                            }
                        }
                        break;
                    case 617: {
                        boolean panLocked = message.arg1 == 1;
                        SessionPresenterImpl.this.sessionStatus.setPanLocked(panLocked);
                        // Zoom stays off while pan is locked or the trackpad is visible.
                        boolean zoomEnabled = !panLocked && !SessionPresenterImpl.this.trackpad.isShowing();
                        SessionPresenterImpl.this.zoomControl.setZoomEnabled(zoomEnabled);
                        SessionPresenterImpl.this.playerView.getGesturePad().setPanLocked(panLocked).apply();
                        break;
                    }
                    case 618: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenterImpl.this.onBlankScreenRequest(enabled);
                        break;
                    }
                    case 619: {
                        boolean muted = (Boolean) message.obj;
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session instanceof SessionDesktop) {
                            ((SessionDesktop) session).getViewModel().setMuted(muted);
                            // The toolbar setting is written only when it differs from the
                            // requested mute. Non-desktop sessions ignore the message.
                            if (muted != SessionPresenterImpl.this.toolbarSettings.isMuted()) {
                                SessionPresenterImpl.this.toolbarSettings.setMuted(muted);
                            }
                        }
                        break;
                    }
                    case 620:
                        SessionPresenterImpl.this.onFullScreen((Boolean) message.obj);
                        break;
                    case 621:
                        SessionPresenterImpl.this.onRotation(message.arg1);
                        break;
                    case 622: {
                        String text;
                        String title;
                        if (((Integer) message.obj).intValue() == 0) {
                            text = SessionPresenterImpl.this.activity.getString(R.string.annotation_message_format,
                                    SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_pen));
                            title = SessionPresenterImpl.this.activity.getString(R.string.annotation_title_format,
                                    SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_pen));
                        } else {
                            text = SessionPresenterImpl.this.activity.getString(R.string.annotation_message_format,
                                    SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_laser));
                            title = SessionPresenterImpl.this.activity.getString(R.string.annotation_title_format,
                                    SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_laser));
                        }
                        SessionPresenterImpl.this.view.showMessage(title, text);
                        break;
                    }
                    case 623:
                        SessionPresenterImpl.this.view.showSharePicker(SessionPresenterImpl.this.getShareOptions());
                        break;
                    case 624: {
                        boolean enabled = (Boolean) message.obj;
                        SessionPresenterImpl.this.onGamepadToggle(enabled);
                        break;
                    }
                    case 625:
                        SessionPresenterImpl.this.onRemotePrint((Boolean) message.obj);
                        break;
                    case 626:
                        SessionPresenterImpl.this.view.showAlert(R.string.clipboard_title, R.string.quality_not_allowed);
                        break;
                    case 700:
                        SessionPresenterImpl.this.showChat();
                        break;
                    case 701: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        // The frame state is marked frozen before the notice shows, when a session
                        // has one.
                        if (session != null && session.getFrameState() != null) {
                            session.getFrameState().frozen = true;
                        }
                        SessionPresenterImpl.this.view.showFrozenNotice((String) message.obj, SessionPresenterImpl.this.getFreezeListener());
                        break;
                    }
                    case 702:
                        SessionPresenterImpl.this.view.showChatPicker(SessionPresenterImpl.this.getChatOptions());
                        break;
                    case 703:
                        SessionPresenterImpl.this.openShareDialog(0, 0);
                        break;
                    case 704:
                        SessionPresenterImpl.this.onVoiceCall((Boolean) message.obj);
                        break;
                    case 705:
                        SessionPresenterImpl.this.openShareDialog(4, 1);
                        break;
                    case 706:
                        SessionPresenterImpl.this.openShareDialog(5, 1);
                        break;
                    case 800: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            SessionDesktop desktopSession = (SessionDesktop) session;
                            // When the mic config requires permission, the system RECORD_AUDIO
                            // request runs and permissionObserver handles the result. Otherwise
                            // the mic starts directly.
                            if (flags.Flags.isSet(desktopSession.micController.getConfig().micPermission())) {
                                SessionPresenterImpl.this.permissionViewModel.request(SessionPresenterImpl.this.activity, 102,
                                        new com.galsario.remote.permission.PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"},
                                                102), false).observeForever(SessionPresenterImpl.this.permissionObserver);
                            } else {
                                desktopSession.micController.start(true);
                            }
                        }
                        break;
                    }
                    case 801: {
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            SessionDesktop desktopSession = (SessionDesktop) session;
                            boolean muted = flags.Flags.isSet(desktopSession.micController.getConfig().muted());
                            int focus = desktopSession.micController.getState().getFocus();
                            SessionPresenterImpl.this.log.trace("isMuted:{}, focus:{}",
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
                        BaseSession session = SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            ((SessionDesktop) session).micController.toggle();
                        }
                        break;
                    }
                    case 900: {
                        // Lock hints are shown in two steps; the follow-up hint is queued 500 ms
                        // after the first.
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
                return true;
            }
        };
        // The data source reads the Value fields when each getter is called, not when it is built.
        // It must not be queried before the assignments below have run, or a getter returns null.
        toolbarDataSource = new SessionToolbar.DataSource() {
            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.AudioResource> audioState() {
                return SessionPresenterImpl.this.audioState;
            }

            @Override
            public ToolbarResources.ValueNotifier<NetworkState> networkState() {
                return SessionPresenterImpl.this.networkState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.VideoResource> videoState() {
                return SessionPresenterImpl.this.videoState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarModel.SessionState> sessionState() {
                return SessionPresenterImpl.this.sessionState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarModel.DisplayModeState> displayModeState() {
                return SessionPresenterImpl.this.displayModeState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.TouchModeResource> touchModeState() {
                return SessionPresenterImpl.this.touchModeState;
            }

            @Override
            public ToolbarResources.ValueNotifier<Boolean> toggleState() {
                return SessionPresenterImpl.this.toggleState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.PairResource> syncState() {
                return SessionPresenterImpl.this.syncState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.FpsResource> fpsState() {
                return SessionPresenterImpl.this.fpsState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarModel.ConnectionState> connectionState() {
                return SessionPresenterImpl.this.connectionState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarModel.ChatState> chatState() {
                return SessionPresenterImpl.this.chatState;
            }

            @Override
            public ToolbarResources.ValueNotifier<ToolbarResources.AnnotationResource> annotationState() {
                return SessionPresenterImpl.this.annotationState;
            }
        };
        connectionState = new ToolbarResources.ValueNotifier<>();
        sessionState = new ToolbarResources.ValueNotifier<>();
        toggleState = new ToolbarResources.ValueNotifier<>();
        fpsState = new ToolbarResources.ValueNotifier<>();
        audioState = new ToolbarResources.ValueNotifier<>();
        annotationState = new ToolbarResources.ValueNotifier<>();
        videoState = new ToolbarResources.ValueNotifier<>();
        touchModeState = new ToolbarResources.ValueNotifier<>();
        syncState = new ToolbarResources.ValueNotifier<>();
        chatState = new ToolbarResources.ValueNotifier<>();
        networkState = new ToolbarResources.ValueNotifier<>();
        displayModeState = new ToolbarResources.ValueNotifier<>();
        toolbarActionEvents = new ToolbarResources.ValueNotifier<>();
        toolbarFlagState = new ToolbarResources.ValueNotifier<>();
        toolbarClickEvents = new ToolbarResources.ValueNotifier<>();
        planInfoState = new ToolbarResources.ValueNotifier<>();
        policyLimitState = new ToolbarResources.ValueNotifier<>();
        statusObserver = status -> presenter.onSessionStateChanged(status);
        remoteStatusObserver = status -> presenter.showHintMessage(status);
        fpsObserver = new Observer<FpsModel.Status>() {
            @Override
            public void onChanged(FpsModel.Status status) {
                SessionPresenterImpl.this.log.debug("[{}] fpsObs changed:{}", SessionPresenterImpl.this.getLogTag(), status);
                int errorCode = status.getErrorCode();
                // Error feedback appears only when silent is exactly FALSE. A null silent shows
                // nothing, the same as TRUE.
                if (errorCode != 0 && Boolean.FALSE.equals(status.silent)) {
                    Resources resources = SessionPresenterImpl.this.context.getResources();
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
                                SessionPresenterImpl.this.view.showToast(title);
                            }
                        } else {
                            SessionPresenterImpl.this.view.showMessage(title, resources.getString(R.string.quality_change_failed));
                        }
                    } else {
                        SessionPresenterImpl.this.view.showMessage(title, resources.getString(R.string.quality_not_allowed));
                    }
                }
                // The toolbar follows the model only after a request settles (idle) to a value
                // different from what was asked, and only when not silent.
                if (status.phase == FpsModel.Phase.IDLE && ValueUtils.isChanged(status.requested, status.current) && status.current != null && Boolean.FALSE.equals(status.silent)) {
                    SessionPresenterImpl.this.toolbarSettings.setFps(status.current);
                }
                // SOS sessions pass a plan FPS limit of 0 to the toolbar state. Other sessions
                // take the limit from the current feature set.
                int fpsLimit = !SessionPresenterImpl.this.sessionConfig.isSos() ? FeatureManager.getInstance().getFeatures().getFpsLimit() : 0;
                SessionPresenterImpl.this.fpsState.onValue(new ToolbarResources.FpsResource(FpsModel.Phase.LOADING == status.phase, status.requested, status.current,
                        status.limit, status.max, fpsLimit));
                // When current exceeds limit, FPS is forced down to exactly the limit. For
                // example, current 60 and limit 30 call setFps(30, true). A null current or a null
                // session skips it.
                if (status.limit != null) {
                    Integer current = status.current;
                    if (current != null && current.intValue() > status.limit.intValue()) {
                        SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                        if (session != null) {
                            SessionPresenterImpl.this.log.info("[{}] Try to force downgrade the FPS from {} to {} due to policy limitation",
                                    SessionPresenterImpl.this.getLogTag(), status.current, status.limit);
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
                SessionPresenterImpl.this.log.trace("on audio quality changed:{}", status);
                int errorCode = status.getErrorCode();
                if (errorCode != 0 && Boolean.FALSE.equals(status.silent)) {
                    AudioQuality requested = AudioQuality.fromFormat(status.requested, null);
                    Resources resources = SessionPresenterImpl.this.context.getResources();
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
                            String title = requested != null
                                    ? resources.getString(R.string.audio_quality_title) + " - " + resources.getString(requested.labelRes)
                                    : resources.getString(R.string.audio_quality_title);
                            SessionPresenterImpl.this.view.showMessage(title, resources.getString(R.string.quality_change_failed));
                        }
                    } else {
                        String title = requested != null ? resources.getString(R.string.audio_quality_title) + " - " + resources.getString(requested.labelRes)
                                : resources.getString(R.string.audio_quality_title);
                        SessionPresenterImpl.this.view.showMessage(title, resources.getString(R.string.quality_not_allowed));
                    }
                }
                AudioQualityModel.Phase phase = status.phase;
                AudioQualityModel.Phase idle = AudioQualityModel.Phase.IDLE;
                if (phase == idle && ValueUtils.isChanged(status.requested, status.current)) {
                    // An unrecognised current format is treated as MEDIUM for the toolbar. The
                    // setting is written only when its level differs.
                    AudioQuality current = AudioQuality.fromFormat(status.current, AudioQuality.MEDIUM);
                    if (current.level != SessionPresenterImpl.this.toolbarSettings.getAudioQuality()) {
                        SessionPresenterImpl.this.toolbarSettings.setAudioQuality(current.level);
                    }
                }
                SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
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
                    SessionPresenterImpl.this.audioState.onValue(new ToolbarResources.AudioResource(status.phase == AudioQualityModel.Phase.LOADING, status.requested,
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
                                    SessionPresenterImpl.this.log.info("[{}] Try to force downgrade the Audio Quality from {} to {} due to policy limitation",
                                            SessionPresenterImpl.this.getLogTag(), Integer.valueOf(current.level), Integer.valueOf(allowed.level));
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
                        int audioQuality = SessionPresenterImpl.this.toolbarSettings.getAudioQuality();
                        boolean hasAudio2 = SessionPresenterImpl.this.serverInfo.getFeatOp().has(6);
                        if (hasAudio2 && session != null) {
                            SessionPresenterImpl.this.log.trace("Try to apply the in-session audio quality settings: audioQuality:{}, hasAudio2:{}",
                                    Integer.valueOf(audioQuality), Boolean.valueOf(hasAudio2));
                            // An unknown saved level falls back to MEDIUM rather than skipping the
                            // apply.
                            AudioQuality quality = AudioQuality.fromLevel(audioQuality, AudioQuality.MEDIUM);
                            session.getViewModel().setAudioQuality(quality.format, quality.level, true);
                        }
                        boolean muted = SessionPresenterImpl.this.toolbarSettings.isMuted();
                        SessionPresenterImpl.this.log.trace("Try to apply the in-session audio mute settings: isMute:{}",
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
                SessionPresenterImpl.this.log.trace("on video quality changed:{}", status);
                if (status == null) {
                    return;
                }
                int errorCode = status.getErrorCode();
                if (errorCode != 1) {
                    if (errorCode == 2) {
                        SessionPresenterImpl.this.view.showAlert(R.string.video_quality_title, R.string.quality_change_failed);
                    }
                } else {
                    SessionPresenterImpl.this.view.showAlert(R.string.video_quality_title, R.string.quality_not_allowed);
                }
                if (status.phase == VideoQualityModel.Phase.IDLE) {
                    Integer requested = status.requested;
                    // The toolbar is corrected only when a settled request ended at a different
                    // value. It is written only when the request differs from what the toolbar
                    // would show.
                    if (requested != null && ValueUtils.isChanged(requested, status.current)) {
                        int stored = (Integer) SessionPresenterImpl.this.preferenceStore.get(9, 0);
                        int quality = SessionPresenterImpl.this.toolbarSettings.getVideoQuality(stored);
                        if (status.requested.intValue() != quality) {
                            SessionPresenterImpl.this.toolbarSettings.setVideoQuality(status.requested);
                        }
                    }
                }
                FeatureSet features = FeatureManager.getInstance().getFeatures();
                QualityPolicy policy = new QualityPolicy(features).setSos(SessionPresenterImpl.this.sessionConfig.isSos()).setSessionKind(SessionPresenterImpl.this.sessionConfig.getSessionKind());
                boolean supported = FeatureManager.getInstance().getFeatures().isSupported(9);
                boolean adjustable = policy.getFlags().has(0);
                int qualityLimit;
                int defaultQuality;
                // SOS sessions always report default 0 and limit 0. Other sessions report the plan
                // limit only when quality is not adjustable, and 0 otherwise.
                if (!SessionPresenterImpl.this.sessionConfig.isSos()) {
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
                SessionPresenterImpl.this.videoState.onValue(new ToolbarResources.VideoResource(status.phase
                        == VideoQualityModel.Phase.LOADING, status.requested, status.current, supported, defaultQuality, qualityLimit));
                // With no pending request, the saved video quality (preference 9, default 0, run
                // through the toolbar settings) is applied when it differs from current. This
                // unboxes current, so current must be set whenever requested is null.
                if (status.requested == null) {
                    int stored = (Integer) SessionPresenterImpl.this.preferenceStore.get(9, 0);
                    int quality = SessionPresenterImpl.this.toolbarSettings.getVideoQuality(stored);
                    if (quality != status.current.intValue()) {
                        QualityFlags qualityFlags = null;
                        // A failure reading the quality settings leaves qualityFlags null, and
                        // null counts as allowed. The policy's adjustable flag must still be set.
                        try {
                            qualityFlags = com.galsario.remote.service.ServiceLocator.get().getSettings().getQuality().getFlags(SessionPresenterImpl.this.sessionConfig.isSos());
                        } catch (Exception e) {}
                        if ((qualityFlags == null || qualityFlags.has(0)) && adjustable) {
                            SessionPresenterImpl.this.log.trace("Try to apply the in-session video quality settings: videoQuality:{}",
                                    Integer.valueOf(quality));
                            SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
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
                if (SessionPresenterImpl.this.recorderCallback.get().busy) {
                    // Toast duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(SessionPresenterImpl.this.context, R.string.recording_in_progress, 1).show();
                    return;
                }
                if (!SessionPresenterImpl.this.recorderCallback.get().busy) {
                    SessionPresenterImpl.this.showRecordingOptions();
                } else {
                    try {
                        Toast.makeText(SessionPresenterImpl.this.context, SessionPresenterImpl.this.context.getResources().getString(R.string.recording_in_progress), 1).show();
                    } catch (Exception e) {
                        SessionPresenterImpl.this.log.warn("Exception:\n", e);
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
                        SessionPresenterImpl.this.recordingIndicator.hide();
                        SessionPresenterImpl.this.sessionStatus.setRecording(false);
                        SessionPresenterImpl.this.log.trace("Recording success, outputs:{}", resource.data.outputs);
                        // Output files are matched by the account user name with '.', '@' and
                        // spaces turned into '_'. For example, "a.b@c d" becomes "a_b_c_d". Only
                        // mp4 files with that prefix are exported from the output to the target
                        // directory.
                        String[] prefixes = {((com.galsario.remote.RemoteApp) SessionPresenterImpl.this.context.getApplicationContext()).getAccount().userName
                                .replaceAll("[.@ ]", "_")};
                        String[] extensions = {"mp4"};
                        com.galsario.remote.video.recorder.RecordingExporter.Filter filter = new com.galsario.remote.video.recorder.RecordingExporter.Filter(extensions,
                                prefixes);
                        RecorderConfig config = SessionPresenterImpl.this.recorderCallback.get();
                        new com.galsario.remote.video.recorder.RecordingExporter(null, config.outputDir, config.targetDir, filter).run();
                        break;
                    }
                    case ERROR:
                        SessionPresenterImpl.this.recordingIndicator.hide();
                        SessionPresenterImpl.this.sessionStatus.setRecording(false);
                        SessionPresenterImpl.this.log.trace("Recording failed, error:{}", Integer.valueOf(resource.data.error));
                        // A failed recording hides the indicator and reopens the options so the
                        // user can retry.
                        SessionPresenterImpl.this.showRecordingOptions();
                        break;
                    case RUNNING: {
                        // The indicator is shown from the recording's start time, so elapsed time
                        // survives repeated RUNNING updates.
                        SessionPresenterImpl.this.recordingIndicator.show(SessionPresenterImpl.this.context, SessionPresenterImpl.this.playerView, view -> onIndicatorClick(view), resource.data.startTime);
                        SessionPresenterImpl.this.sessionStatus.setRecording(true);
                        break;
                    }
                    default:
                        SessionPresenterImpl.this.log.warn("[{}] Unknown recording status:{}", SessionPresenterImpl.this.getLogTag(), resource.status);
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
                    Toast.makeText(SessionPresenterImpl.this.activity, R.string.recording_error, 1).show();
                    if (SessionPresenterImpl.this.getSession() != null) {
                        ((SessionDesktop) SessionPresenterImpl.this.getSession()).getViewModel().clearRecordingError();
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
                SessionPresenterImpl.this.displayModeState.onValue(state);
            }
        };
        gamepadSelectListener = new XpadHelpDialog.HelpItem() {
            @Override
            public void onSelected(int which, int value) {
                // A picker selection always opens the editor with arg1 2 and arg2 1, whatever was
                // selected.
                Message message = SessionPresenterImpl.this.handler.obtainMessage(508);
                message.arg1 = 2;
                message.arg2 = 1;
                message.sendToTarget();
            }

            @Override
            public void onShown() {}

            // Cancelling either gamepad dialog sends 109, which toggles the gamepad bar.
            @Override
            public void onCancel() {
                SessionPresenterImpl.this.handler.obtainMessage(109).sendToTarget();
            }
        };
        gamepadCancelListener = new XpadHelpDialog.HelpItem() {
            @Override
            public void onSelected(int which, int value) {
                SessionPresenterImpl.this.handler.obtainMessage(109).sendToTarget();
            }

            @Override
            public void onShown() {}

            @Override
            public void onCancel() {
                SessionPresenterImpl.this.handler.obtainMessage(109).sendToTarget();
            }
        };
        // Every listener above posts through handler, but reads the field only when its callback
        // fires. No callback may run before this assignment.
        handler = new SessionEventHandler(handlerCallback);
        toolbarVisibilityListener = new SessionToolbar.OverlayListener() {
            @Override
            public void onOverlayChanged(SessionToolbar sessionToolbar, boolean visible) {
                sessionToolbar.getHeight();
            }
        };
        transferPermission = new com.galsario.remote.bean.TransferPermission();
        featureObserver = new Observer<FeatureSet>() {
            @Override
            public void onChanged(FeatureSet features) {
                boolean sos = SessionPresenterImpl.this.sessionConfig.isSos();
                // RMM accounts and SOS sessions can never upload. Downloads depend on rmm_team 4,
                // feature 4 or business_team 4 in turn, and business uploads on business_team 22.
                // Observers are notified after every update.
                if (features != null) {
                    if (com.galsario.remote.login.LoginManager.getInstance(null).isRmm()) {
                        SessionPresenterImpl.this.transferPermission.setUploadAllowed(false);
                        SessionPresenterImpl.this.transferPermission.setDownloadAllowed(features.isEnabled("rmm_team", 4, false));
                    } else if (sos) {
                        SessionPresenterImpl.this.transferPermission.setUploadAllowed(false);
                        SessionPresenterImpl.this.transferPermission.setDownloadAllowed(features.has(4));
                    } else {
                        SessionPresenterImpl.this.transferPermission.setUploadAllowed(features.isEnabled("business_team", 22, false));
                        SessionPresenterImpl.this.transferPermission.setDownloadAllowed(features.isEnabled("business_team", 4, false));
                    }
                    SessionPresenterImpl.this.log.trace(SessionPresenterImpl.this.transferPermission.toString());
                    SessionPresenterImpl.this.transferPermission.notifyObservers();
                    SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                    if (session != null) {
                        // The audio limit is refreshed from policy on each feature change. A null
                        // policy clears the limit.
                        AudioPolicy audioPolicy = new QualityPolicy(features).setSos(SessionPresenterImpl.this.sessionConfig.isSos()).setSessionKind(SessionPresenterImpl.this.sessionConfig.getSessionKind()).getAudioPolicy();
                        session.getViewModel().setAudioLimit(audioPolicy != null ? audioPolicy.limit : null);
                    }
                }
            }
        };
        videoHelper = new VideoHost() {
            @Override
            @UiThread
            public void addOutput(com.galsario.remote.video.VideoFrameListener stream) {
                SessionPresenterImpl.this.log.trace("");
                if (stream != null) {
                    SessionPresenterImpl.this.view.addSessionView(stream.getView());
                }
            }

            @Override
            @UiThread
            public void removeOutput(com.galsario.remote.video.VideoFrameListener stream) {
                SessionPresenterImpl.this.log.trace("");
                if (stream == null) {
                    return;
                }
                SessionPresenterImpl.this.view.removeSessionViewSafe(stream.getView());
            }

            @Override
            public Context getContext() {
                return SessionPresenterImpl.this.context;
            }
        };
        serviceListener = new com.galsario.remote.service.EmptyClientCallback();
        mediaListener = new PlayerListener();
        sessionListener = new SessionEventListener();
        sessionStopListener = new com.galsario.remote.session.builder.SessionStopNotifier.Listener() {
            private void handleStop(int reason) {
                // The toolbar store is cleared before onSessionStopped runs, both on the handler
                // thread.
                SessionPresenterImpl.this.toolbarStore.clear();
                SessionPresenterImpl.this.onSessionStopped(reason);
            }

            @Override
            public void onStop(int reason) {
                SessionPresenterImpl.this.log.trace("reason:{}", Integer.valueOf(reason));
                SessionPresenterImpl.this.handler.post(() -> handleStop(reason));
            }
        };
        pendingRecording = false;
        serviceConnector = new ClientServiceConnection() {
            @Override
            public void onClientReady(com.galsario.remote.service.ClientServiceApi binder) {
                binder.registerClient(SessionPresenterImpl.this.serviceListener);
                binder.registerSessionListener(SessionPresenterImpl.this.sessionListener);
                // Channels and input are attached under the current sessionId as soon as the
                // service binds, before the session lookup.
                SessionPresenterImpl.this.channelManager.attach(SessionPresenterImpl.this.sessionId, binder);
                SessionPresenterImpl.this.inputHandler.bindSession(SessionPresenterImpl.this.sessionId, binder);
                SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                SessionPresenterImpl.this.log.trace("this:{}, session:{}", SessionPresenterImpl.this, session);
                if (session != null) {
                    SessionPresenterImpl.this.sessionConfig = session.params;
                    BitSet sessionFlags = SessionPresenterImpl.this.sessionConfig.features;
                    // Warning 1 is cleared only when flags 18 and 19 both read true. The same pair
                    // drives the sync toolbar state.
                    if (BitSetUtils.getBitOrDefault(sessionFlags, 18, true)
                            && BitSetUtils.getBitOrDefault(sessionFlags, 19, true)) {
                        SessionPresenterImpl.this.warnings.remove(1);
                    } else {
                        SessionPresenterImpl.this.warnings.add(1);
                    }
                    SessionPresenterImpl.this.syncState.onValue(new ToolbarResources.PairResource(BitSetUtils.getBitOrDefault(sessionFlags,
                            18, true), BitSetUtils.getBitOrDefault(sessionFlags, 19, true)));
                }
                if (SessionPresenterImpl.this.toolbarSettings != null) {
                    // The saved FPS (preference 8, default 30) and the cursor setting are pushed
                    // to the session on every connect.
                    int stored = (Integer) SessionPresenterImpl.this.preferenceStore.get(8, 30);
                    int fps = SessionPresenterImpl.this.toolbarSettings.getFps(stored);
                    SessionPresenterImpl.this.log.trace("Try to apply the in-session video FPS settings FPS:{}, show cursor:{}",
                            Integer.valueOf(fps), Boolean.valueOf(SessionPresenterImpl.this.toolbarSettings.isShowCursor()));
                    if (session != null) {
                        session.getViewModel().setFps(fps, true);
                        session.getViewModel().setShowCursor(SessionPresenterImpl.this.toolbarSettings.isShowCursor());
                    }
                }
                SessionPresenterImpl.this.log.trace("session:{}, mSessionId:{}", session, Long.valueOf(SessionPresenterImpl.this.sessionId));
                // The not-found error is skipped only for sessionId 0. Any other id with no
                // matching session reports SESSION_NOT_FOUND, including the initial -1.
                if (session == null && SessionPresenterImpl.this.sessionId != 0L) {
                    SessionPresenterImpl.this.view.onSessionLost(SessionPresenterImpl.this.sessionId, null, com.galsario.remote.session.builder.SessionEof.ERROR_EOF);
                }
                if (session != null) {
                    WatermarkInfo watermark = session.getWatermark();
                    FeatureSet features = FeatureManager.getInstance().getFeatures();
                    boolean watermarkAllowed = session.params.isSos() ? features.has(37) : features.isEnabled("business_team", 36, false);
                    // The watermark is added once, at child index 0 so it draws behind the other
                    // player layers, and sized MATCH_PARENT (-1) in both directions. It is added
                    // only when app flag 18 is set and the plan allows it. Any failure is logged
                    // and the session continues.
                    if ((Boolean) SessionPresenterImpl.this.settings.get(18) && watermark != null && watermarkAllowed && SessionPresenterImpl.this.watermarkLayout == null) {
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
                    RecorderConfig config = SessionPresenterImpl.this.recorderCallback.get();
                    boolean canRecord = SessionPresenterImpl.this.serverBean.hasCapability(4);
                    // Auto start records only on servers reporting capability 4. It goes through
                    // message 116 like a manual toggle.
                    if (config.autoStart && canRecord) {
                        SessionPresenterImpl.this.handler.sendMessage(SessionPresenterImpl.this.handler.obtainMessage(116, Boolean.TRUE));
                    }
                    if (SessionPresenterImpl.this.pendingRecording) {
                        SessionPresenterImpl.this.startRecording();
                    }
                }
                // A session that is already gone or stopped is pushed through onSessionUpdate here
                // instead of waiting for the service to report it. The session passed in may be
                // null.
                if (session == null || session.status == BaseSession.SessionStatus.STATUS_SESSION_STOP) {
                    SessionPresenterImpl.this.log.warn("[{}] session already removed or stopped, not need to wait onSessionUpdate avoid race condition",
                            SessionPresenterImpl.this.getLogTag());
                    SessionPresenterImpl.this.sessionListener.onSessionChange(SessionPresenterImpl.this.sessionId, BaseSession.SessionStatus.STATUS_SESSION_STOP, session);
                }
            }

            @Override
            public void onClientLost(com.galsario.remote.service.ClientServiceApi binder) {
                SessionPresenterImpl.this.log.trace("this:{}", SessionPresenterImpl.this);
                if (binder != null) {
                    binder.unregisterClient(SessionPresenterImpl.this.serviceListener);
                    binder.unregisterSessionListener(SessionPresenterImpl.this.sessionListener);
                    SessionPresenterImpl.this.channelManager.detach(SessionPresenterImpl.this.sessionId, binder);
                    SessionPresenterImpl.this.inputHandler.unbindSession(SessionPresenterImpl.this.sessionId, binder);
                }
            }

            @Override
            public void onClientUnbinding(com.galsario.remote.service.ClientServiceApi binder) {
                SessionPresenterImpl.this.log.trace("");
                if (binder != null) {
                    binder.unregisterClient(SessionPresenterImpl.this.serviceListener);
                    binder.unregisterSessionListener(SessionPresenterImpl.this.sessionListener);
                    SessionPresenterImpl.this.channelManager.detach(SessionPresenterImpl.this.sessionId, binder);
                    SessionPresenterImpl.this.inputHandler.unbindSession(SessionPresenterImpl.this.sessionId, binder);
                    SessionPresenterImpl outer = SessionPresenterImpl.this;
                    outer.detachSession(outer.sessionId, SessionPresenterImpl.this.getSession());
                }
            }
        };
        sessionCallback = new com.galsario.remote.session.mvp.presenter.SessionCallback() {
            private void applyDrawing(boolean enabled) {
                SessionPresenterImpl.this.sessionStatus.setDrawing(enabled);
                SessionPresenterImpl.this.playerView.getGesturePad().setDrawing(enabled).apply();
            }

            private void applyLocked() {
                SessionPresenterImpl.this.sessionStatus.setLocked(true);
                SessionPresenterImpl.this.playerView.getGesturePad().setLocked(true).apply();
            }

            @Override
            public void onDrawingChanged(boolean enabled) {
                SessionPresenterImpl.this.handler.post(() -> applyDrawing(enabled));
            }

            @Override
            public void onKeyLockChanged(int state) {
                BaseSession session = SessionPresenterImpl.this.getSession();
                if (session != null) {
                    ServerBean server = session.serverBean;
                    if (server != null && session instanceof SessionDesktop && server.isMobile()) {
                        SessionPresenterImpl.this.lockIndicator.setLocked(state == 1);
                    }
                }
            }

            @Override
            public void onAutoLoginChanged(boolean enabled) {
                SessionPresenterImpl.this.log.trace("");
                SessionPresenterImpl.this.handler.obtainMessage(114, enabled ? 1 : 0, 0).sendToTarget();
            }

            @Override
            public void onRelativeMouseChanged(boolean enabled) {
                SessionPresenterImpl.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SessionPresenterImpl.this.sessionConfig.features.set(2, enabled);
                        SessionPresenterImpl.this.sessionStatus.setRelativeMouse(enabled);
                        if (!enabled) {
                            // With relative mouse off, mouse input is throttled to 65 ms; with it
                            // on, there is no interval.
                            SessionPresenterImpl.this.inputHandler.setKeyInterval(65L);
                        } else {
                            SessionPresenterImpl.this.inputHandler.setKeyInterval(0L);
                        }
                    }
                });
            }

            @Override
            public void onHideKeyboard(PanelManager.KeyboardRequest request) {
                Message message = SessionPresenterImpl.this.handler.obtainMessage(112);
                message.obj = request;
                message.sendToTarget();
            }

            @Override
            public void onShowKeyboard(PanelManager.KeyboardRequest request) {
                Message message = SessionPresenterImpl.this.handler.obtainMessage(111);
                message.obj = request;
                message.sendToTarget();
            }

            @Override
            public void onLocked() {
                SessionPresenterImpl.this.handler.post(() -> applyLocked());
            }

            @Override
            public void onBlankScreenChanged(boolean enabled) {
                SessionPresenterImpl.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flag 7 and the status change even with no session; the view model is
                        // updated only when one exists.
                        SessionPresenterImpl.this.sessionConfig.features.set(7, enabled);
                        SessionPresenterImpl.this.sessionStatus.setBlankScreen(enabled);
                        SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                        if (session == null) {
                            return;
                        }
                        session.getViewModel().setBlankScreen(enabled);
                    }
                });
            }

            @Override
            public void onUacStatus(int status) {
                SessionPresenterImpl.this.handler.obtainMessage(119, status, 0).sendToTarget();
            }

            @Override
            public void onCapsLock(int state) {
                BaseSession session = SessionPresenterImpl.this.getSession();
                if (SessionPresenterImpl.this.keyboardStatus != null && session != null) {
                    ServerBean server = session.serverBean;
                    if (server != null && session instanceof SessionDesktop && server.isMobile()) {
                        // Caps and Num Lock changes are shown only for desktop sessions on mobile
                        // servers, and only when the keyboard status widget exists.
                        SessionPresenterImpl.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SessionPresenterImpl.this.keyboardStatus.setCapsLock(state == 1);
                            }
                        });
                    }
                }
            }

            @Override
            public void onNumLock(int state) {
                BaseSession session = SessionPresenterImpl.this.getSession();
                if (SessionPresenterImpl.this.keyboardStatus != null && session != null) {
                    ServerBean server = session.serverBean;
                    if (server != null && session instanceof SessionDesktop && server.isMobile()) {
                        SessionPresenterImpl.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                SessionPresenterImpl.this.keyboardStatus.setNumLock(state == 1);
                            }
                        });
                    }
                }
            }
        };
        noticeListener = new com.galsario.remote.session.mvp.presenter.SessionListeners.NoticeListener() {
            @Override
            public void onNotice(com.galsario.remote.bean.ServerMessages.Notice notice) {
                SessionPresenterImpl.this.log.trace("");
            }
        };
        requestListener = new com.galsario.remote.session.mvp.presenter.SessionListeners.RequestListener() {
            @Override
            public void onRequest(com.galsario.remote.bean.ServerMessages.Request request) {
                SessionPresenterImpl.this.log.trace("");
            }
        };
        commandModeListener = new Whiteboard.CommandModeListener() {
            @Override
            public void onMouseCommandMode(boolean enabled) {
                BaseSession session = SessionPresenterImpl.this.getSession();
                if (session == null) {
                    return;
                }
                // Command modes go to the session as option value 1 or 0. With no session the
                // change is dropped.
                session.setOption(ClientService.CommandOption.OPT_ENABLE_MOUSE_CMD_MODE, enabled ? 1 : 0);
            }

            @Override
            public void onKeyboardCommandMode(boolean enabled) {
                BaseSession session = SessionPresenterImpl.this.getSession();
                if (session == null) {
                    return;
                }
                session.setOption(ClientService.CommandOption.OPT_ENABLE_KBD_CMD_MODE, enabled ? 1 : 0);
            }
        };
        videoOutputObserver = new Observer<VideoOutputState>() {
            @Override
            public void onChanged(VideoOutputState state) {
                SessionPresenterImpl.this.log.trace("videoObserver, resource:{}", state);
                if (state == null) {
                    return;
                }
                SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                if (session == null) {
                    return;
                }
                try {
                    int videoId = SessionPresenterImpl.this.displayManager.getVideoId();
                    com.galsario.remote.video.output.VideoOutput output = session.getVideoOutput(videoId);
                    if (output == null) {
                        return;
                    }
                    switch (state.status) {
                        case IDLE:
                        case STOPPED: {
                            com.galsario.remote.video.Renderer renderer = output.getRenderer();
                            // An existing renderer is kept. A new one is created only when the
                            // output has none, so INIT and STOPPED can repeat without replacing
                            // it.
                            output.setRenderer(renderer == null ? com.galsario.remote.video.RendererFactory.create(SessionPresenterImpl.this.context) : renderer);
                            break;
                        }
                        case STARTED: {
                            SessionPresenterImpl outer = SessionPresenterImpl.this;
                            outer.dispatchVideoState(outer.sessionId, videoId, SessionPresenterImpl.this.videoHelper);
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
                SessionPresenterImpl.this.log.debug("[{}] annotationObs changed:{}", SessionPresenterImpl.this.getLogTag(), status);
                if (status == null) {
                    return;
                }
                Integer requested = status.requested;
                Integer current = status.current;
                SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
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
                            SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_annotation_laser, R.drawable.hint_background);
                        } else {
                            SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_annotation_pen, R.drawable.hint_background);
                        }
                        if (SessionPresenterImpl.this.modeController != null) {
                            SessionPresenterImpl.this.modeController.observeMode(5);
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
                                text = SessionPresenterImpl.this.activity.getString(R.string.annotation_end_message_format, SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_pen));
                                title = SessionPresenterImpl.this.activity.getString(R.string.annotation_end_title_format, SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_pen));
                            } else if (2 == previous) {
                                text = SessionPresenterImpl.this.activity.getString(R.string.annotation_end_message_format, SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_laser));
                                title = SessionPresenterImpl.this.activity.getString(R.string.annotation_end_title_format, SessionPresenterImpl.this.activity.getString(R.string.annotation_mode_laser));
                            } else {
                                SessionPresenterImpl.this.log.warn("[{}] annotationObs unhandled UNAVAILABLE due to lastMode:{}",
                                        SessionPresenterImpl.this.getLogTag(), Integer.valueOf(lastMode));
                                text = "";
                                title = "";
                            }
                            if (!TextUtils.isEmpty(text) || !TextUtils.isEmpty(title)) {
                                SessionPresenterImpl.this.view.showMessage(title, text);
                            }
                        }
                        if (SessionPresenterImpl.this.modeController != null) {
                            // Leaving annotation restores the touch mode only if the controller is
                            // still in mode 5, and only to mode 1 or 2. View-only always wins and
                            // forces mode 4.
                            if (ViewOnlyMode.isEnabled(viewOnlyMode)) {
                                SessionPresenterImpl.this.modeController.observeMode(4);
                            } else {
                                Integer lastTouchMode = SessionPresenterImpl.this.modeController.getLastMode();
                                Integer gestureMode = (Integer) SessionPresenterImpl.this.modeController.getMode().getValue();
                                if (Integer.valueOf(5).equals(gestureMode)) {
                                    if (lastTouchMode != null && 1 == lastTouchMode.intValue()) {
                                        SessionPresenterImpl.this.modeController.observeMode(1);
                                    } else if (lastTouchMode != null && 2 == lastTouchMode.intValue()) {
                                        SessionPresenterImpl.this.modeController.observeMode(2);
                                    }
                                } else {
                                    SessionPresenterImpl.this.log.warn("What touchMode should to set");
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
                    session.metrics.record(12, SessionPresenterImpl.this.getTrackingStatus(session, false));
                }
                ToolbarResources.AnnotationResource state = new ToolbarResources.AnnotationResource(status.phase
                        == AnnotationModel.Phase.LOADING, requested, current, viewOnlyMode);
                SessionPresenterImpl.this.annotationState.onValue(state);
            }
        };
        viewOnlyObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenterImpl.this.log.trace("viewOnlyObs: status:{}", mode);
                SessionDesktop session = (SessionDesktop) SessionPresenterImpl.this.getSession();
                if (session == null) {
                    return;
                }
                // A null mode means no view-only state is known yet, and the default from
                // preferences is applied. Mobile servers are never view-only. Others read key 13
                // for SOS or 12 otherwise, default TRUE, and view-only is the negation of that
                // value.
                if (mode == null) {
                    boolean viewOnly = !SessionPresenterImpl.this.serverBean.isMobile()
                            ? !((Boolean) SessionPresenterImpl.this.preferenceStore.get(SessionPresenterImpl.this.sessionConfig.isSos() ? 13 : 12, Boolean.TRUE)).booleanValue() : false;
                    session.getViewModel().setViewOnly(viewOnly);
                    SessionPresenterImpl.this.log.trace("viewOnlyObs: null viewonly mode, Load app's default setting");
                    return;
                }
                boolean viewOnly = ViewOnlyMode.isEnabled(mode);
                if (SessionPresenterImpl.this.modeController != null) {
                    // Leaving view-only restores the controller's last touch mode when it was 1 or
                    // 2. Any other last mode only logs, leaving the gesture controller unchanged.
                    if (!viewOnly) {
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
                SessionPresenterImpl.this.sessionStatus.setViewOnly(viewOnly);
                session.metrics.record(12, SessionPresenterImpl.this.getTrackingStatus(session, false));
                AnnotationModel.Status annotation = session.getViewModel().annotationState.getValue();
                // The annotation toolbar state is rebuilt with the new view-only mode so the
                // toolbar sees both together. With no annotation status it shows idle with no
                // modes.
                if (annotation != null) {
                    ToolbarResources.AnnotationResource state = new ToolbarResources.AnnotationResource(annotation.phase
                            == AnnotationModel.Phase.LOADING, annotation.requested, annotation.current, mode);
                    SessionPresenterImpl.this.annotationState.onValue(state);
                } else {
                    SessionPresenterImpl.this.annotationState.onValue(new ToolbarResources.AnnotationResource(false, null, null, mode));
                }
                if (viewOnly) {
                    SessionPresenterImpl.this.utilsHelper.showImageWithBackground(R.drawable.hint_view_only, R.drawable.hint_background);
                }
            }
        };
        gestureObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer mode) {
                SessionPresenterImpl.this.log.trace("gestureObs: mode:{}", mode);
                // A null gesture mode restores a default. Mobile servers always get gesture mode;
                // others take the toolbar's touch mode. Only TRACKPAD_MODE maps to 2; every other
                // touch mode maps to 1.
                if (mode == null) {
                    SessionEventHandler.TouchMode touch;
                    if (SessionPresenterImpl.this.serverBean.isMobile()) {
                        touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    } else {
                        touch = SessionPresenterImpl.this.toolbarSettings.getTouchMode();
                    }
                    SessionPresenterImpl.this.log.info("[{}] gestureObs: null annotation mode, try to restore the last default gesture:{}",
                            SessionPresenterImpl.this.getLogTag(), touch);
                    if (SessionPresenterImpl.this.modeController != null) {
                        int gestureMode = SessionEventHandler.TouchMode.TRACKPAD_MODE != touch ? 1 : 2;
                        SessionPresenterImpl.this.modeController.observeMode(gestureMode);
                    }
                    return;
                }
                // Every non-null gesture change closes open panels first. Modes 3, 6 and any
                // unlisted value do nothing further here.
                SessionPresenterImpl.this.keyboardPresenter.hide();
                // The mode is unboxed only after the null check above.
                int value = mode;
                if (value != 1) {
                    if (value != 2) {
                        if (value != 4) {
                            if (value == 5) {
                                SessionPresenterImpl.this.zoomControl.setZoomEnabled(true);
                            }
                        } else {
                            SessionPresenterImpl.this.zoomControl.setZoomEnabled(false);
                        }
                    } else {
                        SessionPresenterImpl outer = SessionPresenterImpl.this;
                        SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.TRACKPAD_MODE;
                        outer.setTouchMode(touch);
                        SessionPresenterImpl.this.toolbarSettings.setTouchMode(touch);
                        SessionPresenterImpl.this.zoomControl.setZoomEnabled(false);
                        SessionPresenterImpl.this.showTouchHints(mode);
                        SessionPresenterImpl.this.touchModeState.onValue(new ToolbarResources.TouchModeResource(touch));
                    }
                } else {
                    SessionPresenterImpl outer = SessionPresenterImpl.this;
                    SessionEventHandler.TouchMode touch = SessionEventHandler.TouchMode.GESTURE_MODE;
                    outer.setTouchMode(touch);
                    SessionPresenterImpl.this.toolbarSettings.setTouchMode(touch);
                    // In gesture mode pinch zoom follows the pan lock. In trackpad mode zoom is
                    // always off.
                    boolean zoomEnabled = !SessionPresenterImpl.this.sessionStatus.isPanLocked();
                    SessionPresenterImpl.this.zoomControl.setZoomEnabled(zoomEnabled);
                    SessionPresenterImpl.this.showTouchHints(mode);
                    SessionPresenterImpl.this.touchModeState.onValue(new ToolbarResources.TouchModeResource(touch));
                }
            }
        };
        gestureCallback = new GestureMode.BaseGestureMode() {
            @Override
            protected void onModeApplied(int mode) {
                SessionPresenterImpl.this.log.debug("[{}] SessionGesture set gesture mode:{}", SessionPresenterImpl.this.getLogTag(), Integer.valueOf(mode));
                switch (mode) {
                    case 1:
                        SessionPresenterImpl.this.trackpad.hide();
                        // Each mode sets the gesture pad flags together in one chain and applies
                        // them once. Only mode 1 carries over the stored pan lock; mode 4 forces
                        // it on.
                        SessionPresenterImpl.this.playerView.getGesturePad().setPanLocked(SessionPresenterImpl.this.sessionStatus.isPanLocked()).setDisabled(false).setTrackpad(false).setAnnotation(false).apply();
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
                    case 6:
                        if (SessionPresenterImpl.this.xpadBar != null) {
                            // Mode 6 only rewires the gamepad bar's touch input. It takes
                            // whichever listener is active, the trackpad's if it is showing,
                            // otherwise the gesture pad's. Without a bar it does nothing.
                            View.OnTouchListener listener = SessionPresenterImpl.this.trackpad.isShowing() ? SessionPresenterImpl.this.trackpad.getTouchListener()
                                    : SessionPresenterImpl.this.playerView.getGesturePad().getTouchListener();
                            SessionPresenterImpl.this.xpadBar.setTouchListener(listener);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        benchmarkListener = new com.galsario.remote.detector.Detector.EmptyListener() {
            @Override
            public void onBenchmark(BenchmarkBean bean) {
                if (bean == null) {
                    // Null benchmarks are ignored; only the ping value reaches the latency
                    // detector.
                    return;
                }
                if (SessionPresenterImpl.this.detector != null) {
                    SessionPresenterImpl.this.detector.addSample(bean.ping.value);
                }
            }
        };
        this.context = context;
        view = sessionView;
        inputListener = new InputListener();
        inputHandler.setListener(inputListener);
        inputHandler.setViewInfoProvider(new InputEventRouter());
        connectionObserver = new SessionStatsObserver();
        videoCodec = new VideoSourceListener();
        handlerFactory = new InputHandlerFactory();
        // sessionId still holds its initial -1 here, so the tag starts with that id.
        logTracker.setSequence(sessionId);
    }


    @Nullable
    private GestureModel modeController;
    private Integer displayId;
    private WidgetController widgetController;
    private InputController inputController;
    private ToolbarController toolbarController;
    private RemoteViewport renderer;
    DisplayManager displayManager;
    private java.util.Observer sessionObserver;
    private final SessionTimer sessionTimer = new SessionTimer();
    private final ActionState actionState = new ActionState();
    private ConnectState connectState = ConnectState.ST_INIT;
    private int displayMode = 1;
    private final androidx.lifecycle.Observer<DisplayModeModel.Status> displayModeObserver;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<Integer> remoteStatusObserver;
    private final androidx.lifecycle.Observer<ToolbarResources.PairResource> clipboardStatusObserver;
    private final androidx.lifecycle.Observer<AudioQualityModel.Status> audioQualityObserver;
    @SuppressLint("SwitchIntDef")
    private final androidx.lifecycle.Observer<VideoQualityModel.Status> videoQualityObserver;
    private final androidx.lifecycle.Observer<FpsModel.Status> fpsObserver;
    private final MediaListener mediaListener;
    private final androidx.lifecycle.Observer<AnnotationModel.Status> annotationObserver;
    private SessionView view;

    /**
     * Builds a session command with fixed category 0, command 32 and param type 5, and sends `cmd`
     * as its parameter. setAudioRecording sends 0 through here when recording is turned off.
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
     * cache. Every call marks the action state pending and forwards the bundle to the service for
     * the current sessionId.
     */
    private void cacheSessionBean(BundleParams bundleParams) {
        if (this.actionOptions == null) {
            this.actionOptions = new HashMap<>(3);
        }
        this.actionOptions.put(bundleParams.type, bundleParams);
        this.actionState.setPending(true);
        this.serviceConnector.performSessionAction(this.sessionId, bundleParams);
    }

    private void sendUpdateMessage() {
        this.handler.sendEmptyMessage(615);
    }

    @WorkerThread
    private boolean attachSession(final long sessionId, @Nullable final BaseSession session) {
        log.trace("sid:{} session:{}", sessionId, session);
        if (session == null) {
            return false;
        }
        final SessionDesktop builderSession = (SessionDesktop) session;
        mediaModel.attach(builderSession.mediaSource, this.mediaListener);
        final DataReceiver dataReceiver = builderSession.dataReceiver;
        modelStore.register(dataReceiver, trackpad.getListener());
        modelStore.register(dataReceiver, this.inputListener);
        modelStore.start(dataReceiver);
        builderSession.stateHolder.addObserver(toolbar);
        builderSession.stateHolder.addObserver(sessionObserver);
        builderSession.srsSettingsHolder.addObserver(toolbar);
        builderSession.eventHolder.addObserver(toolbar);
        builderSession.sessionController.addCallback(sessionStopListener);

        // Posted, so attachSessionObservers runs on handler's thread after this method has
        // queued it.
        handler.post(() -> attachSessionObservers(session));
        // Local and remote link states are reported separately, with arg1 = 1. Both messages are
        // sent when both links are up.
        NetworkState network = this.networkState.getValue();
        if (network != null && network.isLocalConnected()) {
            this.handler.obtainMessage(115, 1, 0).sendToTarget();
        }
        if (network != null && network.isRemoteConnected()) {
            this.handler.obtainMessage(125, 1, 0).sendToTarget();
        }

        // A session marked disabled in the data store skips the latency listener below, because
        // connectState is no longer ST_INIT.
        if (SessionDataStore.INSTANCE.getFlag(sessionId)) {
            connectState = ConnectState.ST_DISABLE;
        }

        if (connectState == ConnectState.ST_INIT) {
            detector.start((latency, closable) -> handleLatencyChange(latency, closable));
        }
        inputHandler.bindSession(sessionId, this.serviceConnector);
        inputHandler.setServerType(ServerTypeUtils.toServerType(this.serverBean.macServerType));

        // input interval depends on bit 2 of the session flags
        if (!BitSetUtils.getBitOrDefault(this.sessionConfig.features, 2, true)) {
            // 65 ms between inputs when the bit is clear. 0 means no interval.
            this.inputHandler.setKeyInterval(65L);
        } else
            this.inputHandler.setKeyInterval(0L);
        channelManager.attach(sessionId, this.serviceConnector);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    return;
                }
                // If reading the recorder or video output for the current display throws, those
                // two observers are skipped and the rest of the wiring still runs.
                try {
                    int displayId = displayManager.getVideoId();
                    RecorderViewModelContract recorderViewModel = builderSession.getRecorder(displayId);
                    if (recorderViewModel != null) {
                        recorderViewModel.get().observeForever(recordingObserver);
                    }
                    VideoOutput player = builderSession.getVideoOutput(displayId);
                    if (player != null) {
                        player.get().observeForever(videoOutputObserver);
                    }
                } catch (RuntimeException ignored) {
                }

                modeController = new GestureViewModel(gestureCallback);
                modeController.getMode().observeForever(gestureObserver);
                builderSession.getViewModel().configFlag.postValue((Boolean) settings.get(28));
                builderSession.getViewModel().viewOnlyMode.observeForever(viewOnlyObserver);
                builderSession.getViewModel().annotationState.observeForever(annotationObserver);
                builderSession.getViewModel().idleState.observeForever(statusObserver);
                builderSession.getViewModel().displayMode.observeForever(displayModeObserver);
                builderSession.getViewModel().remoteStatus.observeForever(remoteStatusObserver);
                builderSession.getViewModel().clipboardStatus.observeForever(clipboardStatusObserver);
                // Hands the current cursor value to the observer synchronously before it is
                // registered on the cursor LiveData.
                audioQualityObserver.onChanged(builderSession.getViewModel().audioQuality.getValue());
                builderSession.getViewModel().audioQuality.observeForever(audioQualityObserver);
                builderSession.getViewModel().videoQuality.observeForever(videoQualityObserver);
                builderSession.getViewModel().error.observeForever(errorObserver);
                builderSession.getViewModel().fps.observeForever(fpsObserver);
                FeatureManager.getInstance().get().observeForever(featureObserver);
                // Preference key 11 for the new protocol and 10 otherwise, defaulting to true.
                // Video options are written and applied only when the value differs from what they
                // hold.
                final boolean enableOO = (Boolean) preferenceStore.get(session.profile.isNewProtocol() ? 11 : 10, Boolean.TRUE);
                if (builderSession.videoOptions.isChanged(enableOO)) {
                    builderSession.videoOptions.setEnabled(enableOO);
                    builderSession.videoOptions.apply(enableOO);
                }
                KeyStateTracker.attach(toolbarController, session.sessionTracker);
                // Initial and current keyboard status start out equal. For key 12, initial is
                // computed with isPressed = true and current with isPressed = false.
                session.sessionTracker.setInitial(10, KeyStateTracker.keyboardStatus(keyboardPresenter.getKeyboardState()));
                session.sessionTracker.setCurrent(10, KeyStateTracker.keyboardStatus(keyboardPresenter.getKeyboardState()));
                session.sessionTracker.setInitial(12, getTrackingStatus(builderSession, true));
                session.sessionTracker.setCurrent(12, getTrackingStatus(builderSession, false));
                session.sessionTracker.displayTracker.setMode(displayMode);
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
            this.handler.post(attach);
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
            log.debug("[{}] set touchMode:{}", this.logTracker.getLabel(), touchMode);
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
            handler.post(detachRun);
        }
    }

    @SuppressLint("SwitchIntDef")
    @UiThread
    private void showTouchHints(final int touch) {
        // Server type 5 is used when no server bean is set.
        int serverType = this.serverBean != null ? this.serverBean.getServerType() : 5;
        SessionHintsDialog.Hint.Builder builder = new SessionHintsDialog.Hint.Builder();
        boolean hintsEnabled = (Boolean) this.settings.get(5);
        builder.setHidden(!hintsEnabled);
        switch (touch) {
            case 0: {
                builder.setType(1).setValue(0);
                this.view.showSessionHints(builder.build(), null);
                break;
            }

            case 1:
            case 2: {
                if ((Boolean) this.settings.get(5)) {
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
                    this.view.showSessionHints(builder.build(), getHintsCallback());

                } else {
                    final SessionEventHandler.TouchMode mode = touch == 1 ? SessionEventHandler.TouchMode.GESTURE_MODE : SessionEventHandler.TouchMode.TRACKPAD_MODE;
                    String hint = mode.toString(this.context);
                    this.utilsHelper.showTextWithBackground(hint, R.drawable.touch_mode_hint);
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
        SessionDesktop session = (SessionDesktop) getSession();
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
                this.view.showAlert(R.string.state_hint_title, R.string.state_hint_body);
                break;
            case 3:
                this.view.showAlert(R.string.state_hint_title, R.string.state_hint_body_alt);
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
            this.view.showControlTip(controlInfo.notice);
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
                Message timeout = this.handler.obtainMessage(701, controlInfo.token);
                this.handler.sendMessageDelayed(timeout, delay);
            }
        }
    }

    private void updateSessionMode() {
        FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
        // Managed sessions check feature 31, others feature 30.
        boolean supported = sessionConfig.isManaged() ? featureSet.isSupported(31) : featureSet.isSupported(30);
        long sid = this.sessionId;
        long startTime = sessionConfig.getStartTime();
        this.view.onBandwidthChanged(supported, sid, startTime);
    }

    private int getTrackingStatus(SessionDesktop session, boolean isPressed) {
        // A missing stream info value passes null data to the tracker instead of failing.
        AnnotationModel.Status value = session.getViewModel().annotationState.getValue();
        return KeyStateTracker.shortcutStatus(value != null ? value.current : null, session.getViewModel().viewOnlyMode.getValue(), isPressed);
    }

    private void setSessionVisible(boolean visibility) {
        this.view.onFullscreenChanged(visibility);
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
        this.view.onFrameStateChanged(isRight, orientation);
    }

    @UiThread
    private void switchAnnotation(int mode) {
        log.debug("[{}]request switch annotation to:{}", this.getLogTag(), mode);
        SessionDesktop session = (SessionDesktop) this.getSession();
        if (session == null) {
            log.warn("[{}] illegal state session is null, skip handle annotation", this.getLogTag());
            return;
        }
        session.getViewModel().setAnnotationMode(mode);

        if (1 == mode) {
            session.sessionTracker.track(3);
        } else if (2 == mode) {
            session.sessionTracker.track(4);
        }
    }

    private void setViewAllowed(boolean isAllowed) {
        this.view.onFlagChanged(isAllowed);
    }

    @UiThread
    private void checkRecordAvailability(@NonNull BaseSession session) {
        SessionDesktop session1 = (SessionDesktop) session;
        if (session1.audioManager.isRecording()) {
            this.view.showAlert(0, R.string.record_hint_1);
            return;
        }
        if (this.serverBean.isSharedSession()) {
            this.view.showAlert(0, R.string.record_hint_2);
            return;
        }
        // Toolbar state 8 blocks recording.
        int toolbarState = (Integer) this.getToolbarState().get(9);
        if (toolbarState == 8) {
            this.view.showAlert(0, R.string.record_hint_3);
            return;
        }

        final FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
        final boolean isValid = sessionConfig.isManaged() ? featureSet.isEnabled(41)
                : featureSet.isEnabled("business_team", 40, false);

        if (!isValid) {
            this.view.showAlert(0, R.string.record_hint_4);
            return;
        }
        // Here bit 6 of the session flags must be set, with false as the third argument.
        if (!BitSetUtils.getBitOrDefault(sessionConfig.features, 6, false)) {
            this.view.showAlert(0, R.string.record_hint_5);
            return;
        }
        if (this.serverBean.supportsRecording() && session1.capabilities.has(3)) {
            // Tracked before the permission request, so the event is counted whether or not
            // permission is granted.
            session.sessionTracker.track(5);

            // Request code 102. The result arrives through permissionObserver, which also receives
            // the code 103 request from setAudioRecording.
            permissionViewModel.request(this.activity, 102, new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 102), false)
                    .observeForever(this.permissionObserver);

        } else {
            this.view.showAlert(0, R.string.record_hint_6);
        }
    }

    private void setViewOptionO(boolean isVisible) {
        this.view.onLayoutChanged(isVisible);
    }

    @UiThread
    private void setAudioRecording(boolean isEnabled) {
        log.trace("enable:{}", isEnabled);
        SessionDesktop session = (SessionDesktop) this.getSession();
        if (session == null) {
            return;
        }
        if (isEnabled) {

            permissionViewModel.request(this.activity, 103, new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 103), false)
                    .observeForever(this.permissionObserver);

        } else {
            sendSessionCmd(0);
            AudioListener owner = session.audioManager.getChannel(1);
            if (owner != null) {
                owner.close();
            }
        }
    }

    private void setViewTouchEnabled(boolean isEnabled) {
        this.view.onTouchLockChanged(isEnabled);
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
            this.keyboardPresenter.setEnabled(isActive);
        }
    }

    private void setViewOptionV(boolean isVisible) {
        this.view.onMuteChanged(isVisible);
    }

    private String getLogTag() {
        return logTracker.getLabel();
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
        if (bundleParams.shared) {
            this.view.showOscDialog(bundleParams);
        } else {
            cacheSessionBean(bundleParams);
        }
    }

    private void setViewOptionK(boolean isVisible) {
        this.view.onKeyboardChanged(isVisible);
    }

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
     * doNotShow is treated as true only when it equals 1. Item indexes other than 1 to 3 are only
     * logged.
     */
    private void onXpadItemClick(int itemIndex, int doNotShow) {
        switch (itemIndex) {
            case 1: {
                Bundle args = new Bundle();
                args.putBoolean("SHOW_NEXT_ITEM", (1 == doNotShow));
                this.view.showHelpItem1(this.dialogXpad, args);
                break;
            }
            case 2: {
                Bundle args = new Bundle();
                args.putBoolean("HELP_HINT_FINISH", (1 == doNotShow));
                this.view.showHelpItem2(this.dialogXpadAlt, args);
                break;
            }
            case 3: {
                this.view.showHelpItem3(null, null);
                break;
            }
            default: {
                log.error("[{}] Xpad unknown item index", this.getLogTag());
                break;
            }
        }
    }


    private boolean usePreferredDisplay;
    private boolean closeOnPause;
    private int preferredDisplayId;
    private boolean interactionLocked;
    private ChannelView channelView;
    private com.galsario.remote.permission.PermissionViewModel permissionViewModel;
    private com.galsario.remote.session.SessionLifecycle sessionLifecycle;
    private delegate.PresenterDelegate presenterDelegate;
    private final com.galsario.remote.ActivitySizeChangeObserver lifecycleHelper =
            new com.galsario.remote.ActivitySizeChangeObserver();
    private final com.galsario.remote.session.toolbar.ToolbarResources.ValueNotifier<
            com.galsario.remote.session.toolbar.ToolbarResources.ToggleResource> toolbarActionEvents;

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
                    view.showAlert(resources.R.string.app_name, resources.R.string.v_recoder_failed__s_limit);
                    break;
                case 2:
                    view.showAlert(resources.R.string.app_name, resources.R.string.v_wb_failed__s_unresponsive);
                    break;
                case 3:
                    view.showAlert(resources.R.string.app_name, resources.R.string.v_recorder_not_available);
                    break;
                case 4:
                    view.showAlert(resources.R.string.app_name, resources.R.string.v_recorder_failed);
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
        toolbarActionEvents.onValue(resource);
    }

    private void updateVideoStatus(int state) {
        bundleHelper.setState(state);
    }

    private void updateAudioStatus(AudioPolicyContract.Policy policy) {
        if (policy == null) {
            return;
        }
        com.galsario.remote.session.builder.SessionDesktop session =
                (com.galsario.remote.session.builder.SessionDesktop) getSession();
        // Capability 2 tracks whether the audio policy is active.
        if (policy.isActive()) {
            warnings.add(2);
        } else {
            warnings.remove(2);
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
        this.audioState.onValue(new com.galsario.remote.session.toolbar.ToolbarResources.AudioResource(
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
        modeController.observeMode(mouseMode ? 3 : 2);
    }

    private void applyInputMode(int mode) {
        // Maps the requested mode to the controller's mode: 2 goes to 4, 4 goes to 2, 5 goes to 1,
        // and anything else goes to 0.
        switch (mode) {
            case 2:
                modeController.observeMode(4);
                break;
            case 4:
                modeController.observeMode(2);
                break;
            case 5:
                modeController.observeMode(1);
                break;
            default:
                modeController.observeMode(0);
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
                oldVideoId = displayManager.getVideoId();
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
                    dispatchVideoChange(sessionId, oldVideoId, videoHelper);
                    // Read the recording flag before the old recorder is stopped, so a recording
                    // that was running is restarted on the new stream.
                    boolean wasRecording = bundleHelper.isRecording();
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
                    player.play(applied).observe(videoOutputObserver);
                } else {
                    log.warn("[{}] delay to resume video stream {} until VideoClient.Callback get a status changed",
                            getLogTag(), newVideoId);
                }
            }
        }
    }

    private static com.galsario.recorder.Recorder.Output createRecorderOutput(
            com.galsario.remote.utils.rolling.RollingFile rollingFile, RecordingOptions profile) {
        // Each call consumes the next rolling-file entry, and the path and index come from the
        // same entry.
        com.galsario.remote.utils.rolling.RollingFile.Entry entry = rollingFile.next();
        return new com.galsario.recorder.Recorder.Output(entry.path, profile.quality, "video/mp4", entry.index);
    }

    private void handlePermissionResult(@Nullable PermissionManager.PermissionResult result,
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
            toolbar.onPermissionChanged(result);
            GestureToolbar panel = gestureToolbar;
            if (panel != null) {
                panel.onPermissionResult(result);
            }
        }
    }

    // Shows a bad-network hint above 2000 ms latency and hides it again below 500 ms.
    private void handleLatencyChange(int latency, int percentLost) {
        // Only an explicit false for flag 29 disables the hint. A missing value leaves it enabled.
        Boolean enabled = (Boolean) settings.get(29);
        if (enabled != null && !enabled) {
            return;
        }
        // Two thresholds make the states sticky. The hint appears only from ST_INIT above 2000 ms
        // and clears only from ST_TOAST below 500 ms, so any latency from 500 to 2000 ms keeps the
        // current state.
        ConnectState state = this.connectState;
        if (state == ConnectState.ST_INIT && latency > 2000) {
            this.connectState = ConnectState.ST_TOAST;
            detector.stop();
            statusBanner.show(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
            Handler handler = this.handler;
            handler.sendMessage(handler.obtainMessage(217, Integer.valueOf(latency)));
            // While the hint is shown, the detector is rechecked every 3000 ms so recovery is
            // noticed quickly.
            detector.startWithInterval(this::handleLatencyChange, 3000L);
            return;
        }
        if (state == ConnectState.ST_TOAST && latency < 500) {
            this.connectState = ConnectState.ST_INIT;
            detector.stop();
            this.handler.sendEmptyMessage(218);
            // After recovery, the detector is rechecked only every 360000 ms (6 minutes).
            detector.startWithInterval(this::handleLatencyChange, 360000L);
        }
    }

    private void handleRecordPermissionResult(@Nullable PermissionManager.PermissionResult result) {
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
                handler.obtainMessage(508, mode, scale).sendToTarget();
            }
        };
    }

    @Override
    public void onContextReleased(Context context) {
        log.trace("this:{}", this);
        serviceConnector.unbindClient(context);
        // Detaches the toolbar from the three observables and the panel from the record status, so
        // they stop receiving updates after destroy.
        sessionStatus.deleteObserver(toolbar);
        bundleHelper.deleteObserver(toolbar);
        actionState.deleteObserver(toolbar);
        bundleHelper.deleteObserver(gestureToolbar);
    }

    public void setObserver(java.util.Observer sessionObserver) {
        this.sessionObserver = sessionObserver;
    }

    @AnyThread
    public void postDisplayId(int displayId) {
        logTracker.setCount(displayId);
        Runnable runnable = () -> onDisplayIdChanged(displayId);
        // On the main thread the change runs synchronously. Otherwise it is posted to the handler,
        // so it runs later and is dropped if onPause clears the handler queue first. The log tag
        // is updated immediately either way.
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
        // Keeps the selector's follow flag the inverse of the lock, as it is set in
        // updateSessionInfo.
        displayManager.setFollowDisplay(!locked);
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
        handler.obtainMessage(106, Integer.valueOf(rotation)).sendToTarget();
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // The overlay menu is dismissed even when the event is null.
        if (overlayMenu != null && overlayMenu.isShowing()) {
            overlayMenu.dismiss(true);
        }
        if (toolbar != null && event != null) {
            ((SessionToolbarView) toolbar).dismissIfOutside(event, getMultiWindowTop());
        }
    }

    @Override
    public void onContextLost(Context context) {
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
            if (this.handler != null) {
                // Clears every pending message and runnable on the handler, including posted
                // display-id changes and latency hints.
                this.handler.removeCallbacksAndMessages(null);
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
        if (toolbar != null) {
            ((SessionToolbarView) toolbar).onDisplayChanged();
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
    public View.OnClickListener getFreezeListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(105);
            }
        };
    }

    public boolean isSessionReady() {
        return sessionActive;
    }

    @Override
    public void onStreamReady() {
        // Both messages go to the same handler, so 802 is handled before 200.
        handler.sendEmptyMessage(802);
        handler.sendEmptyMessage(200);
    }

    @Override
    public com.galsario.remote.session.builder.BaseSession getSession() {
        // Looked up by id on every call. It can return null, for example before a session id is
        // set, while sessionId is still -1.
        return serviceConnector.getSessionById(sessionId);
    }

    @Override
    public SessionHintsDialog.Callback getHintsCallback() {
        return new SessionHintsDialog.Callback() {
            @Override
            public void onOpenSettings() {
                handler.sendEmptyMessage(120);
            }

            @Override
            public void onHintsVisibilityChanged(boolean show) {
                settings.set(5, !show);
            }
        };
    }

    @Override
    public void updateSessionInfo(@NonNull SessionPresenter.StartArgs params) {
        log.trace("");
        // Params for the session id already shown are ignored entirely, even if other fields
        // differ. serverInfo must be non-null here.
        if (sessionId != params.sessionId) {
            sessionId = params.sessionId;
            serverBean = params.server;
            serverInfo = params.serverInfo;
            sessionConfig = params.sessionState;
            serverSettings = params.sessionConfig;

            displayId = params.displayId;
            usePreferredDisplay = params.usePreferredDisplay;
            closeOnPause = params.closeOnPause;
            interactionLocked = params.interactionLocked;

            // The selector is rebuilt for each new session. It follows display changes only while
            // interaction is unlocked and uses compat mode when the server type is 5.
            displayManager = new DisplayManager.Builder()
                    .setDisplayId(params.displayId)
                    .setFollowDisplay(!interactionLocked)
                    .setCompatMode(5 == serverInfo.type)
                    .setMultiVideoStream(serverInfo.multiVideoStream)
                    .build();
            logTracker.setSequence(sessionId).setCount(params.displayId);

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
        // toolbar must already be set (startSession) when the activity is attached.
        setInputActive(toolbar.isInputActive());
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
    public void onContextReady(Context context) {
        log.trace("this:{}", this);
        // With closeOnPause set, the session is not resumed here.
        if (!closeOnPause) {
            serviceConnector.resumeSession(sessionId);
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
        if (renderer != null) {
            renderer.addObserver(connectionObserver);
        }
    }

    @Override
    public void setSessionHidden(boolean hidden) {
        playerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStreamEvent(@NonNull BundleParams bean) {
        int type = bean.type;
        // Only events of types 1, 2 and 3 are cached. Others are ignored.
        if (type == 1 || type == 2 || type == 3) {
            cacheSessionBean(bean);
        }
    }


    private ToastHelper utilsHelper;
    private boolean sessionQuit;
    private VideoRecorderHost.Callback recorderCallback;
    /**
     * Set by the session listener: true once the session resumed, false when it pauses or stops.
     */
    private volatile boolean sessionActive;
    private CursorController cursorController;
    private ScrollbarPanel scrollBar;
    private WidgetView widgetView;
    private SessionMonitor sessionMonitor;
    private ZoomIndicatorView zoomIndicator;
    private ToolbarConfig toolbarConfig;
    private OverlayMenu overlayMenu;
    private ToolbarSettings toolbarSettings;
    private GestureToolbar gestureToolbar;
    private WidgetPanel statusBanner;
    private TrackpadController trackpad;
    private UserPreferences userPreferences;
    private boolean teamFeatureEnabled;
    private TouchLayout playerController;
    private ZoomControl zoomControl;
    private KeyEventHandler keyHandler;
    private ZoomHelper zoomHelper;
    private KeyboardSettings keyboardSettings;
    private XpadPreferences xpadPreferences;
    private KeyEventHandler.Listener keyListener;
    private AppSettings settings;
    private WidgetManager widgetManager;
    private DebugOverlay debugOverlay;
    private KeyboardPresenter keyboardPresenter;
    private final MotionInput.Handler motionListener = new MouseMotionHandler();
    private SharedPreferences pref = null;
    private final InputState inputState = new InputState();
    private final RemoteInputHandler inputHandler = new RemoteInputHandler(inputState);
    private final ActivitySizeChangeObserver sizeObserver = new ActivitySizeChangeObserver();
    private boolean smoothVideo = false;
    private boolean windowHasFocus = false;
    private boolean resumeAudioWhenHasFocus = false;
    private final SessionBundleHelper bundleHelper = new SessionBundleHelper();
    private final QualityDetector detector = new QualityDetector();
    /**
     * 1 is the default input mode, and createView replaces it with the stored keyboard setting.
     */
    private int keyboardMode = 1;

    /**
     * Callback to scroll
     */
    private WidgetManager.ScrollCallback scrollCallback = new WidgetManager.ScrollCallback() {
        @Override
        public void onScroll(int x, int y) {
            // The toolbar is read when the scroll arrives, not when the callback is created, so it
            // must be built before the first scroll.
            SessionPresenterImpl.this.toolbar.scrollTo(x, y);
        }
    };

    private final WidgetManager.TextInputCallback textInputCallback = new WidgetManager.TextInputCallback() {
        @Override
        public void onText(String text) {
            SessionPresenterImpl.this.serviceConnector.sendSessionChat(SessionPresenterImpl.this.sessionId, text);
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
            if (SessionPresenterImpl.this.toolbar != null) {
                SessionPresenterImpl.this.toolbar.setGesturesEnabled(visible);
            }
        }
    };
    private final ToolbarResources.ValueNotifier<Boolean> toolbarFlagState;
    private final Whiteboard.CommandModeListener commandModeListener;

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
    public DialogInterface.OnClickListener getQuitListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new listener is returned on each call, and it always disconnects this
                // presenter.
                SessionPresenterImpl.this.quitSession();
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
        lifecycleHelper.detach(activity);
        // The permission helper is bound to the detached activity, so it is dropped with it.
        permissionViewModel = null;
    }

    /**
     * Toolbar observers are registered here, but createView builds the toolbar, gesture toolbar
     * and player view. createView must therefore have returned true before start runs.
     */
    @Override
    public void onContextChanged(Context context) {
        log.trace("this:{}", this);
        serviceConnector.bindClient(context);
        view.addSessionView(playerView);
        // The gesture toolbar is only built for servers that support gestures. Otherwise a null
        // gesture toolbar is added to the action state.
        sessionStatus.addObserver(toolbar);
        actionState.addObserver(toolbar);
        actionState.addObserver(gestureToolbar);
        bundleHelper.addObserver(toolbar);
        // Message 700 is queued with a 50 ms delay rather than handled inside start.
        handler.sendEmptyMessageDelayed(700, 50L);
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
        playerController.onSaveState(bundle);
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
    public boolean isConnected() {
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
        playerController.onRestoreState(bundle);
        toolbar.restoreState(bundle);
        if (bundle.getBoolean("isXPadEnable", false)) {
            // createView may not have built the xpad yet, so it is created here on demand. The
            // player controller is then raised so it stays above the new bar.
            if (xpadBar == null) {
                xpadBar = new XpadBar(context, playerView, handler, serverInfo, channelManager, inputHandler);
                playerController.bringToFront();
            }
            xpadBar.enable();
        }
        if (bundle.getBoolean("isWBEnable", false)) {
            // The whiteboard is only wired to the session's channel and listener when a session
            // already exists. Otherwise it is restored without them.
            if (whiteboard == null) {
                (whiteboard = new Whiteboard()).init(playerView, playerController, serverInfo, zoomControl, channelManager, inputHandler);
                whiteboard.setCommandModeListener(commandModeListener);
                whiteboard.setHandler(handler);
                if (getSession() != null) {
                    whiteboard.attachInput(((SessionDesktop) getSession()).inputChannel);
                    whiteboard.attachCursor(((SessionDesktop) getSession()).cursorChannel);
                }
            }
            // Message 601 is queued before the whiteboard state is restored, so its handler runs
            // after restoreState returns.
            handler.sendEmptyMessageDelayed(601, 0L);
            whiteboard.restoreState(bundle);
        }
        // The view callback is set last, so callbacks arrive only once the restored state is in
        // place.
        view.applyViewState(this);
    }

    @Override
    public DialogInterface.OnClickListener getIconEmptyListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reconnect is queued as message 511 rather than run from the dialog click.
                SessionPresenterImpl.this.handler.sendEmptyMessage(511);
            }
        };
    }

    /**
     * Returns false and builds nothing when the server bean or server info is missing. Every field
     * created below stays null in that case.
     */
    @Override
    public boolean startSession(Context context, ViewGroup group) {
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
            UserInfo userInfo = ((RemoteApp) context.getApplicationContext()).getUserInfo();
            userPreferences = settings.getUserPreferences(context, userInfo);
            log.info("[{}] server_info: version:{}, type:{}, resolution:{}x{}", getLogTag(), serverInfo.versionStr(),
                    ServerTypes.toName(serverInfo.type), Integer.valueOf(serverInfo.width), Integer.valueOf(serverInfo.height));
            // The hotkey manager is a process-wide singleton, so each new session view starts from
            // a reset state.
            HotkeyManager.getInstance().reset();
            (zoomControl = createZoomControl()).addListener(this.zoomListener);
            zoomHelper = new ZoomHelper(zoomControl);
            ScaleLimitWatcher scaleLimitWatcher = new ScaleLimitWatcher(zoomControl, new ScaleLimitWatcher.Listener() {
                @Override
                public void onUpperLimit() {
                    SessionPresenterImpl.this.utilsHelper.showTextWithBackground(SessionPresenterImpl.this.context.getResources().getString(R.string.scale_upper_limit), R.drawable.toast_icon);
                }

                @Override
                public void onLowerLimit() {
                    SessionPresenterImpl.this.utilsHelper.showTextWithBackground(SessionPresenterImpl.this.context.getResources().getString(R.string.scale_lower_limit), R.drawable.toast_icon);
                }
            });
            (playerView = new SessionInputLayout(context, serverInfo.type, scaleLimitWatcher, inputHandler)).setLayoutDirection(0);
            // -1 is MATCH_PARENT, so the player view fills the group in both directions.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            group.addView(playerView, params);
            // The player view takes focus so that the key listener set on it later receives
            // hardware key events.
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
            ((MouseMotionHandler) motionListener).setWheelListener(delta -> onMouseWheel(delta));
            motionListener.setSensitivity((mouseSettings = new TrackpadSettings(pref)).getValue(TrackpadSettings.Setting.SENSITIVITY));
            playerView.setOnGenericMotionListener(motionListener);
            widgetView = new WidgetView(context, playerView, handler, pref);
            trackpad = new TrackpadController(handler, mouseSettings);
            RemoteController controller = remoteController = new RemoteController(channelManager);
            trackpad.setRemoteController(controller);
            trackpad.init(playerView, serverInfo, zoomControl, zoomHelper, pref, inputHandler);
            lifecycleHelper.setListener(systemUiListener);
            playerController = new TouchLayout(context, event -> handleTouchEvent(event));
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
                    planInfoState.onValue(new ToolbarOptions.PlanInfo(features.getPlan()));
                }
                chatMode = 1;
            }
            boolean recordAllowed = sessionConfig.isSupportSession() ? features.hasSupportFeature(33) : features.isTeamFeatureEnabled("business_team", 32, false);
            BitSet permissionBits = sessionConfig.features;
            boolean recordSupported = serverBean.hasCapability(4);
            boolean recordBlocked = BitSetUtils.getBitOrDefault(permissionBits, 21, false);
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
            toolbarFlagState.onValue(sessionConfig.getTeam() != null && teamFeatureEnabled);
            FeatureOptions featOp = serverInfo.getFeatOp();
            // Restriction 1 is lifted only when both bit 18 and bit 19 are set. The restriction
            // count later goes into the toolbar config.
            if (BitSetUtils.getBitOrDefault(permissionBits, 18, true) && BitSetUtils.getBitOrDefault(permissionBits, 19, true)) {
                warnings.remove(1);
            } else {
                warnings.add(1);
            }
            syncState.onValue(new ToolbarResources.PairResource(BitSetUtils.getBitOrDefault(permissionBits, 18, true),
                    BitSetUtils.getBitOrDefault(permissionBits, 19, true)));
            boolean policyLimited;
            // limitEnabled is a Boolean, so null counts as not limited.
            if (policyManager != null && policyManager.getPolicy() != null && policyManager.getPolicy().limitEnabled != null && policyManager.getPolicy().limitEnabled) {
                policyLimited = true;
            } else {
                policyLimited = false;
            }
            // A policy-limited session publishes a limit of 0 instead of the feature limit.
            policyLimitState.onValue(new ToolbarOptions.PolicyLimit(policyLimited, policyLimited ? 0 : features.getLimit()));
            boolean transferAllowed = BitSetUtils.getBitOrDefault(permissionBits, 5, true);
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
                    .setClipboardEnabled((Boolean) settings.get(13) && BitSetUtils.getBitOrDefault(permissionBits, 3, true))
                    .setFileTransferEnabled((Boolean) settings.get(15) && transferAllowed && transferPolicyAllowed).setChatMode(chatMode).setRebootEnabled((Boolean) settings.get(14))
                    .setMultiMonitorEnabled((Boolean) settings.get(19)).setPhoneLayout(!DeviceUtils.isTablet(context))
                    .setCustomKeysEnabled(FeatureManager.getInstance().getFeatures().isPremium()).setMacroEnabled(FeatureManager.getInstance().getFeatures().isPremium())
                    .setControlAllowed(!sessionConfig.viewOnly).setFpsSwitchEnabled(fpsSwitchEnabled).setVoiceEnabled(voiceEnabled).setWakeEnabled(serverBean.isWakeSupported()).setAdminEnabled(serverBean.isAdminSupported()).setSupportSession(sessionConfig.isSupportSession()).setAttended(sessionConfig.isAttended()).setFeatureCheck(serverBean.needsFeatureCheck()).setLinuxServer(serverBean.isLinux()).setGestureEnabled(serverBean.supportsGestures())
                    .setHardwareKeyboard(KeyboardUtils.hasHardwareKeyboard(context)).setRecordMode(recordMode).setRecorderReady(recorderReady).setTeamFeature(teamFeature).setWhiteboardEnabled(serverSettings.P8 && featOp.has(0))
                    .setInputAllowed(BitSetUtils.getBitOrDefault(permissionBits, 2, true)).setRestrictionCount(warnings.toArray().length).setPolicyLimited(policyLimited).setChatHistoryEnabled((Boolean) settings.get(24))
                    .setSwitchMonitorEnabled((Boolean) settings.get(27) && serverInfo.getFeatOp().has(17)).build();
            toolbarSettings = new ToolbarStateProvider(pref);
            (widgetManager = new WidgetManager(context, playerController)).setScrollCallback(scrollCallback);
            widgetManager.setTextInputCallback(textInputCallback);
            (toolbar = new SessionToolbarView(context, playerController, handler, serverType, sessionConfig.isSupportSession(), serverBean, trackpad, toolbarConfig, toolbarSettings, channelManager, inputHandler, toolbarDataSource)).setEnabled(true);
            toolbar.setOverlayListener(toolbarVisibilityListener);
            // The gesture toolbar and pad toggle exist only for gesture-capable servers. The
            // gesture listener, speed and tap mode are applied to the pad in every case.
            if (serverBean.supportsGestures()) {
                FeatureAbilities featAr = serverInfo.getFeatAr();
                gestureToolbar = new GestureToolbar(context, playerController, handler, featAr.has(1), featAr.has(2));
                playerView.getGesturePad().setEnabled(true).setToggleListener(enabled -> onGesturePadToggled(enabled));
            }
            inputState.setScrollReversed(toolbarSettings.isScrollReversed());
            playerView.getGesturePad().setGestureListener(gesture -> onGesture(gesture));
            playerView.getGesturePad().setSpeed(toolbarSettings.getGestureSpeed()).setTapMode(toolbarSettings.getTapMode()).apply();
            actionState.setTapMode(toolbarSettings.getTapMode());
            keyboardSettings = new KeyboardPreferences(pref);
            SoftKeyboardView softKeyboard = new SoftKeyboardView(inputHandler);
            (keyHandler = new KeyEventHandler(toolbar.getKeyTarget(softKeyboard), inputHandler)).setListener(keyListener);
            // Only these server types get raw key mode. All others keep the default key
            // translation.
            keyHandler.setRawKeyMode(serverType == 3 || serverType == 5 || serverType == 10 || serverType == 11 || serverType == 4);
            playerView.setOnKeyListener(keyHandler);
            playerView.setSoftkeyboard(softKeyboard);
            cursorController = new CursorController(context, playerView, toolbarSettings.getCursorMode(), inputHandler);
            scrollBar = new ScrollbarPanel(context, playerView, toolbarSettings.getScrollbarMode(), inputHandler);
            (zoomIndicator = new ZoomIndicatorView(context, userPreferences.isZoomIndicatorEnabled())).setZoomControl(zoomControl);
            overlayMenu = new OverlayMenu(context, playerView);
            sizeObserver.attach(context, playerView);
            // Locale.US keeps the lowercase conversion independent of the device locale, so the
            // prefix match behaves the same everywhere.
            if (!TextUtils.isEmpty(serverName) && serverName.toLowerCase(Locale.US).startsWith("dvmtest")) {
                (debugOverlay = new DebugOverlay()).attach(context, playerView);
            }
            keyboardPresenter = new KeyboardPresenter();
            // The keyboard input config is 1 only when the server reports kbdInput2, and 0
            // otherwise.
            KeyboardInputConfig inputConfig = new KeyboardInputConfig(serverInfo.kbdInput2 ? 1 : 0);
            keyboardPresenter.init(context, playerView, serverType, softKeyboard, new SessionToolbar.ViewHost() {
                @Override
                public void onShow(View panel) {
                    SessionPresenterImpl.this.log.trace("Kbd");
                    SessionPresenterImpl.this.view.addSessionView(panel);
                }

                @Override
                public void onHide(View panel) {
                    SessionPresenterImpl.this.log.trace("Kbd");
                    SessionPresenterImpl.this.view.removeSessionViewSafe(panel);
                }
            }, handler, keyboardSettings, toolbarConfig.getKeyboardLayout(), inputHandler, inputConfig);
            keyboardPresenter.setPanelListener(this.fullscreenListener);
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
            (statusBanner = new WidgetPanel(context, playerView))
                    .setListener(new WidgetPanel.Listener() {
                @Override
                public void onQualityWarning(boolean show) {
                    // Each warning resets the state to ST_INIT and restarts the detector from
                    // scratch, so a detector run is never left active twice.
                    SessionPresenterImpl.this.connectState = ConnectState.ST_INIT;
                    SessionPresenterImpl.this.detector.stop();
                    SessionPresenterImpl.this.detector.startWithInterval((level, value) -> SessionPresenterImpl.this.handleLatencyChange(level, value), 360000L);
                    SessionPresenterImpl.this.view.onConfirmChanged(show, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -2 is DialogInterface.BUTTON_NEGATIVE. Choosing it stops detection
                            // and records the warning as disabled for this session id.
                            if (which == -2) {
                                SessionPresenterImpl.this.connectState = ConnectState.ST_DISABLE;
                                SessionPresenterImpl.this.detector.stop();
                                SessionDataStore.INSTANCE.putFlag(SessionPresenterImpl.this.sessionId, true);
                            }
                        }
                    });
                    SessionPresenterImpl.this.showTip(3);
                }
            });
            return true;
        }
        log.error("[{}] Illegal ServerBean/ServerInfoBean Exception, sessionId:{}", getLogTag(), Long.valueOf(sessionId));
        return false;
    }


    private frame.DataSource dataSource;
    private task.PendingTask pendingTask;
    private final ToolbarResources.ValueNotifier<ToolbarResources.OptionResource> toolbarClickEvents;
    private final ToolbarResources.ValueNotifier<ToolbarResources.PairResource> syncState;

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
            int id = displayManager.getVideoId();
            // With no session there is no output, so nothing is stopped and no video change is
            // dispatched.
            output = desktop != null ? desktop.getVideoOutput(id) : null;
            if (output != null) {
                output.stop();
                dispatchVideoChange(sessionId, id, videoHelper);
            }
        } catch (Exception ignore) {
        }

        // The session is paused on the service only when it is not set to close on pause.
        if (!closeOnPause) {
            serviceConnector.pauseSession(sessionId);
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
     * Callbacks for other session ids are ignored. UI-facing work is posted to handler so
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
                warnings.add(1);
            } else {
                warnings.remove(1);
            }

            syncState.onValue(new ToolbarResources.PairResource(!cursor, !keyboard));
        }

        private void applyCursorVisible(boolean visible) {
            actionState.setActive(visible);
        }

        private void applyCursorMode(int action) {
            actionState.setAction(action);
        }

        private void handleErrorInfo(com.galsario.remote.bean.SessionInfo info) {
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
                if (!(Boolean) settings.get(25) || serverBean.supportsRemoteWake()) {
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
            view.onSessionAdded(session.sessionId, session.deviceId);
            sendUpdateMessage();

            attachSession(session.sessionId, session);

            SessionDesktop sessionDesktop = (SessionDesktop) session;

            sessionDesktop.getVideoStreams()
                    .registerListener(videoCodec);

            // Same condition as in onSessionPaused, so the listeners cleared there are the ones
            // set here.
            if (!(Boolean) settings.get(25) || serverBean.supportsRemoteWake()) {
                AudioRecorder audioRecorder = sessionDesktop.sessionController.findAudioClient(2);
                if (audioRecorder != null) {
                    AudioManager2.MicControl audioManager = (AudioManager2.MicControl) audioRecorder;
                    audioManager.setAudioListener(speakerStatusListener);
                    audioManager.setStateListener(micStatusListener);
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
                handler.obtainMessage(227).sendToTarget();
            }
        }

        @WorkerThread
        private void onSessionStopped(long sessionId, BaseSession session) {
            log.trace("this:{}, STOP, session:{}, mSessionId:{}", this, session, SessionPresenterImpl.this.sessionId);
            // The stop screen is shown only when detachSession reports a detach, so a repeated
            // stop does not show it twice. With no session there is no device id, and ERROR_EOF is
            // used as the reason.
            if (detachSession(sessionId, session)) {
                if (session != null) {
                    view.onSessionLost(sessionId, session.deviceId, session.getDisconnectReason());
                } else {
                    view.onSessionLost(sessionId, null, com.galsario.remote.session.builder.SessionEof.ERROR_EOF);
                }
            }
        }

        @Override
        public void onSessionFlag(BaseSession session, boolean visible) {
            super.onSessionFlag(session, visible);
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> applyCursorVisible(visible));
        }

        @Override
        public void onSessionInfo(BaseSession session, com.galsario.remote.bean.SessionInfo info) {
            super.onSessionInfo(session, info);
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> handleErrorInfo(info));
        }

        @Override
        @SuppressLint("SwitchIntDef")
        public void onSessionArrays(long sessionId, int[] types, boolean[] states) {
            if (sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> applyToolbarStates(types, states));
        }

        @Override
        public void onSessionTimes(long sessionId, long logId) {
            log.trace("sessionId:{}, logId:{}", sessionId, logId);
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                return;
            }

            // Before the session is ready, the log id is neither stored nor flagged on the
            // toolbar.
            if (!isSessionReady()) {
                return;
            }

            toolbarFlagState.onValue(Boolean.TRUE);

            com.galsario.remote.session.SessionDataStore.INSTANCE.setNoteId(SessionPresenterImpl.this.sessionId, logId);
        }

        @Override
        public void onSessionReady(BaseSession session) {
            super.onSessionReady(session);
        }

        @Override
        public void onSessionToggle(BaseSession session, boolean show) {
            super.onSessionToggle(session, show);
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> applyGesturePadVisible(show));
        }

        @Override
        public void onSessionCode(BaseSession session, int action) {
            super.onSessionCode(session, action);
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> applyCursorMode(action));
        }

        @Override
        @WorkerThread
        public void onSessionEvent(long sessionId, int event) {
            // Events for another session, or for a display that does not match, are dropped. A
            // RuntimeException from the match check is treated as a mismatch.
            log.trace("");
            if (sessionId != SessionPresenterImpl.this.sessionId) {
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
            dispatchVideoChange(SessionPresenterImpl.this.sessionId, event, videoHelper);

            checkVideoOutputPolicy(SessionPresenterImpl.this.sessionId, event);

            dispatchVideoState(SessionPresenterImpl.this.sessionId, event, videoHelper);
        }

        @Override
        @WorkerThread
        public void onSessionChange(long sessionId, BaseSession.SessionStatus status, BaseSession session) {
            log.trace("status:{}", status);
            if (SessionPresenterImpl.this.sessionId != sessionId) {
                log.warn("[{}] onSessionUpdate mismatch sessionId:{}, mSessionId:{}", getLogTag(),
                        sessionId, SessionPresenterImpl.this.sessionId);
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
                    sessionActive = false;
                    onSessionPaused(session);
                    break;
                }
                case STATUS_SESSION_RESUME: {
                    sessionActive = true;
                    onSessionResumed(session);
                    break;
                }
                // START first runs the local start handling, then asks the service to resume the
                // session.
                case STATUS_SESSION_START: {
                    onSessionStarted(session);
                    serviceConnector.resumeSession(SessionPresenterImpl.this.sessionId);
                    break;
                }
                case STATUS_SESSION_STOP: {
                    sessionActive = false;
                    onSessionStopped(sessionId, session);
                    break;
                }
                // INITILIZED only asks the service to start; the START status later continues the
                // sequence.
                case STATUS_SESSION_INITILIZED: {
                    serviceConnector.startSession(sessionId);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onSessionStatus(BaseSession session, boolean enabled) {
            super.onSessionStatus(session, enabled);
            if (session == null || session.sessionId != SessionPresenterImpl.this.sessionId) {
                return;
            }
            handler.post(() -> applyGesturePadEnabled(enabled));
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
            if (smoothVideo) {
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
                        .observeForever(recordingObserver);

                if (pendingRecording) {
                    startRecording();
                }
            }

            output.get().observeForever(videoOutputObserver);
        }

        @Override
        @androidx.annotation.AnyThread
        public void onStatusChanged(int vid, int event) {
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

            VideoOutput output = desktop.getVideoOutput(vid);
            if (output != null) {
                // Binding is posted so it runs on the handler thread.
                handler.post(() -> bindVideoOutput(desktop, vid, output));
            }
        }
    }

    private class InputEventRouter implements com.galsario.remote.session.input.InputEventHandler.ViewInfoProvider {
        public void sendInputCode(int keyCode) {
            channelManager.sendCode(keyCode);
        }

        @Override
        public void onActiveDisplay(int displayId) {
            postDisplayId(displayId);
        }

        @Override
        @Nullable
        public ViewInfo findViewInfo(int targetX, int targetY) {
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


    private Integer fixedMode;
    private boolean flagS;
    private QualityListener qualityListener;
    private final MediaModel mediaModel = new MediaModelImpl();
    private final ModelStore modelStore = new ModelStoreImpl();
    private boolean pendingRecording;
    private final ReceiverListener inputListener;
    private final Detector.Listener benchmarkListener;

    /**
     * Registers the recorder observer first, then either starts recording or asks for storage
     * access. Before Android Q the start waits for the permission result under request code 101,
     * which onPermissionResult routes to onSimplePermissionResult. Disabling only stops when a
     * recorder exists for the current video id.
     */
    @UiThread
    private void enableRecording(boolean enable) {
        log.trace("enable:{}", enable);

        RecorderViewModelContract viewModel = null;
        SessionDesktop session = (SessionDesktop) getSession();
        try {
            int vid = displayManager.getVideoId();
            viewModel = session != null ? session.createRecorder(vid, context) : null;
            if (viewModel != null) {
                viewModel.get().observeForever(recordingObserver);
            } else {
                log.warn("[{}] handleRecording failed, can't find recorder with vid:{}", getLogTag(), vid);
            }
        } catch (RuntimeException ignore) {
        }

        if (enable) {
            // From Android Q on, recording starts without any storage permission request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startRecording();
            } else {
                String[] request = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
                permissionViewModel.request(activity, 101, new PermissionRequest(request, 101), false)
                        .observeForever(permissionObserver);
            }
        } else {
            if (viewModel != null) {
                stopRecording();
            }
        }
    }

    /**
     * Bit 0 of the session flags decides whether the prompt is shown; otherwise the user only sees
     * the denied hint.
     */
    private void showSession(ServerBean serverBean, long sid) {
        if (BitSetUtils.getBitOrDefault(sessionConfig.features, 0, true)) {
            view.onServerChanged(serverBean, sid);
        } else {
            view.showAlert(R.string.session_denied_title, R.string.session_denied_message);
        }
    }

    /**
     * Nothing happens without a session. While the session controller is active, only the busy
     * hint is shown, for both enable and disable.
     */
    @UiThread
    private void updateAudioRecording(boolean enable) {
        log.trace("enable:{}", enable);
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            return;
        }
        if (session.sessionController.isActive()) {
            view.showAlert(0, R.string.audio_busy_message);
            return;
        }
        if (enable) {
            // Request code 104 reaches handlePermissionResult through onPermissionResult.
            permissionViewModel.request(activity, 104, new PermissionRequest(new String[]{Manifest.permission.RECORD_AUDIO},
                            104), false)
                    .observeForever(permissionObserver);
        } else {
            // Turning audio off mutes controller 2 rather than releasing it; a missing controller
            // is skipped.
            AudioController audioController = session.sessionController.getAudio(2);
            if (audioController != null) audioController.setMuted(true);
        }
    }

    /**
     * With no recorder (no session yet, or the video id lookup threw), the request is kept in
     * pendingRecording instead of failing.
     */
    private void startRecording() {
        log.trace("");
        RecorderViewModelContract recorder = null;
        int vid = 0;
        SessionDesktop session = (SessionDesktop) getSession();
        try {
            vid = displayManager.getVideoId();
            recorder = session != null ? session.createRecorder(vid, context) : null;
        } catch (RuntimeException ignore) {
        }

        if (recorder != null) {
            try {
                recorder.get().observeForever(recordingObserver);
            } catch (IllegalArgumentException ignore) {
            }
            String phone = ((RemoteApp) context.getApplicationContext()).getDeviceInfo().deviceId;
            String serv = serverBean.getMacName();
            String option = sessionConfig.isReadOnly() ? "SOS" + serverBean.getHostname() : null;
            // flagS forces index 1; otherwise fixedMode is unboxed, so it must be set whenever
            // flagS is false.
            int mode = flagS ? 1 : fixedMode;

            final RecordingOptions options = recorderCallback.getOptions();
            log.trace("Session recording option:{}", options);

            // Dots, at signs and spaces in the device id and server name become underscores, so
            // "a.b@c d" turns into "a_b_c_d". The device id must be non-null; a null server name
            // leaves the suffix null.
            final RollingFile rollingFile =
                    new RecordingFileName("yyyyMMdd_HHmmss")
                            .setPrefix(phone.replaceAll("[.@ ]", "_"))
                            .setSuffix(serv != null ? serv.replaceAll("[.@ ]", "_") : null)
                            .setTag(option)
                            .setIndex(mode)
                            .setSeparator("_")
                            .setFolder("Copy")
                            .setSubFolder(options.fileName)
                            .setName("Remote_Recording")
                            .setExtension(".mp4");
            // Params are supplied through a callback rather than built here. The recorder is
            // started before it is added as a stream listener for vid, and the channel is marked
            // as recording in between.
            recorder.start(() -> createRecorderOutput(rollingFile, options), 0, SystemClock.uptimeMillis());
            pendingRecording = false;
            channelManager.setRecording(true);
            session.addStreamListener(vid, recorder);
        } else {
            pendingRecording = true;
            log.info("[{}] startRecording failed, pending recording due to service haven't connected yet or missing video stream id", getLogTag());
        }
    }

    @UiThread
    private void setToolbarVisible(boolean visible) {
        // Input state and menu always follow the same visibility; only showing the toolbar records
        // event 8.
        inputState.setVisible(visible);
        toolbar.setVisible(visible);
        if (visible) {
            BaseSession base = getSession();
            if (base != null) {
                base.sessionTracker.trackEvent(8);
            }
        }
    }

    /**
     * Exceptions from the video id lookup or the recorder are swallowed, so a failure before
     * recorder.stop() leaves the channel recording flag unchanged.
     */
    private void stopRecording() {
        log.trace("");

        SessionDesktop session = (SessionDesktop) getSession();
        try {
            int index = displayManager.getVideoId();
            RecorderViewModelContract recorder = session != null ? session.getRecorder(index) : null;
            if (recorder != null) {
                recorder.stop();
                channelManager.setRecording(false);
                session.removeStreamListener(index, recorder);
            } else {
                log.warn("[{}] stopRecording failed, can't find recording with vid:{}", getLogTag(), index);
            }
        } catch (RuntimeException ignore) {
        }
    }

    /**
     * Maps an action name to its option key: switchUser 2, elevatePrivilege 1, reboot 3. Unknown
     * names and missing options end here without any UI.
     */
    @SuppressLint("SwitchIntDef")
    private void handleSessionAction(String name, int state) {
        log.trace("{}, {}", name, state);
        if (actionOptions == null) {
            return;
        }

        BundleParams option = null;
        String text = null;
        int title = -1;

        switch (name) {
            case "switchUser":
                option = actionOptions.get(2);
                title = R.string.switch_user_title;
                text = activity.getString(R.string.switch_user_message, activity.getString(R.string.switch_user_target));
                break;
            case "elevatePrivilege":
                option = actionOptions.get(1);
                break;
            case "reboot":
                option = actionOptions.get(3);
                title = R.string.reboot_title;
                text = activity.getString(R.string.reboot_message);
                break;
        }

        if (option == null) {
            log.warn("[{}] Skip to handle null SessionActionOption result", getLogTag());
            return;
        }

        // States 1, 2, 6 and 7 are written into option.count and the bundle is shown again; every
        // other state only produces a hint or a dialog.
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
            // The dialog needs both a title and text, which elevatePrivilege never sets, so
            // nothing is shown for that action.
            default:
                if (text != null && title != -1) {
                    view.showMessage(activity.getString(title), text);
                }
                break;
        }
    }

    /**
     * Busy is cleared before validation, so even a null or incomplete result unlocks actions. Code
     * 0 selects the matching tab; any other code is passed to handleSessionAction as its state.
     */
    private void handleActionResult(com.galsario.remote.bean.SessionInfo result) {
        log.trace("");
        actionState.setBusy(false);

        if (result == null) {
            return;
        }

        String name = result.name;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Integer code = result.code;
        if (code == null) {
            return;
        }

        if (code == 0) {
            selectActionItem(name);
        } else {
            actionState.setBusy(false);
            handleSessionAction(name, code);
        }
    }

    /**
     * Stops quality detection, removes every observer and callback this presenter put on the
     * session, then detaches input and the channel for sessionId. Always returns true, and the
     * input and channel steps run even with a null session.
     */
    @WorkerThread
    private boolean detachSession(long sid, @Nullable final BaseSession session) {
        log.trace("sid:{} session:{}", sid, session);

        detector.stop();

        if (session != null) {
            mediaModel.detach(((SessionDesktop) session).mediaSource);
            DataReceiver dataReceiver = ((SessionDesktop) session).dataReceiver;
            modelStore.unregister(dataReceiver, trackpad.getListener());
            modelStore.unregister(dataReceiver, inputListener);
            modelStore.stop(dataReceiver);
            ((SessionDesktop) session).stateHolder.deleteObserver(toolbar);
            ((SessionDesktop) session).stateHolder.deleteObserver(sessionObserver);
            ((SessionDesktop) session).srsSettingsHolder.deleteObserver(toolbar);
            ((SessionDesktop) session).eventHolder.deleteObserver(toolbar);
            ((SessionDesktop) session).sessionController.removeCallback(sessionStopListener);

            // The toolbar helper is only linked when an observable exists, so unlinking follows
            // the same check; the detach itself is posted through handler.
            if (((SessionDesktop) session).sessionController.getObservable() != null) {
                ((SessionDesktop) session).sessionController.getObservable().deleteObserver(toolbarHelper);
                handler.post(toolbarHelper::detach);
            }

            // Observer removal for the recorder, output, settings and features is posted to the UI
            // thread, so it may run after this method has returned.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (session == null) {
                        return;
                    }

                    // A failing video id lookup skips only the recorder and output removals, not
                    // the settings removals below.
                    try {
                        final int index = displayManager.getVideoId();
                        RecorderViewModelContract recorder = ((SessionDesktop) session).getRecorder(index);
                        if (recorder != null) {
                            recorder.get().removeObserver(recordingObserver);
                        }
                        VideoOutput output = ((SessionDesktop) session).getVideoOutput(index);
                        if (output != null) {
                            output.get().removeObserver(videoOutputObserver);
                        }
                    } catch (RuntimeException ignore) {
                    }

                    ((SessionDesktop) session).getViewModel().annotationState.removeObserver(annotationObserver);
                    ((SessionDesktop) session).getViewModel().viewOnlyMode.removeObserver(viewOnlyObserver);
                    ((SessionDesktop) session).getViewModel().idleState.removeObserver(statusObserver);
                    ((SessionDesktop) session).getViewModel().displayMode.removeObserver(displayModeObserver);
                    ((SessionDesktop) session).getViewModel().remoteStatus.removeObserver(remoteStatusObserver);
                    ((SessionDesktop) session).getViewModel().clipboardStatus.removeObserver(clipboardStatusObserver);
                    ((SessionDesktop) session).getViewModel().audioQuality.removeObserver(audioQualityObserver);
                    if (modeController != null) {
                        modeController.getMode().removeObserver(gestureObserver);
                    }
                    ((SessionDesktop) session).getViewModel().videoQuality.removeObserver(videoQualityObserver);
                    ((SessionDesktop) session).getViewModel().error.removeObserver(errorObserver);
                    ((SessionDesktop) session).getViewModel().fps.removeObserver(fpsObserver);
                    FeatureManager.getInstance().get().removeObserver(featureObserver);
                }
            });
        }

        inputHandler.unbindSession(sessionId, serviceConnector);
        channelManager.detach(sessionId, serviceConnector);

        return true;
    }

    /**
     * Tab numbers differ from the option keys: switchUser 1, reboot 2, elevatePrivilege 3. An
     * unknown name passes null to setTab.
     */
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
        view.setOscType(item);
    }

    /**
     * Places the pan icon from stored position ratios, 0.5 by default, which puts its top-left
     * corner at the view centre.
     */
    private void layoutPanIcon(int width, int height) {

        int w, h;

        // measure(0, 0) passes UNSPECIFIED specs, so the icon reports its natural size before it
        // has been laid out.
        overlayMenu.measure(0, 0);
        h = overlayMenu.getMeasuredHeight();
        w = overlayMenu.getMeasuredWidth();

        int imageViewWidth = w;
        int imageViewHeight = h;

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        float leftMarginWidthRatio = pref.getFloat("LEFT_MARGIN_TO_WIDTH_RATIO", 0.5F);
        float topMarginHeightRatio = pref.getFloat("TOP_MARGIN_TO_HEIGHT_RATIO", 0.5F);

        layoutParams.topMargin = (int) (topMarginHeightRatio * height);
        layoutParams.leftMargin = (int) (leftMarginWidthRatio * width);

        // Clamping keeps the icon's far edge inside the view: width 1000, icon width 100 and ratio
        // 0.95 give 950, cut to 900.
        int leftMarginLimit = width - imageViewWidth;
        int topMarginLimit = height - imageViewHeight;

        if (layoutParams.leftMargin > leftMarginLimit) {
            layoutParams.leftMargin = leftMarginLimit;
        }
        if (layoutParams.topMargin > topMarginLimit) {
            layoutParams.topMargin = topMarginLimit;
        }

        // The ratios, not the clamped margins, are stored on the icon.
        overlayMenu.setLeftMarginToWidthRatio(leftMarginWidthRatio);
        overlayMenu.setTopMarginToHeightRatio(topMarginHeightRatio);
        overlayMenu.setTag("PAN_ICON_IMAGEVIEW_TAG");

        // The tag lets repeated calls update the existing icon instead of adding a second one.
        if (playerView.findViewWithTag("PAN_ICON_IMAGEVIEW_TAG") != null) {
            playerView.updateViewLayout(overlayMenu, layoutParams);
        } else {
            playerView.addView(overlayMenu, layoutParams);
        }
    }

    /**
     * Shared params are shown again right away; all others are only cached.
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

    private void updateTouchListener() {
        if (xpadBar == null) {
            return;
        }
        // The xpad bar forwards touches to the trackpad when it is enabled, otherwise to the
        // player's gesture pad.
        View.OnTouchListener listener = trackpad.isShowing() ? trackpad.getTouchListener() : playerView.getGesturePad().getTouchListener();
        xpadBar.setTouchListener(listener);
    }

    /**
     * Turning view-only on is immediate; turning it off first asks for confirmation.
     */
    @UiThread
    private void requestViewOnly(boolean state) {
        log.debug("[{}]request viewonly to:{}", getLogTag(), state);
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            log.warn("[{}] illegal state session is null, skip handle viewonly", getLogTag());
            return;
        }

        if (state) {
            session.getViewModel().setViewOnly(true);
        } else {
            view.showConfirmDialog(createDismissListener());
        }
    }

    /**
     * Only states 3, 4, 6 and 8 have a hint; other states are ignored.
     */
    @SuppressLint("SwitchIntDef")
    @UiThread
    private void showHintMessage(int state) {
        switch (state) {
            case 3:
                view.showAlert(0, R.string.hint_message_3);
                break;
            case 4:
                view.showAlert(0, R.string.hint_message_4);
                break;
            case 6:
                view.showAlert(0, R.string.hint_message_6);
                break;
            case 8:
                view.showAlert(0, R.string.hint_message_8);
                break;
        }
    }

    private void doNothing() {
    }

    /**
     * The helper is always attached; the observable link is added only when the controller has
     * one.
     */
    private void attachSessionObservers(BaseSession session) {
        toolbarHelper.attach(context, playerController, handler, toolbar.getView());
        if (((SessionDesktop) session).sessionController.getObservable() != null) {
            ((SessionDesktop) session).sessionController.getObservable().addObserver(toolbarHelper);
        }
    }

    /**
     * The quality listener is bound to this session and vid with the hub's current state before it
     * is registered, then the surface is attached and the output starts receiving the stream.
     * Returns silently without a session or an output for vid.
     */
    private void attachVideoOutput(int vid, VideoHost surface) {
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            return;
        }
        VideoOutput output = session.getVideoOutput(vid);
        if (output == null) {
            return;
        }
        DetectorHub detectorHub = session.detectorHub;
        QualityListener listener = qualityListener;
        if (listener != null) {
            listener.bind(session, vid, detectorHub.getState());
            detectorHub.addListener(qualityListener);
        }
        detectorHub.addListener(benchmarkListener);
        log.debug("[{}] VideoOutputPlayer attach for vid:{}", getLogTag(), vid);
        output.attach(surface);
        session.addStreamListener(vid, output);
    }

    /**
     * Reverse order of attachVideoOutput: surface and stream listener first, then the detector
     * listeners.
     */
    private void detachVideoOutput(int vid, VideoHost surface) {
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            return;
        }
        VideoOutput output = session.getVideoOutput(vid);
        if (output == null) {
            return;
        }
        log.debug("[{}] VideoOutputPlayer detach for vid:{}", getLogTag(), vid);
        output.detach(surface);
        session.removeStreamListener(vid, output);
        DetectorHub detectorHub = session.detectorHub;
        QualityListener listener = qualityListener;
        if (listener != null) {
            detectorHub.removeListener(listener);
        }
        detectorHub.removeListener(benchmarkListener);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        if (getSession() != null)
            ((SessionDesktop) getSession()).getViewModel().reset();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        if (getSession() != null)
            ((SessionDesktop) getSession()).getViewModel().setViewOnly(false);
    }

    /**
     * The request field carries the request code: 101 is storage for recording, 102 to 104 go to
     * handlePermissionResult with their code. The requester is reset after every non-null result,
     * even for unknown codes.
     */
    private void onPermissionResult(PermissionResult<Integer> result) {
        if (null == result) {
            return;
        }

        final int type = (Integer) result.request;
        final PermissionManager.PermissionResult permission = result.value;

        switch (type) {
            case 101:
                handleRecordPermissionResult(permission);
                break;
            case 102:
            case 103:
            case 104:
                handlePermissionResult(permission, type);
                break;
        }

        PermissionViewModel requester = this.permissionViewModel;
        if (requester != null)
            requester.reset();
    }

    /**
     * Idle values 2 to 5 each show a hint; any other idle value records event 1 only when extra is
     * Boolean.TRUE.
     */
    private void onSessionStateChanged(IdleStateHolder.IdleState state) {
        if (state == null) {
            return;
        }
        if (state.status == IdleStateHolder.Status.IDLE) {
            final int value = state.getValue();
            switch (value) {
                case 2:
                    view.showAlert(R.string.idle_title, R.string.idle_session_ending);
                    break;
                case 3:
                    view.showAlert(R.string.idle_title, R.string.idle_timeout);
                    break;
                case 4:
                    view.showAlert(R.string.idle_title, R.string.idle_timeout_hosting);
                    break;
                case 5:
                    view.showAlert(R.string.idle_title, R.string.idle_timeout_hosting_lost);
                    break;
                default:
                    if (Boolean.TRUE == state.extra) {
                        BaseSession session = getSession();
                        if (session != null) {
                            session.sessionTracker.trackEvent(1);
                        }
                    }
                    break;
            }
        }
        // Published for every non-null state, idle or not, with the loading flag derived from the
        // status.
        toolbarClickEvents.onValue(new ToolbarResources.OptionResource(state.status == IdleStateHolder.Status.LOADING, state.extra, state.value));
    }


    private final ToolbarResources.ValueNotifier<ToolbarResources.VideoResource> videoState;
    private final ToolbarResources.ValueNotifier<ToolbarResources.TouchModeResource> touchModeState;
    private final ToolbarResources.ValueNotifier<ToolbarModel.ChatState> chatState;
    private final ToolbarResources.ValueNotifier<NetworkState> networkState;
    private final ToolbarResources.ValueNotifier<ToolbarModel.DisplayModeState> displayModeState;
    private final ToolbarResources.ValueNotifier<ToolbarOptions.PlanInfo> planInfoState;
    private final ToolbarResources.ValueNotifier<ToolbarOptions.PolicyLimit> policyLimitState;
    private final XpadHelpDialog.HelpItem gamepadSelectListener;
    private final XpadHelpDialog.HelpItem gamepadCancelListener;
    private final SessionToolbar.OverlayListener toolbarVisibilityListener;
    private final com.galsario.remote.bean.TransferPermission transferPermission;
    private final com.galsario.remote.session.mvp.presenter.SessionCallback sessionCallback;
    private final com.galsario.remote.session.mvp.presenter.SessionListeners.NoticeListener noticeListener;
    private final com.galsario.remote.session.mvp.presenter.SessionListeners.RequestListener requestListener;
    private TrackpadSettings mouseSettings;

    /**
     * Receives the session's media events through mediaModel.
     */
    private class PlayerListener implements MediaListener {
    }

    /**
     * Receives the input channel events through inputHandler and modelStore.
     */
    private class InputListener implements ReceiverListener {
    }

    @Override
    public XpadHelpDialog.HelpItem getXpadHelpItem() {
        return gamepadSelectListener;
    }

    @Override
    public void quitSession() {
        log.trace("");
        sessionQuit = true;
        serviceConnector.stopSession(sessionId);
    }

    /**
     * Called at the end of updateSessionInfo for a new session id: state kept for the previous
     * session is dropped.
     */
    private void initSession() {
        actionOptions = null;
        pendingRecording = false;
        connectState = ConnectState.ST_INIT;
    }

    private DialogInterface.OnClickListener createRetryListener() {
        return (dialog, which) -> serviceConnector.resumeSession(sessionId);
    }

    private ZoomControl createZoomControl() {
        return new ZoomControl(getRenderer());
    }

    private void showTip(int type) {
        SessionHintsDialog.Hint.Builder builder = new SessionHintsDialog.Hint.Builder();
        builder.setType(type);
        view.showSessionHints(builder.build(), getHintsCallback());
    }

    private void onMouseWheel(int delta) {
        inputHandler.sendWheel(delta);
    }

    private void onGesturePadToggled(boolean enabled) {
        bundleHelper.setGesturePadEnabled(enabled);
    }

    private void onGesture(int gesture) {
        log.trace("gesture:{}", gesture);
        handler.sendEmptyMessage(100);
    }

    private void onWarningsChanged(List<Integer> items) {
        toggleState.onValue(!items.isEmpty());
    }

    private void onClipboardStatus(ToolbarResources.PairResource status) {
        if (status != null) {
            syncState.onValue(status);
        }
    }

    private void onSessionStopped(int reason) {
        handler.obtainMessage(200, 0, reason).sendToTarget();
    }

    private View.OnClickListener getUacContext() {
        return v -> handler.sendEmptyMessage(200);
    }

    private DialogInterface.OnClickListener getDisplayOptions() {
        return (dialog, which) -> handler.obtainMessage(106, Integer.valueOf(which)).sendToTarget();
    }

    private DialogInterface.OnClickListener getShareOptions() {
        return (dialog, which) -> openShareDialog(which, 0);
    }

    private DialogInterface.OnClickListener getChatOptions() {
        return (dialog, which) -> handler.sendEmptyMessage(700);
    }

    private DialogInterface.OnClickListener getSessionOptions() {
        return (dialog, which) -> handler.sendEmptyMessage(which);
    }

    private void openShareDialog(int type, int mode) {
        view.showShareDialog(type, mode);
    }

    private void showChat() {
        view.showChat();
    }

    private void showGamepadGuide() {
        view.showXpadHelp(gamepadCancelListener);
    }

    private void showGamepadEditor(int mode, int scale) {
        if (xpadBar != null) {
            xpadBar.setMode(mode, scale);
        }
    }

    private void showRecordingPrompt() {
        BaseSession session = getSession();
        if (session != null) {
            checkRecordAvailability(session);
        }
    }

    private void showRecordingOptions() {
        view.showRecordingOptions();
    }

    private void showUpgradePrompt(boolean trial) {
        view.showAlert(R.string.upgrade_title, trial ? R.string.upgrade_trial_message : R.string.upgrade_message);
    }

    private void setPanelMode(int mode) {
        if (statusBanner != null) {
            statusBanner.setMode(mode);
        }
    }

    private void requestMicPermission(BaseSession session) {
        permissionViewModel.request(activity, 103, new PermissionRequest(new String[]{"android.permission.RECORD_AUDIO"}, 103), false)
                .observeForever(permissionObserver);
    }

    private void onClipboardSync(Boolean enabled) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setClipboardSync(enabled);
        }
    }

    private void onRemoteAudio(boolean enabled, int mode) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setRemoteAudio(enabled, mode);
        }
    }

    private void onCameraToggle(Boolean enabled) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setCamera(enabled);
        }
    }

    private void onRemoteWakeup(Boolean enabled) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setRemoteWakeup(enabled);
        }
    }

    private void onRemotePrint(Boolean enabled) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setRemotePrint(enabled);
        }
    }

    private void onBlankScreenRequest(boolean enabled) {
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).getViewModel().setBlankScreen(enabled);
        }
    }

    private void onGamepadToggle(boolean enabled) {
        boolean showing = xpadBar != null && xpadBar.isShowing();
        if (enabled != showing) {
            handler.sendEmptyMessage(109);
        }
    }

    private void onVoiceCall(Boolean enabled) {
        if (Boolean.TRUE.equals(enabled)) {
            handler.sendEmptyMessage(800);
            return;
        }
        BaseSession session = getSession();
        if (session != null) {
            ((SessionDesktop) session).micController.setEnabled(false);
        }
    }

    private void onFullScreen(Boolean fullscreen) {
        if (Boolean.TRUE.equals(fullscreen)) {
            view.hideSystemUi(playerView);
        } else {
            view.showSystemUi(playerView);
        }
    }

    private void onRotation(int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
