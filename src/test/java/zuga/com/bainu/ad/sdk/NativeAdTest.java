/*
 * Loads native ads from the local ad server through AdLoader and checks the fields of the
 * UnifiedNativeAd it delivers, then binds one to a NativeAdView and checks the callbacks and
 * reports that showing and clicking it produce. Each load() drains background and main-thread
 * work, so events.list and server.reports are complete before the asserts.
 */
package zuga.com.bainu.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import ad.cache.NativeAdCache;
import zuga.com.bainu.ad.sdk.bean.UnifiedNativeAd;
import zuga.com.bainu.ad.sdk.view.AdMediaView;
import zuga.com.bainu.ad.sdk.view.NativeAdView;

public class NativeAdTest extends SdkTestBase {

    @Test
    public void nativeAd() throws Exception {
        server.nativeAds.put("native-feed", ad("native-1", 2, "/media/native.mp4", NATIVE));
        load("native-feed");
        // No ad is registered for this placement, so the server answers an empty M and the
        // listener gets failed with code 5.
        load("native-none");
        assertEquals(Arrays.asList("loaded", "failed 5"), events.list);
        UnifiedNativeAd ad = events.loaded;
        assertEquals("native-feed", ad.getAdPosition());
        assertEquals("https://example.com/icon.png", ad.getIcon());
        assertEquals("Advertiser", ad.getAdvertiser());
        assertEquals("Body", ad.getBody());
        // Type 2, passed to ad() as both type and materialType, makes the ad a video; the size,
        // 640 and 360 below come from ad()'s creative.
        assertEquals(UnifiedNativeAd.MEDIA_TYPE_VIDEO, ad.getMediaType());
        assertEquals(server.url("/media/native.mp4"), ad.getMedia());
        assertEquals(png.length, ad.getLength());
        assertEquals(640, ad.getWidth());
        assertEquals(360, ad.getHeight());
        // NATIVE sets no call-to-action field, so none is read.
        assertNull(ad.getCallToAction());

        // stored under prefs key "native-ad", from which a new cache restores it
        assertEquals("native-1", new NativeAdCache().getCachedAd("native-feed", true).token);
    }

    @Test
    public void nativeAdView() throws Exception {
        server.nativeAds.put("native-view", ad("native-2", 1, "/media/native.png", NATIVE));
        load("native-view");
        AdMediaView media = new AdMediaView(host).setImageView(new ImageView(host));
        NativeAdView view = new NativeAdView(host).setIconView(new ImageView(host))
                .setHeaderLineView(new TextView(host)).setBodyView(new TextView(host)).setMediaView(media);
        view.setNativeAd(events.loaded);
        installBrowserFor("https://example.com/native-2");

        // Two visibility changes give two show callbacks but, per the reports below, only one
        // exposure report.
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Clicks on the view and on its header both call onAdClicked, yet only one click is
        // reported; the media view's click goes to onMediaViewClick.
        view.performClick();
        view.getHeaderLineView().performClick();
        media.performClick();
        drain();
        assertEquals(Arrays.asList("loaded", "show", "show", "clicked", "clicked", "media"), events.list);
        assertEquals(Arrays.asList("exposure native-2", "click native-2"), server.reports);
        assertEquals("https://example.com/native-2", shadowOf(host).getNextStartedActivity().getDataString());
    }

    private void load(String position) throws Exception {
        AdLoader.forNativeAd(host).setAdPosition(position).withNativeAdListener(events)
                .withAdListener(events).build().load();
        drain();
    }
}
