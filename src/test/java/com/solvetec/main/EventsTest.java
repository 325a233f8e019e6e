/*
 * Robolectric test of the events screens. It covers the day-grouped list, the toggle to the user's
 * own events, and a pull that picks up changes made on the server. It then opens one event, fires
 * each contact action, registers and cancels both when the API refuses and when it accepts, and
 * sends an e-mail with no local card. Helpers read list rows as "|"-joined texts and unwrap
 * started intents into one comparable string.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.EventsImGoing;
import com.solvetec.models.GetMyCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends ScreenHarness {

    /** The first text of each row: day headers and event names. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) {
            // Rows come as their texts joined by "|". The part before the first "|" is the day
            // header or the event name.
            names.add(row.split("\\|")[0]);
        }
        return names;
    }

    /** What the last started activity would do: action, data and text, with choosers opened. */
    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share actions are wrapped in a chooser, so the inner intent is taken from EXTRA_INTENT
        // before it is read.
        if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
            i = i.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // The SMS intent carries its number in an "address" extra rather than EXTRA_TEXT. Decoding
        // the data shows percent-encoded mailto and maps links as plain text, and an absent text
        // prints as "null".
        String text = i.hasExtra(Intent.EXTRA_TEXT) ? i.getStringExtra(Intent.EXTRA_TEXT) : i.getStringExtra("address");
        return i.getAction() + " " + Uri.decode(i.getDataString()) + " " + text;
    }

    @Test
    public void listByDayToggleRefreshOpenRegisterAndCancel() throws Exception {
        // The flag is static, so it is reset here to start in all-events mode regardless of
        // earlier tests.
        EventsActivity.showMyEvents = false;
        openMain(ANNA);
        pump(() -> new Select().from(EventsImGoing.class).execute().size() == 1);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView list = events.findViewById(R.id.exchange_list);
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
        long now = System.currentTimeMillis();
        // the running event began an hour ago: today, unless that was before midnight
        String today = day.format(new Date(now - 3600000)).equals(day.format(new Date(now)))
                ? "Today" : day.format(new Date(now - 3600000));
        // The event a week ahead falls outside "Today"/"Tomorrow" and gets its dd-MM-yyyy date as
        // the header.
        String later = day.format(new Date(now + 7 * 86400000L));
        assertEquals(Arrays.asList(today, "Riga Tech Meetup", "Tomorrow", "Business Breakfast", later,
                "Design Conference"), names(list));
        assertEquals("Riga Tech Meetup|Talks and networking for local developers.|Kalku iela 1, Riga, Latvia",
                rows(list).get(1));

        // The edit button switches to the user's own events. The bar title changes and only the
        // event they are registered for stays.
        bar(events, R.id.edit).performClick();
        assertEquals("Events I'm going to", ((TextView) bar(events, R.id.barName)).getText().toString());
        assertEquals(Arrays.asList(today, "Riga Tech Meetup"), names(list));

        // registered for one and cancelled the other on another phone: a pull brings that in
        api("PreregisterForEvent?Key=&CardID=card-anna-2&EventID=event-tomorrow");
        api("CancelPreregistrationForEvent?EventID=event-now");
        pull(events.findViewById(R.id.ptr_layout));
        // After the pull, the own-events list holds only the event registered on the server, and
        // the cancelled one is gone.
        pump(() -> names(list).equals(Arrays.asList("Tomorrow", "Business Breakfast")));

        bar(events, R.id.edit).performClick();
        // Back in all events, index 5 is Design Conference: the list is today header, event,
        // Tomorrow, event, date header, Design Conference.
        list.performItemClick(null, 5, 5);
        EventOpened opened = openStarted(EventOpened.class);
        assertEquals("Design Conference", ((TextView) opened.findViewById(R.id.companyname)).getText().toString());
        assertEquals("Terbatas iela 30, Riga, Latvia", ((TextView) opened.findViewById(R.id.adreses)).getText().toString());
        List<String> actions = new ArrayList<>();
        // Each button starts an intent. started() reads them in click order into action, data and
        // text.
        for (int id : new int[] {R.id.telephone, R.id.SMS, R.id.gmail, R.id.WWW, R.id.Maps, R.id.SHARE}) {
            opened.findViewById(id).performClick();
            actions.add(started());
        }
        // The e-mail subject greets with the name from the user's own card, and the maps link asks
        // for directions to the event's address.
        assertEquals(Arrays.asList("android.intent.action.CALL tel:+37167000012 null",
                "android.intent.action.VIEW null +37167000012",
                "android.intent.action.SENDTO mailto:design@example.com?subject=Hello from Anna Berzina null",
                "android.intent.action.VIEW http://www.example.com/design null",
                "android.intent.action.VIEW http://maps.google.com/maps?f=d&daddr=Terbatas iela 30, Riga, Latvia null",
                "android.intent.action.SEND null Hey, check out this event: Design Conference"
                        + " https://cards.example/Event/design-conference"), actions);
        TelephonyManager phone = (TelephonyManager) opened.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone type the device reports no telephony, so call and SMS show toasts instead
        // of starting anything.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        opened.findViewById(R.id.telephone).performClick();
        assertEquals("Telephone is not avaiable in this device", ShadowToast.getTextOfLatestToast());
        opened.findViewById(R.id.SMS).performClick();
        assertEquals("SMS is not avaiable in this device", ShadowToast.getTextOfLatestToast());

        SessionObjectSaver.setAccessToken(0, null); // the API refuses an unknown sign-in
        opened.findViewById(R.id.sign_in_button).performClick();
        SelectYourCard4Exchange refused = openStarted(SelectYourCard4Exchange.class);
        ((ListView) refused.findViewById(R.id.exchangeList)).performItemClick(null, 0, 0);
        pump(refused::isFinishing);
        // deliver hands the finished card picker's result back to the event screen, which then
        // attempts the registration.
        deliver(refused, opened);
        assertEquals("Registration failed, try again", ShadowToast.getTextOfLatestToast());
        // A failed registration leaves the sign-out button hidden.
        assertEquals(View.GONE, opened.findViewById(R.id.sign_out_button).getVisibility());
        signInAs(ANNA);

        opened.findViewById(R.id.sign_in_button).performClick();
        SelectYourCard4Exchange select = openStarted(SelectYourCard4Exchange.class);
        ((ListView) select.findViewById(R.id.exchangeList)).performItemClick(null, 0, 0);
        pump(select::isFinishing);
        deliver(select, opened);
        assertEquals(View.VISIBLE, opened.findViewById(R.id.sign_out_button).getVisibility());
        assertTrue(api("GetMyRegisteredEvents").contains("design-conference"));

        SessionObjectSaver.setAccessToken(0, null);
        opened.findViewById(R.id.sign_out_button).performClick();
        // The refused cancel is detected by its toast, and the sign-out button stays visible.
        pump(() -> "Cancelling failed, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, opened.findViewById(R.id.sign_out_button).getVisibility());
        signInAs(ANNA);
        opened.findViewById(R.id.sign_out_button).performClick();
        pump(() -> opened.findViewById(R.id.sign_in_button).getVisibility() == View.VISIBLE);
        assertFalse(api("GetMyRegisteredEvents").contains("design-conference"));

        // with no card of their own the user still gets an e-mail form, without a greeting
        new Delete().from(GetMyCard.class).execute();
        opened.findViewById(R.id.gmail).performClick();
        assertEquals("android.intent.action.SENDTO mailto:design@example.com?subject= null", started());
    }
}
