package zuga.com.bainu.ad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ad.cache.AdSessionManager;
import ad.cache.LauncherAdManager;
import adserver.StubAdServer;
import app.net.request.ApiClient;
import app.net.request.TaskExecutor;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;
import zuga.com.bainu.ad.sdk.bean.User;
import zuga.com.bainu.ad.sdk.listener.AdListener;
import zuga.com.bainu.ad.sdk.listener.NativeAdListener;

/** A device with location, the SDK set up as an app sets it up, and the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /** Started once: the SDK reads the server's address once, and Robolectric keeps its state. */
    protected static StubAdServer server;
    /**
     * Read once along with the server. ad() serves these bytes as every creative and gives their
     * length as its size.
     */
    protected static byte[] png;

    protected Application app;
    protected Activity host;
    protected final Events events = new Events();

    @Before
    public void setUpDevice() throws Exception {
        // The port comes from ApiClient.SERVER, so the SDK's requests reach this server.
        if (server == null) {
            server = new StubAdServer(URI.create(ApiClient.SERVER).getPort());
            // ad.png must be on the test classpath, since a missing resource gives a null stream
            // here.
            try (InputStream in = SdkTestBase.class.getResourceAsStream("/ad.png")) {
                png = in.readAllBytes();
            }
        }
        // The server outlives each test, so whatever the last test left on it is cleared.
        server.requests.clear();
        server.reports.clear();
        server.nativeAds.clear();
        server.launcherAd = null;
        // each test is a new start of the app's process
        AdSessionManager.getInstance().token = null;
        LauncherAdManager.INSTANCE.launcherAd = null;

        app = RuntimeEnvironment.getApplication();
        // The permission and a last known GPS fix let the SDK read a location on this device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(111.65);
        location.setLatitude(40.82);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Gender 2 reaches the server as the "gender" parameter "2" on /v1/clientele.
        AdLoader.init(app, "app-id", "app-key", new User.Builder().setGender(2).build());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the SDK's background work, then runs what it posted to the main thread. */
    protected static void drain() throws Exception {
        // The looper is idled only after the background work, since that work posts the callbacks
        // it runs.
        TaskExecutor.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fields a native ad's creative adds. */
    protected static final String NATIVE =
            ",\"username\":\"Advertiser\",\"headImage\":\"https://example.com/icon.png\",\"bdetail\":\"Body\"";

    /** An ad in the server's format with its media on the server. */
    protected static String ad(String token, int type, String mediaPath, String nativeFields) {
        // The same png bytes answer every media path, including the .mp4 ones.
        server.media.put(mediaPath, png);
        // The ad expires an hour after it is built, so it stays valid through a test. materialType
        // repeats type, and width 640, height 360 and size png.length are what NativeAdTest
        // asserts.
        return "{\"url\":\"https://example.com/" + token + "\",\"type\":" + type + ",\"token\":\"" + token
                + "\",\"expireTime\":" + (System.currentTimeMillis() + 3_600_000)
                + ",\"creative\":{\"materialType\":" + type + ",\"width\":640,\"height\":360,\"size\":"
                + png.length + ",\"url\":\"" + server.url(mediaPath) + "\",\"duration\":0" + nativeFields + "}}";
    }

    /** Lets an installed browser take view intents for the url. */
    protected void installBrowserFor(String url) {
        // Registered only for the exact view intent of this url.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    /** Every listener callback, in order. */
    protected static class Events implements AdListener, NativeAdListener {
        public final List<String> list = new CopyOnWriteArrayList<>();
        public UnifiedNativeAd loaded;

        @Override public void onAdClicked() { list.add("clicked"); }
        @Override public void onAdShow() { list.add("show"); }
        @Override public void onAdClosed() { list.add("closed"); }
        @Override public void onAdFailedToLoad(int errorCode) { list.add("failed " + errorCode); }
        @Override public void onNativeAdLoaded(UnifiedNativeAd ad) { loaded = ad; list.add("loaded"); }
        @Override public void onMediaViewClick(View mediaView, UnifiedNativeAd ad) { list.add("media"); }
    }
}
