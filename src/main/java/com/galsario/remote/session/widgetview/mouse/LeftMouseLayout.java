/*
 * Computes where the left mouse button sits when no saved position exists. It measures the button
 * at its natural size, then adds RelativeLayout rules and margins to the params the caller passes
 * in. Because the constructor fixes placement to DEFAULT and the field is final, applyLayout
 * always takes the default branch. That branch anchors the button to the bottom, just left of the
 * screen's horizontal centre.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RelativeLayout;

import app.resource.AppResources;

import com.galsario.remote.utils.ViewUtils;

public class LeftMouseLayout implements ButtonLayout {

    enum Placement {
        DEFAULT, BOTTOM, VCENTER, RBOTTOM, RCENTER
    }

    private final int placement;

    public LeftMouseLayout() {
        this.placement = Placement.DEFAULT.ordinal();
    }

    @Override
    public void applyLayout(Context context, RelativeLayout button, RelativeLayout.LayoutParams params) {

        // Null inputs return at once, so params keep only what the caller set before.
        if (context == null || button == null || params == null) {
            return;
        }
        Resources res = context.getResources();

        // Measuring with unspecified specs fills getMeasuredWidth and getMeasuredHeight before any
        // layout pass, which the margin formulas need.
        button.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        switch (Placement.values()[placement]) {
            case BOTTOM:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case VCENTER:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case RBOTTOM:
                params.topMargin = ViewUtils.getScreenHeight((Activity) context) / 2 - button.getMeasuredHeight()
                        - ViewUtils.dpToPx(context, (int) res.getDimension(AppResources.Dimens.mouse_button_margin));
                break;
            case RCENTER:
                params.topMargin = ViewUtils.getScreenHeight((Activity) context) / 2 - button.getMeasuredHeight()
                        - ViewUtils.dpToPx(context, (int) res.getDimension(AppResources.Dimens.mouse_button_margin));
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case DEFAULT:
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // Example: screen width 1080 px, measured width 200 and margin 16 give 540 - 200 -
                // 16 = 324, so the button's right edge ends 16 px left of centre. Context must be
                // an Activity for the cast.
                params.leftMargin = ViewUtils.getScreenWidth((Activity) context) / 2 - button.getMeasuredWidth()
                        - (int) res.getDimension(AppResources.Dimens.mouse_button_margin);
                break;
        }
    }
}
