package display;

/**
 * The remote display's scale level and whether the session is view-only, as the session and the
 * remote side set them; the listener hears every change.
 */
public interface RemoteSession {
    interface Listener {
        void onScaleChanged(int scale);

        void onViewOnlyChanged(int viewOnly);
    }

    interface Factory {
        RemoteSession create();
    }

    void setListener(Listener listener);

    /**
     * The user asked for view-only.
     */
    void setViewFeature(boolean enable);

    /**
     * The remote side lets this session control the computer.
     */
    void setSessionFeature(boolean enable);

    /**
     * The scale the remote display now has.
     */
    void setScale(int scale);

    /**
     * Asks for a scale level; it is applied to the session's view at once.
     */
    void requestLevel(int level);

    void stop();
}
