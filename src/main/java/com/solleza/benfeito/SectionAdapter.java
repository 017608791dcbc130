/*
 * Drives an expandable list where each Section is a group and its BlogItems are the children;
 * every child row shows a title, a star and a checkbox. Both icons carry a "group,child" tag so
 * that two shared click listeners can find their item. A star click flips the item's active flag
 * between "0" and "1" and writes it to the posts table, while a check click flips only the
 * in-memory checked flag. Each click ends with notifyDataSetChanged() so the rows redraw from the
 * items. sections and context are never assigned here, so they must be set before the list asks
 * for views.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

public class SectionAdapter extends BaseExpandableListAdapter {
    ArrayList<Section> sections;

    /**
     * Picks the group header layout: "food" selects the food header, and any other value selects
     * the exercise header.
     */
    String type;

    public SectionAdapter(String type) {
        this.type = type;
    }

    Context context;

    View.OnClickListener starListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tag of "2,5" means item 5 of section 2; getChildView writes this tag on every
            // bind.
            String tag = (String) view.getTag();
            String[] parts = tag.split(",");
            int groupPosition = Integer.parseInt(parts[0]);
            int childPosition = Integer.parseInt(parts[1]);
            String active = "0";
            // Every value other than "0" counts as on and so turns to "0".
            if (sections.get(groupPosition).items.get(childPosition).active.equals("0")) {
                active = "1";
            }else{
                active = "0";
            }
            sections.get(groupPosition).items.get(childPosition).active = active;

            // The new flag is saved to the database. The in-memory item is updated first so the
            // redraw below already shows it.
            AppHelper.execSql("update posts set active=? where id=?", new String[]{active, sections.get(groupPosition).items.get(childPosition).id});
            notifyDataSetChanged();
        }
    };
    View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tag = (String) view.getTag();
            String[] parts = tag.split(",");
            int groupPosition = Integer.parseInt(parts[0]);
            int childPosition = Integer.parseInt(parts[1]);
            // Only the in-memory item changes; nothing is written to the database.
            sections.get(groupPosition).items.get(childPosition).checked = !sections.get(groupPosition).items.get(childPosition).checked;
            notifyDataSetChanged();
        }
    };

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Item ids must be numeric strings, because parseInt throws NumberFormatException
        // otherwise.
        return Integer.parseInt(sections.get(groupPosition).items.get(childPosition).id);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.food_list_item, null);
            AppHelper.applyFonts((ViewGroup) convertView);

        }

        TextView text = (TextView) convertView.findViewById(R.id.text);

        ImageView star = (ImageView) convertView.findViewById(R.id.index);
        star.setOnClickListener(starListener);
        ImageView check = (ImageView) convertView.findViewById(R.id.checkbox);
        // Tags are rewritten on every bind because a recycled row may have belonged to another
        // position.
        check.setTag(groupPosition + "," + childPosition);
        star.setTag(groupPosition + "," + childPosition);

        check.setOnClickListener(checkListener);
        text.setText(sections.get(groupPosition).items.get(childPosition).title);
        // Only "1" draws the filled star, whereas the star click treats every value except "0" as
        // on.
        if (sections.get(groupPosition).items.get(childPosition).active.equals("1")) {
            star.setImageResource(R.drawable.star);
        } else {
            star.setImageResource(R.drawable.star_off);
        }

        if (sections.get(groupPosition).items.get(childPosition).checked) {
            check.setImageResource(R.drawable.checked);
        } else {
            check.setImageResource(R.drawable.unchecked);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return sections.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Section ids must be numeric strings, as with the child ids.
        return Integer.parseInt(sections.get(groupPosition).id);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // The layout is chosen only when inflating, so a recycled header keeps the layout it
            // was created with.
            if (type.equals("food"))
                convertView = View.inflate(context, R.layout.food_header, null);
            else
                convertView = View.inflate(context, R.layout.exercise_header, null);


        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        TextView count = (TextView) convertView.findViewById(R.id.count);

        text.setText(sections.get(groupPosition).title);
        count.setText("" + sections.get(groupPosition).items.size());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not declared stable, even though both id methods return ids taken from the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected; the star and checkbox handle clicks through their own
        // listeners.
        return false;
    }

}
