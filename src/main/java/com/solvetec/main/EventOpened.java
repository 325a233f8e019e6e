/*
 * Shows one stored event, found through the "event_id" intent extra, with its name, date, start
 * time, address, description and large image. It also lets the user act on the event's contact
 * fields and sign up for or cancel attendance. onCreate must run first, because it loads
 * eventObject and binds the views that the click handlers and the background task later read. Each
 * contact button carries its value in the view tag, and one shared listener picks the call, SMS,
 * web, mail, maps or share helper by view id. Attendance is kept as EventsImGoing rows, and the
 * sign-in and sign-out buttons are swapped to match them.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Event;
import com.solvetec.models.EventsImGoing;
import com.solvetec.models.GetMyCard;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import me.infy.lcard.R;

public class EventOpened extends Activity {
	private Typeface myriadBold;
	private Typeface myriadRegular;
	/**
	 * Static and set to the current instance in onCreate; the sign-in intent and the Toast shown
	 * after cancelling both use it.
	 */
	private static Context mContext;
	private Event eventObject;
	private RelativeLayout signInButton; 
	private RelativeLayout signOutButton; 

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_opened);
		myriadBold = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-REGULAR.OTF");
		String evId=getIntent().getStringExtra("event_id");		
		// The rest of onCreate reads eventObject without a null check, so the extra must name an
		// event already stored locally.
		eventObject = new Select().from(Event.class).where("EventID=?", evId).executeSingle();
		mContext = this;
		TextView companyname	=(TextView)findViewById(R.id.companyname);
		TextView datees=(TextView)findViewById(R.id.datees);
		TextView adreses=(TextView)findViewById(R.id.adreses);
		TextView descriptionfield=(TextView)findViewById(R.id.descriptionfield);
		TextView textView12= (TextView)findViewById(R.id.textView12);
		companyname.setTypeface(myriadRegular);
		datees.setTypeface(myriadRegular);
		adreses.setTypeface(myriadRegular);
		descriptionfield.setTypeface(myriadRegular);
		textView12.setTypeface(myriadRegular);
		// The date uses the device's locale short format, while the start time goes separately
		// into textView12 as a 24-hour "HH:mm" value.
		java.text.DateFormat dateFormat =android.text.format.DateFormat.getDateFormat(this);

		SimpleDateFormat format = new SimpleDateFormat("HH:mm");		
		textView12.setText(format.format(eventObject.getEventStart()));
		companyname.setText(eventObject.getName());
		datees.setText(dateFormat.format(eventObject.getEventStart()));
		adreses.setText(eventObject.getAddressMy());
		descriptionfield.setText(eventObject.getDescription());
		ImageView img = (ImageView) findViewById(R.id.editPageImage);
		Picasso.with(this)
		.load(eventObject.getLargeImageUrl())
		.into(img);
		 mSms=(TextView)findViewById(R.id.SMS);
		 mWww=(TextView)findViewById(R.id.WWW);
		 mShare=(TextView)findViewById(R.id.SHARE);
		  mTel=(TextView)findViewById(R.id.telephone);
		  mGmail=(TextView)findViewById(R.id.gmail);
		  mMaps=(TextView)findViewById(R.id.Maps);
		 mSms.setTypeface(myriadRegular);		 
		 mWww.setTypeface(myriadRegular);
		 mShare.setTypeface(myriadRegular);
		mTel.setTypeface(myriadRegular);
		mGmail.setTypeface(myriadRegular);
		mMaps.setTypeface(myriadRegular);	
		// A null or blank value leaves the button disabled and dimmed. Telephone and SMS both take
		// the event's phone number.
		setupBigButtons(mTel, eventObject.getPhone());
		setupBigButtons(mSms, eventObject.getPhone());
		
		setupBigButtons(mWww,eventObject.getEventWeb());
		setupBigButtons(mGmail, eventObject.getEmail());
		
		setupBigButtons(mMaps, eventObject.getAddressMy());
			// Share needs no field value, so it always gets the shared listener directly.
			mShare.setOnClickListener(listener);
				// Every social button is passed null here, so each one is disabled and drawn at
				// 25% opacity.
				setupButton(R.id.facebookButton, null);		
		setupButton(R.id.twitterButton, null);
		setupButton(R.id.linkedinButton, null);
		setupButton(R.id.googleButton, null);
		setupButton(R.id.vkButton, null);
		setupButton(R.id.draugiemButton, null);

		setActionBar();
		
		
		
		signInButton=(RelativeLayout)findViewById(R.id.sign_in_button);	        
		signOutButton=(RelativeLayout)findViewById(R.id.sign_out_button);	        
		// Opens the card picker with this event's ID under "selectingCard4Event". Request code
		// 7654 is matched again in onActivityResult.
		signInButton.setOnClickListener(
	    	new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent cardIntent=new Intent(mContext,SelectYourCard4Exchange.class);
	            	 cardIntent.putExtra("selectingCard4Event", eventObject.getID());	            
	            	startActivityForResult(cardIntent,7654);
	            }    	
	    	});
		signOutButton.setOnClickListener(
		    	new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	new CancelPreregisterWithEventId().execute();		            	
		            }    	
		    	});	
		// Any attendance row for this event and the current client ID shows the sign-out button;
		// otherwise the visibility set by the layout stays.
		List<EventsImGoing>AmIgoing=new Select().from(EventsImGoing.class).where("EventID=? and UserId=?", eventObject.getID(),SessionObjectSaver.getClientId()).execute();
		if(AmIgoing.size()>0){
			signInButton.setVisibility(View.GONE);
			signOutButton.setVisibility(View.VISIBLE);
		}
		
		
	}
	/**
	 * Runs the server cancel and the local row delete off the UI thread. failed is set on an
	 * IOException and is read in onPostExecute on the UI thread.
	 */
	private class CancelPreregisterWithEventId extends AsyncTask<Void, Void, Void>{
		private boolean failed;

		@Override
		protected Void doInBackground(Void... params) {
			if(!isCancelled()){
				try {
					// The server call comes first. The local delete is reached only if it returns
					// without an IOException, so a failed request leaves the row and the buttons
					// unchanged.
					TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/CancelPreregistrationForEvent?EventID="+eventObject.getID());
					new Delete().from(EventsImGoing.class).where("UserId = ? and EventId=?",SessionObjectSaver.getClientId(),eventObject.getID()).execute();
				} catch (IOException e) {					
					e.printStackTrace();
					failed = true;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void v) {		
			if (failed) {
				Toast.makeText(mContext, "Cancelling failed, try again", Toast.LENGTH_SHORT).show();
				return;
			}
			signOutButton.setVisibility(View.GONE);
			signInButton.setVisibility(View.VISIBLE);
			// Rebuilds the list in EventsActivity through its static members, which relies on its
			// adapter having already been created.
			EventsActivity.showMyEvents=false;
			EventsActivity.prepareArray();
			EventsActivity.mCustomAdapter.notifyDataSetChanged();
			
		}		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	  // A card was chosen for this event: record the user as going
	  if (requestCode == 7654) {		  
		  // Both the request code and the result code must be 7654. Any other result, for example
		  // backing out of the picker, changes nothing. The row is saved only locally, with
		  // check-in, ignored and accepted all false.
		  if(resultCode==7654){
				signInButton.setVisibility(View.GONE);
				signOutButton.setVisibility(View.VISIBLE);
				com.solvetec.models.EventsImGoing eventE=new com.solvetec.models.EventsImGoing();
			    eventE.setEventID(eventObject.getID());
			    eventE.setEventLink(eventObject.getLink());
			    eventE.setUserId(SessionObjectSaver.getClientId());
			    eventE.setCheckedIn(false);
			    eventE.setIgnored(false);
			    eventE.setAccepted(false);
			    eventE.save();
		  }
	  }
	}
	private ImageButton mClose;
	private TextView barName;
	
	/**
	 * Replaces the action bar with a custom view whose close button acts as back. The edit button
	 * is INVISIBLE, so it still takes up its space. It reads the event name, so it must run after
	 * eventObject is loaded.
	 */
	private void setActionBar() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.edit_action_bar, null);
		mClose = (ImageButton) v.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();			
			}
		});
		barName = (TextView) v.findViewById(R.id.barName);
		ImageButton mEdit = (ImageButton) v.findViewById(R.id.edit);
		mEdit.setVisibility(View.INVISIBLE);
		barName.setText(eventObject.getName());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(v);
		actionBar.show();
	}

	/**
	 * A null value disables and dims the view. Otherwise the tag holds a URI string that is opened
	 * with ACTION_VIEW on click.
	 */
	private void setupButton(int id, String value) {
		View b = findViewById(id);
		if (value == null) {
			b.setEnabled(false);
			b.setAlpha(.25f);
		} else {
			b.setTag(value);
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag()));
					EventOpened.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Null, empty and whitespace-only values are all treated as missing; for example, "  " trims
	 * to "" and the button is dimmed.
	 */
	private void setupBigButtons(TextView b, String value) {
		if (value == null) {
			b.setEnabled(false);
			b.setAlpha(.25f);
		} else if (value.trim().equals("")) {
			b.setEnabled(false);
			b.setAlpha(.25f);
		} else {
			b.setOnClickListener(listener);
			// The tag is read back by the shared listener and passed to the matching helper.
			b.setTag(value);
		}
	}

	private TextView mSms;
	private TextView mWww;
	private TextView mShare;
	private TextView mTel;
	private TextView mGmail;
	private TextView mMaps;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids not listed here are ignored.
			switch (v.getId()) {
			case R.id.telephone:
				call((String) v.getTag());
				break;
			case R.id.gmail:
				gmail((String) v.getTag());
				break;
			case R.id.Maps:
				maps((String) v.getTag());
				break;
			case R.id.SMS:
				sendSms((String) v.getTag());
				break;
			case R.id.SHARE:
				share();
				break;

			case R.id.WWW:
				goToWww((String) v.getTag());
				break;
			}
		}
	};

	/**
	 * A null number shows a Toast, but an empty string silently does nothing. A device with no
	 * phone radio gets a Toast instead of the SMS chooser.
	 */
	public void sendSms(String sms) {
		if (sms != null) {
			if (!sms.equals("")) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
					Toast.makeText(this, "SMS is not avaiable in this device",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("address", sms);
					sendIntent.putExtra("sms_body", "");
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(sendIntent, "Send SMS"));
				}
			}
		}
			else{

				Toast.makeText(this, "Contact doesn't have phone number",
						Toast.LENGTH_SHORT).show();

			}
	}

	/**
	 * ACTION_CALL dials straight away rather than opening the dialer, and it needs the CALL_PHONE
	 * permission. Null shows a Toast, and "" does nothing.
	 */
	public void call(String tel) {
		if (tel != null) {
			if (!tel.equals("")) {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
					Toast.makeText(this,
							"Telephone is not avaiable in this device",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + tel));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(callIntent);
				}
			}
		} else {
			Toast.makeText(this, "Telephone field is empty", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void goToWww(String www) {
		if (www != null) {
			if (!www.equals("")) {
				Intent i = new Intent(Intent.ACTION_VIEW);

				www = www.replace("http://", "");
				www = www.replace("https://", "");
				i.setData(Uri.parse("http://" + www));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}else{
				Toast.makeText(this, "Homepage field is empty", Toast.LENGTH_SHORT)
				.show();
			}
	}

	

	/**
	 * A null or empty address does nothing and shows no Toast. The address is URL-encoded as the
	 * directions destination, and the intent is pinned to the Maps app's component.
	 */
	public void maps(String address) {
	
		if (address != null)
			if (!address.equals("")) {

				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Uri.encode(address)));

				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
	}

	/**
	 * Sends plain text with the event name and its public link built from getLink, through a
	 * chooser.
	 */
	public void share() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Hey, check out this event: "
								+ eventObject.getName()
								+ " https://cards.example/Event/"+eventObject.getLink());
		startActivity(Intent.createChooser(shareIntent, "Share "+eventObject.getName()));
	}
	public void gmail(String email) {
		if (email != null) {
			if (!email.equals("")) {
				 String name2send="";
				 // Loads the current client's cards in ascending LastModified order and takes the
				 // first one, the least recently modified. Its full name becomes the subject
				 // "Hello from <name>"; with no card or no name, the subject is empty. The address
				 // and subject are both URI-encoded, and the intent is pinned to the Gmail compose
				 // activity.
				 List<GetMyCard> mOffLinelist = new Select().
							from(GetMyCard.class).where("OwnerID=?", SessionObjectSaver.
									getClientId()).orderBy("LastModified ASC").execute();
			    	GetMyCard myCard=mOffLinelist.isEmpty()?null:mOffLinelist.get(0);
			    if(myCard!=null && myCard.getFullName()!=null)	name2send="Hello from "+myCard.getFullName();
				String uriText = "mailto:"+Uri.encode(email) +
			            "?subject=" + Uri.encode(name2send);

			    Uri uri = Uri.parse(uriText);

			    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
			    startActivity(emailIntent);
			}
		}else{
				Toast.makeText(this, "Email field is empty", Toast.LENGTH_SHORT)
				.show();
			}
	}
}
