package com.jalderel.thebestapplocker.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalderel.thebestapplocker.R;

/**
 * A centred row of dots; after start() the highlighted dot moves one step to the right every
 * 300 ms and wraps around.
 */
public class DotsProgressBar extends View {

    private static final long STEP_DELAY = 300;

    private Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int dotsCount = 3;
    private int activeIndex = 0;

    private Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            activeIndex = (activeIndex + 1) % dotsCount;
            invalidate();
            postDelayed(this, STEP_DELAY);
        }
    };

    public DotsProgressBar(Context context) {
        this(context, null);
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintActive.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paintInactive.setColor(Color.LTGRAY);
    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
        activeIndex = 0;
        invalidate();
    }

    public void start() {
        removeCallbacks(stepRunnable);
        postDelayed(stepRunnable, STEP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets a cell as wide as the view is high (capped by the width), with the dot
        // filling a third of the cell.
        float cell = Math.min(getHeight(), (float) getWidth() / dotsCount);
        float radius = cell / 6;
        float left = (getWidth() - cell * dotsCount) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            canvas.drawCircle(left + cell * i + cell / 2, centerY, radius, i == activeIndex ? paintActive : paintInactive);
        }
    }
}
