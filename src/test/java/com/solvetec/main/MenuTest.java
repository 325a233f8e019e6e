/*
 * Drives the side menu reached from the main screen's action bar. It checks the counters in the
 * menu's lines against the API and checks the chooser used to share the app. It also checks the
 * list of updated cards, where each card can be kept or deleted. Both tests open the main screen
 * as a user before reaching MenuActivity through openMenu. Later steps keep reading views from
 * that same menu instance, so its counters must reflect changes made on the screens it launched.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyContact;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends ScreenHarness {

    /**
     * Clicks the button held in MainActivity's static actionBarMenuOpen field, so a main screen
     * must already be open. The activity that click started is then handed to openStarted.
     */
    private static MenuActivity openMenu() {
        MainActivity.actionBarMenuOpen.performClick();
        return openStarted(MenuActivity.class);
    }

    @Test
    public void menuCountsAndSharesTheApp() throws Exception {
        openMain(ANNA);
        // The menu is opened only after the session holds three new events, because its second
        // line must later read "+3".
        pump(() -> SessionObjectSaver.newEventsAfterUpdate == 3);
        MenuActivity menu = openMenu();
        // The expected third line is the number of popular cards plus the number of sponsored
        // cards, both read from the API. For example, 4 popular and 1 sponsored give "5".
        String popular = String.valueOf(new JSONArray(api("GetPopularCards")).length()
                + new JSONArray(api("GetSponsoredCards")).length());
        pump(() -> texts(menu.findViewById(R.id.menuline3)).equals(popular)
                && !texts(menu.findViewById(R.id.menuline4)).isEmpty());
        assertEquals("1", texts(menu.findViewById(R.id.menuline1)));
        assertEquals("+3", texts(menu.findViewById(R.id.menuline2)));
        assertEquals("2", texts(menu.findViewById(R.id.menuline4)));

        // The bar's edit button must start a chooser that wraps a share intent, and the intent's
        // text must carry the app's link.
        bar(menu, R.id.edit).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.cards.example/app"));
    }

    @Test
    public void updatedCardsAreKeptOrDeleted() throws Exception {
        signInAs(BRUNO);
        // BRUNO deletes one of his cards first, so ANNA's first menu line counts two updated cards
        // here, against one in the test above.
        api("DeleteCard?ID=card-bruno-1");
        openMain(ANNA);
        MenuActivity menu = openMenu();
        assertEquals("2", texts(menu.findViewById(R.id.menuline1)));
        menu.findViewById(R.id.listitem1).performClick();
        UpdatedCardsListActivity updated = openStarted(UpdatedCardsListActivity.class);
        ListView list = updated.findViewById(R.id.popupListView);
        assertEquals(2, list.getAdapter().getCount());
        // a row that shows a card's picture, reused for the card with no stored picture, no longer shows it
        ImageView picture = list.getAdapter().getView(0, null, list).findViewById(R.id.cardimage);
        // A new 300x175 bitmap gives the row a drawable the adapter never set, so assertNotSame
        // can detect by identity whether the adapter replaced it.
        picture.setImageBitmap(Bitmap.createBitmap(300, 175, Bitmap.Config.ARGB_8888));
        Drawable shown = picture.getDrawable();
        list.getAdapter().getView(1, (View) picture.getParent(), list);
        assertNotSame(shown, picture.getDrawable());

        // Keeping the first card marks contact-a1 as kept in the local database and drops the
        // menu's updated-card count from 2 to 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.keep_button).performClick();
        assertEquals("Card will be saved in Your Contacts", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texts(menu.findViewById(R.id.menuline1)));
        assertTrue(new Select().from(GetMyContact.class).where("CardID=?", "contact-a1").executeSingle().getMarkedToKeep());

        // Row 0 is now the remaining updated card. Deleting it needs the yes() confirmation.
        // Afterwards the empty layout shows and contact-a3 is gone locally and from the API, while
        // contact-a1 stays.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_button).performClick();
        yes();
        assertEquals(View.VISIBLE, updated.findViewById(R.id.no_cards_layout).getVisibility());
        pump(() -> new Select().from(GetMyContact.class).where("CardID=?", "contact-a3").executeSingle() == null);
        String left = api("GetMyContacts");
        assertFalse(left.contains("contact-a3"));
        assertTrue(left.contains("contact-a1"));
    }
}
