/*
 * Shows the signed-in owner's locally stored cards in a list and, depending on which extra started
 * the activity, sends the tapped card to one of three server calls or returns it to the caller.
 * onCreate loads the cards, binds them through CustomCardsAdapter and picks one of four click
 * listeners. Each server call runs in a small AsyncTask whose onPostExecute reports the outcome.
 * The geo-exchange path shows a progress dialog held in a field, which its task dismisses, and
 * then opens ExchangeCardList for a result that onActivityResult can turn into a broadcast.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyCard;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import me.infy.lcard.R;

public class SelectYourCard4Exchange extends Activity {

	private ListView myList;
	private Context myContext;

	private CustomCardsAdapter myCardsAdapter;

	/**
	 * Cards owned by the current client, oldest modification first. The adapter and every click
	 * listener index into this same list by position, so list order and row order must stay in
	 * step.
	 */
	private List<GetMyCard> mOffLinelist;

	private ProgressDialog dialog;

	/**
	 * Static, so the value read from the starting intent outlives this instance. It is set only
	 * for the after-photo start and read by itemClickAfterPhoto.
	 */
	private static String passedContactID;
	/**
	 * Static like passedContactID; it is set only for the event start and read by
	 * itemClickAfterEvent.
	 */
	private static String passedEventID;
	/** Hold the bar name */
	private TextView barName;
	/** Hold the action bar buttons */
	private ImageButton mEdit, mClose;
	/** Hold the TypeFace */
	private Typeface myriadBold, myriadRegular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_your_card4_exchange);

		// Retrieve Typeface
		myriadBold = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(),
				"fonts/MYRIADPRO-REGULAR.OTF");

		myList = (ListView) findViewById(R.id.exchangeList);
		
		myContext = this;
		setActionBar();
		// Queries the local store for cards whose OwnerID equals the session client id, sorted by
		// LastModified ascending; this order is the order shown on screen.
		mOffLinelist = new Select().from(GetMyCard.class)
				.where("OwnerID=?", SessionObjectSaver.getClientId())
				.orderBy("LastModified ASC").execute();

		myCardsAdapter = new CustomCardsAdapter(this,
				R.layout.exchange_first_step, mOffLinelist);

		myList.setAdapter(myCardsAdapter);

		
		// Only the first matching extra counts, checked in this order: after-photo, event, simple
		// select, else geo exchange. Example: an intent carrying both selectingCardAfterPhoto and
		// selectingCard4Event sends the card by email and ignores the event id.
		if (getIntent().hasExtra("selectingCardAfterPhoto")) {
			myList.setOnItemClickListener(itemClickAfterPhoto);
			passedContactID = getIntent().getStringExtra("selectingCardAfterPhoto");
		} else if (getIntent().hasExtra("selectingCard4Event")) {
			myList.setOnItemClickListener(itemClickAfterEvent);
			passedEventID = getIntent().getStringExtra("selectingCard4Event");
		} else if (getIntent().hasExtra("simpleCardSelect")) {
			myList.setOnItemClickListener(itemSImpleSelect);
		} else {
			myList.setOnItemClickListener(itemListener);
		}

	}

	/**
	 * The progress dialog belongs to this window, so it is closed here before the window goes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this window: close it before the window goes
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Adapter over the given list that shows each card's large image; getCount reads the list
	 * directly, and getItemId returns the position itself.
	 */
	public class CustomCardsAdapter extends ArrayAdapter<GetMyCard> {

		Context context;

		LayoutInflater layoutInflater;

		private ObjectHolderMy holder;

		private int mPosition;
		private List<GetMyCard> mList;

		public CustomCardsAdapter(Context context, int txtViewResourceId,
				List<GetMyCard> listGiven) {
			super(context, txtViewResourceId, listGiven);
			this.mList = listGiven;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			mPosition = position;
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GetMyCard allThings = mList.get(position);
			// A new row gets a holder with its image view looked up once and stored as the view's
			// tag; a recycled row reuses that holder instead of searching the layout again.
			if (convertView == null) {

				convertView = layoutInflater.inflate(
						R.layout.exchange_first_step, null);

				holder = new ObjectHolderMy();

				holder.myCardView = (ImageView) convertView
						.findViewById(R.id.imageExchange);

				holder.positions = position;
				holder.idMy = allThings.getID();

				convertView.setTag(holder);
			} else {
				holder = (ObjectHolderMy) convertView.getTag();
			}

			// Picasso loads the card's large image URL into the row, showing the back drawable
			// until it arrives; this runs for new and recycled rows alike, so a reused view does
			// not keep the previous card's picture.
			Picasso.with(context).load(allThings.getLargeImageUrl())
					.placeholder(R.drawable.back).into(holder.myCardView);

			return convertView;
		}

	}

	/**
	 * Default path: it needs MainActivity.currentLocation, and with no location only a toast is
	 * shown and nothing is sent.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			GetMyCard cardMy = mOffLinelist.get(pos);
			Location location = MainActivity.currentLocation;
			if (location != null) {
				// Example: card id 42 at latitude 1.5 and longitude -2.25 gives
				// ?CardID=42&Lat=1.5&Long=-2.25, which DownloadMyExchanges appends to the
				// geo-exchange endpoint.
				String toSendAway = "?CardID=" + cardMy.getID() + "&Lat="
						+ String.valueOf(location.getLatitude()) + "&Long="
						+ String.valueOf(location.getLongitude());

				// The dialog is stored in the field so that the task's onPostExecute and onDestroy
				// can dismiss it. It must be set before execute, because onPostExecute dismisses
				// it without a null check.
				dialog = new ProgressDialog(myContext);
				dialog.setMessage("Retrieving data");
				dialog.show();
				new DownloadMyExchanges().execute(toSendAway);

			} else {
				Toast.makeText(
						myContext,
						"Location Manager not available! Go to settings and turn it on!",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickAfterPhoto = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			GetMyCard cardMy = mOffLinelist.get(pos);

			// /SendCardToContactEmail?CardID={CardID}&ContactID={ContactID}
			new SendContactToEmail().execute("?CardID=" + cardMy.getID()
					+ "&ContactID=" + passedContactID);
		}
	};

	private AdapterView.OnItemClickListener itemClickAfterEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			GetMyCard cardMy = mOffLinelist.get(pos);
			
			// Key is sent empty, and the event id comes from the static field set in onCreate.
			new PreregisterWithEventId().execute("?Key=&CardID=" + cardMy.getID()
					+ "&EventID=" + passedEventID);
		}
	};
	private AdapterView.OnItemClickListener itemSImpleSelect = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			GetMyCard cardMy = mOffLinelist.get(pos);
			Intent returnMe = new Intent();
			returnMe.putExtra("selectedCard", cardMy.getID());
			// Returns the chosen card's id under selectedCard with result code 900500, then
			// closes.
			setResult(900500, returnMe);
			finish();
		}
	};

	/**
	 * Calls the geo-exchange endpoint off the main thread. failed is written in doInBackground and
	 * read in onPostExecute, which the AsyncTask contract runs afterwards on the UI thread.
	 */
	private class DownloadMyExchanges extends AsyncTask<String, Void, Void> {
		private boolean failed;

		@Override
		protected Void doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the query string.
			if (!isCancelled()) {
				try {
					loadXmlFromNetwork(urls[0]);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog from itemListener is dismissed before either outcome is reported.
			dialog.dismiss();
			if (failed) {
				Toast.makeText(myContext, "Exchange failed, try again", Toast.LENGTH_LONG).show();
				return;
			}
			Intent listIntent = new Intent(myContext, ExchangeCardList.class);
			// On success the activity stays open and waits for ExchangeCardList under request code
			// 2008.
			startActivityForResult(listIntent, 2008);
		}

		/**
		 * Only whether the request completes matters: whatever downloadUrl returns is discarded,
		 * and an IOException marks the task failed.
		 */
		private void loadXmlFromNetwork(String urlString) throws IOException {
			TrustAllHost
					.downloadUrl("https://cardshare.example/api/MobileApi/AddCardToGeoExchange"
							+ urlString);

		}

	}

	/**
	 * Same pattern as DownloadMyExchanges for event preregistration. It finishes either way and
	 * sets result 7654 only on success, so a failure leaves the default canceled result.
	 */
	private class PreregisterWithEventId extends AsyncTask<String, Void, Void> {
		private boolean failed;

		@Override
		protected Void doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the query string.
			if (!isCancelled()) {
				try {
					loadXmlFromNetwork(urls[0]);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (failed) {
				Toast.makeText(myContext, "Registration failed, try again", Toast.LENGTH_LONG).show();
			} else {
				setResult(7654);
			}
			finish();
		}

		private void loadXmlFromNetwork(String urlString) throws IOException {
			TrustAllHost
					.downloadUrl("https://cardshare.example/api/MobileApi/PreregisterForEvent"
							+ urlString);

		}

	}

	/**
	 * Sends the card to the contact's email. A single toast reports success or failure, and the
	 * activity finishes either way.
	 */
	private class SendContactToEmail extends AsyncTask<String, Void, Void> {
		private boolean failed;

		@Override
		protected Void doInBackground(String... urls) {
			// params comes from the execute() call: params[0] is the query string.
			if (!isCancelled()) {
				try {
					loadXmlFromNetwork(urls[0]);
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(
					myContext,
					failed ? "Card is not sent"
							: "Your card will be sent to email written on a card you took in 24 hours.",
					Toast.LENGTH_LONG).show();
			finish();
		}

		private void loadXmlFromNetwork(String urlString) throws IOException {
			TrustAllHost
					.downloadUrl("https://cardshare.example/api/MobileApi/SendCardToContactEmail"
							+ urlString);

		}

	}

	/**
	 * Per-row view cache, stored as the row view's tag.
	 */
	static class ObjectHolderMy {
		String idMy;
		ImageView myCardView;
		int positions;
	}

	/**
	 * Replaces the default action bar with the edit_action_bar layout. Close acts as back, the
	 * title reads Select My Card, and the edit button is INVISIBLE, so it is hidden but still
	 * takes up its space.
	 */
	private void setActionBar() {
		// Inflate your custom layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View actionBarView = inflater.inflate(R.layout.edit_action_bar,
				null);
		
		mClose = (ImageButton) actionBarView.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		barName = (TextView) actionBarView.findViewById(R.id.barName);
		barName.setText("Select My Card");

		mEdit = (ImageButton) actionBarView.findViewById(R.id.edit);
		mEdit.setVisibility(View.INVISIBLE);

		final ActionBar actionBar = getActionBar();

		// Disable the default and enable the custom
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(actionBarView);
		actionBar.show();
	}

	/////// WHEN FINISH ACTIVITY FOR RESULT
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Acts only when ExchangeCardList returns data with request and result codes both 2008. A
		// SELECTEDID extra is rebroadcast under the CARDADDED action and this activity then
		// finishes; otherwise it stays open.
		if (requestCode == 2008 && resultCode == 2008 && intent != null) {
			Bundle bundle = intent.getExtras();

			if(bundle.containsKey("SELECTEDID")){
				Intent i = new Intent("CARDADDED");
				i.putExtra("CARDADDED", bundle.getString("SELECTEDID"));
				sendBroadcast(i);
				finish();						
			}
		}
	}

}
