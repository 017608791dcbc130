// Stand-in for PersianMaterialDateTimePicker's RadialPickerLayout (not the library's code): holds the time pickers.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
