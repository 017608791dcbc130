/*
 * Lets the user pick a body weight with either a horizontal rotary wheel or a cyclic number
 * picker; both write the same static selectedWeight and update the same label. nextPage saves the
 * value as an int under "weight" in the app's preferences, then opens MainActivity and closes this
 * screen.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.drben.R;
import com.github.shchurov.horizontalwheelview.HorizontalWheelView;

import java.util.ArrayList;

public class WeightInput extends BaseActivity {

    /**
     * Static, so the last choice carries over between instances; it stays 0 if neither control is
     * touched before nextPage.
     */
    static float selectedWeight = 0;
    public static int maxWeight = 250;
    public static int minWeight = 40;

    public void backpage(View view) {
        this.finish();
    }

    public void nextPage(View view) {
            // The cast drops any fraction from the rotary wheel; for example, 72.8 is saved as 72.
            AppHelper.prefsEditor.putInt("weight", (int)selectedWeight);
            AppHelper.prefsEditor.commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.weight);

        ((TextView)findViewById(R.id.title)).setText("مشخصات فردی");

        HorizontalWheelView wheelView = (HorizontalWheelView) findViewById(R.id.weight);
        final TextView weightText = (TextView) findViewById(R.id.weighttv);
        WheelPicker weightPicker = (WheelPicker)findViewById(R.id.weight2);

        wheelView.setListener(new HorizontalWheelView.Listener() {
            @Override
            public void onRotationChanged(double angle) {
                // Passes the wheel angle, with maxWeight and minWeight, to AppHelper to get a
                // weight.
                selectedWeight = AppHelper.angleToValue(maxWeight, minWeight, angle);
                weightText.setText(selectedWeight + " کیلوگرم");
            }
        });

        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));

        final ArrayList weights = new ArrayList();
        // Entries are the strings 0 through 249, so a picker position equals the weight it shows;
        // minWeight and maxWeight are not applied here.
        for (int i = 0; i < 250; i++)
            weights.add("" + i);

        weightPicker.setData(weights);

        weightPicker.setAtmospheric(true);
        weightPicker.setCurtain(true);
        weightPicker.setCurved(true);
        // Cyclic scrolling wraps from 249 back to 0.
        weightPicker.setCyclic(true);

        weightPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int position) {

            }

            @Override
            public void onWheelSelected(int position) {
                // The position works as the weight because entry i is the string of i.
                selectedWeight = position;
                weightText.setText(weights.get(position) + " کیلوگرم");
            }

            @Override
            public void onWheelScrollStateChanged(int position) {

            }
        });

    }
}
