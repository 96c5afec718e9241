/*
 * Holds the session details the server reports: the ack and error state, the screen size, the OS
 * type, a packed version, the connection type and feature strings. Every field is final, and its
 * one constructor sets fixed defaults. The helper methods decode the raw values: connType becomes
 * a BaseSession.ConnectionType, type becomes an OS name, version becomes dotted text, and the two
 * feature strings are wrapped in flag objects.
 */
package com.galsario.remote.bean;

import androidx.annotation.Keep;

import com.galsario.fulong.OsTypeMapper;
import com.galsario.remote.FeatureFlags;
import com.galsario.remote.StringFlags;
import com.galsario.remote.session.builder.BaseSession;
import com.galsario.remote.utils.DottedAddress;
import com.galsario.remote.utils.StringUtils;

import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class ServerInfoBean implements Serializable {
    /**
     * Fixes the serialized form's version instead of letting Java compute one from the class
     * shape.
     */
    final static long serialVersionUID = 1L;

    private final Logger mLogger = LoggerFactory.getLogger("ST-Session");

    @Keep
    public final int ack;
    @Keep
    public final long id;
    @Keep
    public final int error;
    @Keep
    public final String message;
    @Keep
    public final int width;
    @Keep
    public final int height;
    @Keep
    public final int type;

    @Keep
    public final long version;
    @Keep
    public final boolean enableUnicode;
    @Keep
    public final int connType;
    @Keep
    public final int socketErr;
    @Keep
    public final int sslErr;
    @Keep
    public final int sessionType;
    @Keep
    public final int displayCnt;
    @Keep
    public final int activeId;
    @Keep
    public final boolean multiVideoStream;
    @Keep
    public final boolean premiumRelay;
    @Keep
    public final boolean multiVideoType; // Performance Pack
    @Keep
    public final int ppConfig;
    @Keep
    public final int videoProfile;

    @Keep
    public final String permissionToken;

    @Keep
    public final String featureOp;
    @Keep
    public final String featureAr;

    @Keep
    public final boolean kbdInput2;

    public ServerInfoBean() {
        ack = 0;
        error = 0;
        message = null;
        id = 0;
        width = 0;
        height = 0;
        // Starts at 0xFFFF. getServerName returns "unknown" unless an OsTypeMapper entry carries
        // that exact value.
        type = 0xFFFF;
        version = 0;
        enableUnicode = false;
        // Stored as the enum ordinal; sessionConnType turns it back into the constant.
        connType = BaseSession.ConnectionType.SESSION_CONN_TYPE_NONE.ordinal();
        socketErr = 0;
        sslErr = 0;
        sessionType = 0;
        displayCnt = 0;
        activeId = 0;
        multiVideoStream = false;
        premiumRelay = false;
        multiVideoType = false;
        ppConfig = 0;
        // Starts at -1, unlike the other numeric fields, which start at 0.
        videoProfile = -1;

        permissionToken = null;

        featureOp = null;
        featureAr = null;
        kbdInput2 = false;
    }


    /**
     * Wraps featureAr in a new StringFlags on every call; nothing is cached.
     */
    public StringFlags getFeatAr() {
        return new StringFlags(featureAr);
    }

    public FeatureFlags getFeatOp() {
        return new FeatureFlags(featureOp);
    }

    /**
     * Either signal counts on its own. For example, error 0 with message "x" still reports an
     * error.
     */
    public boolean hasError() {
        return error != 0 || !StringUtils.isEmpty(message);
    }

    public boolean isError(int err) {
        return err == error;
    }

    /**
     * An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, which is caught
     * and logged, and the method returns null. Callers must handle a null result.
     */
    public BaseSession.ConnectionType sessionConnType() {
        BaseSession.ConnectionType sessionConnType = null;

        try {
            sessionConnType = BaseSession.ConnectionType.values()[connType];
        } catch (Exception e) {
            mLogger.error("getSessionConnType, type:{} exception:\n",connType , e);
        }

        return sessionConnType;

    }

    @Override

    public String toString() {
        // Lists most fields, but multiVideoStream, featureOp, featureAr and kbdInput2 are left
        // out, and multiVideoType is printed under the label performancePack.
        return "ServerInfoBean{" +
                "ack=" + ack +
                ", id=" + id +
                ", error=" + error +
                ", message=" + message +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", version=" + version +
                ", enableUnicode=" + enableUnicode +
                ", connType=" + connType +
                ", socketErr=" + socketErr +
                ", sslErr=" + sslErr +
                ", activeId=" + activeId +
                ", displayCnt=" + displayCnt +
                ", premiumRelay=" + premiumRelay +
                ", performancePack=" + multiVideoType +
                ", ppConfig=" + ppConfig +
                ", videoProfile=" + videoProfile +
                ", sessionType=" + sessionType +
                ", permissionToken=" + permissionToken +
                '}';
    }

    /**
     * The name of the server's OS type ("windows", "mac", "linux", "unknown").
     */
    public String getServerName() {
        // Returns the first mapper entry whose type matches. Locale.US keeps the lower-casing the
        // same on every device locale, so a Turkish locale cannot turn "I" into a dotless "ı".
        for (OsTypeMapper os : OsTypeMapper.values()) {
            if (os.type == type) {
                return os.name().toLowerCase(Locale.US);
            }
        }
        return OsTypeMapper.UNKNOWN.name().toLowerCase(Locale.US);
    }

    /**
     * DottedAddress turns the packed long into dotted text.
     */
    public String versionStr() {
        return new DottedAddress(version).toString();
    }
}
