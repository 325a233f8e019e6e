/*
 * Syncs the user's contacts from the server into the local ActiveAndroid database and refreshes
 * the list that First_Fragment shows. A background task downloads the contacts as JSON and removes
 * stored contacts through SaveCard.deleteDiff. It then inserts unknown contacts and replaces
 * stored ones whose contact or card timestamp is newer. Progress is published once per contact, so
 * the list can appear once six have been handled. onPostExecute reloads the full list for the
 * current client, broadcasts the reply key and stops the service.
 */
package com.solvetec.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.main.First_Fragment;
import com.solvetec.main.TrustAllHost;
import com.solvetec.models.GetMyContact;
import com.solvetec.savecard.SaveCard;

import java.io.IOException;
import java.util.List;

public class GetContactsService extends Service {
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
        DownloadMyContactsXml mContactAsyn = new DownloadMyContactsXml();
        mContactAsyn.execute("https://api.cards.example/api/MobileApi/GetMyContacts?Id=" + mResultClientId);
        return START_NOT_STICKY;
    }

    private class DownloadMyContactsXml extends AsyncTask<String, Integer, Void> {


        @Override
        protected Void doInBackground(String... urls) {


            try {
                // Only @Expose fields are read, and dates are parsed with a pattern that has no
                // zone, so the server's timestamps are taken in the device's default time zone.
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

                String xml = TrustAllHost.downloadUrl(urls[0]);

                GetMyContact[] products = gson.fromJson(xml,
                        GetMyContact[].class);
                // Passes the stored contact IDs and the IDs from the response to deleteDiff; the
                // stored IDs are read again on the next line so the membership check works on the
                // list as it is after that call.
                SaveCard.deleteDiff(SaveCard.contactIdDb(), SaveCard.newID(products));
                List<String> contactIdDb = SaveCard.contactIdDb();
                if (products != null) {
                    int counter = 0;
                    for (GetMyContact contact : products) {
                        String thisCardId = contact.getID();
                        // Fetched before the branch because the update path compares timestamps
                        // against this row; filtering on OwnerID keeps another client's row with
                        // the same CardID from matching.
                        GetMyContact cardInDbWithThisId = new Select().from(GetMyContact.class).where("CardID = ? and OwnerID=?", thisCardId, SessionObjectSaver.getClientId()).executeSingle();
                        if (!contactIdDb.contains(thisCardId))
                            SaveCard.saveContactToDB(contact);
                        else {
                            // The row is replaced when either the contact's own timestamp or its
                            // card's timestamp is newer; equal timestamps keep the stored row. The
                            // replacement deletes the old row and saves a new one rather than
                            // updating it in place.
                            if (contact.getLastModified().after(cardInDbWithThisId.getLastModified()) || contact.getCard().getLastModified().after(cardInDbWithThisId.getCard().getLastModified())) {

                                new Delete().from(GetMyContact.class).where("CardID = ? and OwnerID=?", contact.getID(), SessionObjectSaver.getClientId()).execute();
                                SaveCard.saveContactToDB(contact);
                            }

                        }
                        // Counting starts at 1, so the sixth contact publishes 6.
                        counter++;
                        publishProgress(counter);

                    }

                }
            } catch (IOException e) {
                e.printStackTrace();

            }

            return null;
        }

        /**
         * Runs on the UI thread. Only the value 6 triggers the early refresh, so with fewer than
         * six contacts the list is set only in onPostExecute.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {

            // Show the list early, once the first few contacts are stored
            if (values[0] == 6) {

                // Newest first, ordered by the Added column.
                List<GetMyContact> mOfflineList = new Select().from(GetMyContact.class).where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("Added DESC").execute();
                First_Fragment.mDBlist = mOfflineList;
                First_Fragment.setAdapter(mOfflineList);

            }

        }

        @Override
        protected void onPostExecute(Void v) {

            // Also runs after an IOException, so the UI shows whatever is already stored.
            List<GetMyContact> mOfflineList = new Select().from(GetMyContact.class).where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("Added DESC").execute();
            First_Fragment.mDBlist = mOfflineList;
            First_Fragment.setAdapter(mOfflineList);
            Intent intent = new Intent(
                    mKeySendTo);
            intent.putExtra(mKeySendTo, mKeySendTo);

            sendBroadcast(intent);
            stopSelf();

        }
    }

}
