/*
 * A horizontal LinearLayout that scrolls its own content by touch drag when the children are wider
 * than the panel. Start and end arrow and overlay views, looked up in the parent, show whether
 * more content lies on either side. Each layout pass recomputes the content width and maxScrollX.
 * In average layout mode, set by the AvgLayout XML attribute, the panel also positions the
 * children itself and gives every non-divider the same width, never less than AvgWidth dp. Every
 * touch event first goes to a GestureDetector whose scroll callback clamps and applies the offset.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.R;

import com.galsario.remote.utils.ViewUtils;

/**
 * View panel that can be scrolled horizontally if its content is too large to fit. In average
 * layout mode its non-divider children get the same width.
 */
public class ScrollPanel extends LinearLayout {
    /**
     * Content width minus panel width in pixels; it is -1 before the first layout and again after
     * a configuration change.
     */
    private int maxScrollX;
    private int contentWidth;

    /**
     * Set once a drag has actually moved the panel, and cleared on each down or cancel event.
     */
    private boolean scrolled = false;
    private boolean canScroll = false;
    private boolean forceNoScroll = false;

    /**
     * In dp; the constructor converts the chosen width to pixels.
     */
    private final int DEFAULT_AVG_WIDTH = 60;
    private final String ATTR_AVG_LAYOUT = "AvgLayout";
    private final String ATTR_AVG_WIDTH = "AvgWidth";
    /**
     * Children tagged with this string keep their own width and are not counted when averaging.
     */
    private final String DIVIDER_TAG = "divider";

    private boolean avgLayout = false;
    /**
     * Pixel width floor for non-divider children in average mode; it stays -1 when average layout
     * is off.
     */
    private int avgWidth = -1;

    private GestureDetector gestureDetector;

    private View startArrow;
    private View endArrow;
    private View startOverlay;
    private View endOverlay;

    public interface ScrollListener {
        /** Called during a scroll gesture, before the panel scrolls. */
        void onScrollChanged();
    }
    private ScrollListener scrollListener = null;

    public ScrollPanel(Context context) {
        this(context, null);
    }

    public ScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both attributes are read with a null namespace, so they only match when written without
        // a namespace prefix in XML.
        avgLayout = attrs != null && attrs.getAttributeBooleanValue(null, ATTR_AVG_LAYOUT, false);
        if (avgLayout) {
            int testAvgWidth = attrs.getAttributeIntValue(null, ATTR_AVG_WIDTH, DEFAULT_AVG_WIDTH);
            avgWidth = ViewUtils.dpToPx(getContext(), testAvgWidth);
        }

