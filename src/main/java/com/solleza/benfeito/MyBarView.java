/*
 * Divides the width into equal slots, one per entry of the longer list, and draws each value's bar
 * from a shared baseline with its label centred beneath. The setters swap in the given lists (null
 * becomes empty) and redraw; the lists are kept, not copied.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/** Bar chart: one bar per value, scaled to top, with its label under it. */
public class MyBarView extends View {
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<Integer> data = new ArrayList<>();
    private int top;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyBarView(Context context) {
        this(context, null);
    }

    public MyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x29, 0x80, 0xb9));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBottomTextList(ArrayList<String> list) {
        labels = list == null ? new ArrayList<String>() : list;
        invalidate();
    }

    public void setDataList(ArrayList<Integer> list, int top) {
        data = list == null ? new ArrayList<Integer>() : list;
        this.top = top;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = Math.max(data.size(), labels.size());
        if (n == 0) {
            return;
        }
        // The scale is the larger of top and the biggest value, so a value above top still fits.
        // Example: top 3000 with values 4000 and 2000 gives a scale of 4000, with bars at full and
        // half height.
        int scale = top;
        for (Integer v : data) {
            scale = Math.max(scale, v);
        }
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // A strip 1.6 text heights tall is kept under the baseline for the labels.
        float labelH = textPaint.getTextSize() * 1.6f;
        float bottom = getHeight() - getPaddingBottom() - labelH;
        float chartH = bottom - getPaddingTop();
        float slot = w / n;
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + slot * (i + 0.5f);
            // Negative values draw with no height; with a scale of 0 or less no bars are drawn,
            // only labels.
            if (i < data.size() && scale > 0) {
                float h = chartH * Math.max(0, data.get(i)) / scale;
                // Bars take 60% of their slot, centred on cx.
                canvas.drawRect(cx - slot * 0.3f, bottom - h, cx + slot * 0.3f, bottom, barPaint);
            }
            if (i < labels.size() && labels.get(i) != null) {
                canvas.drawText(labels.get(i), cx, bottom + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
    }
}
