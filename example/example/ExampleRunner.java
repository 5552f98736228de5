/*
 * Drives the example activity end to end under Robolectric. A local StubAdServer is loaded with a
 * launcher ad and a native ad that share one image, and its base URL is set as the ad.server
 * system property. Fine location is granted and a GPS fix is seeded. The activity is started
 * twice; the second start's next started intent builds LauncherAdActivity, which runs until it
 * finishes itself, and after that the native ad view is shown and clicked. waitForSdk follows each
 * phase so background tasks and main-looper posts settle, and at the end the logged callbacks,
 * received requests and recorded reports are printed.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import adserver.StubAdServer;
import app.net.request.TaskExecutor;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

/**
 * Runs the example app under Robolectric against the stand-in ad server: two starts of the app,
 * the launcher ad screen until it closes itself, then a click on the native ad. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(0);
        System.setProperty("ad.server", server.url(""));
        // The image is read from the classpath root; if the resource is absent, in is null and
        // readAllBytes throws a NullPointerException.
        try (InputStream in = ExampleRunner.class.getResourceAsStream("/ad.png")) {
            byte[] image = in.readAllBytes();
            server.media.put("/media/launcher.png", image);
            server.media.put("/media/native.png", image);
        }
        // Both ads expire one hour (3,600,000 ms) after now, which outlasts the run.
        long expires = System.currentTimeMillis() + 3_600_000;
        // The creative's url points back at the stub's own media path, so the image is downloaded
        // from the server set up above. A duration of 2 is what the launcher screen waits on
        // later.
        server.launcherAd = "{\"url\":\"https://example.com/launcher\",\"type\":1,\"token\":\"launcher-ad-1\","
                + "\"expireTime\":" + expires + ",\"creative\":{\"materialType\":1,\"width\":48,\"height\":32,"
                + "\"url\":\"" + server.url("/media/launcher.png") + "\",\"duration\":2}}";
        // Keyed by AD_POSITION, the position ExampleActivity asks for. The native creative also
        // needs username, headImage and bdetail, the fields ModelTest shows are required.
        server.nativeAds.put(ExampleActivity.AD_POSITION, "{\"url\":\"https://example.com/native\",\"type\":1,"
                + "\"token\":\"native-ad-1\",\"expireTime\":" + expires + ",\"creative\":{\"materialType\":1,"
                + "\"width\":48,\"height\":32,\"url\":\"" + server.url("/media/native.png") + "\","
                + "\"username\":\"Example Shop\",\"headImage\":\"" + server.url("/media/native.png") + "\","
                + "\"bdetail\":\"Fresh bread every morning\"}}");

        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission and setting a non-zero fix at longitude 111.65, latitude 40.82
        // lets a location lookup return a value rather than null.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(111.65);
        location.setLatitude(40.82);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        // setup runs create, start and resume. waitForSdk must then finish before teardown so the
        // loads started in onCreate complete.
        ActivityController<ExampleActivity> firstStart = Robolectric.buildActivity(ExampleActivity.class).setup();
        waitForSdk();
        firstStart.pause().stop().destroy();

        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Robolectric records started activities but does not launch them, so the launcher screen
        // is built from the second start's intent.
        ActivityController<LauncherAdActivity> launcher = Robolectric.buildActivity(
                LauncherAdActivity.class, shadowOf(example).getNextStartedActivity()).setup();
        // Advances the main looper 100 ms at a time until the screen finishes on its own timer.
        // With duration 2 (2000 ms) that takes about 20 steps.
        while (!launcher.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        launcher.pause().stop().destroy();
        waitForSdk();

        // Visibility is dispatched by hand before the click, so whatever the view does on becoming
        // visible happens ahead of the click.
        example.nativeAdView.dispatchWindowVisibilityChanged(View.VISIBLE);
        example.nativeAdView.performClick();
        waitForSdk();

        System.out.println("\nCallbacks the example logged:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println("  " + item.msg);
        }
        System.out.println("Requests the ad server received:");
        for (StubAdServer.Request request : server.requests) {
            System.out.println("  " + request);
        }
        System.out.println("Reports the ad server recorded:");
        for (String report : server.reports) {
            System.out.println("  " + report);
        }
        server.stop();
    }

    /**
     * Waiting on an empty task returns once it has run; on a single-threaded executor that means
     * every earlier task is done. idle then runs the main-thread posts those tasks made.
     */
    private static void waitForSdk() throws Exception {
        TaskExecutor.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
