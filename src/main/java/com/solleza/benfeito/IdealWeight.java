/*
 * Shows the user's weight history as a line chart against a flat line at the ideal weight, with a
 * text and an arc gauge for the latest weight. loadWeightChart builds everything from the
 * user_datas table and is run on create and again through onDayUpdated. newweight hands this
 * activity to CalorieMeter as the DayChangeListener, so saving a new weight triggers a redraw.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.drben.R;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class IdealWeight extends BaseActivity implements DayChangeListener {
    TextView resultText;
    TextView dateText;
    TextView titleText;
    ArcProgress progressBar;
    /**
     * Field rather than local, so entries added by loadWeightChart accumulate across reloads.
     */
    ArrayList<String> labels = new ArrayList<>();
    private LineChartView chart;

    private void loadWeightChart() {
        int ideal = AppHelper.idealWeight();
        int i;
        // Groups weight rows by a prefix of the date string and keeps the largest value in each
        // group, giving one point per group.
        Cursor c = AppHelper.rawQuery("select max(value),substr(date,0,11) as d from user_datas where type=?  group by d",
                new String[]{"weight"});
        String date;
        ArrayList<Integer> values = new ArrayList<>();
        ArrayList<Integer> idealValues = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        List<PointValue> points = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<>();
        List<PointValue> idealPoints = new ArrayList<>();
        // Stops any running animation before the data is swapped; a new one starts once the new
        // data is set.
        chart.cancelDataAnimation();

        for (i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            date = c.getString(1);
            int v = c.getInt(0);
            // The date must have at least three slash-separated parts; the label keeps the second
            // and third, for example a/b/c becomes b/c.
            String parts[] = date.split("/");
            String thisDate = parts[1] + "/" + parts[2];
            values.add(c.getInt(0));
            // X is the row index, not a date value, so gaps between days are not spaced out.
            points.add(new PointValue(i, v));
            axisValues.add(new AxisValue(i).setLabel(thisDate));
        }
        // flat reference line at the ideal weight
        for (i = 0; i < c.getCount() * 5; i++)
            idealPoints.add(new PointValue(i, ideal));
        Line line = new Line(points);
        line.setColor(ContextCompat.getColor(this, R.color.dot_dark_screen4)).setCubic(true);
        line.setShape(ValueShape.CIRCLE);
        // This later setCubic(false) overrides the earlier true, so the weight line is drawn
        // straight.
        line.setCubic(false).setFilled(false).setHasLabels(true).setHasLabelsOnlyForSelected(true)
    .setPointColor(ContextCompat.getColor(this, R.color.dot_dark_screen4)).setHasLines(true).setHasPoints(true);


        Line line2 = new Line(idealPoints);
        line2.setColor(ContextCompat.getColor(this, R.color.mygreen)).setCubic(true);
        line2.setShape(ValueShape.CIRCLE);
        line2.setCubic(false).setFilled(false).setHasLabels(true).setHasLabelsOnlyForSelected(true)
    .setPointColor(ContextCompat.getColor(this, R.color.mygreen)).setHasLines(true).setHasPoints(true);

        // The ideal line goes into the list first and the weight line second.
        lines.add(line2);
        lines.add(line);


        LineChartData lineCharData = new LineChartData(lines);
        lineCharData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineCharData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));
        lineCharData.setValueLabelTextSize(30);

        lineCharData.getAxisXBottom().setLineColor(ContextCompat.getColor(this, R.color.black));
        lineCharData.getAxisYLeft().setLineColor(ContextCompat.getColor(this, R.color.black));
        lineCharData.getAxisXBottom().setTextColor(ContextCompat.getColor(this, R.color.black2));
        lineCharData.getAxisYLeft().setTextColor(ContextCompat.getColor(this, R.color.black2));
        lineCharData.getAxisXBottom().setHasTiltedLabels(true);
        chart.setLineChartData(lineCharData);
        chart.setViewportCalculationEnabled(false);
        // Fixed y range from 0 to 200 and x from 0 to the number of points; automatic viewport
        // calculation is off, so this range is the one shown.
        Viewport viewport = new Viewport(0f, 200f, c.getCount(), 0f);
        c.close();
        chart.setMaximumViewport(viewport);
        chart.setCurrentViewport(viewport);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.startDataAnimation(300L);
        // no recorded weights yet: fall back to the profile weight
        if (values.size() == 0) {
            // With no recorded weights, the profile weight (default 80) stands in as the latest
            // value.
            values.add(AppHelper.prefs.getInt("weight", 80));

            idealValues.add(ideal);
            idealValues.add(ideal);
            labels.add("وزن اولیه");
            labels.add("");


        } else {
            for (i = 0; i < values.size(); i++)
                idealValues.add(ideal);

        }

        // Always has at least one element here because of the fallback above; the newest group
        // comes last.
        int last = values.get(values.size() - 1);
        int diff = Math.abs(last - ideal);
        // Example: latest 90 and ideal 75 give diff 15 and the first message; a weight equal to
        // the ideal takes the second branch with 0.
        if (last > ideal) {
            resultText.setText("شما " + diff + " کیلوگرم اضافه وزن دارید.");
        } else {
            resultText.setText("شما " + diff + " کیلوگرم کاهش وزن دارید.");
        }
        // Matches the chart's top of 200, so weights above that fill the gauge.
        progressBar.setMax(200);
        progressBar.setProgress(last);
        progressBar.setBottomText(ideal + " KG");
    }

    @Override
    public void onDayUpdated(CalendarDay currentDate) {
        loadWeightChart();
    }

    public void newweight(View v) {
        // Passing this as the listener makes onDayUpdated redraw the chart after a new weight is
        // saved.
        CalorieMeter.checkWeightDate(this, new CalendarDay(), this);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ideal_weight);
        resultText = (TextView) findViewById(R.id.result);
        dateText = (TextView) findViewById(R.id.date);
        titleText = (TextView) findViewById(R.id.title);
        progressBar = ((ArcProgress) findViewById(R.id.circle_progress_bar));
        titleText.setText("نمودار پیشرفت وزنی");
        dateText.setText(new PersianCalendar().getPersianLongDate());
        chart = (LineChartView) findViewById(R.id.chart);
        // Disabled before the first load so the manual viewport set in loadWeightChart is not
        // recalculated.
        chart.setViewportCalculationEnabled(false);
        loadWeightChart();
    }


}
