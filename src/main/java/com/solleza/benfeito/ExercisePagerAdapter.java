/*
 * Supplies the three pages for one exercise, each a new fragment whose arguments carry the
 * exercise id under the key id.
 */
package com.solleza.benfeito;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** Pages 0, 1 and 2: the exercise's text, frame animation and video. */
public class ExercisePagerAdapter extends FragmentPagerAdapter {
    private final String id;

    public ExercisePagerAdapter(FragmentManager fm, String id) {
        super(fm);
        this.id = id;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == 0) {
            fragment = new ExerciseTextFragment();
        } else if (position == 1) {
            fragment = new ExerciseImageFragment();
        } else {
            // Every position from 2 upward gets the video page.
            fragment = new ExerciseVideoFragment();
        }
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
