/*
 * Places left and right mouse-button panels in a container and turns touches on them into press
 * and release mouse events at the cursor's position. Each button's touch handler updates the
 * view's selected look and then passes the event to that button's gesture detector. The detector's
 * listener presses on down and releases on tap-up or move-end. A long press sets a lock flag:
 * while it is set, a down sends no new press, and the next release clears the lock, deselects the
 * view and sends the release. attach must run before the methods that use the panels without a
 * null check; show calls it once, and hide releases held buttons before detach drops the panels.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.mouse.LeftMouseLayout;
import com.galsario.remote.session.widgetview.mouse.LeftPositionStore;
import com.galsario.remote.session.widgetview.mouse.MouseButtonFactoryImpl;
import com.galsario.remote.session.widgetview.mouse.MouseButtonPanel;
import com.galsario.remote.session.widgetview.mouse.RightMouseLayout;
import com.galsario.remote.session.widgetview.mouse.RightPositionStore;
import com.galsario.remote.utils.ViewUtils;
import com.galsario.utils.gesture.TouchGestureDetector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadController {
    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    private final Context context;

    private final RelativeLayout container;

    private final CursorPosition cursor;

    private final SharedPreferences prefs;

    private final InputEventHandler inputSender;

    /**
     * Kept so that attach can apply the current alpha to panels created later.
     */
    private float scale = 1.0f;

    /**
     * Shared by the left listener, onLeftTouch, attach and releaseLocks.
     */
    private boolean leftLocked = false;

    private boolean rightLocked = false;

    private final TouchGestureDetector leftGestures;

    private final TouchGestureDetector rightGestures;

    private MouseButtonPanel leftButton;

    private MouseButtonPanel rightButton;

    private final int sessionId;

    public TrackpadController(RelativeLayout container,
                              CursorPosition cursor,
                              SharedPreferences prefs,
                              InputEventHandler inputSender,
                              int sessionId) {
        this.context = container.getContext();
        this.container = container;
        this.cursor = cursor;
        this.prefs = prefs;
        this.inputSender = inputSender;
        this.sessionId = sessionId;

        this.leftGestures = new TouchGestureDetector(context);
        this.leftGestures.setTapListener(new TouchGestureDetector.SimpleGestureListener() {

            // One builder per listener, reused for every event; the release paths set no
            // coordinates, so they send the builder's last coordinates and flags.
            private final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder();

            private void pressLeft() {
                if (leftLocked) {
                    return;
                }

                float x = cursor.getX();
                float y = cursor.getY();
                builder.setX(x).setY(y).setFlags(0);
                inputSender.onMouseEvent(builder.setAction(1).build());
                // Moves the cursor to the truncated position, so 12.7 becomes 12.
                cursor.moveTo((int) x, (int) y);
            }

            private void releaseLeft() {
                if (leftLocked) {
                    unlockLeft();
                } else {
                    inputSender.onMouseEvent(builder.setAction(2).build());
                }
            }

            private void lockLeft() {
                leftLocked = true;
            }

            // Uses leftButton, so it needs the panels to be attached.
            private void unlockLeft() {
                if (!leftLocked) {
                    return;
                }

                leftLocked = false;
                leftButton.getImageView().setSelected(false);
                inputSender.onMouseEvent(builder.setAction(2).build());
            }

            @Override
            public boolean onMoveEnd(MotionEvent e) {
                releaseLeft();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                pressLeft();
                return true;
            }

            @Override
            public boolean onTapUp(MotionEvent e) {
                releaseLeft();
                return true;
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                lockLeft();
                return true;
            }
        });

        this.rightGestures = new TouchGestureDetector(context);
        this.rightGestures.setTapListener(new TouchGestureDetector.SimpleGestureListener() {

            private final MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder();

            // Sends action 6 to press and 7 to release; unlike pressLeft, it does not move the
            // cursor.
            private void pressRight() {
                if (rightLocked) {
                    return;
                }

                float x = cursor.getX();
                float y = cursor.getY();
                builder.setX(x).setY(y).setFlags(0);
                inputSender.onMouseEvent(builder.setAction(6).build());
            }

            private void releaseRight() {
                if (rightLocked) {
                    unlockRight();
                } else {
                    inputSender.onMouseEvent(builder.setAction(7).build());
                }
            }

            private void lockRight() {
                rightLocked = true;
            }

            private void unlockRight() {
                if (!rightLocked) {
                    return;
                }

                rightLocked = false;
                rightButton.getImageView().setSelected(false);
                inputSender.onMouseEvent(builder.setAction(7).build());
            }

            @Override
            public boolean onMoveEnd(MotionEvent e) {
                releaseRight();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                pressRight();
                return true;
            }

            @Override
            public boolean onTapUp(MotionEvent e) {
                releaseRight();
                return true;
            }

            @Override
            public boolean onLongPress(MotionEvent e) {
                lockRight();
                return true;
            }
        });
    }

    /**
     * Once locked, the view stays selected on ACTION_UP. Returning true claims every event for
     * this view.
     */
    private boolean onLeftTouch(View view, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            view.setSelected(true);
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (!leftLocked) {
                view.setSelected(false);
            }
        }
        leftGestures.onTouch(view, event);
        return true;
    }

    private boolean onRightTouch(View view, MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            view.setSelected(true);
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            if (!rightLocked) {
                view.setSelected(false);
            }
        }
        rightGestures.onTouch(view, event);
        return true;
    }

    /**
     * The scale is used directly as the alpha of both panels.
     */
    public void setScale(float scale) {
        this.scale = scale;

        if (leftButton != null) {
            leftButton.setAlpha(scale);
        }
        if (rightButton != null) {
            rightButton.setAlpha(scale);
        }
    }

    /**
     * Releases held buttons before fading the panels in.
     */
    public void refresh() {
        releaseLocks();

        if (leftButton != null) {
            leftButton.showWithFade();
        }
        if (leftButton != null) {
            rightButton.showWithFade();
        }
    }

    public int getButtonWidth() {
        // A fixed 50 dp, converted to pixels.
        return ViewUtils.dpToPx(context, 50);
    }

    public int getDefaultWidth() {
        return getButtonWidth();
    }

    public int getMeasuredButtonWidth() {
        return measureWidth();
    }

    public MouseButtonPanel getLeftButton() {
        return leftButton;
    }

    public MouseButtonPanel getRightButton() {
        return rightButton;
    }

    /**
     * Reads leftButton without a null check, so it needs attach first. A view that has not been
     * laid out reports width 0, which falls back to 50 dp.
     */
    public int measureWidth() {
        int width = leftButton.getImageView().getWidth();
        if (width == 0) {
            width = ViewUtils.dpToPx(context, 50);
            logger.warn("from View failed");
        }
        return width;
    }

    /**
     * Unlike hide, this keeps the panels attached, so isShowing stays true.
     */
    public void hideButtons() {
        releaseLocks();
        if (leftButton != null) {
            leftButton.hide();
        }
        if (rightButton != null) {
            rightButton.hide();
        }
    }

    public boolean isLeftLocked() {
        return leftLocked;
    }

    public boolean isRightLocked() {
        return rightLocked;
    }

    /**
     * False while the panels are not attached.
     */
    public boolean isLeftActive() {
        boolean isShown = false;
        if (leftButton != null) {
            isShown = leftButton.isShown();
        }
        return isShown;
    }

    /**
     * Each panel is built with its own widget type, a position store backed by the shared
     * preferences, and a layout. The selected state is restored from the lock flags so a latched
     * button still looks pressed, and setScale reapplies the stored alpha to the new panels.
     */
    public void attach() {
        ImageView imageView;

        leftButton = new MouseButtonPanel(context,
                container,
                new MouseButtonFactoryImpl(WidgetPosition.WidgetType.MOUSELEFT),
                new LeftPositionStore(prefs),
                new LeftMouseLayout(),
                WidgetPosition.WidgetType.MOUSELEFT);
        imageView = leftButton.getImageView();
        imageView.setSelected(leftLocked);
        imageView.setOnTouchListener((v, event) -> onLeftTouch(v, event));


        rightButton = new MouseButtonPanel(context,
                container,
                new MouseButtonFactoryImpl(WidgetPosition.WidgetType.MOUSERIGHT),
                new RightPositionStore(prefs),
                new RightMouseLayout(),
                WidgetPosition.WidgetType.MOUSERIGHT);
        imageView = rightButton.getImageView();
        imageView.setSelected(rightLocked);
        imageView.setOnTouchListener((v, event) -> onRightTouch(v, event));

        setScale(this.scale);
    }

    /** Puts the mouse buttons on the screen, creating them the first time. */
    public void show() {
        // leftButton being null marks that neither panel is attached.
        if (leftButton == null) {
            attach();
        }
        refresh();
    }

    /** Takes the mouse buttons off the screen; held buttons are released first. */
    public void hide() {
        if (leftButton != null) {
            releaseLocks();
            detach();
        }
    }

    /**
     * Reports whether the panels are attached, not whether they are visible.
     */
    public boolean isShowing() {
        return leftButton != null;
    }

    /**
     * Both panels must be attached. Setting them to null lets a later show attach new ones.
     */
    public void detach() {
        container.removeView(leftButton.getButton());
        container.removeView(rightButton.getButton());

        leftButton = null;
        rightButton = null;
    }

    /**
     * Uses the views' selected state rather than the lock flags, so a button that is selected
     * without a lock is released too. Both releases carry the current cursor position.
     */
    public void releaseLocks() {
        float x = cursor.getX();
        float y = cursor.getY();
        MouseInputEvent.MouseEventBuilder builder = new MouseInputEvent.MouseEventBuilder()
                .setX(x).setY(y).setFlags(0);

        if (leftButton != null && leftButton.getImageView().isSelected()) {
            leftLocked = false;
            inputSender.onMouseEvent(builder.setAction(2).build());
            leftButton.getImageView().setSelected(false);
        }

        if (rightButton != null && rightButton.getImageView().isSelected()) {
            rightLocked = false;
            inputSender.onMouseEvent(builder.setAction(7).build());
            rightButton.getImageView().setSelected(false);
        }
    }

    /**
     * Needs the panels to be attached; widget types other than the two mouse buttons are ignored.
     */
    public void updateButtonPosition(WidgetPosition.WidgetType type, int x, int y) {
        switch (type) {
            case MOUSELEFT:
                leftButton.showAt(x, y);
                break;

            case MOUSERIGHT:
                rightButton.showAt(x, y);
                break;

            default:
                break;
        }
    }
}
