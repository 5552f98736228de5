/*
 * Integer error codes for ad loading; LauncherAdActivity.show returns 0 on success.
 */
package zuga.com.bainu.ad.sdk;

public interface ErrorConstants {

    int ACTIVITY_INVALIDATE = 1;

    int LAUNCHER_AD_IN_SILENCE_TIME = 2;

    int NOT_FOUND_LAUNCHER_AD = 3;

    int LAUNCHER_AD_NOT_CACHED = 4;

    int NOT_FOUND_NATIVE_AD = 5;

}
