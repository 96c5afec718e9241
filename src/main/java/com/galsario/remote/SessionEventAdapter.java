/*
 * Implements the native event listener with bodies that do nothing, so a subclass overrides only
 * the callbacks it needs. Data callbacks discard their bytes, and the session lifecycle and status
 * callbacks ignore their arguments. The three getters return null and onQuery returns 0.
 */
package com.galsario.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioListener;
import com.galsario.remote.bean.ConnBenchmark;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.clipboard.SessionClipData;
import com.galsario.remote.filemanager.FileClient;
import com.galsario.remote.filemanager.FileUtils;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.video.stream.VideoSink;

/**
 * 主动回调接口适配
 */
public class SessionEventAdapter implements JNILib2.NativeEventListener {

    @Override
    public void onStreamData(long sessionId, int channelType, byte[] data) {

    }

    /**
     * The client handed over here is not stored, so nothing here keeps a reference to it.
     */
    @Override
    public void onFileClient(long sessionId, FileClient.Client client) {

    }

    @Override
    public void onAudioData(long sessionId, byte[] data) {

    }

    /**
     * Returns null for any session until a subclass supplies file utilities.
     */
    @Override
    public FileUtils getFileUtils(long sessionId) {
        return null;
    }

    @Override
    public void onControlData(long sessionId, byte[] data) {

    }

    @Override
    public void onDataPacket(long sessionId, byte[] data) {

    }


    @Override
    public void onInputData(long sessionId, byte[] data) {

    }

    /**
     * Drops both payloads and their sequence numbers; video and audio arrive together in this one
     * callback.
     */
    @Override
    public void onMediaPacket(long sessionId, byte[] videoData, byte[] audioData, long videoSeq, long audioSeq, int flagType) {

    }

    /**
     * The benchmark argument may be null, as its annotation marks.
     */
    @Override
    public void onSessionInfo(long sessionId, int infoType, BuildErrors.AuthInfo info, ServerInfoBean serverInfo, @Nullable ConnBenchmark connBenchmark) {
    }

    @Override
    public void onTimeout(long sessionId, int timeoutType, long timeoutMs) {
    }

    @Override
    public void onConnectionStats(long sessionId, long time2, int lost1, int lost2) {

    }

    /**
     * Both the handle and the clip array are ignored.
     */
    @Override
    public void onClipboard(long sessionId, long handle, SessionClipData[] sessionClips) {

    }

    @Override
    public void onSessionStart(long sessionId) {

    }

    @Override
    public void onSessionPause(long sessionId) {

    }

    @Override
    public void onSessionResume(long sessionId) {

    }

    @Override
    public void onSessionStop(long sessionId) {

    }

    @Override
    public void onSessionEnd(long sessionId) {

    }

    @Override
    public void onSessionEvent(long sessionId, @NonNull SessionEof sessionEof) {

    }

    @Override
    public void onLatency(long sessionId, int latBad, long latVal) {

    }

    @Override
    public void onServerUpdate(long sessionId, ServerInfoBean info) {

    }

    @Override
    public void onSessionCommand(long sessionId, SessionCmdBean cmd) {

    }

    /**
     * Answers 0 for every session, query type and code.
     */
    @Override
    public int onQuery(long sessionId, long type, int code) {
        return 0;
    }

    @Override
    public void onVideoPacket(long sessionId, byte[] frameData, byte[] ssrcData, long videoSeq, long audioSeq, int flagType) {

    }

    /**
     * Gives no video sink for any session unless overridden.
     */
    @Override
    public VideoSink getVideoStream(long sessionId) {
        return null;
    }

    @Override
    public void onRawData(long sessionId, int type, int flags, byte[] bytes) {
    }

    /**
     * Takes no session id, unlike the other callbacks here.
     */
    @Override
    public void onReset() {

    }

    /**
     * Returns null whatever the sample rate, so a subclass that handles audio must override this.
     */
    @Override
    public AudioListener getAudioSink(long sessionId, int sampleRate) {
        return null;
    }
}
