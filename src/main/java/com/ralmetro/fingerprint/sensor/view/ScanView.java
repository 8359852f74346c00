/*
 * Draws a circle over the sensor and, while the animator runs, a ring that grows and fades,
 * redrawn through invalidate on each frame. start resets the look and begins the endless
 * one-second sweep unless the view is marked stable. stop with fill set widens the circle to full
 * radius in the given colour.
 */
package com.ralmetro.fingerprint.sensor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sensor indicator: a solid circle over the sensor and, while started and not stable, a ring
 * that sweeps out from it. stop(true, color) ends the sweep and fills the circle with the light
 * colour.
 */
public class ScanView extends View {
    private static final int INDICATOR_COLOR = 0xFF1E88E5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private boolean mStable = false;
    private int mColor = INDICATOR_COLOR;
    private boolean mFilled = false;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(4);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    /**
     * Read only by start, so a change waits for the next start and leaves a running sweep alone.
     */
    public void setStable(boolean stable) {
        mStable = stable;
    }

    public void start() {
        mColor = INDICATOR_COLOR;
        mFilled = false;
        if (!mStable && !mAnimator.isStarted()) {
            mAnimator.start();
        }
        invalidate();
    }

    public void stop() {
        mAnimator.cancel();
        invalidate();
    }

    public void stop(boolean fill, int color) {
        stop();
        if (fill) {
            mColor = color;
            mFilled = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side: a 200×100 view gives radius 50, a resting circle of
        // 25, and a ring sweeping from 25 out to 50.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        // setColor takes its alpha from the colour and the ring lowers it, so each draw resets it
        // to opaque.
        mPaint.setAlpha(255);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mFilled ? radius : radius / 2, mPaint);
        if (mAnimator.isRunning()) {
            float fraction = mAnimator.getAnimatedFraction();
            mPaint.setStyle(Paint.Style.STROKE);
            // At fraction 0.5 the ring has alpha 127 and radius 37.5 in the example above.
            mPaint.setAlpha((int) (255 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    radius / 2 + radius / 2 * fraction, mPaint);
        }
    }
}
