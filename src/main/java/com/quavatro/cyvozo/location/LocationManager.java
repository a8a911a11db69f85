/*
 * Gives the device location as a LocationInfo built from the freshest cached fix among enabled
 * providers, without asking for new fixes. Place names are then filled in by reverse geocoding.
 * The first lookup in the process that finds a fix also sends province, city and coordinates to
 * GeoLocation.update. Location listeners are held in a map under caller-chosen keys, and
 * unregister removes one and stops its updates.
 */
package com.quavatro.cyvozo.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;

import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.mechanism.location.GeoLocation;
import com.quavatro.cyvozo.location.model.LocationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device location, from the newest last-known fix of the system's enabled providers, with
 * place names from the geocoder. Location updates are kept per key until unregistered.
 */
public class LocationManager {
    private static final LocationManager INSTANCE = new LocationManager();

    /**
     * Concurrent, so unregister can run from any thread. remove hands each listener out at most
     * once, so removeUpdates runs once per registration.
     */
    private final Map<String, LocationListener> listeners = new ConcurrentHashMap<>();
    /**
     * Whether the first fix has been reported; it is set once and never cleared while the process
     * lives.
     */
    private volatile boolean reported;

    public static LocationManager getInstance() {
        return INSTANCE;
    }

    private android.location.LocationManager system() {
        return (android.location.LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Stops the updates kept under key; nothing happens for a key with none. */
    public void unregister(String key) {
        LocationListener listener = listeners.remove(key);
        if (listener != null) {
            system().removeUpdates(listener);
        }
    }

    /** Null when no provider has a fix or the location permission is not granted. */
    public LocationInfo getLocationInfo() {
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers, and the fix with the largest
            // getTime wins. For example, gps at 1000 and network at 1500 gives the network fix;
            // providers with no cached fix are skipped.
            for (String provider : system().getProviders(true)) {
                Location fix = system().getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.latitude = best.getLatitude();
        info.longitude = best.getLongitude();
        if (Geocoder.isPresent()) {
            try {
                // getFromLocation is synchronous, so this method blocks its caller until the
                // geocoder answers or fails. Only the single best match is requested.
                List<Address> found = new Geocoder(AppContext.getContext()).getFromLocation(info.latitude, info.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    info.country = address.getCountryName();
                    info.originCountry = address.getCountryCode();
                    info.province = address.getAdminArea();
                    info.city = address.getLocality();
                    info.district = address.getSubLocality();
                }
            } catch (IOException e) {
                // No place names: the coordinates alone are returned.
            }
        }
        // The first fix of the process is reported to the server, with its city as the user's location.
        if (!reported) {
            // Set before the call, so a GeoLocation.update that throws is not tried again on a
            // later lookup. If geocoding failed, province and city are null, and those nulls are
            // what get sent.
            reported = true;
            GeoLocation.update(info.province, info.city, String.valueOf(info.longitude), String.valueOf(info.latitude));
        }
        return info;
    }
}
