/*
 * Takes launcher ads through load, display, click and close, using SdkTestBase's server, host
 * activity, events recorder and drain helper. The first load of a new ad reports failure code 3
 * yet downloads its media into AdCache. A second load starts LauncherAdActivity, which is built by
 * hand from the started intent. The image test follows the ad through display, the exposure and
 * click reports, the browser intent and the close, then checks the codes of later loads. The video
 * test checks that the video fills the screen, starts muted and toggles volume.
 */
package zuga.com.bainu.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.ad.support.AdCache;
import app.ad.support.DeviceInfo;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class LauncherAdTest extends SdkTestBase {

    @Test
    public void launcherImageAd() throws Exception {
        server.launcherAd = ad("launcher-1", 1, "/media/launcher.png", "");
        load();
        // The first load fails with 3 but still leaves the media file in the cache, which the next
        // load needs in order to start the screen.
        assertEquals(Arrays.asList("failed 3"), events.list);
        File media = AdCache.getCacheFile(server.url("/media/launcher.png"), app);
        assertTrue(media.exists());

        AdLoader.forLauncherAd(host).withAdListener(events).build().load();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LauncherAdActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LauncherAdActivity> controller =
                Robolectric.buildActivity(LauncherAdActivity.class, started).setup();
        LauncherAdActivity activity = controller.get();
        while (activity.launcherBitmap == null) Thread.sleep(10);
        drain();
        assertEquals(View.VISIBLE, activity.launcherImage.getVisibility());
        assertSame(activity.launcherBitmap, ((BitmapDrawable) activity.launcherImage.getDrawable()).getBitmap());
        assertEquals(Arrays.asList("failed 3", "show"), events.list);
        // Showing the ad sends exactly one exposure report carrying the ad's token.
        assertEquals(Arrays.asList("exposure launcher-1"), server.reports);

        installBrowserFor("https://example.com/launcher-1");
        activity.launcherImage.performClick();
        drain();
        assertEquals(Arrays.asList("exposure launcher-1", "click launcher-1"), server.reports);
        // The click adds a click report, starts an intent with the ad's URL as data and finishes
        // the screen.
        assertEquals("https://example.com/launcher-1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("failed 3", "show", "clicked", "closed"), events.list);

        // the shown ad was fetched again: within the silence time 2, without its media 4, gone host 1
        events.list.clear();
        load();
        assertTrue(media.delete());
        load();
        host.finish();
        load();
        assertEquals(Arrays.asList("failed 2", "failed 4", "failed 1"), events.list);
    }

    @Test
    public void launcherVideoAd() throws Exception {
        server.launcherAd = ad("launcher-2", 2, "/media/launcher.mp4", "");
        // The first load fails with 3 and caches the video; the second starts the screen.
        load();
        load();
        ActivityController<LauncherAdActivity> controller = Robolectric.buildActivity(
                LauncherAdActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        LauncherAdActivity activity = controller.get();
        int[] screen = DeviceInfo.getScreenSize(activity);
        ViewGroup.LayoutParams size = activity.launcherVideo.getLayoutParams();
        // The video view covers the whole screen: it is at least as wide and as tall as the screen
        // and matches it on one side.
        assertTrue(size.width >= screen[0] && size.height >= screen[1]);
        assertTrue(size.width == screen[0] || size.height == screen[1]);
        // Keeps the 640:360 aspect. The cross products 640·h and 360·w may differ by up to 640,
        // which is about 1.8 pixels of width.
        assertEquals(640 * size.height, 360 * size.width, 640);

        String path = AdCache.getCacheFile(server.url("/media/launcher.mp4"), app).getAbsolutePath();
        // The shadow player needs media info, here 3000 ms long, registered for the cached file's
        // path before prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Calls the activity's own prepared listener with this player; it must start playback at
        // volume 0 and show the unselected volume button.
        shadowOf(activity.launcherVideo).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(View.VISIBLE, activity.volumeButton.getVisibility());
        assertFalse(activity.volumeButton.isSelected());
        activity.volumeButton.performClick();
        assertTrue(activity.volumeButton.isSelected());
        // Clicking the volume button selects it and raises the volume from 0 to 1.
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);

        activity.closeAd.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        drain();
        assertEquals(Arrays.asList("failed 3", "show", "closed"), events.list);
    }

    /**
     * drain after each load makes sure its callbacks are recorded before the next assertion.
     */
    private void load() throws Exception {
        AdLoader.forLauncherAd(host).withAdListener(events).build().load();
        drain();
    }
}
