/*
 * Stand-in for Google Play services' LocationServices and its fused location provider
 * (com.google.android.gms:play-services-location), which run in the Google Play services app (absent here). The
 * platform's LocationManager answers instead: the last known location of its enabled providers, and updates from
 * the GPS provider (network for anything but high accuracy).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {

        FusedLocationProviderApi() {
        }

        /** The newest last known fix of the enabled providers, or null (none yet, or no location permission). */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = manager(client);
            Location best = null;
            try {
                for (String provider : manager.getProviders(true)) {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return best;
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            try {
                manager(client).requestLocationUpdates(provider, request.fastestInterval, 0f,
                        new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                listener.onLocationChanged(location);
                            }
                        }, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no such provider on this device: no updates, as with the real provider
            }
        }

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }
}
