/*
 * Shares the card held in SessionObjectSaver.Card4Share. onCreate shows the card's QR code image
 * with a small logo drawn at its centre. The action-bar share button sends the card link as plain
 * text through a chooser. The SMS view builds a plain-text message with CRLF line breaks, and the
 * Gmail view builds an HTML message from the same fields plus a subject naming the owner's first
 * stored card. The nE, nENL and nEBr helpers turn null fields into empty strings and add a
 * separator only after non-empty ones, so absent fields leave no blank lines.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Card;
import com.solvetec.models.GetMyCard;

import me.infy.lcard.R;

/**
 * This class allow user to send sms and gmail
 * 
 */
public class SharePageActivity extends Activity {

	/** Hold the Context */
	public static Context mContext;
	/** Hold the bar name */
	private TextView barName;
	/** Hold the action bar buttons */
	private ImageButton mEdit, mClose,mSharenew;
	/** Hold the text view for SMS and Gmail */
	private TextView mSms, mGmail;
	/**
	 * Set from the session in onCreate and read by every share action; because it is static, it
	 * keeps the last shared card across instances.
	 */
	private static Card mCard;
	/** Hold the TypeFace */
	private Typeface myriadBold, myriadRegular;

	/** Set the layout of the share screen and show the watermarked QR code
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve Typeface
		myriadBold = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-REGULAR.OTF");

		// Set the layout of the share screen
		setContentView(R.layout.activity_share_page);

		mContext = this;
		// Initialize the action bar
		setActionBar();
		// Initialize the views
		initView();

		mCard = SessionObjectSaver.Card4Share;

		ImageView hash = (ImageView) findViewById(R.id.hashHolder);

		mEdit.setVisibility(View.GONE);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(mCard
				.getQrCodeLink().replace("file:////", ""), options);
		if (bitmap == null) {
			return; // the QR code file is gone or can't be read: the page is shown without it
		}

		 
		// The watermarked copy is shown; the decoded original is only read.
		hash.setImageDrawable(new BitmapDrawable(getResources(),
				applyWatermarkColorFilter(new BitmapDrawable(getResources(), bitmap))));
		 

	}

	/**
	 * This method will set the action bar
	 */
	private void setActionBar() {
		// Inflate your custom layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View actionBarView = inflater.inflate(R.layout.edit_action_bar,
				null);
		// Set on click listener for the close button
		mClose = (ImageButton) actionBarView.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Set up the text for the bar
		barName = (TextView) actionBarView.findViewById(R.id.barName);
		barName.setText("Share");
		// Set up the edit button
		mEdit = (ImageButton) actionBarView.findViewById(R.id.edit);
		
