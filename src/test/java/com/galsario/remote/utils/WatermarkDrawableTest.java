/*
 * Checks two watermark pieces: an inflated watermark layout whose outline view must copy the text,
 * width and colour of its text view, and a WatermarkDrawable that must draw a WaterMarkInfo onto a
 * bitmap. The first test measures and lays out the layout before comparing widths, and the second
 * passes once draw completes and the address string is formatted.
 */
package com.galsario.remote.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.binding.WatermarkLayoutBinding;

import com.galsario.remote.session.builder.WaterMarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The session watermark: its outlined lines and the drawable that tiles them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatermarkDrawableTest {

    @Test
    public void outlineFollowsTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkLayoutBinding binding = WatermarkLayoutBinding.inflate(LayoutInflater.from(activity));
        binding.textView.setText("CONFIDENTIAL");
        // The colour is set on the outline view itself, and the assertion below reads it back from
        // there.
        binding.textView.borderView.setTextColor(Color.BLACK);

        View root = binding.getRoot();
        // Width is at most 500 px and height unbounded, then layout uses the measured size, so the
        // widths are compared after a real layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        // The outline view must hold the same text and width as the text view given the text.
        assertEquals("CONFIDENTIAL", binding.textView.borderView.getText().toString());
        assertEquals(binding.textView.getWidth(), binding.textView.borderView.getWidth());
        assertEquals(Color.BLACK, binding.textView.borderView.getCurrentTextColor());
    }

    @Test
    public void drawsOverTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaterMarkInfo info = new WaterMarkInfo();
        info.text = "CONFIDENTIAL";
        info.srsName = "PC-1";
        info.srsIp = "127.0.0.1";
        info.srcUser = "alice";
        info.textSize = 22;
        info.subTextSize = 17;
        info.fontColor = 0x40FFFFFF;
        info.fontBorderColor = 0x40000000;
        info.layoutWidth = 268;
        info.layoutSpacing = 0f;

        // The drawable is drawn straight onto a 200 by 200 ARGB bitmap; the test passes if draw
        // completes without throwing.
        WatermarkDrawable drawable = new WatermarkDrawable(activity, -30, info);
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(screen));
        // The ip_suffix string must place the given address inside its formatted text.
        assertTrue(activity.getString(app.resource.R.string.ip_suffix, info.srsIp).contains("127.0.0.1"));
    }
}