        GestureDetector.SimpleOnGestureListener onGesturelistener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {
                if (canScroll && !forceNoScroll) {
                    // distanceX is the previous position minus the current one, so dragging left
                    // scrolls toward the end; for example, scrollX 100 with distanceX 30 and
                    // maxScrollX 120 clamps to 120.
                    int newScroll = getScrollX() + (int)distanceX;
                    if (newScroll > maxScrollX) {
                        newScroll = maxScrollX;
                    } else if (newScroll < 0) {
                        newScroll = 0;
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged();
                    }
                    scrollTo(newScroll, 0);

                    updateArrowVisibility();

                    scrolled = true;
                }
                return true;
            }
        };

        maxScrollX = -1;
        gestureDetector = new GestureDetector(context, onGesturelistener);
    }


    /**
     * All four views are looked up in the parent on every layout pass and must exist there,
     * because updateArrowVisibility calls setVisibility on them with no null check.
     */
    private void findChildViews(ViewGroup parent) {
        startArrow = parent.findViewById(getStartArrowId());
        endArrow = parent.findViewById(getEndArrowId());
        startOverlay = parent.findViewById(getStartOverlayId());
        endOverlay = parent.findViewById(getEndOverlayId());
    }

    private boolean isDivider(View v) {
        if (v == null)
            return false;

        boolean divider = false;
        // A tag of another type throws ClassCastException on this cast, which is caught and leaves
        // the child counted as a non-divider.
        try {
            String tag = (String)v.getTag();
            if (tag != null) {
                divider = tag.equals(DIVIDER_TAG);
            }
        } catch (Exception ex) {
        }
        return divider;
    }

    private void layoutChildren() {
        int childCount = getChildCount();

        int parentWidth = getWidth();
        int childWidth = 0;

        if (avgLayout) {
            // Starts from the panel width and subtracts only divider widths; margins are not
            // subtracted.
            int totalChildWidth = parentWidth;
            int visibleCount = 0;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                if (isDivider(child)) {
                    totalChildWidth -= child.getWidth();
                } else {
                    visibleCount++;
                }
            }

            if (visibleCount != 0) {
                // Integer division; for example, a 400 px panel with one 10 px divider and 3 other
                // visible children gives 130 px each.
                totalChildWidth /= visibleCount;
            }

            // With an average of 130 px and AvgWidth at 150 px, every child gets 150 px and the
            // content overflows; otherwise the children share the space exactly.
            if (totalChildWidth < avgWidth) {
                canScroll = true;

                childWidth = avgWidth;
            } else {
                childWidth = totalChildWidth;
                canScroll = false;
            }
        }

        // Only the average branch calls child.layout; otherwise children keep the positions from
        // super.onLayout and only their widths and margins are summed.
        int nextXOffset = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();

            if (avgLayout) {
                nextXOffset += lp.leftMargin;
                int right;
                if (isDivider(child)) {
                    // Divider

                    // Keep the divider's own width and height, offset by its top margin
                    int top = lp.topMargin;
                    right = nextXOffset + child.getWidth();

                    child.layout(nextXOffset, top, right, top + child.getHeight());
                } else {
                    // Non-divider

                    // In avgLayout, every child gets the same width
                    right = nextXOffset + childWidth;

                    // In avgLayout, scale child to fill vertical space
                    child.layout(nextXOffset, 0, right, getHeight());
                }
                nextXOffset = right + lp.rightMargin;
            } else {
                nextXOffset += lp.leftMargin + child.getWidth();
                nextXOffset += lp.rightMargin;
            }
        }

        // For example, three 150 px children, one 10 px divider and no margins give 460 px, so a
        // 400 px panel gets a maxScrollX of 60.
        contentWidth = nextXOffset;
        maxScrollX = contentWidth - getWidth();
        // Derived from the measured content width, and it replaces whatever the average branch set
        // earlier.
        canScroll = maxScrollX > 0;
    }

    private void updateArrowVisibility() {
        // Start indicators show once the panel is scrolled past 0, and end indicators show while
        // it is short of maxScrollX; with no overflow maxScrollX is at most 0, so both pairs stay
        // hidden at scrollX 0.
        int arrowVis = getScrollX() > 0 ? VISIBLE : INVISIBLE;
        startArrow.setVisibility(arrowVis);
        startOverlay.setVisibility(arrowVis);

        arrowVis = getScrollX() < maxScrollX ? VISIBLE : INVISIBLE;
        endArrow.setVisibility(arrowVis);
        endOverlay.setVisibility(arrowVis);
    }

    /**
     * Overridable ID hooks that findChildViews uses to locate the indicators in the parent.
     */
    protected int getStartArrowId() {
        return R.id.scroll_start_arrow;
    }

    protected int getEndArrowId() {
        return R.id.scroll_end_arrow;
    }

    protected int getStartOverlayId() {
        return R.id.scroll_start_overlay;
    }

    protected int getEndOverlayId() {
        return R.id.scroll_end_overlay;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Reset scroll back to start
        scrollTo(0, 0);
        // The bound is invalid until the next onLayout recomputes it.
        maxScrollX = -1;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs after super.onLayout so that the average branch can replace LinearLayout's child
        // positions.
        layoutChildren();

        findChildViews((ViewGroup)this.getParent());

        updateArrowVisibility();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the children do, so a drag that starts on a child
        // still scrolls the panel.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.scrolled = false;
                break;
            case MotionEvent.ACTION_UP:
                // A scroll gesture must not end as a click on a child
                if (this.scrolled) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                this.scrolled = false;
                break;
        }


        super.dispatchTouchEvent(ev);

        // Always reports the event as handled, whatever the children returned.
        return true;
    }

    /**
     * Only blocks drag scrolling in onScroll; layout and the indicator updates still run.
     */
    public void setForceNoScroll(boolean forceNoScroll) {
        this.forceNoScroll = forceNoScroll;
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }
}
