/*
 * Two-tab list screen over the posts and categories tables. onCreate reads two category types, the
 * tab titles, a category and the detail flag from the intent. loadItems then queries by
 * currentType and refills one BlogItem list behind BlogListAdapter. The tab handlers change
 * currentType and the adapter's type before reloading. In category mode the rows are categories
 * with their post counts; in detail mode they are the posts of one category, and the second tab
 * shows only active posts.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drben.R;

import java.util.ArrayList;

public class Blogs extends BaseActivity {
    TextView moviesTab, essaysTab;
    ListView listView;
    ArrayList<BlogItem> items;
    BlogListAdapter adapter;
    /**
     * Read once in onCreate; it decides both the queries and what the two tabs switch between.
     */
    boolean detailMode = false;
    /**
     * essayType comes from type1 and movieType from type2. baseType stays type1 and is the
     * category type used in detail mode, while currentType is the value the tabs change.
     */
    String movieType, essayType, currentType, baseType, category;
    private TextView titleView;

    // detail mode lists the posts of one category, otherwise the categories with their post counts
    private void loadItems() {
        Cursor c;
        if (detailMode) {
            // In detail mode currentType acts as a filter: "index" keeps only posts with active=1.
            // Any other value, including the initial type1 value, lists all posts of the category.
            if (currentType.equals("index"))
                c = AppHelper.rawQuery("select posts.title,posts.active,posts.id,posts.image,categories.id,categories.image from posts join categories on catid=categories.id where categories.title=?  and categories.type=? and posts.active=1 ", new String[]{category, baseType});
            else
                c = AppHelper.rawQuery("select posts.title,posts.active,posts.id,posts.image,categories.id,categories.image from posts join categories on catid=categories.id where categories.title=?  and categories.type=? ", new String[]{category, baseType});
        } else
            c = AppHelper.rawQuery("select categories.title,count(*),categories.id,categories.image,categories.id,categories.image from posts join categories on catid=categories.id where categories.type=? group by categories.id order by categories.id desc", new String[]{currentType});

        // The same list object is cleared and refilled, because the adapter keeps it and is only
        // notified after the first load.
        if (items == null)
            items = new ArrayList<>();
        else
            items.clear();
        while (c.moveToNext()) {
            BlogItem newitem = new BlogItem();
            newitem.title = c.getString(0);
            // A null active flag becomes "0"; count(*) in category mode is never null.
            newitem.value = (c.getString(1) != null) ? c.getString(1) : "0";
            newitem.image = c.getString(3);
            newitem.categoryId = c.getString(4);
            newitem.categoryImage = c.getString(5);
            if (newitem.image != null && newitem.image.length() > 0) {
                newitem.image = AppHelper.asText(newitem.image);
                // Spaces are percent-encoded, e.g. "a b.jpg" becomes "a%20b.jpg".
                newitem.image = newitem.image.replaceAll(" ", "%20");
            }
            if (newitem.categoryImage != null && newitem.categoryImage.length() > 0) {
                newitem.categoryImage = AppHelper.asText(newitem.categoryImage);
                newitem.categoryImage = newitem.categoryImage.replaceAll(" ", "%20");
            }
            newitem.id = c.getString(2);

            items.add(newitem);
        }
        c.close();
        // type and articleMode are set only when the adapter is made; essays and movies update
        // type themselves before calling loadItems.
        if (adapter == null) {
            adapter = new BlogListAdapter(this, R.layout.blog_list_item, items);
            if (detailMode)
                adapter.type = baseType;
            else
                adapter.type = currentType;
            adapter.articleMode = detailMode;
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void essays(View v) {
        View selectEssay = findViewById(R.id.selectEssay);
        // findViewById can return null here, so each indicator is toggled only when it is found.
        if (selectEssay != null)
            selectEssay.setVisibility(View.VISIBLE);
        View selectMovie = findViewById(R.id.selectmovie);
        if (selectMovie != null)
            selectMovie.setVisibility(View.GONE);
        moviesTab.setTextColor(getResources().getColor(R.color.mytext_gray_light));
        essaysTab.setTextColor(getResources().getColor(R.color.black2));
        // In detail mode this tab lists every post of the category ("all") and the adapter keeps
        // the category type; otherwise it lists type1 categories.
        if (detailMode) {
            currentType = "all";
            adapter.type = baseType;
        } else {
            currentType = essayType;
            adapter.type = currentType;
        }
        loadItems();
    }

    public void movies(View v) {

        View selectEssay = findViewById(R.id.selectEssay);
        if (selectEssay != null)
            selectEssay.setVisibility(View.GONE);
        View selectMovie = findViewById(R.id.selectmovie);
        if (selectMovie != null)
            selectMovie.setVisibility(View.VISIBLE);
        essaysTab.setTextColor(getResources().getColor(R.color.mytext_gray_light));
        moviesTab.setTextColor(getResources().getColor(R.color.black2));
        // In detail mode "index" limits the list to active posts; otherwise this tab lists type2
        // categories.
        if (detailMode) {
            currentType = "index";
            adapter.type = baseType;
        } else {
            currentType = movieType;
            adapter.type = currentType;
        }
        loadItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blogs2);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));
        moviesTab = (TextView) findViewById(R.id.movies);
        essaysTab = (TextView) findViewById(R.id.essays);

        // Precondition: without type1 the type fields stay null, and loadItems' queries use them.
        if (getIntent().hasExtra("type1")) {
            essayType = getIntent().getStringExtra("type1");
            currentType = essayType;
            baseType = essayType;
            movieType = getIntent().getStringExtra("type2");
            category = getIntent().getStringExtra("category");
        }
        this.essaysTab.setText(getIntent().getStringExtra("title1"));
        this.moviesTab.setText(getIntent().getStringExtra("title2"));
        // Read before the first loadItems, which picks its query by this mode.
        detailMode = getIntent().getBooleanExtra("detail", false);

        listView = (ListView) findViewById(R.id.list);
        loadItems();
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }
}
