/*
 * Draws a repeated watermark over the screen. Each draw inflates a layout, fills its three text
 * views from a WaterMarkInfo and renders the layout to a bitmap. It then stamps that bitmap,
 * rotated by mRotation degrees, in a grid across the screen's width and height. Screen size comes
 * from ViewUtils with the context cast to Activity, so the drawable needs an Activity context.
 * Zero colors and text sizes in WaterMarkInfo keep the layout's own values.
 */
package com.galsario.remote.utils;

import app.resource.AppResources;
import app.ui.binding.WatermarkLayoutBinding;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.WaterMarkInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatermarkDrawable extends Drawable {

    private final Logger mTracer = LoggerFactory.getLogger("ST-SessionFragment");
    private final Context mContext;
    private final Paint mPaint = new Paint() ;
    private final WaterMarkInfo mInfo;
    private final int mRotation;

    public WatermarkDrawable(Context context, int rotation, WaterMarkInfo info) {
        mContext = context;
        mRotation = rotation;
        mInfo = info;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.setColor(Color.parseColor("#ffffff"));
        mPaint.setAntiAlias(true);

        canvas.save();

        int width = ViewUtils.getScreenWidth((Activity) mContext);
        int height = ViewUtils.getScreenHeight((Activity) mContext);

        WatermarkLayoutBinding binding = WatermarkLayoutBinding.inflate(LayoutInflater.from(mContext));
        // Colors and sizes are applied only when text is non-empty and the value is non-zero. The
        // name and user views below are filled regardless of text.
        if (!StringUtils.isEmpty(mInfo.text)) {
            binding.textView.setText(mInfo.text);
            if (mInfo.fontColor != 0) {
                binding.textView.setTextColor(mInfo.fontColor);
                binding.nameView.setTextColor(mInfo.fontColor);
                binding.userView.setTextColor(mInfo.fontColor);
            }
            if (mInfo.textSize != 0) {
                binding.textView.setTextSize(mInfo.textSize);
                binding.textView.borderView.setTextSize(mInfo.textSize);
            }
            if (mInfo.fontBorderColor != 0) {
                binding.textView.borderView.setTextColor(mInfo.fontBorderColor);
                binding.nameView.borderView.setTextColor(mInfo.fontBorderColor);
                binding.userView.borderView.setTextColor(mInfo.fontBorderColor);
            }
            if (mInfo.subTextSize != 0) {
                binding.nameView.setTextSize(mInfo.subTextSize);
                binding.nameView.borderView.setTextSize(mInfo.subTextSize);
                binding.userView.setTextSize(mInfo.subTextSize);
                binding.userView.borderView.setTextSize(mInfo.subTextSize);
            }
        }
        if (!StringUtils.isEmpty(mInfo.srsName)) {
            // The IP suffix string resource formats the address, and the suffix is appended only
            // when an IP is present.
            binding.nameView.setText(mInfo.srsName +
                    (StringUtils.isEmpty(mInfo.srsIp) ? "" : mContext.getResources().getString(AppResources.StringIds.ip_suffix, mInfo.srsIp)));
        }
        if (!StringUtils.isEmpty(mInfo.srcUser)) {
            binding.userView.setText(mInfo.srcUser +
                    (StringUtils.isEmpty(mInfo.srcIp) ? "" : mContext.getResources().getString(AppResources.StringIds.ip_suffix, mInfo.srcIp)));
        }

        // Width is capped, not fixed: layoutWidth converted to pixels, or else 0.866 of the
        // shorter screen side, e.g. a 1080x1920 screen caps it at 935 pixels; height is left
        // unbounded.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec( mInfo.layoutWidth != 0 ? ViewUtils.toPixels(binding.getRoot().getContext(), mInfo.layoutWidth) : (int) (Math.min(width, height) * 0.866), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);

        View rootView = binding.getRoot();
        rootView.measure(widthMeasureSpec, heightMeasureSpec);
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        rootView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        rootView.setDrawingCacheEnabled(true);

        int actualWidth = rootView.getWidth() == 0 ? rootView.getMeasuredWidth() : rootView.getWidth();
        int actualHeight = rootView.getHeight() == 0 ? rootView.getMeasuredHeight() : rootView.getHeight();

        // If measuring still gave zero width, the width becomes the widest of the three texts'
        // measured runs, capped at layoutWidth. A zero height becomes the sum, over each view, of
        // line count times line height.
        if (actualWidth == 0) {
            actualWidth = (int) Math.max(actualWidth, binding.textView.getPaint().measureText(binding.textView.getText().toString()));
            actualWidth = (int) Math.max(actualWidth, binding.nameView.getPaint().measureText(binding.nameView.getText().toString()));
            actualWidth = (int) Math.max(actualWidth, binding.userView.getPaint().measureText(binding.userView.getText().toString()));
            if (mInfo.layoutWidth != 0) {
                actualWidth = Math.min(actualWidth, ViewUtils.toPixels(binding.getRoot().getContext(), mInfo.layoutWidth));
            }
        }
        if (actualHeight == 0) {
            actualHeight += (binding.textView.getLineCount() * binding.textView.getLineHeight());
            actualHeight += (binding.nameView.getLineCount() * binding.nameView.getLineHeight());
            actualHeight += (binding.userView.getLineCount() * binding.userView.getLineHeight());
        }
        // A zero width or height here makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Laying out again at the final size makes the drawn view fill the bitmap exactly.
        rootView.layout(0, 0, actualWidth, actualHeight);
        rootView.draw(bitmapCanvas);

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(mRotation);

        // Each grid step is (1 + layoutSpacing) times a base of 0.866w+0.5h across and 0.5w+0.866h
        // down. For w=200, h=100 and spacing 0.5, the base across is 223.2 and xStep is 111, so x
        // advances by 334 because the compound assignment truncates to int.
        int xStep = (int) (mInfo.layoutSpacing * (actualWidth * 0.866 + actualHeight * 0.5));
        int yStep = (int) (mInfo.layoutSpacing * (actualWidth * 0.5 + actualHeight * 0.866));
        for (int x = 0; x < width; x += xStep + actualWidth * 0.866 + actualHeight * 0.5f) {
            // Rows start at half the bitmap width and continue until y exceeds the screen height
            // plus 0.5w+0.866h.
            for (int y = (int) (0.00 + (actualWidth * 0.5 )
                    ); y < height + (actualWidth * 0.5) + (actualHeight * 0.866); y += yStep + (actualWidth * 0.5) + (actualHeight * 0.866)) {
                // Translating and then undoing the translation places each stamp at (x, y), while
                // setRotate turns the bitmap about its own top-left corner.
                canvas.translate(x, y);
                canvas.drawBitmap(bitmap, rotateMatrix, mPaint);
                canvas.translate(-x, -y);
            }
        }

        canvas.restore();

        // The bitmap is rebuilt on every draw call and recycled once all stamps are drawn.
        bitmap.recycle();

    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // PixelFormat.UNKNOWN tells the framework nothing about this drawable's transparency.
        return PixelFormat.UNKNOWN;
    }

}
