package com.galsario.remote.session.mvp.presenter.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.Observer;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.audio.AudioController;
import com.galsario.remote.bean.ActionBean;
import com.galsario.remote.bean.ActionState;
import com.galsario.remote.bean.BundleParams;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.detector.DetectorContract;
import com.galsario.remote.detector.DetectorHub;
import com.galsario.remote.detector.QualityDetector;
import com.galsario.remote.detector.QualityEvaluator;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.permission.PermissionRequest;
import com.galsario.remote.permission.PermissionRequester;
import com.galsario.remote.permission.PermissionResult;
import com.galsario.remote.player.PlayerController;
import com.galsario.remote.player.PlayerView;
import com.galsario.remote.player.RecordingTimerUpdater;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.preference.SessionPreferences;
import com.galsario.remote.service.ServiceConnector;
import com.galsario.remote.session.DisplayModeModel;
import com.galsario.remote.session.DisplayStateModel;
import com.galsario.remote.session.GestureModel;
import com.galsario.remote.session.IdleStateHolder;
import com.galsario.remote.session.InputStateModel;
import com.galsario.remote.session.ModeChangeModel;
import com.galsario.remote.session.QualityListener;
import com.galsario.remote.session.SessionActionModel;
import com.galsario.remote.session.SessionBitUtil;
import com.galsario.remote.session.SessionLayout;
import com.galsario.remote.session.SessionObserver;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.SessionController;
import com.galsario.remote.session.builder.SessionDesktop;
import com.galsario.remote.session.builder.SessionState;
import com.galsario.remote.session.channel.ChannelManager;
import com.galsario.remote.session.input.InputState;
import com.galsario.remote.session.input.RemoteInputHandler;
import com.galsario.remote.session.mvp.model.impl.MediaModelImpl;
import com.galsario.remote.session.mvp.model.impl.ModelStoreImpl;
import com.galsario.remote.session.mvp.presenter.ReceiverListener;
import com.galsario.remote.session.mvp.presenter.SessionPresenter;
import com.galsario.remote.session.mvp.view.PanIconView;
import com.galsario.remote.session.mvp.view.SessionView;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.toolbar.SessionEventDispatcher;
import com.galsario.remote.session.toolbar.ToolbarController;
import com.galsario.remote.session.toolbar.ToolbarMenu;
import com.galsario.remote.session.toolbar.ToolbarResources;
import com.galsario.remote.session.toolbar.VoiceToolbar;
import com.galsario.remote.session.trackpad.Trackpad;
import com.galsario.remote.session.widgetview.WidgetManager;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarController;
import com.galsario.remote.utils.rolling.RollingFile;
import com.galsario.remote.video.DisplayManager;
import com.galsario.remote.video.VideoSurface;
import com.galsario.remote.video.output.OutputState;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.recorder.RecordingFileName;
import com.galsario.remote.video.recorder.RecordingOptions;
import com.galsario.remote.video.recorder.mvvm.RecorderEvent;
import com.galsario.remote.video.recorder.mvvm.RecorderState;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModelContract;
import com.galsario.remote.xpad.XpadController;
import com.galsario.remote.xpad.bar.XpadBar;
import java.util.Map;

import model.MediaModel;
import model.ModelStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import resources.R;
import settings.SessionSettings;
import stats.SessionStats;
import stream.StreamStatus;

