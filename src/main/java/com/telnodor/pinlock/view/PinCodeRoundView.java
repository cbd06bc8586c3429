package com.telnodor.pinlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of pinLength circles, the first ones filled for the digits typed so far.
 */
public class PinCodeRoundView extends View {

    // A mid grey shows on light and dark backgrounds alike.
    private static final int COLOR_CIRCLE = 0xFF757575;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mStrokeWidth;
    private int mPinLength;
    private int mFilled;

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 8 * density;
        mStrokeWidth = 2 * density;
        mPaint.setColor(COLOR_CIRCLE);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Sets how many circles are drawn.
     */
    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
        requestLayout();
        invalidate();
    }

    /**
     * Fills the first {@code filled} circles.
     */
    public void refresh(int filled) {
        mFilled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each circle takes four radii: its width and the same again as gap.
        int width = (int) (mPinLength * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius + 2 * mStrokeWidth) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = 4 * mRadius;
        float startX = (getWidth() - mPinLength * step) / 2 + step / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mPinLength; i++) {
            mPaint.setStyle(i < mFilled ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle(startX + i * step, centerY, mRadius, mPaint);
        }
    }
}
