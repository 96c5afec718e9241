package viewport;

/**
 * How far a viewport may zoom into the remote screen on this device.
 */
public interface ScreenPolicy {
    float getMaxScale();
}