public class SessionPresenterImpl implements SessionPresenter, SessionView.SessionViewCallback {
    @Nullable
    private GestureModel modeController;
    private Activity activity;
    private SessionState sessionConfig;
    private ServerBean serverBean;
    private RecordingOptions.OptionsProvider callbackN;
    private Integer fixedMode;
    private boolean flagS;
    private boolean sessionFlag;
    private SessionStats sessionStats;
    private ScrollbarController scrollbar;
    private PlayerView playerView;
    private WidgetManager widgetManager;
    private RelativeLayout rootLayout;
    private SessionLayout sessionLayout;
    private SessionObserver eventHandler;
    private PanIconView overlayMenu;
    private ToolbarController toolbarController;
    private ToolbarMenu toolbarMenu;
    private Trackpad trackpad;
    private SessionPreferences preferences;
    private XpadBar xpadBar;
    private Map<Integer, BundleParams> actionOptions;
    private PlayerController playerController;
    DisplayManager displayManager;
    private java.util.Observer sessionObserver;
    private XpadController xpadController;
    private PermissionRequester permissionRequester;
    private QualityListener qualityListener;
    private SessionSettings sessionSettings;
    private final Logger log = LoggerFactory.getLogger("ST-SessionView");
    private SharedPreferences sharedPreferences = null;
    private final ChannelManager channelManager = new ChannelManager();
    private final InputState inputState = new InputState();
    private final RemoteInputHandler inputHandler = new RemoteInputHandler(inputState);
    private final RecordingTimerUpdater recordingTimerUpdater = new RecordingTimerUpdater();
    private final VoiceToolbar toolbarHelper = new VoiceToolbar();
    private final ActionState actionState = new ActionState();
    private long sessionId = -1L;
    private final MediaModel mediaModel = new MediaModelImpl();
    private final ModelStore modelStore = new ModelStoreImpl();
    private final DetectorContract detector = new QualityDetector();
    private final Observer<PermissionResult<Integer>> permissionLiveData;
    private final ToolbarResources.Source<ToolbarResources.OptionResource> toolbarClickEvents;
    private final ToolbarResources.Source<ToolbarResources.StatusResource> toolbarStatusEvents;
    private final ToolbarResources.Source<ToolbarResources.ExtraResource> toolbarExtraEvents;
    private final Observer<IdleStateHolder.IdleState> sessionIdleState;
    private final Observer<ModeChangeModel.State> modeChangedLive;
    @SuppressLint("SwitchIntDef")
    private final Observer<InputStateModel.State> inputStateLive;
    private final Observer<DisplayModeModel.Mode> modeLive;
    private final Observer<DisplayModeModel.Cursor> cursorLive;
    @SuppressLint("SwitchIntDef")
    private final Observer<DisplayStateModel.State> displayLive;
    private final Observer<RecorderEvent<RecorderState>> recorderLive;
    private Observer<Exception> errorLive;
    private Observer<SessionActionModel.Result> actionLive;
    private final SessionEventHandler eventHandler2;
    private final SessionObserver.Callback sessionObserverCallback;
    private final Observer<FeatureSet> featureLive;
    private final SessionController.Callback sessionCallback2;
    private boolean pendingRecording;
    private final ServiceConnector serviceConnector;
    private final ReceiverListener inputListener;
    private final Observer<OutputState> outputLive;
    private final Observer<StreamStatus.State> audioLive;
    private final Observer<Integer> intLiveA;
    private final Observer<Integer> intLiveB;
    private final QualityEvaluator.Listener detectorListener;
    private final Context context;
    private SessionView view;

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
                viewModel.get().observeForever(recorderLive);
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
                permissionRequester.requestPermission(activity, 101, new PermissionRequest(request, 101), false)
                        .observeForever(permissionLiveData);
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
        if (SessionBitUtil.checkBit(sessionConfig.flags, 0, true)) {
            view.showSessionPrompt(serverBean, sid);
        } else {
            view.showHint(R.string.session_denied_title, R.string.session_denied_message);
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
            view.showHint(0, R.string.audio_busy_message);
            return;
        }
        if (enable) {
            // Request code 104 reaches handlePermissionResult through onPermissionResult.
            permissionRequester.requestPermission(activity, 104, new PermissionRequest(new String[]{Manifest.permission.RECORD_AUDIO},
                            104), false)
                    .observeForever(permissionLiveData);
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
                recorder.get().observeForever(recorderLive);
            } catch (IllegalArgumentException ignore) {
            }
            String phone = ((RemoteApp) context.getApplicationContext()).getDeviceInfo().deviceId;
            String serv = serverBean.getMacName();
            String option = sessionConfig.isReadOnly() ? "SOS" + serverBean.getHostname() : null;
            // flagS forces index 1; otherwise fixedMode is unboxed, so it must be set whenever
            // flagS is false.
            int mode = flagS ? 1 : fixedMode;

