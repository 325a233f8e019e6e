/*
 * Either posts a comment for one contact and then refreshes contacts from the server, or only
 * refreshes them. onStartCommand chooses by whether a "comment" extra is present. With a comment,
 * it runs AddComment, whose onPostExecute starts the same download the other path starts directly,
 * so the comment is sent before the list is fetched. The download parses all contacts and passes
 * them, with the card ID from the intent, to SaveCard.saveContactFromAllByID. It then broadcasts
 * an empty string under the reply key.
 */
package com.solvetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.main.TrustAllHost;
import com.solvetec.models.GetMyContact;
import com.solvetec.savecard.SaveCard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateContactsByIdService extends Service {
    private Integer mResultClientId;
    private String mKeySendTo;
    private String mIdToAdd;
    private String mCoomment;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mCoomment = intent.getStringExtra("comment");
        mIdToAdd = intent.getStringExtra("cardID");
        mResultClientId = intent.getIntExtra("id", 0);
        mKeySendTo = intent.getStringExtra("key");

        AddComment mCommTask = new AddComment();
        // A null comment means refresh only; an empty comment still goes through AddComment and
        // sends an empty Comments parameter.
        if (mCoomment != null) {
            try {
                // Only the comment is URL-encoded as UTF-8; the two IDs are inserted as they are.
                mCommTask
                        .execute("https://api.cards.example/api/MobileApi/SetContactComment?ContactID="
                                + mIdToAdd
                                + "&UserID="
                                + mResultClientId
                                + "&Comments="
                                + URLEncoder.encode(mCoomment, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // When this branch is taken, no task runs and no broadcast is sent.
                e.printStackTrace();
            }
        } else {
            DownloadMyContactsXml mContactAsyn = new DownloadMyContactsXml();
            mContactAsyn
                    .execute("https://api.cards.example/api/MobileApi/GetMyContacts");
        }
        return START_NOT_STICKY;
    }

    private class DownloadMyContactsXml extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            if (!isCancelled()) {
                try {
                    loadXmlFromNetwork(urls[0]);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Intent intent = new Intent(mKeySendTo);
            intent.putExtra(mKeySendTo, "");

            sendBroadcast(intent);
        }

        private void loadXmlFromNetwork(String urlString) throws IOException {

            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            String xml = TrustAllHost.downloadUrl(urlString);
            GetMyContact[] products = gson.fromJson(xml,
                    GetMyContact[].class);
            // Passes the whole parsed array together with the card ID from the start intent; the
            // array is null when the body is empty.
            SaveCard.saveContactFromAllByID(products, mIdToAdd);


        }
    }

    private class AddComment extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            if (!isCancelled()) {
                try {
                    // The response body is ignored; a failure is only printed, and the refresh in
                    // onPostExecute still runs.
                    TrustAllHost.downloadUrl(urls[0]);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Starting the refresh here makes it begin only after the comment request has
            // finished.
            DownloadMyContactsXml mContactAsyn = new DownloadMyContactsXml();
            mContactAsyn
                    .execute("https://api.cards.example/api/MobileApi/GetMyContacts");
        }
    }

}
