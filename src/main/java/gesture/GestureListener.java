package gesture;

/**
 * The gesture side of the remote view as the video renderer needs it: the viewport that pan and
 * zoom gestures move.
 */
public interface GestureListener {
    Object getViewport();
}
