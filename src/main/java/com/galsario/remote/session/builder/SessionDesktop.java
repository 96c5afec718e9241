/*
 * Runs one remote desktop session on top of BaseSession. The constructor wires the pieces
 * together: command and data receivers, the file view models, the SessionController audio and
 * state controller, the SessionDesktopViewModel settings controllers, clipboard sync and the
 * benchmark detector. start opens the video streams and the controller and then registers the
 * settings callback and the audio state observer; stop undoes these in a fixed order. User
 * requests from the view model (fps, video quality, audio format, cursor, blank screen, keyboard
 * lock) are checked against feature, policy and server setting caps and sent as session commands
 * that return numeric error codes. Player and recorder sinks are created once per video track,
 * under a lock on the stream manager, and the most recent player track is kept in displayId.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.fulong.FulongAccount;
import com.galsario.fulong.api.srs.SrsRequestBuilder;
import com.galsario.fulong.task.FulongSessionTask;
import com.galsario.fulong.task.FulongTask;
import com.galsario.recorder.StreamRecorder;
import com.galsario.remote.ActivitySizeManager;
import com.galsario.remote.FlagChecker;
import com.galsario.remote.audio.AudioBufferInfo;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioFocusControl;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.audio.AudioManager2;
import com.galsario.remote.audio.AudioSessionManager;
import com.galsario.remote.audio.AudioSourceHolder;
import com.galsario.remote.audio.BufferedAudioClient;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.PointerEvent;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionHolders;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.bean.SrsSettings;
import com.galsario.remote.bean.feature.FeatureSet;
import com.galsario.remote.clipboard.ClipUtils;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.detector.BenchmarkDetector;
import com.galsario.remote.detector.HeartbeatTracker;
import com.galsario.remote.detector.Detector;
import com.galsario.remote.feature.FeatureManager;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.TransferRecorder;
import com.galsario.remote.service.policy.PolicyBean;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.ModeChecks;
import com.galsario.remote.session.SessionBitUtil;
import com.galsario.remote.session.StateTracker;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingReporter;
import com.galsario.remote.session.ViewOnlyUtil;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.session.builder.task.TaskHost;
import com.galsario.remote.session.filemanger.mvvm.model.FileModel;
import com.galsario.remote.session.filemanger.mvvm.model.FileSink;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileOperationViewModel;
import com.galsario.remote.session.filemanger.mvvm.viewmodel.FileTransferViewModel;
import com.galsario.remote.session.input.key.SessionKeyPacket;
import com.galsario.remote.session.input.stylus.SessionStylusBean;
import com.galsario.remote.session.receiver.CmdReceiver;
import com.galsario.remote.session.receiver.DataReceiver;
import com.galsario.remote.session.tracking.KeyStateTracker;
import com.galsario.remote.session.tracking.TrackingHelper;
import com.galsario.remote.tracking.CopyPasteEntry;
import com.galsario.remote.tracking.SessionHbEntry;
import com.galsario.remote.utils.ServerTypeUtils;
import com.galsario.remote.video.VideoEventListener;
import com.galsario.remote.video.VideoFrameCallback;
import com.galsario.remote.video.VideoFormat2;
import com.galsario.remote.video.VideoStreamManager;
import com.galsario.remote.video.VideoStreams;
import com.galsario.remote.video.input.StreamVideoInput;
import com.galsario.remote.video.output.VideoOutput;
import com.galsario.remote.video.output.VideoOutputPlayer;
import com.galsario.remote.video.output.VideoOutputViewModel;
import com.galsario.remote.video.recorder.IntervalIdrController;
import com.galsario.remote.video.recorder.mvvm.RecorderViewModel;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.remote.video.stream.VideoStream;
import com.galsario.utils.clipboard.ClipboardData;
import com.galsario.utils.clipboard.ClipboardManager2;
import com.galsario.utils.clipboard.ClipboardProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The session is also its own task host, returning itself from getTaskHost. It answers mic status
 * changes from the audio manager by mapping them onto the mic control.
 */
public class SessionDesktop extends BaseSession implements AudioManager2.AudioStateListener,TaskProvider,com.galsario.remote.session.builder.task.TaskHost {

    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    /**
     * Key under which a recorder sink is stored on a VideoStream; createRecorder and getRecorder
     * both look it up by this key.
     */
    private static final String recorderTag="Recorder";
    /**
     * Key under which the player output is stored on each VideoStream; the size, codec, source
     * type and fps getters find the output only through this key.
     */
    private static final String playerTag="Player";

    /**
     * Decoder events from player outputs pass through this callback to onStreamEvent;
     * onDecoderEvent fills the first slot with the session id.
     */
    private final VideoFrameCallback videoCallback = (time, trackId, state, value, data) -> onStreamEvent(time, trackId, state, value, data);
    /**
     * Holds one VideoStream per track id; getPlayerOutput, createRecorder and getRecorder
     * synchronize on it so that two callers cannot each add a sink for the same track.
     */
    private final VideoStreamManager videoStreams;

    /**
     * Not final because resume swaps in a new receiver on the same queue when this one has been
     * cancelled; stop asks it to stop and waits for it.
     */
    public DataReceiver dataReceiver;
    public CmdReceiver cmdReceiver;
    public final boolean multiVideoStream;
    /**
     * stop deletes every observer on this holder and on eventHolder.
     */
    public final SessionHolders.MonitorHolder stateHolder;
    public final SessionHolders.SessionInfoHolder eventHolder;
    /**
     * Latest server settings. start installs applySrsSettings as its callback and stop clears it,
     * and the request methods read its current settings to find the server caps.
     */
    public final SessionHolders.SettingsHolder srsSettingsHolder;
    public final ClipboardManager2 clipboardManager;
    public final SessionContext sessionContext;
    public final FlagChecker featureOp;
    public final FlagChecker featureAr;
    public final SessionConnectOption connectOption;
    /**
     * Always built as a SessionController in the constructor; getAudioClient, pause, resume,
     * start, stop and createRecorder cast it back to that class, so this must stay true.
     */
    public final SessionStateMachine sessionController;
    // The device's audio focus, held while the remote sound is on; made when the sound first goes on.
    private AudioFocusControl audioFocus;
    /**
     * Gates clipboard copying in both directions. resume sets level 1, pause level 2 and stop
     * level 3, and its listener adds or removes the clipboard listener keyed by the session id.
     */
    public final StateTracker clipboardSync;
    /**
     * Benchmarks come from sendBenchmark through the provider set in the constructor; stop stops
     * the detector.
     */
    public final BenchmarkDetector benchmarkDetector;


    private final ActivitySizeManager sizeManager;
    private final SessionDesktopViewModel settingsController;
    private final FileOperationViewModel fileViewModel;
    private final FileTransferViewModel fileTransferViewModel;
    private final FileClient.Client fileClient;
    /**
     * Registered on the controller state in start and removed in stop; it turns audio state codes
     * into the view model's audio ready flag.
     */
    private final Observer audioStateObserver;
    /**
     * External audio listener handed to the SessionController; createRecorder asks it whether a
     * valid format has arrived before it adds an audio source.
     */
    private final AudioSink audioSink;

    /**
     * Each timestamp from a player's stats listener goes to the controller's syncTimestamp.
     */
    private final VideoEventListener videoListener = new VideoEventListener() {
        @Override
        public void onTimestamp(long timestamp) {
            sessionController.syncTimestamp(timestamp);
        }
    };
    /**
     * Counts local copies, remote copies and clipboard errors during the session; trackCopyPaste
     * reads it at stop and reports only when a copy or paste happened.
     */
    private final TrackingHelper trackingHelper;

