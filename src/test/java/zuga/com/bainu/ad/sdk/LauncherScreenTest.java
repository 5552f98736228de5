/*
 * Checks LauncherAdActivity and ImageDecoder directly, using SdkTestBase's app, png bytes, ad
 * helper and drain. ImageDecoder must scale an image down toward the given 300 by 300 bounds and
 * leave smaller images untouched. Given an ad in its launcher-ad extra, the screen must finish
 * without showing anything when the media is not cached or the token is empty. Otherwise it shows
 * the image and finishes itself after the creative's duration in seconds, or after 3 seconds when
 * duration is 0.
 */
package zuga.com.bainu.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.ad.launcher.ImageDecoder;
import app.ad.model.Advertisement;
import app.ad.model.VideoAd;
import app.ad.support.AdCache;
import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class LauncherScreenTest extends SdkTestBase {

    @Test
    public void imageDecoderSamplesDownToTheScreen() throws Exception {
        LauncherAdActivity activity = new LauncherAdActivity();
        // Each row holds source width and height, then expected width and height. 1000 by 800 is
        // sampled by 2 to 500 by 400, since a factor of 4 (250 by 200) would fall below 300. 200
        // by 100 is left as it is.
        for (int[] size : new int[][] {{1000, 800, 500, 400}, {200, 100, 200, 100}}) {
            File file = new File(app.getCacheDir(), "image.png");
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", file);
            new ImageDecoder(activity, file, new int[] {300, 300}).run();
            assertEquals(size[2], activity.launcherBitmap.getWidth());
            assertEquals(size[3], activity.launcherBitmap.getHeight());
        }
    }

    @Test
    public void screenFinishesWithoutATokenOrMediaAndClosesAfterTheDuration() throws Exception {
        Advertisement<VideoAd> ad = new Advertisement<>(new VideoAd())
                .parse(new JSONObject(ad("screen-1", 1, "/media/screen.png", "")));
        assertFalse(ad.isUnavailable());
        // A start with no ad extra has to get through setup and destroy without throwing.
        Robolectric.buildActivity(LauncherAdActivity.class, new Intent(app, LauncherAdActivity.class)).setup().destroy();
        // The media is not in the cache yet, so the screen finishes with the image left GONE.
        assertFinishedUnshown(start(ad));

        // Writes the png to the cache file the ad's URL maps to, so only the empty token stops the
        // next start.
        Files.write(AdCache.getCacheFile(ad.creative.url, app).toPath(), png);
        ad.token = "";
        assertFinishedUnshown(start(ad));

        ad.token = "screen-1";
        for (int duration : new int[] {0, 5}) {
            ad.creative.duration = duration;
            LauncherAdActivity activity = start(ad);
            assertEquals(View.VISIBLE, activity.launcherImage.getVisibility());
            // Duration 0 falls back to 3000 ms; 5 gives 5000 ms.
            long shown = duration == 0 ? 3000 : duration * 1000;
            // The screen must still be open 100 ms before that time and finishing right at it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown - 100));
            assertFalse(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(activity.isFinishing());
        }
        drain();
    }

    private static void assertFinishedUnshown(LauncherAdActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(View.GONE, activity.launcherImage.getVisibility());
    }

    private LauncherAdActivity start(Advertisement<VideoAd> ad) {
        Intent intent = new Intent(app, LauncherAdActivity.class)
                .putExtra("launcher-ad", ad).putExtra("ad-load-has-code", 1);
        return Robolectric.buildActivity(LauncherAdActivity.class, intent).setup().get();
    }
}
