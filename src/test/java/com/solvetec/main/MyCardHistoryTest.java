/*
 * Follows one of the user's own cards from the first page of the main pager. The card is shared,
 * the test sees who took it, and one of that person's cards is added back as a contact with a
 * comment. Each screen is opened by a click on the previous one and picked up with openStarted.
 * The last check reads the contacts straight from the API.
 */
package com.solvetec.main;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetec.AppHarness;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCardHistoryTest extends AppHarness {

    @Test
    public void shareMyCardSeeWhoTookItAndAddOneOfTheirCards() throws Exception {
        MainActivity main = openMain(ANNA);
        // The share and history buttons act on the card of page 0, and the share screen receives
        // that card's id as the SelectedCard extra.
        View page = ((ViewPager) main.findViewById(R.id.fragmentPageViewer)).getChildAt(0);

        page.findViewById(R.id.shareButton).performClick();
        SharePageActivityMyCard share = openStarted(SharePageActivityMyCard.class);
        assertEquals("card-anna-2", share.getIntent().getStringExtra("SelectedCard"));
        // The share screen must render an actual QR bitmap, not only an empty image view.
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.hashHolder)).getDrawable()).getBitmap());
        share.getActionBar().getCustomView().findViewById(R.id.sharenew).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals("https://contacts.example/Card/anna2",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        page.findViewById(R.id.historyButton).performClick();
        HistoryActivity history = openStarted(HistoryActivity.class);
        ListView takers = history.findViewById(R.id.exchange_list);
        // The history list gets its adapter only once its data has arrived, so the test waits
        // before counting rows.
        pump(() -> takers.getAdapter() != null);
        assertEquals(1, takers.getAdapter().getCount());
        assertEquals("Dainis Liepa", ((TextView) takers.getAdapter().getView(0, null, takers).findViewById(R.id.name)).getText());

        // Clicking the single taker opens the list of that person's cards, which must hold both of
        // them.
        takers.performItemClick(null, 0, 0);
        AddHistroyTakerCard his = openStarted(AddHistroyTakerCard.class);
        ListView cards = his.findViewById(R.id.exchangeList);
        assertEquals(2, cards.getAdapter().getCount());
        cards.performItemClick(null, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.ContactComment)).setText("Met at the meetup desk");
        ask.getButton(BUTTON_POSITIVE).performClick();
        // The toast and the API are checked only once the local contacts know the card. The regex
        // needs the card id to come before the comment in the API response.
        pump(() -> First_Fragment.doWeHaveThisCard("card-dainis-1"));
        assertEquals("Card Added", ShadowToast.getTextOfLatestToast());
        assertTrue(TrustAllHost.downloadUrl("https://api.cards.example/api/MobileApi/GetMyContacts")
                .matches(".*card-dainis-1.*Met at the meetup desk.*"));
    }
}
