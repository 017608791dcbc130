/*
 * Fills each list row with one BlogItem's title, text and image, where the image is loaded through
 * Picasso. The list view recycles rows, so every call sets all three views again rather than
 * trusting what a reused row last showed.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists BlogItems with title, text and image. The weightlifting drawable is used as placeholder
 * and as the image when there is no URL.
 */
public class ExerciseAdapter extends ArrayAdapter {
    ArrayList<BlogItem> items;
    Context context;

    public ExerciseAdapter(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // Only a freshly inflated row needs fonts applied; a recycled row already has them.
        if (v == null) {
            v = View.inflate(context, R.layout.exercise_item, null);
            AppHelper.applyFonts((ViewGroup) v);
        }
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView detail = (TextView) v.findViewById(R.id.detail);

        BlogItem item = items.get(position);

        if (item.image != null && item.image.length()>0) {
            // Offline, Picasso is limited to its cache, so only images fetched earlier can appear.
            if (!AppHelper.isOnline(context)) {
                Picasso.with(context)
                        .load(item.image)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.weightlifting)

                        .into(image);
            } else
                Picasso.with(context).load(item.image).placeholder(R.drawable.weightlifting).into(image);
        }else{
            // The drawable also goes through Picasso rather than being set directly, which
            // replaces any request still pending on a recycled ImageView.
            Picasso.with(context)
                    .load(R.drawable.weightlifting)
                    .into(image);
        }

        title.setText(item.title);
        detail.setText(item.text);

        return v;
    }
}
