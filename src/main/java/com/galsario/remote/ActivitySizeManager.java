/*
 * Keeps a registry of ViewInfo entries without duplicates and resolves a point to the one whose
 * window rect contains it, remembering that entry as current. Entries are added and removed on the
 * UI thread, and removing the current entry clears it.
 */
package com.galsario.remote;

import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import androidx.annotation.VisibleForTesting;

import com.galsario.remote.session.input.PointUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySizeManager {
    private final Logger logger = LoggerFactory.getLogger("ST-View");

    private final List<ViewInfo> infos = new ArrayList<>();
    @Nullable
    private ViewInfo current;

    @UiThread
    public void addInfo(@NonNull ViewInfo info) {
        // ViewInfo does not override equals, so duplicates are judged by identity.
        if (!infos.contains(info)) {
            infos.add(info);
            logger.debug("Session ActivitySizeManager add info:{}, size:{}", info, infos.size());
        }
    }

    @Nullable
    @UiThread
    public ViewInfo findInfoContaining(@NonNull ViewInfo caller, int x, int y) {
        final Point pivot = new Point(x, y);
        final Point adjustPivot = PointUtils.adjustPoint(caller.getWindowRect(), pivot);
        if (!caller.getWindowRect().contains(adjustPivot.x, adjustPivot.y)) {
            for (ViewInfo info : infos) {
                if (info.getWindowRect().contains(adjustPivot.x, adjustPivot.y)) {
                    current = info;
                    break;
                }
            }
        } else {
            current = caller;
        }

        if (current == null) {
            current = caller;
        }
        return current;
    }

    @VisibleForTesting
    public int size() {
        return infos.size();
    }

    @UiThread
    public void removeInfo(@NonNull ViewInfo info) {
        infos.remove(info);
        if (current == info) {
            current = null;
        }
        logger.debug("Session ActivitySizeManager remove info:{}, size:{}", info, infos.size());
    }
}
