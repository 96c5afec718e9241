/*
 * Positions the right mouse button when no saved position exists, aligning it to the parent's
 * bottom with its left edge a fixed margin right of the screen's horizontal centre.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import app.resource.AppResources;

import com.galsario.remote.utils.ViewUtils;

public class RightMouseLayout implements ButtonLayout {

    private final int placement;

    public RightMouseLayout() {
        this.placement = 0;
    }

    @Override
    public void applyLayout(Context context, RelativeLayout button, RelativeLayout.LayoutParams params) {
        if (context == null || button == null || params == null) {
            return;
        }

        Resources res = context.getResources();

        button.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Example: width 1080 px and margin 16 give 540 + 16 = 556, mirroring the left button's
        // gap on the other side of centre. Context must be an Activity for the cast.
        params.leftMargin = ViewUtils.getScreenWidth((Activity) context) / 2
                + (int) res.getDimension(AppResources.Dimens.mouse_button_margin);
    }
}
