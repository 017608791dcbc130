/*
 * Screen that estimates body mass index and an ideal weight. The picker methods each launch
 * SingleWizard with a layout id, a save flag of false and a starting value from AppHelper.prefs,
 * each under its own request code. onActivityResult matches those codes and writes the picked
 * value back into the inputs or the sex icons. calculate reads the inputs again and stores height
 * in cm and age in the fields that idealWeight reads. It then shows the band text, the ideal
 * weight and the difference in resultView, in a dialog and in detailView.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drben.R;

public class BMI extends BaseActivity {
    TextView resultView, detailView, title;
    View weightPanel, heightPanel, sexPanel, activityPanel,skeletPanel,agePanel;
    EditText activityInput,skeletInput;
    private EditText weightInput, heightInput, ageInput;
    /**
     * Height in whole centimetres and age in years. calculate and onActivityResult codes 13 and 10
     * set them, and idealWeight reads them, so idealWeight reflects whichever of those ran last.
     */
    int height, age;
    ImageView menIcon, womenIcon;


    // ideal weight from an age-dependent BMI coefficient and the height in cm
    public int idealWeight() {

        // Starts at 21, which both under-19 branches keep; each later age band adds 1, from 22 at
        // 19–24 up to 27 at 65 and over.
        int coef = 21;
        int age = this.age;

        if (age < 15) {
            coef = 21;
        } else if (age < 19) {
            coef = 21;
        } else if (age >= 19 && age < 25) {
            coef = 22;
        } else if (age >= 25 && age < 35) {
            coef = 23;
        } else if (age >= 35 && age < 45) {
            coef = 24;
        } else if (age >= 45 && age < 55) {
            coef = 25;
        } else if (age >= 55 && age < 65) {
            coef = 26;
        } else if (age >= 65) {
            coef = 27;
        }


        // Weight = coef × (height in metres)². For example, height 183 and age 28 give coef 23,
        // 1.83² = 3.3489, and 23 × 3.3489 ≈ 77.02, truncated to 77. The float cast keeps 183/100
        // from integer division, which would give 1.
        return (int) (coef * Math.pow(((float) this.height / 100), 2));


    }

    /**
     * Computes BMI from the typed weight (kg) and height (cm), with 85, 183 and 28 passed as
     * defaults. idealWeight() reads the height and age parsed here.
     */
    public void calculate(View v) {
        float weight = AppHelper.parseFloatOrDefault(weightInput.getText().toString(), 85);
        // Dividing by 100 puts height in metres for the BMI formula below.
        float height = AppHelper.parseFloatOrDefault(heightInput.getText().toString(), 183) / 100;
        float age = AppHelper.parseFloatOrDefault(ageInput.getText().toString(), 28);
        // Rounds back to centimetres for idealWeight; rounding absorbs float error, since 1.83f ×
        // 100 need not be exactly 183.
        this.height = Math.round(height * 100);
        // The cast truncates a fractional age, e.g. 28.9 becomes 28.
        this.age = (int) age;

        // With the defaults, 85 / 3.3489 ≈ 25.38, which falls in the 25–30 band.
        float indicator = weight / (height * height);

        String text = "";
        // The normal band excludes both 19 and 25, so exactly 19 drops to the last branch and
        // exactly 25 to the next band.
        if (indicator > 19 && indicator < 25)
            text = "توده حجمی شما در حد نرمال است.";
        else if (indicator >= 25 && indicator < 30)
            text = "شما مقداری اضافه وزن دارید.";
        else if (indicator >= 30 && indicator < 35)
            text = "شما دارای چاقی درجه یک هستید.";
        else if (indicator >= 35 && indicator < 40)
            text = "شما دارای چاقی درجه دو هستید.";
        else if (indicator >= 40)
            text = "شما دارای چاقی درجه سه هستید.";

        else if (indicator <= 19)
            text = indicator + "شاخص شما معتبر نیست ";


        // scrollView is only assigned in onCreate, so this handler relies on the screen having
        // been created.
        scrollView.scrollTo(0, 0);
        int idw = idealWeight();
        // Difference in whole kilograms, truncated. The defaults give |77 − 85| = 8, while a
        // weight of 77.6 against an ideal of 77 gives 0.
        int diff = (int) Math.abs(idw - weight);
        text += "\nوزن ایده آل شما:" + idw;
        Log.i("ContentValues", "calculate: " + text);
        // A zero difference adds no line; otherwise the wording depends on whether the ideal lies
        // below the typed weight.
        if (diff != 0) {
            text += "\n" + "شما" + diff + " کیلو" + (idw < weight ? "اضافه وزن" : "کمبود وزن") + " دارید";
        }
        this.resultView.setText(text);
        AppHelper.showDialog("نتیجه", text, "بستن");

        // Reset so detailView receives only the age-band text.
        text = "";


            // These bands match the idealWeight coefficients. Each range runs from coef−3 to
            // coef+2, so age 28 (coef 23) shows 20–25.
            if (age >= 19 && age < 25)
                text = "درجه ی توده ی شما می تواند بین ۱۹ و ۲۴ باشد.";
            else if (age >= 25 && age < 35)
                text = "درجه ی توده ی شما می تواند بین ۲۰ و ۲۵ باشد.";
            else if (age >= 35 && age < 45)
                text = "درجه ی توده ی شما می تواند بین ۲۱ و ۲۶ باشد.";
            else if (age >= 45 && age < 55)
                text = "درجه ی توده ی شما می تواند بین ۲۲ و ۲۷ باشد.";
            else if (age >= 55 && age < 65)
                text = "درجه ی توده ی شما می تواند بین ۲۳ و ۲۸ باشد.";
            else if (age >= 65)
                text = "درجه ی توده ی شما می تواند بین ۲۴ و ۲۹ باشد.";
            else if (age < 19)
                text = "برای سن شما معیاری وجود ندارد.";


        this.detailView.setText(text);
        resultView.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);


    }

    /**
     * Height picker, answered under request code 13; the starting value falls back to 183, the
     * same default calculate uses.
     */
    public void enterheight(View view) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("layout", R.layout.height);
        i.putExtra("save", false);
        i.putExtra("init", "" + AppHelper.prefs.getInt("height", 183));
        startActivityForResult(i, 13);
    }

    /**
     * Weight picker, answered under request code 14; its starting value falls back to 80, while
     * calculate's blank-field default is 85.
     */
    public void enterweight(View view) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("layout", R.layout.weight);
        i.putExtra("save", false);
        i.putExtra("init", "" + AppHelper.prefs.getInt("weight", 80));

        startActivityForResult(i, 14);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker leaves every input untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // Age result (code 10) updates both the text field and the age field, so
                    // idealWeight sees the new age even before calculate runs.
                    this.ageInput.setText("" + data.getIntExtra("age", 28));
                    age = Integer.parseInt(ageInput.getText().toString());
                    break;
                case 15:
                    // Highlights the men icon when the returned value equals the string selectSex
                    // passes as its default, and the women icon otherwise.
                    if (data.getStringExtra("sex").equals("مرد")) {
                        womenIcon.setImageResource(R.drawable.women);
                        menIcon.setImageResource(R.drawable.men_act);
                    } else {
                        menIcon.setImageResource(R.drawable.men);
                        womenIcon.setImageResource(R.drawable.women_act);
                    }
                    break;
                case 14:
                    this.weightInput.setText("" + data.getIntExtra("weight", 80));
                    break;
                case 11:
                    this.activityInput.setText(data.getStringExtra("activityLevel"));
                    break;
                case 12:
                    this.skeletInput.setText(data.getStringExtra("skelet"));
                    break;
                case 13:
                    // Height result (code 13), kept in step with the height field like the age
                    // case.
                    heightInput.setText("" + data.getIntExtra("height", 183));
                    height = Integer.parseInt(heightInput.getText().toString());
                    break;

            }
        }
    }

    /**
     * Assigned in onCreate and read by calculate.
     */
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bmi2);
        // Every view the click handlers use is bound here from layout bmi2.
        resultView = (TextView) findViewById(R.id.result);
        detailView = (TextView) findViewById(R.id.detail);
        weightPanel = findViewById(R.id.weightPanel);
        heightPanel = findViewById(R.id.heightPanel);
        sexPanel = findViewById(R.id.sexPanel);
        agePanel = findViewById(R.id.agePanel);
        activityPanel = findViewById(R.id.activityPanel);
        skeletPanel = findViewById(R.id.skeletPanel);
        activityInput = (EditText) findViewById(R.id.activity);
        skeletInput = (EditText) findViewById(R.id.skelet);
        menIcon = (ImageView) findViewById(R.id.men);
        womenIcon = (ImageView) findViewById(R.id.women);
        heightInput = (EditText) findViewById(R.id.height);
        weightInput = (EditText) findViewById(R.id.weight);
        ageInput = (EditText) findViewById(R.id.age);
        title = (TextView) findViewById(R.id.title);
        scrollView =(ScrollView)findViewById(R.id.scroll);
        title.setText("محاسبه توده ی حجمی بدن");
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }

    public void selectActivity(View v) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("save", false);
        i.putExtra("layout", R.layout.activity);
        // Activity-level picker under code 11; its string result goes straight into activityInput.
        i.putExtra("init", "" + AppHelper.prefs.getInt("activityLevel", 1));
        startActivityForResult(i, 11);
    }

    public void selectAge(View v) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("layout", R.layout.age);
        i.putExtra("save", false);
        // The starting value is year-month-day built from three stored ints, each defaulting to 1.
        i.putExtra("init", AppHelper.prefs.getInt("year", 1) + "-" + AppHelper.prefs.getInt("month", 1) + "-" + AppHelper.prefs.getInt("day", 1));
        startActivityForResult(i, 10);
    }

    public void selectSex(View v) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("layout", R.layout.sex);
        i.putExtra("save", false);
        // Sex picker under code 15; the starting value is the stored string, or the same literal
        // that onActivityResult compares against.
        i.putExtra("init", AppHelper.prefs.getString("sex", "مرد"));
        startActivityForResult(i, 15);
    }

    public void selectSkelet(View v) {
        Intent i = new Intent(this, SingleWizard.class);
        i.putExtra("save", false);
        i.putExtra("layout", R.layout.skelet);
        // Skeleton picker under code 12, starting from the stored int or 0.
        i.putExtra("init", "" + AppHelper.prefs.getInt("skelet", 0));
        startActivityForResult(i, 12);
    }
}
