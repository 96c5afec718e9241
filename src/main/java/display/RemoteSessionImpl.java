/*
 * Holds a session's scale and the two flags that decide view-only mode, and reports each change to
 * one listener. Every public method is synchronized, so the listener is called while the lock is
 * held. stop only mutes callbacks: the setters still store values after it.
 */
package display;

import androidx.annotation.NonNull;

import com.galsario.remote.session.tracking.SessionContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View-only is 1 while the user asked for it or the remote side does not let the session control
 * the computer, else 0. After stop nothing is told any more.
 */
public class RemoteSessionImpl implements RemoteSession {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    private final SessionContext context;
    private Listener listener;
    private boolean viewFeature;
    /**
     * Starts true, so a fresh session is not view-only until one of the flags says so.
     */
    private boolean sessionFeature = true;
    private int scale;
    private boolean stopped;

    public RemoteSessionImpl(@NonNull SessionContext context) {
        this.context = context;
    }

    @Override
    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setViewFeature(boolean enable) {
        viewFeature = enable;
        notifyViewOnly();
    }

    @Override
    public synchronized void setSessionFeature(boolean enable) {
        sessionFeature = enable;
        notifyViewOnly();
    }

    @Override
    public synchronized void setScale(int scale) {
        this.scale = scale;
        if (!stopped && listener != null) {
            listener.onScaleChanged(scale);
        }
    }

    @Override
    public synchronized void requestLevel(int level) {
        // The log call runs before setScale overwrites scale, so the message shows both the new
        // level and the old one.
        logger.trace("session:{} level:{} (was {})", context.sessionId, level, scale);
        setScale(level);
    }

    @Override
    public synchronized void stop() {
        stopped = true;
    }

    private void notifyViewOnly() {
        if (!stopped && listener != null) {
            // For example, viewFeature false with sessionFeature false still gives 1; only
            // viewFeature false with sessionFeature true gives 0.
            listener.onViewOnlyChanged(viewFeature || !sessionFeature ? 1 : 0);
        }
    }
}
