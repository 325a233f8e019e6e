/*
 * Shows the signed-in client's stored cards as swipeable pages with a circle indicator, and offers
 * a dialog of card actions from the action bar's edit button. onCreateView builds the action
 * dialog's adapter and inflates the pager, then onViewCreated loads the cards for
 * SessionObjectSaver.getClientId() from the local table, newest modified first, and hands them to
 * setAdapter. The pager, indicator, child fragment manager, adapter and card list are static, so
 * the static refresh methods other classes call work only after a view has been created, and they
 * act on the latest instance. Adding by token and deleting run as AsyncTasks that refresh the
 * pages or start a service when they finish.
 */
package com.solvetec.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.GetMyCard;
import com.solvetec.services.GetMyCardsService;
import com.viewpagerindicator.CirclePageIndicator;
import android.support.v4.view.ViewPager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.infy.lcard.R;

public class Third_Fragment extends Fragment {
 
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
 
    private ImageButton mAdd;
    private ListAdapter adapter;
    private EditText mNewComment;  
    private static ViewPager mPageViewer;
    private static CirclePageIndicator mIndicator;
    /**
     * Shared with other classes; a page's index in the pager equals its index in this list because
     * each adapter is built from the list assigned here.
     */
    static public List<GetMyCard> mOffLinelist;	// holds all the cards from database
    /**
     * Activity captured in onViewCreated so that the static goAndEditLastOne can start an activity
     * without a fragment instance.
     */
    private static Activity gottenPrevious;
    private static FragmentManager myFragmentManager;
    private static MyFragmentPagerAdapter myFragmentAdapta;	// adapter to use for page viewer
    private static ProgressDialog pdialog;
    private static int mUserId; // logged users id
    private AlertDialog addMethodDialog;	// this is the "plus" dialog for listings
    /**
     * Row model for the action dialog; toString returns the label, which ArrayAdapter places in
     * the row's text view.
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
     * Stores the user id in a static field that the page adapter reads when it builds each page,
     * and returns a fresh fragment; each call overwrites the id for every instance.
     */
    static Third_Fragment setId(int id, Context context){   
			mUserId = id;
			Third_Fragment pageFragment = new Third_Fragment();
	        return pageFragment;
     }
    
	/**
	 * Order matters: getView below picks each row's action by its index, from 0 for the camera
	 * through 6 for sponsoring.
	 */
	final MListItem[] mTitems = new MListItem[] {
			new MListItem("Add with Camera", R.drawable.addcamera),
			new MListItem("Add from Gallery", R.drawable.ic_action_icon_tools_gallery),
			new MListItem("Add with Code", R.drawable.addwithcode),
			new MListItem("Edit", R.drawable.ic_action_zimulis),
			new MListItem("Delete", R.drawable.ic_action_action_delete),
			new MListItem("Copy Card Link", R.drawable.ic_action_content_content_copy),
			new MListItem("Sponsor this card", R.drawable.ic_action_purchases),
	};

    
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

			// The edit button lives in the activity's custom action bar view, so the action bar
			// must already hold that view when this fragment's view is created.
			mAdd = (ImageButton) getActivity().getActionBar().getCustomView().
				findViewById(R.id.edit);
    		mAdd.setOnClickListener(new View.OnClickListener() {
		 	public void onClick(View v) {
		 		
		 		// The dialog gets no item listener; each row view from the adapter below carries
		 		// its own click listener, and the dialog is kept in a field so those listeners can
		 		// dismiss it.
		 		addMethodDialog = new AlertDialog.Builder(getActivity()).setAdapter(adapter, null).show();
			 	
		 	}
		});
    		
