/*
 * Sends a save-contact request to a caller-supplied URL with place parameters appended, then
 * broadcasts the server's string reply. The place comes from the "place" extra. When that extra is
 * missing or empty, it comes from addressParameters, which reverse-geocodes
 * MainActivity.currentLocation. The background task downloads the request and parses the reply as
 * one JSON string. onPostExecute broadcasts that string, or null after an IOException, under the
 * reply key.
 */
package com.solvetec.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.main.MainActivity;
import com.solvetec.main.TrustAllHost;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class SaveOneContactService extends Service {
    private String mUrl;
    private String mKeySendTo;
    private String passedPlace;

    /**
     * Builds a fragment such as paramName=address&Lat=..&Long=..&Code=.. from the first geocoder
     * match for the current location. It returns an empty string when there is no location or no
     * match, or when the geocoder throws.
     */
    public static String addressParameters(Context con, String paramName) {

        StringBuilder sb = new StringBuilder();
        if (MainActivity.currentLocation != null) {


            try {
                Geocoder geocoder = new Geocoder(con, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(MainActivity.currentLocation.getLatitude(), MainActivity.currentLocation.getLongitude(), 1);
                if (addresses != null && addresses.size() >= 1) {
                    Address address = addresses.get(0);
                    StringBuilder asb = new StringBuilder();
                    // Joins address lines with ", " from index 0 through getMaxAddressLineIndex
                    // inclusive; a maximum index of -1 gives an empty address.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (i > 0) {
                            asb.append(", ");
                        }
                        asb.append(address.getAddressLine(i));
                    }

                    String Country = address.getCountryCode();
                    // Only the address text and the country code are URL-encoded; latitude and
                    // longitude are appended as plain doubles.
                    sb.append(paramName).append("=").append(URLEncoder.encode(asb.toString(), "UTF-8"));
                    sb.append("&Lat=").append(MainActivity.currentLocation.getLatitude()).append("&Long=").append(MainActivity.currentLocation.getLongitude());
                    if (Country != null)
                        sb.append("&Code=").append(URLEncoder.encode(Country, "UTF-8"));
                }
            } catch (
                    IOException e) {
                Log.w("Address", e.getMessage(), e);
            }


        }
        return sb.toString();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        mUrl = intent.getStringExtra("url");
        mKeySendTo = intent.getStringExtra("key");
        // A missing "place" extra becomes "", so doInBackground falls back to geocoding; an extra
        // present with a null value is caught by the null check there.
        if (intent.hasExtra("place"))
            passedPlace = intent.getStringExtra("place");
        else passedPlace = "";


        DownloadMyContactsXml mContactAsyn = new DownloadMyContactsXml();
        mContactAsyn.execute(mUrl);
        return START_NOT_STICKY;
    }

    private class DownloadMyContactsXml extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... urls) {
            String xml;

            try {
                String place = passedPlace;
                if (place == null) {
                    place = addressParameters(
                            SaveOneContactService.this, "Place");
                }
                // Geocoding happens here on the background thread because Geocoder.getFromLocation
                // blocks.
                if (place.equals("")) {
                    place = addressParameters(
                            SaveOneContactService.this, "Place");
                }
                Log.e("PLACE", place);
                // The place fragment is joined with "&", so the caller's URL must already contain
                // a query string.
                xml = TrustAllHost
                        .downloadUrl(urls[0] + "&" + place);
                Gson gson = new GsonBuilder().create();
                // The reply is read as a single JSON string value; an empty body yields null.
                String ok = gson.fromJson(xml, String.class);
                return ok;
            } catch (IOException e) {
                Log.e("AddCard", e.getMessage(), e);
                return null;
            }
        }


        @Override
        protected void onPostExecute(String result) {

            Intent intent = new Intent(mKeySendTo);
            intent.putExtra(mKeySendTo, result);

            sendBroadcast(intent);

        }
    }

}
