/*
 * Checks the contacts list on the main screen: its order, the contents of its rows, and search. It
 * also checks the refresh after a new contact, swiping a row to share or delete it, and call, SMS
 * and mail actions. Those actions offer a picker when a contact has several numbers or addresses.
 * The helpers read the list through the static First_Fragment.listView. names walks the adapter,
 * while row walks the views laid out on screen, so row only finds contacts that are currently
 * shown. swipe sends raw touch events and then runs the main looper, so the row's handlers finish
 * before the test inspects it.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.solvetec.constants.SessionObjectSaver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class MyContactsTest extends ScreenHarness {

    /** The names in the contact list, top to bottom. */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Each row is built from the adapter, so the result covers every contact even when only
        // some rows are on screen.
        ListView list = First_Fragment.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(texts(list.getAdapter().getView(i, null, list).findViewById(R.id.name)));
        }
        return names;
    }

    /** The row on screen that shows that name. */
    private static View row(String name) {
        ListView list = First_Fragment.listView;
        int i = 0;
        // Only laid-out children are searched. A name that is not shown runs past the last child,
        // getChildAt returns null, and the call throws instead of returning.
        while (!name.equals(texts(list.getChildAt(i).findViewById(R.id.name)))) {
            i++;
        }
        return list.getChildAt(i);
    }

    /** Drags a finger across a row, to the left or to the right, as the user swipes it. */
    private static void swipe(View row, boolean toLeft) {
        ListView list = First_Fragment.listView;
        // The drag starts and ends 10 pixels inside each edge, so it spans nearly the whole width.
        // A left swipe goes from x[1] to x[0]; a right swipe goes from x[0] to x[1].
        int[] x = {10, list.getWidth() - 10};
        // 10 pixels below the row's top keeps every event inside that row.
        int y = row.getTop() + 10;
        // All three events share one down time and sit 0, 30 and 60 ms after it, so the list
        // treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x[toLeft ? 1 : 0], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x[toLeft ? 0 : 1], y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x[toLeft ? 0 : 1], y, 0));
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Picks an entry of the list dialog shown last, after checking its entries. */
    private static void pick(int which, String... entries) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Fails unless the dialog lists exactly these entries in this order, and only then clicks
        // the entry at index which.
        assertEquals(Arrays.asList(entries), Arrays.asList(shadowOf(picker).getItems()));
        shadowOf(picker).clickOnItem(which);
    }

    @Test
    public void listShowsContactsSearchesAndRefreshes() throws Exception {
        MainActivity main = openMain(ANNA);
        assertEquals(Arrays.asList("Carla Ozola", "Bruno Kalnins", "Dainis Liepa"), names());
        View bruno = row("Bruno Kalnins");
        assertEquals("Designer from the expo", texts(bruno.findViewById(R.id.description)));
        // The expected date is now minus 4300 minutes, about three days, formatted with the
        // device's date format.
        Date added = new Date(System.currentTimeMillis() - 4300 * 60000L);
        assertEquals(DateFormat.getDateFormat(main).format(added), texts(bruno.findViewById(R.id.date)));
        ImageView image = bruno.findViewById(R.id.ikona);
        // The row starts with a placeholder picture, and the test waits until the loaded image
        // replaces it.
        Object placeholder = image.getDrawable();
        pump(() -> image.getDrawable() != placeholder);

        bar(main, R.id.actionBarSearchIcon).performClick();
        ((EditText) bar(main, R.id.actionBarInputSearch)).setText("expo");
        assertEquals(Arrays.asList("Bruno Kalnins"), names());

        // Adding the same card again on the server and resyncing puts the new contact first. That
        // person then appears twice, and the newest comment is at the top.
        api("AddContact?CardID=card-dainis-1&UserID=1&Comments=Met%20again");
        MainScreenTest.resync(main);
        assertEquals(Arrays.asList("Dainis Liepa", "Carla Ozola", "Bruno Kalnins", "Dainis Liepa"), names());
        assertEquals("Met again", texts(First_Fragment.listView.getAdapter().getView(0, null, null)
                .findViewById(R.id.description)));
        assertEquals(View.VISIBLE, bar(main, R.id.actionBarSearchIcon).getVisibility());
    }

    @Test
    public void searchLooksAtEveryFieldOfAContact() {
        MainActivity main = openMain(ANNA);
        bar(main, R.id.actionBarSearchIcon).performClick();
        EditText search = (EditText) bar(main, R.id.actionBarInputSearch);
        // Each pair is a query and the comma-joined names expected for it. The queries differ in
        // letter case and hit the name, an email fragment, a phone number and other fields.
        // "nobody" must empty the list.
        String[][] cases = {{"CARLA", "Carla Ozola"},
            {"dainis.old@", "Dainis Liepa"}, {"67000004", "Carla Ozola"}, {"jurmala", "Dainis Liepa"},
            {"lawyer", "Carla Ozola"}, {"old company", "Dainis Liepa"}, {"nobody", ""}};
        for (String[] c : cases) {
            search.setText(c[0]);
            // The query is used as the failure message, so a failing case names itself.
            assertEquals(c[0], c[1], String.join(",", names()));
        }
        // Clearing the search must bring back all three contacts.
        search.setText("");
        assertEquals(3, names().size());
    }

    @Test
    public void swipedRowsDeleteAndShareContacts() throws Exception {
        openMain(ANNA);
        View carla = row("Carla Ozola");
        // The row is a ViewAnimator, and its current child shows which layout the swipe revealed.
        // A right swipe shows the share layout and a left swipe the delete layout.
        swipe(carla, false);
        assertEquals(R.id.shareLayouts, ((ViewAnimator) carla).getCurrentView().getId());
        carla.findViewById(R.id.share).performClick();
        // Share puts the picked card in SessionObjectSaver.Card4Share. Its QR file is then
        // deleted, so the share screen must open without a decodable image.
        assertEquals("card-carla-1", SessionObjectSaver.Card4Share.getID());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a phone
        new File(SessionObjectSaver.Card4Share.getQrCodeLink().replace("file:////", "")).delete(); // gone from storage
        openStarted(SharePageActivity.class);

        View bruno = row("Bruno Kalnins");
        swipe(bruno, true);
        assertEquals(R.id.deleteLayouts, ((ViewAnimator) bruno).getCurrentView().getId());
        bruno.findViewById(R.id.delete).performClick();
        yes();
        // After the confirmation the list must drop to two, and contact-a1 must be gone from the
        // server too.
        pump(() -> names().size() == 2);
        assertEquals(Arrays.asList("Carla Ozola", "Dainis Liepa"), names());
        assertFalse(api("GetMyContacts").contains("contact-a1"));
        // HTTPS checks the host: the API's certificate names its hosts, not this address
        assertThrows(IOException.class, () -> TrustAllHost.downloadUrl("https://127.0.0.1/api/MobileApi/GetMyContacts"));
    }

    @Test
    public void callSmsAndMailOfferAPickerForSeveral() {
        openMain(ANNA);
        View carla = row("Carla Ozola");
        carla.findViewById(R.id.call).performClick();
        // With two phone numbers a picker appears, and index 1 calls the second number.
        pick(1, "+37120000004", "+37167000004");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+37167000004", call.getDataString());

        carla.findViewById(R.id.email).performClick();
        pick(0, "carla@example.com", "carla.ozola@example.net");
        // The address and the subject are URL-encoded in the mailto URI, and the subject carries
        // the sender's name.
        assertEquals("mailto:carla%40example.com?subject=Hello%20from%20Anna%20Berzina", started().getDataString());

        row("Bruno Kalnins").findViewById(R.id.sms).performClick();
        // A single number gets no picker; the SMS intent is wrapped in a chooser and carries that
        // number in its address extra.
        Intent sms = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("+37120000003", sms.getStringExtra("address"));

        TelephonyManager phone = (TelephonyManager) MainActivity.mMainApp.getSystemService(Context.TELEPHONY_SERVICE);
        // With the phone type set to none, a call is refused with a toast instead of starting an
        // intent.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        row("Bruno Kalnins").findViewById(R.id.call).performClick();
        assertEquals("Telephone is not avaiable in this device", ShadowToast.getTextOfLatestToast());
    }
}
