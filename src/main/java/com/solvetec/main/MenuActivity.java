/*
 * Builds the main menu screen. Each row opens a feature screen, and the tab icons switch the main
 * pager and close this menu. The logout row ends the Facebook session after a confirmation dialog.
 * onCreate wires the rows, resets the three shared card arrays to empty, then starts three
 * background downloads whose results replace those arrays and fill the count labels beside the
 * rows. The static fields and thisAct are shared with the static task classes and with
 * reasignUpdatedCards, so thisAct must be set before those run.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.facebook.Session;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyContact;

import java.io.IOException;
import java.util.List;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity {
	private ShareActionProvider mShareActionProvider;
	private Context myContext;
	/**
	 * Static handle to the current menu so the static task classes and reasignUpdatedCards can
	 * reach its views; it is assigned in onCreate before either can use it.
	 */
	public static Activity thisAct;
	/**
	 * Reset to empty in onCreate and then replaced by the matching download task; the popular row
	 * reads the popular and sponsored arrays at click time, so they may still be empty if their
	 * downloads have not finished.
	 */
	public static JSONArray friendCardsArray;
	public static JSONArray sponsoredCardsArray;
	public static JSONArray popularCardsArray;
	/**
	 * Filled only by reasignUpdatedCards; its size drives the number shown on the updated-cards
	 * row.
	 */
	public static List<GetMyContact> updatedCardsArray;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_menu);
		
		myContext = this; // to be used in anon classes
		// Must come before reasignUpdatedCards below and before any task finishes, since both look
		// up views through thisAct.
		thisAct = this;
		
		setActionBar();
		
		RelativeLayout logout = (RelativeLayout) findViewById(R.id.listitem6);
        logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	
    			// The dialog asks for confirmation; only the positive button clears the Facebook
    			// token and leaves for the login flow, while Cancel just dismisses.
    			AlertDialog.Builder alert = new AlertDialog.Builder(myContext);

    			alert.setTitle(R.string.logout_title); 
    		      
    			alert.setPositiveButton("Log out", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    		    	  
    		    	//logout from Facebook session
    		    	if (Session.getActiveSession() != null) {
    		    	    Session.getActiveSession().closeAndClearTokenInformation();
    		    	}
			      	
    		    	MainActivity.sendToLoginAndFinish(myContext);
					// Closing current (this) activity
					MenuActivity.this.finish();
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
    			  }
    			});

    			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				// Canceled.
    			  }
    			});

    			alert.show();
            	
    			
            }
        });

        RelativeLayout updatedcards = (RelativeLayout) findViewById(R.id.listitem1);
        updatedcards.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent menuIntent = new Intent(myContext, UpdatedCardsListActivity.class);
            	myContext.startActivity(menuIntent);
            }
        });

        RelativeLayout event = (RelativeLayout) findViewById(R.id.listitem2);
        event.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent menuIntent = new Intent(myContext, EventsActivity.class);
            	myContext.startActivity(menuIntent);
            }
        });
        
        RelativeLayout popular = (RelativeLayout) findViewById(R.id.listitem3);
        popular.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The click does nothing while both arrays are empty. Otherwise the merged list is
            	// popular entries, one separator, then sponsored entries; with 2 popular and 1
            	// sponsored that gives 4 entries: p0, p1, separator, s0.
            	if(popularCardsArray.length()>0 || sponsoredCardsArray.length()>0){
            		JSONArray allitems = new JSONArray();
                	for (int i=0; i<popularCardsArray.length(); i++) {
                		try {
                			allitems.put(popularCardsArray.get(i));
                		} catch (JSONException e) {
                		    e.printStackTrace();
                		}
                		
                    }
                	// The separator has only a DisplayName and no "Card" key, which is what makes
                	// PopularCardsActivity draw it with the sponsored_cards layout instead of a
                	// card row.
                	JSONObject seperator = new JSONObject();
                	try {
    					seperator.put("DisplayName", "seperateme");
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
                	allitems.put(seperator);
                	for (int i=0; i<sponsoredCardsArray.length(); i++) {
                		try {
                			allitems.put(sponsoredCardsArray.get(i));
                		} catch (JSONException e) {
                		    e.printStackTrace();
                		}
                    }
                	
                	Intent menuIntent = new Intent(myContext, PopularCardsActivity.class);
        	       	// The array travels as its JSON text and is parsed back into a JSONArray by
        	       	// PopularCardsActivity.
        	       	menuIntent.putExtra("passedArray", allitems.toString());
                	myContext.startActivity(menuIntent);
            	}
            }
        });

        RelativeLayout commoncontacts = (RelativeLayout) findViewById(R.id.listitem4);
        commoncontacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent menuIntent = new Intent(myContext, CommonCardListActivity.class);
            	myContext.startActivity(menuIntent);
            }
        });

        RelativeLayout mypurchases = (RelativeLayout) findViewById(R.id.listitem5);
        mypurchases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent menuIntent = new Intent(myContext, PurchasesActivity.class);
            	myContext.startActivity(menuIntent);
            }
        });
        
        
        // Starting from empty arrays means clicks and count updates never meet null, even if a
        // download has not finished or has failed.
        friendCardsArray = new JSONArray();
        sponsoredCardsArray = new JSONArray();
        popularCardsArray = new JSONArray();
        
        // The three downloads run independently and may finish in any order; each writes its own
        // array and label when done.
        new GetFriendsCards().execute("");
        new GetPopularCards().execute("");
        new GetSponsoredCards().execute("");
        
        reasignUpdatedCards();
        
        ImageView tab1 = (ImageView) findViewById(R.id.tab_button_1);
        tab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The first tab selects pager page 0, refreshes MainActivity for that page, then
            	// closes the menu with the left-slide animation.
            	MainActivity.mPager.setCurrentItem(0);
            	MainActivity.doWhenPageChanges(0);
            	MenuActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        
        ImageView tab2 = (ImageView) findViewById(R.id.tab_button_2);
        tab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// This tab maps to page 2, not page 1; the third tab below maps to page 1.
            	MainActivity.mPager.setCurrentItem(2);
            	MainActivity.doWhenPageChanges(2);
            	MenuActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				
            }
        });
        
        ImageView tab3 = (ImageView) findViewById(R.id.tab_button_3);
        tab3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	MainActivity.mPager.setCurrentItem(1);
            	MainActivity.doWhenPageChanges(1);
            	MenuActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });
        
        
        // The "+N" badge is written only for a nonzero count; at zero the label keeps its layout
        // text.
        if(SessionObjectSaver.newEventsAfterUpdate!=0){
			TextView mevents1 = (TextView) findViewById(R.id.menuline2);
			mevents1.setText("+" + Integer.toString(SessionObjectSaver.newEventsAfterUpdate));
		}
		
	}

	/**
	 * Loads the current owner's GetMyContact rows flagged CardDeleted=1 and MarkedToKeep=0, newest
	 * Added first, and shows their count on the first menu row, or clears the label when there are
	 * none. It reads views through thisAct, so it needs a created menu.
	 */
	public static void reasignUpdatedCards(){
		updatedCardsArray = new Select().from(GetMyContact.class).where("CardDeleted=1 and MarkedToKeep=0 and OwnerID=?", 
	    		SessionObjectSaver.getClientId()).orderBy("Added DESC").execute();
		if(updatedCardsArray.size()>0){
			TextView mLabel = (TextView) thisAct.findViewById(R.id.menuline1);
			mLabel.setText(Integer.toString(updatedCardsArray.size()));
		}
		else{
			TextView mLabel = (TextView) thisAct.findViewById(R.id.menuline1);
			mLabel.setText("");
		}
			
	}
	/**
	 * Replaces the standard action bar with the menu_actionbar view; its close button finishes the
	 * menu with the same animation as the tabs.
	 */
	private void setActionBar(){
		
		//Inflate the custom action bar view
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.menu_actionbar, null);
		
		//mClose
		ImageButton mClose = (ImageButton) v.findViewById(R.id.closeButton);
		mClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				MenuActivity.this.finish();
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				
				
			}
		});
		
		//mEdit
		final ImageButton mEdit = (ImageButton) v.findViewById(R.id.edit);
		// Despite its id, this button opens the system share chooser with a fixed plain-text
		// invitation message.
		mEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent sendIntent = new Intent();
		        sendIntent.setAction(Intent.ACTION_SEND);
		        sendIntent.setType("text/plain");
		        sendIntent.putExtra(Intent.EXTRA_TEXT, 
		        		"Hey, check out this business card app cards.example. It\u2019s great for sharing and storing business cards! https://www.cards.example/app");
		        startActivity(Intent.createChooser(sendIntent, "Share cards.example"));
				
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
	
	/**
	 * Logs text in pieces of at most 4000 characters by logging the first 4000 and recursing on
	 * the rest; 9000 characters become pieces of 4000, 4000 and 1000.
	 */
	public static void longInfo(String text) {
	    if(text.length() > 4000) {
	        Log.i("Manidraugi", text.substring(0, 4000));
	        longInfo(text.substring(4000));
	    } else
	        Log.i("Manidraugi", text);
	}
	
	
	/**
	 * Downloads the sponsored-card list off the main thread, then parses it and updates the
	 * popular row's count on the main thread.
	 */
	public static class GetSponsoredCards extends AsyncTask<String, Void, String> {
		
		@Override
	    protected String doInBackground(String... urls) {

	        String response;
			try {
				response = TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/GetSponsoredCards");
			} catch (IOException e) {
				e.printStackTrace();
				// An empty response makes the JSONArray parse in onPostExecute throw; that is
				// caught and the array keeps its previous value, empty after onCreate.
				response="";
			}
	        return response;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
	        longInfo(result);
	        try {
	        	sponsoredCardsArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // The label shows the sum of both arrays, whichever download finishes second: popular
	        // 5 then sponsored 2 shows "5" and then "7". A task whose own array is empty leaves
	        // the label untouched.
	        if(sponsoredCardsArray.length()>0){
	        	TextView mPopular = (TextView) thisAct.findViewById(R.id.menuline3);
		        mPopular.setText(Integer.toString(popularCardsArray.length()+sponsoredCardsArray.length()));
	        }
	        
		}
	}
	
	public static class GetPopularCards extends AsyncTask<String, Void, String> {
		
		@Override
	    protected String doInBackground(String... urls) {

	        String response;
			try {
				response = TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/GetPopularCards");
			} catch (IOException e) {
				e.printStackTrace();
				response="";
			}
	        return response;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
	        longInfo(result);
	        try {
	        	popularCardsArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        if(popularCardsArray.length()>0){
	        	TextView mPopular = (TextView) thisAct.findViewById(R.id.menuline3);
		        mPopular.setText(Integer.toString(popularCardsArray.length()+sponsoredCardsArray.length()));
	        }
	        
		}
	}

	
    
    
    
    /**
     * Unlike the other two tasks, this one is an inner class, so it finds the friends label
     * through this activity directly rather than through thisAct.
     */
    private class GetFriendsCards extends AsyncTask<String, Void, String> {
		
		@Override
	    protected String doInBackground(String... urls) {

	        String response;
			try {
				response = TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/GetFriends");
			} catch (IOException e) {
				e.printStackTrace();
				response="";
			}
	        return response;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
	        longInfo(result);
	        try {
	        	friendCardsArray = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // Only a non-empty friends list updates the fourth row's count; a failed or empty
	        // download leaves the label as laid out.
	        if(friendCardsArray.length()>0){
	        	TextView mFriend = (TextView) findViewById(R.id.menuline4);
		        mFriend.setText(Integer.toString(friendCardsArray.length()));
	        }
	        
		}
	}

}
