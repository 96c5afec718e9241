package com.galsario.remote.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator shown beside a ViewPager in the pager_indicator_layout layout
 * (PagerIndicatorBinding).
 */
public class BaseViewPagerIndicator extends View {
    public BaseViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
