package com.galsario.remote.session.mvp.presenter.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.galsario.remote.SessionTracker;
import com.galsario.remote.SystemUiMonitor;
import com.galsario.remote.ViewInfo;
import com.galsario.remote.audio.AudioPlayer;
import com.galsario.remote.audio.AudioRecorder;
import com.galsario.remote.bean.BundleHelper;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerConfig;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConfig;
import com.galsario.remote.bean.StreamStateHolder;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.detector.ConnectState;
import com.galsario.remote.detector.DetectorManager;
import com.galsario.remote.detector.DetectorProvider;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.hotkey.HotkeyManager;
import com.galsario.remote.permission.PermissionHelper;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.player.PlayerManager;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.player.RecordingTimerUpdater;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.SessionPreferences;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceConnection;
import com.galsario.remote.session.AccountLoginView;
import com.galsario.remote.session.GestureMode;
import com.galsario.remote.session.GestureModel;
import com.galsario.remote.session.SessionAudio;
import com.galsario.remote.session.SessionCursor;
import com.galsario.remote.session.SessionDisplay;
import com.galsario.remote.session.SessionLayout;
import com.galsario.remote.session.SessionMode;
import com.galsario.remote.session.SessionMonitor;
import com.galsario.remote.session.SessionResources;
import com.galsario.remote.session.SessionStateHolder;
import com.galsario.remote.session.SessionStatus;
import com.galsario.remote.session.SessionToolbar;
import com.galsario.remote.session.StatusBanner;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.builder.SessionStateMachine;
import com.galsario.remote.session.channel.ChannelManager;
import com.galsario.remote.session.input.InputStateHolder;
import com.galsario.remote.session.input.RemoteInputHandler;
import com.galsario.remote.session.mvp.model.impl.DefaultControlModel;
import com.galsario.remote.session.mvp.model.impl.DefaultMediaModel;
import com.galsario.remote.session.mvp.presenter.InputPresenter;
import com.galsario.remote.session.mvp.presenter.PanelPresenter;
import com.galsario.remote.session.mvp.view.OverlayMenu;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.remote.RemoteController;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarMenu;
import com.galsario.remote.session.toolbar.ToolbarResources;
import com.galsario.remote.session.toolbar.ToolbarView;
import com.galsario.remote.session.toolbar.VoiceToolbar;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.session.widgetview.WidgetCallbacks;
import com.galsario.remote.session.widgetview.WidgetFrame;
import com.galsario.remote.session.widgetview.WidgetHolder;
import com.galsario.remote.session.widgetview.WidgetOverlay;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarController;
import com.galsario.remote.utils.KeyboardHelper;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.utils.ToastHelper;
import com.galsario.remote.video.VideoHost;
import com.galsario.remote.video.VideoSource;
import com.galsario.remote.video.VideoStatusTracker;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.recorder.VideoRecorder;
import com.galsario.remote.video.recorder.mvvm.RecorderResult;
import com.galsario.remote.video.recorder.mvvm.RecorderState;
import com.galsario.remote.whiteboard.Whiteboard;
import com.galsario.remote.xpad.XpadController;
import com.galsario.remote.xpad.bar.XpadBar;
import com.galsario.remote.xpad.dialog.XpadHelpItem;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import buffer.VideoBuffer;
import control.SessionController;
import coords.CoordinateMapper;
import inputhandler.DefaultHandler;
import inputhandler.DefaultRegistry;
import inputhandler.InputController;
import inputhandler.InputHandlers;
import panel.PanelHost;
import panel.PanelListener;
import panel.PanelManager;
import render.Renderer;
import render.Viewport;
import sessionmodel.ControlModel;
import sessionmodel.MediaModel;
import zoom.ZoomController;

/**
 * Implements the presenter interface that shares this class's simple name, so the interface is
 * written fully qualified. The class also serves as the view's callback.
 */
