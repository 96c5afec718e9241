/*
 * Holds the observable state of a remote desktop session screen and forwards user requests to
 * per-feature controllers and the remote session. Controllers are injected through setters, and
 * most request methods do nothing until theirs is set. The request methods share one pattern:
 * reject a repeat of the current value or a request while the state is LOADING, post a LOADING
 * state, call the controller, and post an IDLE state only when the result is non-zero. On zero the
 * state stays LOADING until a later report (the mode, limit, format or "Enabled" setters) replaces
 * it. All updates use postValue, so callers may be on any thread, but a read right after a post
 * can still see the old value.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.session.AudioPolicyContract;
import com.galsario.remote.session.AudioPolicyContract.AudioResource;
import com.galsario.remote.session.AudioPolicyContract.AudioResourceState;
import com.galsario.remote.session.AudioPolicyContract.Policy;
import com.galsario.remote.session.BlankScreenState;
import com.galsario.remote.session.FpsState;
import com.galsario.remote.session.KeyboardLockState;
import com.galsario.remote.session.VideoQualityState;
import com.galsario.remote.session.VideoQualityState.Resource;
import com.galsario.remote.session.VideoQualityState.ResourceState;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.utils.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

import display.RemoteSession;
import display.ScreenScaleState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDesktopViewModel extends ViewModel {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionDesktopViewModel");

    public final MutableLiveData<BlankScreenState.State> blankScreenState = new MutableLiveData<>();
    public final MutableLiveData<KeyboardLockState.State> keyboardLockState = new MutableLiveData<>();
    public final MutableLiveData<FpsState.State> fpsState = new MutableLiveData<>();
    public final MutableLiveData<Resource> qualityState = new MutableLiveData<>();
    public final MutableLiveData<ScreenScaleState.State> screenScaleState = new MutableLiveData<>();

    /**
     * Starts as null rather than a default, so observers can tell that no view-only value has come
     * from the remote session yet.
     */
    public final MutableLiveData<Integer> viewOnlyState = new MutableLiveData<>(null);

    public final MutableLiveData<AudioResource> audioState = new MutableLiveData<>();
    /**
     * Starts as an empty list; setAudioCapabilities replaces it only with a non-null list.
     */
    public final MutableLiveData<List<AudioFormat>> audioFormats = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<Policy> muteState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> connectedState = new MutableLiveData<>(true);
    public final MutableLiveData<Exception> errorState = new MutableLiveData<>();
    public final MutableLiveData<ViewState.State> cursorState = new MutableLiveData<>();

    private BlankScreenState.Controller blankScreenController;
    private KeyboardLockState.Controller keyboardLockController;
    private FpsState.Controller fpsController;
    private VideoQualityState.Controller qualityController;
    /**
     * Set when a quality request is sent and cleared by setQualityMode or a failed transform; it
     * is volatile and set synchronously, so it blocks a second request that would slip past the
     * LOADING check while the posted LOADING state is not yet applied.
     */
    private volatile boolean qualityRequestPending;
    private RemoteSession remoteSession;

    private AudioPolicyContract.AudioFormatResolver audioController;

    private ViewState.ValueResolver cursorController;

    public final MutableLiveData<Boolean> audioReady = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> primaryRole = new MutableLiveData<>();
    public final MutableLiveData<Integer> trackingSource = new MutableLiveData<>();

    /**
     * The session's audio can play (its controller started and the format is known).
     */
    public void setAudioReady(boolean ready) {
        audioReady.postValue(ready);
    }

    /**
     * This client controls the session (priority 1 in the session's tracking).
     */
    public void setPrimaryRole(boolean primary) {
        primaryRole.postValue(primary);
    }

    public void setTrackingSource(int source) {
        trackingSource.postValue(source);
    }

    public SessionDesktopViewModel setFpsController(FpsState.Controller controller) {
        this.fpsController = controller;
        return this;
    }

    public void setMaxAudioLevel(@Nullable Integer maxLevel) {
        logger.trace("max:{}", maxLevel);
        Policy policy = muteState.getValue();
        // The policy is changed in place and reposted only if setFeatMax reports a change; if no
        // policy has been posted yet, the level is dropped.
        if (policy != null && policy.setFeatMax(maxLevel)) {
            muteState.postValue(policy);
        }
    }

    @SuppressLint("SwitchIntDef")
    public void onCommand(int command, Object msg) {
        logger.info("onCommand:{}", command);
        Policy policy = muteState.getValue();
        switch (command) {
            case 1: {
                // Command 1 expects msg to be a Boolean; every other command is logged and
                // ignored.
                if (policy != null && policy.setConcurrentLimited((Boolean) msg)) {
                    muteState.postValue(policy);
                }
                break;
            }
            default:
                break;
        }
    }

    public void setMuted(boolean mute) {
        logger.trace("mute:{}", mute);

        if (audioController == null) {
            return;
        }

        Policy policy = muteState.getValue();
        // setBackground runs before the policy check, so the controller is updated even when no
        // policy exists; the posted state changes only when both the controller and the policy
        // report a change.
        boolean isUpdated = audioController.setBackground(mute);
        if (policy != null && isUpdated && policy.setMuted(mute)) {
            muteState.postValue(policy);
        }
    }

    public void setAudioFormat(@NonNull AudioFormat format) {
        logger.trace("fmt:{}", format);
        AudioResource old = audioState.getValue();
        // The first format posted has no request and background TRUE; later formats keep the
        // previous request and background.
        if (old == null) {
            audioState.postValue(AudioResource.idleNoError(null, format, Boolean.TRUE));
        } else {
            audioState.postValue(AudioResource.idleNoError(old.request, format, old.background));
        }
    }


    public void setAudioCapabilities(@Nullable List<AudioFormat> formats) {
        // A null list is ignored, so the last known capabilities stay in place.
        if (formats == null) {
            return;
        }
        logger.trace("cap:{}", formats);
        audioFormats.postValue(formats);
    }

    public void setMaxAudioLevelOption(@Nullable Integer maxLevel) {
        logger.trace("max:{}", maxLevel);
        Policy policy = muteState.getValue();
        // Same in-place update as setMaxAudioLevel, but through the policy maximum rather than the
        // feature maximum.
        if (policy != null && policy.setPolicyMax(maxLevel)) {
            muteState.postValue(policy);
        }
    }

    public SessionDesktopViewModel setBlankScreenController(BlankScreenState.Controller controller) {
        blankScreenController = controller;
        return this;
    }

    public SessionDesktopViewModel setRemoteSession(RemoteSession session) {
        // The session must be non-null; the listener registered here is what feeds
        // screenScaleState and viewOnlyState.
        remoteSession = session;
        remoteSession.setListener(new RemoteSession.Listener() {
            @Override
            public void onScaleChanged(int changed) {
                ScreenScaleState.State state = screenScaleState.getValue();
                if (state == null) {
                    // The previous state's value is carried forward next to the new one, or null
                    // when no scale state exists yet.
                    screenScaleState.postValue(ScreenScaleState.State.createIdle(null, changed));
                } else {
                    screenScaleState.postValue(ScreenScaleState.State.createIdle(state.value, changed));
                }
            }

            @Override
            public void onViewOnlyChanged(int changed) {
                logger.trace("viewOnly:{}", changed);
                viewOnlyState.postValue(changed);
            }
        });
        return this;
    }

    public SessionDesktopViewModel setAudioController(AudioPolicyContract.AudioFormatResolver controller) {
        audioController = controller;
        return this;
    }

    public SessionDesktopViewModel setKeyboardLockController(KeyboardLockState.Controller controller) {
        keyboardLockController = controller;
        return this;
    }

    public void setCursorController(ViewState.ValueResolver controller) {
        cursorController = controller;
    }

    public void enableViewFeature(boolean enable) {
        logger.trace("enable:{}", enable);
        if (null == remoteSession) {
            return;
        }
        // Forwarded to the remote session, or ignored if none is attached.
        remoteSession.setViewFeature(enable);
    }

    public void enableSessionFeature(boolean enable) {
        logger.trace("enable:{}", enable);
        if (null == remoteSession) {
            return;
        }
        remoteSession.setSessionFeature(enable);

    }

    public void postError(Exception error) {
        errorState.postValue(error);
    }

    public void clearError() {
        // Unlike postError, setValue applies at once and must run on the main thread.
        errorState.setValue(null);
    }

    /**
     *
     * Quality mode
     */
    public void setQualityMode(int mode) {
        logger.trace("mode:{}", mode);
        // A reported mode ends any outstanding quality request, so the pending flag is cleared
        // before the IDLE state, which keeps the previous request, is posted.
        qualityRequestPending = false;
        Resource old = qualityState.getValue();
        if (old == null) {
            qualityState.postValue(Resource.idleInMode(null, mode));
        } else {
            qualityState.postValue(Resource.idleInMode(old.request, mode));
        }
    }

    public SessionDesktopViewModel setQualityController(VideoQualityState.Controller controller) {
        qualityController = controller;
        return this;
    }

    public void requestVideoQuality(int quality) {
        logger.trace("request quality:{}", quality);
        if (qualityController == null) {
            return;
        }

        Resource old = qualityState.getValue();
        if (old != null) {
            // Example: with mode 2 current, a request for 2 returns here. A request for 3 posts
            // LOADING for 3 with previous mode 2. If transform then returns 5, the state becomes
            // IDLE for 3 with previous mode 2 and result 5; if it returns 0, the state stays
            // LOADING and the flag stays set until setQualityMode.
            if (ObjectUtils.isEqual(old.mode, quality)) {
                logger.trace("Skip to reset video quality to {} multi times", quality);
                return;
            }
            if (old.state == ResourceState.LOADING) {
                logger.warn("Last request still in progress, skip");
                return;
            }
        }
        // Checked separately because the LOADING state read above may not have been applied yet.
        if (qualityRequestPending) {
            logger.warn("Last request still in progress, skip");
            return;
        }

        qualityRequestPending = true;
        qualityState.postValue(
                Resource.loading(quality,
                        old!=null?old.mode:null));

        int result = qualityController.transform(quality);
        if (result != 0) {
            qualityRequestPending = false;
            qualityState.postValue(
                    Resource.idle(quality,
                            old!=null?old.mode:null,
                            result));
        }
    }

    // Display scale
    public void setRemoteDisplayScale(int eofScale) {
        // Ignored until a remote session is attached.
        if (remoteSession == null) {
            return;
        }

        remoteSession.setScale(eofScale);
    }

    public void requestDisplayLevel(int level) {
        logger.trace("req:{}", level);
        if (remoteSession == null) {
            return;
        }
        ScreenScaleState.State old = screenScaleState.getValue();
        // The first request has no previous request to carry, while later ones pass on the last
        // request; only a LOADING state that has already been applied blocks a repeat, since there
        // is no pending flag here.
        if (old == null) {
            screenScaleState.postValue(ScreenScaleState.State.createLoading(level, null));
            // The level is sent after LOADING is posted and no result is checked; the IDLE state
            // comes back through onScaleChanged.
            remoteSession.requestLevel(level);
        } else if (old.state == ScreenScaleState.LoadState.LOADING) {
            logger.warn("Last request still in progress, skip");
            return;
        } else {
            screenScaleState.postValue(
                    ScreenScaleState.State.createLoading(level,
                            old.request));
            remoteSession.requestLevel(level);
        }
    }

    /**
     * Frame per second
     */
    public void updateFpsLimits(int fps, Integer maxFps, Integer featMax) {
        logger.trace("result:{}, maxFps:{}, featMax:{}", fps, maxFps, featMax);
        FpsState.State old = fpsState.getValue();
        FpsState.State update;
        if (old != null) {
            // The request and needRestore of the previous state are kept; only the current fps and
            // the limits come from the arguments.
            update = FpsState.State.createIdleWithLimits(old.request, fps, maxFps, featMax, old.needRestore);
        } else {
            update = FpsState.State.createIdleWithLimits(null, fps, maxFps, featMax, null);
        }

        // Posting is skipped when the rebuilt state equals the current one, so identical reports
        // do not wake observers.
        if (!ObjectUtils.isEqual(old,update)) {
            fpsState.postValue(update);
        }
    }

    public void setFps(int fps, boolean needRestore) {
        if (fpsController == null) {
            return;
        }

        FpsState.State old = fpsState.getValue();
        if (old != null) {
            // A repeat of the current fps, or an applied LOADING state, ends the call; the new
            // LOADING state carries the previous fps and limits forward.
            if (ObjectUtils.isEqual(old.fps, fps)) {
                logger.trace("Skip to reset fps to {} multi times", fps);
                return;
            }
            if (old.state == FpsState.LoadState.LOADING) {
                logger.warn("Last request still in progress, skip");
                return;
            }
        }

        if (old != null) {
            fpsState.postValue(FpsState.State.createLoading(fps, old.fps, old.maxFps, old.featMax, needRestore));
        } else {
            fpsState.postValue(FpsState.State.createLoading(fps, null, null, null, needRestore));
        }

        // A non-zero result is posted at once with the same previous values; zero leaves LOADING
        // until updateFpsLimits posts an IDLE state.
        int result = fpsController.applyFps(fps);
        if (result != 0) {
            if (old != null) {
                fpsState.postValue(FpsState.State.createIdle(fps, old.fps, old.maxFps, old.featMax, result, needRestore));
            } else {
                fpsState.postValue(FpsState.State.createIdle(fps, null, null, null, result, needRestore));
            }
        }
    }

    /**
     * BlankScreen
     */
    public void setBlankScreenEnabled(Boolean enabled) {
        BlankScreenState.State old = blankScreenState.getValue();
        BlankScreenState.State update;
        if (old != null) {
            // Keeps the previous first flag and takes the new enabled value; the state is posted
            // only if it differs from the current one.
            update = BlankScreenState.State.createIdleDefault(old.firstFlag, enabled);
        } else {
            update = BlankScreenState.State.createIdleDefault(null, enabled);
        }

        if (!ObjectUtils.isEqual(old, update)) {
            blankScreenState.postValue(update);
        }
    }

    public void setBlankScreen(boolean blankScreen) {
        if (blankScreenController == null) {
            return;
        }

        BlankScreenState.State old = blankScreenState.getValue();
        if (old != null) {
            // A repeat of the current second flag, or a request while LOADING, is dropped.
            if (ObjectUtils.isEqual(old.secondFlag, blankScreen)) {
                logger.warn("Skip to reset blankScreen to {} multi times", blankScreen);
                return;
            }
            if (old.state == BlankScreenState.LoadState.LOADING) {
                logger.warn("Last request still in progress, skip");
                return;
            }
        }

        blankScreenState.postValue(BlankScreenState.State.createLoading(blankScreen, old != null ? old.secondFlag:null));
        // Non-zero results are posted as IDLE with the error; zero leaves LOADING in place.
        int result = blankScreenController.applyBlankScreen(blankScreen);

        if (result != 0) {
            blankScreenState.postValue(BlankScreenState.State.createIdle(blankScreen, old != null ? old.secondFlag : null, result));
        }
    }

    /**
     * KeyboardLock
     */
    public void setKeyboardLockedEnabled(Boolean enabled) {
        KeyboardLockState.State old = keyboardLockState.getValue();
        KeyboardLockState.State update;
        if (old != null) {
            // Same scheme as setBlankScreenEnabled, for the keyboard lock state.
            update = KeyboardLockState.State.createIdleDefault(old.firstFlag, enabled);
        } else {
            update = KeyboardLockState.State.createIdleDefault(null, enabled);
        }

        if (!ObjectUtils.isEqual(old, update)) {
            keyboardLockState.postValue(update);
        }
    }

    public void setKeyboardLocked(boolean enabled) {
        if (keyboardLockController == null) {
            return;
        }

        KeyboardLockState.State old = keyboardLockState.getValue();
        if (old != null) {
            // Same guards, LOADING post and result handling as setBlankScreen, through the
            // keyboard lock controller.
            if (ObjectUtils.isEqual(old.secondFlag, enabled)) {
                logger.warn("Skip to reset lockKbd to {} multi times", enabled);
                return;
            }
            if (old.state == KeyboardLockState.LoadState.LOADING) {
                logger.warn("Last request still in progress, skip");
                return;
            }
        }

        keyboardLockState.postValue(
                KeyboardLockState.State.createLoading(
                        enabled,
                        old != null?
                                old.secondFlag:null));

        int result = keyboardLockController.applyKeyboardLock(enabled);
        if (result != 0) {
            keyboardLockState.postValue(
                    KeyboardLockState.State.createIdle(
                            enabled,
                            old != null ?
                                    old.secondFlag :
                                    null,
                            result));
        }
    }

    /**
     *
     * Cursor visible
     */
    public void setRemoteCursorVisualEnabled(Boolean enabled) {
        ViewState.State old = cursorState.getValue();
        ViewState.State update;
        if (old != null) {
            // Same scheme as setBlankScreenEnabled, for the remote cursor state.
            update = ViewState.State.createIdleDefault(old.firstFlag, enabled);
        } else {
            update = ViewState.State.createIdleDefault(null, enabled);
        }

        if (!ObjectUtils.isEqual(old, update)) {
            cursorState.postValue(update);
        }
    }

    public void setRemoteCursor(boolean visible) {
        if (cursorController == null) {
            return;
        }

        ViewState.State old = cursorState.getValue();
        if (old != null) {
            // Same flow as setKeyboardLocked, through the cursor resolver; result 0 leaves the
            // state LOADING.
            if (ObjectUtils.isEqual(old.secondFlag, visible)) {
                logger.warn("Skip showRemote cursor, remote cursor is show {}", visible);
                return;
            }

            if (old.state == ViewState.LoadState.LOADING) {
                logger.warn("Lash request still in progress, skip");
                return;
            }
        }

        cursorState.postValue(
                ViewState.State.createLoading(
                    visible,
                    old!=null?old.secondFlag:null));

        int result = cursorController.resolve(visible);
        if (result != 0) {
            cursorState.postValue(
                    ViewState.State.createIdle(
                            visible,
                            old != null?
                                    old.secondFlag:null,
                            result));
        }
    }

    public void stopRemoteSession() {
        logger.trace("");
        if (remoteSession == null) {
            return;
        }

        // No-op when no session was attached.
        remoteSession.stop();
    }

    /**
     *
     * Audio
     */
    public void setAudioMuted(boolean mute) {
        logger.trace("muted:{}", mute);
        Policy policy = muteState.getValue();
        // Updates only the policy state; unlike setMuted it does not touch the audio controller.
        if (policy != null && policy.setMuted(mute)) {
            muteState.postValue(policy);
        }
    }

    public void clearAudioQualityError() {
        logger.trace("");
        AudioResource ac = audioState.getValue();
        // setError(0) resets the error on the same object, which is reposted only if that changed
        // it.
        if (ac != null && ac.setError(0)) {
            audioState.postValue(ac);
        }
    }

    public void requestAudioQuality(@NonNull AudioFormat fmt, @Nullable Integer option, boolean mock) {
        logger.trace("fmt:{}, option:{}", fmt, option);

        if (audioController == null) {
            return;
        }

        AudioResource old = audioState.getValue();
        if (old != null) {
            // Any state other than IDLE rejects the request, and this is checked before the
            // same-format test, unlike the other request methods.
            if (old.state != AudioResourceState.IDLE) {
                logger.warn("AudioQuality already in loading, discard the new request");
                return;
            }
            if (ObjectUtils.isEqual(old.format, fmt)) {
                logger.trace("Skip to reset audio quality to {} multi times", fmt);
                return;
            }
        }

        // The mock flag travels with both the LOADING state and any IDLE error state.
        audioState.postValue(
                AudioResource.loading(fmt,
                        old!=null?old.format:null, mock));

        // option is passed on as given and may be null; result 0 leaves the state LOADING until
        // setAudioFormat posts an IDLE state.
        int result = audioController.resolveFormat(fmt, option);
        if (result != 0) {
            audioState.postValue(
                    AudioResource.idle(fmt,
                            old!=null?old.format:null,
                            result, mock));
        }
    }
}
