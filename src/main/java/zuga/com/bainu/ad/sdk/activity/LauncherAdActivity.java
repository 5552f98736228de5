/*
 * Full-screen launcher ad screen. The static show method enforces a silence period kept in
 * preferences, records the show time and starts the activity with the ad and a load hash code.
 * onCreate checks the extras and finds the cached media file. It then either decodes an image off
 * the main thread or sizes a video to cover the screen, schedules finishRunnable after the
 * creative duration and submits AdShowRunnable. A click opens the ad URL and broadcasts
 * "bainu-ad-click-<hash>"; onDestroy releases playback and broadcasts
 * "bainu-ad-activity-destroy-<hash>". Both broadcasts are limited to the app's own package.
 */
package zuga.com.bainu.ad.sdk.activity;

import app.ad.launcher.AdShowRunnable;
import app.ad.launcher.ImageDecoder;
import app.ad.launcher.TokenCheckRunnable;
import app.ad.launcher.VideoPreparedListener;
import app.ad.model.Advertisement;
import app.ad.model.VideoAd;
import app.ad.support.AdCache;
import app.ad.support.AdPrefs;
import app.ad.support.AdReporter;
import app.ad.support.DeviceInfo;
import app.net.request.TaskExecutor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.ErrorConstants;
import zuga.com.bainu.ad.sdk.R;

