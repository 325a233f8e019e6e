package com.solvetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.solvetec.main.TrustAllHost;

import java.io.IOException;

/**
 * Calls the API address in the extra "url" on a background task and broadcasts Intent(key) with
 * extra key = the response (null on failure), where key is the extra "key".
 */
public class EditCommentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent, so
        // intent always comes from a startService call.
        new EditCommentTask(intent.getStringExtra("key")).execute(intent.getStringExtra("url"));
        return START_NOT_STICKY;
    }

    private class EditCommentTask extends AsyncTask<String, Void, String> {
        private final String mKeySendTo;

        EditCommentTask(String key) {
            mKeySendTo = key;
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = null;
            // A cancelled task skips the request and still broadcasts a null response.
            if (!isCancelled()) {
                try {
                    response = TrustAllHost.downloadUrl(urls[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The same key serves as both the action and the extra name. Receivers registered for
            // that action read the response under it, and it is null when the request failed.
            Intent intent = new Intent(mKeySendTo);
            intent.putExtra(mKeySendTo, response);
            sendBroadcast(intent);
        }
    }
}
