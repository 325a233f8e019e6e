/*
 * Drives each Add Card path end to end under AppHarness, with Bruno signed in: QR scans, card
 * photos, NFC tags and card links opened from the web. A QR scan either goes through the real ZBar
 * scanner fed a drawn preview frame, or hands back a SCAN_RESULT directly. Each path ends in the
 * comment dialog, and the new row is then looked up by its comment in the My Contacts list. The
 * helpers share two fields. main is set by tapAddCard or openMain, and answer and tap deliver to
 * it. answered lets addWithComment wait for a dialog newer than the one it last confirmed.
 * CardIdHelper's link rules and the camera screen's teardown order are checked directly.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solvetec.AppHarness;
import com.solvetec.constants.CardIdHelper;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Addresses;
import com.solvetec.models.GetMyContact;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.infy.lcard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class AddCardTest extends AppHarness {
    /**
     * The current test's main screen. answer and tap use it, so tapAddCard or openMain must run
     * first.
     */
    private MainActivity main;
    /**
     * The comment dialog confirmed last. It stays the latest dialog until a new one is shown, so
     * addWithComment compares against it to avoid answering the same dialog twice.
     */
    private AlertDialog answered;

    /** Opens the Add Card tab as the user, taps one of its buttons and returns what that started. */
    private Intent tapAddCard(int user, int button) {
        // openMain returns only after both first syncs have finished, so the tab buttons and the
        // contact list already exist.
        main = openMain(user);
        MainActivity.tabButton3.performClick();
        main.findViewById(button).performClick();
        // This is null when the button started nothing, and the caller then fails at getComponent.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The screen started with this intent finishes with RESULT_OK and data. */
    private void answer(Intent started, Intent data) {
        // Robolectric matches started against the intent main launched to find the request code,
        // so this must be the very intent that tapAddCard returned.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static Intent scanned(String text) {
        // A scanner result built by hand, with the text under SCAN_RESULT, skipping the camera and
        // the decoder.
        return new Intent().putExtra("SCAN_RESULT", text);
    }

    /** Waits for the next comment dialog, types the comment and says yes. */
    private void addWithComment(String comment) {
        // ProgressDialog is a subclass of AlertDialog, so the progress shown while the app works
        // would otherwise be taken for the comment dialog.
        pump(() -> ShadowAlertDialog.getLatestAlertDialog() != answered
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        answered = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is either the EditText itself or a layout holding ContactComment, and
        // both shapes are handled.
        View view = shadowOf(answered).getView();
        ((EditText) (view instanceof EditText ? view : view.findViewById(R.id.ContactComment))).setText(comment);
        answered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The My Contacts row with this comment, or null. */
    private static GetMyContact row(String comment) {
        // The list is read through the static field, so it is whatever list the newest My Contacts
        // fragment holds.
        ListView list = First_Fragment.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            GetMyContact c = (GetMyContact) list.getAdapter().getItem(i);
            // The call is made on comment, never on the row's value, so rows without a comment
            // don't throw.
            if (comment.equals(c.getComments())) {
                return c;
            }
        }
        return null;
    }

    private static String nameOf(String comment) {
        // The add runs in the background and the list refreshes afterwards, so this polls through
        // pump, which fails after 60 seconds.
        pump(() -> row(comment) != null);
        return row(comment).getCard().getFullName();
    }

    private static boolean shown(String message) {
        // All dialogs shown so far are searched, because a later dialog may have replaced the
        // latest one. String.valueOf turns a missing message into the text "null" instead of
        // throwing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    /** A camera preview frame (NV21, 640 x 480 as the camera gives) showing a QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // QRCodeWriter pads the code with white to fill the whole requested 640 x 480.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
        // NV21 holds a full luma plane and then a half-size chroma plane: 640 * 480 * 3 / 2 =
        // 460800 bytes. Only the luma plane is written, and the chroma stays zero.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // Index i maps to x = i % 640 and y = i / 640, so i = 641 is pixel (1, 1). Dark
            // modules become luma 0, and light ones 255, which is stored as the byte -1.
            nv21[i] = (byte) (qr.get(i % 640, i / 640) ? 0 : 255);
        }
        return nv21;
    }

    @Test
    public void scanningAQrCodeAddsACardOrAVCardOrOpensALink() throws Exception {
        Intent scan = tapAddCard(BRUNO, R.id.QrCode);
        assertEquals(ZBarScannerActivity.class.getName(), scan.getComponent().getClassName());
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan).setup().get();
        // The frame goes straight to the scanner's preview callback, along with a Robolectric
        // shadow camera. The scanner's decoded result is then passed back to main unchanged.
        scanner.onPreviewFrame(frame("https://contacts.example/Card/carla1"), Camera.open());
        answer(scan, shadowOf(scanner).getResultIntent());
        addWithComment("Met at the fair");
        assertEquals("Carla Ozola", nameOf("Met at the fair"));

        // Two TEL and two EMAIL lines go in, and they come out joined with '|' in the order given.
        // The single ADR gives the street and town that the geocoder is asked about.
        answer(scan, scanned("BEGIN:VCARD\nVERSION:3.0\nN:Liepa;Maris\nORG:Liepa Events\n"
                + "TEL;CELL:+37129999999\nTEL:+37167000000\nEMAIL;TYPE=INTERNET:maris@example.com\n"
                + "EMAIL:info@liepa.example\nADR:;;Nowhere lane 7;Atlantis;;;\nEND:VCARD"));
        addWithComment("From a vCard");
        assertEquals("Maris Liepa", nameOf("From a vCard"));
        assertEquals("Liepa Events", row("From a vCard").getCard().getCompany());
        assertEquals("+37129999999|+37167000000", row("From a vCard").getCard().getAllPhones());
        assertEquals("maris@example.com|info@liepa.example", row("From a vCard").getCard().getAllEmails());
        // the geocoder does not know that address: it is not posted at 0,0
        for (Addresses a : row("From a vCard").getCard().getAddressesAll()) {
            assertTrue(a.getLat() != 0 || a.getLong() != 0);
        }

        answer(scan, scanned("https://www.example.com/about"));
        // A web link that isn't a card link is opened as a view intent and is not added.
        assertEquals("https://www.example.com/about", shadowOf(main).getNextStartedActivity().getDataString());
        answer(scan, scanned("hello"));
        // Text that is neither a card link nor a vCard is refused with a toast.
        assertEquals("Not a valid visitcard, QR message: hello", ShadowToast.getTextOfLatestToast());

        // the screen is made again while the vCard is posted: the list is refreshed all the same
        answer(scan, scanned("BEGIN:VCARD\nN:Upe;Ilze\nEND:VCARD"));
        addWithComment("Turned away");
        // The screen is recreated after the add is confirmed. nameOf reads the static list field,
        // so it checks the list of the recreated screen.
        main.recreate();
        assertEquals("Ilze Upe", nameOf("Turned away"));
    }

    @Test
    public void aScannedCardAlreadyHeldOrUnknownIsNotOffered() {
        Intent scan = tapAddCard(BRUNO, R.id.QrCode);
        // Bruno already holds anna1, so the app shows a toast instead of the comment dialog.
        answer(scan, scanned("https://contacts.example/Card/anna1"));
        pump(() -> "You already have this card in Your Contacts!".equals(ShadowToast.getTextOfLatestToast()));
        answer(scan, scanned("https://contacts.example/Card/nosuch"));
        pump(() -> "Card not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onlyCardLinksOnTheCardHostAreTakenAsCards() {
        // The Card path segment is accepted in either case. Another host, an extra path segment,
        // an Event path or text that isn't a URL all give null.
        assertEquals("anna1", CardIdHelper.getCardId("https://contacts.example/Card/anna1"));
        assertEquals("anna1", CardIdHelper.getCardId("https://contacts.example/card/anna1"));
        assertNull(CardIdHelper.getCardId("https://cards.example/Card/anna1"));
        assertNull(CardIdHelper.getCardId("https://contacts.example/Card/anna1/edit"));
        assertNull(CardIdHelper.getCardId("https://contacts.example/Event/anna1"));
        assertNull(CardIdHelper.getCardId("BEGIN:VCARD\nN:Liepa;Maris\nEND:VCARD"));
    }

    @Test
    public void aPhotoOfACardIsAddedAndMyCardCanBeSentToIt() throws Exception {
        Intent camera = tapAddCard(BRUNO, R.id.camera);
        assertEquals(CameraActivityMZ.class.getName(), camera.getComponent().getClassName());
        File photo = File.createTempFile("camera", null);
        // A blank JPEG in a temp file, whose file Uri becomes the camera screen's result data.
        Bitmap.createBitmap(900, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        answer(camera, new Intent().setData(Uri.fromFile(photo)));
        addWithComment("Photo from the fair");
        pump(() -> row("Photo from the fair") != null && shown("If card is readable, system will fill card data"
                + " in 24h. You can also add data manually on cards.example web page."));

        // Adding a photo shows the 24-hour message and starts the screen for choosing which of
        // Bruno's cards to send.
        SelectYourCard4Exchange refused = openStarted(SelectYourCard4Exchange.class);
        SessionObjectSaver.setAccessToken(0, null); // the API refuses an unknown sign-in
        ((ListView) refused.findViewById(R.id.exchangeList)).performItemClick(null, 0, 0);
        // The refused send still closes the screen, and only the toast tells of the failure.
        pump(() -> refused.isFinishing());
        assertEquals("Card is not sent", ShadowToast.getTextOfLatestToast());
        // Bruno's sign-in is restored, so the second attempt is accepted.
        signInAs(BRUNO);

        // The first screen has finished, so a new one is built from the same intent.
        SelectYourCard4Exchange select = Robolectric.buildActivity(SelectYourCard4Exchange.class, refused.getIntent()).setup().get();
        ListView cards = (ListView) select.findViewById(R.id.exchangeList);
        // This time a real row view is passed, not null.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        pump(() -> select.isFinishing());
        assertEquals("Your card will be sent to email written on a card you took in 24 hours.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraScreenClosedLateLeavesTheReopenedScreensCamera() throws Exception {
        ActivityController<CameraActivityMZ> closing = Robolectric.buildActivity(CameraActivityMZ.class).setup();
        CameraActivityMZ reopened = Robolectric.buildActivity(CameraActivityMZ.class).setup().get();
        // The first screen is torn down only after the second has set itself up. That is the order
        // in which one screen's cleanup could touch the other's camera.
        closing.pause().stop().destroy();
        // The camera is held in the field mCamera and is read by reflection.
        Field camera = CameraActivityMZ.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertFalse(shadowOf((Camera) camera.get(reopened)).isReleased());
    }

    /**
     * StreetOnlyGeocoder replaces Geocoder for this test only.
     */
    @Test
    @Config(shadows = StreetOnlyGeocoder.class)
    public void anNfcTagWithACardLinkAddsTheCard() {
        main = openMain(BRUNO);
        // A tag holding a link that isn't a card gives a toast naming the NFC message.
        tap("https://www.example.com/about");
        assertEquals("Not a valid visitcard, NFC message: https://www.example.com/about", ShadowToast.getTextOfLatestToast());
        // A location must be set for the app to look up a place. A fresh Location sits at 0,0, and
        // the shadow geocoder ignores the coordinates anyway.
        MainActivity.currentLocation = new Location("gps");
        tap("https://contacts.example/Card/dainis1");
        addWithComment("Tapped at the meetup");
        assertEquals("Dainis Liepa", nameOf("Tapped at the meetup"));
        // The place comes from the address line alone, even though the address has no country
        // code.
        assertEquals("Kalku iela 1, Riga", row("Tapped at the meetup").getPlace());
    }

    /** A geocoder that finds the street of the current place but no country code. */
    @Implements(Geocoder.class)
    public static class StreetOnlyGeocoder {
        /**
         * This replaces Geocoder.getFromLocation and returns one street whatever the coordinates
         * and max are.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address street = new Address(Locale.US);
            // No country code is set, so getCountryCode on this address gives null.
            street.setAddressLine(0, "Kalku iela 1, Riga");
            return Collections.singletonList(street);
        }
    }

    private void tap(String uri) {
        // The same intent that a tag read delivers: one NdefMessage holding one URI record.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new Parcelable[] {new NdefMessage(NdefRecord.createUri(uri))});
        // This runs main's onNewIntent, as when a tag is read while the main screen is in front.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, tag);
    }

    @Test
    public void aCardLinkOpenedFromTheWebShowsTheCardAndAddsIt() {
        // The returned screen isn't kept, because rows are later read through the static
        // First_Fragment.listView.
        openMain(BRUNO);
        AddCardFromURL add = Robolectric.buildActivity(AddCardFromURL.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://contacts.example/Card/dainis1"))).setup().get();
        ImageView image = (ImageView) add.findViewById(R.id.image_holder);
        // The save button is pressed only once the card image has loaded into the holder.
        pump(() -> image.getDrawable() != null);
        add.getActionBar().getCustomView().findViewById(R.id.saveTextButton).performClick();
        addWithComment("Opened from an e-mail");
        assertEquals("Dainis Liepa", nameOf("Opened from an e-mail"));
        // After the add, the screen closes itself.
        pump(() -> add.isFinishing());
        // a link copied with a trailing space: the server is sent the link whole, and the comment
        Robolectric.buildActivity(AddCardFromURL.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://contacts.example/Card/carla1%20"))).setup().get()
                .getActionBar().getCustomView().findViewById(R.id.saveTextButton).performClick();
        // The encoded space stays in the link, yet the card is still found and added under its own
        // comment.
        addWithComment("Link with a space");
        assertEquals("Carla Ozola", nameOf("Link with a space"));
    }
}