public class LauncherAdActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created on the main thread with the activity, so finishRunnable and showImageRunnable run on
     * the UI thread.
     */
    public final Handler handler = new Handler();
    public final AdReporter reporter = new AdReporter();

    public ImageView launcherImage;
    public VideoView launcherVideo;
    public View closeAd;
    public View volumeButton;
    /**
     * Read by showImageRunnable, which ignores a null or recycled bitmap.
     */
    public Bitmap launcherBitmap;

    /**
     * Identifies the load that opened this screen and is appended to the broadcast action names,
     * so only receivers for the same load react.
     */
    public int adLoadHashCode;
    public Advertisement<VideoAd> launcherAd;
    /**
     * Stays null until assigned elsewhere; until then the volume button does nothing. It is
     * released in onDestroy.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Returns 0 on success or an ErrorConstants code. The show time is saved before the activity
     * starts, so the silence window counts from this call even if onCreate then exits early.
     * Example: with a silence time of 60,000 ms and a last show 30 s ago, 30,000 < 60,000, so it
     * returns 2.
     */
    public static int show(Activity activity,
                           Advertisement<VideoAd> launcherAd,
                           long launcherAdSilenceTime,
                           int adLoadHashCode) {
        if (activity == null ||
                activity.isFinishing() ||
                activity.isDestroyed()) {
            return ErrorConstants.ACTIVITY_INVALIDATE;
        }
        String lastShowTimeString = AdPrefs.getPref("launcher-ad-last-show-time", AdLoader.getApp());
        final long lastShowTime;
        if (lastShowTimeString == null) {
            lastShowTime = 0L;
        } else {
            lastShowTime = Long.parseLong(lastShowTimeString);
        }
        final long now = System.currentTimeMillis();
        if (now - lastShowTime < launcherAdSilenceTime) {
            return ErrorConstants.LAUNCHER_AD_IN_SILENCE_TIME;
        }
        AdPrefs.putPref("launcher-ad-last-show-time", String.valueOf(now), AdLoader.getApp());

        Intent intent = new Intent(activity, LauncherAdActivity.class);
        intent.putExtra("launcher-ad", launcherAd);
        // The key "ad-load-has-code" must match the one read in onCreate.
        intent.putExtra("ad-load-has-code", adLoadHashCode);
        activity.startActivity(intent);
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        adLoadHashCode = intent.getIntExtra("ad-load-has-code", 0);
        // 0 is the getIntExtra default, so it means the extra was missing and the screen closes.
        if (adLoadHashCode == 0) {
            finish();
            return;
        }

        // Draws edge to edge behind a translucent navigation bar with the status bar hidden, so
        // the creative fills the display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_laucher_ad);

        launcherImage = findViewById(R.id.launcher_image);
        launcherVideo = findViewById(R.id.launcher_video);

        closeAd = findViewById(R.id.close_ad);
        volumeButton = findViewById(R.id.ib_volume);
        closeAd.setOnClickListener(this);
        volumeButton.setOnClickListener(this);

        launcherAd = getIntent().getParcelableExtra("launcher-ad");

        if (launcherAd == null ||
                launcherAd.creative == null ||
                launcherAd.creative.url == null ||
                TextUtils.isEmpty(launcherAd.token)) {
            finish();
            return;
        }

        // The creative must already be cached: getCacheFile only computes the path and may trim
        // other entries. An ad that is not on disk closes the screen at once.
        File mediaFile = AdCache.getCacheFile(launcherAd.creative.url, this);
        if (mediaFile == null || !mediaFile.exists()) {
            finish();
            return;
        }

        int[] screenSize = DeviceInfo.getScreenSize(this);
        if (screenSize == null) {
            finish();
            return;
        }

        // The duration is in seconds, since it is multiplied by 1000 when posted; a value of 0 or
        // less falls back to 3 s.
        final int displayTime = launcherAd.creative.duration > 0 ? launcherAd.creative.duration : 3;

        closeAd.setVisibility(View.VISIBLE);

        // Type 1 is an image and type 2 a video; any other type closes the screen.
        switch (launcherAd.type) {
            case 1:
                launcherImage.setVisibility(View.VISIBLE);
                // Decodes the file on a background pool using the screen size, keeping the UI
                // thread free.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new ImageDecoder(this, mediaFile, screenSize));
                launcherImage.setOnClickListener(this);
                break;
            case 2:
                int videoWidth = launcherAd.creative.getWidth();
                int videoHeight = launcherAd.creative.getHeight();

                // Scale the video to cover the whole screen
                int width;
                int height;
                // Cover scaling uses the larger of the two scale factors, so both sides fill the
                // screen and one overflows. Example: a 1080x2400 screen and a 1920x1080 video give
                // factors of 0.5625 and 2.222, so the else branch yields a width of about 4266 and
                // a height of 2400.
                if ((float) screenSize[0] / videoWidth > (float) screenSize[1] / videoHeight) {
                    width = screenSize[0];
                    height = (int) (videoHeight * ((float) screenSize[0] / videoWidth));
                } else {
                    width = (int) (videoWidth * ((float) screenSize[1] / videoHeight));
                    height = screenSize[1];
                }

                launcherVideo.getLayoutParams().width = width;
                launcherVideo.getLayoutParams().height = height;
                launcherVideo.setVisibility(View.VISIBLE);
                launcherVideo.setVideoPath(mediaFile.getAbsolutePath());
                launcherVideo.setOnClickListener(this);
                launcherVideo.setOnPreparedListener(new VideoPreparedListener(this));
                break;
            default:
                finish();
                return;
        }

        // Auto-closes after displayTime seconds; for example, a duration of 5 posts a 5000 ms
        // delay.
        handler.postDelayed(finishRunnable, displayTime * 1000);

        TaskExecutor.executor.submit(new AdShowRunnable(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_ad) {
            // Removes the pending auto-close first so it cannot fire after this finish.
            handler.removeCallbacks(finishRunnable);
            finish();
        } else if (v.getId() == R.id.launcher_image || v.getId() == R.id.launcher_video) {
            if (launcherAd == null) {
                return;
            }
            if (isFinishing() || isDestroyed()) {
                return;
            }

            TaskExecutor.executor.submit(new TokenCheckRunnable(this));

            // 开屏广告的点击行为：打开外链地址
            String url;
            // With an empty URL the click returns without finishing or broadcasting, and the ad
            // keeps running until the timeout.
            if (!TextUtils.isEmpty(launcherAd.url)) {
                url = launcherAd.url;
            } else {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            PackageManager packageManager = AdLoader.getApp().getPackageManager();
            // Starts the link only if some activity can handle it, which avoids
            // ActivityNotFoundException; the broadcast and finish still happen either way.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            if (!resolveInfoList.isEmpty()) {
                startActivity(intent);
            }
            handler.removeCallbacks(finishRunnable);
            // setPackage makes the broadcast explicit, so only this app receives the click and its
            // token.
            Intent clickIntent = new Intent("bainu-ad-click-" + adLoadHashCode);
            clickIntent.setPackage(AdLoader.getApp().getPackageName());
            clickIntent.putExtra("bainu-ad-token", launcherAd.token);
            AdLoader.getApp().sendBroadcast(clickIntent);
            finish();
        } else if (v.getId() == R.id.ib_volume) {
            if (this.mediaPlayer == null) {
                return;
            }
            // A selected button means sound on, so the toggle switches between full volume and
            // mute. Any exception from setVolume is ignored.
            boolean selected = !volumeButton.isSelected();
            volumeButton.setSelected(selected);
            if (selected) {
                try {
                    mediaPlayer.setVolume(1, 1);
                } catch (Exception ignore) { }
            } else {
                try {
                    mediaPlayer.setVolume(0, 0);
                } catch (Exception ignore) { }
            }
        }
    }

    /**
     * Checks that the activity is still alive and the bitmap still valid, because it can run after
     * the screen has started closing.
     */
    public final Runnable showImageRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            if (launcherBitmap == null || launcherBitmap.isRecycled()) {
                return;
            }
            launcherImage.setImageBitmap(launcherBitmap);
        }
    };

    public final Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };

    /**
     * Leaving the screen, including by opening the ad's link, ends the ad for good; it is not
     * resumed.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(finishRunnable);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(showImageRunnable);
        if (launcherVideo != null && launcherVideo.isPlaying()) {
            launcherVideo.stopPlayback();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Sent on every destroy, including early exits from onCreate, so the loader with the
        // matching hash always learns the screen is gone.
        Intent destroyEventIntent = new Intent("bainu-ad-activity-destroy-" + adLoadHashCode);
        destroyEventIntent.setPackage(AdLoader.getApp().getPackageName());
        AdLoader.getApp().sendBroadcast(destroyEventIntent);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after finish to suppress the exit animation.
        overridePendingTransition(0, 0);
    }
}
