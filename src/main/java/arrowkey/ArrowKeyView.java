package arrowkey;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.session.input.InputEventHandler;
import com.galsario.remote.session.input.key.KeyEventHelper;
import com.galsario.remote.session.widgetview.WidgetPositionStore;

/**
 * The arrow-key widget over the remote screen: up, left, down and right, each press sending the
 * key down and up to the remote computer. It sits at its saved position (a Point of top and left)
 * or at the bottom left, and shows while the store is enabled.
 */
public class ArrowKeyView {
    private final GridLayout keys;
    private final WidgetPositionStore store;

    public ArrowKeyView(RelativeLayout parent, WidgetPositionStore store, InputEventHandler input) {
        this.store = store;
        keys = new GridLayout(parent.getContext());
        keys.setColumnCount(3);
        final int[][] cells = {{KeyEvent.KEYCODE_DPAD_UP, 0, 1}, {KeyEvent.KEYCODE_DPAD_LEFT, 1, 0},
                {KeyEvent.KEYCODE_DPAD_DOWN, 1, 1}, {KeyEvent.KEYCODE_DPAD_RIGHT, 1, 2}};
        final String[] labels = {"\u25B2", "\u25C0", "\u25BC", "\u25B6"};
        final int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        for (int i = 0; i < cells.length; i++) {
            final int code = cells[i][0];
            final TextView key = new TextView(parent.getContext());
            key.setText(labels[i]);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(0xFFFFFFFF);
            key.setBackgroundColor(0x80000000);
            key.setOnClickListener(v -> {
                input.onKeyEvent(KeyEventHelper.toKeyInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
                input.onKeyEvent(KeyEventHelper.toKeyInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
            });
            final GridLayout.LayoutParams cell = new GridLayout.LayoutParams(GridLayout.spec(cells[i][1]), GridLayout.spec(cells[i][2]));
            cell.width = size;
            cell.height = size;
            keys.addView(key, cell);
        }
        keys.setVisibility(store.isEnabled() ? View.VISIBLE : View.GONE);
        parent.addView(keys);
        refreshPosition(parent.getResources().getConfiguration().orientation);
    }

    public boolean isShowing() {
        return keys.getVisibility() == View.VISIBLE;
    }

    public void show() {
        keys.setVisibility(View.VISIBLE);
    }

    public void hide() {
        keys.setVisibility(View.GONE);
    }

    /** Puts the keys at the position saved for the orientation, or at the default one. */
    public void refreshPosition(int orientation) {
        final Point saved = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? store.getLandscapePosition() : store.getPortraitPosition();
        final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (saved == null) {
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            param.topMargin = saved.x;
            param.leftMargin = saved.y;
        }
        keys.setLayoutParams(param);
    }
}
