package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with an outline. borderView draws the same text stroked, under this view's own text; its
 * colour and size are set on it directly.
 */
public class BorderTextView extends TextView {
    private static final float BORDER_WIDTH_DP = 2f;

    public final TextView borderView;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderView = new TextView(context, attrs);
        Paint paint = borderView.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The outline follows this view's text; it is taken over here, before each measure.
        CharSequence text = getText();
        if (!TextUtils.equals(text, borderView.getText())) {
            borderView.setText(text);
        }
        borderView.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderView.draw(canvas);
        super.onDraw(canvas);
    }
}
