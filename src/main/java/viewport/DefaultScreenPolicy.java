package viewport;

/**
 * Phones: up to four times the fitted size.
 */
public class DefaultScreenPolicy implements ScreenPolicy {
    @Override
    public float getMaxScale() {
        return 4f;
    }
}
