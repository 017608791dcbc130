/*
 * Shows one exercise in a three-page pager with detail, image and video tabs, where pages 0, 1 and
 * 2 match those tabs in that order. A tab tap and a swipe both end in the same handler: a tap
 * calls it directly, and a swipe reaches it through onPageSelected with a null view. Each handler
 * clears every tab through resetTabs, marks its own tab with selectTab, then moves the pager.
 */
package com.solleza.benfeito;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drben.R;

public class Exercise extends FragmentActivity {
    private ViewPager pager;
    private ExercisePagerAdapter pagerAdapter;

    TextView detailTab,imageTab,videoTab;
    View detailSelector,imageSelector,videoSelector;

    /**
     * Hides every selector bar and grays every tab label; it must run before selectTab, or two
     * tabs could show as selected.
     */
    private void resetTabs(){
        videoSelector.setVisibility(View.GONE);
        imageSelector.setVisibility(View.GONE);
        detailSelector.setVisibility(View.GONE);
        imageTab.setTextColor(getResources().getColor(R.color.mytext_gray));
        detailTab.setTextColor(getResources().getColor(R.color.mytext_gray));
        videoTab.setTextColor(getResources().getColor(R.color.mytext_gray));
    }

    private void selectTab(View v,TextView tv){
        v.setVisibility(View.VISIBLE);
        tv.setTextColor(getResources().getColor(R.color.black2));
    }


    public void back(View view) {
        finish();
    }

    public void detail(View view) {
        resetTabs();
        selectTab(detailSelector,detailTab);
        pager.setCurrentItem(0);
    }

    public void image(View view) {
        resetTabs();
        selectTab(imageSelector,imageTab);
        pager.setCurrentItem(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exercise);
        AppHelper.applyFonts((ViewGroup)findViewById(R.id.root));
        pager=(ViewPager)findViewById(R.id.pager);
        String id=getIntent().getStringExtra("id");
        TextView tv=(TextView)findViewById(R.id.title);
        tv.setText(getIntent().getStringExtra("title"));
        // The "id" extra is handed to the pager adapter together with the support fragment
        // manager.
        pagerAdapter=new ExercisePagerAdapter(getSupportFragmentManager(),id);
        imageTab=(TextView)findViewById(R.id.image);
        videoTab=(TextView)findViewById(R.id.video);
        detailTab=(TextView)findViewById(R.id.detail);
        detailSelector=findViewById(R.id.selectdetail);
        imageSelector=findViewById(R.id.selectimage);
        videoSelector=findViewById(R.id.selectvideo);
        pager.setAdapter(pagerAdapter);
        // keep the tab highlight in sync with the swiped page
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position){
                    case 0:
                        // The handlers never read their view argument, so null is passed; the
                        // handler's setCurrentItem then targets the page already showing.
                        detail(null);
                        break;
                    case 1:
                        image(null);
                        break;
                    case 2:
                        video(null);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared AppHelper.appContext at this activity each time it comes back to the
        // foreground.
        AppHelper.appContext=this;
    }

    public void video(View view) {
        resetTabs();
        selectTab(videoSelector,videoTab);
        pager.setCurrentItem(2);
    }
}
