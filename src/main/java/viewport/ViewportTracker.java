package viewport;

import java.util.function.IntSupplier;

/**
 * What a video renderer draws by: the viewport the gestures move and the rotation of the view,
 * read on each query. Release lets go of the viewport.
 */
public class ViewportTracker implements ViewportHandle {
    private volatile Object viewport;
    private final IntSupplier rotation;

    public ViewportTracker(Object viewport, IntSupplier rotation) {
        this.viewport = viewport;
        this.rotation = rotation;
    }

    @Override
    public void release() {
        viewport = null;
    }
}
