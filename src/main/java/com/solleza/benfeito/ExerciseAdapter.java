package com.solleza.benfeito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

/**
 * Lists BlogItems with title, detail and image. The weightlifting drawable is used as placeholder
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
        if (v == null) {
            v = View.inflate(context, R.layout.exercise_item, null);
            // Fonts are applied only on inflation, because recycled rows already have them.
            AppHelper.applyFonts((ViewGroup) v);
        }
        ImageView image = (ImageView) v.findViewById(R.id.image);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView detail = (TextView) v.findViewById(R.id.detail);

        BlogItem item = items.get(position);

        if (item.imageUrl != null && item.imageUrl.length()>0) {
            // Both branches load the same URL with the same placeholder. Only the offline one
            // passes the extra option.
            if (!AppHelper.isOnline(context)) {
                com.b.a.t.a(context)
                        .a(item.imageUrl)
                        .a(com.b.a.q.OFFLINE, new com.b.a.q[0])
                        .a(R.drawable.weightlifting)

                        .a(image);
            } else
                com.b.a.t.a(context).a(item.imageUrl).a(R.drawable.weightlifting).a(image);
        }else{
            com.b.a.t.a(context)
                    .a(R.drawable.weightlifting)
                    .a(image);
        }

        title.setText(item.text);
        detail.setText(item.detail);

        return v;
    }
}
