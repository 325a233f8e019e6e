/*
 * Lists the merged popular and sponsored entries received as JSON text in the "passedArray" extra.
 * Entries with a "Card" object become rows showing a thumbnail, a name built from the card's
 * fields and an optional taker count; entries without one use the sponsored_cards layout. Tapping
 * a card row opens AddContactFromFriendsCardsActivity with that card's JSON.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularCardsActivity extends Activity {
	
	private Context myContext;
	private ListView myList;
	private CustomCardsAdapter myCardsAdapter;
	private JSONArray allitems;
	private boolean seperatorAdded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular_cards);
		
		// Starting from an empty array means a parse failure leaves the list with zero rows
		// instead of null.
		allitems = new JSONArray();
		Intent passIntent = getIntent();
  	  	try {
			allitems = new JSONArray(passIntent.getExtras().getString("passedArray"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		myList = (ListView) findViewById(R.id.exchange_list);
		myContext = this;
		myCardsAdapter = new CustomCardsAdapter(myContext, R.layout.popular_cards_item);
        myList.setAdapter(myCardsAdapter);    
        myList.setOnItemClickListener(itemListener);
        setActionBar();
	}
	
	private void setActionBar(){
		
		//Inflate the custom action bar view
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.menu_actionbar, null);
		
		//mClose
		ImageButton mClose = (ImageButton) v.findViewById(R.id.closeButton);
		
		//mEdit
		final ImageButton mEdit = (ImageButton) v.findViewById(R.id.edit);
		mEdit.setVisibility(View.INVISIBLE);
		
		TextView mLabel = (TextView) v.findViewById(R.id.barName);
		mLabel.setText("Popular Cards");
		mClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Routes the close button through onBackPressed so both exits take the same path.
				onBackPressed();
			}
		});
		
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setCustomView(v);
		mActionBar.show();
	}
	
	@Override
	public void onBackPressed() {
		
		// finish is called first, and super.onBackPressed then runs its default back handling.
		finish();
		
		super.onBackPressed();
		
	}
	
	private OnItemClickListener itemListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	JSONObject allThings;
        	try {
				// Entries without "Card", such as the separator, make getJSONObject throw; the
				// catch turns that tap into a no-op.
				allThings = ((JSONObject) allitems.get(position)).getJSONObject("Card");
				
            	Intent i = new Intent(myContext, AddContactFromFriendsCardsActivity.class);
                i.putExtra("CardToShow", allThings.toString());
                startActivity(i);
            	
			} catch (JSONException e) {
				e.printStackTrace();
			}        	
        }
    };
    
    
    
	public class CustomCardsAdapter extends ArrayAdapter {
    	Context context;
    	private int mPosition;
    	private ObjectHolderMy holder;
    	LayoutInflater layoutInflater;
    	
	    public CustomCardsAdapter(Context context, int resource) {
			 super(context, resource);
			 this.context = context;
			 this.layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count comes straight from the JSON array, not from the ArrayAdapter's own list,
			// which stays empty.
			return allitems.length();
		}

		
	       public long getItemId(int position)
	       {
	      	mPosition= position;
	       	return position;
	       }


	       @Override
	       public void notifyDataSetChanged() {
	           super.notifyDataSetChanged();

	       }
	       
	       /**
	        * Each call inflates a fresh row rather than reusing convertView. A JSONException
	        * leaves convertView as it was passed in.
	        */
	       public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if(!((JSONObject) allitems.get(position)).has("Card")){
					
					convertView = layoutInflater.inflate(R.layout.sponsored_cards, null);
					
				}
			
				
				else{
					JSONObject allThings = ((JSONObject) allitems.get(position)).getJSONObject("Card");
					convertView = layoutInflater.inflate(R.layout.popular_cards_item, null);

					holder = new ObjectHolderMy();
					holder.myCardView = (ImageView) convertView.findViewById(R.id.cardimage);
					holder.texttookers = (TextView) convertView.findViewById(R.id.texttookers);
					holder.vardam = (TextView) convertView.findViewById(R.id.name);
					
					convertView.setTag(holder);
					
					String vards="";
					String uzvards="";
					String firma="";
					
					
					JSONArray FieldsA = allThings.getJSONArray("Fields");
		        	
					for (int i=0; i<FieldsA.length(); i++) {
			            JSONObject onefield = (JSONObject) FieldsA.get(i);
		            	if(onefield.getInt("Type") == 2){ //SenderName
		            		vards = onefield.getString("Value");
		            	}
		            	if(onefield.getInt("Type") == 3){ //Sender Surame
		            		uzvards = onefield.getString("Value");
		            	}
		            	if(onefield.getInt("Type") == 11){ //firma
		            		firma = onefield.getString("Value");
		            	}
		               
		            }
					
					// The name is the Type 2 and Type 3 values joined by a space, so "Ann" with no
					// Type 3 gives "Ann ". Only when both are empty does the Type 11 value replace
					// it.
					holder.displayName = vards+" "+uzvards;
					if(vards.isEmpty() && uzvards.isEmpty())
						holder.displayName = firma;
					
					
					// Without a "Count" key the taker line is blank; with Count 3 it reads "3
					// users took this card".
					if(!((JSONObject) allitems.get(position)).has("Count"))
						holder.skaits = "";
					else
						holder.skaits = new Integer(((JSONObject) allitems.get(position)).getInt("Count")).toString() + " users took this card";
		
					
					// SmallImageUrl is joined to the site's base address, and Picasso shows the
					// back drawable until the image loads.
					holder.firstImageURL = "https://cards.example"+allThings.getString("SmallImageUrl");
					Picasso.with(context).load(holder.firstImageURL)
				    		.placeholder(R.drawable.back)
				    		.into(holder.myCardView);
				    
					holder.vardam.setText(holder.displayName);
					holder.texttookers.setText(holder.skaits);
				    
	 
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
               return convertView;
	    	

	       }

   }


	/**
	 * Per-row bundle of the card row's views and the strings derived for it in getView.
	 */
	static class ObjectHolderMy 
	{
		ImageView myCardView;
		String skaits;
		String firstImageURL;
		int positions;
		String displayName;
		TextView texttookers;
		TextView vardam;
	   
	}
}
