/*
 * Shows the cards of one event's participants in a pull-to-refresh list and lets the user add a
 * tapped card to their contacts. The event ID comes from the launching intent and drives both the
 * local Event lookup and the download. DownloadEventCards fills mOffLinelist off the UI thread,
 * then setAdapter rebuilds the list. The action-bar search filters that same list as the user
 * types. A broadcast receiver, registered in onCreate and unregistered in onDestroy, triggers a
 * refresh of the user's own cards after a card is added.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Event;
import com.solvetec.models.GetMyCard;
import com.solvetec.savecard.SaveCard;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.infy.lcard.R;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class EventParticipants extends Activity {

	/**
	 * Full downloaded participant list and the source for every search. It starts empty, so a
	 * search before the first download finishes matches nothing.
	 */
	private List<GetMyCard> mOffLinelist = new ArrayList<GetMyCard>();
	private CustomCardsAdapter myCardsAdapter;
	private ListView myList;
	/**
	 * Cards whose OwnerID is the current client. Taps on these are rejected as the user's own
	 * cards.
	 */
	List<GetMyCard> manasKartes;
	private Context myContext;
	private static final String CARD_ADD_FROM_EVENT = "CARD_ADD_FROM_EVENT";
	private BroadcastReceiver broadcastRes;
	public String eventIdChecked = "";
	private Event eventObject;
	private PullToRefreshLayout mPullToRefreshLayout;

	// Action bar things
		private ImageButton actionBarOpenMenu;
		private ImageButton actionBarSearchButton;
		private EditText actionBarInputSearch;
		private Button actionBarCancelSearch;
		private TextView title;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_participants);
		// The receiver is registered first so that broadcasts sent while the screen is open are
		// caught; onDestroy relies on it being registered to unregister it.
		setUpReciever();
		
		eventIdChecked = getIntent().getStringExtra("EventID");
		// Local Event row for the same ID; only its urlized address is used, when a tapped card is
		// added.
		eventObject = new Select().from(Event.class).where("EventID=?", eventIdChecked).executeSingle();
		
		myContext = this;
		myList = (ListView) findViewById(R.id.paticipantlist);
		 manasKartes = new Select().from(GetMyCard.class).where("OwnerID=?", 
				 SessionObjectSaver.getClientId()).execute();

		// Now find the PullToRefreshLayout to setup
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		
		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this)
			// Mark All Children as pullable
			.allChildrenArePullable()
			// Set the listener to be notified when a refresh is triggered
			.listener(new OnRefreshListener() {
				@Override
				public void onRefreshStarted(View view) {
					// Each pull starts a new download; setAdapter ends the refresh indicator when
					// the task posts its result.
					new DownloadEventCards().execute();
				}
			})
			.setup(mPullToRefreshLayout);
		
		setActionBar();
		
		// Initial load. The list stays empty until the task finishes.
		new DownloadEventCards().execute();
		myList.setOnItemClickListener(itemListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastRes);
	}

	// Paņem no adaptera vērtību
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes the current adapter, which may hold a filtered search list
			// rather than the full one.
			GetMyCard cardMy = myCardsAdapter.getItem(position);
			boolean found = false;
			// Linear scan by card ID over the user's own cards; it has no early exit, so every
			// entry is checked.
			for (int j = 0; j < manasKartes.size(); j++){
				if (manasKartes.get(j).getID().equals(cardMy.getID())){
					found = true;
				}
			}
			
			if (found){ // this is my card do not add
				Toast.makeText(myContext, "This is Your card, select other one!", Toast.LENGTH_LONG).show();
			} else if (!First_Fragment.doWeHaveThisCard(cardMy.getID())){	
			// card address is taken from the event
				new ShowAlert().showAlertForQrCode(myContext, cardMy.getID(), CARD_ADD_FROM_EVENT, eventObject.getAddressUrlized());
				Toast.makeText(myContext, "Card Added", Toast.LENGTH_LONG).show();
			} else { // I have this cars, do not add again
				Toast.makeText(myContext, "You already have this card in Your Contacts!", Toast.LENGTH_LONG).show();
			}
		}	
	};
	
	private void setUpReciever(){
		broadcastRes = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null){
					// The same string serves as both the filter action and the extra key, so only
					// intents carrying that extra refresh the user's cards.
					if (intent.hasExtra(CARD_ADD_FROM_EVENT)){
						First_Fragment.doRefreshMy();
					}
				}
			}
		};
		IntentFilter refresh = new IntentFilter(CARD_ADD_FROM_EVENT);
		registerReceiver(broadcastRes, refresh);
	}
	
	private void setActionBar() {
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.friends_action_bar, null);
		actionBarOpenMenu = (ImageButton) v.findViewById(R.id.closeButton);
		actionBarOpenMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		
		actionBarInputSearch = (EditText) v.findViewById(R.id.actionBarInputSearch);
		actionBarSearchButton = (ImageButton) v.findViewById(R.id.actionBarSearchIcon);
		title = (TextView) v.findViewById(R.id.name);
		actionBarCancelSearch = (Button) v.findViewById(R.id.actionBarCancelSearch);
		actionBarSearchButton.setOnClickListener(startSearchClick);
		actionBarCancelSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doCancelSearch();
			}
		});
		title.setText("Participants");
		
		actionBarInputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is case-insensitive: both the query and each field are lowercased
				// before the contains test.
				String search= s.toString().toLowerCase();
				List<GetMyCard> searchList = new ArrayList<GetMyCard>();
				
				// An empty query shows the whole downloaded list again; this is also the path
				// taken when doCancelSearch clears the text.
				if (!search.equals("")) { // kad ir meklešana
                    for (GetMyCard card : mOffLinelist) {
                    	// Five fields are searched: full name, all emails, all phones, position
                    	// and company. Null fields are skipped.
                    	String[] nameA = new String[]{card.getFullName(), 
                         		card.getFieldsAllEmailsCommaSeparated(), card.getFieldsAllPhonesCommaSeparated(), 
                         		card.getPosition(), card.getCompany()};
                    	
                    	for (int i= 0; i<nameA.length; i++) {
                    		if (nameA[i] != null && nameA[i].toLowerCase().contains(search)) {
                    			searchList.add(card);
                    			// Setting i past the end stops the inner loop, so a card is added
                    			// once even when several fields match. For example, "ann" matching
                    			// both the name "Anna" and an email still adds that card once.
                    			i = nameA.length; // izejam no loopa
                    		}
                    	}
					}						
				} else {
					searchList = mOffLinelist;
				}
				
				// A new adapter is built for each keystroke, which also replaces the one
				// itemListener reads from.
				setAdapter(searchList);
				myCardsAdapter.notifyDataSetChanged();				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(v);
		actionBar.show();
	}
	
	public void setAdapter(List<GetMyCard> list) {
		// Creates a fresh adapter over the given list each time; nothing is copied, so the adapter
		// reads the caller's list directly.
		myCardsAdapter = new CustomCardsAdapter(this, R.layout.exchange_first_step, list);
		myList.setAdapter(myCardsAdapter);
		myCardsAdapter.notifyDataSetChanged();
		// Called on every list change, including search, so the pull-to-refresh indicator is
		// stopped even when no refresh was running.
		mPullToRefreshLayout.setRefreshComplete();
	}
	
	private View.OnClickListener startSearchClick = new View.OnClickListener(){
    	@Override
		public void onClick(View v) {
        	startSearchShowing();
        	// Focus is requested before asking for the soft keyboard, because showSoftInput acts
        	// on the focused view.
        	actionBarInputSearch.requestFocus();
        	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        	imm.showSoftInput(actionBarInputSearch, InputMethodManager.SHOW_IMPLICIT);
		}
    	
    };
    
    private void startSearchShowing() {
    	actionBarSearchButton.setVisibility(View.GONE);
        actionBarInputSearch.setVisibility(View.VISIBLE);
        actionBarCancelSearch.setVisibility(View.VISIBLE);
        actionBarOpenMenu.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
    }
    
    public void doCancelSearch() {
    	View view = getActionBar().getCustomView();
    	// These two views are fetched again from the action bar's current custom view, which
    	// shadows the fields of the same names.
    	TextView title = (TextView) view.findViewById(R.id.name);
		Button actionBarCancelSearch = (Button) view.findViewById(R.id.actionBarCancelSearch);
		
		actionBarSearchButton.setVisibility(View.VISIBLE);
    	actionBarInputSearch.setVisibility(View.GONE);
    	actionBarCancelSearch.setVisibility(View.GONE);
    	actionBarOpenMenu.setVisibility(View.VISIBLE);
    	title.setVisibility(View.VISIBLE);
    	
    	// Clearing the text fires onTextChanged with an empty query, which restores the full
    	// participant list.
    	actionBarInputSearch.setText("");
    	
    	actionBarInputSearch.clearFocus();
    	// Keeps the keyboard hidden when the window regains focus; the hideSoftInputFromWindow
    	// call below closes it now.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void restoreSearchState() {
    	// Re-opens the search bar only when a query is still present in the input.
    	if (actionBarInputSearch.getText().toString().length() > 0) {
    		startSearchShowing();
    	}
    }
	
	// ObjectHolder klase lai adapteris droši un strikti zinātu kurš foto tiek apstrādāts
	static class ObjectHolderMy{
		/**
		 * positions and idMy are set only when a row view is first inflated, so on a recycled view
		 * they keep the values of the first item bound to it.
		 */
		int positions;
		ImageView myCardView;
		String idMy;
	}
	
	/**
	 * CustomCardsAdapter shows the participants' cards in the list
	 */
	public class CustomCardsAdapter extends ArrayAdapter<GetMyCard> {
		@SuppressWarnings("unused")
		private int mPosition;
		LayoutInflater layoutInflater;
		private List<GetMyCard> mList;
		Context context;
		private ObjectHolderMy holder;
		
		public CustomCardsAdapter(Context context, int resource,
				List<GetMyCard> listGiven) {
			super(context, resource, listGiven);
			mList = listGiven;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GetMyCard allThings = mList.get(position);

			// Recycles row views: the holder is built once per inflated view and stored in its
			// tag, then read back on later reuse.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.exchange_first_step, null);
				holder = new ObjectHolderMy();
				holder.myCardView = (ImageView) convertView.findViewById(R.id.imageExchange);
				holder.positions = position;
				holder.idMy = allThings.getID();
				convertView.setTag(holder);
			}else{
				holder = (ObjectHolderMy) convertView.getTag();
			}
			
			// The card's large image path is appended to a fixed base address. The back drawable
			// shows until Picasso finishes loading.
			Picasso.with(context).load("https://cards.example" + allThings.getLargeImageUrl()).
				placeholder(R.drawable.back).into(holder.myCardView);
			return convertView;
		}
	}
	
	
	/**
	 * Asynchronous task which downloads the event's participant cards
	 */
	private class DownloadEventCards extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only fields marked with Gson's Expose annotation are parsed, and dates are read
				// in the given ISO-like format without a time zone.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
					    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
					    .create();
				
				// Runs off the UI thread. On IOException, mOffLinelist keeps its previous
				// contents, so onPostExecute redisplays the old list.
				String response = TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/GetEventCards?EventID=" + eventIdChecked);
				Log.e("DALIBNIEKI", response);
				GetMyCard[] cards = gson.fromJson(response, GetMyCard[].class);
				
				// The parsed array is converted through SaveCard.parseFieldsToValue, and the
				// result becomes the new full list used by search.
				mOffLinelist = SaveCard.parseFieldsToValue(cards);
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so it is safe to replace the adapter here after the
			// background assignment.
			setAdapter(mOffLinelist); // sets adapter
		}
	}
}
