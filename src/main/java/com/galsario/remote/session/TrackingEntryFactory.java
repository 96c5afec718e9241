/*
 * Turns a TrackingContext into the tracking entry objects for connection, heartbeat, quality,
 * session, SRS update, basic, performance, QUIC and copy-paste events, plus a message entry built
 * from a ServiceMessage. Each context-based create method throws NullPointerException on a null
 * context, reads the context's fields directly, and runs raw codes through static switch tables.
 * For most entries the status comes from the context's StatusCodeBuilder, and timestamp-like Long
 * values become strings through toSafeString. The context is only read, never changed, except that
 * its shared status builder is refilled.
 */
package com.galsario.remote.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.service.message.ServiceMessage;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.session.builder.BuildErrors;
import com.galsario.remote.session.builder.SessionEof;
import com.galsario.remote.tracking.BasicEntry;
import com.galsario.remote.tracking.ConnectionEntry;
import com.galsario.remote.tracking.CopyPasteEntry;
import com.galsario.remote.tracking.MessageEntry;
import com.galsario.remote.tracking.PerformanceEntry;
import com.galsario.remote.tracking.QuicEntry;
import com.galsario.remote.tracking.SessionEntry;
import com.galsario.remote.tracking.SessionHbEntry;
import com.galsario.remote.tracking.SessionQualityEntry;
import com.galsario.remote.tracking.UpdateSrsEntry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingEntryFactory {
    /**
     * The same logger name is used by TrackingReporter, so both write to one log category.
     */
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    @ModeDef
    public static final int CODE_GENERIC = -300;
    @ModeDef
    public static final int CODE_CANCELED = -301;
    @ModeDef
    public static final int CODE_TIMEOUT = -302;
    @ModeDef
    public static final int CODE_REJECTED = -303;
    @ModeDef
    public static final int CODE_DISCONNECTED = -304;
    @ModeDef
    public static final int CODE_INTERRUPTED = -305;
    @ModeDef
    public static final int CODE_FAILED = -400;
    @ModeDef
    public static final int CODE_DENIED = -401;
    @ModeDef
    public static final int CODE_NOT_FOUND = -402;
    @ModeDef
    public static final int CODE_BUSY = -403;

    /**
     * SOURCE retention means the annotation is dropped at compile time and has no runtime effect.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    public @interface ModeDef {
    }

    @Retention(value = RetentionPolicy.SOURCE)
    public @interface ErrorDef {
    }


    /**
     * Absent values become an empty string rather than "null", so entry string fields are never
     * null when filled through here.
     */
    public static String toSafeString(Object data) {
        return data == null ? "" : data.toString();
    }

    /**
     * enable takes priority and gives 200 whatever info holds. Otherwise info's trackingCode is
     * returned, with a warning when it is null. With neither, the result is null.
     */
    public static Integer resolveTrackingCode(boolean enable, @Nullable BuildErrors.BuilderError info) {
        if (enable) {
            return 200;
        } else if (info != null) {
            Integer code = info.trackingCode;
            if (code == null) {
                logger.warn("tracking exception: can't get tracking code from {}", info);
            }
            return code;
        }
        return null;
    }

    /**
     * Null in gives null out, and any value not listed gives 0. For example, 13 maps to 2 and 7
     * maps to 0.
     */
    public static Integer mapNetworkType(@Nullable Integer networkInfo) {
        if (null == networkInfo) {
            return null;
        }
        switch (networkInfo) {
            case 0:
            case 1:
            case 6:
            case 12:
                return 1;
            case 13:
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 6;
            case 5:
            case 10:
            case 11:
                return 3;
        }
        return 0;
    }

    /**
     * Null transport gives null. Otherwise SessionEof.reasonToCode converts the transport's
     * reason.
     */
    public static Integer getTransportCode(@Nullable SessionEof transport) {
        if (transport == null)
            return null;
        return SessionEof.reasonToCode(transport.reason);
    }

    /**
     * Unlike mapNetworkType, an unlisted state such as 4 gives null rather than 0. States 3 and 6
     * both map to 3.
     */
    public static Integer mapAuthState(@Nullable Integer state) {
        if (state == null) {
            return null;
        }
        int intState = state;
        switch (intState) {
            case 0:
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 3;
            case 5:
                return 2;
            case 6:
                return 3;
        }
        return null;
    }

    @Deprecated
    public static Integer mapLegacyCode(@Nullable Integer code) {
        // Only 1 and 2 are mapped, to 0 and 1. Null and every other value give null.
        if (code == null) {
            return null;
        }
        switch (code) {
            case 1:
                return 0;
            case 2:
                return 1;
        }
        return null;
    }

    /**
     * 0 ==> null
     * 1 ==> CODE_CANCELED
     * 2 ==> CODE_TIMEOUT
     * 3 ==> CODE_REJECTED
     * 4 ==> CODE_DISCONNECTED
     * else  ==> CODE_GENERIC
     */
    @ModeDef
    public static Integer mapErrorCode(@Nullable Integer status) {
        // Null and 0 both give null, so an entry cannot tell them apart. Negative or large inputs
        // fall to CODE_GENERIC.
        if (null == status) return null;
        switch (status) {
            case 0:
                return null;
            case 1:
                return CODE_CANCELED;
            case 2:
                return CODE_TIMEOUT;
            case 3:
                return CODE_REJECTED;
            case 4:
                return CODE_DISCONNECTED;
            default:
                return CODE_GENERIC;
        }
    }

    /**
     * msg is not null-checked, so a null message throws here. Types other than 4, 5 and 7 give 0.
     */
    public static int mapMessageType(ServiceMessage msg) {
        int type = msg.getType();
        switch (type) {
            case 4:
                return 1;
            case 5:
                return 2;
            case 7:
                return 4;
            default:
                return 0;
        }
    }

    public static Integer mapProtocol(@Nullable Integer protocol) {
        // Null gives null, 2 gives 1, 3 gives 2, and any other value gives 0.
        if (null == protocol) return null;
        switch (protocol) {
            case 2:
                return 1;
            case 3:
                return 2;
        }
        return 0;
    }

    public static Integer mapStreamCode(@Nullable Integer profile, boolean isReconnect, boolean isPrivate) {
        // The flags are checked before the profile: reconnect beats private, and both beat any
        // profile. For example, profile 4 with isPrivate true gives 106. Null profile with no
        // flags gives null, and an unlisted profile such as 1 gives 101.
        if (isReconnect) return 104;
        else if (isPrivate) return 106;
        else if (null == profile) return null;
        switch (profile) {
            case 2:
                return 102;
            case 3:
                return 103;
            case 4:
                return 105;
            case 5:
                return 107;
        }
        return 101;
    }

    @NonNull
    public static ConnectionEntry createConnectionEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        // An explicit check, so a null context fails at once with a message naming the method
        // instead of failing inside the mapping calls.
        if (null == ctx) throw new NullPointerException("IllegalArgument in createConnEntry, context should not be null");
        // Refills the context's shared builder from its current fields before resolving.
        Integer statusInfo = ctx.toStatusBuilder().resolveCode();
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        Integer protocolInfo = mapProtocol(ctx.sessionPolicy);
        Integer authInfo = mapAuthState(ctx.streamType);
        Integer streamInfo = mapStreamCode(ctx.profile, ctx.isReconnect, ctx.isPrivate);
        // Reported as the QUIC field of the entry.
        final Integer quicInfo = resolveTrackingCode(ctx.isTrackingEnabled, ctx.trackingInfo);
        ConnectionEntry entry = new ConnectionEntry()
                .setStatus(statusInfo)
                .setNetwork(networkInfo)
                .setProtocol(protocolInfo)
                .setAuth(authInfo)
                .setStream(streamInfo)
                .setQuic(quicInfo)
                .setSendTotal(ctx.sendTotal)
                .setSendFirst(toSafeString(ctx.sendFirst))
                .setSendLast(toSafeString(ctx.sendLast))
                .setRecvTotal(ctx.recvTotal)
                .setRecvFirst(toSafeString(ctx.recvFirst))
                .setRecvLast(toSafeString(ctx.recvLast))
                .setLateTotal(ctx.lateTotal)
                .setLateFirst(toSafeString(ctx.lateFirst))
                .setLateLast(toSafeString(ctx.lateLast))
                .setUserId(ctx.userId)
                .setOsVersion(ctx.osVersion);

        // One below the reset count, never negative. Zero resets and one reset both report 0, and
        // three resets report 2.
        int resetCount = ctx.resetCount > 0 ? ctx.resetCount - 1 : 0;

        return entry.setResetCount(resetCount)
                .setDeviceModel(ctx.deviceModel)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion)
                .setExtraInfo(ctx.extraInfo);
    }

    @NonNull
    public static SessionHbEntry createSessionHbEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx) throw new NullPointerException("IllegalArgument in createSessionHbEntry, context should not be null");
        // The heartbeat entry carries only status, network and identity fields, not stream,
        // protocol or transport.
        Integer statusInfo = ctx.toStatusBuilder().resolveCode();
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        Integer protocolInfo = mapProtocol(ctx.sessionPolicy);
        Integer streamInfo = mapStreamCode(ctx.profile, ctx.isReconnect, ctx.isPrivate);
        Integer transportInfo = getTransportCode(ctx.transport);

        return new SessionHbEntry()
                .setStatus(statusInfo)
                .setNetwork(networkInfo)
                .setUserId(ctx.userId)
                .setOsVersion(ctx.osVersion)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion)
                .setSessionName(ctx.sessionName);
    }

    @NonNull
    public static SessionQualityEntry createSessionQualityEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx)
            throw new NullPointerException("IllegalArgument in createSessionQualityEntry, context should not be null");
        // The quality entry sends frameRate as stored, null if never set or after resetSettings().
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        Integer statusInfo = ctx.toStatusBuilder().resolveCode();
        return new SessionQualityEntry()
                .setNetwork(networkInfo)
                .setFrameRate(ctx.frameRate)
                .setUserId(ctx.userId)
                .setStatus(statusInfo)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion);
    }

    @NonNull
    public static SessionEntry createSessionEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx) throw new NullPointerException("IllegalArgument in createSessionEntry, context should not be null");
        Integer statusInfo = ctx.toStatusBuilder().resolveCode();
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        Integer protocolInfo = mapProtocol(ctx.sessionPolicy);
        Integer streamInfo = mapStreamCode(ctx.profile, ctx.isReconnect, ctx.isPrivate);
        Integer transportInfo = getTransportCode(ctx.transport);

        // Duration, quality, latency, frame rate and audio values may be null after
        // resetSettings() until set again.
        return new SessionEntry()
                .setStatus(statusInfo)
                .setNetwork(networkInfo)
                .setStream(streamInfo)
                .setTransport(transportInfo)
                .setProtocol(protocolInfo)
                .setDuration(ctx.durationSec)
                .setQualityScore(ctx.qualityScore)
                .setNetType(ctx.netType)
                .setLatency(ctx.latency)
                .setFrameRate(ctx.frameRate)
                .setAudioCode(ctx.audioCode)
                .setRetryCount(ctx.retryCount)
                .setUserId(ctx.userId)
                .setOsVersion(ctx.osVersion)
                .setDeviceModel(ctx.deviceModel)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion)
                .setSessionName(ctx.sessionName);
    }

    public static UpdateSrsEntry createUpdateSrsEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx) throw new NullPointerException("IllegalArgument in createUpdateSRSEntry, context should not be null");
        // Protocol and direction are fixed at 1 here rather than mapped from sessionPolicy.
        int protocolInfo = 1;
        Integer streamInfo = mapStreamCode(ctx.profile, ctx.isReconnect, ctx.isPrivate);
        int direction = 1;
        return new UpdateSrsEntry()
                .setAppVersion(ctx.appVersion)
                .setStream(streamInfo)
                .setSrsHost(ctx.srsHost)
                .setProtocol(protocolInfo)
                .setDirection(direction)
                .setRemoteAddr(ctx.remoteAddr)
                .setSrsFirst(toSafeString(ctx.srsFirst))
                .setSrsLast(toSafeString(ctx.srsLast))
                .setSrsCount(ctx.srsCount);
    }

    public static BasicEntry createBasicEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        // Only network is mapped; the other fields are copied raw.
        if (null == ctx) throw new NullPointerException("IllegalArgument in createPerformanceEntry, context should not be null");
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        return new BasicEntry()
                .setNetwork(networkInfo)
                .setSessionName(ctx.sessionName)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion)
                .setDeviceModel(ctx.deviceModel);
    }

    public static PerformanceEntry createPerformanceEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx) throw new NullPointerException("IllegalArgument in createPerformanceEntry, context should not be null");
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        // The resolution field goes through the error-code table, so a resolution of 2 is reported
        // as CODE_TIMEOUT (-302) and 0 as null.
        Integer resolution = mapErrorCode(ctx.resolution);
        Integer streamInfo = mapStreamCode(ctx.profile, ctx.isReconnect, ctx.isPrivate);
        Integer statusInfo = ctx.toStatusBuilder().resolveCode();

        return new PerformanceEntry()
                .setNetwork(networkInfo)
                .setStream(streamInfo)
                .setUserId(ctx.userId)
                .setStatus(statusInfo)
                .setResolution(resolution)
                .setSessionName(ctx.sessionName)
                .setAppVersion(ctx.appVersion)
                .setRemoteAddr(ctx.remoteAddr)
                .setDeviceModel(ctx.deviceModel)
                .setQualityScore(ctx.qualityScore)
                .setLatency(ctx.latency)
                .setFrameRate(ctx.frameRate)
                .setNetType(ctx.netType)
                .setAudioCode(ctx.audioCode)
                .setEncrypted(ctx.isEncrypted)
                .setLocal(ctx.isLocal)
                .setRelay(ctx.isRelay)
                .setSessionType(ctx.sessionType);
    }

    private static final int QUIC_DNS_RESOLVE_FAILURE = -999;

    public static QuicEntry createQuicEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        if (null == ctx) throw new NullPointerException("IllegalArgument in createQuicEntry, context should not be null");
        // Non-QUIC connections always report 300. QUIC connections use the resolved code, and also
        // get 300 when that code is null.
        Integer statusInfo = 300;

        if (BaseSession.ConnectionType.isQuic(ctx.connectionType)) {
            statusInfo = ctx.toStatusBuilder().resolveCode();
            statusInfo = null != statusInfo ? statusInfo : 300;
        }

        Integer networkInfo = mapNetworkType(ctx.networkCode);
        Integer transportCode = getTransportCode(ctx.transport);
        // Null when there is no transport; otherwise the transport's own disconnect code.
        Long disconnectCode = ctx.transport != null ? ctx.transport.disconnectCode : null;

        QuicEntry entry = new QuicEntry()
                .setNetwork(networkInfo)
                .setRemoteAddr(ctx.remoteAddr)
                .setAppVersion(ctx.appVersion)
                .setSessionName(ctx.sessionName)
                .setVersion(3.0F)
                .setStatus(statusInfo)
                .setQuicAttempt(ctx.quicAttempt)
                .setDnsCode(ctx.dnsCode)
                .setMode(ctx.mode)
                .setHwCode(ctx.hwCode)
                .setProxyCode(ctx.proxyCode)
                .setQuicFlag(ctx.quicFlag)
                .setQuicResult(ctx.quicResult)
                .setUserId(ctx.userId)
                .setErrorMsg(ctx.errorMsg)
                .setCdnCode(ctx.cdnCode)
                .setDisconnectCode(disconnectCode);

        // a transport code of 400 overrides the cdn code
        if (null != transportCode && 400 == transportCode) {
            // Runs after the chain's setCdnCode, so it replaces ctx.cdnCode with -999 whenever the
            // transport code is 400.
            entry.setCdnCode(QUIC_DNS_RESOLVE_FAILURE);
        }
        return entry;
    }

    public static CopyPasteEntry createCopyPasteEntry(@Nullable TrackingContext ctx) throws NullPointerException {
        // Only network is mapped; app version, address and device model are copied as stored.
        if (null == ctx) throw new NullPointerException("IllegalArgument in createCopyPasteEntry, context should not be null");
        Integer networkInfo = mapNetworkType(ctx.networkCode);
        return new CopyPasteEntry()
                .setAppVersion(ctx.appVersion)
                .setNetwork(networkInfo)
                .setRemoteAddr(ctx.remoteAddr)
                .setDeviceModel(ctx.deviceModel);
    }

    public static MessageEntry createMessageEntry(ServiceMessage msg){
        // msg is not null-checked. The timestamp is the current time in epoch seconds, cut to int.
        return new MessageEntry()
                .setId(msg.getId())
                .setCategory(msg.getCategory())
                .setType(mapMessageType(msg))
                .setState(msg.getState().getValue())
                .setTimestamp((int) (System.currentTimeMillis() / 1000));
    }
}
