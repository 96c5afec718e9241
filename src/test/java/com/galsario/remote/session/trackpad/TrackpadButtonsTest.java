/*
 * Tests TrackpadController, which places left and right mouse buttons in a container and sends
 * mouse events through an InputEventHandler. setUp gives it a cursor fixed at 120.6, 80.2 that
 * records moveTo calls, a proxy handler that keeps every onMouseEvent argument, and a
 * SharedPreferences file for button positions, then attaches it. A tap dispatches a down and an up
 * 50 ms apart and idles the main looper so posted work runs before the assertions. Position tests
 * read margins from the buttons' RelativeLayout params and the saved place from LeftPositionStore.
 */
package com.galsario.remote.session.trackpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.mouse.MouseInputEvent;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.mouse.LeftPositionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The on-screen left and right mouse buttons: a tap sends press and release at the cursor, and a
 * button moved by hand keeps its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackpadButtonsTest {

    /**
     * Filled by the proxy in call order.
     */
    private final List<MouseInputEvent> sent = new ArrayList<>();
    /**
     * Stays (-1, -1) until moveTo is called, so a test can tell whether it was called.
     */
    private final Point movedTo = new Point(-1, -1);
    private RelativeLayout container;
    private SharedPreferences prefs;
    private TrackpadController controller;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        prefs = activity.getSharedPreferences("trackpad_test", Context.MODE_PRIVATE);

        CursorPosition cursor = new CursorPosition() {
            @Override
            public float getX() {
                return 120.6f;
            }

            @Override
            public float getY() {
                return 80.2f;
            }

            @Override
            public void moveTo(int x, int y) {
                movedTo.set(x, y);
            }
        };
        // A dynamic proxy implements every InputEventHandler method; only onMouseEvent records,
        // and every call returns null, which fits only methods with void or object results.
        InputEventHandler input = (InputEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{InputEventHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMouseEvent")) {
                        sent.add((MouseInputEvent) args[0]);
                    }
                    return null;
                });
        controller = new TrackpadController(container, cursor, prefs, input, 1);
        // attach adds both buttons to the container hidden; refresh shows them.
        controller.attach();
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events land at (10, 10) in view coordinates; the events sent carry the cursor
        // position instead, as the left-tap test checks.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsStartHiddenAndShowOnRefresh() {
        // Two children: one view for each button.
        assertEquals(2, container.getChildCount());
        assertEquals(View.GONE, controller.getLeftButton().getButton().getVisibility());
        assertEquals(View.GONE, controller.getRightButton().getButton().getVisibility());

        controller.refresh();

        assertEquals(View.VISIBLE, controller.getLeftButton().getButton().getVisibility());
        assertEquals(View.VISIBLE, controller.getRightButton().getButton().getVisibility());
        ImageView image = controller.getLeftButton().getImageView();
        assertNotNull(image.getDrawable());
    }

    @Test
    public void leftTapPressesAndReleasesAtTheCursor() {
        controller.refresh();
        tap(controller.getLeftButton().getImageView());

        // Press is type 1 and release type 2, both at the float cursor position; moveTo then gets
        // 120 and 80, the fractions dropped rather than rounded, since 120.6 would round to 121.
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(0).type);
        assertEquals(120.6f, sent.get(0).x, 0.001f);
        assertEquals(80.2f, sent.get(0).y, 0.001f);
        assertEquals(2, sent.get(1).type);
        assertEquals(new Point(120, 80), movedTo);
        // The button is not left selected after the release.
        assertFalse(controller.getLeftButton().getImageView().isSelected());
    }

    @Test
    public void rightTapSendsTheRightButtonActions() {
        controller.refresh();
        tap(controller.getRightButton().getImageView());

        assertEquals(2, sent.size());
        // The right button uses types 6 and 7 for press and release.
        assertEquals(6, sent.get(0).type);
        assertEquals(7, sent.get(1).type);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void buttonsSitOneMarginEitherSideOfTheCentre() {
        // 10 dp at xxhdpi is 30 px
        int centre = container.getResources().getDisplayMetrics().widthPixels / 2;
        // The left button's right edge, its left margin plus measured width, sits 30 px left of
        // centre; the right button's left edge sits 30 px right of it.
        View left = controller.getLeftButton().getButton();
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) left.getLayoutParams();
        RelativeLayout.LayoutParams rightParams =
                (RelativeLayout.LayoutParams) controller.getRightButton().getButton().getLayoutParams();

        assertEquals(centre - 30, leftParams.leftMargin + left.getMeasuredWidth());
        assertEquals(centre + 30, rightParams.leftMargin);
    }

    @Test
    public void aMovedButtonKeepsItsPlace() {
        // The first number becomes the top margin and the second the left margin, and the pair is
        // saved as Point(300, 40) in the left button's portrait store.
        controller.updateButtonPosition(WidgetPosition.WidgetType.MOUSELEFT, 300, 40);

        Point saved = new LeftPositionStore(prefs).getPortraitPosition();
        assertEquals(new Point(300, 40), saved);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) controller.getLeftButton().getButton().getLayoutParams();
        assertEquals(300, params.topMargin);
        assertEquals(40, params.leftMargin);

        // buttons made again take the saved place
        controller.detach();
        assertEquals(0, container.getChildCount());
        controller.attach();
        WidgetPosition position = controller.getLeftButton().getPosition(
                container.getResources().getConfiguration().orientation);
        assertEquals(300f, position.top, 0f);
        assertEquals(40f, position.left, 0f);
        // The right button has no saved place, so its position reports a negative top.
        assertTrue(controller.getRightButton().getPosition(
                container.getResources().getConfiguration().orientation).top < 0);
    }
}
