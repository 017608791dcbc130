/*
 * Plays the video of one post, whose id comes in the "id" extra. It uses the local file if that
 * has been downloaded, and streams from the post's URL otherwise. loadPost reads the post's title,
 * video and active columns, picks the source and restarts the player. onDownloaded calls loadPost
 * again, so a finished download switches playback to the local file. The streaming flag decides
 * whether onError shows a hint to download first. share opens the current video in an external
 * viewer, and download and index toggle the post's download and active state through AppHelper.
 */
package com.solleza.benfeito;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuView;
import com.drben.R;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.File;

public class VideoBlog extends BaseActivity implements MediaPlayer.OnErrorListener,DownloadListener {
    FullscreenVideoLayout videoLayout;
    TextView titleText;
    String postId;
    Uri videoUri;
    String activeState;
    /**
     * True when the current source is the remote URL. onError only shows its hint in that case.
     */
    boolean streaming;
    MaterialMenuView sideMenuIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_page);
        sideMenuIcon = (MaterialMenuView) findViewById(R.id.sidemenuIcon);
        sideMenuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoLayout = (FullscreenVideoLayout) findViewById(R.id.videoView);
        titleText=(TextView)findViewById(R.id.title);
        postId=getIntent().getStringExtra("id");
        loadPost();
        AppHelper.applyFonts((ViewGroup) findViewById(R.id.root));
    }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if(streaming){
            AppHelper.showDialog("خطا", "اگر در پخش فیلم به صورت انلاین مشکل دارید، ابتدا آن را دانلود کرده سپس مشاهده کنید.", "بستن");
        }
        // Returning false reports the error as not handled, as defined by
        // MediaPlayer.OnErrorListener.
        return false;
    }
    public void share(View v){
        // Opens videoUri as "video/mp4" in another app, whether it points to the local file or the
        // remote URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
        intent.setDataAndType(videoUri, "video/mp4");
        startActivity(intent);
    }
    private void loadPost(){
        Cursor c=AppHelper.rawQuery("select title,video,active from posts where id =?", new String[] {postId});
        // With no matching post, the title and the player are left untouched.
        if(c.moveToNext()){
            titleText.setText(c.getString(0));
            activeState=c.getString(2);
            String videoUrl= AppHelper.asText(c.getString(1));
            // The file name comes from the URL's hashCode, so the same URL always maps to the same
            // path. The hash may be negative, which gives a name starting with a minus sign.
            String localPath=AppHelper.downloadDir+videoUrl.hashCode()+".mp4";
            File file=new File(localPath);

            videoLayout.setOnErrorListener(this);
            if(file.exists()){
                streaming=false;
                videoUri=Uri.fromFile(file);
            } else{
                streaming=true;
                videoUri= Uri.parse(videoUrl);
            }
            // Any failure while resetting, setting or starting the player is printed and ignored,
            // and the screen stays open.
            try {
                videoLayout.reset();
                videoLayout.setVideoURI(videoUri);
                videoLayout.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
    }
    @Override
    public void onDownloaded(File file) {
        // Reloading after a download finds the new file, which sets streaming to false and plays
        // the video locally.
        loadPost();
    }
    public void download(View v){
        AppHelper.toggleVideoDownload(postId);
    }
    public void index(View v){
        // Keeps the active state that AppHelper.togglePostActive returns after the toggle.
        activeState=AppHelper.togglePostActive(postId);
    }
}
