/*
 * Shows the splash screen with its logo animations and a sound, stores the screen size and context
 * in AppHelper, and starts the registration refresh and the update check. After 4.5 seconds a
 * delayed task picks the next screen. Help opens whenever the "firstRun" preference is false or
 * absent, whatever the registration state. Otherwise Login opens when AppHelper.isRegistered is
 * false, and MainActivity when it is true. The flag and the preference are read when the timer
 * fires, not when onCreate runs.
 */
package com.solleza.benfeito;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drben.R;

public class Splash extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        versionText=(TextView)findViewById(R.id.versionNumber);
        logoImage=(ImageView)findViewById(R.id.img);
        textImage=(ImageView)findViewById(R.id.text);
        pinImage=(ImageView)findViewById(R.id.pin);
        versionText.setText("version "+AppHelper.getAppVersion(this));
        Display display = getWindowManager().getDefaultDisplay();
        // Other screens read the display size from the static AppHelper.screenSize.
        AppHelper.screenSize=new Point(display.getWidth(),display.getHeight());
        // Set before refreshRegistration and checkForUpdate are called below.
        AppHelper.appContext=this;
        AppHelper.refreshRegistration();
        AppHelper.checkForUpdate();
        playSound(this);

        final Animation logoAnimation = AnimationUtils.loadAnimation(Splash.this, R.anim.fadein);
        final Animation textAnimation = AnimationUtils.loadAnimation(Splash.this, R.anim.text);
        final Animation pinAnimation = AnimationUtils.loadAnimation(Splash.this, R.anim.pin);
        final Animation pinAnimation2 = AnimationUtils.loadAnimation(Splash.this, R.anim.pin2);
        logoImage.startAnimation(logoAnimation);
        textImage.startAnimation(textAnimation);
        pinImage.startAnimation(pinAnimation);
        // The pin runs pinAnimation and then pinAnimation2, chained from pinAnimation's end.
        pinAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pinImage.startAnimation(pinAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Fires once after 4500 ms. Every branch finishes the splash, so back navigation cannot
        // return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!AppHelper.isRegistered)
                {
                    if(!AppHelper.prefs.getBoolean("firstRun",false))
                    {
                        Intent intent = new Intent(Splash.this,  Help.class);
                        // The help screen receives AppHelper.lastAuthResponse as "options", read
                        // when the timer fires.
                        intent.putExtra("options", AppHelper.lastAuthResponse);
                        startActivity(intent);
                        finish();
                    }
                    else{
                        Intent intent = new Intent(Splash.this,Login.class);
                        // The login screen receives AppHelper.price under "price".
                        intent.putExtra("price", AppHelper.price);
                        startActivity(intent);
                        finish();
                    }
                }
                else {
                    if (!AppHelper.prefs.getBoolean("firstRun", false)) {
                        Intent intent = new Intent(Splash.this, Help.class);
                        intent.putExtra("options", AppHelper.lastAuthResponse);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        },4500L);
    }


    TextView versionText;
    ImageView logoImage,textImage,pinImage;
    /**
     * Kept as a field so the prepared listener can reach the same player.
     */
    private MediaPlayer player;
    /**
     * create() returns a prepared player, so it is started at once. The player is released when
     * playback completes. Any exception is printed and ignored, so a sound failure does not stop
     * the splash.
     */
    public void playSound(Context context) {
            try {
                player = MediaPlayer.create(context, R.raw.sound);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        player.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Releases the instance passed to the callback once playback ends.
                        mediaPlayer.release();
                    }
                });
                player.setLooping(false);
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
