/*
 * Robolectric UI tests for the card editor of the signed-in user. Each test opens the editor
 * through openEdit and changes fields through the views. It then checks either the saved card,
 * both on the server (read with TrustAllHost.downloadUrl) and in the local ActiveAndroid table, or
 * the toasts and lists left after a refused entry. The tests rely on AppHarness for openMain,
 * openStarted and pump, and on the API data in which ANNA owns card-anna-1.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvetec.AppHarness;
import com.solvetec.models.Addresses;
import com.solvetec.models.FieldMyContact;
import com.solvetec.models.GetMyCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EditMyCardTest extends AppHarness {

    /** My Cards -> Edit on Anna's first card (anna1, the second page). */
    private static EditMyCard openEdit() {
        // The pager page is set before the menu call, so the menu entry at index 3 acts on the
        // card shown at item 1. openStarted then builds the activity that the menu launched.
        MainActivity main = openMain(ANNA);
        ((ViewPager) main.findViewById(R.id.fragmentPageViewer)).setCurrentItem(1);
        MyCardsTest.menu(main, 3);
        return openStarted(EditMyCard.class);
    }

    /** Types text into the "new" field and taps its add button. */
    private static void add(EditMyCard edit, int field, int button, String text) {
        ((EditText) edit.findViewById(field)).setText(text);
        edit.findViewById(button).performClick();
    }

    /**
     * ExpandableListView here is the package's own class, not android.widget's. The count is what
     * its adapter reports, so it also covers rows that are not laid out.
     */
    private static int rows(EditMyCard edit, int list) {
        return ((ExpandableListView) edit.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void savedEditsReachTheApiAndTheLocalCopy() throws Exception {
        EditMyCard edit = openEdit();
        ((EditText) edit.findViewById(R.id.name)).setText("Annija");
        ((EditText) edit.findViewById(R.id.company)).setText("Solvetec Baltic");
        ((EditText) edit.findViewById(R.id.position)).setText("CEO");
        // remove the mobile number (a type 4 field) from its focused row; add a phone, an e-mail and a geocoded address
        View mobile = ((ExpandableListView) edit.findViewById(R.id.phones)).getChildAt(0);
        mobile.findViewById(R.id.selectedtext).requestFocus();
        mobile.findViewById(R.id.imageButton).performClick();
        add(edit, R.id.newphonenumber, R.id.addphonebutton, "+37129999999");
        add(edit, R.id.newemail, R.id.addemailbutton, "anna@solvetec.example");
        // edit the first e-mail in a row the list reuses, with another row bound after it; Done saves it
        ExpandableListView emails = edit.findViewById(R.id.emails);
        // Binds position 1 into a new row, then rebinds that same row to position 0. The result is
        // a reused row view that now holds the first e-mail.
        EditText first = emails.getAdapter().getView(0, emails.getAdapter().getView(1, null, emails), emails)
                .findViewById(R.id.selectedtext);
        // Binds position 1 once more into a new view after the reused row. The edit that follows
        // on the first e-mail must still land on e-mail 0.
        emails.getAdapter().getView(1, null, emails);
        first.setText("anna.b@example.com");
        // The Done action is what commits the typed e-mail. Without it the new text would only sit
        // in the view.
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        add(edit, R.id.newaddress, R.id.addaddressbutton, "Raina bulvaris 19");
        // The added address arrives only after geocoding, so the test waits until the address list
        // grows to 2 rows: the card's existing address plus the new one.
        pump(() -> rows(edit, R.id.addresses) == 2);
        // an address left in its field is saved with the rest
        ((EditText) edit.findViewById(R.id.newaddress)).setText("Brivibas iela 100");

        // The save button sits in the action bar's custom view. The editor finishing is taken as
        // the sign that the save went through.
        edit.getActionBar().getCustomView().findViewById(R.id.saveTextButton).performClick();
        pump(edit::isFinishing);

        // Collects the server's copy of card-anna-1 as "Type Value" strings for fields and
        // "Address Code Lat" strings for addresses. Other cards in the response are skipped.
        List<String> api = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(TrustAllHost.downloadUrl(
                "https://api.cards.example/api/MobileApi/GetMyCards")).getAsJsonArray()) {
            JsonObject card = e.getAsJsonObject();
            if (card.get("ID").getAsString().equals("card-anna-1")) {
                for (JsonElement f : card.getAsJsonArray("Fields")) {
                    api.add(f.getAsJsonObject().get("Type").getAsInt() + " " + f.getAsJsonObject().get("Value").getAsString());
                }
                for (JsonElement a : card.getAsJsonArray("Addresses")) {
                    JsonObject o = a.getAsJsonObject();
                    api.add(o.get("Address").getAsString() + " " + o.get("Code").getAsString() + " " + o.get("Lat").getAsFloat());
                }
            }
        }
        // The local copy is read from the GetMyCard row with the same CardID and flattened into
        // the same string form, so the two lists can be compared directly.
        GetMyCard mine = new Select().from(GetMyCard.class).where("CardID=?", "card-anna-1").executeSingle();
        List<String> local = new ArrayList<>();
        for (FieldMyContact f : mine.getFieldsAll()) {
            local.add(f.getType() + " " + f.getValue());
        }
        for (Addresses a : mine.getAddressesAll()) {
            local.add(a.getAddress() + " " + a.getCode() + " " + a.getLat());
        }
        // Both lists are sorted so that only their content counts, not the order in which each
        // side returns fields.
        Collections.sort(api);
        Collections.sort(local);
        // The sort is by string, so "11 ..." and "14 ..." come before "2 ...". The mobile (type 4)
        // is gone, and the new phone (5) and both e-mails (6) are present. The three addresses are
        // the existing one, the one added with the button, and the one left typed in the field.
        assertEquals("[11 Solvetec Baltic, 14 CEO, 2 Annija, 3 Berzina, 5 +37129999999, 6 anna.b@example.com, "
                + "6 anna@solvetec.example, Brivibas iela 1, Riga, Latvia LV 56.9512, Brivibas iela 100, Riga, Latvia LV 56.965, "
                + "Raina bulvaris 19, Riga, Latvia LV 56.9509]",
                api.toString());
        assertEquals(api, local);
        assertEquals("Annija", mine.getName());
    }

    @Test
    public void aSaveTheApiRefusesKeepsTheFormAndTheLocalCopy() throws Exception {
        EditMyCard edit = openEdit();
        // The card is deleted on the server first, so the save that follows is refused there.
        TrustAllHost.downloadUrl("https://api.cards.example/api/MobileApi/DeleteCard?ID=card-anna-1"); // gone on the web
        ((EditText) edit.findViewById(R.id.name)).setText("Annija");
        edit.getActionBar().getCustomView().findViewById(R.id.saveTextButton).performClick();
        // Waits for either outcome, so a wrong one ends the wait too and fails the assertions
        // below instead of timing out.
        pump(() -> edit.isFinishing() || "Card is not saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        // 6 is the card's field count before the edit, so the refused save left the local row
        // untouched.
        assertEquals(6, new Select().from(GetMyCard.class).where("CardID=?", "card-anna-1").executeSingle()
                .getFieldsAll().size());
    }

    @Test
    public void tooShortEntriesAreRefused() {
        EditMyCard edit = openEdit();
        // "123", "a@b" and "Rix" are each refused as too short. Each refusal shows its own toast,
        // which is read right after the tap.
        add(edit, R.id.newphonenumber, R.id.addphonebutton, "123");
        assertEquals("Phone number seems to be too short!", ShadowToast.getTextOfLatestToast());
        add(edit, R.id.newemail, R.id.addemailbutton, "a@b");
        assertEquals("Email seems to be too short!", ShadowToast.getTextOfLatestToast());
        add(edit, R.id.newaddress, R.id.addaddressbutton, "Rix");
        assertEquals("Address seems to be too short!", ShadowToast.getTextOfLatestToast());
        // Each list still holds only its single starting row, so none of the short entries was
        // added.
        assertEquals(1, rows(edit, R.id.phones));
        assertEquals(1, rows(edit, R.id.emails));
        assertEquals(1, rows(edit, R.id.addresses));
    }
}