    		// show listings for add
    		adapter = new ArrayAdapter<MListItem>(getActivity(), R.layout.dialog_items, R.id.selectedtext, mTitems) {
    			// Called for each row as the dialog draws it; the listener is attached by the
    			// row's current index, so a recycled view gets the action for its new position.
    			public View getView(int position, View convertView, ViewGroup parent) {
    				View v = super.getView(position, convertView, parent);

    				ImageView iconai = (ImageView) v.findViewById(R.id.imagebutton);
    				
    				iconai.setImageDrawable(getResources().getDrawable(
    						mTitems[position].icon));
    				

 				   // launch camera
 				   if(position == 0) {
   					v.setOnClickListener(new View.OnClickListener() {
					    	public void onClick(View v) {
					    		
					    		addMethodDialog.dismiss();		
					    		
					    		Intent intent = new Intent(MainActivity.mMainApp, CameraActivityMZ.class);
								// Started through the main activity, so the result with
								// CAMERA_REQUEST is delivered to that activity and not to this
								// fragment.
								MainActivity.mMainApp.startActivityForResult(intent, MainActivity.CAMERA_REQUEST);
					    	}
   					});  
 				   }
 				   // launch gallery
 				   if(position == 1) {
   					v.setOnClickListener(new View.OnClickListener() {
					    	public void onClick(View v) {
					    		
					    		addMethodDialog.dismiss();
				    			Intent intent = 
								       new Intent(Intent.ACTION_GET_CONTENT, 
								       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    			// Restricts the chooser to images; the result goes back to the
				    			// main activity under PICK_IMAGE.
				    			intent.setType("image/*");
				    			MainActivity.mMainApp.startActivityForResult(
				    		           Intent.createChooser(intent, "Select image"), MainActivity.PICK_IMAGE);
					    	}
   					});  
 				   }
 				   //add with code
 				  else if(position == 2) {
					v.setOnClickListener(new View.OnClickListener() {
				    	public void onClick(View v) {
				    		
				    		addMethodDialog.dismiss();
				    		
				    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				        	builder.setTitle("Enter Code Token");

				        	// Kept in a field so the OK listener can read the typed token and use
				        	// the field's window token to hide the keyboard.
				        	mNewComment = new EditText(getActivity());
				   		 	mNewComment.setInputType(InputType.TYPE_CLASS_TEXT);
				   		 	mNewComment.setText("");
				   		 	mNewComment.setTextSize(26);
				   		 	mNewComment.setGravity(Gravity.CENTER);
				   		 	mNewComment.setTextColor(getResources().getColor(R.color.blue));
			   		 		builder.setView(mNewComment);
				        	
				   		 	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
				   		 		public void onClick(DialogInterface dialog, int which) { 
				   		 			
				   		 			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				   		 				      Context.INPUT_METHOD_SERVICE);
				   		 				imm.hideSoftInputFromWindow(mNewComment.getWindowToken(), 0);
				   		 				dialog.dismiss();
				   		 				
				   		 				pdialog = new ProgressDialog(getActivity());
						 				pdialog.setMessage("Retrieving data");
						 				pdialog.show();
						 				
				   		 				try {
				   		 					String url = 
				   		 					"https://api.example/api/MobileApi/AddCardWithCardToken?CardToken=" +
				   		 					URLEncoder.encode(mNewComment.getText().toString(), "utf-8");
				   		 					new GetMyTokenCard().execute(url);
				   		 				} catch (UnsupportedEncodingException e) {
				   		 					e.printStackTrace();
				   		 				}
				        		} 
				        	}); 
				   		 	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        		public void onClick(DialogInterface dialog, int which) {
				                    dialog.cancel();
				                }
				        	}); 
				   		 	
				   		 	AlertDialog dialogA = builder.create();
				   		    // Asks for the soft keyboard to open with the dialog so the code can
				   		    // be typed at once.
				   		    dialogA.getWindow().setSoftInputMode (WindowManager.
				   		    	LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				   		 	dialogA.show();

				   		 	mNewComment.requestFocus();
				    	}
					});  
				  }
 				   // edit
 				  else if(position == 3) {
 					  v.setOnClickListener(new View.OnClickListener() {
 						  
 						  	public void onClick(View v) {
 						  		
 						  		addMethodDialog.dismiss();
 						  		
				    			// With an empty list the pager still reports item 0, so this guard
				    			// keeps get from being called on no cards; nothing opens in that
				    			// case.
				    			if(mOffLinelist.size() > 0) {
				    			Intent intents = new Intent(getActivity(), EditMyCard.class);
				    			intents.putExtra("id", mOffLinelist.get(mPageViewer.
				    			   getCurrentItem()).getID());
				    			startActivity(intents);
 						  		}
 						  	}
 					  });
 				  }
 				  // delete card
 				  else if(position == 4) {
 					  v.setOnClickListener(new View.OnClickListener() {
 						  
 						  	public void onClick(View v) {
 						  		
 						  		addMethodDialog.dismiss();

 						  		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
 						  		alert.setMessage("Do you really want to delete this card ?");

 						  		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
 						  		public void onClick(DialogInterface dialog, int whichButton) {  
 						  		
 						  			// At least one card must remain: with exactly one card only
 						  			// the toast appears. Otherwise the local row is removed first
 						  			// by owner and card id, then the server delete is sent, and
 						  			// DeleteCard reloads from the local table when done whatever
 						  			// the server answered.
 						  			if(mOffLinelist.size() > 1) {
 						  				new Delete().from(GetMyCard.class).
 						  				where("OwnerID=? and CardID=?", 
 						  				SessionObjectSaver.getClientId(), mOffLinelist.get(mPageViewer.getCurrentItem())
 						  				.getID()).execute(); 
 						  				new DeleteCard().execute("https://api.example/api/MobileApi/DeleteCard?ID=" + 
									        mOffLinelist.get(mPageViewer.getCurrentItem()).getID());
 						  				                                   
 						  			}
 						  			else {
 						  				Toast.makeText(getActivity(), "Sorry, You must keep at least 1 card", 
										Toast.LENGTH_LONG).show();
 						  			}
 						  		}  
 						  		});  
 						  		alert.setNegativeButton("No",  
 						  		new DialogInterface.OnClickListener() {  
 						  		public void onClick(DialogInterface dialog, int whichButton) {  
 						  			// Canceled.  
 						  		}  
 						  		});  
 			
 						  		AlertDialog dialog = alert.create();
 						  		dialog.show();
 						  	}
 					  });
 				  }
 				  // copy card link
 				  else if(position == 5) {
 					  v.setOnClickListener(new View.OnClickListener() {
 						  	public void onClick(View v) {
 						  		
 						  		addMethodDialog.dismiss();
 						  		
 						  		if(mOffLinelist.size() > 0) {
						            ClipboardManager clipboard = (ClipboardManager) 
						            getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
						            ClipData clip = ClipData.newPlainText("Copied Text", 
						            mOffLinelist.get(mPageViewer.getCurrentItem()).getCardLink());
						            clipboard.setPrimaryClip(clip);
	 						        
	 						        Toast.makeText(getActivity(), "Card Link Copied", Toast.LENGTH_SHORT).show();
 						  		}
 						  	}
 					  });
 				  }
 				  // sponsor card
 				  else if(position == 6) {
 					  v.setOnClickListener(new View.OnClickListener() {
 						  	public void onClick(View v) {
 						  		
 						  		addMethodDialog.dismiss();	
 						  		
 						  		if(mOffLinelist.size() > 0) {
 						  			Intent intents = new Intent(getActivity(), PurchasesActivity.class);
 						  			// Passes the current card's id to the purchase screen under
 						  			// the key sponsorMyCard.
 						  			intents.putExtra("sponsorMyCard", mOffLinelist.get(mPageViewer.
 						  				getCurrentItem()).getID());
 						  			startActivity(intents);
 						  		}
 						  	}
 					  });
 				  }

    				return v;
    			}
    		};
    	
			return viewSetter(inflater);
	}
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// select all cards from database
			mOffLinelist = new Select().from(GetMyCard.class).
				where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("LastModified DESC").execute();
			
			// The child fragment manager is used because the pages are fragments nested inside
			// this one.
			myFragmentManager = getChildFragmentManager();
			setAdapter(mOffLinelist);
			gottenPrevious = getActivity();
    }
    
    /*
     * Set adapter page viewer
     */
    public static void setAdapter(List<GetMyCard> list) {
    	// Replaces the shared list so later index lookups match the new pages; a new adapter is
    	// built on each call instead of updating the old one.
    	mOffLinelist = list;

		myFragmentAdapta = 
				new MyFragmentPagerAdapter(myFragmentManager, list);
		
		mPageViewer.setAdapter(myFragmentAdapta);
  		
  		mIndicator.setViewPager(mPageViewer);
  		// Keeps the indicator dot on whatever page the pager already shows.
  		mIndicator.setCurrentItem(mPageViewer.getCurrentItem());
  	}
    
    /**
     * Because getItemPosition returns POSITION_NONE, this rebuilds every page from the list the
     * current adapter holds.
     */
    public static void notifyDatasetMZ() {
    	myFragmentAdapta.notifyDataSetChanged();
    	mIndicator.setCurrentItem(mPageViewer.getCurrentItem());
    }
    
    /*
     * Initialize listings and pageviewer
     */
    private View viewSetter(LayoutInflater inflater) {
		
		// inflate page viewer activity view
		View view =
                inflater.inflate(R.layout.activity_third_fragment_page, null);
        // Stored statically; setAdapter and the refresh methods rely on these two, and they are
        // assigned only here.
        mPageViewer = (ViewPager) view.findViewById(R.id.fragmentPageViewer);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		return view;
    }
    
    /*
     * Refresh page viewer
     */
    public static void refreshAllContent() {
		
		// Same query as onViewCreated, newest modified first; after the new adapter is set the
		// pager jumps back to the first page.
		mOffLinelist = new Select().from(GetMyCard.class).
				where("OwnerID=?", SessionObjectSaver.getClientId()).orderBy("LastModified DESC").execute();
		       
		myFragmentAdapta = 
					new MyFragmentPagerAdapter(myFragmentManager, mOffLinelist);
		
		mPageViewer.setAdapter(myFragmentAdapta);
		mPageViewer.setCurrentItem(0);
    	mIndicator.setViewPager(mPageViewer);
    	
    	mIndicator.setCurrentItem(mPageViewer.getCurrentItem());
    }
    
    /*
     * Go and edit last added card
     */
    public static void goAndEditLastOne() {
    	
    	// refresh content and pageviewer
    	refreshAllContent();
    	
    	// refreshAllContent has just set the current item to 0 and the list is ordered by
    	// LastModified descending, so this opens the most recently modified card; at least one
    	// stored card is needed.
    	Intent intents = new Intent(gottenPrevious, EditMyCard.class);
    	intents.putExtra("id", mOffLinelist.get(mPageViewer.getCurrentItem()).getID());
		gottenPrevious.startActivity(intents);
		mIndicator.setCurrentItem(mPageViewer.getCurrentItem());
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	
    	super.setUserVisibleHint(isVisibleToUser);
    	// Full sensor rotation is allowed only when the page becomes visible and the system
    	// auto-rotate setting reads 1.
    	if (isVisibleToUser) {
 	       //Fragment is visible
 		   
 		   // flip activity if user wishes to auto rotate
 		   final Activity a = getActivity();
 		   
 		   // is at autorotate setting 1-on
 		   if (a != null &&
 		       Settings.System.getInt( a.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
 		       a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
 		       
 		       // if in landscape mode
 		       if(Configuration.ORIENTATION_LANDSCAPE == a.getResources().getConfiguration().orientation)
 		       {
 		    		// create landscape list intent
 		    		Intent intent = new Intent(a, MyContactsLandscapeActivity.class);
 		    		
 		    		// get links for front and back to send them to landscape activity
 		    		ArrayList<String> itemsFront = new ArrayList<String>();
 		    		ArrayList<String> itemsBack = new ArrayList<String>();
 		    		for(int i=0;i<mOffLinelist.size();i++) { 		    		
 		    			itemsFront.add(mOffLinelist.get(i).getLargeImageUrl()); 		    			
 		    			itemsBack.add(mOffLinelist.get(i).getQrCodeLink());
 		    		}
 		    		intent.putStringArrayListExtra("itemsFront", itemsFront);
 		    		intent.putStringArrayListExtra("itemsBack", itemsBack);
 		    		intent.putExtra("ShouldBeFlipped", true);
 		    		intent.putExtra("StartPosition", mPageViewer.getCurrentItem());
 		    		a.startActivityForResult(intent, 8888);
 		       }
 		   }
 	    }
    }
    
    @Override
	public void onResume() {
    	
		super.onResume();
		// set identifiers for showing tap is on "My Contacts"
		if(MainActivity.mPager.getCurrentItem() == 2) {
		   MainActivity.tabButton1.setBackgroundColor(getResources().getColor(R.color.blue));
		   MainActivity.tabButton2.setBackgroundColor(getResources().getColor(R.color.blue_hover)); 
		}
	}
	
    /*
     * Async gets results from URL to delete specific card
     */
	private class DeleteCard extends AsyncTask<String, String, String> {


	     @Override
	     public String doInBackground(String... urls) {
	    	// A download failure is only printed; onPostExecute refreshes from the local table in
	    	// every case.
	    	try {
				TrustAllHost.downloadUrl(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	 
	    	return null;
	     }
	
	     @Override
	     public void onPostExecute(String result) {

	    	 refreshAllContent();
	     }
	}
	
	/*
     * Async get results from URL to get Token Card
     */
	private class GetMyTokenCard extends AsyncTask<String, String, String> {


	     @Override
	     public String doInBackground(String... urls) {
	    	 try {
	    	      String response = TrustAllHost.downloadUrl(urls[0]);
	    	      	// Any non-blank reply other than the word null, in any letter case, counts as
	    	      	// success; a null, blank or "null" reply gives FAIL, and an IOException gives
	    	      	// OFFLINE.
	    	      	if(response != null && !response.trim().isEmpty() && !response.trim().toLowerCase().equals("null")
	    	      	&& !response.trim().toLowerCase().equals("")){
	    	      		return "OK";
	    	      	}
	    	     
			    } catch (IOException e) {
					e.printStackTrace();
					return "OFFLINE";
			    }
	    	 
	    	 return "FAIL";
	     }
	
	     @Override
	     public void onPostExecute(String result) {

	    	 // The progress dialog is dismissed only while the fragment is still attached to an
	    	 // activity.
	    	 if (getActivity() != null) {	// the dialog went with the screen the user left
	    		 pdialog.dismiss();
	    	 }
	    	 
	    	 if(result.equals("OK")){
	    		
	    		// On success the card service is started with the client id and the CLOSEFORM key.
	    		Intent intent = new Intent(MainActivity.mMainApp, GetMyCardsService.class);
	    	    intent.putExtra("id", SessionObjectSaver.getClientId());
	    	    intent.putExtra("key","CLOSEFORM");
	    	    
	    	    MainActivity.mMainApp.startService(intent);
	    	 }
	    	 else if(result.equals("OFFLINE")){
	    		 Toast.makeText(MainActivity.mMainApp, "No Internet connection", Toast.LENGTH_LONG).show();
	    	 }
	    	 else {
	    		 Toast.makeText(MainActivity.mMainApp, "Presented token is invalid", Toast.LENGTH_LONG).show();
	    	 }
	     }
	}
	
	// setup adapter for page viewer
	private static class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
 
        List<GetMyCard> listToUse;
		public MyFragmentPagerAdapter(FragmentManager fm, List<GetMyCard> list) {
            super(fm);
            listToUse = list;
        }
		
		@Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes each notifyDataSetChanged drop and recreate all pages, so no
	        // page keeps showing an outdated list entry.
	        return POSITION_NONE;
	    }
 
        @Override
        public Fragment getItem(int position) {
            // Each page gets its index, the whole list and the static user id.
            return ImageHashFragment.newInstance(position, listToUse, mUserId);
        }
        
        @Override
        public int getCount() {
            return listToUse.size();
        }
    }
}
