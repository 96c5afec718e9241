/*
 * Decodes integer toolbar states into view visibility, enabled and clickable settings: bit 0 means
 * enabled and bit 4 (0x10) means visible.
 */
package com.galsario.remote.session.toolbar;

import android.view.View;

public final class ToolbarStateUtils {
    public static boolean isEnabledFlag(final int state) {
        return 1 == (state & 1);
    }

    public static int toVisibility(final int state) {
        return 16 == (state & 0x10) ?
                View.VISIBLE :
                View.GONE;
    }

    /**
     * Returns false for 0, 1, 2, 3, 5 and 6, and true for every other value, including 4 and
     * negatives.
     */
    public static boolean isExtendedState(final int status) {
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                return false;
            default:
                return true;
        }
    }

    public static void applyState(final View view, final int state) {
        if (view == null) {
            return;
        }
        view.setVisibility(ToolbarStateUtils.toVisibility(state));
        view.setEnabled(ToolbarStateUtils.isEnabledFlag(state));

        // Only the exact states 16 and 17 also change clickable and focusable, turning them off
        // and on; other states leave them as they were.
        if (16 == state) {
            view.setClickable(false);
            view.setFocusable(false);
        } else if (17 == state) {
            view.setClickable(true);
            view.setFocusable(true);
        }
    }
}
