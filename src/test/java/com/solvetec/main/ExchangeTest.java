/*
 * Robolectric test of the nearby card exchange. The user picks a card to offer, the exchange list
 * loads the cards offered near a fixed location, and taking another card adds it to contacts on
 * the server. The test drives the main looper's clock, first to let a refused load leave the list
 * empty and then to let a signed-in load show three cards.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetec.AppHarness;
import com.solvetec.constants.SessionObjectSaver;

import java.time.Duration;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ExchangeTest extends AppHarness {

    @Test
    public void offerMyCardListTheNearbyOnesAndTakeOne() throws Exception {
        MainActivity main = openMain(ANNA);
        Location here = new Location("gps");
        here.setLatitude(56.9490);
        here.setLongitude(24.1070);
        // The static location is set before the exchange starts, so the nearby search is centred
        // on this fixed point.
        MainActivity.currentLocation = here;

        main.findViewById(R.id.exchange).performClick();
        SelectYourCard4Exchange select = openStarted(SelectYourCard4Exchange.class);
        ListView mine = select.findViewById(R.id.exchangeList);
        mine.performItemClick(null, 0, 0);
        // The intent that opened the exchange list is kept, so the list's result can be handed
        // back to the picker under it.
        pump(() -> shadowOf(select).peekNextStartedActivity() != null);
        Intent toList = shadowOf(select).peekNextStartedActivity();

        ExchangeCardList list = openStarted(ExchangeCardList.class);
        SessionObjectSaver.setAccessToken(0, null); // the API refuses the first load: an empty list
        // Moves the main looper 600 ms ahead, so the first load runs while the token is cleared
        // and the list ends up empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView near = list.findViewById(R.id.popupListView);
        pump(() -> near.getAdapter() != null);
        assertEquals(0, near.getAdapter().getCount());
        signInAs(ANNA);
        // After signing in, the clock is moved 5 seconds ahead. pump then waits until the list
        // shows three cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        pump(() -> near.getAdapter().getCount() == 3);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < near.getAdapter().getCount(); i++) {
            names.append(((TextView) near.getAdapter().getView(i, null, near).findViewById(R.id.name)).getText()).append(';');
        }
        // Anna's offered card, and the cards offered within 1 km (Bruno's is in another town)
        assertEquals("Carla Ozola;Dainis Liepa;Anna Berzina;", names.toString());

        // Index 2 is the user's own card and index 0 is a card already in contacts. Both taps are
        // refused with toasts.
        near.performItemClick(null, 2, 2);
        assertEquals("This is Your card, select other one!", ShadowToast.getTextOfLatestToast());
        near.performItemClick(null, 0, 0);
        assertEquals("You already have this card in Your Contacts!", ShadowToast.getTextOfLatestToast());

        near.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(list::isFinishing);
        // Hands the list's result back to the picker under request code 2008 together with the
        // intent kept above. The picker then finishes and Dainis's card appears in contacts.
        shadowOf(select).receiveResult(toList, 2008, shadowOf(list).getResultIntent());
        pump(() -> First_Fragment.doWeHaveThisCard("card-dainis-1"));
        assertTrue(select.isFinishing());
        assertTrue(TrustAllHost.downloadUrl("https://api.cards.example/api/MobileApi/GetMyContacts")
                .contains("card-dainis-1"));
    }
}