		// Shares just the card link as plain text through the system chooser.
		mSharenew = (ImageButton) actionBarView.findViewById(R.id.sharenew);
		mSharenew.setVisibility(View.VISIBLE);
		mSharenew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, mCard.getCardLink());
				startActivity(Intent.createChooser(share, "Share this Card"));
				
			}
		});

		final ActionBar actionBar = getActionBar();
		// Disable the default and enable the custom
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(actionBarView);
		actionBar.show();
	}

	/**
	 * This method will initialize the SMS and Gmail share views
	 */
	public void initView() {

		mSms = (TextView) findViewById(R.id.SMS);
		mGmail = (TextView) findViewById(R.id.gmail);
		// Set type face
		mSms.setTypeface(myriadRegular);
		mGmail.setTypeface(myriadRegular);
		// Create the onclick listener for the Sms
		mSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendSms();
			}
		});
		// Create the onclick listener for the gmail
		mGmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gmail();
			}
		});

	}

	/**
	 * This method will bring up a new sms activity
	 */
	public void sendSms() {

		String sendPhall = null;
		String sendEmail = "";
		String sendName = "";
		 String sendCardLink = "";

		// Phones are stored as one string separated by '|'; each phone becomes its own line.
		// Example: a|b gives a CRLF b, with no trailing break.
		String phall = mCard.getAllPhones();
		if (phall != null) {
			sendPhall = phall.replace("|", "\r\n");
		}

		// Message order is name, phones, emails, then a View Card line and an SMS line. The SMS
		// line is the card link with its site prefix swapped for the infymesc:/ prefix.
		sendName = mCard.getFullName();
		String emall = mCard.getAllEmails();
		if (emall != null) {
			// split takes a regex, hence the escaped pipe. Every email gets a trailing CRLF, so
			// x|y becomes x CRLF y CRLF.
			String[] takenEmails = emall.split("\\|");
			for (int i = 0; i < takenEmails.length; i++) {
				sendEmail = sendEmail + takenEmails[i] + "\r\n";
			}
		}

		// //////////  PREPARE SMS MESSAGE ///////////////

		sendCardLink =   nENL(sendName)
				  + nENL(sendPhall) + nENL(sendEmail) + "View Card: "
				+ nENL(mCard.getCardLink())
				+ "SMS: "
				+ nE(mCard.getCardLink())
						.replace("https://cardshare.example", "infymesc:/");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		int phoneType = tm.getPhoneType();

		// Devices without telephony get a toast instead of an SMS intent.
		if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
			// no phone
			Toast.makeText(SharePageActivity.this,
					"SMS is not avaiable in this device",
					Toast.LENGTH_SHORT).show();
		} else {
			// if phone
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("address", "");
			sendIntent.putExtra("sms_body", sendCardLink);
			// The mms-sms type with address and sms_body extras asks for a messaging composer with
			// the body prefilled and an empty recipient.
			sendIntent.setType("vnd.android-dir/mms-sms");
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, "Send via SMS"));
		}

	}

	/**
	 * This method will bring up a new email composer
	 */
	public void gmail() {

		String subject = "";

		// The subject names the owner's earliest-modified card, the first result of the same query
		// SelectYourCard4Exchange uses; the body describes the card being shared.
		GetMyCard myCard = new Select()
				.from(GetMyCard.class)
				.where("OwnerID=?", SessionObjectSaver.getClientId())
				.orderBy("LastModified ASC").execute().get(0);

		if (myCard.getFullName() != null) {
			subject = "Hello from " + myCard.getFullName();
		}

		Card currentCard = mCard;

		String sendPhall = "";
		String sendEmail = "";
		String sendName = "";
		 String sendCardLink = "";

		String phall = currentCard.getAllPhones();
		if (phall != null) {
			// HTML version of the same fields: phones are separated by <br>, and each email
			// becomes a mailto link followed by <br>.
			sendPhall = phall.replace("|", "<br>");
		}

		sendName = currentCard.getFullName();
		String emall = currentCard.getAllEmails();
		if (emall != null) {
			String[] takenEmails = emall.split("\\|");
			for (int i = 0; i < takenEmails.length; i++) {
				sendEmail = sendEmail + "<a href=\"mailto:" + takenEmails[i]
						+ "\">" + takenEmails[i] + "</a><br>";
			}
		}
		// //////////  PREPARE EMAIL MESSAGE ///////////////

		sendCardLink =   nEBr(sendName)
				  + nEBr(sendPhall) + nEBr(sendEmail)
				+ "View Card: <a target=\"_blank\" href=\""
				+ nE(currentCard.getCardLink()) + "\">"
				+ nE(currentCard.getCardLink())
				+ "</a><br>SMS: <a target=\"_blank\" href=\""
				+ nE(currentCard.getCardLink()).replace("https://cardshare.example",
						"infymesc:/") + "\">"
				+ nE(currentCard.getCardLink()).replace("https://cardshare.example",
						"infymesc:/") + "</a>";

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				null);

		// The card's large image URL is attached as EXTRA_STREAM.
		Uri image = Uri.parse(currentCard.getLargeImageUrl());

		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, image);

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		// Targets the Gmail compose activity directly instead of offering a chooser.
		emailIntent.setClassName("com.google.android.gm",
				"com.google.android.gm.ComposeActivityGmail");

		 // Html.fromHtml turns the built markup into styled text for the message body.
		 emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sendCardLink));

		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(emailIntent);

	}

	/**
	 * Null becomes empty and other values pass unchanged, so string concatenation never inserts
	 * the word null.
	 */
	public static String nE(String inputString) {
		String toreturn = "";
		if (inputString == null) {
			
		} else {
			toreturn = inputString;
		}
		return toreturn;
	}

	/**
	 * Example: Ann gives Ann<br><br>, an empty string stays empty, and null gives an empty string.
	 */
	public static String nEBr(String inputString) {
		String toreturn = "";

		if (inputString == null) {
		
		} else {
			if (inputString.length() > 0) {
				inputString = inputString + "<br><br>";
			}

			toreturn = inputString;
		}
		return toreturn;
	}

	/**
	 * Same as nEBr but with CRLF: Ann gives Ann CRLF, and both empty and null give an empty
	 * string.
	 */
	public static String nENL(String inputString) {
		String toreturn = "";

		if (inputString == null) {
			
		} else {
			if (inputString.length() > 0) {
				inputString = inputString + "\r\n";
			}

			toreturn = inputString;
		}
		return toreturn;
	}
	
	
	/**
	 * Copies the drawable's bitmap into a new ARGB_8888 bitmap and draws the infywater resource
	 * over its centre, scaled to one eighth of each dimension. Example: a 400x400 QR gives a 50x50
	 * watermark drawn at (175,175). The drawable must be a BitmapDrawable, or the cast fails.
	 */
	public Bitmap applyWatermarkColorFilter(final Drawable drawable) {
	    final Bitmap image = ((BitmapDrawable) drawable).getBitmap();

	    final Bitmap result = Bitmap.createBitmap(
	                image.getWidth(),
	                image.getHeight(),
	                 Bitmap.Config.ARGB_8888);

	    final Canvas canvas = new Canvas(result);
	    canvas.drawBitmap(image, 0f, 0f, null);

	    final Bitmap watermarkimage = BitmapFactory.decodeResource(getResources(),
				R.drawable.infywater);
	    
	    final Bitmap watermark =  Bitmap.createScaledBitmap(watermarkimage, image.getWidth()/8, image.getHeight()/8, true);


	    canvas.drawBitmap(watermark,image.getWidth()/2 - watermark.getWidth()/2, 
	    		image.getHeight()/2 -  watermark.getHeight()/2, null);

	   
	    

	    return result;
	}
}
