/*
 * Maps an ad resource URL to a file inside a private cache subdirectory and keeps that directory
 * near a size cap. getCacheFile creates the directory when needed and names the file after the MD5
 * hex of the URL. If getCacheSize reports more than the cap, it calls deleteOthers to remove every
 * file except the one for the requested URL. The returned File is only a path and may not exist
 * yet, so callers check existence or write to it themselves.
 */
package app.ad.support;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdCache {

    private static final AdLogger logger = new AdLogger(AdCache.class);

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes. It is checked only when a cache file is requested, so
     * the directory can grow past it between calls.
     */
    private static final long MAX_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Returns null when the directory cannot be created or MD5 is unavailable; otherwise returns a
     * path that is the same for the same URL on every call.
     */
    public static File getCacheFile(String resourceUrl, Context context) {
        File cacheDir = context.getCacheDir();
        File adCacheDir = new File(cacheDir, "bainu-ad");
        if (!adCacheDir.exists()) {
            if (!adCacheDir.mkdirs()) {
                return null;
            }
        }
        // File name is the MD5 hex of the resource url
        final String fileName;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(resourceUrl.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexStringBuilder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Bytes below 0x10 get a leading zero so each byte becomes exactly two hex digits;
                // for example 0x0A would otherwise give "a", and the name would not be a fixed 32
                // characters.
                if ((b & 0xFF) < 0x10) {
                    hexStringBuilder.append("0");
                }
                hexStringBuilder.append(Integer.toHexString(b & 0xFF));
            }
            fileName = hexStringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File cacheFile = new File(adCacheDir, fileName);
        // The trim happens before the caller uses the file, so the entry for this URL survives.
        // With 11 MB on disk, every other cached file is deleted.
        if (getCacheSize(adCacheDir) > MAX_CACHE_SIZE) {
            deleteOthers(adCacheDir, cacheFile);
        }
        return cacheFile;
    }

    /**
     * Sums file lengths recursively; a plain file returns its own length. A null listFiles result,
     * for a non-directory or an I/O error, counts as 0.
     */
    public static long getCacheSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] files = file.listFiles();
        if (files == null) {
            return size;
        }
        for (File subFile : files) {
            if (subFile.isFile()) {
                size += subFile.length();
            } else {
                size += getCacheSize(subFile);
            }
        }
        return size;
    }

    /**
     * Deletes every file under dirOrFile except filterFile, matched by absolute path. Directories
     * themselves are kept; only the files inside them are removed.
     */
    public static void deleteOthers(File dirOrFile, File filterFile) {
        if (dirOrFile.isFile()) {
            if (dirOrFile.getAbsolutePath().equals(filterFile.getAbsolutePath())) {
                return;
            }
            dirOrFile.delete();
        } else {
            File[] files = dirOrFile.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.getAbsolutePath().equals(filterFile.getAbsolutePath())) {
                        file.delete();
                    }
                } else {
                    deleteOthers(file, filterFile);
                }
            }
        }
    }

}
