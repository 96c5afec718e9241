package viewport;

/**
 * A registration on a viewport that has to be given up when the video output stops.
 */
public interface ViewportHandle {
    void release();
}
