package com.ralnevo.health.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevo.health.HealthApp;
import com.ralnevo.health.constvalues.CommonConfig;

import java.util.List;
import java.util.Locale;

/**
 * Fills CommonConfig.latitude, longitude and address from the platform's location service: the
 * last known position at once, then the next fix the providers report.
 */
public class LocationManager implements LocationListener {

    private static LocationManager instance;
    private LocationListener listener;

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /** listener, when given, hears each fix after CommonConfig has it. */
    public void requestLocation(LocationListener listener) {
        this.listener = listener;
        android.location.LocationManager service = (android.location.LocationManager)
                HealthApp.ctx.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : service.getProviders(true)) {
                Location last = service.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                }
                service.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without the location permission the defaults in CommonConfig stay.
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        CommonConfig.latitude = String.valueOf(location.getLatitude());
        CommonConfig.longitude = String.valueOf(location.getLongitude());
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(HealthApp.ctx, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                    CommonConfig.address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                // The address keeps its last value when no geocoder answers.
            }
        }
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
