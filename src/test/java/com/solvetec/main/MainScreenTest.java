/*
 * Robolectric tests of the main screen. They cover tab switching, the first sync of contacts,
 * cards and events and the push-token registration, and a repeated sync after server-side changes
 * that must keep a single copy of each row. They also check the contacts written to the phone's
 * address book and a restart after the process was killed. AddressBook stands in for the contacts
 * provider and records the rows the app inserts so tests can read them back per card.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.solvetec.constants.Constants;
import com.solvetec.models.Addresses;
import com.solvetec.models.Card;
import com.solvetec.models.Event;
import com.solvetec.models.FieldContact;
import com.solvetec.models.FieldMyContact;
import com.solvetec.models.GetMyCard;
import com.solvetec.models.GetMyContact;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MainScreenTest extends ScreenHarness {

    /**
     * Counts the rows of one ActiveAndroid table that match a single-argument where clause.
     */
    private static int count(Class<? extends Model> type, String where, Object arg) {
        return new Select().from(type).where(where, arg).execute().size();
    }

    /** Pulls the contact list once its last refresh is over, and waits for the new sync. */
    static void resync(MainActivity main) {
        ViewGroup layout = main.findViewById(R.id.ptr_layout);
        // The refresh indicator is taken as the layout's last child. Waiting for it to hide first
        // means the pull starts a new sync instead of landing in a running one.
        View bar = layout.getChildAt(layout.getChildCount() - 1);
        pump(() -> bar.getVisibility() == View.GONE);
        pull(layout);
        // The sync is over when both first-launch flags are set and the indicator has hidden
        // again.
        pump(() -> MainActivity.didFirstLaunch && MainActivity.didFirstLaunchMy && bar.getVisibility() == View.GONE);
    }

    private static String title(MainActivity main) {
        // The title is the text of the action bar's name view, which changes with the selected
        // tab.
        return texts(bar(main, R.id.name));
    }

    @Test
    public void mainScreenSyncsContactsCardsEventsAndPushToken() {
        MainActivity main = openMain(ANNA);
        assertEquals("My Contacts", title(main));
        MainActivity.tabButton2.performClick();
        assertEquals(2, MainActivity.mPager.getCurrentItem());
        assertEquals("My Cards", title(main));
        MainActivity.tabButton3.performClick();
        assertEquals("Add Card", title(main));
        MainActivity.tabButton1.performClick();
        assertEquals(0, MainActivity.mPager.getCurrentItem());

        // the fourth contact (contact-a4) comes without a Card, as its card is gone from the server
        assertEquals(3, First_Fragment.listView.getAdapter().getCount());
        assertEquals(3, count(GetMyContact.class, "OwnerID=?", ANNA));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.fragmentPageViewer)).getAdapter().getCount());
        // Waits for the three events and for the push-token log. The first "GCM Back" message
        // being "true" is read as the token being accepted.
        pump(() -> new Select().from(Event.class).execute().size() == 3 && !ShadowLog.getLogsForTag("GCM Back").isEmpty());
        assertEquals("true", ShadowLog.getLogsForTag("GCM Back").get(0).msg);
    }

    @Test
    public void repeatedSyncKeepsOneCopyAndDropsWhatTheServerRemoved() throws Exception {
        MainActivity main = openMain(ANNA);
        // Changes a contact's comment, deletes another contact and renames a position on the
        // server, then syncs again.
        api("SetContactComment?ContactID=contact-a2&UserID=1&Comments=Signed");
        api("DeleteContact?ID=contact-a1&UserID=1");
        TrustAllHost.postDownloadJSON(Constants.BASEURL + "SaveFields", "{\"CardID\":\"card-anna-1\","
                + "\"FieldList\":[{\"Type\":14,\"ID\":\"card-anna-1-f6\",\"Value\":\"Head of Sales\"}]}");
        resync(main);

        // After the second sync each card, field and address exists once. The deleted contact is
        // gone, and the comment and position carry the server's new values.
        assertEquals(2, count(GetMyContact.class, "OwnerID=?", ANNA));
        assertEquals("Signed", new Select().from(GetMyContact.class).where("CardID=?", "contact-a2")
                .executeSingle().getComments());
        assertEquals(1, count(Card.class, "CardID=?", "card-carla-1"));
        assertEquals(8, count(FieldContact.class, "ParentId=?", "card-carla-1"));
        assertEquals(1, count(Addresses.class, "ParentId=?", "card-carla-1"));
        assertEquals(2, count(GetMyCard.class, "OwnerID=?", ANNA));
        assertEquals(6, count(FieldMyContact.class, "ParentId=?", "card-anna-1"));
        assertEquals(1, count(Addresses.class, "ParentId=?", "card-anna-1"));
        assertEquals("Head of Sales", new Select().from(GetMyCard.class).where("CardID=?", "card-anna-1")
                .executeSingle().getPosition());
    }

    @Test
    public void contactsAreWrittenToThePhonesAddressBook() {
        // rows is static, so it is emptied before the provider is registered under the contacts
        // authority.
        AddressBook.rows.clear();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        openMain(ANNA);
        // The photo row is written last per contact, so its presence for both cards marks their
        // rows as complete.
        pump(() -> AddressBook.of("card-bruno-1").contains("photo") && AddressBook.of("card-carla-1").contains("photo"));
        assertEquals(Arrays.asList("Bruno Kalnins", "Kalnins Design", "Designer", "bruno@example.com",
                "+37120000003", "photo"), AddressBook.of("card-bruno-1"));
        assertEquals(Arrays.asList("Carla Ozola", "Ozola Law", "Lawyer", "carla@example.com",
                "carla.ozola@example.net", "+37120000004", "+37167000004", "photo"), AddressBook.of("card-carla-1"));
    }

    @Test
    public void theMainScreenComesBackAfterTheSystemKilledTheProcess() throws Exception {
        signInAs(ANNA);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("userId", ANNA)).setup();
        pump(() -> MainActivity.didFirstLaunch && MainActivity.didFirstLaunchMy);
        // a new process has lost what the fragments kept in static fields
        for (Field field : new Field[] {ImageHashFragment.class.getDeclaredField("mlist"),
                Second_Fragment.class.getDeclaredField("mContext")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        MainActivity main = controller.recreate().visible().get();
        ViewPager cards = main.findViewById(R.id.fragmentPageViewer);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Each page's share button starts an activity with that page's card ID. The IDs are
            // sorted because the child order of the pager is not fixed.
            cards.getChildAt(i).findViewById(R.id.shareButton).performClick();
            shown.add(shadowOf(main).getNextStartedActivity().getStringExtra("SelectedCard"));
        }
        Collections.sort(shown);
        assertEquals(Arrays.asList("card-anna-1", "card-anna-2"), shown);

        MainActivity.tabButton3.performClick();
        main.findViewById(R.id.QrCode).performClick();
        // Feeds a scanned vCard back to the screen, then answers no to the dialog it raises.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "BEGIN:VCARD\nN:Upe;Ilze\nEND:VCARD"));
        answer(DialogInterface.BUTTON_NEGATIVE);
    }

    /** The phone's address book, as far as the app uses it: it keeps the rows the app inserts. */
    public static class AddressBook extends ContentProvider {
        /**
         * Synchronized because inserts can arrive from sync threads while a test reads. The list
         * is copied in of before it is walked.
         */
        static final List<ContentValues> rows = Collections.synchronizedList(new ArrayList<>());

        /** The values of the raw contact made for that card, row by row. */
        static List<String> of(String cardId) {
            // A raw contact's ID is its insertion position plus one, as returned by insert. For
            // example, the 5th row inserted has ID 5. Data rows with that RAW_CONTACT_ID give
            // data15 as "photo", else data4 when present, else data1. Before the raw contact is
            // found the ID is 0, and a row without RAW_CONTACT_ID never matches.
            long id = 0;
            List<String> values = new ArrayList<>();
            List<ContentValues> written = new ArrayList<>(rows);
            for (ContentValues v : written) {
                if (cardId.equals(v.getAsString(ContactsContract.RawContacts.SOURCE_ID))) {
                    id = written.indexOf(v) + 1;
                } else if (Long.valueOf(id).equals(v.getAsLong(ContactsContract.Data.RAW_CONTACT_ID))) {
                    values.add(v.containsKey("data15") ? "photo" : v.getAsString(v.containsKey("data4") ? "data4" : "data1"));
                }
            }
            return values;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns an empty cursor with _id and lookup columns, so every lookup finds no
            // existing contact.
            return new MatrixCursor(new String[] {"_id", "lookup"});
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned ID is the row's 1-based insertion index, which of uses to match data
            // rows to their raw contact.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes remove nothing and report 0 rows, so rows holds everything ever inserted.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
