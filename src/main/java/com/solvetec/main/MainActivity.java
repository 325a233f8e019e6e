/*
 * Runs the app's main screen: a three-page pager (contacts, add card, own cards) with a custom
 * action bar and tab buttons, which also reads NFC tags and starts the background services that
 * load data. onCreate registers one broadcast receiver and, on the first launch after login, reads
 * the user id and name from the launching intent and starts the contacts, own-cards and events
 * services. The receiver picks its branch from the extra it finds and updates the fragments
 * through their static methods and the local ActiveAndroid tables. Much state is static
 * (mActivity, mPager, mUserId, flags), so the static helpers called from other classes need
 * onCreate to have run first. After contacts load, chained AsyncTasks walk the shared lists one
 * index at a time to store card images and write phone contacts.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvetec.constants.CardIdHelper;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Card;
import com.solvetec.models.GetMyCard;
import com.solvetec.models.GetMyContact;
import com.solvetec.savecard.SaveCard;
import com.solvetec.services.DeleteContactService;
import com.solvetec.services.EditCommentService;
import com.solvetec.services.GetContactsService;
import com.solvetec.services.GetEvents;
import com.solvetec.services.GetMyCardsService;
import com.solvetec.services.UpdateContactsByIdService;
import com.squareup.picasso.Picasso;
import android.support.v4.view.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.infy.lcard.R;

import org.ndeftools.Message;
import org.ndeftools.Record;
import org.ndeftools.util.activity.NfcReaderActivity;
import org.ndeftools.wellknown.UriRecord;

/**
 * Extends NfcReaderActivity, which delivers tag contents through readNdefMessage and the NFC state
 * hooks below; setDetecting(true) in onCreate switches that delivery on.
 */
public class MainActivity extends NfcReaderActivity{ 
	/**
	 * Page titles indexed by pager position; the array length also sets the adapter's page count
	 * and bounds the index check in pageListener.
	 */
	private static final String[] NAMES = { "My Contacts", "Add Card", "My Cards" };
	/**
	 * Filled from the JSON array carried in the BROADCAST extra, after SaveCard.parseFieldsToValue
	 * turns the parsed cards into a list.
	 */
	private List<GetMyCard> mContactList;
	private boolean mValidSession = true;
	/**
	 * Only page selection does any work here; scroll callbacks are left empty.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
	    public void onPageScrollStateChanged(int state) {
	    }
	    public void onPageScrolled(int position, float offset, int offsetPixels) {
	    	
	    }
	    public void onPageSelected(int position) {
	    	// Keeps the index inside NAMES before doWhenPageChanges uses it; with three names,
	    	// positions 0 to 2 pass and anything higher is ignored.
	    	if(position <= (MainActivity.NAMES.length-1)){
	    		MainActivity.doWhenPageChanges(position);	
	    	}	    		    	
	    }
	};
	/**
	 * A single receiver instance serves every action registered in setUpReciever and is
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver broadcastRes;
	
	
	/**
	 * Builds the receiver and registers it under ten actions. onReceive picks its branch by which
	 * extra the intent carries, checked in a fixed order, so only the first matching branch runs.
	 * EXCHANGE and EXCHANGEEND broadcasts reach onReceive but match no branch, so for them it only
	 * dismisses the progress dialog.
	 */
	private void setUpReciever(){
		broadcastRes = new BroadcastReceiver(){
		    public void onReceive(Context context, Intent intent) {
		    	// Every broadcast dismisses the shared progress dialog first, so a dialog from
		    	// showDialog ends at the next reply of any kind, matched or not.
		    	if(dialog != null){
					dialog.dismiss();
				}
		    	if(intent != null){
		    		if(intent.hasExtra(BROADCAST)){
		    			String data = intent.getStringExtra(BROADCAST);
			    		if(data != null){
			    			// Only fields marked with @Expose are read from the JSON; other fields
			    			// in the payload are ignored.
			    			Gson pojoAdapter = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
							GetMyCard[] cards = pojoAdapter.fromJson(data, GetMyCard[].class);
							mContactList = SaveCard.parseFieldsToValue(cards);
			    		}		    			
		    		}  else if(intent.hasExtra(CARDADDED)){
		    			// Shows progress, then asks UpdateContactsByIdService to update this card
		    			// with REFRESH as its key and no comment; the next broadcast to arrive
		    			// dismisses the dialog.
		    			showDialog(MainActivity.this, "Adding Card");
		    			String cardId = intent.getStringExtra(CARDADDED);
		    			if(cardId != null){		    				
		    				MainActivity.updateListService(cardId, MainActivity.this, null, REFRESH);
		    			}
		    			
		    		} else if(intent.hasExtra(REFRESH)){		    			
		    			// Reloads the contacts page and switches the pager to it, whichever page
		    			// was showing.
		    			First_Fragment.doRefreshMy();
		    			MainActivity.mPager.setCurrentItem(0);
		    			// The hint is shown only while show24hourAlert is set and the user has not
		    			// pressed "Don't show again", which stores haveSeenDialog as true in the
		    			// haveSeen24hAlert preferences.
		    			if(show24hourAlert){
		    				Boolean hasRun = getSharedPreferences("haveSeen24hAlert", MODE_PRIVATE).getBoolean("haveSeenDialog", false);
		    		    	if(hasRun == false){
		    		    	AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.mActivity);
		    				alert.setMessage("If card is readable, system will fill card data in 24h. You can also add data manually on cards.example web page.");
		    				alert.setPositiveButton("Don't show again",new DialogInterface.OnClickListener() {
		    				    public void onClick(DialogInterface dialog, int whichButton) {
		    				    	SharedPreferences settings = getSharedPreferences("haveSeen24hAlert", MODE_PRIVATE);
		    				    	SharedPreferences.Editor edit = settings.edit();
		    				    	edit.putBoolean("haveSeenDialog", true);				    				    	
		    				  	    edit.commit();
		    				    }
		    				});
		    				alert.setNegativeButton("Close",new DialogInterface.OnClickListener() {
		    				    public void onClick(DialogInterface dialog, int whichButton) {
		    				    }
		    				});
		    				alert.show();
		    		    }
		    				
		    			}
		    			// Cleared whether or not the alert was shown, so a later REFRESH shows
		    			// nothing until the flag is set again.
		    			show24hourAlert = false;	
		    			// The flag is cleared before the call on AddCardFromURL, so that call runs
		    			// once for each URL opened from onCreate.
		    			if(iOpenedURLactivity){
		    				iOpenedURLactivity = false;
		    				AddCardFromURL.assHoleFinishMe();		    				
		    			}
		    			
		    		} else if(intent.hasExtra(DELETE)){
		    			// A non-null extra counts as success. The row removed locally is the one
		    			// for mDeleteStringId, stored by deleteService when the request started;
		    			// the intent only reports the outcome.
		    			String response = intent.getStringExtra(DELETE);		    			
		    			if(response != null){
		    				new Delete().from(GetMyContact.class).where("CardID = ? and OwnerID=?", mDeleteStringId, SessionObjectSaver.getClientId()).execute();
		    				// Reloads the owner's contacts newest first by Added and shares the
		    				// list through First_Fragment.mDBlist, the list the image tasks walk
		    				// by index.
		    				List<GetMyContact> mOfflineList = new Select().from(GetMyContact.class).where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("Added DESC").execute();
		    				First_Fragment.mDBlist = mOfflineList;
		    				First_Fragment.setAdapter(mOfflineList);
		    			 } else {
		    				 Toast.makeText(context, "Card is not deleted", Toast.LENGTH_SHORT).show();
		    			 }  		    						    			
		    		} else if(intent.hasExtra(GETCONTACTS)){		    			
		    			// The image chain starts only once per login; sendToLoginAndFinish resets
		    			// didFirstLaunch so the next login starts it again.
		    			if(!didFirstLaunch){
		    				didFirstLaunch = true;		    				
		    				new DownloadImage4Card().execute(0);
						} 		    			
		    		} else if(intent.hasExtra(GETMY)){		    			
		    			// Own cards are loaded from the local table once per login, most recently
		    			// modified first.
		    			if(!didFirstLaunchMy){
		    				List<GetMyCard> mOffLinelist = new Select().from(GetMyCard.class).where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("LastModified DESC").execute();
		    				Third_Fragment.setAdapter(mOffLinelist);
		    				didFirstLaunchMy = true;
		    			}		    			
		    		} else if(intent.hasExtra("CLOSEFORM")){		    					    			
		    			Third_Fragment.refreshAllContent();
		    			new DownloadImage4MyCard().execute(0);
		    		} else if(intent.hasExtra("CLOSEFORMANDEDIT")){		    			    			
		    			Third_Fragment.goAndEditLastOne();
		    		}
		    	}
		    }
		};
		