            final RecordingOptions options = callbackN.getOptions();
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
            recorder.start(() -> createRecorderParams(rollingFile, options), 0, SystemClock.uptimeMillis());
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
        toolbarMenu.setVisible(visible);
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
                view.showBundle(option);
                return;
            case 3:
                view.showHint(title, R.string.action_canceled_message);
                break;
            case 4:
                int desc = name.equals("switchUser") ? R.string.switch_user_failed_message : R.string.action_failed_message;
                view.showHint(title, desc);
                break;
            case 5:
                view.showHint(title, R.string.action_error_message);
                break;
            // The dialog needs both a title and text, which elevatePrivilege never sets, so
            // nothing is shown for that action.
            default:
                if (text != null && title != -1) {
                    view.showDialog(activity.getString(title), text);
                }
                break;
        }
    }

    /**
     * Busy is cleared before validation, so even a null or incomplete result unlocks actions. Code
     * 0 selects the matching tab; any other code is passed to handleSessionAction as its state.
     */
    private void handleActionResult(ActionBean result) {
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
            mediaModel.bind(((SessionDesktop) session).cmdReceiver);
            DataReceiver dataReceiver = ((SessionDesktop) session).dataReceiver;
            modelStore.unbind(dataReceiver, trackpad.getReceiverListener());
            modelStore.unbind(dataReceiver, inputListener);
            modelStore.unbindAll(dataReceiver);
            ((SessionDesktop) session).stateHolder.deleteObserver(eventHandler);
            ((SessionDesktop) session).stateHolder.deleteObserver(sessionObserver);
            ((SessionDesktop) session).srsSettingsHolder.deleteObserver(eventHandler);
            ((SessionDesktop) session).eventHolder.deleteObserver(eventHandler);
            ((SessionDesktop) session).sessionController.removeCallback(sessionCallback2);

            // The toolbar helper is only linked when an observable exists, so unlinking follows
            // the same check; the detach itself is posted through eventHandler2.
            if (((SessionDesktop) session).sessionController.getObservable() != null) {
                ((SessionDesktop) session).sessionController.getObservable().deleteObserver(toolbarHelper);
                eventHandler2.post(toolbarHelper::detach);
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
                            recorder.get().removeObserver(recorderLive);
                        }
                        VideoOutput output = ((SessionDesktop) session).getPlayerOutput(index);
                        if (output != null) {
                            output.get().removeObserver(outputLive);
                        }
                    } catch (RuntimeException ignore) {
                    }

                    ((SessionDesktop) session).getSettingsController().dualStream.removeObserver(audioLive);
                    ((SessionDesktop) session).getSettingsController().multiPath.removeObserver(intLiveA);
                    ((SessionDesktop) session).getSettingsController().hardwareDecode.removeObserver(sessionIdleState);
                    ((SessionDesktop) session).getSettingsController().lowLatency.removeObserver(modeChangedLive);
                    ((SessionDesktop) session).getSettingsController().dynamicRes.removeObserver(inputStateLive);
                    ((SessionDesktop) session).getSettingsController().privacyMode.removeObserver(modeLive);
                    ((SessionDesktop) session).getSettingsController().fps.removeObserver(cursorLive);
                    if (modeController != null) {
                        modeController.getMode().removeObserver(intLiveB);
                    }
                    ((SessionDesktop) session).getSettingsController().bufferSize.removeObserver(displayLive);
                    ((SessionDesktop) session).getSettingsController().strictMode.removeObserver(errorLive);
                    ((SessionDesktop) session).getSettingsController().profile.removeObserver(actionLive);
                    FeatureManager.getInstance().get().removeObserver(featureLive);
                }
            });
        }

        inputHandler.detach(sessionId, serviceConnector);
        channelManager.stopChannel(sessionId, serviceConnector);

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
        view.setTab(item);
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

        float leftMarginWidthRatio = preferences.getPrefs().getFloat("LEFT_MARGIN_TO_WIDTH_RATIO", 0.5F);
        float topMarginHeightRatio = preferences.getPrefs().getFloat("TOP_MARGIN_TO_HEIGHT_RATIO", 0.5F);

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
            view.showBundle(params);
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
        View.OnTouchListener listener = trackpad.isEnabled() ? trackpad.getTouchListener() : playerView.getGesturePad().getListener();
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
            session.getSettingsController().setReadOnly(true);
        } else {
            view.showConfirm(getViewOnlyDialogListener());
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
                view.showHint(0, R.string.hint_message_3);
                break;
            case 4:
                view.showHint(0, R.string.hint_message_4);
                break;
            case 6:
                view.showHint(0, R.string.hint_message_6);
                break;
            case 8:
                view.showHint(0, R.string.hint_message_8);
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
        toolbarHelper.attach(context, playerController, eventHandler2, ((SessionEventDispatcher) eventHandler).getListener());
        if (((SessionDesktop) session).sessionController.getObservable() != null) {
            ((SessionDesktop) session).sessionController.getObservable().addObserver(toolbarHelper);
        }
    }

    /**
     * The quality listener is bound to this session and vid with the hub's current state before it
     * is registered, then the surface is attached and the output starts receiving the stream.
     * Returns silently without a session or an output for vid.
     */
    private void attachVideoOutput(int vid, VideoSurface surface) {
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            return;
        }
        VideoOutput output = session.getPlayerOutput(vid);
        if (output == null) {
            return;
        }
        DetectorHub detectorHub = session.detectorHub;
        QualityListener listener = qualityListener;
        if (listener != null) {
            listener.bind(session, vid, detectorHub.getState());
            detectorHub.addListener(qualityListener);
        }
        detectorHub.addListener(detectorListener);
        log.debug("[{}] VideoOutputPlayer attach for vid:{}", getLogTag(), vid);
        output.attachSurface(surface);
        session.addStreamListener(vid, output);
    }

    /**
     * Reverse order of attachVideoOutput: surface and stream listener first, then the detector
     * listeners.
     */
    private void detachVideoOutput(int vid, VideoSurface surface) {
        SessionDesktop session = (SessionDesktop) getSession();
        if (session == null) {
            return;
        }
        VideoOutput output = session.getPlayerOutput(vid);
        if (output == null) {
            return;
        }
        log.debug("[{}] VideoOutputPlayer detach for vid:{}", getLogTag(), vid);
        output.detachSurface(surface);
        session.removeStreamListener(vid, output);
        DetectorHub detectorHub = session.detectorHub;
        QualityListener listener = qualityListener;
        if (listener != null) {
            detectorHub.removeListener(listener);
        }
        detectorHub.removeListener(detectorListener);
    }

    private void onPositiveClick(DialogInterface dialog, int which) {
        if (getSession() != null)
            ((SessionDesktop) getSession()).getSettingsController().reset();
    }

    private void onNegativeClick(DialogInterface dialog, int which) {
        if (getSession() != null)
            ((SessionDesktop) getSession()).getSettingsController().setReadOnly(false);
    }

    /**
     * The request field carries the request code: 101 is storage for recording, 102 to 104 go to
     * handlePermissionResult with their code. The requester is reset after every non-null result,
     * even for unknown codes.
     */
    private void onPermissionResult(PermissionResult result) {
        if (null == result) {
            return;
        }

        final int type = (Integer) result.request;
        final PermissionResult.Permission permission = result.value;

        switch (type) {
            case 101:
                onSimplePermissionResult(permission);
                break;
            case 102:
            case 103:
            case 104:
                handlePermissionResult(permission, type);
                break;
        }

        PermissionRequester requester = this.permissionRequester;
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
                    view.showHint(R.string.idle_title, R.string.idle_session_ending);
                    break;
                case 3:
                    view.showHint(R.string.idle_title, R.string.idle_timeout);
                    break;
                case 4:
                    view.showHint(R.string.idle_title, R.string.idle_timeout_hosting);
                    break;
                case 5:
                    view.showHint(R.string.idle_title, R.string.idle_timeout_hosting_lost);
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
        toolbarClickEvents.observe(new ToolbarResources.OptionResource(state.status == IdleStateHolder.Status.LOADING, state.extra, state.value));
    }
}
