/*
 * Binds BlogItem rows to one of four row layouts, chosen by articleMode and by whether type is
 * "video", and sends row taps to the next screen. With articleMode off, each row is a category
 * that shows a count and opens Blogs filtered to that category. With it on, each row is a single
 * item that opens Blog or VideoBlog by id. The star and download buttons carry their row position
 * as a view tag, so the shared listeners can look up the item in items. type must be set before
 * the list is shown, because getView reads it on every call.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BlogListAdapter extends ArrayAdapter {

    /**
     * Same list handed to the ArrayAdapter superclass; getView and the listeners index it by
     * position, so rows and tags line up only while both refer to this list.
     */
    ArrayList<BlogItem> items;
    Context context;
    /**
     * Set by the caller: true shows individual entries, false shows categories with counts.
     */
    public boolean articleMode;
    public String type;

    public BlogListAdapter(Context context, int id, ArrayList items) {
        super(context, id, items);
        this.items = items;
        this.context = context;
    }

    /**
     * Maps a type key to a fixed display title for the next screen; unknown keys give the empty
     * string, and a null type would throw in the switch.
     */
    private String titleForType(String type) {
        String result = "";
        switch (type) {
            case "post": result = "مقاله ها"; break;
            case "exercise": result = "تمرینات خانگی"; break;
            case "exercise2": result = "تمرینات باشگاهی"; break;
            case "recipe": result = "دستور غذاها"; break;
            case "workout3": result = "تمرینات"; break;
            case "video": result = "فیلم ها"; break;
            case "thinner": result = "رژیم های لاغری"; break;
            case "fatter": result = "رژیم های چاقی"; break;
        }
        return result;
    }

    /**
     * Reads the row position from the tag set in getView and passes that item's id to AppHelper to
     * start or stop its download; the row is not redrawn here.
     */
    View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();

            AppHelper.toggleVideoDownload(items.get(position).id);
        }
    };

    /**
     * Stores what togglePostActive returns as the item's value, which getView compares with "1" to
     * pick the filled or empty star; notifyDataSetChanged then redraws so the icon follows.
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int)v.getTag();
            items.get(position).value = AppHelper.togglePostActive(items.get(position).id);
            notifyDataSetChanged();
        }
    };

    /**
     * Gives the share button a click handler that does nothing.
     */
    View.OnClickListener placeholderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from a fresh layout.
        View v = null;

        // articleMode picks item rows or category rows, and type "video" picks the movie variant
        // of each.
        if (articleMode) {
            if (!type.equals("video")) {
                v = View.inflate(context, R.layout.essay_list_item, null);
            } else {
                v = View.inflate(context, R.layout.movie_list_item2, null);
            }
        } else {
            if (!type.equals("video")) {
                v = View.inflate(context, R.layout.blog_list_item, null);
            } else {
                v = View.inflate(context, R.layout.movie_list_item, null);
            }
        }

        AppHelper.applyFonts((ViewGroup) v);

        if (articleMode) {
            if (!type.equals("video")) {
                TextView title = (TextView) v.findViewById(R.id.text);

                ImageView index = (ImageView)v.findViewById(R.id.index);

                // The position tag is how the shared favoriteListener finds which item was tapped.
                index.setTag(position);
                index.setOnClickListener(favoriteListener);

                title.setText(items.get(position).title);

                Log.e("ContentValues", "getView: " + items.get(position).id);

                // value holds "1" for a starred item, and any other value shows the empty star; a
                // null value would throw here.
                if (items.get(position).value.equals("1")) {
                    index.setImageResource(R.drawable.star);
                } else {
                    index.setImageResource(R.drawable.star_off);
                }

            } else {
                TextView title = (TextView) v.findViewById(R.id.text);
                ImageView image = (ImageView)v.findViewById(R.id.image);
                TextView time = (TextView) v.findViewById(R.id.time);
                TextView date = (TextView) v.findViewById(R.id.date);
                View share = v.findViewById(R.id.share);
                View download = v.findViewById(R.id.download);
                ImageView index = (ImageView)v.findViewById(R.id.index);

                if (items.get(position).value.equals("1")) {
                    index.setImageResource(R.drawable.star);
                } else {
                    index.setImageResource(R.drawable.star_off);
                }

                share.setTag(position);
                index.setTag(position);
                download.setTag(position);

                share.setOnClickListener(placeholderListener);
                download.setOnClickListener(downloadListener);
                index.setOnClickListener(favoriteListener);

                title.setText(items.get(position).title);
                time.setText(items.get(position).time);
                date.setText(items.get(position).date);

                // Uses the full image first and falls back to thumbnail when image is null or
                // empty. For example, an item with image "" and a thumbnail URL loads the
                // thumbnail, and the icon drawable shows until it arrives.
                String image_url = items.get(position).image;
                if (image_url == null || image_url.length() == 0)
                    image_url = items.get(position).thumbnail;

                Picasso.with(context)
                        .load(image_url)
                        .placeholder(R.drawable.icon)
                        .into(image);
            }
        } else {
            TextView title = (TextView) v.findViewById(R.id.text);
            TextView count = (TextView) v.findViewById(R.id.count);

            title.setText(items.get(position).title);
            // In category mode value holds a count rather than a star flag: article rows show it
            // after a label, and video rows show it followed by a line break and a label.
            if (!type.equals("video")) {
                count.setText("تعداد: " + items.get(position).value);
            }
            else {
                count.setText(items.get(position).value + "\nفیلم");
                ImageView image = (ImageView)v.findViewById(R.id.videoImage);
                // Category video rows load an image only when one is given; otherwise the layout's
                // own image stays.
                if (items.get(position).image != null && items.get(position).image.length() > 0) {
                    Picasso.with(context)
                            .load(items.get(position).image)
                            .placeholder(R.drawable.icon)
                            .into(image);
                }

            }
        }

        // Tagging the row with its position lets the click handler below read pos from the tapped
        // view.
        v.setTag(position);
        v.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int pos = (int)v.getTag();
                if (articleMode) {
                    if (!type.equals("video")) {
                        Intent this_intent = new Intent(context, Blog.class);
                        this_intent.putExtra("id", items.get(pos).id);
                        context.startActivity(this_intent);
                    } else {
                        Intent this_intent = new Intent(context, VideoBlog.class);
                        this_intent.putExtra("id", items.get(pos).id);
                        context.startActivity(this_intent);
                    }
                } else {
                    // On a category tap, Blogs opens with the current type and its title as the
                    // first tab, a fixed bookmarks tab with type "index" as the second, and the
                    // tapped row's title as the category filter.
                    Intent this_intent = new Intent(context, Blogs.class);
                    this_intent.putExtra("type1", type);
                    this_intent.putExtra("title1", titleForType(type));
                    this_intent.putExtra("title", titleForType(type));
                    this_intent.putExtra("title2", "نشان شده ها");
                    this_intent.putExtra("type2", "index");
                    this_intent.putExtra("detail", true);
                    this_intent.putExtra("category", items.get(pos).title);
                    context.startActivity(this_intent);
                }
            }
        });

        AppHelper.applyFonts((ViewGroup)v);

        return v;
    }
}
