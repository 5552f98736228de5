/*
 * Checks that DeviceInfo.getLocation returns null until coarse location is granted. After that it
 * must return the best provider's last fix as {longitude, latitude}. When that fix has a zero
 * coordinate, it must fall back to another provider's fix.
 */
package app.ad.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void locationNeedsPermissionAndTakesTheBestProvidersNonZeroFix() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = app.getSystemService(LocationManager.class);
        ShadowLocationManager shadow = shadowOf(manager);
        // the best provider, network, comes after passive in the list of providers
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(LocationManager.PASSIVE_PROVIDER, 5, 6));
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 3, 4));
        // Without the permission no fix comes back, even though two providers have one.
        assertNull(DeviceInfo.getLocation(app));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the permission, network's fix (3, 4) is returned with longitude first, then
        // latitude.
        assertArrayEquals(new double[] {3, 4}, DeviceInfo.getLocation(app), 0);
        // A latitude of 0 makes network's fix count as empty, so passive's fix (5, 6) is returned
        // instead.
        shadow.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 3, 0));
        assertArrayEquals(new double[] {5, 6}, DeviceInfo.getLocation(app), 0);
    }

    private static Location location(String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }
}
