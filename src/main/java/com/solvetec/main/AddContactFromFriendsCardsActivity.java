/*
 * Shows another user's card, received as JSON in the "CardToShow" intent extra, and offers to add
 * it to the user's contacts. onCreate parses the card into the static mCard and copies it to
 * SessionObjectSaver.Card4Share. It then builds a custom action bar whose Add button opens a
 * confirmation dialog, fills the text views and wires the link and action buttons. Action buttons
 * keep their value in the view tag and route through one shared listener to static helpers, which
 * split pipe-separated values and launch call, SMS, mail, map, browser or share intents, asking
 * the user to pick when there are several. A background task fetches the large image, and turning
 * the device to landscape hands the image and QR link to a landscape viewer.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Addresses;
import com.solvetec.models.Card;
import com.solvetec.models.GetMyCard;
import com.solvetec.savecard.SaveCard;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.infy.lcard.R;

public class AddContactFromFriendsCardsActivity extends Activity {

    /**
     * Card being shown. It is static so the static helpers and the Add dialog read the same
     * instance, and each onCreate replaces it.
     */
    private static Card mCard;
    /**
     * Addresses of mCard, filled in initView. maps() builds its choice list from this field, not
     * from its argument.
     */
    private static List<Addresses> myAddresses;

    private ImageButton mClose, mEdit;
    /**
     * Set to the activity in onCreate. The Add dialog and the maps() address chooser are both
     * built on this context.
     */
    private static Context myContext;
    private Typeface myriadBold, myriadRegular;
    /**
     * Action-bar title, three text fields and six tappable text views. setActionBar and initView
     * look them up, so both must run before onCreate fills them.
     */
    private TextView barName,
    // labels
    m_position_company, m_allphones, m_allemails,
    // buttons
    mSms, mWww, mShare, mTel, mGmail, mMaps;
    private ImageView imageViewM;
    private int mUserId;
    private View mView;
    private EditText mComment;
    private final String COMMENTADDED = "COMMENTADDED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myContext = this;

        // custom fonts
        myriadBold = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
        // myriadRegular must exist before initView, which applies it to every text view.
        myriadRegular = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        setContentView(R.layout.activity_add_contact_from_friends_cards);
        // Runs before the title is set further down because it is what assigns barName.
        setActionBar();

        String passedJSON = getIntent().getStringExtra("CardToShow");  // Card as JSON
        // Only fields annotated with @Expose are read, and dates must use the
        // year-month-dayThour:minute:second pattern with no zone.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
        mCard = gson.fromJson(passedJSON, Card.class);      // obtain Card

        // keep the card link across parsing
        String cardLink = mCard.getCardLink();
        // The card returned by parseCardFields is kept from here on. The link read just before is
        // written back as the QR code link, which onConfigurationChanged later passes to the
        // landscape view.
        mCard = SaveCard.parseCardFields(mCard);
        mCard.setQrCodeLink(cardLink);
        // The card is also kept in a shared session holder, because the share button's intent
        // carries no card data.
        SessionObjectSaver.Card4Share = mCard;

        // initView reads mCard, so it must follow the parse above.
        initView();

        imageViewM = (ImageView) findViewById(R.id.editPageImage);
        // The image view is looked up first because the task's onPostExecute loads into it. The
        // integer argument is never read.
        new DownloadImage4CardBig().execute(0);

        String title = mCard.getFullName();
        barName.setText(title);

        // Position and company go on separate lines: position "P" and company "C" give "P\nC", a
        // lone value is shown alone, and if both are missing the view is hidden.
        StringBuilder sb = new StringBuilder();
        if (mCard.getPosition() != null)
            sb.append(mCard.getPosition());
        if (mCard.getCompany() != null) {
            if (mCard.getPosition() != null)
                sb.append("\n");
            sb.append(mCard.getCompany());
        }
        if (sb.toString().isEmpty()) {  // if no poss and company exist
            m_position_company.setVisibility(View.GONE);
        } else {
            m_position_company.setText(sb);
        }


        // Phones are pipe-separated, so "111|222" is shown as two lines. A null value hides the
        // view.
        String allPh = mCard.getAllPhones();
        if (allPh != null)
            m_allphones.setText(allPh.replace("|", "\n"));
        else m_allphones.setVisibility(View.GONE);

        // Same rule as phones: pipes become line breaks, and null hides the view.
        String allEm = mCard.getAllEmails();
        if (allEm != null)
            m_allemails.setText(allEm.replace("|", "\n"));
        else m_allemails.setVisibility(View.GONE);

        // social network buttons (6)
        setupButton(R.id.facebookButton, mCard.getFacebook());
        setupButton(R.id.twitterButton, mCard.getTwitter());
        setupButton(R.id.linkedinButton, mCard.getLinkedin());
        setupButton(R.id.googleButton, mCard.getGoogle());
        setupButton(R.id.vkButton, mCard.getVkontakte());
        setupButton(R.id.draugiemButton, mCard.getDraugiem());
    }

    /**
     * Wires one link button. A null value disables the button and dims it to a quarter opacity.
     * Otherwise the value is kept in the view tag, and a tap opens it with ACTION_VIEW so the
     * system picks the app. Unlike setupBigButtons, an empty string still counts as present here.
     */
    private void setupButton(int id, final String value) {
        View button = findViewById(id);

        if (value == null) {
            button.setEnabled(false);
            button.setAlpha(.25f);
        } else {
            button.setTag(value);   // save for later
            button.setOnClickListener(new View.OnClickListener() {
                // implicit intent
                @Override public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse((String)v.getTag()));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Works like setupButton for the action buttons, but a blank or whitespace-only value also
     * disables the button. Enabled buttons get the shared listener, which reads the tag back as
     * the argument for the matching helper.
     */
    private void setupBigButtons(TextView button, String value) {
        if (value == null) {
            button.setEnabled(false);
            button.setAlpha(.25f);
        } else {
            if (value.trim().equals("")) {
                button.setEnabled(false);
                button.setAlpha(.25f);
            } else {
                button.setOnClickListener(listener);
                button.setTag(value);
            }
        }
    }

    /** Set up the ActionBar */
    private void setActionBar() {
        // Inflates the custom bar layout with no parent; setCustomView attaches it at the end.
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.edit_action_bar, null);

        // no edit button
        mClose = (ImageButton) v.findViewById(R.id.closeButton);    // X
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        barName = (TextView) v.findViewById(R.id.barName);  // center
        mEdit = (ImageButton) v.findViewById(R.id.edit);    // edit

        mEdit.setVisibility(View.GONE);

        // instead of save button, insert add button
        Button addBut = (Button) v.findViewById(R.id.saveTextButton);   // SAVE
        addBut.setText("Add");
        addBut.setVisibility(View.VISIBLE);
        addBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation dialog opens only when First_Fragment.doWeHaveThisCard returns
                // false for this card's ID; otherwise a toast is shown. The check runs on each
                // tap.
                if (!(First_Fragment.doWeHaveThisCard(mCard.getID()))) { // we don't have such a card

                    LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mView = inflater.inflate(R.layout.alert_layout, null); // Passing null as the root will be fine, as this view is going to be another alerts view.
                    // mComment is read when Yes is pressed, so it must point into this freshly
                    // inflated view. Each tap inflates a new one.
                    mComment = (EditText) mView.findViewById(R.id.ContactComment);

                    ( (TextView) mView.findViewById(R.id.alert_title) )
                            .setText("Do you want to add this " + mCard.getFullName() + " card to Your Contacts?");

                    AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
                    alert.setView(mView);

                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Passes the typed comment, the card ID, MainActivity.mActivity and
                            // the fixed strings "REFRESH" and "" to ShowAlert.addCard. The toast
                            // follows as soon as the call returns.
                            ShowAlert.addCard(mComment.getText().toString(), mCard.getID(), MainActivity.mActivity,
                                    "REFRESH", "");

                            Toast.makeText(myContext, "Card Added", Toast.LENGTH_LONG).show();
                        }

                    });

                    // Does nothing; pressing No only closes the dialog.
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    AlertDialog dialog = alert.create();
                    // Shows the soft keyboard as the dialog opens so the comment can be typed at
                    // once. getWindow is called after create and before show.
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();

                } else {
                    Toast.makeText(myContext, "You already have this card in Your Contacts!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // insert custom bar
        ActionBar actionBar = getActionBar();
        // Hides the home icon, logo and title so that only the inflated custom view fills the bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
        actionBar.show();
    }


    /** Initialise the text views  */
    public void initView() {

        // text fields
        m_position_company = (TextView) findViewById(R.id.position_company);
        m_allphones = (TextView) findViewById(R.id.allphones);
        m_allemails = (TextView) findViewById(R.id.allemails);

        // big buttons
        mSms = (TextView) findViewById(R.id.SMS);
        mWww = (TextView) findViewById(R.id.WWW);
        mShare = (TextView) findViewById(R.id.SHARE);
        mTel = (TextView) findViewById(R.id.telephone);
        mGmail = (TextView) findViewById(R.id.gmail);
        mMaps = (TextView) findViewById(R.id.Maps);

        // set custom fonts
        mSms.setTypeface(myriadRegular);
        mWww.setTypeface(myriadRegular);
        mShare.setTypeface(myriadRegular);
        mTel.setTypeface(myriadRegular);
        mGmail.setTypeface(myriadRegular);
        mMaps.setTypeface(myriadRegular);

        m_position_company.setTypeface(myriadRegular);
        m_allphones.setTypeface(myriadRegular);
        m_allemails.setTypeface(myriadRegular);

        // set onClick listeners and show
        setupBigButtons(mTel, mCard.getAllPhones());
        setupBigButtons(mSms, mCard.getAllPhones());
        setupBigButtons(mWww, mCard.getWeb());

        setupBigButtons(mGmail, mCard.getAllEmails());

        // get last address
        String addressesCreated = null;
        // Only the last address becomes the maps button's tag: addresses A, B, C leave C. With an
        // empty list the tag stays null and the button is disabled. The tag only decides whether
        // maps is enabled, since maps() takes its choices from myAddresses.
        myAddresses = mCard.getAddresses();
        for (Addresses address : myAddresses) {
            addressesCreated = address.getAddress();
        }
        setupBigButtons(mMaps, addressesCreated);

        // Share gets the listener unconditionally and no tag, so it is always enabled. The SHARE
        // case in the listener never reads the tag.
        mShare.setOnClickListener(listener);    // listener
    }


    // share
    public static void share(Context context) {

        // Starts the share screen with no extras.
        Intent shareIntent = new Intent(context, SharePageActivity.class);
        context.startActivity(shareIntent);
    }

    // maps
    public static void maps(Context context, String lastAddress) {

        // Only a non-null, non-empty address goes further; null shows a toast.
        if (lastAddress != null) {
            if (!lastAddress.equals("")) {

                // list of addresses
                if (myAddresses.size() > 0) {

                    final Context passedContext = context;

                    // Labels are built in list order, so the dialog index which maps straight back
                    // to myAddresses.get(which).
                    String[] separated = new String[myAddresses.size()];
                    int counter = 0;
                    for (Addresses address : myAddresses) {
                        separated[counter++] = address.getAddress();
                    }

                    if (myAddresses.size() > 1) {

                        // choose address
                        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
                        builder.setTitle("Select Address")
                                .setItems(separated, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Addresses selectedAd = myAddresses.get(which);

                                        // Builds a directions URL whose daddr is the encoded
                                        // destination, so spaces and commas survive. setClassName
                                        // sends the intent straight to the Maps app's activity
                                        // instead of letting the system resolve it.
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse("http://maps.google.com/maps?f=d&daddr="
                                                        + Uri.encode(selectedAd.getAddress())));
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        // NEW_TASK lets these static helpers start activities from
                                        // any Context, not only from an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        passedContext.startActivity(intent);
                                    }
                                });
                        builder.show();
                    } else {

                        // With exactly one address, it is opened directly without asking.
                        Addresses selectedAd = myAddresses.get(0);

                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?f=d&daddr="
                                        + Uri.encode(selectedAd.getAddress())));
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        passedContext.startActivity(intent);
                    }
                }
            }
        } else {
            Toast.makeText(context, "Address field is empty", Toast.LENGTH_SHORT).show();
        }
    }

    // gmail application
    public static void gmail(Context context, String emails) {

        if (emails != null) {
            if (!emails.equals("")) {

                // Addresses are pipe-separated: "a@x|b@y" gives two entries and a chooser, while a
                // single address skips the dialog.
                final String[] separated = emails.split("\\|");

                final Context passedContext = context;

                // logged-in user's card
                GetMyCard myCard = new Select()
                        .from(GetMyCard.class)
                        .where("OwnerID=?", SessionObjectSaver.getClientId())
                        .orderBy("LastModified ASC").execute().get(0);
                String subject = "";
                if (myCard.getFullName() != null)
                    subject = "Hello from " + myCard.getFullName();
                final String name2send = subject;

                if (separated.length > 1) {

                    // choose e-mail
                    AlertDialog.Builder builder = new AlertDialog.Builder(passedContext);
                    builder.setTitle("Select E-mail")
                            .setItems(separated, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Address and subject are URI-encoded into a mailto URI.
                                    // ACTION_SENDTO with setClassName targets only the Gmail
                                    // compose activity.
                                    String uriText = "mailto:" + Uri.encode(separated[which]) +
                                            "?subject=" + Uri.encode(name2send);

                                    Uri uri = Uri.parse(uriText);
                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");    // Gmail
                                    passedContext.startActivity(emailIntent);
                                }
                            });
                    builder.show();
                } else {

                    // With one address, the whole original string is used as the recipient.
                    String uriText = "mailto:" + Uri.encode(emails) +
                            "?subject=" + Uri.encode(name2send);

                    Uri uri = Uri.parse(uriText);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");    // Gmail
                    passedContext.startActivity(emailIntent);
                }
            }
        } else {
            Toast.makeText(context, "Email field is empty", Toast.LENGTH_SHORT).show();
        }
    }

    // empty string for null
    public static String nE(String s) {
        // Returns the empty string for null and any other value unchanged.
        if (s == null)
            return "";

        return s;
    }


    // browser
    public static void goToWww(Context context, String www) {

        // Null shows a toast; any non-empty value is opened in the browser.
        if (www != null) {
            if (!www.equals("")) {

                // implicit intent
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://" +
                        www.replace("http://", "").replace("https://", "")));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(i);
            }
        } else {
            Toast.makeText(context, "Homepage field is empty", Toast.LENGTH_SHORT).show();
        }
    }

    // implicit intent: call
    public static void call(final Context context, String tel) {

        if (tel != null) {
            if (!tel.equals("")) {

                // Phone type NONE means the device has no phone radio, so the method stops with a
                // toast before splitting.
                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType = manager.getPhoneType();
                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    Toast.makeText(context, "Telephone is not avaiable in this device", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Phones split
                final String[] separated = tel.split("\\|");

                // ask
                if (separated.length > 1) {

                    // choose number
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // Several numbers, such as "111|222", are offered as a list, and the tapped
                    // index picks the entry for the tel: URI.
                    builder.setTitle("Select phone number")
                            .setItems(separated, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // ACTION_CALL places the call directly instead of opening the
                                    // dialer, which on the platform needs the phone-call
                                    // permission.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    intent.setData(Uri.parse("tel:" + separated[which]));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                    builder.show();
                } else {

                    // implicit intent
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // With one number, the whole string is dialled without a dialog.
                    intent.setData(Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } else {
            Toast.makeText(context, "Telephone field is empty", Toast.LENGTH_SHORT).show();
        }
    }

    // implicit intent: send sms
    public static void sendSms(final Context context, String sms) {

        if (sms != null) {
            if (!sms.equals("")) {

                // Splitting happens before the telephony check, but the check still stops the
                // method on devices with no phone radio.
                final String[] separated = sms.split("\\|");

                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                int phoneType = manager.getPhoneType();
                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    Toast.makeText(context, "SMS is not avaiable in this device", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (separated.length > 1) {

                    // ask which number to use
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Select phone number")
                            .setItems(separated, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The SMS screen is addressed through the "address" and
                                    // "sms_body" extras with the mms-sms directory type, not an
                                    // sms: URI. The empty body starts the message blank, and
                                    // createChooser lets the user pick the messaging app each
                                    // time.
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.putExtra("address", separated[which]);
                                    sendIntent.putExtra("sms_body", "");

                                    sendIntent.setType("vnd.android-dir/mms-sms");
                                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
                                }
                            });
                    builder.show();
                } else {

                    // With one number, the whole string becomes the recipient.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", sms);
                    sendIntent.putExtra("sms_body", "");

                    sendIntent.setType("vnd.android-dir/mms-sms");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
                }
            }
        } else {
            Toast.makeText(context, "Contact doesn't have phone number", Toast.LENGTH_SHORT).show();
        }
    }

    /** Download the image */
    private class DownloadImage4CardBig extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... indexs) {

            // Runs off the main thread and passes the card's large-image URL back into
            // newLargeImageUrl. onPostExecute reads the URL again afterwards, and the returned 0
            // is ignored.
            mCard.newLargeImageUrl(mCard.getLargeImageUrl());

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the main thread after the background step, so Picasso can load the URL into
            // imageViewM, which onCreate assigned before starting the task.
            Picasso.with(myContext)
                    .load(mCard.getLargeImageUrl())
                    .into(imageViewM);
        }
    }

    /** OnClickListener */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatches on the view ID. Every case except SHARE passes the tag string that
            // setupBigButtons sets, and it sets that tag only on buttons it enables, so a tapped
            // button always has one.
            switch (v.getId()) {
                case R.id.telephone:   // phone number button
                    call(AddContactFromFriendsCardsActivity.this, v.getTag().toString());
                    break;
                case R.id.gmail:   // e-mail
                    gmail(AddContactFromFriendsCardsActivity.this, v.getTag().toString());
                    break;
                case R.id.Maps:   // maps
                    maps(AddContactFromFriendsCardsActivity.this, v.getTag().toString());
                    break;
                case R.id.SMS: // sms
                    sendSms(AddContactFromFriendsCardsActivity.this, v.getTag().toString());
                    break;
                case R.id.SHARE: // share
                    share(AddContactFromFriendsCardsActivity.this);
                    break;
                case R.id.WWW:   // browser
                    goToWww(AddContactFromFriendsCardsActivity.this, v.getTag().toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reacts only to a switch to landscape. The landscape screen gets one-item lists: this
        // card's large image URL as the front and its QR code link as the back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // start activity
            Intent intent = new Intent(this, MyContactsLandscapeActivity.class);

            // single card
            List<String> itemsFront = new ArrayList<String>();
            List<String> itemsBack = new ArrayList<String>();

            itemsFront.add(mCard.getLargeImageUrl());
            itemsBack.add(mCard.getQrCodeLink());

            // The casts hold because both lists are created as ArrayList above.
            intent.putStringArrayListExtra("itemsFront", ((ArrayList<String>) itemsFront));
            intent.putStringArrayListExtra("itemsBack", ((ArrayList<String>) itemsBack));

            // Starts the landscape screen for a result with request code 8888.
            startActivityForResult(intent, 8888);
        }
    }

}
