package com.solleza.benfeito;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout that sizes itself to the largest square fitting the incoming specs.
 */
public class SquareLayout extends LinearLayout {

    // Set the Aspect Ratio for this widget
    private final double aspectRatio = 1.0;

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width and height from the specs
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int newWidth;
        int newHeight;

        // Calculate the width and the height to fit the
        // aspect ratio while not exceeding the measured dims
        if (measuredWidth > measuredHeight * aspectRatio) {
            newWidth = (int) (measuredHeight * aspectRatio + .5);
            newHeight = measuredHeight;
        } else {
            newWidth = measuredWidth;
            newHeight = (int) (measuredWidth / aspectRatio + .5);
        }

        // Call the parent onMeasure with the new dimensions
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(newWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
    }

}
