/*
 * Robolectric tests for the prompt asked when an event the user is going to is running now. One
 * test answers yes, then shares the user's card with the participants, filters the participant
 * list and takes another participant's card into contacts. The other test answers no and checks
 * that the prompt is not repeated and that sharing is hidden. ScreenHarness supplies signInAs,
 * api, yes, answer, pull, bar and pump.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.EventsImGoing;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EventCheckInTest extends ScreenHarness {

    /**
     * Returns the message of the most recent alert dialog, which is how each test reads the
     * question being asked.
     */
    private static String question() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Anna's main screen, shown again once the events are in, during the running event. */
    private static ActivityController<MainActivity> openMainDuringTheEvent() {
        signInAs(ANNA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userId", ANNA);
        // The userId extra tells MainActivity whose data to show, matching the user just signed
        // in.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Waits for both first-launch flags and for the one stored EventsImGoing row. The prompt
        // is checked on resume, so the pause and resume come only after the event is in.
        pump(() -> MainActivity.didFirstLaunch && MainActivity.didFirstLaunchMy
                && new Select().from(EventsImGoing.class).execute().size() == 1);
        main.pause().resume();
        assertEquals("Are you on this event: Riga Tech Meetup ?", question());
        return main;
    }

    @Test
    public void checkInShareMyCardAndAddAParticipantsCard() throws Exception {
        signInAs(ANNA);
        api("DeleteContact?ID=contact-a2&UserID=1");
        ActivityController<MainActivity> main = openMainDuringTheEvent();
        yes();
        View plus = main.get().findViewById(R.id.events_plus);
        assertEquals(View.VISIBLE, plus.getVisibility());
        // checked in: not asked again
        ShadowAlertDialog.reset();
        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, plus.getVisibility());

        plus.performClick();
        assertEquals("Do you want to share your business card with other participants?", question());
        yes();
        // Polls the API until the running event's cards include card-anna-1. A failed request
        // counts as not yet shared.
        pump(() -> {
            try {
                return api("GetEventCards?EventID=event-now").contains("card-anna-1");
            } catch (Exception e) {
                return false;
            }
        });
        // The API refuses the first download (unknown sign-in): an empty list, searchable; a pull loads it
        SessionObjectSaver.setAccessToken(0, null);
        EventParticipants people = openStarted(EventParticipants.class);
        ListView list = people.findViewById(R.id.paticipantlist);
        // The list is filled asynchronously. Its adapter appears only after the refused load has
        // ended.
        pump(() -> list.getAdapter() != null);
        ((EditText) bar(people, R.id.actionBarInputSearch)).setText("ozola");
        // With the load refused, the search over the empty list finds no rows.
        assertEquals(0, list.getAdapter().getCount());
        signInAs(ANNA);
        ((EditText) bar(people, R.id.actionBarInputSearch)).setText("");
        pull(people.findViewById(R.id.ptr_layout));
        // After signing in again and clearing the search, the pull loads the three participants.
        pump(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 0 is the user's own card and row 1 is a card already in contacts. Each tap only
        // shows a toast.
        list.performItemClick(null, 0, 0);
        assertEquals("This is Your card, select other one!", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        assertEquals("You already have this card in Your Contacts!", ShadowToast.getTextOfLatestToast());

        // The search icon opens the search field again. "ozola" then filters the list down to one
        // participant.
        bar(people, R.id.actionBarSearchIcon).performClick();
        ((EditText) bar(people, R.id.actionBarInputSearch)).setText("ozola");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        yes();
        pump(() -> First_Fragment.doWeHaveThisCard("card-carla-1"));
        // The server records the contact with a note naming the event it came from.
        assertTrue(api("GetMyContacts").matches(".*card-carla-1.*via Event: Riga Tech Meetup.*"));
    }

    @Test
    public void notOnTheEventIsNotAskedAgainAndCannotShare() throws Exception {
        ActivityController<MainActivity> main = openMainDuringTheEvent();
        // Answering no marks the user as not attending. The later resume then asks nothing, and
        // the share button stays hidden.
        answer(DialogInterface.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();
        main.pause().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, main.get().findViewById(R.id.events_plus).getVisibility());
    }
}
