package com.ralmetro.fingerprint.sensor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The light area over the sensor: the whole view filled with the background colour, and on it the
 * light, an ellipse of the touch's axes turned by its orientation when they are set, else a circle
 * of the radius, around the centre position.
 */
public class EllipseLayout extends FrameLayout {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackgroundColor = 0;
    private float mRadius = 0;
    private float mCenterX = 0;
    private float mCenterY = 0;
    private float mMajor = 0;
    private float mMinor = 0;
    private float mOrientation = 0;

    public EllipseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setBackground(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setCenterPosition(int x, int y) {
        mCenterX = x;
        mCenterY = y;
        invalidate();
    }

    /**
     * The touch's major and minor axes in pixels and its orientation in radians, as a MotionEvent
     * gives them; zero axes draw the circle of the radius instead.
     */
    public void setEllipseInfo(float major, float minor, float orientation) {
        mMajor = major;
        mMinor = minor;
        mOrientation = orientation;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mBackgroundColor);
        if (mMajor > 0 && mMinor > 0) {
            canvas.save();
            canvas.rotate((float) Math.toDegrees(mOrientation), mCenterX, mCenterY);
            canvas.drawOval(mCenterX - mMinor / 2, mCenterY - mMajor / 2,
                    mCenterX + mMinor / 2, mCenterY + mMajor / 2, mPaint);
            canvas.restore();
        } else {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
