/*
 * Asks the server to delete one contact and reports the result by broadcast. onStartCommand reads
 * the card ID, the user ID and a reply key from the start intent, then runs a background task that
 * downloads the delete URL. onPostExecute broadcasts the raw response under the reply key, which
 * serves as both the action and the extra name, and then stops the service.
 */
package com.solvetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.solvetec.main.TrustAllHost;

import java.io.IOException;

public class DeleteContactService extends Service {
    /**
     * Becomes 0 when the start intent has no "id" extra.
     */
    private Integer mResultClientId;
    private String mCard;
    private String mKeySendTo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mResultClientId = intent.getIntExtra("id", 0);
        mCard=intent.getStringExtra("cardID");
        mKeySendTo=intent.getStringExtra("key");
        DownloadMyContactsXml mContactAsyn = new DownloadMyContactsXml();
        mContactAsyn.execute("https://api.cards.example/api/MobileApi/DeleteContact?ID="+mCard+"&UserID="+mResultClientId);

    return START_NOT_STICKY;
    }
    private class DownloadMyContactsXml extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... urls) {
           // Stays null when the task was cancelled or the download threw, so the broadcast then
           // carries a null extra.
           String xml=null;
            if(!isCancelled()) {
                try {
                    xml= TrustAllHost.downloadUrl(urls[0]);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return xml;


        }
        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent(
                    mKeySendTo);
            intent.putExtra(mKeySendTo, result);

            sendBroadcast(intent);
            stopSelf();

        }
    }

}
