/*
 * Shows BlogItems as FAQ rows, with the item's text as the question and its detail as the answer.
 * The answer is shown or hidden according to the item's active flag.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter {
    ArrayList<BlogItem> items;
    Context context;

    public FaqAdapter(Context context, int textViewResourceId, ArrayList items) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = View.inflate(context, R.layout.faq_item, null);
            AppHelper.applyFonts((ViewGroup) v);
        }

        TextView question = (TextView) v.findViewById(R.id.question);
        TextView answer = (TextView) v.findViewById(R.id.answer);


        BlogItem item = items.get(position);
        question.setText(item.text);
        answer.setText(item.detail);
        // An active value of "0" collapses the answer, and any other value shows it. Both branches
        // set visibility because a recycled row keeps its last state.
        if (item.active.equals("0")) {
            answer.setVisibility(View.GONE);
        } else {
            answer.setVisibility(View.VISIBLE);
        }
        return v;
    }
}
