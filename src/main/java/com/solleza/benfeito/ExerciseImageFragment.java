/*
 * Looks up the post named by the "id" argument and animates it by loading frames named image
 * prefix, frame number and ".png" into one ImageView. A background thread drives the animation: it
 * posts each load to the UI thread, sleeps, then advances the frame. The running field is the only
 * state shared with the lifecycle, and it is the thread's only stop signal. The title comes from
 * the same row, and the detail view is hidden.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Shows an exercise as an animation by cycling numbered PNG frames every 300 ms until onPause() is
 * called.
 */
public class ExerciseImageFragment extends android.support.v4.app.Fragment {
    /**
     * Set to false by onPause(). The frame thread checks it once per frame and stops when it is
     * false. No shown code sets it back to true.
     */
    private boolean running = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_image, container, false);
        Cursor cursor = AppHelper.rawQuery("select image,text,video,title,url from posts where id=?", new String[]{getArguments().getString("id")});
        if (cursor.moveToNext()) {
            final ImageView imageView = (ImageView) v.findViewById(R.id.image);
            final String imagePrefix = AppHelper.asText(cursor.getString(0));
            // The url column is used as the frame count, so frames run from 0 to count-1. For
            // example, with 4 frames the loads go 0, 1, 2, 3, 0, and so on.
            final int count = cursor.getInt(4);
            Thread thread = new Thread(new Runnable() {
                int frame = 0;

                @Override
                public void run() {
                    while (running) {
                        // Views and Picasso must be used on the UI thread, so each load is posted
                        // there. The posted runnable reads frame when it runs, which may be after
                        // the loop has already advanced it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Offline, frames come only from Picasso's cache, and the
                                // no-internet drawable shows until a cached frame loads.
                                if (!AppHelper.isOnline(getContext())) {
                                    Picasso.with(getContext())
                                            .load(imagePrefix + frame + ".png")
                                            .networkPolicy(NetworkPolicy.OFFLINE)
                                            .placeholder(R.drawable.nointernet)

                                            .into(imageView);
                                } else
                                    Picasso.with(getContext()).load(imagePrefix + frame + ".png").into(imageView);


                            }
                        });

                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The modulo wraps back to frame 0 after the last frame.
                        frame = (frame + 1) % count;
                    }
                }
            });
            thread.start();

            TextView title = (TextView) v.findViewById(R.id.title);
            TextView detail = (TextView) v.findViewById(R.id.detail);
            detail.setVisibility(View.GONE);
            title.setText(AppHelper.asText(cursor.getString(3)));
        }
        // All columns are read before this point, because the title was set above from the
        // still-open cursor.
        cursor.close();

        AppHelper.applyFonts((ViewGroup) v);
        return v;
    }

    @Override
    public void onPause() {
        running = false;
        super.onPause();
    }



}
