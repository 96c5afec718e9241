/*
 * Holds the tracking values for one remote session, filled through chained setters and read field
 * by field by TrackingEntryFactory, which sits in the same package. Boxed fields stay null until a
 * setter runs, and the factory passes that null through or maps it to null. resetSettings clears
 * the per-attempt media and quality values and counts retries. reset clears status, user and
 * traffic statistics and counts resets. The addSendStats, addRecvStats and addLateStats methods
 * build up running totals. toStatusBuilder passes the connection state to the shared status-code
 * resolver.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.SessionEof;

/**
 * Tracking data collect from each level.
 */
public class TrackingContext implements TrackingLifecycle {
    /**
     * Increased once per reset() call. createConnectionEntry reports it minus one, with a floor of
     * zero.
     */
    int resetCount;
    String sessionName;
    SessionEof transport;
    BaseSession.ConnectionType connectionType;
    /**
     * Raw status, read only through toStatusBuilder(); reset() nulls it.
     */
    Integer statusCode;
    Integer networkCode;
    Integer sessionPolicy;
    String srsHost;
    Integer sessionType;
    Integer streamType;
    Integer profile;
    Integer accountType;
    Integer audioCode;
    Integer quicResult;
    Integer quicFlag;
    Integer dnsCode;
    String userId;
    String osVersion;
    String deviceModel;
    String remoteAddr;
    String appVersion;
    Integer resolution;
    Integer quicAttempt;
    /**
     * Increased by resetSettings() and reported as-is by createSessionEntry. Neither reset method
     * sets it back to zero.
     */
    int retryCount;
    Integer durationSec;
    Boolean isEncrypted;
    Boolean isRelay;
    Boolean isLocal;
    Integer mode;
    Integer cdnCode;
    Integer proxyCode;
    Integer hwCode;
    Integer netType;
    Float latency;
    Integer frameRate;
    /**
     * Starts at 999 and goes unchanged into UpdateSrsEntry unless setSrsCount runs. Neither reset
     * method restores it.
     */
    int srsCount = 999;
    Long srsFirst;
    Long srsLast;
    Float qualityScore;
    String extraInfo;
    boolean isP2p;
    boolean isRecording;
    boolean isReconnect;
    boolean isPrivate;
    boolean isAuthed;
    boolean isSecure;
    String errorMsg;

    /**
     * Set only together with trackingInfo through setTrackingInfo. resolveTrackingCode reads the
     * pair.
     */
    boolean isTrackingEnabled;
    BuildErrors.BuilderError trackingInfo;

    /**
     * A null total marks a stats triple as empty. The add*Stats methods use that null to decide
     * whether a call is the first one; reset() brings back the null.
     */
    Long sendTotal;
    Long sendFirst;
    Long sendLast;

    Long recvTotal;
    Long recvFirst;
    Long recvLast;

    Long lateTotal;
    Long lateFirst;
    Long lateLast;

    public TrackingContext setReconnect(boolean reconnect) {
        isReconnect = reconnect;
        return this;
    }

    public TrackingContext setRecording(boolean recording) {
        isRecording = recording;
        return this;
    }

    public TrackingContext setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public TrackingContext setResetCount(int resetCount) {
        this.resetCount = resetCount;
        return this;
    }

    /**
     * The int is boxed into the Integer field. resetSettings() makes it null again.
     */
    public TrackingContext setDurationSec(int durationSec) {
        this.durationSec = durationSec;
        return this;
    }

    public TrackingContext setAuthed(boolean authed) {
        isAuthed = authed;
        return this;
    }

    public TrackingContext setPrivate(boolean priv) {
        isPrivate = priv;
        return this;
    }

    public TrackingContext setNetType(int netType) {
        this.netType = netType;
        return this;
    }

    public TrackingContext setLatency(float latency) {
        this.latency = latency;
        return this;
    }

