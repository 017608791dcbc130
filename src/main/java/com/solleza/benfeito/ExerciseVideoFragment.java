/*
 * Plays a post's video, using a local copy in the download directory when one exists and streaming
 * the database URL otherwise. The download button toggles that copy: it deletes an existing file,
 * or it starts a FileDownloadTask whose callback, onDownloaded(), runs loadVideo again so playback
 * switches to the new file. The online flag records which source is playing, so playback errors
 * suggest downloading only when the video is being streamed.
 */
package com.solleza.benfeito;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.File;

public class ExerciseVideoFragment extends android.support.v4.app.Fragment implements MediaPlayer.OnErrorListener, DownloadListener {
    /**
     * Kept from onCreateView() so that onDownloaded() can rebind the same view and post.
     */
    View v;
    /**
     * True while the player is streaming the remote URL; onError() reads it.
     */
    boolean online = true;
    String id;

    /**
     * Binds the title, the download toggle and the player for post id. When no row matches, it
     * only closes the cursor.
     */
    private void loadVideo(final View v, final String id) {


        TextView title = (TextView) v.findViewById(R.id.title);
        FullscreenVideoLayout videoLayout = (FullscreenVideoLayout) v.findViewById(R.id.videoView);
        final ImageView download = (ImageView) v.findViewById(R.id.download);
        Cursor cursor = AppHelper.rawQuery("select title,video,active from posts where id =?", new String[]{id});
        if (cursor.moveToNext()) {
            title.setText(cursor.getString(0));
            final String videoUrl = AppHelper.asText(cursor.getString(1));
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local file name is the URL's hashCode plus ".mp4", so a given URL always
                    // maps to the same file. The playback check below must build the same name.
                    File dest = new File(AppHelper.downloadDir + videoUrl.hashCode() + ".mp4");
                    if (dest.exists()) {
                        dest.delete();
                        AppHelper.showMessage("removed");
                    } else {
                        FileDownloadTask task = new FileDownloadTask(getContext());
                        task.listener = ExerciseVideoFragment.this;
                        task.execute(videoUrl, dest.getAbsolutePath());
                    }
                }
            });

            File localVideo = new File(AppHelper.downloadDir + videoUrl.hashCode() + ".mp4");
            // Resets the player before giving it a new source, because this method runs again
            // after each download.
            videoLayout.reset();


            videoLayout.setOnErrorListener(this);

            Uri videoUri;
            // A local file takes priority over streaming, even when the device is online.
            if (localVideo.exists()) {
                videoUri = Uri.parse(localVideo.getAbsolutePath());
                online = false;


            } else {
                videoUri = Uri.parse(videoUrl);
                online = true;
            }
            try {
                videoLayout.setVideoURI(videoUri);
                videoLayout.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.exercise_video, container, false);
        id = getArguments().getString("id");
        AppHelper.applyFonts((ViewGroup) v);
        loadVideo(v, id);
        return v;
    }


    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Shows an error dialog suggesting the user download the video before watching it.
        if (online)
            AppHelper.showDialog("خطا", "اگر در پخش فیلم به صورت انلاین مشکل دارید، ابتدا آن را دانلود کرده سپس مشاهده کنید.", "بستن");
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call any
        // completion listener.
        return false;
    }

    @Override
    public void onDownloaded(File file) {
        // Reuses the view and id stored in onCreateView() so the same post is reloaded.
        loadVideo(v, id);
    }
}
