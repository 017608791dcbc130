/*
 * Draws a bar chart of one tracked type from the user_datas table, taking the highest value
 * recorded per day between a start date and the selected date, and shows the daily average beside
 * it. The selected date lives in persianDate and the range length in rangeDays. The day, week,
 * month, tomorrow, yesterday and picker handlers change one of these and then call refreshDate,
 * which redraws the date text and reloads the chart. nextmode and premode step mode through the
 * modes array and reload the chart without touching the date.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows a bar chart of one data type over a day range ending on the selected date, and receives
 * date picker results through onDateSet(...).
 */
public class Chart extends BaseActivity implements DatePickerDialog.OnDateSetListener{

    ImageView dailyButton;
    ImageView weeklyButton;
    ImageView monthlyButton;
    ImageView chartImage;
    MyBarView barView;
    TextView dateText,detailText,descriptionText;
    PersianCalendar persianDate;
    /**
     * Length of the range in days; day, week and month set it to 1, 7 or 30.
     */
    int rangeDays=7;
    String mode="sleep";

    /**
     * Linear search that returns the first position of e in list, or -1 when it is absent;
     * nextmode and premode both turn that -1 into a valid index.
     */
    private int indexOfMode(String[]list,String e){
        int pos=0;
        for (String s:list){
            if (s.equals(e)){
                return pos;
            }else{
                pos++;
            }
        }
        return -1;
    }

    private void refreshDate(){
        dateText.setText(persianDate.getPersianLongDate());
        loadChart(mode);
    }

    /**
     * All three range buttons are reset before v is highlighted, so exactly one shows the filled
     * image whichever one was selected before.
     */
    private void selectRangeButton(View v){
        dailyButton.setImageResource(R.drawable.blueovalfillwhite);
        weeklyButton.setImageResource(R.drawable.blueovalfillwhite);
        monthlyButton.setImageResource(R.drawable.blueovalfillwhite);
        ((ImageView)v).setImageResource(R.drawable.blueovalfill);
    }
    private void loadChart(String type){
        chartImage.setImageResource(getModeIcon(type));
        descriptionText.setText(getModeLabel(type));
        // start of the range: the selected date minus the range length
        PersianCalendar rangeStart=(PersianCalendar)persianDate.clone();
        rangeStart.addPersianDate(Calendar.DAY_OF_YEAR, rangeDays * -1);
        // Rows are grouped by the leading part of date (column d), so each day gives one bar
        // holding its max(value). Column f, the five characters from position 6 (SQLite positions
        // are 1-based), becomes that bar's label. The two bounds are the formatted start and
        // selected dates, and BETWEEN compares them with date as strings.
        Cursor c = AppHelper.rawQuery("select max(value),substr(date,0,11) as d,substr(date,6,5) as f from user_datas where type=? and date between ? and ?   group by d ", new String[]{type,rangeStart.getPersianShortDateTime(),persianDate.getPersianShortDateTime()});
        ArrayList<String> labels=new ArrayList<>();
        ArrayList<Integer> values=new ArrayList<>();
        int max=0;
        while(c.moveToNext()){
            labels.add(c.getString(2));
            int x=c.getInt(0);
            values.add(x);
            if(x>max){
                max=x;
            }
        }
        c.close();
        int total=0;
        for(Integer x:values){
            total+=x;
        }
        if (values.size()>0){
            // Integer division truncates: daily maxima 7 and 8 give 15/2 = 7. With no rows,
            // detailText keeps its previous text.
            int avg=total/values.size();
            detailText.setText(""+avg);
        }
        barView.setBottomTextList(labels);
        // The axis top sits 20% above the tallest bar, e.g. a max of 50 gives 60; the cast
        // truncates, so a max of 7 gives 8.4 and then 8.
        barView.setDataList(values,(int)(max*1.2));
    }

    /**
     * Maps a mode key to the caption shown under the chart; a key outside the switch keeps x at
     * its initial value.
     */
    private String getModeLabel(String type){
        String x="";
        switch (type){
            case "sleep":
                x="میزان خواب";
                break;
            case "steps":
                x="پیاده روی";
                break;
            case "running":
                x="دویدن";
                break;
            case "food":
                x="غذا";
                break;
            case "exercise":
                x="ورزشی";
                break;
            case "waterUsage":
                x="نوشیدن آب";
                break;
            case "coffeUsage":
                x="قهوه یا چای";
                break;
            case "weight":
                x="وزن";
                break;
            case "calorie":
                x="انرژی بدن";
                break;
        }
        return x;
    }

