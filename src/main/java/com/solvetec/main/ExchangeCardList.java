/*
 * Shows the cards offered for exchange near the device's location and lets the user pick one to
 * add. The list is downloaded as JSON by an AsyncTask, both on a pull-to-refresh gesture and on a
 * Handler loop. That loop starts 500 ms after onResume, repeats every 5 seconds and stops in
 * onPause. Tapping a row checks the card against the user's own cards, read once from the local
 * database, and against the contacts before ShowAlert is called. When a broadcast carrying the
 * ADDWITHEXCHANGE extra arrives, the activity finishes with result code 2008 and the chosen id.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.constants.SessionObjectSaver;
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

/**
 * Lists cards shared for exchange near the current location and lets the user take one.
 */
public class ExchangeCardList extends Activity
{
	private ImageButton mClose, mEdit;
	private TextView barName;
	private Activity meAct;
	private Context myContext;
	private Typeface myriadBold, myriadRegular;
	private CustomCardsAdapter myCardsAdapter;
	/**
	 * Starts empty, so the list has no rows until the first download finishes. Each download
	 * replaces the list rather than appending to it.
	 */
	private List<GetMyCard> mOffLinelist = new ArrayList<GetMyCard>();
	/**
	 * Cards owned by the current client, loaded once in onCreate. Tapping any of these is
	 * rejected.
	 */
	List<GetMyCard> manasKartes;
	/**
	 * Static, and dismissed by the broadcast receiver only when it is set.
	 */
	private static ProgressDialog dialog;
	private ListView myList;
	private GetMyCard selectedCard;
	/**
	 * ADDWITHEXCHANGE serves as the broadcast action, as the extra key the receiver looks for, and
	 * as the mode passed to ShowAlert.
	 */
	public static final String ADDWITHEXCHANGE = "ADDWITHEXCHANGE", FINISHACTIVIY = "FINISHACTIVIY";
	private BroadcastReceiver broadcastRes;
	/**
	 * Built once in onCreate, for example "?Lat=56.9&Long=24.1", and reused by every download, so
	 * later location changes are not reflected.
	 */
	private String toSendAway;
	private PullToRefreshLayout mPullToRefreshLayout;
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_card_list);
		myContext=this;
		meAct=this;
		myList=(ListView)findViewById(R.id.popupListView);
		setActionBar();
		myriadBold = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

		mPullToRefreshLayout=(PullToRefreshLayout)findViewById(R.id.ptr_layout);

		// MainActivity.currentLocation must be non-null here, or getLatitude throws and the
		// activity fails to start.
		Location currentLoc=MainActivity.currentLocation;	
		toSendAway="?Lat="+String.valueOf(currentLoc.getLatitude())+"&Long="+String.valueOf(currentLoc.getLongitude());

		// The query runs synchronously on the main thread.
		manasKartes=new Select().from(GetMyCard.class).where("OwnerID=?", SessionObjectSaver.getClientId()).execute();

		ActionBarPullToRefresh.from(this)					
		.allChildrenArePullable()
		.listener(new OnRefreshListener()
		{

			@Override
			public void onRefreshStarted(View view)
			{
				new DownloadMyExchanges().execute(toSendAway);
			}
		})
		.setup(mPullToRefreshLayout);

		myList.setOnItemClickListener(itemListener);
	}

	private AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			selectedCard=myCardsAdapter.getItem(position);
			boolean isMyCard=false;

			// The loop keeps scanning after a match, and each owned card's ID must be non-null for
			// equals to be called on it.
			for(int j=0;j<manasKartes.size();j++)
			{
				if (manasKartes.get(j).getID().equals(selectedCard.getID()))
				{
					isMyCard=true;
				}
			}

			if(isMyCard)
			{
				Toast.makeText(myContext, "This is Your card, select other one!", Toast.LENGTH_LONG).show();
			}
			else
			{
				// Cards already in the contacts get a toast instead of the alert.
				if (!First_Fragment.doWeHaveThisCard(selectedCard.getID()))
				{
					new ShowAlert(). 
					showAlertForQrCode(myContext, selectedCard.getID(), ADDWITHEXCHANGE, "");
				}								
				else
				{
					Toast.makeText(myContext, "You already have this card in Your Contacts!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private void setActionBar()
	{
		View v = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edit_action_bar, null);
		mClose = (ImageButton)v.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		barName=(TextView)v.findViewById(R.id.barName);
		barName.setText("Take Contact");

		mEdit = (ImageButton)v.findViewById(R.id.edit);
		mEdit.setVisibility(View.INVISIBLE);

		// getActionBar returns null when the theme has no action bar, which would make the calls
		// below throw.
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(v);
		actionBar.show();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Removing the callback stops the 5-second loop. Downloads already in flight still finish
		// and update the list.
		if (myHandler!=null)
		{
			myHandler.removeCallbacks(myRepeat);
		}
		if(mPullToRefreshLayout!=null)
		{
			mPullToRefreshLayout.setRefreshComplete();
		}
		// This unregisters the receiver registered in onResume, which keeps registrations balanced
		// across pause and resume cycles.
		unregisterReceiver(broadcastRes);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		setUpReciever();

		// A new Handler on each resume. The first load runs after 500 ms, and myRepeat then
		// reposts itself.
		myHandler=new Handler();
		myHandler.postDelayed(myRepeat,500);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	// Reloads the nearby cards every 5 seconds while the screen is visible
	private Runnable myRepeat=new Runnable()
	{
		@Override
		public void run()
		{
			if (mPullToRefreshLayout!=null)
			{
				mPullToRefreshLayout.setRefreshing(true);
			}
			new DownloadMyExchanges().execute(toSendAway);
			// Reposting from inside run keeps the loop going until onPause removes it.
			myHandler.postDelayed(this,5000);
		}
	};

	private class DownloadMyExchanges extends AsyncTask<String, Void, Void >
	{
		@Override
		protected Void doInBackground(String... params)
		{
			if(!isCancelled())
			{
				try
				{
					loadXmlFromNetwork(params[0]);
				}
				catch (IOException e)
				{
					// After a network failure, mOffLinelist keeps the previous results, so
					// onPostExecute redisplays the last list.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// A new adapter wraps whatever list mOffLinelist points to after the download.
			myCardsAdapter = new CustomCardsAdapter(myContext, R.layout.popup_row, mOffLinelist);
			myList.setAdapter(myCardsAdapter);
			myCardsAdapter.notifyDataSetChanged();
			mPullToRefreshLayout.setRefreshComplete();
		}

		/**
		 * Downloads the cards offered for exchange around the current location.
		 * 
		 * @param query query string with the location
		 * @throws IOException
		 */
		private void loadXmlFromNetwork(String query) throws IOException
		{
			// Only GetMyCard fields marked @Expose are filled. Dates must match the pattern, which
			// has no time zone.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
			String httpGetApi = "https://cards.example/api/MobileApi/GetGeoExchangeCards"+query;
			String JsonString = TrustAllHost.downloadUrl(httpGetApi);
			GetMyCard[] cards = gson.fromJson(JsonString, GetMyCard[].class);
			// Assigned on the background thread and read in onPostExecute on the main thread.
			mOffLinelist=SaveCard.parseFieldsToValue(cards);
		}			
	}

	private void setUpReciever()
	{
		broadcastRes=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Any broadcast with this action dismisses the dialog, even one without the extra.
				if(dialog != null)
				{
					dialog.dismiss();
				}

				if(intent!=null)
				{
					if (intent.hasExtra(ADDWITHEXCHANGE))
					{
						closeActivity(intent.getStringExtra(ADDWITHEXCHANGE));
					}
				}
			}			
		};

		IntentFilter exchFilt=new IntentFilter(ADDWITHEXCHANGE);
		registerReceiver(broadcastRes, exchFilt);
	}


	private void closeActivity(String contactId)
	{
		Intent back=new Intent();
		back.putExtra("SELECTEDID", contactId);
		// The caller reads result code 2008 and the SELECTEDID extra to learn which card was
		// taken.
		meAct.setResult(2008,back);
		finish();
	}

	/**
	 * Binds each card's large image and full name into a popup_row view.
	 */
	public class CustomCardsAdapter extends ArrayAdapter<GetMyCard>
	{
		private ObjectHolderMy holder;
		private int mPosition;
		private List<GetMyCard> mList;
		LayoutInflater layoutInflater;
		Context context;

		public CustomCardsAdapter(Context _context, int textViewResourceId, List<GetMyCard> listGiven)
		{
			super(_context, textViewResourceId, listGiven);
			this.mList=listGiven;
			context=_context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Counts the same list instance handed to ArrayAdapter, so both report the same size.
			return mList.size();
		}

		@Override       
		public long getItemId(int position)
		{
			this.mPosition=position;
			return position;
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent)
		{
			GetMyCard allThings=mList.get(position);
			// The holder and its view lookups are created only when a row is inflated. Recycled
			// rows reuse the tagged holder.
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.popup_row, null);
				holder = new ObjectHolderMy();
				holder.myCardView=(ImageView)convertView.findViewById(R.id.imageExchange);
				holder.myTextView=(TextView)convertView.findViewById(R.id.name);
				holder.positions=position;
				holder.idMy=allThings.getID();
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ObjectHolderMy) convertView.getTag();
			}

			// The image URL is the fixed host plus the card's relative path. The back drawable
			// shows while the image loads. Name and image are rebound on every call, so recycled
			// rows show the current card.
			Picasso.with(context).load("https://cards.example" + allThings.getLargeImageUrl()).placeholder(R.drawable.back).into(holder.myCardView);
			holder.myTextView.setText(allThings.getFullName());
			return convertView;
		}
	}

	/**
	 * Caches a row's image and text views so they are not looked up again each time the row is
	 * bound.
	 */
	static class ObjectHolderMy
	{
		ImageView myCardView;
		TextView  myTextView;
		int positions;
		String idMy;
	}
}
