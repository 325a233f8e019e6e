/*
 * Exercises the My Cards pager on the main screen. Its plus menu copies the shown card's link,
 * adds a card by token, deletes the shown card and makes a card from a camera photo. Each action
 * is checked against the pager count and the GetMyCards response. The menu helper opens the action
 * bar dialog and clicks an entry by position, and addByToken and deleteShown build on it. The
 * positions 0, 2, 4 and 5 therefore follow the order of that dialog's entries. A second test
 * checks that a bad token is refused across a screen rebuild and that the only card left cannot be
 * deleted.
 */
package com.solvetec.main;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvetec.AppHarness;
import com.solvetec.models.GetMyCard;

import java.io.File;
import java.io.FileOutputStream;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class MyCardsTest extends AppHarness {
    /**
     * Read straight from the API after each change, so the server side of every add and delete is
     * checked, not only the pager.
     */
    private static final String MY_CARDS = "https://api.cards.example/api/MobileApi/GetMyCards";

    /** Taps an entry of the My Cards "plus" menu. */
    static void menu(MainActivity main, int item) {
        main.getActionBar().getCustomView().findViewById(R.id.edit).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        items.getAdapter().getView(item, null, items).performClick();
    }

    /** Menu -> Add with Code, types the token, OK. */
    private static void addByToken(MainActivity main, String token) {
        menu(main, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(token);
        dialog.getButton(BUTTON_POSITIVE).performClick();
    }

    /** Menu -> Delete, Yes. */
    private static void deleteShown(MainActivity main) {
        menu(main, 4);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pagerCopyLinkDeleteAddByTokenAndFromCamera() throws Exception {
        MainActivity main = openMain(ANNA);
        ViewPager pager = main.findViewById(R.id.fragmentPageViewer);
        // ANNA starts with two cards. The token add grows the pager to three, and the delete
        // brings it back to two.
        assertEquals(2, pager.getAdapter().getCount());
        ImageView qr = pager.getChildAt(0).findViewById(R.id.hashHolder);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        menu(main, 5);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://contacts.example/Card/anna2", clip.getPrimaryClip().getItemAt(0).getText());
        assertEquals("Card Link Copied", ShadowToast.getTextOfLatestToast());

        addByToken(main, "TEAM-4242");
        // The pager grows only after the token is accepted, so the API is read only after that.
        pump(() -> pager.getAdapter().getCount() == 3);
        assertTrue(TrustAllHost.downloadUrl(MY_CARDS).contains("card-team"));

        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a phone
        for (GetMyCard card : Third_Fragment.mOffLinelist) { // the QR images are gone from storage
            new File(card.getQrCodeLink().replace("file:////", "")).delete();
        }
        // The delete must still go through when the QR files can no longer be decoded. The card it
        // removes here is card-anna-2.
        deleteShown(main);
        pump(() -> pager.getAdapter().getCount() == 2);
        assertFalse(TrustAllHost.downloadUrl(MY_CARDS).contains("card-anna-2"));

        // Entry 0 starts the camera screen, and its photo comes back through receiveResult as if
        // that screen had returned it.
        menu(main, 0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivityMZ.class.getName(), camera.getComponent().getClassName());
        File photo = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 90x50 JPEG is written, so the returned URI points at a file that decodes.
            Bitmap.createBitmap(90, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The editor for the new card starts only after the photo is handled, so the test waits
        // for a started activity.
        pump(() -> shadowOf(main).peekNextStartedActivity() != null);
        String id = openStarted(EditMyCard.class).getIntent().getStringExtra("id");
        // The editor must be opened for a newly made card, not either existing one, and the API
        // must already list that card.
        assertFalse(id.equals("card-anna-1") || id.equals("card-team"));
        assertTrue(TrustAllHost.downloadUrl(MY_CARDS).contains(id));
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void anInvalidTokenIsRefusedAndTheLastCardStays() throws Exception {
        MainActivity main = openMain(CARLA);
        addByToken(main, "NO-SUCH-TOKEN");
        // The screen is rebuilt during the token check, so the refusal toast must still appear,
        // and MainActivity.mMainApp then refers to the rebuilt screen.
        main.recreate(); // the screen is made again while the token is checked
        pump(() -> "Presented token is invalid".equals(ShadowToast.getTextOfLatestToast()));
        main = MainActivity.mMainApp;

        deleteShown(main);
        // With a single card left, the delete is refused and the card stays in both the pager and
        // on the server.
        pump(() -> "Sorry, You must keep at least 1 card".equals(ShadowToast.getTextOfLatestToast()));
        ViewPager pager = main.findViewById(R.id.fragmentPageViewer);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(TrustAllHost.downloadUrl(MY_CARDS).contains("card-carla-1"));
    }
}
