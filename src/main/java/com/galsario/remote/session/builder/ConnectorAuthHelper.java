/*
 * Starts and connects a native session through JNILib2 and hands the outcome to a thread waiting
 * for it. createSession and connect each clear any earlier result before they call native code.
 * Native progress then arrives through onStateChanged, which posts a Result and wakes awaitResult.
 * The public calls that reach native code synchronize on the helper itself, while the result
 * hand-off uses the separate lock object, so a thread blocked in awaitResult never holds the
 * helper's monitor.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.galsario.remote.JNILib2;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.SessionConnectOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectorAuthHelper {
    private final  static Logger logger = LoggerFactory.getLogger("ST-ConnectorAuthHelper");
    private final JNILib2 jni;
    /**
     * Zero-length array used only as the monitor that guards result and resultReady.
     */
    private final byte[] lock = new byte[0];
    /**
     * This is the wait condition in awaitResult; clearResult resets it and postResult sets it.
     */
    private boolean resultReady = false;
    private Result result;
    /**
     * Last state passed to onStateChanged; it is only compared and logged, so setState traces a
     * state once per change.
     */
    private int state;

    public static class Result {
        public ServerInfoBean serverInfo;
        public BuildErrors.ErrorDetail error;
        public boolean success;
    }

    public ConnectorAuthHelper(@NonNull() JNILib2 jni) {
        this.jni = jni;
    }

    private void clearResult() {
        logger.trace("+");
        synchronized (lock) {
            result = null;
            resultReady = false;
        }
        logger.trace("-");
    }

    /**
     * Here the state parameter is the success flag, not a native state code.
     */
    private void postResult(boolean state, ServerInfoBean serverInfo, BuildErrors.ErrorDetail error) {
        logger.trace("+");
        synchronized (lock) {
            result = new Result();
            result.success = state;
            result.serverInfo = serverInfo;
            result.error = error;

            resultReady = true;
            // notifyAll wakes every thread blocked in awaitResult, not just one.
            lock.notifyAll();
        }
        logger.trace("-");
    }

    private void setState(int state) {
        if (this.state != state) {
            logger.trace("state:{}", state);
            this.state = state;
        }
    }

    public synchronized boolean connect(Long sessionId, ServerBean server, SessionConnectOption option) {
        logger.trace("+");
        if (sessionId == null) {
            logger.warn("Invalid sessionId");
            logger.trace("-");
            return false;
        }

        // The interrupt check uses isInterrupted, so the flag stays set; the call returns false
        // without clearing the result or calling native code.
        if (Thread.currentThread().isInterrupted()) {
            logger.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return false;
        }
        clearResult();
        boolean ret = jni.connectSession(sessionId, server, option);
        logger.trace("-");
        return ret;
    }

    public synchronized void disconnect(Long sessionId) {
        logger.trace("+");
        if (sessionId == null) {
            logger.warn("Invalid sessionId");
            logger.trace("-");
            return;
        }
        jni.disconnectSession(sessionId);
        logger.trace("-");
    }

    /**
     * Returns the id from JNILib2.createSession, or 0 when the thread is already interrupted.
     */
    public synchronized long createSession(ServerBean server, SessionConnectOption option, long sessionId, ClientInfoBean clientInfoBean) {
        logger.trace("+");
        if (Thread.currentThread().isInterrupted()) {
            logger.warn("[ConnectorAuth] --> currentThread isInterrupted, skip");
            return 0;
        }
        clearResult();
        long ret = jni.createSession(server, option, sessionId, clientInfoBean);
        logger.trace("-, sessionId:{}", ret);
        return ret;
    }

    /**
     * If the thread is interrupted before anything is posted, the loop is skipped and result, null
     * after clearResult, is returned; an interrupt during lock.wait throws InterruptedException
     * instead.
     */
    public Result awaitResult() throws InterruptedException {
        logger.trace("+");
        Result current;
        synchronized (lock) {
            while (!resultReady && !Thread.currentThread().isInterrupted()) {
                lock.wait();
            }
            current = result;
        }

        logger.trace("-");
        return current;
    }

    @SuppressLint("SwitchIntDef")
    public void onStateChanged(final int state, @NonNull() final BuildErrors.AuthInfo authInfo, @NonNull() final ServerInfoBean serverInfo) {
        setState(state);
        // State 9 posts a failure with no server info; state 4 posts a failure that keeps
        // serverInfo, but only for a non-null authInfo other than BUILDER_ERROR_NONE; state 6
        // posts success; any other state is only recorded, so awaitResult keeps waiting.
        switch (state) {
            case 9 -> postResult(false, null,
                    new BuildErrors.ErrorDetail(authInfo, serverInfo.socketErr, serverInfo.sslErr));
            case 4 -> {
                if (authInfo != null) {
                    switch (authInfo) {
                        case BUILDER_ERROR_NONE -> {

                        }
                        default -> postResult(false, serverInfo,
                                new BuildErrors.ErrorDetail(authInfo, serverInfo.socketErr, serverInfo.sslErr));
                    }
                }
            }
            case 6 -> postResult( true, serverInfo, null);
        }
    }
}