    public TrackingContext setFrameRate(int frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public TrackingContext setLocal(Boolean local) {
        isLocal = local;
        return this;
    }

    public TrackingContext setRelay(Boolean relay) {
        isRelay = relay;
        return this;
    }

    public TrackingContext setSecure(boolean secure) {
        isSecure = secure;
        return this;
    }

    public TrackingContext setP2p(boolean p2p) {
        this.isP2p = p2p;
        return this;
    }

    public TrackingContext setMode(Integer mode) {
        this.mode = mode;
        return this;
    }

    public TrackingContext setAudioCode(int audioCode) {
        this.audioCode = audioCode;
        return this;
    }

    public TrackingContext setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public TrackingContext setQualityScore(float qualityScore) {
        this.qualityScore = qualityScore;
        return this;
    }

    public TrackingContext setEncrypted(Boolean encrypted) {
        isEncrypted = encrypted;
        return this;
    }

    public TrackingContext setResolution(Integer resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * When enable is true, resolveTrackingCode reports 200 and ignores info. Otherwise it uses
     * info's trackingCode.
     */
    public TrackingContext setTrackingInfo(boolean enable, @Nullable BuildErrors.BuilderError info) {
        this.isTrackingEnabled = enable;
        this.trackingInfo = info;
        return this;
    }

    public TrackingContext setConnectionType(BaseSession.ConnectionType connType) {
        this.connectionType = connType;
        return this;
    }

    public TrackingContext setTransport(SessionEof transport) {
        this.transport = transport;
        return this;
    }

    public TrackingContext setStatusCode(int status) {
        this.statusCode = status;
        return this;
    }

    public TrackingContext setSessionPolicy(int policy) {
        this.sessionPolicy = policy;
        return this;
    }

    public TrackingContext setSessionType(int type) {
        this.sessionType = type;
        return this;
    }

    public TrackingContext setStreamType(int type) {
        this.streamType = type;
        return this;
    }

    public TrackingContext setProfile(int profile) {
        // A profile of 0 is ignored, so any earlier value or null stays. With null, mapStreamCode
        // returns null unless the reconnect or private flag is set.
        if (profile != 0) this.profile = profile;
        return this;
    }

    /**
     * 1 team account, 2 anywhere-access product, 3 freemium.
     */
    public TrackingContext setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    public TrackingContext setSessionName(String name) {
        this.sessionName = name;
        return this;
    }

    public TrackingContext setNetworkCode(int networkCode) {
        this.networkCode = networkCode;
        return this;
    }

    public TrackingContext setExtraInfo(String info) {
        this.extraInfo = info;
        return this;
    }
    
    public TrackingContext setCdnCode(Integer cdnCode) {
        this.cdnCode = cdnCode;
        return this;
    }

    public TrackingContext setDnsCode(Integer code) {
        this.dnsCode = code;
        return this;
    }

    public TrackingContext setQuicFlag(Integer code) {
        this.quicFlag = code;
        return this;
    }

    public TrackingContext setQuicResult(Integer code) {
        this.quicResult = code;
        return this;
    }

    public TrackingContext setHwCode(Integer code) {
        this.hwCode = code;
        return this;
    }

    public TrackingContext setProxyCode(Integer code) {
        this.proxyCode = code;
        return this;
    }
    
    public TrackingContext setSrsHost(String srsHost) {
        this.srsHost = srsHost;
        return this;
    }

    public TrackingContext setSrsCount(int srsCount) {
        this.srsCount = srsCount;
        return this;
    }

    public TrackingContext setSrsFirst(Long srsFirst) {
        this.srsFirst = srsFirst;
        return this;
    }

    public TrackingContext setSrsLast(Long srsLast) {
        this.srsLast = srsLast;
        return this;
    }

    public TrackingContext setQuicAttempt(Integer attempt) {
        this.quicAttempt = attempt;
        return this;
    }
    
    public TrackingContext setDeviceModel(String model) {
        this.deviceModel = model;
        return this;
    }


    public TrackingContext setOsVersion(String version) {
        this.osVersion = version;
        return this;
    }

    public TrackingContext setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public TrackingContext setRemoteAddr(String remote) {
        this.remoteAddr = remote;
        return this;
    }

    public TrackingContext setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    /**
     * Nothing to prepare: fields start at their declared defaults.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void resetSettings() {
        // Clears only the per-attempt connection and media values. Identity, status and traffic
        // stats survive so the next attempt keeps reporting them.
        transport = null;
        netType = null;
        frameRate = null;
        latency = null;
        qualityScore = null;
        audioCode = null;
        resolution = null;
        isEncrypted = null;
        isRelay = null;
        isLocal = null;
        durationSec = null;
        // Each call adds one retry, so after two resetSettings() calls createSessionEntry reports
        // 2.
        retryCount++;
    }

    @Override
    public void reset() {
        // Fields not listed here, such as connectionType, profile, networkCode, isP2p and the
        // device strings, keep their values across a reset.
        statusCode = null;
        userId = null;
        streamType = null;
        trackingInfo = null;
        extraInfo = null;

        isTrackingEnabled = false;
        isAuthed = false;
        sendTotal = null;
        sendFirst = null;
        sendLast = null;
        recvTotal = null;
        recvFirst = null;
        recvLast = null;
        lateTotal = null;
        lateFirst = null;
        lateLast = null;
        // Counts resets so createConnectionEntry can derive its reported count.
        resetCount++;
    }

    @Override
    public void onEnd() {

    }

    /**
     * Accumulate sending stats
     */
    public TrackingContext addSendStats(long total, long first, long last) {
        // The first call stores all three values. Later calls add to the total and replace last
        // but keep the first value. For example, (10,100,150) then (5,160,200) gives total 15,
        // first 100, last 200.
        if (this.sendTotal == null) {
            this.sendTotal = total;
            this.sendFirst = first;
            this.sendLast = last;
        } else {
            // Unboxes, adds and reboxes the total. There is no overflow check on the long sum.
            this.sendTotal += total;
            this.sendLast = last;
        }
        return this;
    }

    /**
     * Accumulate receiving stats
     */
    public TrackingContext addRecvStats(long total, long first, long last) {
        // Same accumulation as addSendStats: the first call fixes recvFirst and later calls only
        // add to the total and move recvLast.
        if (this.recvTotal == null) {
            this.recvTotal = total;
            this.recvFirst = first;
            this.recvLast = last;
        } else {
            this.recvTotal += total;
            this.recvLast = last;
        }
        return this;
    }

    public TrackingContext addLateStats(long total, long first, long last) {
        if (this.lateTotal == null) {
            this.lateTotal = total;
            // A late first of 0 on the first call is replaced by recvLast if receive stats exist.
            // addRecvStats must therefore run before addLateStats for this to apply. With recvLast
            // 500, addLateStats(3,0,520) stores lateFirst 500.
            if (0 == first) {
                first = recvLast != null ? recvLast : first;
            }
            this.lateFirst = first;
            this.lateLast = last;
        } else {
            // Later calls behave as in the other stats methods: total adds up and last moves
            // forward.
            this.lateTotal += total;
            this.lateLast = last;
        }
        return this;
    }

    /**
     * One builder instance, reused by every toStatusBuilder() call rather than created per call.
     */
    private final TrackingLifecycle.StatusCodeBuilder statusBuilder = new TrackingLifecycle.StatusCodeBuilder();

    public TrackingLifecycle.StatusCodeBuilder toStatusBuilder() {
        // All four inputs are overwritten on each call, so no state from an earlier call carries
        // over. isAuthed is passed as the multi flag and isP2p as the relayed flag.
        return statusBuilder
                .setStatus(statusCode)
                .setConnType(connectionType)
                .setMulti(isAuthed)
                .setRelayed(isP2p);
    }
}