		// Each filter holds one action, so the receiver gets one registration per action.
		IntentFilter refresh = new IntentFilter(REFRESH);
		IntentFilter cardFilt= new IntentFilter(CARDADDED);
	    IntentFilter intFilt= new IntentFilter(BROADCAST);
	    IntentFilter delete= new IntentFilter(DELETE);
	    IntentFilter exchange= new IntentFilter(EXCHANGE);
	    IntentFilter exchangeEnd= new IntentFilter(EXCHANGEEND);
	    IntentFilter getContactsR = new IntentFilter(GETCONTACTS);
	    IntentFilter getContactsM = new IntentFilter(GETMY);
	    registerReceiver(broadcastRes, intFilt);
	    registerReceiver(broadcastRes, cardFilt);
	    registerReceiver(broadcastRes, refresh);
	    registerReceiver(broadcastRes, exchange);
	    registerReceiver(broadcastRes, exchangeEnd);
	    registerReceiver(broadcastRes, delete);
	    registerReceiver(broadcastRes, getContactsR);
	    registerReceiver(broadcastRes, getContactsM);
	    
	    // These two actions are plain strings with no constant; senders must use the same
	    // literals.
	    IntentFilter clsoing = new IntentFilter("CLOSEFORM");
		registerReceiver(broadcastRes, clsoing);

