package com.solvetec.main;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the device's location: the last known one of the enabled providers, or updates from them
 * reported to a LocationResponse until cancelRequest.
 */
public class LocationHelper {

    /** statusCode passed to onLocationFailed when no location provider is enabled. */
    private static final int STATUS_NO_PROVIDER = 1;
    /**
     * These are update hints: fixes at least 5000 ms and 10 m apart.
     */
    private static final long MIN_UPDATE_TIME = 5000;
    private static final float MIN_UPDATE_DISTANCE = 10;

    private final LocationManager mLocationManager;
    /**
     * Timeouts run on the main looper, where updates are delivered too. The listener and the
     * timeout therefore never run at the same time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationListener mListener;
    private Runnable mTimeout;

    /**
     * Called with the request's progress: onRequest when it starts, onLocationAquired on the first
     * fix, onLocationChanged on later fixes, onTimeout when no fix came in time, onLocationFailed
     * when no provider is enabled.
     */
    public interface LocationResponse {
        void onRequest();

        void onLocationAquired(Location l);

        void onLocationChanged(Location l);

        void onTimeout();

        void onLocationFailed(String reason, int statusCode);
    }

    public LocationHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the newest last known location of the enabled providers, or null.
     */
    public Location getCachedLocation() {
        Location best = null;
        // Only enabled providers are listed. The newest fix by time wins, whatever its accuracy.
        for (String provider : mLocationManager.getProviders(true)) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * Requests location updates from the enabled providers and reports them to response. When
     * timeoutMs is above 0 and no fix comes within it, the request stops and onTimeout is called.
     * A request already running is cancelled first.
     */
    public void fetchLocation(int timeoutMs, final LocationResponse response) {
        // This keeps at most one listener and one timeout. The earlier response gets no more
        // calls.
        cancelRequest();
        List<String> providers = new ArrayList<String>(mLocationManager.getProviders(true));
        // The passive provider is dropped. When it is the only one enabled, the request fails at
        // once.
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        if (providers.isEmpty()) {
            response.onLocationFailed("No location provider is enabled", STATUS_NO_PROVIDER);
            return;
        }
        response.onRequest();
        mListener = new LocationListener() {
            // This flag lives per request: the first fix is reported as acquired, later fixes as
            // changes.
            private boolean mHasFix = false;

            @Override
            public void onLocationChanged(Location location) {
                if (!mHasFix) {
                    mHasFix = true;
                    // The timeout is dropped on the first fix, so onTimeout never follows
                    // onLocationAquired.
                    if (mTimeout != null) {
                        mHandler.removeCallbacks(mTimeout);
                        mTimeout = null;
                    }
                    response.onLocationAquired(location);
                } else {
                    response.onLocationChanged(location);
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
        };
        for (String provider : providers) {
            // One listener serves every provider. Their fixes interleave, and any of them can be
            // the first.
            mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, mListener,
                    Looper.getMainLooper());
        }
        // A timeoutMs of 0 or below waits without a limit, until cancelRequest.
        if (timeoutMs > 0) {
            mTimeout = new Runnable() {
                @Override
                public void run() {
                    // Cleared before cancelRequest, so cancelRequest does not remove the callback
                    // that is running now.
                    mTimeout = null;
                    cancelRequest();
                    response.onTimeout();
                }
            };
            mHandler.postDelayed(mTimeout, timeoutMs);
        }
    }

    /**
     * Stops the running request, if any; its response gets no more calls.
     */
    public void cancelRequest() {
        if (mTimeout != null) {
            mHandler.removeCallbacks(mTimeout);
            mTimeout = null;
        }
        if (mListener != null) {
            mLocationManager.removeUpdates(mListener);
            mListener = null;
        }
    }
}
