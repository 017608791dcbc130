/*
 * Draws a filled disc, a grey ring and a blue arc whose sweep is progress over maxProgress, with
 * the number in the centre. setProgress and setMaxProgress clamp and redraw without calling the
 * listener. A touch maps the finger's angle around the centre to a value, then redraws and calls
 * the listener only when the value changes.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Round dial: the arc from the top shows progress of max; touching the ring sets it. */
public class CircularSeekBar extends View {

    public interface OnSeekChangeListener {
        void onProgressChange(CircularSeekBar view, int newProgress);
    }

    /**
     * setMaxProgress keeps this at least 1, so the sweep division in onDraw never divides by zero.
     */
    private int maxProgress = 100;
    /**
     * Stays between 0 and maxProgress, whether it is set in code or by touch.
     */
    private int progress;
    private int backGroundColor = Color.WHITE;
    private OnSeekChangeListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Width of the ring and the arc, 8 dp; the radius is also inset by it so the stroke stays
        // inside the view.
        stroke = 8 * density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x29, 0x80, 0xb9));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        progress = Math.min(progress, maxProgress);
        invalidate();
    }

    public void setProgress(int value) {
        progress = Math.max(0, Math.min(maxProgress, value));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBackGroundColor(int color) {
        backGroundColor = color;
        invalidate();
    }

    public void setSeekBarChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // When the view is too small for the inset ring, nothing is drawn.
        float r = Math.min(cx, cy) - stroke;
        if (r <= 0) {
            return;
        }
        oval.set(cx - r, cy - r, cx + r, cy + r);
        fillPaint.setColor(backGroundColor);
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.drawCircle(cx, cy, r, ringPaint);
        // The sweep starts at −90°, the top, and runs clockwise. Example: progress 25 of 100 draws
        // a quarter circle to the right.
        canvas.drawArc(oval, -90, 360f * progress / maxProgress, false, arcPaint);
        // Subtracting half of ascent plus descent centres the digits vertically on cy.
        canvas.drawText(String.valueOf(progress), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up and cancel are consumed so the gesture stays with this view; other actions return
        // false.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        }
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over the drag while the finger moves round the
            // dial.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // angle clockwise from the top, 0 to 360
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        // atan2 returns −180..180, so left-hand angles are moved into 180..360. Example: a touch
        // straight right of centre gives 90°, straight left gives −90° and then 270°.
        if (angle < 0) {
            angle += 360;
        }
        // Rounding makes the range 0 to maxProgress inclusive: 359° on max 100 gives 100, and 90°
        // on max 12 gives 3.
        int value = (int) Math.round(angle / 360 * maxProgress);
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChange(this, progress);
            }
        }
        return true;
    }
}
