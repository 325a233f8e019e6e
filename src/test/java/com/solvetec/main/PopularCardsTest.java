/*
 * Opens the popular cards list from the menu and checks its rows, with a "Sponsored cards" header
 * before the sponsored ones. It then adds a card as a contact. Tapping a card already among the
 * contacts is refused with a toast. A new card is saved with a comment after the confirmation, and
 * the API must then hold both the card and the comment.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PopularCardsTest extends ScreenHarness {

    @Test
    public void viewPopularAndSponsoredCardsAndAddOne() throws Exception {
        openMain(BRUNO);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The menu loads both arrays after it opens, so the list is opened only once both are
        // non-empty.
        pump(() -> MenuActivity.popularCardsArray.length() > 0 && MenuActivity.sponsoredCardsArray.length() > 0);
        menu.findViewById(R.id.listitem3).performClick();
        PopularCardsActivity popular = openStarted(PopularCardsActivity.class);
        ListView list = popular.findViewById(R.id.exchange_list);
        // Each popular row joins a name and a take count; the header row and the sponsored row
        // come after them.
        assertEquals(Arrays.asList("Anna Berzina|2 users took this card", "Bruno Kalnins|2 users took this card",
                "Anna Berzina|1 users took this card", "Carla Ozola|1 users took this card", "Sponsored cards",
                "Bruno Kalnins"), rows(list));

        list.performItemClick(null, 0, 0);
        AddContactFromFriendsCardsActivity card = openStarted(AddContactFromFriendsCardsActivity.class);
        bar(card, R.id.saveTextButton).performClick();
        assertEquals("You already have this card in Your Contacts!", ShadowToast.getTextOfLatestToast());

        // Row 3 is a card not yet among the contacts. Its details are read as text, with
        // everything from the Call entry onward cut off.
        list.performItemClick(null, 3, 3);
        card = openStarted(AddContactFromFriendsCardsActivity.class);
        assertEquals("Lawyer\nOzola Law|+37120000004\n+37167000004|carla@example.com\ncarla.ozola@example.net",
                texts((android.view.View) card.findViewById(R.id.position_company).getParent()).replaceAll("\\|Call.*", ""));
        bar(card, R.id.saveTextButton).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ContactComment)).setText("Popular one");
        yes();
        assertEquals("Card Added", ShadowToast.getTextOfLatestToast());
        pump(() -> First_Fragment.doWeHaveThisCard("card-carla-1"));
        assertTrue(api("GetMyContacts").matches(".*card-carla-1.*Popular one.*"));
    }
}
