/*
 * Stands in for Play services' location entry points by handing out dynamic proxies built over the
 * context's LocationManager. The fused client proxy turns each callback request into a GPS
 * listener, kept in a map that belongs to that client and is keyed by callback. Removal must
 * therefore go through the same client object that registered the callback. The settings proxy
 * answers the check from whether the GPS provider is enabled. Both proxies answer Object's own
 * methods from their backing object and throw UnsupportedOperationException for any other call.
 */
package com.lanratra.ibraceletplus.aigoband;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's fused location provider: play services' own client can't reach Google Play services under Robolectric
 * (its calls fail with API_UNAVAILABLE), so, as a phone's fused provider does, this one hands the app's requests to
 * the platform's GPS provider, whose fixes a test feeds through Robolectric's ShadowLocationManager. Only the calls the
 * app makes are served: the settings check, requestLocationUpdates with a callback and removeLocationUpdates.
 */
@Implements(LocationServices.class)
public class HostLocation {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        // The cast picks the Context overload; without it the call would resolve back to this
        // method and recurse.
        return getFusedLocationProviderClient((Context) activity);
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Activity activity) {
        // The cast picks the Context overload for the same reason as the client getter above.
        return getSettingsClient((Context) activity);
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A fresh map for each client, so a callback registered through one client is unknown to
        // another.
        final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(HostLocation.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    // Only the callback overload is served; overloads taking a PendingIntent or a
                    // listener land on the throw below.
                    if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback) {
                        LocationRequest request = (LocationRequest) args[0];
                        final LocationCallback callback = (LocationCallback) args[1];
                        // Each GPS fix is wrapped as a one-location result, so the callback sees
                        // exactly one location per delivery.
                        LocationListener listener = location -> callback.onLocationResult(
                                LocationResult.create(Collections.singletonList(location)));
                        // as play services does, a new request on the same callback replaces the earlier one
                        LocationListener earlier = listeners.put(callback, listener);
                        if (earlier != null) {
                            lm.removeUpdates(earlier);
                        }
                        // The request's minimum interval and distance become the GPS listener's
                        // limits. For example, a request with a 1000 ms minimum interval and 0 m
                        // distance registers minTime 1000 and minDistance 0; the looper argument
                        // is passed through as given.
                        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinUpdateIntervalMillis(),
                                request.getMinUpdateDistanceMeters(), listener, (Looper) args[2]);
                        // An already-completed task, so the request counts as succeeded at once.
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                        // Removing a callback that was never registered does nothing and still
                        // succeeds.
                        LocationListener listener = listeners.remove(args[0]);
                        if (listener != null) {
                            lm.removeUpdates(listener);
                        }
                        return Tasks.forResult(null);
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        // equals, hashCode and toString are answered by the listener map rather
                        // than by the proxy.
                        return method.invoke(listeners, args);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Implementation
    protected static SettingsClient getSettingsClient(Context context) {
        final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return (SettingsClient) Proxy.newProxyInstance(HostLocation.class.getClassLoader(),
                new Class<?>[]{SettingsClient.class}, (proxy, method, args) -> {
                    if (method.getName().equals("checkLocationSettings")) {
                        // A plain ApiException rather than a resolvable one, so callers checking
                        // for a resolvable failure when GPS is off find none.
                        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? Tasks.forResult(null)
                                : Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        // Here the Object methods are answered by the LocationManager.
                        return method.invoke(lm, args);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
