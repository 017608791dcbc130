/*
 * Collects a user profile over five pages of a ViewPager: sex, birth date, height, body frame and
 * activity level. The adapter inflates each page from pageLayouts and wires its controls according
 * to the layout id. The sex buttons write the instance field and preferences at once, while the
 * wheel pickers write static fields. The Next and back buttons move between pages. A Next press on
 * the last page writes those fields to preferences, derives an age from the Persian birth date,
 * commits, and hands over to WeightInput.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.drben.R;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;

public class ProfileWizard extends BaseActivity {
    ViewPager pager;
    private WizardPagerAdapter adapter;
    /**
     * Holds the value the men button stores, so a user who never touches either button still gets
     * that value saved by nextPage.
     */
    private String sex = "مرد";
    /**
     * Written only in nextPage, from the picked birth date and the current time.
     */
    private int age;
    /**
     * These fields are static, so they outlive this activity and the static init methods can write
     * them. Each init method sets it to what its picker first shows, and the picker's
     * onWheelSelected callback then writes the choice.
     */
    private static int height, birthYear, birthMonth, birthDay, activityLevel, skeletType;
    /**
     * Maps page position to layout id; its length fixes the page count and decides which Next
     * press saves instead of advancing.
     */
    int[] pageLayouts;

    /**
     * Both icons are reset to their plain drawables before the clicked one switches to its active
     * drawable, so only the last choice shows as active. The choice is committed to preferences
     * right away and is written again by nextPage.
     */
    private void setupSexButtons(View view) {
        final ImageView men = (ImageView) view.findViewById(R.id.men);
        final ImageView women = (ImageView) view.findViewById(R.id.women);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                men.setImageResource(R.drawable.men);
                women.setImageResource(R.drawable.women);
                switch (v.getId()) {
                    case R.id.women:
                        women.setImageResource(R.drawable.women_act);
                        sex = "زن";
                        AppHelper.prefsEditor.putString("sex", "زن");
                        break;
                    case R.id.men:
                        men.setImageResource(R.drawable.men_act);
                        sex = "مرد";
                        AppHelper.prefsEditor.putString("sex", "مرد");
                        break;
                }
                AppHelper.prefsEditor.commit();
            }
        };
        men.setOnClickListener(listener);
        women.setOnClickListener(listener);
    }

    /**
     * The wheel lists 50 to 249, which is 200 entries, so position p means p + 50 cm. Position 100
     * shows 150, which is why height starts at 150. The label beside the wheel changes only when
     * the wheel settles on a new item.
     */
    public static void initHeight(View view, Context c) {
        AppHelper.applyFonts((ViewGroup) view);
        WheelPicker wheelPicker = (WheelPicker) view.findViewById(R.id.height);
        final TextView txt = (TextView) view.findViewById(R.id.heighttv);
        final ArrayList<String> heights = new ArrayList<>();
        for (int i = 50; i < 250; i++)
            heights.add(i + "");
        wheelPicker.setData(heights);
        wheelPicker.setItemTextSize(AppHelper.dpToPx(18, c));
        wheelPicker.setSelectedItemPosition(100);
        height = 150;
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                txt.setText(heights.get(position) + " " + "سانتیمتر");
                height = Integer.parseInt(heights.get(position));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Levels are stored as their wheel index, from 0 for the first label to 4 for the last, not as
     * the label text.
     */
    public static void initActivity(View view) {
        WheelPicker wheelPicker = (WheelPicker) view.findViewById(R.id.activity);
        final ArrayList<String> levels = new ArrayList<>();
        levels.add("خیلی کم");
        levels.add("کم");
        levels.add("متوسط");
        levels.add("زیاد");
        levels.add("خیلی زیاد");
        wheelPicker.setData(levels);
        activityLevel = 0;
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                activityLevel = position;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Years run from 1300 to 1396 inclusive (97 entries), so position p is year 1300 + p. Days run
     * from 1 to 31, with position p as day p + 1. The month is stored as the zero-based wheel
     * index, the same index that AppHelper.persianMonthName received when the list was built.
     */
    public static void initAge(View view) {
        AppHelper.applyFonts((ViewGroup) view);
        WheelPicker yearPicker = (WheelPicker) view.findViewById(R.id.year);
        WheelPicker monthPicker = (WheelPicker) view.findViewById(R.id.month);
        WheelPicker dayPicker = (WheelPicker) view.findViewById(R.id.day);
        final ArrayList<String> years = new ArrayList<>();
        for (int i = 1300; i <= 1396; i++)
            years.add(i + "");
        yearPicker.setData(years);
        final ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            months.add(AppHelper.persianMonthName(i));
        monthPicker.setData(months);
        final ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i < 32; i++)
            days.add(i + "");
        dayPicker.setData(days);
        birthYear = 1300; birthMonth = 0; birthDay = 1;
        yearPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                birthYear = Integer.parseInt(years.get(position));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        monthPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                birthMonth = position;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
        dayPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                birthDay = Integer.parseInt(days.get(position));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    /**
     * There are two options, stored as index 0 or 1.
     */
    public static void initSkelet(View view) {
        WheelPicker wheelPicker = (WheelPicker) view.findViewById(R.id.skelet);
        final ArrayList<String> skeletons = new ArrayList<>();
        skeletons.add("ریز");
        skeletons.add("درشت");
        wheelPicker.setData(skeletons);
        skeletType = 0;
        wheelPicker.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelSelected(int position) {
                skeletType = position;
            }

            @Override
            public void onWheelScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void back(View view) {
        // Routes the shared back action to a one-page step back within the wizard.
        backpage(view);
    }

    public void backpage(View view) {
        // On the first page this asks for item -1, which ViewPager clamps to 0, so the pager stays
        // where it is.
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
    }

    public void nextPage(View view) {
        // With five pages, only positions 0 to 3 advance; a Next press on position 4 saves and
        // leaves.
        if (pager.getCurrentItem() < pageLayouts.length - 1)
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        else {
            // Writing sex again here keeps the saved value in step with the field, even when no
            // button was ever clicked.
            AppHelper.prefsEditor.putString("sex", sex);
            PersianCalendar saveDate = new PersianCalendar();
            saveDate.setPersianDate(birthYear, birthMonth, birthDay);
            AppHelper.prefsEditor.putInt("year", birthYear);
            AppHelper.prefsEditor.putInt("month", birthMonth);
            AppHelper.prefsEditor.putInt("day", birthDay);
            // Integer division truncates, so age counts whole years passed: a gap of
            // 946,744,500,000 ms gives exactly 30, and one millisecond less gives 29.
            long birthInMillis = saveDate.getTimeInMillis();
            long nowInMillis = new PersianCalendar().getTimeInMillis();
            // divide by the average length of a year in milliseconds
            age = (int) ((nowInMillis - birthInMillis) / 31558150000L);
            AppHelper.prefsEditor.putInt("age", age);
            AppHelper.prefsEditor.putInt("height", height);
            AppHelper.prefsEditor.putInt("activityLevel", activityLevel);
            AppHelper.prefsEditor.putInt("skelet", skeletType);
            AppHelper.prefsEditor.commit();
            // finish removes the wizard, so going back from WeightInput does not return here.
            startActivity(new Intent(this, WeightInput.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        TextView text = (TextView) findViewById(R.id.title);
        text.setText("مشخصات فردی");
        pager = (ViewPager) findViewById(R.id.view_pager);

        // Slots are filled out of order, but only the index matters: 0 sex, 1 age, 2 height, 3
        // skelet, 4 activity.
        pageLayouts = new int[5];
        pageLayouts[1] = R.layout.age;
        pageLayouts[3] = R.layout.skelet;
        pageLayouts[4] = R.layout.activity;
        pageLayouts[2] = R.layout.height;
        pageLayouts[0] = R.layout.sex;
        adapter = new WizardPagerAdapter();
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps every page alive once built. As a result,
        // instantiateItem and the init method it calls, which resets a static field to its
        // default, do not run again while the user moves between pages.
        pager.setOffscreenPageLimit(pageLayouts.length);

        // swiping is disabled; pages change only through the buttons
        pager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        AppHelper.applyFonts(pager);
    }

    /**
     * Each page's view is its own key: instantiateItem returns the inflated view, and
     * isViewFromObject matches it by identity.
     */
    private class WizardPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View layout = View.inflate(ProfileWizard.this, pageLayouts[position], null);
            AppHelper.applyFonts((ViewGroup) layout);
            // Dispatch is on the layout id, not the position, so reordering pageLayouts reorders
            // the pages without touching this switch.
            switch (pageLayouts[position]) {
                case R.layout.sex:
                    setupSexButtons(layout);
                    break;
                case R.layout.age:
                    initAge(layout);
                    break;
                case R.layout.height:
                    initHeight(layout, ProfileWizard.this);
                    break;
                case R.layout.skelet:
                    initSkelet(layout);
                    break;
                case R.layout.activity:
                    initActivity(layout);
                    break;
            }
            // The adapter must attach the page to the pager itself before returning it as the key.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Undoes the addView made in instantiateItem.
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return pageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