    /**
     * Uses the same keys as getModeLabel, mapped to drawable resource ids; an unmatched key
     * returns 0.
     */
    private int getModeIcon(String type){
        int x=0;
        switch (type){
            case "sleep":
                x=R.drawable.night;
                break;
            case "steps":
                x=R.drawable.walk;
                break;
            case "running":
                x=R.drawable.runing;
                break;
            case "food":
                x=R.drawable.fppd;
                break;
            case "exercise":
                x=R.drawable.body;
                break;
            case "waterUsage":
                x=R.drawable.water3;
                break;
            case "coffeUsage":
                x=R.drawable.coffien;
                break;
            case "weight":
                x=R.drawable.weight3;
                break;
            case "calorie":
                x=R.drawable.food4;
                break;
        }
        return x;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Called by the picker opened in choosedate; the picked Persian date replaces persianDate
        // in place before the chart reloads.
        persianDate.setPersianDate(year,monthOfYear,dayOfMonth);
        refreshDate();
    }

    public void choosedate(View view) {
        // Seeds the picker with the current Persian year, month and day, and passes this activity
        // as the listener so that onDateSet receives the result.
        DatePickerDialog.newInstance(this, persianDate.getPersianYear(),persianDate.getPersianMonth(),persianDate.getPersianDay()).show(getFragmentManager(), "Datepickerdialog");
    }

    public void day(View view) {
        // rangeDays changes before refreshDate so the reload uses the new range.
        rangeDays=1;
        refreshDate();
        selectRangeButton(dailyButton);
    }

    public void month(View view) {
        rangeDays=30;
        refreshDate();
        selectRangeButton(monthlyButton);
    }
    /**
     * The order that nextmode and premode cycle through; each entry has a case in getModeLabel and
     * in getModeIcon.
     */
    String[] modes={"sleep","steps","running","food","exercise","waterUsage","coffeUsage","weight","calorie"};

    public void nextmode(View view) {
        int i=indexOfMode(modes,mode);
        // Wraps past the end: from "calorie" (index 8) it goes to 0, "sleep". An unknown mode
        // gives -1 + 1 = 0.
        i=(i+1)%modes.length;
        i=Math.abs(i);
        mode=modes[i];
        loadChart(mode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart);
        dailyButton=(ImageView)findViewById(R.id.daily);
        weeklyButton=(ImageView)findViewById(R.id.weekly);
        monthlyButton=(ImageView)findViewById(R.id.monthly);
        chartImage=(ImageView)findViewById(R.id.image);
        barView=(MyBarView)findViewById(R.id.bar_view);
        ((TextView)findViewById(R.id.title)).setText("نمودار ها");
        dateText=(TextView)findViewById(R.id.date);
        descriptionText=(TextView)findViewById(R.id.text);
        detailText=(TextView)findViewById(R.id.detail);
        // The caller can choose the starting type with the "mode" extra; otherwise the field
        // default "sleep" stays.
        mode=getIntent().hasExtra("mode")?getIntent().getStringExtra("mode"):mode;
        // persianDate starts at the current moment, so the first chart ends today and spans the
        // default rangeDays of 7.
        persianDate=new PersianCalendar();
        dateText.setText(persianDate.getPersianLongDate());
        loadChart(mode);
        AppHelper.applyFonts(((ViewGroup)findViewById(R.id.root)));
    }

    public void premode(View view) {
        int i=indexOfMode(modes,mode);
        // Java's % keeps the sign of the dividend, so stepping back from index 0 gives -1, which
        // is corrected to 8 ("calorie"); an unknown mode gives -2, which is corrected to 7.
        i=(i-1)%modes.length;
        if (i<0){
            i+=modes.length;
        }
        mode=modes[i];
        loadChart(mode);
    }

    public void tomorrow(View view) {
        // Moves the end of the range by one day while rangeDays stays the same, so the whole
        // window shifts.
        persianDate.addPersianDate(Calendar.DAY_OF_YEAR,1);
        refreshDate();
    }

    public void week(View view) {
        rangeDays=7;
        refreshDate();
        selectRangeButton(weeklyButton);
    }

    public void yesterday(View view) {
        persianDate.addPersianDate(Calendar.DAY_OF_YEAR,-1);
        refreshDate();
    }
}
