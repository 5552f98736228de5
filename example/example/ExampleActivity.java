/*
 * Sets up a single screen whose root FrameLayout receives a native ad view once the SDK delivers
 * an ad. onCreate initialises AdLoader with app credentials and a user profile. It then starts a
 * launcher ad load and a native ad load for AD_POSITION. The native load reports back to
 * onNativeAdLoaded on this activity, which builds icon, text and media views, registers them with
 * a NativeAdView and attaches it to the root. LoggingListener writes every generic ad callback
 * under TAG, so a runner can read them back from the log.
 */
package example;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;
import zuga.com.bainu.ad.sdk.bean.User;
import zuga.com.bainu.ad.sdk.listener.AdListener;
import zuga.com.bainu.ad.sdk.listener.NativeAdListener;
import zuga.com.bainu.ad.sdk.view.AdMediaView;
import zuga.com.bainu.ad.sdk.view.NativeAdView;

/** The one screen of an example host app: a launcher ad at start and a native ad on the page. */
public class ExampleActivity extends Activity implements NativeAdListener {
    public static final String TAG = "ExampleApp";
    /**
     * ExampleRunner uses the same constant as the key for the native ad it serves, so the position
     * asked for and the position served always match.
     */
    public static final String AD_POSITION = "home-banner";

    /**
     * Public so a runner can make it visible and click it; it stays null until onNativeAdLoaded
     * runs.
     */
    public NativeAdView nativeAdView;
    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);

        // Runs on every onCreate, ahead of the two loaders, so a second start of the activity
        // initialises again; the user profile carries only a gender value of 1.
        AdLoader.init(getApplication(), "example-app-id", "example-app-key",
                new User.Builder().setGender(1).build());
        // The silence time is 30000 ms. Each load gets its own LoggingListener label, so the two
        // ads' callbacks can be told apart in the log.
        AdLoader.forLauncherAd(this).setSilenceTime(30_000)
                .withAdListener(new LoggingListener("launcher")).build().load();
        AdLoader.forNativeAd(this).setAdPosition(AD_POSITION).withNativeAdListener(this)
                .withAdListener(new LoggingListener("native")).build().load();
    }

    @Override
    public void onNativeAdLoaded(UnifiedNativeAd ad) {
        Log.i(TAG, "native onNativeAdLoaded: " + ad.getAdvertiser() + ", " + ad.getBody());
        // an app loads the icon and media urls with its own image loader; a placeholder until then
        ImageView icon = new ImageView(this);
        icon.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        icon.setContentDescription(ad.getIcon());
        TextView headline = new TextView(this);
        headline.setText(ad.getAdvertiser());
        TextView body = new TextView(this);
        body.setText(ad.getBody());
        ImageView image = new ImageView(this);
        image.setImageDrawable(new ColorDrawable(Color.DKGRAY));
        image.setContentDescription(ad.getMedia());
        AdMediaView media = new AdMediaView(this).setImageView(image);
        // The image is sized in pixels to the creative's width and height, for example 48 by 32
        // for the ad ExampleRunner serves.
        media.addView(image, ad.getWidth(), ad.getHeight());

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // A fixed 48 by 48 pixels, whatever the screen density.
        column.addView(icon, 48, 48);
        column.addView(headline);
        column.addView(body);
        column.addView(media);
        // Each role view is registered on the NativeAdView, and the column holding them is added
        // as its child before setNativeAd hands it the ad.
        nativeAdView = new NativeAdView(this).setIconView(icon).setHeaderLineView(headline)
                .setBodyView(body).setMediaView(media);
        nativeAdView.addView(column);
        nativeAdView.setNativeAd(ad);
        // A new NativeAdView is built and added on each call, so a second loaded ad would be
        // stacked over the first inside the FrameLayout.
        root.addView(nativeAdView);
    }

    @Override
    public void onMediaViewClick(View mediaView, UnifiedNativeAd ad) {
        Log.i(TAG, "native onMediaViewClick");
    }

    /** Logs each callback of one ad in one line. */
    static class LoggingListener implements AdListener {
        /**
         * The label put in front of every log line, such as "launcher" or "native".
         */
        final String ad;

        LoggingListener(String ad) {
            this.ad = ad;
        }

        @Override public void onAdClicked() { Log.i(TAG, ad + " onAdClicked"); }
        @Override public void onAdShow() { Log.i(TAG, ad + " onAdShow"); }
        @Override public void onAdClosed() { Log.i(TAG, ad + " onAdClosed"); }
        @Override public void onAdFailedToLoad(int errorCode) { Log.i(TAG, ad + " onAdFailedToLoad " + errorCode); }
    }
}
