/*
 * Downloads the user's own cards, stores them through SaveCard.saveMy and then broadcasts an empty
 * string under the reply key. The client ID from the start intent goes into the request URL.
 * Downloading and parsing happen in loadXmlFromNetwork on the background thread, and the broadcast
 * follows in onPostExecute whether or not the download failed.
 */
package com.solvetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.main.TrustAllHost;
import com.solvetec.models.GetMyCard;
import com.solvetec.savecard.SaveCard;

import java.io.IOException;

public class GetMyCardsService extends Service {
    private Integer mResultClientId;
    private String mKeySendTo;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mResultClientId = intent.getIntExtra("id", 0);
        mKeySendTo = intent.getStringExtra("key");
        DownloadMyVisitCardsXml mCardsAsyn = new DownloadMyVisitCardsXml();
        mCardsAsyn.execute("https://api.cards.example/api/MobileApi/GetMyCards?Id=" + mResultClientId);
        return START_NOT_STICKY;
    }

    private class DownloadMyVisitCardsXml extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {
            if (!isCancelled()) {
                try {

                    loadXmlFromNetwork(urls[0]);


                } catch (IOException e) {
                    // The exception is only printed; the caller still receives the same
                    // empty-string broadcast and cannot tell failure from success by its payload.
                    System.out.println(e);
                }
            }

            return null;


        }

        @Override
        protected void onPostExecute(Void result) {
            Intent intent = new Intent(
                    mKeySendTo);
            intent.putExtra(mKeySendTo, "");

            sendBroadcast(intent);


        }

        private void loadXmlFromNetwork(String urlString) throws IOException {

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            String xml = TrustAllHost.downloadUrl(urlString);

            GetMyCard[] products = gson.fromJson(xml,
                    GetMyCard[].class);
            SaveCard.saveMy(products);


        }


    }
}
