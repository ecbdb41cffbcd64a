/*
 * Shows a splash image for a fixed delay and then moves on to the login screen. Orientation is
 * locked before the layout is set, landscape when the isTablet resource is true and portrait
 * otherwise. The image description comes from the JSON stored by CarouselStorage. Glide loads it
 * from a local file when a non-empty one exists, and otherwise from its URL, with the bundled
 * back_splash drawable as placeholder and error image. A Timer fires once after 1500 ms and starts
 * the login activity on the UI thread.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.docentes.models.ImageVo;
import com.dravirio.docentes.storage.CarouselStorage;
import com.dravirio.docentes.util.FileUtil;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    private static final long SPLASH_SCREEN_DELAY = 1500;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean showLogin = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView, so the layout is inflated for the locked orientation.
        if(getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_splash);

        ImageView imageView = (ImageView) findViewById(R.id.id_image_view_splash);

        // Nothing is loaded when the stored JSON yields no image or the image has no URL, and the
        // view keeps its layout content.
        ImageVo splashImage = ImageVo.fromJson(CarouselStorage.getInstance(getApplicationContext()).getImagesSplashJson());

        if(splashImage != null && splashImage.getUrl() != null) {
            String fileName = FileUtil.getFileName(splashImage.getUrl().trim());
            File fileImage = FileUtil.getFileImage(fileName);
            // Uses the local copy only when it exists and has more than zero bytes. Otherwise it
            // falls back to fetching the URL.
            if (fileImage != null && fileImage.exists() && fileImage.length() > 0) {
                Glide.with(getApplicationContext()).load(new File(fileImage.getPath())).asBitmap()
                        .placeholder(R.drawable.back_splash).error(R.drawable.back_splash).into(imageView);
            } else {
                Glide.with(getApplicationContext()).load(splashImage.getUrl()).asBitmap()
                        .placeholder(R.drawable.back_splash).error(R.drawable.back_splash).into(imageView);
            }
        }

        // TimerTask.run executes on the Timer's own thread. Because TimerTask implements Runnable,
        // the inner task can be passed to runOnUiThread, which moves the activity start onto the
        // UI thread.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        goToLogin();
                    }
                });
            }
        };

        Timer timer = new Timer();
        // One-shot schedule: goToLogin runs once, 1500 ms after onCreate.
        timer.schedule(timerTask, SPLASH_SCREEN_DELAY);
    }

    /**
     * finish removes the splash from the back stack, so pressing back on the login screen does not
     * return here.
     */
    private void goToLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
