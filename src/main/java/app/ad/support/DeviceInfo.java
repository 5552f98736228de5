/*
 * Reads the physical screen size and a last-known device location. getScreenSize returns {width,
 * height} in pixels, or null. getLocation returns {longitude, latitude}, longitude first. It needs
 * a fine or coarse location permission, location services enabled on API 28 and later, and a
 * provider that already holds a cached fix; otherwise it returns null.
 */
package app.ad.support;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

public class DeviceInfo {

    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the areas under the system bars, so a 1080x2400 device reports
        // the full 2400 height rather than the smaller app window height.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;
        // Returns null if either dimension comes back as zero or less.
        if (width > 0 && height > 0) {
            return new int[]{width, height};
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    public static double[] getLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager;
            // The typed getSystemService(Class) overload exists from API 23; older versions look
            // the service up by name and cast it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                locationManager = context.getSystemService(LocationManager.class);
            } else {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
            if (locationManager == null) {
                return null;
            }
            // isLocationEnabled exists only from API 28, so earlier versions skip this check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!locationManager.isLocationEnabled()) {
                    return null;
                }
            }
            // The criteria set no accuracy or power requirement and allow cost, so getBestProvider
            // may pick any enabled provider; passing true limits it to enabled ones, and null
            // means none are enabled.
            Criteria criteria = new Criteria();
            criteria.setHorizontalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);

            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);

            criteria.setCostAllowed(true);
            String bestProviderName =
                    locationManager.getBestProvider(criteria,
                            true);
            if (bestProviderName == null) {
                return null;
            }

            // Try the best provider first
            List<String> providers = locationManager.getProviders(true);
            // Moves the best provider to the front of the list. Index 0 is already in place and -1
            // means it is absent, so both leave the list unchanged; for example, [gps, network,
            // passive] with best "network" becomes [network, gps, passive].
            int bestIndex = providers.indexOf(bestProviderName);
            if (bestIndex > 0) {
                providers.remove(bestIndex);
                providers.add(0, bestProviderName);
            }
            LocationListener locationListener = new LocationListener();
            for (String providerName : providers) {
                // This requests a fresh fix delivered to the listener on the main looper, but the
                // loop does not wait for it. The value read next is the cached last-known fix, so
                // a fresh fix can only help later calls.
                locationManager.requestSingleUpdate(providerName, locationListener, Looper.getMainLooper());
                Location location = locationManager.getLastKnownLocation(providerName);
                if (location == null) {
                    continue;
                }
                // A fix with a zero longitude or latitude is treated as unset and skipped, and the
                // next provider is tried.
                if (location.getLongitude() == 0.0 || location.getLatitude() == 0.0) {
                    continue;
                }
                return new double[]{location.getLongitude(), location.getLatitude()};
            }
        }
        return null;
    }

}
