/*
 * Lists the current client's events from the local ActiveAndroid store, most recently edited
 * first, as one image row each, and returns the tapped event's id to the caller. onCreate loads
 * the list, installs a custom action bar with a close button, and binds the adapter. The click
 * listener indexes the same list the adapter shows, so a tapped position maps to the right event.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Event;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.infy.lcard.R;

public class SelectMyEvent extends Activity {
	private CustomCardsAdapter myCardsAdapter;
	private Typeface myriadBold;
	private Typeface myriadRegular;
	private ListView myList;
	private List<Event> mOffLinelist;
	private Context myContext;
	private ImageButton mEdit;
	private TextView barName;
	private ImageButton mClose;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_my_event);
		myriadBold = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
		myriadRegular = Typeface.createFromAsset(getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
		
		myList = (ListView) findViewById(R.id.exchangeList);
		myContext = this;
		setActionBar();

		// Filters rows on OwnerID equal to the session's client id and sorts by EditedDate
		// descending; the query runs on the UI thread during onCreate.
		mOffLinelist = new Select().from(Event.class).where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("EditedDate DESC").execute();
		myCardsAdapter = new CustomCardsAdapter(this,R.layout.exchange_first_step, mOffLinelist);
		myList.setAdapter(myCardsAdapter);
		myList.setOnItemClickListener(itemSImpleSelect);

	}
	
	private void setActionBar() {
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.edit_action_bar, null);
		
		mClose = (ImageButton) v.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		barName = (TextView) v.findViewById(R.id.barName);
		barName.setText("Select My Event");
		
		mEdit = (ImageButton) v.findViewById(R.id.edit);
		// INVISIBLE rather than GONE, so the hidden edit button keeps its space and the bar layout
		// does not shift.
		mEdit.setVisibility(View.INVISIBLE);
		
		ActionBar actBar = getActionBar();
		actBar.setDisplayShowHomeEnabled(false);
		actBar.setDisplayUseLogoEnabled(false);
		actBar.setDisplayShowCustomEnabled(true);
		actBar.setDisplayShowTitleEnabled(false);
		actBar.setCustomView(v);
		actBar.show();
		
	}
	
	private AdapterView.OnItemClickListener itemSImpleSelect = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Positions match because the adapter was given this same list.
			Event event = mOffLinelist.get(position);
			Intent returnMe = new Intent();
			returnMe.putExtra("selectedEvent", event.getID());
			// The caller must check for this exact result code and read the "selectedEvent" extra.
			setResult(911511, returnMe);
			finish();

		}
	};
	
	/**
	 * View holder stored as the row tag so recycled rows skip findViewById; positions and idMy
	 * hold only the values from the row's first bind.
	 */
	static class ObjectHolderMy{
		ImageView myCardView;
		String idMy;
		int positions;
	}
	
	public class CustomCardsAdapter extends ArrayAdapter<Event>
	{
		private List<Event> mList;
		LayoutInflater layoutInflater;
		private ObjectHolderMy holder;
		Context context;
		private int mPosition;

		public CustomCardsAdapter(Context context,int resource,List<Event> listGiven){
			super(context,resource,listGiven);
			this.mList=listGiven;
			this.context = context;
			layoutInflater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public long getItemId(int position) {
			// Returns the position as the id and records it as the last position asked for.
			mPosition = position;
			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Event allThings = mList.get(position);

			if (convertView == null) {
			
				convertView=layoutInflater.inflate(R.layout.exchange_first_step,null);
				holder = new ObjectHolderMy();
		
				holder.myCardView =(ImageView)convertView.findViewById(R.id.imageExchange);

				holder.positions = position;
				holder.idMy = allThings.getID();
				convertView.setTag(holder);
				
			}
			else {

				holder=(ObjectHolderMy) convertView.getTag();
			}

			// Runs on every bind, recycled rows included, so a reused ImageView gets the new
			// event's image and shows the back drawable until it loads.
			Picasso.with(context).load(allThings.getLargeImageUrl()).placeholder(R.drawable.back).into(holder.myCardView);

			return convertView;
		}
	}

}
