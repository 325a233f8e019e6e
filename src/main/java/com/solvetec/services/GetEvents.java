/*
 * Syncs events and the user's event registrations with the server. The background task downloads
 * all events and prunes stored ones through SaveEvent.deleteDiff. It saves new events, re-saves
 * events edited since the stored copy, and adds the number saved to
 * SessionObjectSaver.newEventsAfterUpdate. It then downloads the links of events the user
 * registered for, deletes EventsImGoing rows whose links are no longer listed, and creates rows
 * for newly listed links whose event exists locally. onPostExecute broadcasts the reply key and
 * stops the service.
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
import com.solvetec.main.TrustAllHost;
import com.solvetec.models.Event;
import com.solvetec.models.EventsImGoing;
import com.solvetec.savecard.SaveEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetEvents extends Service {
    private Integer mResultClientId;
    private String mKeySendTo;

    public GetEvents() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mResultClientId = intent.getIntExtra("id", 0);
        mKeySendTo = intent.getStringExtra("key");
        DownloadEvents mEventsAsyn = new DownloadEvents();
        mEventsAsyn.execute("https://api.cards.example/api/MobileApi/GetEvents");

        return START_NOT_STICKY;
    }

    private class DownloadEvents extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... urls) {


            try {
                Gson gson = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
                String xml = TrustAllHost.downloadUrl(urls[0]);


                Event[] events = gson.fromJson(xml, Event[].class);
                //  Deletes events from DB that no more exist in app
                SaveEvent.deleteDiff(SaveEvent.eventIdDb(), SaveEvent.newID(events));
                List<String> allID = SaveEvent.eventIdDb();
                int eventCounter = 0;
                // The count continues from the value left by the previous run: 3 left over plus 2
                // events saved now stores 5.
                if (SessionObjectSaver.newEventsAfterUpdate != 0) {
                    eventCounter = SessionObjectSaver.newEventsAfterUpdate;
                }
                if (events != null) {
                    for (Event event : events) {
                        String thisEventId = event.getID();
                        // Fetched before the branch because the update path compares edited dates
                        // against this row.
                        Event eventInDbWithThisId = new Select().from(Event.class).where("EventID = ?", thisEventId).executeSingle();
                        if (!allID.contains(thisEventId)) {
                            event.setAddressMy(event.getAddress().getValue());
                            event.setAddressUrlized();
                            // Shifts the start time by the event's UTC offset in seconds; a 10:00
                            // start with an offset of 7200 becomes 12:00.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(event.getEventStart());
                            calendar.add(Calendar.SECOND, event.getUTCOffSet());
                            event.setEventStart(calendar.getTime());
                            // Runs on the background thread, before the event is saved.
                            event.downloadImage();
                            event.save();
                            eventCounter++;


                        } else {

                            // Only a strictly newer edit replaces the stored row. The old row is
                            // deleted and the event is saved again with the same start-time shift
                            // and address handling used for new events.
                            if (event.getEditedDate().after(eventInDbWithThisId.getEditedDate())) {
                                new Delete().from(Event.class).where("EventID = ?", event.getID()).execute();

                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(event.getEventStart());
                                calendar.add(Calendar.SECOND, event.getUTCOffSet());
                                event.setEventStart(calendar.getTime());

                                event.setAddressMy(event.getAddress().getValue());
                                event.setAddressUrlized();
                                event.downloadImage();
                                event.save();
                                eventCounter++;
                            }

                        }
                    }
                }
                // Written back even when events is null, which keeps the carried-over count.
                SessionObjectSaver.newEventsAfterUpdate = eventCounter;
                // Updates the table of events the user is going to
                xml = TrustAllHost.downloadUrl("https://api.cards.example/api/MobileApi/GetMyRegisteredEvents");
                List<EventsImGoing> allGoing = new Select().from(EventsImGoing.class).where("UserId=?", SessionObjectSaver.getClientId()).execute();
                List<String> justIDs = new ArrayList<>();
                for (EventsImGoing eventGT : allGoing) {
                    justIDs.add(eventGT.getEventLink());
                }
                List<String> justIDsNew = new ArrayList<>();
                // The response is read as a JSON array of strings, each one an event link.
                JSONArray IwillGo = new JSONArray(xml);
                for (int u = 0; u < IwillGo.length(); u++) {

                    justIDsNew.add(IwillGo.getString(u));
                }

                // Stored links missing from the new list are deleted for this user; removeAll then
                // leaves only the links not yet stored. For example, stored [a, b] and new [b, c]
                // deletes a and adds c.
                for (String id : justIDs) {
                    if (!justIDsNew.contains(id))
                        new Delete().from(EventsImGoing.class).where("EventLink = ? and UserId=?", id, SessionObjectSaver.getClientId()).execute();

                }
                justIDsNew.removeAll(justIDs);
                for (int u = 0; u < justIDsNew.size(); u++) {
                    // Registrations are created only for events already in the local Event table.
                    // Unmatched links are skipped and stay unstored, so a later run tries them
                    // again.
                    Event oneEvent = new Select().from(Event.class).where("Link=?", justIDsNew.get(u)).executeSingle();
                    if (oneEvent == null)
                        continue;
                    EventsImGoing eventE = new EventsImGoing();
                    eventE.setEventID(oneEvent.getID());
                    eventE.setEventLink(justIDsNew.get(u));
                    eventE.setUserId(SessionObjectSaver.getClientId());
                    // New registrations start as not checked in, not ignored and not accepted.
                    eventE.setCheckedIn(false);
                    eventE.setIgnored(false);
                    eventE.setAccepted(false);
                    eventE.save();

                }

            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                // A malformed registration response ends the task after the event sync; the
                // broadcast still follows.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Intent intent = new Intent(
                    mKeySendTo);
            intent.putExtra(mKeySendTo, mKeySendTo);


            sendBroadcast(intent);
            stopSelf();

        }
    }


}
