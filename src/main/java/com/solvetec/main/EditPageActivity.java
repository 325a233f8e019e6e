/*
 * Shows one saved contact's card and lets the user act on it: it dials, texts, emails, opens maps
 * or the web, shares the card and edits the contact's comment. onCreate takes the contact from
 * SessionObjectSaver.editPAgeList at the "ListId" extra and reads its Card. It then fills the
 * views and wires each button to a static helper through one shared click listener, which reads
 * the value stored in the button's tag. A comment edit goes out through EditCommentService, and a
 * broadcast receiver writes the result to the local database and the screen. The static fields
 * myContext, mCard and myAddresses carry state from the last created instance to the static
 * helpers.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Addresses;
import com.solvetec.models.Card;
import com.solvetec.models.GetMyCard;
import com.solvetec.models.GetMyContact;
import com.solvetec.services.EditCommentService;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.infy.lcard.R;

public class EditPageActivity extends Activity {

	/**
	 * The contact shown here, taken from the shared session list; its comment is also updated in
	 * memory after a successful edit.
	 */
	private GetMyContact mImageObject;
	private TextView barName, mGmail, mMaps;
	/**
	 * Static so the static helpers can build dialogs and toasts; it is overwritten by each
	 * onCreate, so it points at the most recently created instance.
	 */
	private static Context myContext;
	private Typeface myriadBold, myriadRegular;
	private ImageButton mEdit, mClose;
	private static Card mCard;
	private static int selectedPosition;
	private EditText mNewComment;
	private TextView mPlace, mComment, mDate, m_position_company, m_allphones,
			m_allemails;
	private TextView mTel, mSms, mWww, mShare;
	/**
	 * Filled in initView from the card and read later by the static maps helper, which builds its
	 * address list from it rather than from its argument.
	 */
	private static List<Addresses> myAddresses;
	private ProgressDialog dialog;
	private int mUserId;
	private BroadcastReceiver broadcastRes;
	/**
	 * Used both as the broadcast action the receiver filters on and as the extra name it checks,
	 * and also passed to the service as its "key".
	 */
	private final String COMMENTADDED = "COMMENTADDED";
	private AlertDialog addMethodDialog;
	private ListAdapter adapter;
	private AlertDialog eventList;

	/**
	 * Rows of the edit menu; the adapter in onCreate attaches click handlers by index, so index 0
	 * opens the comment editor and index 2 copies the card link.
	 */
	final MListItem[] mTitems = new MListItem[] {
			new MListItem("Edit Comment", R.drawable.ic_action_zimulis),
			new MListItem("Add to Address Book",
					R.drawable.ic_action_kontaktu_ikona_shapes_t),
			new MListItem("Copy Card Link",
					R.drawable.ic_action_content_content_copy) };

	/**
	 * Builds and shows a dialog whose text field starts with the current comment. On OK it sends
	 * the new text to the server through editCommentService. The field is kept in mNewComment
	 * because the broadcast receiver later reads the accepted text from it.
	 */
	private void editCommentPopUp() {

		// Builder responsible for showing dialog with proper elements
		AlertDialog.Builder builder = new AlertDialog.Builder(EditPageActivity.this);

		// Setting dialog tittle
		builder.setTitle("Edit Comment");

		// Adding EditText field to AlertDialog without decoration (for better
		// user interaction)
		mNewComment = new EditText(EditPageActivity.this);
		mNewComment.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		mNewComment.setText(mImageObject.getComments());
		mNewComment.setTextSize(26f);
		mNewComment.setTypeface(myriadRegular);
		mNewComment.setGravity(Gravity.CENTER);
		mNewComment.setTextColor(getResources().getColor(R.color.blue));
		builder.setView(mNewComment);

		// Setting up positive button and responsible for doing something after
		// clicking
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// URLEncoder uses form encoding, so a comment "a b" goes out as "a+b". If encoding
				// throws, url stays null and is still passed to the service.
				String url = null;
				try {
					url = "https://cards.example/api/"
							+ "MobileApi/SetContactComment?ContactID="
							+ mImageObject.getID() + "&UserID=" + mUserId
							+ "&Comments="
							+ URLEncoder.encode(mNewComment.getText().toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				editCommentService(url, COMMENTADDED);
			}
		});

		// Setting up negative function and responsible for doing something
		// after clicking
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Creating AlerDialog based on above settings
		final AlertDialog dialog = builder.create();

		// Automatically making soft keyboard to be visible on focus
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// The dialog is shown before requestFocus so that the focus request lands on a field that
		// is already attached, which together with SOFT_INPUT_STATE_VISIBLE opens the keyboard.
		dialog.show();
		mNewComment.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;
		myriadBold = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-REGULAR.OTF");
		setContentView(R.layout.activity_edit_page);
		// The receiver is registered at the start of onCreate and unregistered in onDestroy, so
		// every creation of this activity pairs with exactly one unregister.
		setUpReciever();
		// setActionBar must run before barName is used below, because it inflates the custom bar
		// that owns that view.
		setActionBar();
		Intent intent = getIntent();
		int position = intent.getIntExtra("ListId", 0);
		selectedPosition = position;
		mUserId = intent.getIntExtra("id", 0);
		ImageView imageView = (ImageView) findViewById(R.id.editPageImage);
		mImageObject = SessionObjectSaver.editPAgeList.get(position);
		// mCard has to be set before initView, which reads phones, emails, web and addresses from
		// it.
		mCard = mImageObject.getCard();
		// share() starts the share screen with no extras; the card it is meant for is published
		// here through shared session state.
		SessionObjectSaver.Card4Share = mCard;

		initView();

		Picasso.with(this).load(mCard.getLargeImageUrl()).into(imageView);
		String title = (mCard.getFullName());
		barName.setText(title);
		StringBuilder sb = new StringBuilder(DateFormat.getDateFormat(this)
				.format(mImageObject.getAdded()));
		final String place = mImageObject.getPlace();
		mPlace.setText(place);
		mDate.setText(sb);

		if (mImageObject.getComments() != null) {
			mComment.setText(mImageObject.getComments());
		} else {
			mComment.setText("");
		}

		// Joins position and company with a newline: "Manager" and "Acme" give "Manager\nAcme",
		// only a company gives "Acme", and neither hides the view.
		StringBuilder sb2 = new StringBuilder();
		if (mCard.getPosition() != null) {
			sb2.append(mCard.getPosition());
		}
		if (mCard.getCompany() != null) {
			if (mCard.getPosition() != null) {
				sb2.append("\n");
			}
			sb2.append(mCard.getCompany());
		}
		if (sb2.toString().isEmpty()) {
			m_position_company.setVisibility(View.GONE);
		} else {
			m_position_company.setText(sb2);
		}

		String allPh = mCard.getAllPhones();
		if (allPh != null) {
			// Stored values separate entries with "|", so "111|222" is shown as two lines.
			m_allphones.setText(allPh.replace("|", "\n"));
		} else {
			m_allphones.setVisibility(View.GONE);
		}

		String allEm = mCard.getAllEmails();
		if (allEm != null) {
			m_allemails.setText(allEm.replace("|", "\n"));
		} else {
			m_allemails.setVisibility(View.GONE);
		}

		mComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editCommentPopUp();

			}
		});

		setupButton(R.id.facebookButton, mCard.getFacebook());
		setupButton(R.id.twitterButton, mCard.getTwitter());
		setupButton(R.id.linkedinButton, mCard.getLinkedin());
		setupButton(R.id.googleButton, mCard.getGoogle());
		setupButton(R.id.vkButton, mCard.getVkontakte());
		setupButton(R.id.draugiemButton, mCard.getDraugiem());

		// The adapter builds each row with the icon of its item and hangs the click handler on the
		// row view itself. For this reason the menu dialog is created with a null item listener.
		// Row 1 gets no handler here.
		adapter = new ArrayAdapter<MListItem>(this, R.layout.dialog_items,
				R.id.selectedtext, mTitems) {
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				final TextView view = (TextView) v
						.findViewById(R.id.selectedtext);
				ImageView iconai = (ImageView) v
						.findViewById(R.id.imagebutton);
				iconai.setImageDrawable(getResources().getDrawable(
						mTitems[position].icon));
				if (position == 0) {
					v.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							addMethodDialog.dismiss();
							editCommentPopUp();
						}
					});
				} else if (position == 2) {
					v.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							addMethodDialog.dismiss();
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText(
									"Copied Text", mCard.getCardLink());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(myContext, "Card Link Copied",Toast.LENGTH_SHORT).show();
						}
					});
				}
				return v;
			}

		};

	}

	/**
	 * Enables a social button only when its link exists; the link is kept in the view tag and
	 * opened with ACTION_VIEW on click. Unlike setupBigButtons, an empty string still enables the
	 * button.
	 */
	private void setupButton(int id, String value) {
		View button = findViewById(id);

		if (value == null) {
			button.setEnabled(false);
			button.setAlpha(0.25f);

		} else {
			button.setTag(value);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse((String) v.getTag()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Disables the button at quarter opacity for null or blank values such as "  ". Otherwise it
	 * stores the value in the tag and hooks up the shared listener. This is why the listener's
	 * getTag() calls are only reached with a tag present.
	 */
	private void setupBigButtons(TextView button, String value) {
		if (value == null) {
			button.setEnabled(false);
			button.setAlpha(0.25f);
		} else if (value.trim().equals("")) {
			button.setEnabled(false);
			button.setAlpha(0.25f);
		} else {
			button.setOnClickListener(listener);
			button.setTag(value);
		}
	}

	/**
	 * Handles the result of the comment update. It always dismisses the progress dialog. Only when
	 * the COMMENTADDED extra is non-null does it look up the local contact row by card and owner
	 * id, store the typed text, and update both the label and mImageObject. It then broadcasts
	 * "REFRESH" so that other screens reload. The text saved is the popup field's text, not the
	 * extra's value.
	 */
	private void setUpReciever() {
		broadcastRes = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (intent != null) {
					if (intent.hasExtra(COMMENTADDED)) {
						String com = intent.getStringExtra(COMMENTADDED);
						if (com != null) {
							GetMyContact thisContact = new Select()
									.from(GetMyContact.class)
									.where("CardID = ? and OwnerID=?",
											mImageObject.getID(),
											SessionObjectSaver.getClientId())
									.executeSingle();
							thisContact.setComments(mNewComment.getText()
									.toString());
							thisContact.save();
							if (mNewComment.getText().toString() != null) {
								mComment.setText(mNewComment.getText()
										.toString());
							} else {
								mComment.setText("");
							}
							mImageObject.setComments(mNewComment.getText()
									.toString());

							Intent refreshIntent = new Intent("REFRESH");
							refreshIntent.putExtra("REFRESH", "REFRESH");
							sendBroadcast(refreshIntent);
						}

					}
				}
			}

		};
		IntentFilter com = new IntentFilter(COMMENTADDED);
		registerReceiver(broadcastRes, com);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastRes);
	}

	/**
	 * Shows a progress dialog that the back key can cancel but an outside touch cannot, then
	 * starts the service with the request url and the result key. The receiver above dismisses the
	 * dialog when the answer arrives.
	 */
	private void editCommentService(String url, String key) {
		dialog = new ProgressDialog(this);
		dialog.setMessage("Updating comment value");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		Intent intent = new Intent(this, EditCommentService.class);
		intent.putExtra("url", url);
		intent.putExtra("key", key);
		startService(intent);
	}

	/**
	 * Replaces the standard action bar with a custom layout holding a close button, the name label
	 * and an edit button. The edit button shows the menu adapter built at the end of onCreate; the
	 * adapter exists by the time a click can happen.
	 */
	private void setActionBar() {
		ActionBar actionBar;

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.edit_action_bar, null);
		mClose = (ImageButton) v.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		barName = (TextView) v.findViewById(R.id.barName);
		mEdit = (ImageButton) v.findViewById(R.id.edit);
		mEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addMethodDialog = new AlertDialog.Builder(myContext).setAdapter(
						adapter, null).show();
			}
		});

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(v);

		actionBar.show();
	}

	/**
	 * Finds the detail views, applies the regular typeface, and enables the action buttons from
	 * the card data. Tel and SMS both take the "|"-separated phone string.
	 */
	public void initView() {

		mPlace = (TextView) findViewById(R.id.place);
		mComment = (TextView) findViewById(R.id.comment);
		mDate = (TextView) findViewById(R.id.date);
		m_position_company = (TextView) findViewById(R.id.position_company);
		m_allphones = (TextView) findViewById(R.id.allphones);
		m_allemails = (TextView) findViewById(R.id.allemails);
		mSms = (TextView) findViewById(R.id.SMS);
		mWww = (TextView) findViewById(R.id.WWW);
		mShare = (TextView) findViewById(R.id.SHARE);
		mTel = (TextView) findViewById(R.id.telephone);
		mGmail = (TextView) findViewById(R.id.gmail);
		mMaps = (TextView) findViewById(R.id.Maps);
		mPlace.setTypeface(myriadRegular);
		mComment.setTypeface(myriadRegular);
		mDate.setTypeface(myriadRegular);
		mSms.setTypeface(myriadRegular);
		mWww.setTypeface(myriadRegular);
		mShare.setTypeface(myriadRegular);
		mTel.setTypeface(myriadRegular);
		mGmail.setTypeface(myriadRegular);
		mMaps.setTypeface(myriadRegular);
		m_position_company.setTypeface(myriadRegular);
		m_allphones.setTypeface(myriadRegular);
		m_allemails.setTypeface(myriadRegular);

		setupBigButtons(mTel, mCard.getAllPhones());
		setupBigButtons(mSms, mCard.getAllPhones());
		setupBigButtons(mWww, mCard.getWeb());
		setupBigButtons(mGmail, mCard.getAllEmails());

		// The maps button is enabled when the last address is not empty
		String addressesCreated = null;
		myAddresses = mCard.getAddressesAll();
		// Only the last address survives the loop: for ["A", ""] the value is "", so the maps
		// button is disabled. An empty list leaves null, which also disables it.
		for(Addresses a : myAddresses){
			addressesCreated = a.getAddress();
		}

		setupBigButtons(mMaps, addressesCreated);

		// Share gets the listener directly without a tag, because its branch in the listener does
		// not read one.
		mShare.setOnClickListener(listener);
	}

	public static void share(Context context) {
		Intent shareIntent = new Intent(context, SharePageActivity.class);
		context.startActivity(shareIntent);
	}

	/**
	 * Null gives a toast, an empty string does nothing, and otherwise it routes to the maps
	 * activity using myAddresses. With several addresses it first lists them in a dialog built on
	 * myContext. The destination is URI-encoded into the daddr query.
	 */
	public static void maps(Context context, String address) {
		if (address != null) {
			if (!address.equals("")) {
				// maps reads the static myAddresses filled in initView, not the address argument.
				// address only has to be non-empty.
				if(myAddresses.size()>0){
					final Context passedContext = context;
					final String[] separated = new String[myAddresses
					                                      .size()];
					int counter=0;
					for(final Addresses a : myAddresses){
						separated[counter] = a.getAddress();
						counter++;
					}

					if (myAddresses.size() > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
						builder.setTitle("Select Address")
						.setItems(
								separated,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Addresses selectedAd = myAddresses.get(which);
										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.parse("http://maps.google.com/maps?f=d&daddr="
														+ Uri.encode(selectedAd.getAddress())));
										intent.setClassName(
												"com.google.android.apps.maps",
												"com.google.android.maps.MapsActivity");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										passedContext.startActivity(intent);
									}
								});
						builder.show();
					} else { // There is a single address
						Addresses selectedAd = myAddresses.get(0);
						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?f=d&daddr="
										+ Uri.encode(selectedAd.getAddress())));
						intent.setClassName(
								"com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						passedContext.startActivity(intent);
					}
				}

			}
		} else {
			Toast.makeText(context, "Address field is empty",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Splits the "|"-separated addresses and writes a mail via an explicit compose activity. The
	 * subject "Hello from <name>" comes from the user's own card, found by querying GetMyCard rows
	 * for the current client id sorted by LastModified ascending and taking the first. If that
	 * name is null, the subject is empty.
	 */
	public static void gmail(Context context, String emails) {
		if (emails != null) {
			if (!emails.equals("")) {
				final Context passedContext = context;
				final String[] separated = emails.split("\\|");
				GetMyCard myCard = (GetMyCard) new Select().from(GetMyCard.class)
						.where("OwnerID=?", SessionObjectSaver.getClientId())
						.orderBy("LastModified ASC").execute().get(0);
				String subject = "";
				if (myCard.getFullName() != null) {
					subject = "Hello from " + myCard.getFullName();
				}
				final String name2send = subject;

				// More than one address, as in "a@x|b@y", opens a picker. A single one is used
				// whole.
				if (separated.length > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(passedContext);
					builder.setTitle("Select E-mail")
					.setItems(
							separated,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									String uriText = "mailto:"
											+ Uri.encode(separated[which])
											+ "?subject="
											+ Uri
											.encode(name2send);
									Uri uri = Uri.parse(uriText);

									Intent emailIntent = new Intent(
											Intent.ACTION_SENDTO, uri);
									emailIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									emailIntent
									.setClassName(
											"com.google.android.gm",
											"com.google.android.gm.ComposeActivityGmail");
									passedContext
									.startActivity(emailIntent);
								}
							});
					builder.show();
				} else {
					String uriText = "mailto:" + Uri.encode(emails)
							+ "?subject=" + Uri.encode(name2send);
					Uri uri = Uri.parse(uriText);

					Intent emailIntent = new Intent(
							Intent.ACTION_SENDTO, uri);
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent
					.setClassName("com.google.android.gm",
							"com.google.android.gm.ComposeActivityGmail");
					passedContext.startActivity(emailIntent);
				}

			}
		} else {
			Toast.makeText(context, "Email field is empty",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A menu row label and drawable id; toString returns the label, which ArrayAdapter puts in
	 * R.id.selectedtext.
	 */
	public static class MListItem {
		public final String text;
		public final int icon;

		public MListItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	public static String nE(String s) {
		if (s == null) {
			return "";
		}
		return s;
	}

	public static void goToWww(Context context, String www) {
		if (www != null) {
			if (!www.equals("")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://"
						+ www.replace("http://", "").replace("https://", "")));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else {
			Toast.makeText(context, "Homepage field is empty",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Refuses with a toast on devices whose phone type is NONE. Otherwise it splits on "|" and
	 * places the call at once with ACTION_CALL: "111|222" asks which number to use, while "111"
	 * dials directly.
	 */
	public static void call(Context context, String tel) {
		if (tel != null) {
			if (!tel.equals("")) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
					Toast.makeText(context, "Telephone is not avaiable in this device",
							Toast.LENGTH_SHORT).show();
				} else {
					final Context passedContext = context;
					final String[] separated = tel.split("\\|");
					if (separated.length > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(passedContext);
						builder.setTitle("Select phone number")
						.setItems(
								separated,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Log.e("EditPageActivity",
												separated[which]);
										Intent intent = new Intent(
												Intent.ACTION_CALL);
										intent.setData(Uri.parse("tel:"
												+ separated[which]));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										passedContext
										.startActivity(intent);
									}
								});
						builder.show();
					} else {
						Log.e("EditPageActivity", tel);
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + tel));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}

			}
		} else {
			Toast.makeText(context, "Telephone field is empty",
					Toast.LENGTH_SHORT).show();
		}


	}

	/**
	 * Uses the same phone type check and "|" split as call, but opens a messaging screen. It uses
	 * ACTION_VIEW with the mms-sms directory type and the number in the "address" extra, wrapped
	 * in a chooser titled "Send SMS".
	 */
	public static void sendSms(Context context, String sms) {
		if (sms != null) {
			if (!sms.equals("")) {
				final String[] separated = sms.split("\\|");
				final Context passedContext = context;
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
					Toast.makeText(context, "SMS is not avaiable in this device",
							Toast.LENGTH_SHORT).show();
				} else {
					if (separated.length > 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(passedContext);
						builder.setTitle("Select phone number")
						.setItems(
								separated,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										Intent sendIntent = new Intent(
												Intent.ACTION_VIEW);
										sendIntent.putExtra("address",
												separated[which]);

										sendIntent
										.setType("vnd.android-dir/mms-sms");
										sendIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										passedContext
										.startActivity(Intent
												.createChooser(
														sendIntent,
														"Send SMS"));
									}
								});
						builder.show();
					} else {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("address", sms);

						sendIntent.setType("vnd.android-dir/mms-sms");
						sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						passedContext.startActivity(Intent.createChooser(
								sendIntent, "Send SMS"));
					}
				}
			}
		} else {
			Toast.makeText(context, "Contact doesn't have phone number",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Dispatches every big button by its view id and hands the tag value to the matching static
	 * helper; only views wired in initView reach it.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.telephone:
				call(EditPageActivity.this, v.getTag().toString());
				break;
			case R.id.gmail:
				gmail(EditPageActivity.this, v.getTag().toString());
				break;
			case R.id.Maps:
				maps(EditPageActivity.this, v.getTag().toString());
				break;
			case R.id.SMS:
				sendSms(EditPageActivity.this, v.getTag().toString());
				break;
			case R.id.SHARE:
				share(EditPageActivity.this);
				break;
			case R.id.WWW:
				goToWww(EditPageActivity.this, v.getTag().toString());
				break;
			}
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Intent intent = new Intent(this,
					MyContactsLandscapeActivity.class);

			List<String> itemsFront = new ArrayList<String>();
			List<String> itemsBack = new ArrayList<String>();

			itemsFront.add(mImageObject.getCard().getLargeImageUrl());
			itemsBack.add(mImageObject.getCard().getQrCodeLink());

			intent.putStringArrayListExtra("itemsFront", (ArrayList<String>) itemsFront);
			intent.putStringArrayListExtra("itemsBack", (ArrayList<String>) itemsBack);
			startActivityForResult(intent, 8888);

		}

	}
}
