/*
 * Entry point of the ad SDK. init stores the Application in a static field and passes the app id,
 * key and user to AdSessionManager. It must run before getApp, which throws otherwise and is used
 * across the SDK for preferences and broadcasts. forLauncherAd and forNativeAd return builders; a
 * builder holds the listener and the activity reference and creates a loader whose load() starts
 * the work.
 */
package zuga.com.bainu.ad.sdk;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import ad.cache.AdSessionManager;
import zuga.com.bainu.ad.sdk.adloader.LauncherAdLoader;
import zuga.com.bainu.ad.sdk.adloader.NativeAdLoader;
import zuga.com.bainu.ad.sdk.bean.User;
import zuga.com.bainu.ad.sdk.listener.AdListener;

public abstract class AdLoader {

    public static Application app;

    public static void init(Application app,
                            @NonNull String appId,
                            @NonNull String appKey,
                            User user) {
        AdLoader.app = app;
        AdSessionManager.getInstance().configure(appId, appKey, user);
    }

    public static Application getApp() {
        if (app != null) {
            return app;
        } else {
            throw new RuntimeException("please call AdLoader#init() first!");
        }
    }

    public abstract void load();

    public static LauncherAdLoader.Builder forLauncherAd(Activity activity) {
        return new LauncherAdLoader.Builder(activity);
    }

    public static NativeAdLoader.Builder forNativeAd(Activity activity) {
        return new NativeAdLoader.Builder(activity);
    }

    public static abstract class Builder {

        public AdListener adListener;

        /**
         * A WeakReference keeps the builder and its loader from holding a closed Activity in
         * memory; get() can return null once the activity has been collected.
         */
        public final WeakReference<Activity> activityRef;

        public Builder(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Returns this so calls can be chained before build().
         */
        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdListener getAdListener() {
            return this.adListener;
        }

        public WeakReference<Activity> getActivity() {
            return this.activityRef;
        }

        public abstract AdLoader build();
    }

}