		IntentFilter clsoingEdit = new IntentFilter("CLOSEFORMANDEDIT");
		registerReceiver(broadcastRes, clsoingEdit);
	}
	
	/**
	 * Runs on the UI thread of the given context, so it can be called from background threads; the
	 * context must be an Activity because of the cast. The new dialog replaces the one held in the
	 * static field, and the receiver only dismisses the dialog held there.
	 */
	public static void showDialog(final Context context, final String message){
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                	dialog = new ProgressDialog(context);
                	dialog.setMessage(message);
                	dialog.setCanceledOnTouchOutside(false);
                	dialog.setCancelable(true);
                	dialog.show();
            }
        });        
    }	     
	
    /**
     * Strips newlines from the card id (for example "ab\ncd" becomes "abcd"), then passes it with
     * the comment, the static user id and the key to UpdateContactsByIdService. cardId must not be
     * null, since replace is called on it.
     */
    public static void updateListService(String cardId, Context ctx, String comment, String type){			
			Intent intent = new Intent(ctx, UpdateContactsByIdService.class);			
			String strippedCardID = cardId.replace("\n", "");
			intent.putExtra("cardID", strippedCardID);
			intent.putExtra("comment", comment);		
			intent.putExtra("id", mUserId);
			intent.putExtra("key", type);
	        ctx.startService(intent);
    }
    
    /**
     * Same newline stripping as updateListService. The stripped id is also stored in
     * mDeleteStringId, because the DELETE branch of the receiver reads it there to remove the
     * local row.
     */
    public static void deleteService(String id, Context ctx, String type){
			Intent intent = new Intent(ctx, DeleteContactService.class);		
			String strippedCardID = id.replace("\n", "");
			mDeleteStringId = strippedCardID;
			intent.putExtra("cardID", strippedCardID);
			intent.putExtra("id", mUserId);
			intent.putExtra("key", type);
	        ctx.startService(intent);
    }
	private PagerAdapter mPagerAdapter;
	 
	/**
	 * Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, and the
	 * empty destroyItem keeps fragments attached when they leave the offscreen range.
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	  public MyFragmentPagerAdapter(FragmentManager fm) {
	    super(fm);	    
	  }
	 
	  @Override
	  public Fragment getItem(int position) {
		  // Falls back to the user id that onPause saved under "kurs" when the static id is 0; for
		  // example a static 0 and a stored 42 give 42, and with nothing stored the id stays 0.
		  int userID = 0;
		  if(mUserId == 0){
			  userID = getSharedPreferences("kurs", MODE_PRIVATE).getInt("userId", 0);
		  } else {
			  userID = mUserId;
		  }		  
		  Fragment toReturn;
		  // Position 0 is contacts and 1 is Second_Fragment; 2 and any other position get
		  // Third_Fragment.
		  switch (position) {
	            case 0:
	            	toReturn = First_Fragment.setId(userID, getApplicationContext());
	            	break; 
	            case 1:
	            	toReturn = Second_Fragment.setId(userID, getApplicationContext());
	            	break;	            	
	            default:
	            	toReturn = Third_Fragment.setId(userID, getApplicationContext());
	            	break;	
	     }
	     return toReturn;
	  }
	  
	  @Override
	  public int getCount() {
	    return NAMES.length;
	  }
	 
	  @Override
	  public int getItemPosition (Object object){
		  return POSITION_NONE;
	  }
	  
	  @Override
	  public void destroyItem(ViewGroup container, int position, Object object) {}
	}
	public static RelativeLayout tabBar;
	public static ImageButton actionBarMenuOpen;
	public static ActionBar mainActionBar;
	public static CustomPageViewer mPager; 
	private SharedPreferences mSettings;
	/**
	 * Set from the launching intent only when onCreate reads it, 0 when absent; it is static so
	 * the static service helpers can send it.
	 */
	private static int mUserId;		
	/**
	 * Shared between showDialog, which creates it, and the receiver, which dismisses it.
	 */
	private static ProgressDialog dialog;
	/**
	 * Card id of the most recent deleteService call, read by the DELETE branch of the receiver.
	 */
	private static String mDeleteStringId;
	public static boolean show24hourAlert = false;
	
	private static EditText mNewComment;
	/**
	 * Set in onCreate; startGetMyCards, tryToUpdateContact and addCommentPopUp all go through it
	 * and fail if onCreate has not run.
	 */
	public static Context mActivity = null;
	private String mUserName;	
	/**
	 * Both launch flags stop the receiver from reloading twice in one login; sendToLoginAndFinish
	 * clears them.
	 */
	public static boolean didFirstLaunch = false;
	public static boolean didFirstLaunchMy = false;
	private static TextView mNameOfTitle;
	private Typeface myriadBold;
	private Typeface typeFace;
	private boolean mNfcDetected;
	public static ImageView  tabButton1,  tabButton2, tabButton3;
	/**
	 * Makes onCreate read the launching intent and start the initial services once; logout or the
	 * passedURL branch clears it so a later onCreate reads the intent again.
	 */
	public static boolean intentReaded = false;
	public static boolean iOpenedURLactivity = false;
	static final String TAG = "myLogs";
	GoogleCloudMessaging gcm;
	String regid;
	public static String mExchangeCardId;
	public static Resources mainResources;
	public static MainActivity mMainApp;
	public static LocationHelper locationHelper;
	public static Location currentLocation;
	/**
	 * Each action string is also the extra name that onReceive checks to choose its branch.
	 */
	private static final String BROADCAST = "GETEVENTCONTACTS";
	public static final String CARDADDED = "CARDADDED";
	public static final String REFRESH = "REFRESH";
	public static final String DELETE = "DELETE";
	public static final String EXCHANGE = "EXCHANGE";
	public static final String EXCHANGEEND = "EXCHANGEEND";
	public static final String GETCONTACTS = "GETCONTACTS";
	public static final String GETMY = "GETMY";
	public static final String ADDWITHEXCHANGE = "ADDWITHEXCHANGE";
	
	public static final String GETEVENTS = "GETEVENTS";
	
	/**
	 * Request codes matched in onActivityResult for the gallery pick and the camera.
	 */
	public static final int PICK_IMAGE = 4489;
	public static final int CAMERA_REQUEST = 18884;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {          
         // The receiver is registered before any service starts, so replies sent by those services
         // are not missed.
         super.onCreate(savedInstanceState);
         locationHelper = new LocationHelper(this);
         myriadBold = Typeface.createFromAsset(getAssets(),
   	              "fonts/MYRIADPRO-BOLD.OTF");
         mMainApp = this;
         setUpReciever();
         setDetecting(true);
         // The session counts as valid when either a Facebook session is active or an access token
         // was saved.
         if(Session.getActiveSession() != null || SessionObjectSaver.getAccessToken() != null){
        	 ValidSessionHolder.setSessionValid(true);	        		
         }
         // Must come before setContentView, because Android refuses window features requested
         // after content is set; setActionBar also depends on it, and on myriadBold loaded above.
         requestWindowFeature(Window.FEATURE_ACTION_BAR);
         setContentView(R.layout.activity_main);
         setActionBar();
         mainResources = this.getResources();
         mActivity = this;
         mSettings = PreferenceManager.getDefaultSharedPreferences(this);
         
         if(!intentReaded){
         intentReaded = true;
         Intent intent = getIntent();        
		 // 0 when the intent has no userId; getItem then falls back to the saved value.
		 mUserId = intent.getIntExtra("userId", 0);
		 mUserName = intent.getStringExtra("name");    
		
		 Intent intent2 = new Intent(this, GetContactsService.class);
		 intent2.putExtra("id", mUserId);
		 intent2.putExtra("key", GETCONTACTS);
		 startService(intent2);
		 
		 startGetMyCards();
		 
		 // When a link was passed in, AddCardFromURL is opened with the value appended to the card
		 // path, the intent's data is cleared, the id and name are put back on it, and
		 // intentReaded is reset so a later onCreate reads the intent again.
		 String openedURL = intent.getStringExtra("passedURL");
         if(openedURL != null){
        	iOpenedURLactivity = true;
         	Intent addCardInt = new Intent(this, AddCardFromURL.class);
         	addCardInt.setData(Uri.parse("https://cards.example/Card/"+openedURL));
         	startActivity(addCardInt);
         	intent.setData(null);   
         	intent.putExtra("userId", mUserId);
			intent.putExtra("name", mUserName);
			intentReaded = false;
         }         
         		
		 Intent intent3 = new Intent(this, GetEvents.class);
		 intent3.putExtra("id", mUserId);
		 intent3.putExtra("key", GETEVENTS);
		 startService(intent3);
         }
         mPager = (CustomPageViewer) findViewById(R.id.pager);
         mPager.setOnPageChangeListener(pageListener);
         tabButton1 = (ImageView) findViewById(R.id.tab_button_1);
         tabButton2 = (ImageView) findViewById(R.id.tab_button_2);
         tabButton3 = (ImageView) findViewById(R.id.tab_button_3);
         tabBar = (RelativeLayout) findViewById(R.id.tab_bar);
         // Page 0 is showing at start, so tab 1 starts highlighted.
         tabButton1.setBackgroundColor(getResources().getColor(R.color.blue_hover));
         tabButton1.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {				
 				tabButton1.setBackgroundColor(getResources().getColor(R.color.blue_hover));
 				tabButton2.setBackgroundColor(getResources().getColor(R.color.blue));
 				mPager.setCurrentItem(0);	
 			}
         });
         
         // Tab 2 opens page 2 and tab 3 opens page 1; the highlight colours match those that
         // doWhenPageChanges sets for the same pages.
         tabButton2.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {				
 				tabButton1.setBackgroundColor(getResources().getColor(R.color.blue));
 				tabButton2.setBackgroundColor(getResources().getColor(R.color.blue_hover));
 				mPager.setCurrentItem(2);					
  			}
          });
         
         tabButton3.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {				
 				tabButton1.setBackgroundColor(getResources().getColor(R.color.blue));
 				tabButton2.setBackgroundColor(getResources().getColor(R.color.blue));
 				mPager.setCurrentItem(1);			
  			}
          });
         mPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
         mPager.setAdapter(mPagerAdapter);
         // A limit of 10 is above the three pages, so every page stays alive while the user
         // swipes.
         mPager.setOffscreenPageLimit(10);
    	 getRegId();
    
     }
     
     @Override
     protected void onDestroy() {
         super.onDestroy();
         // One call removes every registration made for this receiver in setUpReciever.
         unregisterReceiver(broadcastRes);
     }
	

	@Override
    protected void onResume() {
        super.onResume();
        Location cachedLoc = locationHelper.getCachedLocation();
        if(cachedLoc == null){
        	  locationHelper.fetchLocation(0, new LocationHelper.LocationResponse() {
        	        @Override
        	        public void onRequest() {
        	        }
  
					@Override
					public void onLocationAquired(Location l) {
						MainActivity.currentLocation = l;
						
					}

					@Override
					public void onLocationChanged(Location l) {
						MainActivity.currentLocation = l;
						
					}

					@Override
					public void onTimeout() {
					}

					@Override
					public void onLocationFailed(String reason,
							int statusCode) {
						 Log.e("Location failed", reason);
						
					} 
        	    });
        } else {
        	currentLocation = cachedLoc;        	
        } 
 
    }
	
	 @Override
	 protected void onPause() {
	     super.onPause();
	     // Saves the id and name to "kurs" so getItem can recover the id later; a zero id or a
	     // null name is not written, which keeps the values saved before.
	     SharedPreferences sp = getSharedPreferences("kurs", MODE_PRIVATE);    
	       SharedPreferences.Editor ed = sp.edit();
	       if(mUserId!=0){
	       ed.putInt("userId", mUserId);
	       }
	       if(mUserName != null){
	       ed.putString("userName", mUserName);
	       }
	       ed.commit();
	       locationHelper.cancelRequest();
	 }
	 
	
	/**
	 * Static, and depends on mainActionBar, the tab buttons, mainResources and mNameOfTitle set up
	 * in onCreate. It hides the search input, cancel and hang controls, then shows search on page
	 * 0 or edit on page 2. id must be 0 to 2, or NAMES[id] throws.
	 */
	public static void doWhenPageChanges(int id){	
		View v = MainActivity.mainActionBar.getCustomView();
		EditText actionBarInputSearch = (EditText) v.findViewById(R.id.actionBarInputSearch);
		ImageButton actionBarSearchButton = (ImageButton) v.findViewById(R.id.actionBarSearchIcon);
		ImageButton actionBarShareButton = (ImageButton) v.findViewById(R.id.edit);
		Button actionBarHangButton = (Button) v.findViewById(R.id.actionBarHang);
		TextView title = (TextView) v.findViewById(R.id.name);
		Button actionBarCancelSearch = (Button) v.findViewById(R.id.actionBarCancelSearch);
		title.setVisibility(View.VISIBLE);
		actionBarInputSearch.setVisibility(View.GONE);	
		actionBarCancelSearch.setVisibility(View.GONE);
		actionBarHangButton.setVisibility(View.GONE);
		if(id==0){
			actionBarSearchButton.setVisibility(View.VISIBLE);
			actionBarShareButton.setVisibility(View.GONE);
			tabButton1.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue_hover));
			tabButton2.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue));
		}
		if(id==1){
			actionBarSearchButton.setVisibility(View.GONE);
			actionBarShareButton.setVisibility(View.GONE);
			tabButton1.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue));
			tabButton2.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue));
		}
		if(id==2){
			actionBarSearchButton.setVisibility(View.GONE);
			actionBarShareButton.setVisibility(View.VISIBLE);
			tabButton1.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue));
			tabButton2.setBackgroundColor(MainActivity.mainResources.getColor(R.color.blue_hover));
		}
		// Only the contacts page has search state to restore.
		switch (id) {
          case 0:
        	  First_Fragment.restoreSearchState();
          break;
		}
		mNameOfTitle.setText(NAMES[id]);
	}
	
	/**
	 * Inflates the custom bar layout and keeps its title view in mNameOfTitle for
	 * doWhenPageChanges; the Myriad bold font must be loaded before this runs.
	 */
	private void setActionBar(){
		LayoutInflater inflater = (LayoutInflater) this
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.action_bar, null);
		mNameOfTitle = (TextView) v.findViewById(R.id.name);
		mNameOfTitle.setTypeface(myriadBold);
		actionBarMenuOpen = (ImageButton) v.findViewById(R.id.actionbar_open_menu);
		actionBarMenuOpen.setVisibility(View.VISIBLE);		
		
		
		// getActionBar returns the bar only because FEATURE_ACTION_BAR was requested in onCreate.
		mainActionBar = getActionBar();	
		mainActionBar.setDisplayShowHomeEnabled(false);
		mainActionBar.setDisplayUseLogoEnabled(false);
		mainActionBar.setDisplayShowCustomEnabled(true);
		mainActionBar.setDisplayShowTitleEnabled(false);
		mainActionBar.setCustomView(v);
		mainActionBar.show();
	}	
   	
  /**
   * Left empty, so Back does nothing on this screen.
   */
  @Override
  public void onBackPressed() {} 	
	
 	/**
 	 * Clears the once-per-login flags so the next MainActivity loads its data again, then starts
 	 * LinkCard with the LOGOUT action in a new, cleared task and finishes mContext, which must be
 	 * an Activity.
 	 */
 	public static void sendToLoginAndFinish(Context mContext){
 		didFirstLaunch = false;
 		didFirstLaunchMy = false;
 		intentReaded = false;
  		Intent mainInt = new Intent(mContext, LinkCard.class);
  		mainInt.setAction("LOGOUT");
  		mainInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
  				 Intent.FLAG_ACTIVITY_NEW_TASK);
  		mContext.startActivity(mainInt);
  		Activity mt = (Activity) mContext;
  		mt.finish();
  		  
    }	
 	
 	
	@Override
    protected void readNdefMessage(Message message) {
		if(ValidSessionHolder.isSessionValid()){
		SessionObjectSaver.mMessage = message;
		readList();
		} else {
			sendToLoginAndFinish(MainActivity.this);
		}
    }
	@Override
    protected void readEmptyNdefMessage() {
    }
	
    @Override
    protected void readNonNdefMessage() {
    }
 
    @Override
    protected void onNfcStateEnabled() {
    }
 
    @Override
    protected void onNfcStateDisabled() {
    }
 
    @Override
    protected void onNfcStateChange(boolean enabled) {}
    
	@Override
    protected void onNfcFeatureNotFound() {}
	
    /**
     * Reads only the first record of the stored message, and only when it is a UriRecord that
     * holds a URI. A message whose text equals the last accepted one is skipped, so holding the
     * same tag to the phone again adds its card once.
     */
    private void readList(){
    	if (SessionObjectSaver.mMessage == null || SessionObjectSaver.mMessage.isEmpty()) {
            return;
        } else {
        	boolean canPass = true;
        	
        	// skip a message identical to the last one handled
            if(SessionObjectSaver.mzMessage != null && !SessionObjectSaver.mzMessage.isEmpty()){
            	if(SessionObjectSaver.mzMessage.toString().equals(SessionObjectSaver.mMessage.toString())){
            		canPass = false;
            	}
            } 
    	 if(canPass){    		
    		Record record = SessionObjectSaver.mMessage.get(0);
            if(record instanceof UriRecord) {
          	  UriRecord uriRecord = (UriRecord)record;
          	  if(uriRecord.hasUri()){
          		  Uri uri = uriRecord.getUri();			  
     	    	  String shareLink = CardIdHelper.getCardId(uri);
     	    	  if(shareLink != null){	
     	    		// The message is remembered only once a card id was found, so a tag that fails
     	    		// here does not block the next tag.
     	    		SessionObjectSaver.mzMessage = SessionObjectSaver.mMessage;
     	    		// The share link is URI-encoded into the request, and GetCardIdAsyncTask is
     	    		// given CARDADDED for the result.
     	    		new GetCardIdAsyncTask(MainActivity.this, MainActivity.CARDADDED).execute("https://cards.example/api/MobileApi/GetCardID?Link="+Uri.encode(shareLink));
     	    	  } else {
     	    		Toast.makeText(this, "Not a valid visitcard, NFC message: "+uri.toString(), Toast.LENGTH_LONG).show();
     	    	  }
          	  } 
            }
        }
     }     
    } 
 
    /**
     * Runs in the background: it gets the GCM instance once, registers with PROJECT_NUMBER as
     * sender, then sends the token to the server; the log shows either the server's reply or the
     * error text.
     */
    public void getRegId(){
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID="+regid;
                    msg = TrustAllHost.downloadUrl("https://cards.example/api/MobileApi/RegisterDevice?token="+regid+"&type=2");  
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();

                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i("GCM Back", msg);
            }
        }.execute(null, null, null);
    }
    /**
     * Sender id passed to gcm.register in getRegId.
     */
    String PROJECT_NUMBER="YOUR_GCM_SENDER_ID";
    
    
    public static int simpleCheckIsActive(){
		return 99;
	}
    
    @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so this matches 9999 for both codes or 8888 for both codes; it
		// then restores the tab highlight for whichever page is showing.
		if(resultCode == 9999 && requestCode == 9999 || resultCode == 8888 && requestCode == 8888 ){
    	  	switch (MainActivity.mPager.getCurrentItem()) {        
            case 2:
            	tabButton1.setBackgroundColor(getResources().getColor(R.color.blue));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.blue_hover));
            break;
            default:
            	tabButton1.setBackgroundColor(getResources().getColor(R.color.blue_hover));
				tabButton2.setBackgroundColor(getResources().getColor(R.color.blue));
			    First_Fragment.restoreSearchState();
            break;
            }
      	} 
		// These result codes are checked whatever the request code was.
		if(resultCode == 12345){
			Third_Fragment.refreshAllContent();
		} else if (resultCode == 123456){
			Third_Fragment.goAndEditLastOne();
		} 
		
		// The returned data URI is turned into a File through java.net.URI, so new File(URI) only
		// accepts an absolute file: URI.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			File file;
			try {
				file = new File(new URI(uri.toString()));			
			ShowAlert sa = new ShowAlert();
			sa.uploadMyCardImage(this, file);
			
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		
		// The picked image is decoded to a full bitmap, written to the cache as JPEG, then
		// uploaded; a decode failure shows a toast and skips the upload.
		if (data!=null && data.getData()!=null && requestCode == PICK_IMAGE) {
			Uri selectedimg = data.getData();
            Bitmap photo = null;
			try {
				photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedimg);
			} catch (IOException e) {
				
				e.printStackTrace();
				Toast.makeText(this, "Card is not added", Toast.LENGTH_LONG).show();
			}
            if(photo != null){
            try {
				File oFile = bitmap2file(photo);
				ShowAlert sa = new ShowAlert();
				sa.uploadMyCardImage(this, oFile);
			} catch (IOException e) {
				e.printStackTrace();
			}	
          }
		}
		
	}
	
	/**
	 * Always writes to the same cache file name, so each call replaces the previous image; JPEG
	 * quality is 100 and the stream is closed in finally even if the write fails.
	 */
	public File bitmap2file(Bitmap gotImage) throws IOException{
		   File f = new File(getCacheDir(), "loadedfromgallery.jpg");
		   f.createNewFile();
		   ByteArrayOutputStream bos = new ByteArrayOutputStream();
		   gotImage.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
		   byte[] bitmapdata = bos.toByteArray();

		   FileOutputStream fos = new FileOutputStream(f);
		   try {
			   fos.write(bitmapdata);
			   fos.flush();
		   } finally {
			   fos.close();
		   }
		   return f;
		}
	  
    
    /**
     * Static; it needs mActivity from onCreate and sends the static user id with GETMY as key.
     */
    public static void startGetMyCards(){
    	Intent intent2 = new Intent(mActivity, GetMyCardsService.class);
		intent2.putExtra("id", mUserId);
		intent2.putExtra("key", GETMY);
		mActivity.startService(intent2);
    }
    
    /**
     * Rewrites the phone contact for a card. Any existing contact whose raw contact carries the
     * card id as SOURCE_ID is deleted first; a card with a blank name stops there. Otherwise one
     * batch inserts a raw contact with no account, then data rows for name, company, title, each
     * email, each phone and the photo. Each row links to the new raw contact through back
     * reference 0, the result of the first operation in the batch.
     */
    public static void tryToUpdateContact(Card cnt) throws IOException {
    	  String whereName = ContactsContract.RawContacts.SOURCE_ID + " = ?";
    	  String[] whereNameParams = new String[] {
    	    cnt.getID()
    	  };
    	  Cursor cur = mActivity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, ContactsContract.Data._ID);
    	  // an existing contact for this card is removed before it is written again
    	  if (cur.moveToFirst()){
    	      String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
    	      Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
    	      mActivity.getContentResolver().delete(uri, null, null);
    	  }
    	  cur.close();
    	  
		// A blank name ends the method after the delete, so such a card only removes its old
		// contact.
		if (cnt.getFullName()==null || cnt.getFullName().trim().equals("")) {
			return;
		}
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    	  ops.add(ContentProviderOperation.newInsert(
    	    ContactsContract.RawContacts.CONTENT_URI)
    	    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
    	    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
    	    .withValue(ContactsContract.RawContacts.SOURCE_ID, cnt.getID())
    	    .build());
    	  if(!cnt.getFullName().equals("")){
    	  ops.add(ContentProviderOperation.newInsert(
    			    ContactsContract.Data.CONTENT_URI)
    			    .withValueBackReference(
    			      ContactsContract.Data.RAW_CONTACT_ID,
    			      0)
    			    .withValue(ContactsContract.Data.MIMETYPE,
    			      ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
    			    .withValue(
    			      ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
    			      cnt.getFullName())
    			    .build());
    	  }
    	  // Company and title go into separate Organization rows, each added only when its value
    	  // is non-empty.
    	  if(cnt.getCompany() != null && !cnt.getCompany().equals("")){
    	  // company
    	  ops.add(ContentProviderOperation.newInsert(
    			    ContactsContract.Data.CONTENT_URI)
    			    .withValueBackReference(
    			      ContactsContract.Data.RAW_CONTACT_ID,
    			      0)
    			    .withValue(ContactsContract.Data.MIMETYPE,
    			      ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
    			    .withValue(
    			      ContactsContract.CommonDataKinds.Organization.COMPANY,
    			      cnt.getCompany())
    			    .build());
    	  }
    	  if(cnt.getPosition() != null && !cnt.getPosition().equals("")){
    	  // position
    	  ops.add(ContentProviderOperation.newInsert(
    			    ContactsContract.Data.CONTENT_URI)
    			    .withValueBackReference(
    			      ContactsContract.Data.RAW_CONTACT_ID,
    			      0)
    			    .withValue(ContactsContract.Data.MIMETYPE,
    			      ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
    			    .withValue(
    			      ContactsContract.CommonDataKinds.Organization.TITLE,
    			      cnt.getPosition())
    			    .build());
    	  }
    	  // emails   
    	String[] splitEmails = cnt.getAllEmails().split("\\|");
    	// The lists are separated by "|". String.split drops trailing empty parts and the check
    	// below skips empty ones in between, so "a@x||b@y|" gives two email rows.
    	for(int i=0; i< splitEmails.length; i++){
    		 String emailID = splitEmails[i];
    		 if(!emailID.equals("")){
    		ops.add(ContentProviderOperation.newInsert(
    				ContactsContract.Data.CONTENT_URI)
    				.withValueBackReference(
    						ContactsContract.Data.RAW_CONTACT_ID, 0)
    						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
    						.withValue(ContactsContract.CommonDataKinds.Email.DATA, emailID)
    						.build());           
    		};
    	}

    	// phones
      	String[] splitPhones = cnt.getAllPhones().split("\\|");
      	// Same splitting and empty-part skipping as the email loop, giving one Phone row per
      	// non-empty number.
      	for(int i=0; i< splitPhones.length; i++){
      		 String MobileNumber = splitPhones[i];
      		 if(!MobileNumber.equals("")){
      		ops.add(ContentProviderOperation.newInsert(
      				ContactsContract.Data.CONTENT_URI)
      				.withValueBackReference(
      						ContactsContract.Data.RAW_CONTACT_ID, 0)
      						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
      						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, MobileNumber)
      						.build());           
      		};
      	}
    	  
    	  // add photo
    	      	 Bitmap bmImage =  Picasso.with(mActivity).load(cnt.getLargeImageUrl()).get();
    	  		// Picasso's get() loads the image synchronously and refuses to run on the main
    	  		// thread, so this method must be called from a background thread, as
    	  		// DownloadImage4CardBig does; the image is stored as JPEG at quality 80.
    	  		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    			 bmImage.compress(
    		                Bitmap.CompressFormat.JPEG, 80, baos);
    			    byte[] b = baos.toByteArray();
    	  ops.add(ContentProviderOperation.newInsert(
  			    ContactsContract.Data.CONTENT_URI)
  			    .withValueBackReference(
  			      ContactsContract.Data.RAW_CONTACT_ID,
  			      0)
  			    .withValue(ContactsContract.Data.MIMETYPE,
  			    		ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
  			    .withValue(
  			    		ContactsContract.CommonDataKinds.Photo.PHOTO,
  			    		b)
  			    .build());
    	  
    	  		// The bitmap is recycled only after its bytes were copied into b, which the photo
    	  		// operation holds.
    	  		bmImage.recycle();
    	  		
    	  		baos.flush();
    	  		baos.close();
				
    	  // Failures are only printed; by this point the old contact was already deleted, so a
    	  // failed batch leaves the card with no phone contact.
    	  try {
    	    mActivity.getContentResolver().applyBatch(
    	      ContactsContract.AUTHORITY, ops);
    	  } catch (RemoteException e) {
    	    e.printStackTrace();
    	  } catch (OperationApplicationException e) {
    	    e.printStackTrace();
    	  }
    	}
    
    
    /**
     * Shows a dialog with a large, centred multi-line field. OK URL-encodes the share link and the
     * comment into the request with fixed location and place values, then hands it to
     * EditCommentService with REFRESH as key. The field is kept in the static mNewComment so the
     * click handler can read it.
     */
    public static void addCommentPopUp(final String shareLink) {
  	  AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.mActivity);
          alert.setTitle("Add Comment");
          mNewComment =  new EditText(MainActivity.mActivity);
          mNewComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
          mNewComment.setTextSize(26);
          mNewComment.setGravity(Gravity.CENTER);
          mNewComment.setTextColor(MainActivity.mActivity.getResources().getColor(R.color.blue));
          alert.setView(mNewComment);
          
          alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          	 dialog.dismiss();
          	                 
          	  try {
          		  String url = "https://cards.example/api/MobileApi/AddContactFromLink?Lat=0&Long=0&Code=LV&Place=VIA%20Share&Link="+URLEncoder.encode(shareLink, "utf-8")+"&Comments="+URLEncoder.encode(mNewComment.getText().toString(), "utf-8");
          		  Intent intent = new Intent(MainActivity.mActivity, EditCommentService.class);		          		  
          		  intent.putExtra("url", url);
          		  intent.putExtra("key", MainActivity.REFRESH);
          		  MainActivity.mActivity.startService(intent);
          	  } catch (UnsupportedEncodingException e) {
          		e.printStackTrace();
          	}                   
              
              }
          });

          alert.setNegativeButton("Cancel",
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                     dialog.cancel();
                  }
          });
          AlertDialog dialog = alert.create();
          // Opens the keyboard together with the dialog so the user can type at once.
          dialog.getWindow().setSoftInputMode(
                  WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);       
          dialog.show();
          mNewComment.requestFocus();
    }
   
    // Caches the large image of each own card in turn, then refreshes the list
    private static class DownloadImage4MyCard extends AsyncTask<Integer, Void, Integer> {
        /**
         * Handles one index per task. Cards whose large image URL already starts with file: are
         * skipped, so running the chain again only updates the others.
         */
        protected Integer doInBackground(Integer ... params) {
        	if(params[0]<Third_Fragment.mOffLinelist.size()){
            if(Third_Fragment.mOffLinelist.size()>0){
              GetMyCard cardMy = Third_Fragment.mOffLinelist.get(params[0]);   
              if(!cardMy.getLargeImageUrl().trim().startsWith("file:")){
              	cardMy.newLargeImageUrl(cardMy.getLargeImageUrl());
              	cardMy.save();
              }
            }
        }
        	return params[0];
        }       
        /**
         * Each task starts the next index, so items are handled strictly one at a time; for a list
         * of 3 the chain runs 0, 1, 2 and then notifies the page. The size is read again at each
         * step.
         */
        protected void onPostExecute(Integer result) {
            if(Third_Fragment.mOffLinelist.size() > result+1){
            	DownloadImage4MyCard dimc = new DownloadImage4MyCard();
            	dimc.execute(result+1);
            } else {
            	Third_Fragment.notifyDatasetMZ();
            } 
        }
    }
    
    
    // Caches the large image of each contact in turn and writes it to the phone contacts
    private static class DownloadImage4CardBig extends AsyncTask<Integer, Void, Integer> {
        /**
         * Same one-index-per-task walk over the contacts list; each updated card is also rewritten
         * as a phone contact, and an IOException only skips that card's contact.
         */
        protected Integer doInBackground(Integer ... params) {
        	if(params[0]<First_Fragment.mDBlist.size()){
              Card saveMeLater = First_Fragment.mDBlist.get(params[0]).getCard();
              if(!saveMeLater.getLargeImageUrl().trim().startsWith("file:")){
            	saveMeLater.newLargeImageUrl(saveMeLater.getLargeImageUrl());
            	saveMeLater.save();
            	try {
            		tryToUpdateContact(saveMeLater);
            	} catch (IOException e) {
            		e.printStackTrace();
            	}
              }
        }
        	return params[0];
        }       
        /**
         * This chain ends silently after the last index, with no refresh of its own.
         */
        protected void onPostExecute(Integer result) {
            if(First_Fragment.mDBlist.size() > result+1){
            	DownloadImage4CardBig disc = new DownloadImage4CardBig();
            	disc.execute(result+1);
            } 
        }
    }
          
    
    // Caches the small image of each contact in turn, then starts the large image passes
    private static class DownloadImage4Card extends AsyncTask<Integer, Void, Integer> {
        /**
         * Walks the contacts list by index, updating each card's small image unless its URL
         * already starts with file:.
         */
        protected Integer doInBackground(Integer ... params) {
        	if(params[0]<First_Fragment.mDBlist.size()){
              Card saveMeLater = First_Fragment.mDBlist.get(params[0]).getCard();
              if(!saveMeLater.getSmallImageUrl().trim().startsWith("file:")){
            	saveMeLater.newSmallImageUrl(saveMeLater.getSmallImageUrl());
            	saveMeLater.save();
              }
        }
        	return params[0];
        }       
        protected void onPostExecute(Integer result) {
        	// Refreshes the row for this index as soon as its image is handled, before moving on.
        	First_Fragment.updateOneViewImage(result);
            if(First_Fragment.mDBlist.size() > result+1){
            	DownloadImage4Card dic = new DownloadImage4Card();
            	dic.execute(result+1);
            } else {
            	// After the last contact, stops the refresh indicator and starts the large-image
            	// chains for contacts and for own cards, both from index 0.
            	First_Fragment.stopRefreshPanel();
            	DownloadImage4CardBig disc = new DownloadImage4CardBig();
            	disc.execute(0);
            	DownloadImage4MyCard dimc = new DownloadImage4MyCard();
            	dimc.execute(0);
            }
        }
    }
    
}
