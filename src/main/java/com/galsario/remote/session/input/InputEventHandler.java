/*
 * Declares how local key, touch, stylus, mouse and text input reach a remote session. It also
 * declares the setters that supply the view geometry an implementation needs to map pointer
 * coordinates.
 */
package com.galsario.remote.session.input;

import androidx.annotation.Nullable;

import com.galsario.remote.ViewInfo;
import com.galsario.remote.session.input.key.KeyInputEvent;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.input.mtouch.MtouchInputEvent;
import com.galsario.remote.session.input.stylus.StylusInputEvent;

public interface InputEventHandler {
    void onKeyEvent(@Nullable KeyInputEvent keyInputEvent);

    void onMultiTouchEvent(@Nullable MtouchInputEvent event);

    void onStylusEvent(@Nullable StylusInputEvent event);

    void sendText(CharSequence text);

    void sendTextImmediately(CharSequence chars);

    // view info of current client rendering
    void setViewInfo(ViewInfo viewInfo);

    void onMouseEvent(@Nullable MouseInputEvent event);

    boolean tracksKeyModifiers();

    void setViewInfoProvider(ViewInfoProvider viewInfoProvider);

    void sendPointer(int x, int y, int unitCode);

    /**
     * Returns the ViewInfo under a local point, or null when there is none, and receives the
     * display id of the view a mapped point fell on.
     */
    interface ViewInfoProvider {
        @Nullable ViewInfo findViewInfo(int x, int y);
        void onActiveDisplay(int displayId);
    }
}
