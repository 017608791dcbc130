/*
 * Shows one profile input screen, chosen by the "layout" extra, inside a shared frame, presets it
 * from the "init" extra or from stored preferences, and on confirm either saves the choice or
 * returns it. The "save" extra decides the mode: saving stages values in the shared
 * AppHelper.prefsEditor, while returning puts them in the result intent. onCreate and nextPage
 * switch on the same layout id, so each case sets up and later reads the same widgets. For the sex
 * screen, select stamps the tapped icon with a timestamp tag, and nextPage compares the two tags
 * to pick the later tap.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.drben.R;
import com.github.shchurov.horizontalwheelview.HorizontalWheelView;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class SingleWizard extends BaseActivity
{
    /**
     * Layout resource id from the "layout" extra, used by both switches. An id that matches no
     * case gets no preset and an empty title, and nextPage then returns an empty result.
     */
    int layoutId;
    /**
     * True stages values in AppHelper.prefsEditor; false returns them as result extras instead. It
     * stays true when the extra is absent.
     */
    boolean saveToPrefs = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        layoutId=getIntent().getIntExtra("layout",0);
        saveToPrefs=getIntent().getBooleanExtra("save",true);
        setContentView(R.layout.single_wizard);
        LinearLayout box=(LinearLayout) findViewById(R.id.container);
        View child=View.inflate(this,layoutId,null);
        // Inflated with no parent, the child gets no layout params from its XML root, so they are
        // set here to fill the container in both directions.
        child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        box.addView(child);
        // Runs after addView, so the inflated child is already under root when fonts are applied.
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
        ((TextView)findViewById(R.id.ok)).setText("ثبت");
        TextView title=(TextView)findViewById(R.id.title);
        String titleText="";
        // The activity, height, skelet and weight cases parse init as a number, and the sex case
        // compares it, so these cases need the extra present. The age case reads preferences
        // instead.
        String init=getIntent().getStringExtra("init");
        switch(layoutId){
            case R.layout.activity:
                WheelPicker activity=(WheelPicker)findViewById(R.id.activity);
                ProfileWizard.initActivity(getWindow().getDecorView());
                // init is the activity level index, the same value nextPage stores under
                // "activityLevel" in save mode.
                activity.setSelectedItemPosition(Integer.parseInt(init));
                titleText="انتخاب فعالیت";
                break;
            case R.layout.age:
                ProfileWizard.initAge(getWindow().getDecorView());
                // With no stored date the defaults are year 0, month 0 and day 1, which the steps
                // below turn into positions 0, 0 and 0.
                int prefYear = AppHelper.prefs.getInt("year", 0);
                int prefMonth = AppHelper.prefs.getInt("month", 0);
                int prefDay = AppHelper.prefs.getInt("day", 1);
                WheelPicker yearWheel=(WheelPicker)findViewById(R.id.year);
                WheelPicker monthWheel=(WheelPicker)findViewById(R.id.month);
                WheelPicker dayWheel=(WheelPicker)findViewById(R.id.day);
                // The year wheel position is the stored year with its first "13" removed, e.g. 1365
                // becomes "65", which selects position 65.
                yearWheel.setSelectedItemPosition(Integer.parseInt((String.valueOf(prefYear)).replaceFirst("13","")));
                // The month is stored as its wheel position, so it is used unchanged.
                monthWheel.setSelectedItemPosition(prefMonth);
                // The stored day is 1-based and positions are 0-based, e.g. day 15 selects
                // position 14.
                dayWheel.setSelectedItemPosition(prefDay-1);
                titleText="انتخاب سن";
                break;
            case R.layout.sex:
                // Both icons' tags must hold numbers, because nextPage parses them as long to find
                // the later choice.
                ImageView men=(ImageView)findViewById(R.id.men);
                ImageView women=(ImageView)findViewById(R.id.women);
                // Only the second choice needs its icons swapped and its tag stamped as select() does.
                // Otherwise the images and tags from the layout stay as they are.
                if(init.equals("زن")){
                    men.setImageResource(R.drawable.men);
                    women.setImageResource(R.drawable.women_act);
                    women.setTag(System.currentTimeMillis());
                }
                titleText="انتخاب جنسیت";
                break;
            case R.layout.height:
                ProfileWizard.initHeight(getWindow().getDecorView(),this);
                WheelPicker heightWheel=(WheelPicker)findViewById(R.id.height);
                TextView height=(TextView)findViewById(R.id.heighttv);
                // The position is the height minus 50, e.g. init "170" selects position 120.
                // nextPage reads back the entry's text, not the position.
                heightWheel.setSelectedItemPosition(Integer.parseInt(init)-50);
                height.setText(init+" سانتیمتر");
                titleText="انتخاب قد";
                break;
            case R.layout.skelet:
                WheelPicker skelet=(WheelPicker)findViewById(R.id.skelet);
                ProfileWizard.initSkelet(getWindow().getDecorView());
                skelet.setSelectedItemPosition(Integer.parseInt(init));
                titleText="انتخاب استخوان بندی";
                break;
            case R.layout.weight:
                findViewById(R.id.bar).setVisibility(View.GONE);
                HorizontalWheelView wheel=(HorizontalWheelView)findViewById(R.id.weight);
                TextView weight=(TextView)findViewById(R.id.weighttv);
                weight.setText(init+" کیلوگرم");
                // Maps the weight into an angle between WeightInput.minWeight and maxWeight. The
                // listener below converts angles back with angleToValue.
                wheel.setRadiansAngle(AppHelper.interpolateAngle(WeightInput.maxWeight, WeightInput.minWeight, Integer.parseInt(init)));
                wheel.setListener(new HorizontalWheelView.Listener() {
                    @Override
                    public void onRotationChanged(double angle) {
                        // Keeps the static WeightInput.selectedWeight and the label in step with
                        // the wheel. nextPage converts the wheel's angle again and does not read
                        // this field.
                        WeightInput.selectedWeight=AppHelper.angleToValue(WeightInput.maxWeight, WeightInput.minWeight, angle);
                        weight.setText(WeightInput.selectedWeight+" کیلوگرم");
                    }
                });
                titleText="انتخاب وزن";
                break;
        }
        // If the switch matched no case, titleText is still empty here.
        title.setText(titleText);
    }
    /**
     * Reads the widget for the current layoutId, stages the value in prefsEditor or puts it in
     * returnIntent, then commits and finishes with RESULT_OK. In return mode the activity level
     * and skeleton go back as names from AppHelper, not as indexes.
     */
    public void nextPage(View v){
        Intent returnIntent = new Intent();
        switch(layoutId){
            case R.layout.activity:
                WheelPicker activity=(WheelPicker)findViewById(R.id.activity);
                int activityLevel=activity.getCurrentItemPosition();
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("activityLevel",activityLevel);
                }else{
                    returnIntent.putExtra("activityLevel", AppHelper.activityLevelName(activityLevel));
                }
                break;
            case R.layout.age:
                PersianCalendar pc=new PersianCalendar();
                WheelPicker year=(WheelPicker)findViewById(R.id.year);
                WheelPicker month=(WheelPicker)findViewById(R.id.month);
                WheelPicker day=(WheelPicker)findViewById(R.id.day);
                // Year and day are stored as shown, the month as its 0-based position.
                int y=Integer.parseInt(year.getData().get(year.getCurrentItemPosition()).toString());
                int m=month.getCurrentItemPosition();
                int d=Integer.parseInt(day.getData().get(day.getCurrentItemPosition()).toString());
                // The date fields are stored only in save mode. In return mode only the derived
                // age leaves this screen.
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("year",y);
                    AppHelper.prefsEditor.putInt("month",m);
                    AppHelper.prefsEditor.putInt("day",d);
                }
                pc.setPersianDate(y,m,d);
                long dob=pc.getTimeInMillis();
                PersianCalendar now=new PersianCalendar();
                // Milliseconds from birth to now. The division below truncates, so for example
                // 30.9 average years becomes an age of 30.
                long age=now.getTimeInMillis()-dob;
                // milliseconds in an average year
                age/=31558150000L;
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("age",(int)age);
                }else{
                    returnIntent.putExtra("age", (int) age);
                }
                break;
            case R.layout.sex:
                View men=findViewById(R.id.men);
                View women=findViewById(R.id.women);
                String sex;
                // The later-stamped icon wins. For example, with a men tag of 2000 and a women tag
                // of 1500 the result is "مرد". Equal tags give "زن".
                if(Long.parseLong(men.getTag().toString())>Long.parseLong(women.getTag().toString()))
                    sex="مرد";
                else
                    sex="زن";
                if(saveToPrefs){
                    AppHelper.prefsEditor.putString("sex",sex);
                    AppHelper.prefsEditor.commit();
                }else{
                    returnIntent.putExtra("sex",sex);
                }
                break;
            case R.layout.height:
                WheelPicker heightWheel=(WheelPicker)findViewById(R.id.height);
                // Takes the text of the selected entry, e.g. an entry "170" yields 170.
                int height=Integer.parseInt(heightWheel.getData().get(heightWheel.getCurrentItemPosition()).toString());
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("height",height);
                }else{
                    returnIntent.putExtra("height",height);
                }
                break;
            case R.layout.skelet:
                WheelPicker skelet=(WheelPicker)findViewById(R.id.skelet);
                int skeletIndex=skelet.getCurrentItemPosition();
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("skelet",skeletIndex);
                }else{
                    // The index is turned into a name by AppHelper.skeletonName before returning.
                    returnIntent.putExtra("skelet", AppHelper.skeletonName(skeletIndex));
                }
                break;
            case R.layout.weight:
                HorizontalWheelView wheel=(HorizontalWheelView)findViewById(R.id.weight);
                // Uses the same angle-to-value conversion as the rotation listener, applied to the
                // wheel's current angle.
                int weight=AppHelper.angleToValue(WeightInput.maxWeight, WeightInput.minWeight, wheel.getRadiansAngle());
                if(saveToPrefs){
                    AppHelper.prefsEditor.putInt("weight",weight);
                    AppHelper.prefsEditor.commit();
                }else{
                    returnIntent.putExtra("weight",weight);
                }
                break;
        }
        // This commit runs on every path; select() stages no edit when saveToPrefs is false.
        AppHelper.prefsEditor.commit();
        // RESULT_OK is set on every path, even in save mode where returnIntent carries no extras.
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    /**
     * Resets both icons, highlights the tapped one and, when saveToPrefs is set, writes sex to
     * preferences at once.
     */
    public void select(View item){
        // The timestamp is stamped on the tapped view before the icons are reset, so its tag is
        // what nextPage later compares.
        item.setTag(System.currentTimeMillis());
        ImageView men=(ImageView)findViewById(R.id.men);
        ImageView women=(ImageView)findViewById(R.id.women);
        // Both icons are reset to their inactive images first, so only the tapped one ends up
        // highlighted.
        men.setImageResource(R.drawable.men);
        women.setImageResource(R.drawable.women);
        switch(item.getId()){
            case R.id.men:
                men.setImageResource(R.drawable.men_act);
                if(saveToPrefs)
                    AppHelper.prefsEditor.putString("sex", "مرد");
                break;
            case R.id.women:
                women.setImageResource(R.drawable.women_act);
                if(saveToPrefs)
                    AppHelper.prefsEditor.putString("sex", "زن");
                break;
        }
        AppHelper.prefsEditor.commit();
    }
}
