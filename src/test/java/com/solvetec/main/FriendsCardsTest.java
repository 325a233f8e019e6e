/*
 * Robolectric test of the friends' cards list reached from the menu. It checks the rows with names
 * and dates, filters them with the search bar, and adds a friend's card to contacts after
 * confirming. It then shows that, signed in as BRUNO, the same screen displays its
 * facebook_login_needed view.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FriendsCardsTest extends ScreenHarness {

    /**
     * Formats the day of a moment the given minutes ago. For example, 4320 minutes is three days
     * back, and the date changes with the current day.
     */
    private static String dateMinutesAgo(int minutes) {
        return new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void listSearchAndAddAFriendsCardOnlyWithFacebook() throws Exception {
        openMain(ANNA);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // friendCardsArray is static and filled asynchronously, so the menu item is tapped only
        // after it holds at least one card.
        pump(() -> MenuActivity.friendCardsArray.length() > 0);
        menu.findViewById(R.id.listitem4).performClick();
        CommonCardListActivity friends = openStarted(CommonCardListActivity.class);
        assertEquals(View.GONE, friends.findViewById(R.id.facebook_login_needed).getVisibility());
        ListView list = friends.findViewById(R.id.exchange_list);
        assertEquals(Arrays.asList("Bruno Kalnins|" + dateMinutesAgo(4320), "Dainis Liepa|" + dateMinutesAgo(3000)), rows(list));

        bar(friends, R.id.actionBarSearchIcon).performClick();
        ((EditText) bar(friends, R.id.actionBarInputSearch)).setText("dai");
        assertEquals(Arrays.asList("Dainis Liepa|" + dateMinutesAgo(3000)), rows(list));
        list.performItemClick(null, 0, 0);
        AddHistroyTakerCard his = openStarted(AddHistroyTakerCard.class);
        assertEquals("Dainis Liepa", ((TextView) bar(his, R.id.barName)).getText().toString());
        ListView cards = his.findViewById(R.id.exchangeList);
        // The friend has two cards; tapping the first asks to add it to contacts.
        assertEquals(2, cards.getAdapter().getCount());
        cards.performItemClick(null, 0, 0);
        assertEquals("Do you want to add this Dainis Liepa card to Your Contacts?", ((TextView) ShadowAlertDialog
                .getLatestAlertDialog().findViewById(R.id.alert_title)).getText().toString());
        yes();
        pump(() -> First_Fragment.doWeHaveThisCard("card-dainis-1"));
        assertTrue(api("GetMyContacts").contains("card-dainis-1"));

        signInAs(BRUNO);
        CommonCardListActivity linkedIn = Robolectric.buildActivity(CommonCardListActivity.class).setup().get();
        // For BRUNO the screen shows facebook_login_needed instead of hiding it.
        assertEquals(View.VISIBLE, linkedIn.findViewById(R.id.facebook_login_needed).getVisibility());
    }
}
