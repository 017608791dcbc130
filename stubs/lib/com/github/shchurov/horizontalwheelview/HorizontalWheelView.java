// Stand-in for shchurov HorizontalWheelView (not the library's code): a wheel turned by horizontal drags.
package com.github.shchurov.horizontalwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalWheelView extends View {
    public interface Listener {
        void onRotationChanged(double radians);
    }

    private static final double MARK_STEP = Math.PI / 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double angle;
    private float lastX;
    private Listener listener;

    public HorizontalWheelView(Context context) {
        this(context, null);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRadiansAngle(double radians) {
        angle = radians;
        invalidate();
        if (listener != null) {
            listener.onRotationChanged(angle);
        }
    }

    public double getRadiansAngle() {
        return angle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // A point on the rim under the finger follows it: the radius is half the width.
                setRadiansAngle(angle - dx / (Math.max(getWidth(), 2) / 2.0));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = w / 2;
        paint.setColor(Color.GRAY);
        // Marks on the visible half of the rim, at their projected x position.
        double first = Math.ceil((angle - Math.PI / 2) / MARK_STEP) * MARK_STEP;
        for (double a = first; a <= angle + Math.PI / 2; a += MARK_STEP) {
            float x = (float) (r + r * Math.sin(a - angle));
            canvas.drawLine(x, h / 4, x, h * 3 / 4, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawLine(r, 0, r, h, paint);
    }
}
