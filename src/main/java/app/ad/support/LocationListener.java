package app.ad.support;

import android.location.Location;

import androidx.annotation.NonNull;

/**
 * Handed to requestSingleUpdate only so that providers refresh their last known location; the
 * fix itself is read back through getLastKnownLocation.
 */
public class LocationListener implements android.location.LocationListener {

    /**
     * Nothing to do: callers read getLastKnownLocation instead.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
        // NO-OP
    }
}
