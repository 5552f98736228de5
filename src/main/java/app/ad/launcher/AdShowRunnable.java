/*
 * Runs once a launcher ad is shown. It broadcasts the show event with the ad token, reports an
 * exposure, writes null for the "launcher-ad" preference and then asks LauncherAdManager for the
 * next launcher ad.
 */
package app.ad.launcher;

import android.content.Intent;

import ad.cache.LauncherAdManager;
import app.ad.support.AdPrefs;
import zuga.com.bainu.ad.sdk.AdLoader;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class AdShowRunnable implements Runnable {

    public final LauncherAdActivity activity;

    public AdShowRunnable(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The action includes adLoadHashCode, so only receivers registered for this load get it;
        // setPackage keeps it inside the app.
        Intent adShowIntent = new Intent("bainu-ad-show-" + activity.adLoadHashCode);
        adShowIntent.setPackage(AdLoader.getApp().getPackageName());
        adShowIntent.putExtra("bainu-ad-token", activity.launcherAd.token);
        AdLoader.getApp().sendBroadcast(adShowIntent);

        // The exposure is reported with the same token that went into the broadcast extra.
        activity.reporter.reportExposure(activity.launcherAd.token);
        AdPrefs.putPref("launcher-ad", null, AdLoader.getApp());

        LauncherAdManager.INSTANCE.fetchLauncherAd();
    }
}
