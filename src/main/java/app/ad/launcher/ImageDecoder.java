/*
 * Decodes the launcher image file in two passes and hands the bitmap to the activity. A
 * bounds-only pass reads the image size, and a sample size is picked against maxSize[0]. A second
 * pass then decodes the bitmap into the activity's launcherBitmap. Unless the thread was
 * interrupted, it finally posts the activity's showImageRunnable to its handler.
 */
package app.ad.launcher;

import android.graphics.BitmapFactory;

import java.io.File;

import zuga.com.bainu.ad.sdk.activity.LauncherAdActivity;

public class ImageDecoder implements Runnable {
    public final LauncherAdActivity activity;
    public final File            imageFile;
    public final int[]           maxSize;

    public ImageDecoder(LauncherAdActivity activity, File imageFile, int[] maxSize) {
        this.activity = activity;
        this.imageFile = imageFile;
        this.maxSize = maxSize;
    }

    @Override
    public void run() {
        int size = maxSize[0];

        final BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inSampleSize = 1;
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);

        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;

        // largest sample size that keeps both sides at least the requested size
        int scale = 1;
        // Example with size 400: a 2000x1000 image leaves the loop at scale 3 (666x333), so 2 is
        // used and gives 1000x500. An 800x300 image leaves the loop at scale 1 and keeps 1.
        if (bitmapHeight > size || bitmapWidth > size) {
            while (true) {
                if (bitmapHeight / scale < size || bitmapWidth / scale < size) {
                    break;
                }
                scale++;
            }
            scale = scale == 1 ? scale : scale - 1;
        }

        opts.inSampleSize = scale;
        opts.inJustDecodeBounds = false;

        activity.launcherBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), opts);
        // On interruption launcherBitmap stays assigned, but nothing is posted to show it.
        if (Thread.interrupted()) {
            return;
        }
        activity.handler.post(activity.showImageRunnable);
    }
}
