package com.solvetec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solvetec.constants.Constants;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.services.GetMyCardsService;
import com.solvetec.services.SaveOneContactService;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.infy.lcard.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds cards: asks for a comment and adds someone's card (by its ID or from a photo) to the
 * user's contacts, or uploads a photo as a new own card.
 */
public class ShowAlert {

    /**
     * This is the comment box of the dialog shown last. If one ShowAlert opens two dialogs, both
     * Yes buttons read the newer box.
     */
    private EditText mComment;

    /**
     * Offers to add the card with this ID to the user's contacts. A missing ID (GetCardIdAsyncTask
     * gives "iosex" on a network error) or a card the user already holds only shows a message.
     *
     * @param key the action the result is broadcast under
     * @param place "Place=..&Lat=..&Long=..&Code=.." for the API, or "" to use the current location
     */
    public void showAlertForQrCode(final Context context, final String cardId, final String key,
            final String place) {
        // The text "null" counts as a missing ID as well.
        if (cardId == null || cardId.equals("") || cardId.equals("null") || cardId.equals("iosex")) {
            Toast.makeText(context, "Card not found", Toast.LENGTH_LONG).show();
            return;
        }
        // The check runs before the dialog, so a card already held never reaches the API.
        if (First_Fragment.doWeHaveThisCard(cardId)) {
            Toast.makeText(context, "You already have this card in Your Contacts!", Toast.LENGTH_LONG).show();
            return;
        }
        showCommentDialog(context, "Add this card to Your Contacts?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The comment is read when Yes is tapped, so it is whatever was typed by then.
                addCard(mComment.getText().toString(), cardId, context, key, place);
            }
        });
    }

    /**
     * Adds the card to the user's contacts through SaveOneContactService, which broadcasts the new
     * contact's ID under key.
     */
    public static void addCard(String comment, String cardId, Context context, String key, String place) {
        try {
            // CardID and UserID go into the URL as they are. Only the comment is URL-encoded.
            String url = Constants.BASEURL + "AddContact?CardID=" + cardId
                    + "&UserID=" + SessionObjectSaver.getClientId()
                    + "&Comments=" + URLEncoder.encode(comment, "utf-8");
            Intent intent = new Intent(context, SaveOneContactService.class);
            intent.putExtra("url", url);
            intent.putExtra("key", key);
            // Both null and "" leave the place extra out.
            if (place != null && !place.equals("")) {
                intent.putExtra("place", place);
            }
            context.startService(intent);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so the service is always started.
            e.printStackTrace();
        }
    }

    /**
     * Asks for a comment, then uploads the photo of someone's card as a new contact. On success the
     * contact list is refreshed and the user may send one of their own cards to the contact.
     */
    public void showAlertForImage(final Activity activity, final File image) {
        showCommentDialog(activity, "Add this card to Your Contacts?", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new AddContactFromImage(activity, image, mComment.getText().toString()).execute();
            }
        });
    }

    /**
     * Uploads the photo as a new own card; GetMyCardsService then stores it and MainActivity opens
     * it for editing ("CLOSEFORMANDEDIT").
     */
    public void uploadMyCardImage(Context context, File image) {
        new AddMyCardFromImage(context, image).execute();
    }

    /** Shows the alert_layout dialog with this title; Yes runs onYes, mComment holds the comment. */
    private void showCommentDialog(Context context, String title, DialogInterface.OnClickListener onYes) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_layout, null);
        TextView titleView = (TextView) view.findViewById(R.id.alert_title);
        titleView.setText(title);
        mComment = (EditText) view.findViewById(R.id.ContactComment);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(view);
        alert.setPositiveButton("Yes", onYes);
        // No only dismisses the dialog.
        alert.setNegativeButton("No", null);
        AlertDialog dialog = alert.create();
        // The keyboard opens with the dialog so the comment can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /** The file's bytes (a JPEG) as base64 without line breaks. */
    private static String encodeImage(File image) throws IOException {
        // The whole file is read into memory. Its length must fit an int, so files must be under
        // 2^31 bytes. readFully throws if the file is shorter than its length.
        byte[] bytes = new byte[(int) image.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(image));
        try {
            in.readFully(bytes);
        } finally {
            // Closed even when readFully fails.
            in.close();
        }
        // NO_WRAP keeps the base64 on one line for the JSON value. Every 3 bytes give 4
        // characters, so 3000 bytes become 4000.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Posts the photo and comment to AddContactFromImage; the result is the new contact's ID. */
    private static class AddContactFromImage extends AsyncTask<Void, Void, String> {
        /**
         * An Activity is kept because onPostExecute starts an activity from it. A plain Context
         * would need a new-task flag.
         */
        private final Activity mActivity;
        private final File mImage;
        private final String mText;

        AddContactFromImage(Activity activity, File image, String comment) {
            mActivity = activity;
            mImage = image;
            mText = comment;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject body = new JSONObject();
                body.put("Image", encodeImage(mImage));
                body.put("Comments", mText);
                String response = TrustAllHost.postDownloadJSON(Constants.BASEURL + "AddContactFromImage",
                        body.toString());
                // The body is a JSON string, and Gson removes its quotes: "\"123\"" gives 123. An
                // empty body gives null, which is shown as not added.
                return new Gson().fromJson(response, String.class);
            } catch (IOException | JSONException e) {
                Log.e("ShowAlert", "AddContactFromImage failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String contactId) {
            if (contactId == null) {
                Toast.makeText(mActivity, "Card is not added", Toast.LENGTH_LONG).show();
                return;
            }
            MainActivity.show24hourAlert = true;
            Intent added = new Intent(MainActivity.CARDADDED);
            added.putExtra(MainActivity.CARDADDED, contactId);
            mActivity.sendBroadcast(added);

            Intent select = new Intent(mActivity, SelectYourCard4Exchange.class);
            select.putExtra("selectingCardAfterPhoto", contactId);
            mActivity.startActivity(select);
        }
    }

    /** Posts the photo to AddMyCardFromImage, then reloads the own cards. */
    private static class AddMyCardFromImage extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final File mImage;

        AddMyCardFromImage(Context context, File image) {
            mContext = context;
            mImage = image;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject body = new JSONObject();
                body.put("Image", encodeImage(mImage));
                // Only a null response counts as failure. Any body, even an error text, reloads
                // the user's cards.
                return TrustAllHost.postDownloadJSON(Constants.BASEURL + "AddMyCardFromImage", body.toString());
            } catch (IOException | JSONException e) {
                Log.e("ShowAlert", "AddMyCardFromImage failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (response == null) {
                Toast.makeText(mContext, "Card is not added", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(mContext, GetMyCardsService.class);
            // The signed-in user's cards are reloaded. CLOSEFORMANDEDIT is the key the service's
            // result comes back under.
            intent.putExtra("id", SessionObjectSaver.getClientId());
            intent.putExtra("key", "CLOSEFORMANDEDIT");
            mContext.startService(intent);
        }
    }
}
