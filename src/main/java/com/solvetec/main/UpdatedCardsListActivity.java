/*
 * Lists the cards held in MenuActivity.updatedCardsArray, each shown as an image with keep and
 * delete buttons. One shared click listener reads the row index from the button's tag, updates the
 * contact or the shared list, and then reasingAdapter rebuilds the adapter from that list while
 * reCheckCounts swaps in an empty message once nothing is left. The close button re-runs
 * MenuActivity.reasignUpdatedCards before going back.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvetec.models.GetMyContact;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.infy.lcard.R;

public class UpdatedCardsListActivity extends Activity {

	private CustomCardsAdapter myCardsAdapter;
	public List<GetMyContact> allitems;
	private Context myContext;
	private ListView myList;
	
	private View.OnClickListener listener = new View.OnClickListener(){
		public void onClick(View v){
			switch (v.getId()) {
			case R.id.keep_button:
				// The tag holds the row index set in getView, so it matches the position in
				// allitems when the row was last drawn.
				int gotPos = (Integer) v.getTag();
				allitems.get(gotPos).setMarkedToKeep(true);
				allitems.get(gotPos).save();
				// The contact is saved as marked before the shared list is reassigned and the
				// adapter rebuilt from it.
				MenuActivity.reasignUpdatedCards();
				reasingAdapter();
				Toast.makeText(myContext, "Card will be saved in Your Contacts", Toast.LENGTH_LONG).show();
				break;
				
			case R.id.delete_button:
				AlertDialog.Builder alert = new AlertDialog.Builder(myContext);
		 		alert.setTitle("Delete?");
		 		alert.setMessage("Do You really want to delete this card?");
		 		// Final copy of the row index so the confirm listener can use it after this method
		 		// returns.
		 		final int gotPosition = (Integer) v.getTag();
		 		 
		 		alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {  
		 		public void onClick(DialogInterface dialog, int whichButton) {  
					
					MainActivity.deleteService(allitems.get(gotPosition).getID(),myContext,
							"DELETE");
					// allitems refers to this same list, so removing by position here also
					// shortens what the adapter counts.
					MenuActivity.updatedCardsArray.remove(gotPosition);
					reasingAdapter();
					
		 			}  
		 		});
		 		 
		 		alert.setNegativeButton("Cancel",  
		 		new DialogInterface.OnClickListener() {  
		 		public void onClick(DialogInterface dialog, int whichButton) {  
		 			// Canceled.  
		 		}  
		 		});  

		 		AlertDialog dialog = alert.create();
		 		dialog.getWindow().setSoftInputMode (WindowManager.
		 		    LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		 		dialog.show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updated_cards_list); 
		myList = (ListView) findViewById(R.id.popupListView);
		myContext = this;
		
		reasingAdapter();
		setActionBar();
	}
	
	public void reCheckCounts() {
		// Shows the empty message and hides the list once no items remain; nothing in this class
		// shows the list again.
		if(allitems.size() == 0) {
			((TextView) findViewById(R.id.no_cards_layout)).
				setVisibility(View.VISIBLE);
			myList.setVisibility(View.GONE);
		}
	}
	
	private void reasingAdapter() {
		// Takes a reference to the shared list, not a copy.
		allitems = MenuActivity.updatedCardsArray;
		myCardsAdapter = new CustomCardsAdapter(myContext, R.layout.updated_cards_item);
		myList.setAdapter(myCardsAdapter);
		
		reCheckCounts();
	}
	
	/* Sets action bar */
	private void setActionBar() {
		
		LayoutInflater inflator =
	             (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = inflator.inflate(R.layout.menu_actionbar, null);  
		 final ImageButton mClose = (ImageButton) v.findViewById(R.id.closeButton);
		 ImageButton mAdd = (ImageButton) v.findViewById(R.id.edit);
		 // The edit button of the shared action bar layout is hidden on this screen.
		 mAdd.setVisibility(View.INVISIBLE);
		 
		 
		TextView title = (TextView) v.findViewById(R.id.barName);
		title.setText("Updated Cards");
		mClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				MenuActivity.reasignUpdatedCards();
				onBackPressed();
			}
		});
			 
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setCustomView(v);
		actionBar.show();
	}
	
	static class ObjectHolderMy {
		int positions;
		ImageView myCardView;
	}
	
	/**
	 * Built without items, so its count and rows come from allitems through the overrides below.
	 */
	public class CustomCardsAdapter extends ArrayAdapter {
		
		private int mPosition;
		private ObjectHolderMy holder;		
		Context context;

		LayoutInflater layoutInflater;

		public CustomCardsAdapter(Context context, int resource) {
			super(context, resource);
			
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return allitems.size();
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

		public View getView(int position, View convertView, ViewGroup parent) {
			
			final GetMyContact allThings = allitems.get(position);

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.updated_cards_item, null);
				holder = new ObjectHolderMy();

				holder.myCardView = (ImageView) convertView.findViewById(R.id.cardimage);
				holder.positions = position;

				convertView.setTag(holder);
			}

			else {
				holder = (ObjectHolderMy) convertView.getTag();
				
			}

			// Only local file URLs are loaded; otherwise any pending load into the reused image
			// view is cancelled first so it cannot overwrite the placeholder set next.
			if(allThings.getCard().getSmallImageUrl().trim().startsWith("file:")) {
			       Picasso.with(context).load(allThings.getCard().getSmallImageUrl()).into(holder.myCardView);
			}
			else {
				Picasso.with(context).cancelRequest(holder.myCardView);
				holder.myCardView.setImageResource(R.drawable.back);
			}
			
			((Button) convertView.findViewById(R.id.keep_button)).
				setOnClickListener(listener);
			
			((Button) convertView.findViewById(R.id.delete_button)).
				setOnClickListener(listener);
			
			((Button) convertView.findViewById(R.id.keep_button)).
				setTag(position);
			
			((Button) convertView.findViewById(R.id.delete_button)).
				setTag(position);
			
			// Listeners and position tags are reset on every call, so a recycled row acts on its
			// new position.
			return convertView;
		}
	}
}
