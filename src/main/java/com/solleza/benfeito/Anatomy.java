/*
 * Screen of body-part buttons: it applies the shared font on create, and each click opens
 * ExerciseList with the clicked button's text as its title.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drben.R;

/** Exercise entry: each body part button opens ExerciseList for that part (its tag), or the groups. */
public class Anatomy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anatomy);
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }

    public void part(View view) {
        Intent intent = new Intent(this, ExerciseList.class);
        // The clicked view must be a TextView whose tag is a String; the tag tells ExerciseList
        // which part to show.
        intent.putExtra("section", (String) view.getTag());
        intent.putExtra("title", ((TextView) view).getText().toString());
        startActivity(intent);
    }

    public void groups(View view) {
        // Unlike part, no section extra is sent, so ExerciseList receives only a title.
        Intent intent = new Intent(this, ExerciseList.class);
        intent.putExtra("title", ((TextView) view).getText().toString());
        startActivity(intent);
    }
}
