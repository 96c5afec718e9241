/*
 * An abstract RelativeLayout for one on-screen mouse button. Subclasses supply its image view and
 * how key clicks are switched on or off, and MouseButtonFactory lets callers create buttons
 * without naming a subclass.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One on-screen mouse button: a layout holding the button's image.
 */
public abstract class MouseButton extends RelativeLayout {

    public interface MouseButtonFactory {
        MouseButton createButton(Context context);
    }

    public MouseButton(Context context) {
        super(context);
    }

    public abstract ImageView getImageView();

    public abstract void setKeyClickable(boolean enabled);
}
