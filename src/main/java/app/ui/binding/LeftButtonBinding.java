package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The left mouse button: the root is the button's image itself (id mouse_button).
 */
public final class LeftButtonBinding implements ViewBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView buttonImage;

    private LeftButtonBinding(@NonNull ImageView rootView, @NonNull ImageView buttonImage) {
        this.rootView = rootView;
        this.buttonImage = buttonImage;
    }

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }

    /**
     * A root that is not an ImageView throws ClassCastException.
     */
    @NonNull
    public static LeftButtonBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        ImageView buttonImage = (ImageView) rootView;
        return new LeftButtonBinding(buttonImage, buttonImage);
    }
}
