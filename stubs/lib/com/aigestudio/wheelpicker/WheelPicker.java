// Stand-in for aigestudio WheelPicker (not the library's code), built on the framework NumberPicker.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends NumberPicker {
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private List data = new ArrayList();
    private OnWheelChangeListener listener;
    private boolean cyclic, curtain, curved;
    private int scrollOffset;
    private final Paint curtainPaint = new Paint();

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        curtainPaint.setColor(0x22000000);
        setWrapSelectorWheel(false);
        setAtmospheric(false);
    }

    public void setData(List data) {
        this.data = data;
        String[] labels = new String[data.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, labels.length - 1));
        setDisplayedValues(labels.length > 0 ? labels : null);
        setWrapSelectorWheel(cyclic);
        invalidate();
    }

    public List getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public void setItemTextSize(int size) {
        if (Build.VERSION.SDK_INT >= 29) {
            setTextSize(size);
        }
    }

    public void setOnWheelChangeListener(final OnWheelChangeListener listener) {
        this.listener = listener;
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onWheelSelected(newVal);
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                listener.onWheelScrollStateChanged(scrollState);
            }
        });
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        scrollOffset += y;
        if (listener != null && y != 0) {
            listener.onWheelScrolled(scrollOffset);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    /** Fades the items away from the middle. */
    public void setAtmospheric(boolean atmospheric) {
        setVerticalFadingEdgeEnabled(atmospheric);
        invalidate();
    }

    /** Shades the row of the selected item. */
    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
        invalidate();
    }

    /** Squeezes the wheel vertically, as a drum seen from the front. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight(), w = getWidth();
        if (curtain) {
            canvas.drawRect(0, h / 3f, w, h * 2 / 3f, curtainPaint);
        }
        if (curved) {
            canvas.save();
            canvas.scale(1f, 0.85f, w / 2f, h / 2f);
        }
        super.onDraw(canvas);
        if (curved) {
            canvas.restore();
        }
    }
}