public class SessionPresenter implements com.galsario.remote.session.mvp.presenter.SessionPresenter,
        SessionView.SessionViewCallback {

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
            return new DefaultHandler(SessionPresenter.this.inputHandler);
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

    private       ToastHelper                                                              toastHelper;
    private       WeakReference<WindowManager>                                             windowManagerRef;
    @Nullable
    private       GestureModel                                                             modeController1;
    private       Activity                                                                 activity;
    private       boolean                                                                  flagF;
    private       boolean                                                                  flagG;
    private       ServerInfoBean                                                           serverInfo;
    private       SessionState                                                             sessionConfig;
    private       SessionConfig                                                            serverSettings;
    private       ServerBean                                                               serverBean;
    private       VideoRecorder.Callback                                                   callbackN;
    private       Integer                                                                  pendingCode;
    private       boolean                                                                  flagS;
    private       boolean                                                                  flagT;
    private       int                                                                      currentMode;
    private       boolean                                                                  flagV;
    private       RemoteController                                                         remoteController;
    private       SessionController                                                        sessionController2;
    private       ScrollbarController                                                      scrollbarController;
    private       PlayerView                                                               playerView;
    private       WidgetHolder                                                             widgetView;
    private       RelativeLayout                                                           rootLayout;
    private       SessionLayout                                                            sessionLayout;
    private       SessionToolbar                                                           eventHandler;
    private       OverlayMenu                                                              overlayMenu;
    private       ToolbarView                                                              toolbarView;
    private       WidgetOverlay                                                            widgetOverlay;
    private       ToolbarController                                                        modeController;
    private       ToolbarMenu                                                              toolbarMenu;
    private       WidgetFrame                                                              widgetFrame;
    private       Trackpad                                                                 trackpad;
    private       SessionPreferences                                                       sessionPreferences;
    private       XpadBar                                                                  xpadBar;
    private       boolean                                                                  clipboardEnabled;
    private       Whiteboard                                                               whiteboard;
    private       Map<Integer, BundleParams>                                               actionOptions;
    private       PlayerManager                                                            playerManager;
    private       Renderer                                                                 renderer;
    private       InputController                                                          inputController;
    private       KeyboardHelper                                                           keyboardHelper;
    private       PanelHost                                                                panelHost;
    VideoSource                                                                            videoSource;
    private       Observer                                                                 sessionObserver;
    private       XpadController                                                           xpadController;
    private       InputController.Listener                                                 inputListener;
    private       SessionTracker                                                           sessionTracker;
    private       WidgetCallbacks                                                          scaleHelper;
    private       PermissionHelper                                                         permissionHelper;
    private       SessionMonitor                                                           sessionMonitor;
    private       PanelManager                                                             panelManager;
    /**
     * Log lines from this class appear under "ST-SessionView", not under the class name.
     */
    private final Logger                                                log                      = LoggerFactory.getLogger("ST-SessionView");
    @NonNull
    private SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.UNDEFINED_MODE;
    private final InputHandlers.Registry         inputBridge              = new DefaultRegistry();
    private       SharedPreferences              preferences2             = null;
    private final ChannelManager                 channelManager           = new ChannelManager();
    private final InputStateHolder               inputState               = new InputStateHolder();
    /**
     * Field initializers run in textual order, so inputState must stay declared above this line.
     * Otherwise the handler would receive null.
     */
    private final RemoteInputHandler             inputHandler             = new RemoteInputHandler(inputState);
    private final StatusBanner        sessionController        = new StatusBanner();
    /**
     * Relies on channelManager being declared above this line, for the same initialization-order
     * reason.
     */
    private final AccountLoginView    inputStateTracker        = new AccountLoginView(channelManager);
    private final RecordingTimerUpdater gestureDetector        = new RecordingTimerUpdater();
    private final VoiceToolbar toolbarHelper         = new VoiceToolbar();
    private       boolean             flagC               = false;
    private       boolean             flagD               = false;
    private       boolean             flagE              = false;
    private final BundleHelper        bundleHelper             = new BundleHelper();
    private final StreamStateHolder actionState      = new StreamStateHolder();
    /**
     * -1 until a session id is assigned. Text input sends whatever value this holds at call time.
     */
    private       long                sessionId                = -1L;
    private final MediaModel                             mediaModel               = new DefaultMediaModel();
    private final ControlModel controlModel              = new DefaultControlModel();
    private final DetectorProvider detectorProvider                  = new QualityDetector();
    private       ConnectState        connectStateInit                = ConnectState.ST_INIT;
    private final SystemUiMonitor               lifecycleHelper          = new SystemUiMonitor();
    private       int                 displayMode                = 1;
    private final ViewInfo            displayStateTracker      = new ViewInfo();
    /**
     * Its label is the bare prefix until a sequence or count is set.
     */
    private final PrefixedTag         logTracker               = new PrefixedTag("SessionPresenter-");
    private final ZoomController.Listener zoomListener            = new ZoomController.Listener() {
        @Override
        public void onLayoutStart(int mode, int width) {
        }

        @Override
        public void onLayoutChanged(int mode, int width, int height) {
            // Scale, toolbar and trackpad are updated for every mode, before the hotkey check
            // below.
            scaleHelper.updateScale(mode, height);
            eventHandler.onViewportSize(mode, height);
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
    private WidgetCallbacks.Scroll scrollCallback = new WidgetCallbacks.Scroll() {
        @Override
        public void onScroll(int dx, int dy) {
            // Scroll deltas go through the same onViewportSize call that layout changes use.
            eventHandler.onViewportSize(dx, dy);
        }
    };
    private final WidgetCallbacks.Text textInputCallback = new WidgetCallbacks.Text() {
            @Override
            public void onText(String rawStream) {
                // Sent with the current sessionId, which is -1 before one is assigned.
                service.sendText(sessionId, rawStream);
            }
        };
    private final SystemUiMonitor.Listener systemUiListener = new SystemUiMonitor.Listener() {
            @Override
            public void onInsetsChanged(int top, int bottom, int side) {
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
            public void onSafeAreaChanged(@NonNull Rect r) {
                displayStateTracker.setSafeArea(r);
            }

            // Display changes produce no action in this listener.
            @Override
            public void onDisplayChanged(Rect real, int width, int height, int rotation) {
            }
        };
    private final PanelListener fullscreenListener = new PanelListener() {
            @Override
            public void onFullscreenChanged(boolean newState) {
                // eventHandler has no initializer, so a fullscreen change reported before it is
                // assigned is dropped.
                if (eventHandler != null) {
                    eventHandler.setFullscreen(newState);
                }
            }
        };
    /**
     * Final fields without initializers from here on must each be assigned exactly once in every
     * constructor.
     */
    private final int shortTimeoutMs;
    private final int heightDp;
    private final Observer<PermissionResult<Integer>>                                           permissionLiveData;
    private final AudioPlayer.Callback                                                     audioCallback;
    private final AudioRecorder.Callback                                                   audioRecorderCallback;
    private final Handler.Callback                                                         handlerCallback;
    private final SessionToolbar.Callback                                                  callbackSession;
    private final ToolbarResources.Binding<ToolbarResources.ActionItem>                    actionLive;
    private final ToolbarResources.Binding<ToolbarResources.EventItem>                     toolbarEvent;
    private final ToolbarResources.Binding<Boolean>                                        toolbarSwitchState;
    private final ToolbarResources.Binding<ToolbarResources.TextItem>                      toolbarTextState;
    private final ToolbarResources.Binding<ToolbarResources.IconItem>                      toolbarIconState;
    private final ToolbarResources.Binding<ToolbarResources.MenuItem>                      toolbarMenuState;
    private final ToolbarResources.Binding<ToolbarResources.ModeItem>                      toolbarModeState;
    private final ToolbarResources.Binding<ToolbarResources.ActionCommand>                 toolbarAction;
    private final ToolbarResources.Binding<ToolbarResources.KeyItem>                       toolbarKeyState;
    private final ToolbarResources.Binding<ToolbarResources.BadgeItem>                     toolbarIconState2;
    private final ToolbarResources.Binding<ToolbarResources.IdleItem>                      sessionIdleState;
    private final ToolbarResources.Binding<ToolbarResources.InputItem>                     inputStateLive;
    private final Observer<SessionDisplay.State>                                                displayLive;
    private final Observer<SessionMode.State>                                                   modeLive;
    @SuppressLint("SwitchIntDef")
    private final Observer<SessionStatus.State>                                                 sessionStateLive;
    private final SessionStateHolder                                                       sessionStateHolder;
    private final Observer<SessionAudio.Status>                                                 audioStatusLive;
    private final Observer<SessionAudio.Policy>                                                 audioPolicyLive;
    @SuppressLint("SwitchIntDef")
    private final Observer<SessionResources.State>                                              resourceLive;
    private final Observer<RecorderResult<RecorderState>>                                       recorderLive;
    private       Observer<Exception>                                                           errorLive;
    private       Observer<SessionCursor.State>                                                 cursorLive;
    private       XpadHelpItem dialogXpad;
    private       XpadHelpItem dialogXpadAlt;
    private final SessionEventHandler                                                      eventHandler2;
    private final SessionToolbar.EventCallback                                             sessionEventCallback;
    private final ServerConfig                                                             serverConfig;
    private final Observer<FeatureSet>                                                          featureLive;
    private final SessionStatsObserver                                                     sessionStatsObserver;
    private final VideoHost                                                                videoHelper;
    private final ClientService.StatusListener                                             serviceListener;
    private final VideoStatusTracker.StatusListener                                        videoCodec;
    private final SessionEventListener                                                     receiverCallback;
    private final SessionStateMachine.Listener                                             sessionCallback2;
    private       boolean                                                                  finishing;
    private final ClientServiceConnection service;
    private final InputPresenter presenterA;
    private final PanelPresenter presenterB;
    private final PanelPresenter presenterC;
    private final Whiteboard.Listener                                                      whiteboardListener;
    private final Observer<VideoOutput>                                                         outputLive;
    private final Observer<VideoBuffer.Status>                                                  bufferLive;
    private final Observer<Integer>                                                             intLiveA;
    private final Observer<Integer>                                                             intLiveB;
    private final GestureMode gestureMode;
    private final InputHandlerFactory handlerFactory;
    private final DetectorManager.Callback detectorB;
    private final Context         context;
    private       SessionView     sessionView;
}
