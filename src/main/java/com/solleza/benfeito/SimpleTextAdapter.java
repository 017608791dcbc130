/*
 * Turns a list of BlogItem objects into rows showing each item's title, for both the collapsed
 * view and the drop-down list. Both callbacks share one builder that reuses a recycled row when
 * given one and otherwise inflates a fresh row.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

public class SimpleTextAdapter extends ArrayAdapter {

    ArrayList<BlogItem> items;
    Context context;

    public SimpleTextAdapter(Context context, int id, ArrayList<BlogItem> items){
        super(context, id, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    /**
     * Position must index into items; an out-of-range value throws from the list lookup.
     */
    private View buildView(int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView != null)
            v = convertView;
        else
            v = View.inflate(context, R.layout.simple_list_item, null);

        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(items.get(position).title);
        // This also runs on reused rows, so fonts are reapplied on every bind.
        AppHelper.applyFonts((ViewGroup)v);
        return v;
    }
}
