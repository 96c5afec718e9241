package viewport;

/**
 * Tablets (ViewUtils.isTablet): the fitted screen is larger already, so up to twice its size.
 */
public class LargeScreenPolicy implements ScreenPolicy {
    @Override
    public float getMaxScale() {
        return 2f;
    }
}