    /**
     * Collects the options the desktop session needs on top of the base builder. Options left
     * unset stay null or false: no heartbeat tracker, a null audio option passed to the
     * controller, and no file sink attached.
     */
    public static class SessionDesktopBuilder extends SessionBuilder {

        private ClipboardManager2 clipboardManager;
        private SessionContext sessionContext;
        private AudioFocusControl.AudioOption audioOption;
        private FileClient.Client fileClient;
        private TransferRecorder serviceHub;
        private boolean heartbeatEnabled;

        /**
         * When true, the constructor adds a HeartbeatTracker with a 300-second period to the
         * benchmark detector.
         */
        public SessionDesktopBuilder setHeartbeatEnabled(boolean heartbeatEnabled) {
            this.heartbeatEnabled = heartbeatEnabled;
            return this;
        }

        /**
         * May be null; the value is passed as it is to the SessionController constructor.
         */
        public SessionDesktopBuilder setAudioOption(@Nullable AudioFocusControl.AudioOption option) {
            this.audioOption=option;
            return this;
        }

        public SessionDesktopBuilder setClipboardManager(ClipboardManager2 clipboardManager) {
            this.clipboardManager=clipboardManager;
            return this;
        }

        /**
         * Its context is used for clipboard conversion and to create the audio focus holder, so it
         * must be set before the session is used.
         */
        public SessionDesktopBuilder setSessionContext(@NonNull SessionContext sessionContext) {
            this.sessionContext = sessionContext;
            return this;
        }

        /**
         * A null client still yields file view models, but no sink is attached to a client.
         */
        public SessionDesktopBuilder setFileClient(@Nullable FileClient.Client client) {
            this.fileClient = client;
            return this;
        }

        /**
         * Passed to withReporter on the file transfer view model; may be null.
         */
        public SessionDesktopBuilder setServiceHub(@Nullable TransferRecorder serviceHub) {
            this.serviceHub = serviceHub;
            return this;
        }

        /**
         * The SessionDesktop constructor is private, so outside this class this builder is the
         * only way to create one.
         */
        @Override
        public BaseSession build() {
            return new SessionDesktop(this);
        }
    }

    public @NonNull ActivitySizeManager getSizeManager() {
        return sizeManager;
    }

    /**
     * Maps the source type to one of the controller's clients: 0 is the main client, 1 the aux
     * client and 2 the mic client. Any other value throws IllegalArgumentException.
     */
    public @NonNull AudioClient getAudioClient(int type) {
        switch (type) {
            case 0:
                return ((SessionController) sessionController).mainClient;
            case 1:
                return ((SessionController) sessionController).auxClient;
            case 2:
                return ((SessionController) sessionController).micClient;
            default:
                throw new IllegalArgumentException("Unsupported source type:" + type);
        }
    }

    /**
     * Keeps the last audio format the controller reported. onFormat pushes it to the view model
     * first and then stores it under the sink's own lock, so hasValidFormat, called from
     * createRecorder on another path, sees a complete value. Audio buffers are ignored here.
     */
    private final class AudioSink implements AudioListener {
        private AudioFormat format;

        AudioSink() {
        }

        /**
         * False until a format arrives, and false for a format whose isValid is false.
         */
        boolean hasValidFormat() {
            synchronized (this) {
                return format != null && format.isValid();
            }
        }

        @Override
        public void onFormat(@NonNull AudioFormat fmt) {
            logger.trace("External Sink, onFormat:{}", fmt);
            settingsController.setAudioFormat(fmt);
            synchronized (this) {
                format = fmt;
            }
        }

        @Override
        public void onAudioBuffer(@NonNull AudioBufferInfo info, ByteBuffer data) {
        }
    }

    /**
     * Builds the display remote session from the tracking session context; the constructor calls
     * create once and hands the result to the view model.
     */
    private class TrackingTaskFactory implements display.RemoteSession.Factory {

        @NonNull
        private final com.galsario.remote.session.tracking.SessionContext context;
        @Nullable
        private final KeyStateTracker keyStates;

        public TrackingTaskFactory(@Nullable KeyStateTracker keyStates,
                                   @NonNull com.galsario.remote.session.tracking.SessionContext context) {
            this.keyStates = keyStates;
            this.context = context;
        }

        @Override
        public display.RemoteSession create() {
            return new display.RemoteSessionImpl(context);
        }
    }

