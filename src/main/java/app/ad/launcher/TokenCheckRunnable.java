/*
 * Reports a click for the activity's current launcher ad, and does nothing when no ad is loaded or
 * its token is empty.
 */
package app.ad.launcher;

import android.text.TextUtils;

import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class TokenCheckRunnable implements Runnable {
    public final LauncherAdActivity activity;

    public TokenCheckRunnable(LauncherAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.launcherAd == null || TextUtils.isEmpty(activity.launcherAd.token)) {
            return;
        }

        activity.reporter.reportClick(activity.launcherAd.token);
    }
}
