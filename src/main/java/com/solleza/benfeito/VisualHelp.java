/*
 * Shows swipeable help slides fetched from the server's help endpoint as a JSON array, each slide
 * with a title and an image URL. onCreate finds the views, then a background thread downloads the
 * array and sizes slideIds and the dot color arrays to its length. Only after that does it return
 * to the UI thread to attach the pager adapter, the page listener and the button handlers.
 * slideIds supplies only the slide count, and the adapter, dots and buttons all read its length,
 * so none of them may run before the download finishes. With no network, onCreate returns early
 * and no slides appear.
 */
package com.solleza.benfeito;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drben.R;
import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;

public class VisualHelp extends BaseActivity {

    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt on every page change by updateDots, with one text bullet per slide.
     */
    private TextView[] dots;
    private int[] slideIds;
    private Button skipButton;
    private Button nextButton;
    JSONArray slides = null;
    /**
     * Per-page colors indexed by the selected page rather than by dot; every entry holds the same
     * white, and inactiveDotColors the same light grey.
     */
    int[] activeDotColors;
    int[] inactiveDotColors;

    private void closeHelp() {
        finish();
    }

    /**
     * Clears the dots row and redraws every bullet in the page's inactive color, then gives the
     * bullet at page its active color. With zero slides no dot is highlighted, and page must be
     * below slideIds.length.
     */
    private void updateDots(int page) {

        dots = new TextView[slideIds.length];
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(inactiveDotColors[page]);

            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[page].setTextColor(activeDotColors[page]);
    }

    public class SlidePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return slideIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            // Inflates the slide without attaching it, because addView below attaches it and
            // ViewPager expects instantiateItem to do that.
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View slide = inflater.inflate(R.layout.slide, container, false);

            AppHelper.applyFonts((ViewGroup) slide);

            TextView textTitle = (TextView) slide.findViewById(R.id.text);
            ImageView image = (ImageView) slide.findViewById(R.id.image);
            // A JSON failure for this page is logged and the slide is still added with whatever
            // text and image it has, so the pager keeps its count.
            try {
                textTitle.setText(AppHelper.optJsonString(slides.getJSONObject(page), "title"));
                Log.e("tag", "instantiateItem: " + AppHelper.optJsonString(slides.getJSONObject(page), "image") );
                Picasso.with(VisualHelp.this)
                        .load(AppHelper.optJsonString(slides.getJSONObject(page), "image"))
                        .placeholder(R.drawable.icon)
                        .into(image);
            }catch (Exception e){
                e.printStackTrace();
            }

            container.addView(slide);
            return slide;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated slide is itself the page key returned by instantiateItem, so an
            // identity comparison matches view and page.
            return view == object;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int page) {
            updateDots(page);
            // On the last slide the next button changes to a close label and skip is hidden; with
            // 4 slides, page 3 is the last.
            if (page == slideIds.length - 1) {
                nextButton.setText("بستن");
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText("بعدی");
                skipButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageScrolled(int page, float percent, int pixels) {}
        @Override
        public void onPageScrollStateChanged(int page) {}
    };

    /**
     * Current page plus step; with 4 slides on page 3, positionAfter(1) gives 4, which the next
     * button treats as past the end and closes the screen.
     */
    private int positionAfter(int step) {
        return viewPager.getCurrentItem() + step;
    }

    private void applyTransparentStatusBar() {
        // setStatusBarColor exists only from Lollipop on, and the window must draw system bar
        // backgrounds for the color to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = getWindow().getDecorView();
            // Lets the content draw under the status bar, which is made transparent once the
            // slides load.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_welcome);

        AppHelper.applyFonts((ViewGroup)findViewById(R.id.root));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        if (!AppHelper.checkNetworkAvailable(this, true))
            return;

        AppHelper.toggleProgressDialog(true);

        // The network request runs off the UI thread, and view work is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String result = HttpRequest.get(AppHelper.baseUrl + "help").body();

                    VisualHelp.this.slides = new JSONArray(result);
                    // Sized before runOnUiThread posts, so the adapter and dots see the final
                    // length.
                    slideIds = new int[VisualHelp.this.slides.length()];

                    activeDotColors = new int[slideIds.length];
                    inactiveDotColors = new int[slideIds.length];

                    for (int i = 0; i < slideIds.length; ++i) {
                        activeDotColors[i] = Color.parseColor("#ffffff");
                        inactiveDotColors[i] = Color.parseColor("#cccccc");
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateDots(0);
                            applyTransparentStatusBar();
                            pagerAdapter = new SlidePagerAdapter();
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.addOnPageChangeListener(pageChangeListener);
                            skipButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    closeHelp();
                                }
                            });
                            nextButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    int next = positionAfter(1);
                                    if (next < slideIds.length)
                                        viewPager.setCurrentItem(next);
                                    else
                                        closeHelp();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // A failed request or bad JSON shows a message and leaves the pager without an
                    // adapter; the progress dialog is hidden after either outcome.
                    AppHelper.showMessage("اشکالی در اتصال به سرور وجود دارد.");
                }
                AppHelper.toggleProgressDialog(false);
            }
        }).start();
    }
}