    /**
     * super(b) must run first, because sessionId, jniClient, serverBean, serverInfoBean,
     * sessionAutoLogin and the event queues used below come from the base session. After that,
     * each view model controller is given its handler so that later user requests reach the
     * request methods of this class.
     */
    private SessionDesktop(SessionDesktopBuilder b) {
        super(b);

        videoStreams = new VideoStreamManager(sessionId, jniClient, false);
        // Only reacts to two state codes: code 2 marks audio ready, code 1 sets readiness from
        // isReady, and other codes leave the flag unchanged. The cast holds only because start
        // registers it on the controller's state object.
        audioStateObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                SessionStateMachine.State state = (SessionStateMachine.State) observable;
                logger.trace("AudioManager state change:{}", state);
                if (state.getCode() == 2) {
                    settingsController.setAudioReady(true);
                } else if (state.getCode() == 1) {
                    settingsController.setAudioReady(state.isReady());
                }
            }
        };
        audioSink = new AudioSink();

        logger.trace("init SessionDesktop");

        // Both receivers read the queues owned by the base session.
        dataReceiver = new DataReceiver(dataEventQueue);
        cmdReceiver = new CmdReceiver(commandEventQueue);

        fileClient = b.fileClient;
        // The model and the sink share the same file client, server id and server name; the client
        // may be null here.
        final FileModel fileModel = new FileModel(fileClient, b.serverBean.getServerId(), b.serverInfoBean.getServerName(), null);
        fileViewModel = new FileOperationViewModel(fileModel);

        final FileSink fileSink = new FileSink(
                fileModel,
                fileClient,
                b.serverBean.getServerId(),
                b.serverInfoBean.getServerName(),
                null);
        // The transfer view model is keyed by the builder's session id and writes through the same
        // sink as the model.
        fileTransferViewModel = new FileTransferViewModel(b.sessionId, fileSink);
        fileTransferViewModel.withReporter(b.serviceHub);

        if(fileClient != null) {
            fileClient.setSink(fileSink);
        }

        // Multiple video streams need server support.
        multiVideoStream=b.serverInfoBean.multiVideoStream;
        stateHolder = new SessionHolders.MonitorHolder();
        eventHolder = new SessionHolders.SessionInfoHolder();
        srsSettingsHolder = new SessionHolders.SettingsHolder();
        clipboardManager=b.clipboardManager;
        sessionContext=b.sessionContext;

        this.featureOp = b.serverInfoBean.getFeatOp();
        this.featureAr=b.serverInfoBean.getFeatAr();
        this.connectOption=b.connectOption;

        // Audio is enabled unless the login data disables it; audioSink receives the format
        // callbacks.
        this.sessionController=new SessionController(this.jniClient,this.sessionId,b.audioOption,!this.sessionAutoLogin.audioDisabled, this.serverBean, this.sessionAutoLogin, audioSink);

        this.sizeManager = new ActivitySizeManager();

        this.settingsController=new SessionDesktopViewModel();

        // When the tracking info has a state, this returns 1 and sends nothing. Otherwise it sends
        // plugin 0, message type 3, with wparam 1 for visible or 0 for hidden, and returns 0.
        this.settingsController.setCursorController(new ViewState.ValueResolver() {
            @Override
            public int resolve(boolean visible) {
                if (sessionTrackingInfo.hasState()) {
                    return 1;
                }
                SessionCmdBean sb = new SessionCmdBean();
                sb.setPluginId((short) 0).setMsgType((short) 3).setWparam(visible ? 1 : 0);
                sendCommand(sb);
                return 0;
            }
        });
        // Blank screen requests go to requestMacMouseMode, keyboard lock to requestMacCursorMode
        // and fps to requestFps; each returns the error code the view model receives.
        this.settingsController.setBlankScreenController(enable -> requestMacMouseMode(enable));
        this.settingsController.setKeyboardLockController(enable -> requestMacCursorMode(enable));
        this.settingsController.setFpsController(fps -> requestFps(fps));

        this.settingsController.setRemoteSession(new TrackingTaskFactory(
                this.sessionTracker,
                this.sessionTrackingInfo).create());

        // The session feature is only enabled when the server capability reports id 67; its value
        // comes from bit 7 of the login feature set.
        if (b.capability != null && b.capability.isSupported(67)) {
            this.settingsController.enableSessionFeature(SessionBitUtil.isSet(this.sessionAutoLogin.features, 7, true));
        }
        // Read once from bit 6 of the server's feature flags; the mute state is seeded from it and
        // the audio resolver below keeps using this captured value.
        final boolean audioAllowed=this.serverInfoBean.getFeatOp().isSet(6);
        this.settingsController.muteState.postValue(new AudioPolicyContract.Policy(audioAllowed));
        // Error codes: 3 when audio is not allowed, 4 while muted, 1 when the request is over the
        // feature cap, 2 when it is over the combined cap but within the feature cap, and 0 once
        // the format is sent. If the combined cap comes to 64 and the feature cap to 128, a
        // request of 96 gives 2, 160 gives 1, and 48 sends the format. A null request is never
        // over a cap, so the format is sent.
        this.settingsController.setAudioController(new AudioPolicyContract.AudioFormatResolver() {
            @Override
            public int resolveFormat(@NonNull AudioFormat format, @Nullable Integer requestBitrate) {

                logger.trace("doRequest audio fmt:{}, option:{}", format, requestBitrate);

                if (!audioAllowed) {
                    logger.trace("-, error:{}", 3);
                    return 3;
                }

                final AudioPolicyContract.Policy mutePolicy = settingsController.muteState.getValue();
                if (mutePolicy != null && mutePolicy.isMuted()) {
                    logger.trace("-, error:{}", 4);
                    return 4;
                }
                final FeatureSet featureSet = FeatureManager.getInstance().getFeatures();

                final limits.FeatureQualityBuilder featureLimitBuilder = new limits.FeatureQualityBuilder(featureSet)
                        .setManaged(sessionAutoLogin.isManaged())
                        .setHighPerformance(sessionAutoLogin.isHighPerformance());
                final PolicyBean policyBean = PolicyManager.getInstance().getPolicy();
                final SrsSettings srsSettings = srsSettingsHolder.getSettings();

                // The server setting's audio limit is the third cap, and only when the settings
                // exist and carry a limit.
                limits.BitrateLimit limit = null;
                if (srsSettings != null) {
                    Integer max=srsSettings.getAudioLimit();
                    if (max!=null) {
                        limit = new limits.BitrateLimit(max);
                    }
                }

                limits.BitrateLimit featureMax = featureLimitBuilder.getBitrateLimit();
                limits.BitrateLimit policyMax = null;

                try {
                    policyMax = sessionLimits(policyBean).getBitrateLimit(sessionAutoLogin.isManaged());
                } catch (Exception ex) {
                    // best effort to retrieve policy
                }
                // The feature, policy and server setting caps are merged pairwise with
                // BitrateLimit.min into one cap.
                final limits.BitrateLimit bitrateLimit = limits.BitrateLimit.min(limits.BitrateLimit.min(featureMax, policyMax), limit);

                logger.debug("doQuality, featMax:{}, policyMax:{}, srsSettingMax:{}, request:{}", featureMax, policyMax,
                        limit, requestBitrate);

                int error = 0;

                // maxValue is reused: first it holds the combined cap, then the feature cap, so
                // that code 1 can be told apart from code 2.
                Integer maxValue=(bitrateLimit!=null)?bitrateLimit.value:null;
                if (maxValue != null && requestBitrate != null && requestBitrate > maxValue) {
                    maxValue=(featureMax!=null)?featureMax.value:null;
                    error = (maxValue != null && requestBitrate > maxValue)
                            ? 1
                            : 2;
                } else {
                    sendAudioFormat(format);
                }

                logger.trace("-, error:{}", error);
                return error;
            }

            @Override
            public boolean setBackground(boolean bg) {
                logger.trace("");
                sessionController.setBackground(bg);
                if (bg) {
                    sendTrace();
                    releaseAudioFocus();
                } else {
                    sendPause();
                    if (audioFocus == null) {
                        audioFocus = new com.galsario.remote.session.AudioFocusHolder(sessionContext.getContext(),
                                () -> new AudioSessionManager.AudioParams(AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN), String.valueOf(sessionId));
                        audioFocus.setFocusListener(change -> logger.debug("audio focus change:{}", change));
                    }
                    audioFocus.acquire();
                }
                return true;
            }

        });
        // Quality requests go to requestVideoQuality; the first quality mode comes from the
        // server's video profile.
        this.settingsController.setQualityController(quality -> requestVideoQuality(quality));
        this.settingsController.setQualityMode(limits.VideoQualityLevel.fromValue(this.serverInfoBean.videoProfile));

        logger.trace("asp bitset:{}", sessionAutoLogin.features);
        this.trackingHelper = new TrackingHelper();
        // Local clipboard changes reach sendToRemote only while sync is active. Empty clipboard
        // data is dropped, and data is forwarded only when the tracker reports the alternate
        // direction available.
        clipboardSync=new StateTracker(new StateTracker.StateListener() {

            private void sendToRemote(@NonNull ClipboardData cbData) {
                if (cbData.items.size() > 0) {
                    if (clipboardSync.isAlternateAvailable()) {
                        setClipboardData(cbData);
                    } else {
                        logger.trace("No permission to perform copying clipboard from local to remote");
                    }
                }
            }

            @Override
            public void onStateChanged(boolean active) {
                if(active) {
                    clipboardManager.addListener(String.valueOf(sessionId), this::sendToRemote);
                } else {
                    clipboardManager.removeListener(String.valueOf(sessionId));
                }
            }
        });

        // Login feature bits 19, 18 and 1 set the loaded, ready and connected flags. Without a
        // feature set, sync is forced instead.
        BitSet asp= sessionAutoLogin.features;
        if(asp!=null) {
            clipboardSync.setLoaded(SessionBitUtil.isSet(asp, 19, true))
                    .setReady(   SessionBitUtil.isSet(asp, 18, true))
                    .setConnected(SessionBitUtil.isSet(asp, 1, true))
                    .setForced(false);
        } else {
            clipboardSync.setForced(true);
        }

        benchmarkDetector=new BenchmarkDetector();
        // The provider reuses one BenchmarkBean: each measure sends it with sendBenchmark and
        // returns that same instance.
        benchmarkDetector.setProvider(new Detector.BenchmarkProvider() {
            private final BenchmarkBean benchmark=new BenchmarkBean();

            @Override
            public BenchmarkBean measure() {
                sendBenchmark(benchmark);
                return benchmark;
            }
        });
        // 5 minutes gives a 300-second heartbeat period; each heartbeat goes to trackHeartbeat.
        if(b.heartbeatEnabled) {
            final HeartbeatTracker tracker=new HeartbeatTracker((int)TimeUnit.MINUTES.toSeconds(5L));
            tracker.setCallback(this::trackHeartbeat);
            benchmarkDetector.addListener(tracker);
        }
    }

    @Override
    public TaskHost getTaskHost() {
        return this;
    }

    /**
     * Null until getPlayerOutput finds a stream; after that it holds the last track asked for a
     * player. The getCurrent methods return null or 0 while it is null.
     */
    private Integer displayId;

    /**
     * Sends the local clipboard to the remote side. It does nothing in view-only mode, when login
     * feature bit 1 is clear, or before the native client exists. Data equal to the last sent clip
     * is skipped, and lastClipboard is updated before the send, so a repeat of the same content is
     * sent only once.
     */
    public void setClipboardData(ClipboardData cbData) {
        if (ViewOnlyUtil.isViewOnly(this.settingsController.viewOnlyState.getValue())) {
            return;
        }
        if (!SessionBitUtil.isSet(sessionAutoLogin.features, 1, true)) {
            return;
        }
        if (this.jniClient == null) {
            logger.warn("JNIClient haven't initialized");
            return;
        }

        if (!cbData.equals(this.lastClipboard)) {
            this.lastClipboard = cbData;
            SessionClipData[] clipStrings = ClipUtils.toSessionClipData(cbData,sessionContext.getContext());
            this.trackingHelper.addLocalCopy(ClipUtils.getTypes(clipStrings));
            this.jniClient.sendClipboard(this.sessionId, clipStrings);
        }
    }

    public ClipboardData lastClipboard;

    /**
     * The stylus event is dropped when the native client is missing.
     */
    public void sendStylus(@NonNull  SessionStylusBean stylus) {
        if (jniClient != null) {
            jniClient.sendStylus(sessionId, stylus);
        }
    }

    private void sendAudioFormat(@NonNull AudioFormat fmt) {
        if (jniClient != null) {
            jniClient.sendAudioFormat(this.sessionId, fmt);
        }
    }

    /**
     *
     * @param dispId The display id
     */
    public void setDisplay(int dispId) {
        // Only tells the stream manager which display to select; displayId is not changed here.
        logger.trace("dispId:{}",dispId);
        videoStreams.selectDisplay(dispId);
    }

    /**
     * Return the video size of the recent active output
     * @return active output size, otherwise null
     */
    public Point getVideoSize() {
            // Uses the last player track. It returns null before any player output was created,
            // when the stream is gone or when the output has no size yet. It reads without taking
            // the stream lock.
            Point size=null;
            if(this.displayId==null) {
                return size;
            }

            VideoStream vs=videoStreams.getStream(this.displayId);
            VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
            size=(vo!=null)?vo.getVideoSize():null;

            return size;
    }

    /**
     * Returns the track's player output, creating it on first call. The new player restarts the
     * stream through an IntervalIdrController built with 3, sends decoder events to onDecoderEvent
     * and stats to videoListener. A sink under playerTag that is not a VideoOutput is replaced.
     * Every call with an existing stream also makes this track the current displayId; a missing
     * stream returns null and logs a warning.
     */
    public @Nullable VideoOutput getPlayerOutput(int trackId) {
        VideoOutput vo=null;
        synchronized (this.videoStreams) {
            final VideoStream vs = this.videoStreams.getStream(trackId);
            if (vs != null) {
                setDisplayId(trackId);
                VideoSink sink = vs.getSink(playerTag);
                if (!(sink instanceof VideoOutput)) {
                    final VideoOutputViewModel output = new VideoOutputViewModel(new VideoOutputPlayer.Builder()
                            .setDecoderListener((what, extra, desc) -> onDecoderEvent(trackId, what, extra, desc))
                            .setRecorder(new IntervalIdrController(3).setListener(()-> startStream(vs)))
                            .setStatsListener(videoListener)
                            .setId(trackId)
                            .build());
                    vs.addSink(playerTag, output);
                    logger.trace("setOutput, vid:{}", trackId);
                    sink = output;
                }
                vo = (VideoOutput) sink;
            } else {
                logger.warn("Missing video stream {}", trackId);
            }
        }

        return vo;
    }


    /**
     * Leaves displayId equal to dispId in every case.
     */
    private void setDisplayId(int dispId) {
        if(this.displayId==null) {
            this.displayId = dispId;
        } else if (this.displayId!=dispId) {
            this.displayId = dispId;
        }
    }

    private static void startStream(@NonNull VideoStream vs) {
        vs.startStream();
    }

    /**
     * Passes the session id in the time slot of the callback, so onStreamEvent receives it as the
     * message time.
     */
    private void onDecoderEvent(int vid, int what, int extra, String desc) {
        videoCallback.onEvent(this.sessionId, vid, what, extra, desc);
    }

    /**
     * Returns the output's codec number as decimal text, for example 7 gives "7"; a codec of 0 or
     * a missing output gives null.
     */
    public final String getVideoCodec(int trackId) {
        final VideoStream vs=videoStreams.getStream(trackId);
        final VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
        final int co=(vo!=null)?vo.getCodec():0;
        return (co!=0)?String.valueOf(co):null;
    }

    /**
     * Returns the enum name of the output's format mode, or null when there is no output or no
     * format.
     */
    public final String getVideoSourceType(int trackId) {
        final VideoStream vs=videoStreams.getStream(trackId);
        final VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
        final VideoFormat2 co=(vo!=null)?vo.getPolicy():null;
        return (co!=null)?co.mode.name():null;
    }

    /**
     * Returns 0 when there is no player output for the track, no server settings, or no fps in
     * them.
     */
    public final int getPlayerFps(int trackId) {
        final VideoStream vs=videoStreams.getStream(trackId);
        final VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
        // The player keeps no frame rate; the rate the server reports in use stands for it.
        final SrsSettings settings=srsSettingsHolder.getSettings();
        final Integer fps=(vo!=null && settings!=null)?settings.getFps():null;
        return (fps!=null)?fps:0;
    }

    public String getCurrentVideoSourceType() {
        if(displayId == null) {
            return null;
        }
        return getVideoSourceType(displayId);
    }

    public String getCurrentVideoCodec() {
        if(displayId == null) {
            return null;
        }
        return getVideoCodec(displayId);
    }

    public int getCurrentFrameRate() {
        if(displayId == null) {
            return 0;
        }
        return getPlayerFps(displayId);
    }

    /**
     * Gives the same codec number text as getVideoCodec, with null for 0 or a missing output.
     */
    public final String getVideoFormat(int trackId) {
        final VideoStream vs=videoStreams.getStream(trackId);
        final VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
        final int co=(vo!=null)?vo.getCodec():0;
        return (co!=0)?String.valueOf(co):null;
    }

    /**
     * Formats the size as width, " x ", height: a 1920 by 1080 output gives "1920 x 1080".
     */
    public final String getVideoResolution(int trackId) {
        final VideoStream vs=videoStreams.getStream(trackId);
        final VideoOutput vo=(VideoOutput)((vs==null)?null:vs.getSink(playerTag));
        final Point size = (vo != null) ? vo.getVideoSize() : null;
        return (size != null) ? (size.x + " x " + size.y) : null;
    }

    @NonNull
    public VideoStreams getVideoStreams() {
        return videoStreams;
    }

    /**
     * Message type 0x20 goes to the session controller only when the server's audio is not native;
     * every other command takes the base path.
     */
    @Override
    protected boolean interceptCommand(@NonNull SessionCmdBean cmd) {
        if(cmd.getMsgType() == 0x20 && !serverBean.isAudioNative()
        ) {
            return this.sessionController.handleCommand(cmd);
        } else {
            return super.interceptCommand(cmd);
        }
    }

    /**
     * Does nothing if audio focus was never taken, since the holder is only made on the first
     * foreground call.
     */
    private void releaseAudioFocus() {
        if (audioFocus != null) {
            audioFocus.release();
        }
    }

    /**
     * Returns the track's recorder, creating it on first call with a recorder config built from
     * the application's content resolver. Audio is attached from the main client only when audio
     * is enabled and the sink already has a valid format; otherwise the recorder gets a null audio
     * source and records video only. Returns null and logs when the track has no stream.
     */
    public @Nullable RecorderViewModel createRecorder(int trackId,Context ctx) {
        RecorderViewModel r = null;
        synchronized (this.videoStreams) {
            final VideoStream vs=videoStreams.getStream(trackId);
            if(vs!=null) {
                VideoSink sink = vs.getSink(recorderTag);
                if (sink == null) {
                    final recording.RecorderConfig config = new recording.RecorderConfigBuilder(ctx.getApplicationContext().getContentResolver()).build();
                    final RecorderViewModel recorder = new RecorderViewModel(new StreamRecorder(config));
                    recorder.setSources(
                            (sessionAutoLogin.audioDisabled || !this.audioSink.hasValidFormat()
                                    ) ? null : new AudioSourceHolder((BufferedAudioClient) ((SessionController) sessionController).mainClient),
                            new StreamVideoInput(new IntervalIdrController(3)
                                    .setListener(() -> startStreamForRecorder(vs))));
                    vs.addSink(recorderTag, recorder);
                    sink = recorder;
                }
                r = (RecorderViewModel) sink;
            } else {
                logger.warn("Missing video stream {}", trackId);
            }
        }
        return r;
    }

    /**
     *
     * @param trackId
     * @return null in case there is no video stream or no recorder
     */
    public @Nullable RecorderViewModel getRecorder(int trackId) {
        // Unlike createRecorder, this never creates a recorder; it is null until createRecorder
        // ran for the track.
        RecorderViewModel r = null;
        synchronized (this.videoStreams) {
            final VideoStream vs = this.videoStreams.getStream(trackId);
            if (vs != null) {
                r = (RecorderViewModel) vs.getSink(recorderTag);
            } else {
                logger.warn("Missing video stream {}", trackId);
            }
        }
        return r;
    }

    private static void startStreamForRecorder(@NonNull VideoStream vs) {
        vs.startStream();
    }

    /**
     * Activating or deactivating a sink for a track without a stream is silently ignored.
     */
    public void addStreamListener(int trackId, VideoSink vo) {
        final VideoStream vs=this.videoStreams.getStream(trackId);
        if(vs!=null) {
            vs.activateSink(vo);
        }
    }

    public void removeStreamListener(int trackId, VideoSink vo) {
        final VideoStream vs=this.videoStreams.getStream(trackId);
        if(vs!=null) {
            vs.deactivateSink(vo);
        }
    }

    /**
     * Runs the base pause first, then pauses the controller, lowers clipboard sync to level 2 and
     * removes the clipboard error listener.
     */
    @Override
    public void pause() {
        super.pause();

        logger.trace("");

        ((SessionController) this.sessionController).pause();
        this.clipboardSync.setLevel(2);
        if(clipboardManager != null) {
            clipboardManager.setErrorListener(null);
        }
    }


    /**
     * Runs the base resume first, then resumes the controller. A cancelled receiver is replaced by
     * a new one on the same queue, the clipboard error listener is put back, and clipboard sync is
     * raised to level 1.
     */
    @Override
    public void resume() {
        super.resume();

        logger.trace("");

        ((SessionController) this.sessionController).resume();

        if (dataReceiver.isCancelled()) {
            dataReceiver = new DataReceiver(dataEventQueue);
        }

        if (cmdReceiver.isCancelled()) {
            cmdReceiver = new CmdReceiver(commandEventQueue);
        }

        if (clipboardManager != null) {
            clipboardManager.setErrorListener((e)->onClipboardError(e));
        }

        this.clipboardSync.setLevel(1);
    }

    /**
     * Each error is logged, counted for copy-paste tracking and posted to the view model.
     */
    private void onClipboardError(Exception e) {
        logger.warn("clipboard set error:{}", e.getMessage());
        this.trackingHelper.addError();
        settingsController.postError(e);
    }

    /**
     * Copies remote clipboard items to the local clipboard. Null items and view-only mode are
     * ignored. The connected flag counts as false while the view model has no value, and a null
     * conversion result is logged and not set.
     */
    @Override
    public void onClipboardData(long start, long elapsed, SessionClipData[] items, Context ctx) {
        if(items==null) {
            return;
        }
        if (ViewOnlyUtil.isViewOnly(this.settingsController.viewOnlyState.getValue())) {
            return;
        }

        if(this.clipboardSync.isAvailable()) {
            Boolean connected = settingsController.connectedState.getValue();
            ClipboardData cb = ClipUtils.toClipboardData(items,ctx,(connected != null) && connected);
            if (cb != null) {
                this.trackingHelper.addRemoteCopy(ClipUtils.getTypes(items));
                this.clipboardManager.setClip(String.valueOf(this.sessionId), cb);
            } else {
                logger.warn("content is null");
            }
        } else {
            logger.trace("No permission to perform copying clipboard from remote to local");
        }
    }

    /**
     * Returns -2 when clipboard sync is not available. Caps 8 and 64 create a clip file with a
     * .bmp or .png suffix in the clip directory and return the result of createClipFile; caps 1,
     * 16 and 128 return -1, and any other value returns -3.
     */
    @SuppressLint("SwitchIntDef")
    public int getCaptureFormat(long start, int caps) {
        if(this.clipboardSync.isAvailable()) {
            switch (caps) {
                case 8:
                    return ClipUtils.createClipFile(ClipboardProvider.getClipDir(),".bmp");
                case 1:
                case 16:
                case 128:
                    return -1;
                case 64:
                    return ClipUtils.createClipFile(ClipboardProvider.getClipDir(), ".png");
                default:
                    return -3;
            }
        } else {
            return -2;
        }
    }

    public void onVideoEvent(long time,int trackId,int state) {

    }

    /**
     * Only state 1 posts message 4, with the track id as arg1 and the time boxed as the object,
     * and only while a handler exists. Every event updates the listener's resolution with value.
     */
    private void onStreamEvent(long time, int trackId, int state, int value, String data) {
        if(this.handler!=null && state==1) {
            this.handler.obtainMessage(4,trackId, 0 ,time).sendToTarget();
        }
        this.sessionListener.setResolution(value);
    }

    /**
     * Passes the stream list, the focused stream and the active value to the stream manager as
     * they are.
     */
    public void updateActiveStreams(int[] streams, int focus,int resia) {
        logger.trace("main:{}, active:{}",focus,resia);
        this.videoStreams.setActiveStreams(streams,focus,resia);
    }

    @Override
    public ServerInfoBean getServerInfo() {
        return this.serverInfoBean;
    }

    /**
     * The video streams are opened before the controller starts. The settings callback and the
     * audio observer are registered last, so applySrsSettings and the audio ready flag only begin
     * to run once both are up.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void start() {
        logger.trace("");
        super.start();
        this.videoStreams.open();
        ((SessionController) this.sessionController).start();

        this.srsSettingsHolder.setCallback(this::applySrsSettings);
        this.sessionController.getState().addObserver(this.audioStateObserver);
    }

    /**
     * Stops the receivers first and waits for each; an interrupt restores the thread's flag and
     * teardown goes on. Then observers and the settings callback are dropped, streams and
     * controller are stopped, audio focus is released and clipboard sync goes to level 3. Tracking
     * is reported before the observer removal, benchmark stop and task clearing; if
     * sessionListener is null, trackCopyPaste throws and the later steps do not run.
     */
    @Override
    public void stop() {
        logger.trace("+");
        super.stop();

        this.dataReceiver.requestStop();
        try {
            this.dataReceiver.awaitStop(true);
        } catch (InterruptedException ex) {
            logger.error("Session data receiver stop exception:\n",ex);
            Thread.currentThread().interrupt();
        }
        this.cmdReceiver.requestStop();
        try {
            this.cmdReceiver.awaitStop(true);
        } catch (InterruptedException ex) {
            logger.error("Session cmd receiver stop exception:\n",ex);
            Thread.currentThread().interrupt();
        }
        this.stateHolder.deleteObservers();
        this.eventHolder.deleteObservers();
        this.srsSettingsHolder.setCallback(null);
        this.videoStreams.close();
        ((SessionController) this.sessionController).stop();
        releaseAudioFocus();
        this.clipboardSync.setLevel(3);
        this.trackCopyPaste();
        this.clipboardManager.release();
        this.stopTracking();

        this.sessionController.getState().deleteObserver(this.audioStateObserver);
        this.benchmarkDetector.stop();
        this.fileTransferViewModel.clearTasks();
        logger.trace("-");
    }

    /**
     * Create a final task to respond when connected
     * @param account
     * @return FulongTask
     */
    @Override
    public FulongTask createTask(FulongAccount account) {
        // The task reports a successful connection with category "2", the login session id as
        // request id, the resolved connection type and the code from getVideoQuality.
        int connectionType = BaseSession.resolveConnectType(this.serverInfoBean.sessionConnType(), this.serverBean);

        return new FulongSessionTask(account, new SrsRequestBuilder.Builder(account)
                .setRequestId(String.valueOf(this.sessionAutoLogin.getSessionId()))
                .setClientId(account.getClientId())
                .setServerId(serverBean.getServerId())
                .setCategory(String.valueOf(2))
                .setStatus(SrsRequestBuilder.Status.SUCCESS)
                .setVideoQuality(String.valueOf(getVideoQuality()))
                .setConnectionType(String.valueOf(connectionType))
                .build());
    }

    /**
     * Throws when sessionListener is null. The late stats use now minus the session time: with now
     * at 1000000 and a session time of 60000, the values passed are 940000, 60000 and 1000000. A
     * NullPointerException while building or reporting the entry is logged, not thrown.
     * dispatchKeyEvent calls this again on key 4 when the session is not paused.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        logger.trace("");

        if (sessionListener == null) {
            throw new IllegalArgumentException("connTrackingEntry should not allow empty");
        }

        final long curTime = System.currentTimeMillis();
        final long stayDuration = getSessionTime();
        final long endTime = curTime - getSessionTime();

        sessionListener.addLateStats(endTime, stayDuration, curTime).setTrackingInfo(true, null);

        try {
            TrackingReporter.report(TrackingEntryFactory.createConnectionEntry(sessionListener));
        } catch (NullPointerException ex) {
            logger.warn("SessionDesktop doConnectionSuccessTracking tracking exception: can't get tracking code:\n", ex);
        }

    }

    /**
     * The base update runs first, so sessionTrackingInfo holds the new priority and state before
     * they are copied to the view model.
     */
    @Override
    public void updateTracking(@Nullable com.galsario.remote.session.tracking.SessionContext ctx) {
        super.updateTracking(ctx);
        // Priority 1 marks this client as the primary role.
        this.settingsController.setPrimaryRole(sessionTrackingInfo.getPriority() == 1);
        this.settingsController.setTrackingSource(sessionTrackingInfo.getState());
    }

    /**
     * Flushes the modifier key state before the null check, then reports the session tracker
     * against the listener.
     */
    private void stopTracking() {
        sessionTracker.modifierState.flush();
        if (this.sessionListener == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        }
        sessionTracker.report(sessionListener);
    }

    /**
     * Throws when sessionListener is null; otherwise reports a copy-paste entry filled from
     * trackingHelper, and only if a copy or paste happened.
     */
    private void trackCopyPaste() {
        if (this.sessionListener == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        }
        if (!this.trackingHelper.hasCopyPaste()) {
            return;
        }
        try {
            CopyPasteEntry copyPasteEntry
                    = TrackingEntryFactory.createCopyPasteEntry(sessionListener);
            TrackingReporter.report(trackingHelper.fill(copyPasteEntry));
        } catch (NullPointerException ex) {
            logger.warn("SessionDesktop doCopyPasteTracking tracking exception: can't get tracking entry");
        }
    }

    /**
     * The caps the policy sets on sessions. PolicyBean carries none yet, so the policy caps
     * nothing.
     */
    @NonNull
    private static limits.SessionLimits sessionLimits(@Nullable PolicyBean policy) {
        return new limits.SessionLimits();
    }

    /**
     * Managed sessions get 10 with high performance and 8 without. Unmanaged sessions get 9 with
     * high performance, 3 when the server's quality is adjustable, and 4 otherwise.
     */
    private int getVideoQuality() {
        int videoQuality;
        if (this.sessionAutoLogin.isManaged()) {
            videoQuality = this.sessionAutoLogin.isHighPerformance() ? 10 : 8;
        } else {
            if (this.sessionAutoLogin.isHighPerformance()) {
                videoQuality = 9;
            } else if (this.serverBean.isQualityAdjustable()) {
                videoQuality = 3;
            } else {
                videoQuality = 4;
            }
        }
        return videoQuality;
    }


    @Override
    @NonNull
    public FileOperationViewModel getFileViewModel() {
        return fileViewModel;
    }

    /**
     * Returns the video quality from the latest server settings, or null when no settings have
     * arrived.
     */
    @Nullable
    public final Integer getSrsSetting(int vid) {
        Integer srsCodec = null;

        SrsSettings srsSettings = srsSettingsHolder.getSettings();
        if (srsSettings != null) {
            srsCodec = srsSettings.getVideoQuality();
        }

        return srsCodec;
    }

    public final String getSrsCodec() {
        String srsCodec = null;

        SrsSettings srsSettings = srsSettingsHolder.getSettings();
        if (srsSettings != null) {
            srsCodec = srsSettings.getCodec();
        }

        return srsCodec;
    }

    public final String getSrsProfile() {
        String srsProfile = null;

        SrsSettings srsSettings = srsSettingsHolder.getSettings();
        if (srsSettings != null) {
            srsProfile = srsSettings.getProfile();
        }

        return srsProfile;
    }

    /**
     * Called by the settings holder with each new server setting. The scale is applied only when
     * present, while the blank screen, keyboard lock, cursor and audio limit values are passed on
     * even when null. Fps limits are updated only when both the current fps and the feature fps
     * exist; otherwise a warning names the missing one.
     */
    private void applySrsSettings(SrsSettings settings) {
        if (settings == null) {
            return;
        }

        final Integer scale=settings.getDisplayScale();
        if(scale!=null) {
            this.settingsController.setRemoteDisplayScale(scale);
        }
        this.settingsController.setBlankScreenEnabled(settings.getBlankScreen());
        this.settingsController.setKeyboardLockedEnabled(settings.getKeyboardLock());
        this.settingsController.setRemoteCursorVisualEnabled(settings.getShowFlag());

        final Integer fps = settings.getFps();
        final Integer policyFps = new limits.FpsLimit(settings.getFpsLimit()).getValue();
        final Integer featureFps = new limits.FeatureQualityBuilder(FeatureManager.getInstance().getFeatures())
                .setManaged(sessionAutoLogin.isManaged())
                .setHighPerformance(sessionAutoLogin.isHighPerformance())
                .getFpsLimit().getValue();

        if(fps!=null && featureFps!=null) {
            this.settingsController.updateFpsLimits(fps, policyFps, featureFps);
        } else {
            if(fps==null) {
                logger.warn("SRSSettings Callback, null fps");
            } else if(featureFps==null){
                logger.warn("SRSSettings Callback, null featFps from fulong:feature");
            }
        }

        Integer maxAudioLevel=settings.getAudioLimit();
        this.settingsController.setMaxAudioLevelOption(maxAudioLevel);

        // The server's video quality value, when present, replaces the quality mode set from the
        // server profile in the constructor.
        final Integer codec=settings.getVideoQuality();
        if(codec!=null) {
                this.settingsController.setQualityMode(limits.VideoQualityLevel.fromValue(codec));

        }
    }


    /**
     * Error codes: 1 when the request is above the feature cap, 2 when it is above the combined
     * cap but not the feature cap, and 3 for 240 fps without server feature bit 18. Otherwise the
     * rate is sent as both lparam and wparam of message type 2 and 0 is returned; a request of 0
     * is sent as 30. With a feature cap of 60 and a combined cap of 30, a request of 60 gives 2.
     */
    private int requestFps(int fps) {
        logger.trace("+, doRequest fps:{}", fps);

        final int error;
        final FeatureSet featureSet = FeatureManager.getInstance().getFeatures();

        final limits.FeatureQualityBuilder featureLimitBuilder = new limits.FeatureQualityBuilder(featureSet)
                .setManaged(sessionAutoLogin.isManaged())
                .setHighPerformance(sessionAutoLogin.isHighPerformance());
        final PolicyBean policyBean = PolicyManager.getInstance().getPolicy();
        final SrsSettings srsSettings = this.srsSettingsHolder.getSettings();
        final limits.FpsLimit srsLimit;
        final Integer srsFps;
        if (srsSettings != null && (srsFps = srsSettings.getFpsLimit()) != null) {
            srsLimit = new limits.FpsLimit(srsFps);
        } else {
            srsLimit = null;
        }
        final limits.FpsLimit featureLimit = featureLimitBuilder.getFpsLimit();

        limits.FpsLimit policyLimit = null;
        try {
            policyLimit = sessionLimits(policyBean).getFpsLimit(sessionAutoLogin.isManaged());
        } catch (Exception ex) {
            // best effort to retrieve policy
        }

        // Same pairwise merge as the audio path: feature cap, then policy cap, then the server
        // setting cap.
        limits.FpsLimit fpsLimit = limits.FpsLimit.min(limits.FpsLimit.min(featureLimit, policyLimit), srsLimit);
        Integer maxValue = (fpsLimit!=null)?fpsLimit.getValue():null;
        Integer featValue = (featureLimit!=null)?featureLimit.getValue():null;
        if (maxValue != null && fps > maxValue) {
            error = (featValue != null && fps > featValue)
                    ? 1
                    : 2;
        } else if (240 == fps && !serverInfoBean.getFeatOp().isSet(18)) {
            error = 3;
        } else {
            SessionCmdBean cmd = new SessionCmdBean();
            if (fps == 0) {
                fps = 30;
            }
            cmd.setPluginId((short) 0).setMsgType((short) 2).setLparam(fps).setWparam(fps);
            this.sendCommand(cmd);
            error = 0;
        }
        // Session type is 1 only for an accepted 240 request, -1 when the combined cap is below
        // 240, and 0 otherwise. In the example above, the cap of 30 gives -1.
        if (240==fps && error==0) {
            this.sessionListener.setSessionType(1);
        } else if(maxValue!=null && 240 > maxValue) {
            this.sessionListener.setSessionType(-1);
        } else {
            this.sessionListener.setSessionType(0);
        }
        logger.trace("-, error:{}", error);
        return error;
    }

    /**
     * Sets the session name before the entry is built, so the heartbeat entry carries the current
     * session id; only the report call is guarded.
     */
    private void trackHeartbeat(int period,Integer ping,Float fps,Float bps) {
        sessionListener.setSessionName(String.valueOf(sessionAutoLogin.getSessionId()));
        SessionHbEntry entry=TrackingEntryFactory.createSessionHbEntry(this.sessionListener);
        entry.setPeriod(period).setPing(ping).setFps(fps).setBps(bps);
        try {
            TrackingReporter.report(entry);
        } catch (NullPointerException ex) {
            logger.warn("doSessionHeartbeatTracking tracking exception:", ex);
        }

    }

    private int requestVideoQuality(int quality) {
        logger.trace("doRequest video quality:{}", quality);
        FeatureSet featureSet = FeatureManager.getInstance().getFeatures();
        limits.FeatureQualityBuilder build = new limits.FeatureQualityBuilder(featureSet)
                .setManaged(sessionAutoLogin.isManaged())
                .setHighPerformance(sessionAutoLogin.isHighPerformance());

        limits.VideoQualityLevel maxQuality = build.getQualityLevel();
        // The feature check tests level 0 support and gives 1 without it; a policy level without
        // the requested quality gives 2. Otherwise the request is sent with wparam 11.
        if (!maxQuality.supports(0)) {
            return 1;
        }

        limits.VideoQualityLevel policyValue=null;
        try {
            policyValue= sessionLimits(PolicyManager.getInstance().getPolicy()).getQualityLevel(sessionAutoLogin.isManaged());
        } catch (Exception ex) {
            // best effort to retrieve policy
        }

        if(policyValue!=null && !policyValue.supports(quality)) {
            return 2;
        }
        SessionCmdBean cmd = new SessionCmdBean();
        // The requested level is converted with VideoQualityLevel.toValue before it goes into
        // lparam.
        cmd.setPluginId((short) 0).setMsgType((short) 0x17).setWparam(11).setLparam(limits.VideoQualityLevel.toValue(quality));
        this.sendCommand(cmd);
        return 0;
    }

    /**
     * Wired as the keyboard lock controller. Error codes: 3 when the server type has no keyboard
     * lock support, 2 while tracking info has a state, 4 for a managed, non-compatible session on
     * server type 5, and 1 when the server settings lock keyboard lock. Otherwise it sends message
     * type 0x17 with wparam 7 and lparam 1 or 0 and returns 0.
     */
    private int requestMacCursorMode(boolean enable) {
        if(!ServerTypeUtils.supportsKeyboardLock(this.serverBean.macServerType)) {
            return 3;
        }

        int error = 0;
        if(sessionTrackingInfo.hasState()) {
            return 2;
        }

        if (sessionAutoLogin.isManaged() && !sessionAutoLogin.isCompatible() && 5 == serverBean.getMacServerType()) {
            return 4;
        }

        final SrsSettings ss = this.srsSettingsHolder.getSettings();
        final SrsSettings.SrsFlags sf = (ss!=null)?ss.getFlags():null;
        if(sf!=null && Boolean.TRUE.equals(sf.isKeyboardLockLocked())) {
            return 1;
        }
            SessionCmdBean cmd = new SessionCmdBean();
            cmd.setPluginId((short) 0).setMsgType((short) 0x17).setLparam(enable?1:0).setWparam(7);
            this.sendCommand(cmd);

        return error;
    }

    /**
     * Wired as the blank screen controller. Error codes: 4 when the server type has no blank
     * screen support, 3 while tracking info has a state, 5 for a managed session on server type 5,
     * and 2 when the server settings lock blank screen. Otherwise it sends message type 0x17 with
     * wparam 6 and lparam 1 or 0 and returns 0.
     */
    private int requestMacMouseMode(boolean blank) {
        if(!ServerTypeUtils.supportsBlankScreen(this.serverBean.macServerType)) {
            return 4;
        }

        int error = 0;
        if(sessionTrackingInfo.hasState()) {
            return 3;
        }

        if (sessionAutoLogin.isManaged() && 5 == serverBean.getMacServerType()) {
            return 5;
        }

        final SrsSettings ss = this.srsSettingsHolder.getSettings();
        final SrsSettings.SrsFlags sf = (ss!=null)?ss.getFlags():null;
        if(sf!=null && Boolean.TRUE.equals(sf.isBlankScreenLocked())) {
            return 2;
        }

            SessionCmdBean cmd = new SessionCmdBean();
            cmd.setPluginId((short) 0).setMsgType((short) 0x17).setLparam(blank?1:0).setWparam(6);
            this.sendCommand(cmd);

        return error;
    }

    /**
     * The base handler runs first for every key. Keys 8, 9 and 10 set their clipboard flag only
     * when data is exactly 1; null or any other value clears it. Keys 11 and 12 do nothing without
     * data, and on key 12 a value of 1 means mute.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public void dispatchKeyEvent(int keyId, Long data, @NonNull SessionInputListener listener) {

        super.dispatchKeyEvent(keyId,data, listener);

        switch (keyId) {
            case 3: {
                this.clipboardSync.setActive(true);
            } break;
            case 4: {
                if (!isPaused()) {
                    this.onCreate();
                }
            } break;
            case 8: {
                this.clipboardSync.setReady((data != null) && (data == 1));
            } break;

            case 9: {
                this.clipboardSync.setLoaded((data != null) && (data == 1));
            } break;

            case 10: {
                this.clipboardSync.setConnected((data != null) && (data == 1));
            } break;

            case 11: {
                if(data!=null) {
                    this.videoStreams.updateStreamState(data);
                }
            } break;
            case 12:{
                if(data!=null) {
                    boolean mute=(data==1);
                    this.settingsController.onCommand(1,mute);
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Key packets are dropped while the view model reports view-only mode.
     */
    @Override
    public void sendKeyPacket(SessionKeyPacket pk) {
        if(ViewOnlyUtil.isViewOnly(this.settingsController.viewOnlyState.getValue())) {
            return;
        }
        super.sendKeyPacket(pk);
    }

    /**
     * In view-only mode, pointer packets still pass when ModeChecks.isOneOrTwo accepts the current
     * screen scale; without a scale state it receives null.
     */
    @Override
    public void sendPacket(PointerEvent p) {

        display.ScreenScaleState.State scaleState=this.settingsController.screenScaleState.getValue();
        Integer scale=(scaleState!=null)?scaleState.value:null;

        if(ViewOnlyUtil.isViewOnly(this.settingsController.viewOnlyState.getValue()) && !ModeChecks.isOneOrTwo(scale)) {
            return;
        }
        super.sendPacket(p);
    }

    public SessionDesktopViewModel getSettingsController() {
        return this.settingsController;
    }

    @Override
    public FileTransferViewModel getFileTransferViewModel() {
        return this.fileTransferViewModel;
    }

    /**
     * Status 0, 1, 3, 4 and 5 become mic control status 1, 2, 4, 5 and 6. Status 2 and any other
     * value leave the control as it is, and nothing happens when the controller has no control for
     * id 2.
     */
    @Override
    @SuppressLint("SwitchIntDef")
    public void onMicStatusChanged(final long id , final int status) {
        logger.trace("onMicStatusChanged id:{}, status:{}",id,status);
        final AudioManager2.MicControl ctrl=(AudioManager2.MicControl)this.sessionController.getControl(2);
        if(ctrl==null) {
            return;
        }
        switch (status) {
            case 0: {
                ctrl.setStatus(1);
            } break;
            case 1:{
                ctrl.setStatus(2);
            } break;
            case 3: {
                ctrl.setStatus(4);
            } break;
            case 4:{
                ctrl.setStatus(5);
            } break;
            case 5:{
                ctrl.setStatus(6);
            } break;
        }
    }

    /**
     * The base handler runs first. A null benchmark is logged and ignored, and a missing listener
     * throws. Bytes per second are shifted right by 10, so an average of 2097152 is stored as
     * 2048. The elapsed time is in whole seconds since the tracking start time.
     */
    @Override
    public final void onBenchmark(BenchmarkBean benchmark) {
        super.onBenchmark(benchmark);

        logger.trace("");
        if (benchmark == null) {
            logger.warn("Illegal Argument BenchmarkBean:{}", benchmark);
            return;
        }

        if (this.sessionListener == null) {
            throw new IllegalArgumentException("trackingCtx should not allow empty");
        }

        long sTime = (System.currentTimeMillis() - sessionTrackingInfo.startTime) / 1000;
        sessionListener.setLatency(benchmark.fps.avg)
                .setNetType(benchmark.rtt.avg)
                .setFrameRate(benchmark.ping.avg)
                .setQualityScore(benchmark.bps.avg >> 10)
                .setAudioCode((int) sTime)
                .setTransport(disconnectReason)
                .setRetryCount(getRetryCount())
                .setSessionName(String.valueOf(sessionAutoLogin.getSessionId()))
        ;

        try {
            TrackingReporter.report(TrackingEntryFactory.createSessionEntry(sessionListener));
        } catch (NullPointerException ex) {
            logger.warn("SessionDesktop doSessionTracking tracking exception: can't get tracking entry");
        }

        //QUIC Session
        ConnectionType connectionType=serverInfoBean.sessionConnType();
        // QUIC tracking needs the connect option enabled and a QUIC or QUIC-fallback connection.
        // Only a pure QUIC connection copies the ping and relay ping values first; a fallback
        // connection reports the entry without them.
        if (connectOption != null && connectOption.isQuicTrackingEnabled() && (ConnectionType.isQuic(connectionType)||ConnectionType.isQuicFallback(connectionType))) {
            if(ConnectionType.isQuic(connectionType)) {
                sessionListener.setDnsCode(benchmark.ping.avg)
                        .setMode(benchmark.ping.min)
                        .setHwCode(benchmark.relayPing.avg)
                        .setProxyCode(benchmark.relayPing.min)
                ;
            }

            try {
                TrackingReporter.report(TrackingEntryFactory.createQuicEntry(sessionListener));
            } catch (NullPointerException ex) {
                logger.warn("SessionDesktop doQuicTracking tracking exception:", ex);
            }
        }

        // The log shows bytes per second in the same shifted-by-10 units as the tracking entry.
        final String dtt=formatDuration(sTime);
        logger.info("[Session-{}][Benchmark] T:{}, FPS:{}({}<{}<{}), BPS:{}KB({}<{}<{}), RTT:{}({}<{}<{}), PING:{}({}<{}<{}), RTC({})",
                sessionId,
                dtt,
                benchmark.fps.value,benchmark.fps.min,benchmark.fps.avg,benchmark.fps.max,
                benchmark.bps.value>>10,benchmark.bps.min>>10,benchmark.bps.avg>>10,benchmark.bps.max>>10,
                benchmark.rtt.value,benchmark.rtt.min,benchmark.rtt.avg,benchmark.rtt.max,
                benchmark.ping.value,benchmark.ping.min,benchmark.ping.avg,benchmark.ping.max,
                getRetryCount()
        );
    }

    /**
     * Splits whole seconds into hours, minutes and seconds: 3725 gives "01:02:05". Hours do not
     * wrap, so 90000 gives "25:00:00".
     */
    @SuppressLint("DefaultLocale")
    private static String formatDuration(long epoch) {
        long hours = epoch / 3600;
        long mins = (epoch % 3600) / 60;
        long secs = epoch % 60;
        return String.format("%02d:%02d:%02d", hours, mins, secs);
    }

    /**
     * Marker annotation with no members; its retention keeps it in source only, so nothing reads
     * it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceType {}

}
