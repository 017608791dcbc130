/*
 * Shows the title, body text and one image of the posts row whose id comes from the fragment
 * arguments. The image URL is the image column followed by the url column and ".png".
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.squareup.picasso.Picasso;

public class ExerciseTextFragment extends android.support.v4.app.Fragment {
    /**
     * Puts the separator before every nth character, counting from index 0. For example, n=2 with
     * "abcd" and '-' gives "-ab-cd": i=0 adds "-a", i=1 adds "b", i=2 adds "-c", i=3 adds "d".
     * Empty input returns an empty string.
     */
    public static String insertEvery(int n,
                                     String input, char separator) {

        StringBuilder builder = new StringBuilder();

        char[] letters = input.toCharArray();

        for (int i = 0; i < letters.length; i++) {
            if ((i % n == 0)) {
                builder.append(separator).append(letters[i]);
            } else {
                builder.append(letters[i]);
            }
        }

        return builder.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_text, container, false);
        String id = getArguments().getString("id");
        AppHelper.applyFonts((ViewGroup) v);
        Cursor cursor = AppHelper.rawQuery("select image,text,video,title,url from posts where id=?", new String[]{id});
        if (cursor.moveToNext()) {
            TextView title = (TextView) v.findViewById(R.id.title);
            ImageView image = (ImageView) v.findViewById(R.id.image);

            final String imagePrefix = AppHelper.asText(cursor.getString(0));
            // An empty prefix means the post has no image, and the view keeps whatever the layout
            // gives it.
            if (imagePrefix.length() > 0) {
                Picasso.with(getContext()).load(imagePrefix + cursor.getString(4) + ".png").into(image);
            }
            TextView detail = (TextView) v.findViewById(R.id.text);
            title.setText(cursor.getString(3));
            detail.setText(AppHelper.asText(cursor.getString(1)));
            String s =AppHelper.asText(cursor.getString(1));
            // The spaced-out copy only goes to standard output; the screen shows the plain text
            // set above.
            System.out.print(insertEvery(1,s,' '));
        }
        cursor.close();
        return v;
    }
}
