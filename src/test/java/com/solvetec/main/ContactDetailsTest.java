/*
 * Checks the contact details screen and the share screen reached from it. One test first changes
 * Carla's card through the API while signed in as Carla. It then opens the card as Anna, so the
 * details show what the server now returns. It edits the comment and checks the change both on the
 * server and in the local ActiveAndroid table. It copies the card link and follows the website,
 * maps and Facebook buttons. The other test checks the watermarked QR code and the SMS, e-mail and
 * link intents that share builds.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.solvetec.AppHarness;
import com.solvetec.constants.Constants;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyContact;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactDetailsTest extends AppHarness {

    /** Opens the main screen as the user and taps the My Contacts row with this name. */
    static EditPageActivity openContact(int user, String name) {
        // openMain signs in as user, replacing any earlier sign-in.
        openMain(user);
        ListView list = First_Fragment.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((GetMyContact) list.getAdapter().getItem(i)).getCard().getFullName())) {
                // Every row with the name is clicked, each given its own row view. openStarted
                // then skips to the first EditPageActivity that was started.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        return openStarted(EditPageActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * This is null when a click started nothing.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheCardEditTheCommentCopyTheLinkAndOpenItsLinks() throws Exception {
        // Carla is signed in first, so the two calls below change card-carla-1 before Anna opens
        // it.
        signInAs(CARLA);
        // The JSON is written with single quotes to keep it readable, and they are swapped for
        // double quotes before sending.
        TrustAllHost.postDownloadJSON(Constants.BASEURL + "SaveFields", ("{'CardID':'card-carla-1','FieldList':["
                + "{'Type':7,'Value':'www.ozola.example'},{'Type':15,'Value':'https://facebook.com/carla'}]}").replace('\'', '"'));
        // The address is URL-encoded: '+' is a space, %26 is '&' and %2C is ','. It decodes to
        // "Elizabetes iela 45 & 47, Riga, Latvia".
        TrustAllHost.downloadUrl(Constants.BASEURL + "UpdateAddress?CardID=card-carla-1&AddressID=card-carla-1-a1&Code=LV"
                + "&Lat=56.956&Long=24.115&Address=Elizabetes+iela+45+%26+47%2C+Riga%2C+Latvia");
        EditPageActivity page = openContact(ANNA, "Carla Ozola");

        assertEquals("Carla Ozola", ((TextView) page.getActionBar().getCustomView().findViewById(R.id.barName)).getText().toString());
        assertEquals("Riga, Latvia", text(page, R.id.place));
        assertEquals("Call about the contract", text(page, R.id.comment));
        assertEquals("Lawyer\nOzola Law", text(page, R.id.position_company));
        assertEquals("+37120000004\n+37167000004", text(page, R.id.allphones));
        assertEquals("carla@example.com\ncarla.ozola@example.net", text(page, R.id.allemails));

        page.findViewById(R.id.comment).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Signed the contract");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(() -> text(page, R.id.comment).equals("Signed the contract"));
        // openMain left Anna signed in, so this direct call reads Anna's contacts from the server.
        assertTrue(TrustAllHost.downloadUrl(Constants.BASEURL + "GetMyContacts").contains("Signed the contract"));
        assertEquals("Signed the contract", new Select().from(GetMyContact.class)
                .where("CardID = ?", "contact-a2").executeSingle().getComments());

        page.getActionBar().getCustomView().findViewById(R.id.edit).performClick();
        ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The third entry of the edit menu is the one that copies the card link.
        menu.getAdapter().getView(2, null, menu).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://contacts.example/Card/carla1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Card Link Copied", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.WWW).performClick();
        assertEquals("http://www.ozola.example", next(page).getDataString());
        page.findViewById(R.id.Maps).performClick();
        Intent maps = next(page);
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        // The saved address is encoded again for the maps link, with %20 for each space.
        assertEquals("http://maps.google.com/maps?f=d&daddr=Elizabetes%20iela%2045%20%26%2047%2C%20Riga%2C%20Latvia", maps.getDataString());
        page.findViewById(R.id.facebookButton).performClick();
        assertEquals("https://facebook.com/carla", next(page).getDataString());
        assertFalse(page.findViewById(R.id.linkedinButton).isEnabled());
    }

    @Test
    public void shareShowsAWatermarkedQrAndSendsTheCardBySmsEmailAndLink() throws Exception {
        // Anna shares Bruno's card, so Bruno's details fill the messages and Anna's name fills the
        // e-mail subject.
        EditPageActivity page = openContact(ANNA, "Bruno Kalnins");
        page.findViewById(R.id.SHARE).performClick();
        SharePageActivity share = openStarted(SharePageActivity.class);

        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.hashHolder)).getDrawable()).getBitmap();
        // Robolectric records in a bitmap's description how it was made, so the file it was loaded
        // from and the watermark drawn on it can be checked.
        String drawn = shadowOf(qr).getDescription();
        assertTrue(drawn, drawn.contains("Bitmap for file:" + SessionObjectSaver.Card4Share.getQrCodeLink().substring(9)));
        // ImageSaver names the file "qr_" plus the link, with ':' and '/' turned into '_', and
        // adds ".png".
        assertTrue(drawn, drawn.contains("qr_https___contacts.example_Card_bruno1.png"));
        // The watermark is centred on a 512-pixel code: (512 - 64) / 2 = 224.
        assertTrue(drawn, drawn.contains("drawable/infywater scaled to 64 x 64 with filter true at (224,224)"));

        share.findViewById(R.id.SMS).performClick();
        // The SMS intent arrives wrapped in a chooser, under EXTRA_INTENT. Its lines are joined
        // with "\r\n".
        Intent sms = next(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bruno Kalnins\r\n+37120000003\r\nbruno@example.com\r\n\r\n"
                + "View Card: https://contacts.example/Card/bruno1\r\nSMS: https://contacts.example/Card/bruno1",
                sms.getStringExtra("sms_body"));

        share.findViewById(R.id.gmail).performClick();
        Intent mail = next(share);
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("Hello from Anna Berzina", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("View Card: https://contacts.example/Card/bruno1"));

        share.getActionBar().getCustomView().findViewById(R.id.sharenew).performClick();
        // The link is also shared through a chooser, as a plain ACTION_SEND with the card link as
        // its text.
        Intent link = next(share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals("https://contacts.example/Card/bruno1", link.getStringExtra(Intent.EXTRA_TEXT));
    }
}
