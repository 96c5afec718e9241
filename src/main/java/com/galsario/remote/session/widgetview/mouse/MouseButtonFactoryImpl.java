/*
 * Creates the mouse button that matches the widget type given at construction, either a
 * RightMouseButton or a LeftMouseButton.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;

import com.galsario.remote.session.widgetview.WidgetPosition;

public class MouseButtonFactoryImpl implements MouseButton.MouseButtonFactory {

    private final WidgetPosition.WidgetType buttonType;

    public MouseButtonFactoryImpl(WidgetPosition.WidgetType type) {
        buttonType = type;
    }

    @Override
    public MouseButton createButton(Context context) {
        // Null is returned for a null type or context, and also for any type other than MOUSERIGHT
        // or MOUSELEFT, since button then stays null.
        if (buttonType == null || context == null) {
            return null;
        }
        MouseButton button = null;
        switch (buttonType) {
            case MOUSERIGHT:
                button = new RightMouseButton(context);
                break;
            case MOUSELEFT:
                button = new LeftMouseButton(context);
                break;
        }
        return button;
    }
}
