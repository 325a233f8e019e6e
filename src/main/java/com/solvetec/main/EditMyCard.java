/*
 * Lets the owner edit one stored card. onCreate loads the card by the passed id and the session's
 * client id, then fills four text boxes and three editable lists for addresses, phones and emails.
 * Each list is a list object the activity holds, shown by an adapter that is rebuilt after every
 * change. A row's text is written back into its list when the row loses focus or Done is pressed,
 * and delete buttons remove entries by the position stored in a row tag. The add buttons append
 * phones and emails locally, while a new address is first geocoded in a background task. Nothing
 * reaches the server until Save: it commits any focused input, and when nothing is pending the
 * UpdateField task sends one request per address, posts a field-deletion JSON and a field-save
 * JSON, clears the card's local rows, and starts a service with a CLOSEFORM key.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Addresses;
import com.solvetec.models.FieldMyContact;
import com.solvetec.models.GetMyCard;
import com.solvetec.services.GetMyCardsService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import me.infy.lcard.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMyCard extends Activity {
	private TextView barName;
	private ImageButton mClose,mEdit;
	private Button mSave;
	private GetMyCard mImageObject;
	/**
	 * The card row loaded in onCreate; its ID is the parent id of every entry created here and the
	 * CardID of every request UpdateField sends.
	 */
	private GetMyCard myCardVar;
	private ExpandableListView addressList,phonesList,emailsList;
	private ImageView imageViewMy;
	private CustomAddressAdapter myAddressAdapter;
	private CustomEmailAdapter myEmailAdapter;
	private CustomPhoneAdapter myPhoneAdapter;
	/**
	 * Static, so one list is shared by all instances of this activity; onCreate replaces it with
	 * the loaded card's addresses, and the address adapter, the geocoding task and UpdateField all
	 * work on it.
	 */
	private static List<Addresses> myAddresses;
	/**
	 * The card's phones and emails, edited in place by the row adapters and the add listeners and
	 * read by UpdateField when it builds the save JSON.
	 */
	private List<FieldMyContact> myPhones;
	private List<FieldMyContact> myEmails;
	private Activity myActivity;
	private EditText name, surname, company, position;
	private int mUserId;
	private Typeface myriadRegular,myriadBold;
	/**
	 * Set to null once the receiver unregisters itself, so onDestroy does not unregister it a
	 * second time.
	 */
	private BroadcastReceiver broadcastRes;
	/**
	 * One reference shared by the add-address flow, the save flow, both tasks and the receiver;
	 * each new dialog replaces the previous reference, and whichever is current is the one
	 * dismissed.
	 */
	private ProgressDialog pDialog;
	private Context thisContext;
	/**
	 * Builds the screen from the card whose id arrives as the "id" extra. The query must match a
	 * card with that id owned by the session's client, since get(0) on an empty result throws. The
	 * three lists are taken from that card before their adapters are built, so each adapter wraps
	 * the very list object the activity later edits.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my_card);
		myActivity = this;
		thisContext = this;
		name = (EditText)findViewById(R.id.name);
		surname = (EditText)findViewById(R.id.surname);
		company = (EditText)findViewById(R.id.company);
		position = (EditText)findViewById(R.id.position);
		ImageButton addressAdds = (ImageButton)findViewById(R.id.addaddressbutton);
		addressAdds.setOnClickListener(newAddressListener);
		ImageButton emailAdds = (ImageButton)findViewById(R.id.addemailbutton);
		emailAdds.setOnClickListener(newEmailListener);
		ImageButton phoneAdds = (ImageButton)findViewById(R.id.addphonebutton);
		phoneAdds.setOnClickListener(newPhoneListener);
		setActionBar();
		String cardId = getIntent().getStringExtra("id");
		myCardVar = new Select().from(GetMyCard.class).where("CardID=? and OwnerID=?", cardId, SessionObjectSaver.getClientId()).execute().get(0);
		name.setText(myCardVar.getName());
		surname.setText(myCardVar.getSurname());
		company.setText(myCardVar.getCompany());
		position.setText(myCardVar.getPosition());
		// Edits to this list stay local until Save; UpdateField reloads the card's stored
		// addresses and compares their ids with this list to find the ones to delete.
		myAddresses = myCardVar.getAddressesAll();
		addressList = (ExpandableListView)findViewById(R.id.addresses);
		imageViewMy=(ImageView)findViewById(R.id.editPageImage);
		// Picasso fetches the large image in the background and sets it on the view when it
		// arrives.
		Picasso.with(this).load(myCardVar.getLargeImageUrl()).into(imageViewMy);
		myAddressAdapter = new CustomAddressAdapter(this,R.layout.edit_page_list_item, myAddresses);
		addressList.setAdapter(myAddressAdapter);
		addressList.setExpanded(true);
		EditText nmyEditEA = (EditText) findViewById(R.id.newaddress);
		// Enter in the new-address box runs the same path as its add button. Only the key-down
		// half is handled, so one press adds once, and returning true consumes the key so no line
		// break lands in the box.
		nmyEditEA.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		          newAddressListener.onClick(v);
		          return true;
		        }
		        return false;
		    }
		});
		// Tapping the card image is a way to hide the soft keyboard.
		imageViewMy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissKeyboard();
			}
		});
		phonesList = (ExpandableListView)findViewById(R.id.phones);
		myPhones = myCardVar.getFieldsAllPhones();
		myPhoneAdapter = new CustomPhoneAdapter(this,R.layout.edit_page_list_item, myPhones);
		phonesList.setAdapter(myPhoneAdapter);
		phonesList.setExpanded(true);
		EditText nmyEdit = (EditText) findViewById(R.id.newphonenumber);
		// Same Enter handling as the address box, here adding a phone.
		nmyEdit.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		          newPhoneListener.onClick(v);
		          return true;
		        }
		        return false;
		    }
		});
		emailsList = (ExpandableListView)findViewById(R.id.emails);
		myEmails = myCardVar.getFieldsAllEmails();
		myEmailAdapter = new CustomEmailAdapter(this,R.layout.edit_page_list_item, myEmails);
		emailsList.setAdapter(myEmailAdapter);
		emailsList.setExpanded(true);
		EditText nmyEditE = (EditText) findViewById(R.id.newemail);
		// Same Enter handling again, here adding an email.
		nmyEditE.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		          newEmailListener.onClick(v);
		          return true;
		        }
		        return false;
		    }
		});
		// Every broadcast it receives dismisses the current progress dialog. With a CLOSEFORM
		// extra it also unregisters itself and clears the field so onDestroy skips a second
		// unregister, then finishes the activity.
		this.broadcastRes = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(pDialog != null)
					pDialog.dismiss();
				if(intent != null && intent.hasExtra("CLOSEFORM"))
				{
					pDialog.dismiss();
					unregisterReceiver(EditMyCard.this.broadcastRes);
					EditMyCard.this.broadcastRes = null;
					finish();
				}
			}
		};
		// The receiver listens for the CLOSEFORM action from onCreate until it unregisters itself
		// or the activity is destroyed.
		IntentFilter clsoing = new IntentFilter("CLOSEFORM");
		this.registerReceiver(this.broadcastRes, clsoing);
		
	}
	
	/**
	 * Tag put on each row's text box and delete button at bind time; positions is the row's index
	 * in the adapter's list, which stays valid because every change to a list rebuilds its adapter
	 * and so rebinds every row.
	 */
	static class itemDataHolder{
		 int positions;
		 String idMy;
	 }
	 /**
	  * Commits a row's text into myAddresses. If the text equals the stored address nothing
	  * happens; otherwise a new Addresses keeps the old ID, code and coordinates with the new text
	  * and takes the old one's place. Example: list [A, B, C] and index 1: adding gives [A, B2, B,
	  * C], removing index 2 leaves [A, B2, C]. Keeping the ID lets UpdateField match the entry to
	  * the stored address.
	  */
	 private void EditAddress(EditText myTextHere) {
		 itemDataHolder index = (itemDataHolder) myTextHere.getTag();
		 Addresses tmp = myAddresses.get(index.positions);
		 if(!tmp.getAddress().equals(myTextHere.getText().toString()))
		 {
			 Addresses newAddr = new Addresses();
			 newAddr.setParentId(myCardVar.getID());
			 newAddr.setAddress(myTextHere.getText().toString());
			 newAddr.setID(tmp.getID());
			 newAddr.setCode(tmp.getCode());
			 newAddr.setLat(tmp.getLat());
			 newAddr.setLong(tmp.getLong());
			 myAddresses.add(index.positions, newAddr);
			 myAddresses.remove(index.positions + 1);
			 // A fresh adapter redraws every row, which also renews each row's position tag.
			 myAddressAdapter = new CustomAddressAdapter(myActivity,R.layout.edit_page_list_item, myAddresses);
			 addressList.setAdapter(myAddressAdapter);
		 }
	 }
	 /**
	  * Same swap as EditAddress for phones; the replacement keeps the old ID and parent but always
	  * gets type 5, whatever type the old entry had.
	  */
	 private void EditPhoneNumber(EditText myTextHere) {
		 itemDataHolder index = (itemDataHolder) myTextHere.getTag();
		 FieldMyContact tmp = myPhones.get(index.positions);
		 if(!tmp.getValue().equals(myTextHere.getText().toString()))
		 {
			 FieldMyContact newPhone = new FieldMyContact();
			 newPhone.setParentId(myCardVar.getID());
			 newPhone.setType(5);
			 newPhone.setID(tmp.getID());
			 newPhone.setValue(myTextHere.getText().toString());
			 myPhones.add(index.positions, newPhone);
			 myPhones.remove(index.positions + 1);
			 myPhoneAdapter = new CustomPhoneAdapter(myActivity,R.layout.edit_page_list_item, myPhones);
			 phonesList.setAdapter(myPhoneAdapter);
		 }
	 }
	 /**
	  * Same swap for emails with type 6; the kept ID is how UpdateField sees the stored email as
	  * still present.
	  */
	 private void EditEmail(EditText myTextHere) {
		 itemDataHolder index = (itemDataHolder) myTextHere.getTag();
		 FieldMyContact tmp = myEmails.get(index.positions);
		 if(!tmp.getValue().equals(myTextHere.getText().toString()))
		 {
			 FieldMyContact newEmail = new FieldMyContact();
			 newEmail.setParentId(myCardVar.getID());
			 newEmail.setType(6);
			 newEmail.setID(tmp.getID());
			 newEmail.setValue(myTextHere.getText().toString());
			 myEmails.add(index.positions, newEmail);
			 myEmails.remove(index.positions + 1);
			 myEmailAdapter = new CustomEmailAdapter(myActivity,R.layout.edit_page_list_item, myEmails);
			 emailsList.setAdapter(myEmailAdapter);
		 }
	 }
	 /**
	  * Shorthand for the current text of a box, used by the save JSON builder.
	  */
	 private String tS(EditText text)
			{
				return text.getText().toString();
			}
	/**
	 * The close button hides the keyboard and finishes without saving, the edit button is hidden,
	 * and the save button runs acceptListener.
	 */
	private void setActionBar() 	// Actionbar custom view
			{
				
				LayoutInflater inflater  = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.edit_action_bar, null);
				mClose = (ImageButton)v.findViewById(R.id.closeButton);
				mClose.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissKeyboard();
						EditMyCard.this.finish();
					}
				});
				barName = (TextView)v.findViewById(R.id.barName);
				barName.setText("Edit My Card");
				mEdit = (ImageButton)v.findViewById(R.id.edit);
				mEdit.setVisibility(View.GONE);
				mSave = (Button) v.findViewById(R.id.saveTextButton);
				mSave.setOnClickListener(acceptListener);
				mSave.setVisibility(View.VISIBLE);
				ActionBar actionBar = this.getActionBar();
				
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setCustomView(v);
				actionBar.show();
	}
	
	/**
	 * Returns without calling super, so the back key does nothing here; the close button and the
	 * save flow are how the screen is left.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	/**
	 * Removes the entry at the tapped row's tag position and rebuilds the adapter; the removal
	 * stays local until UpdateField sees the missing ID.
	 */
	private void deleteAddressFromList(int position) {
		addressList.clearFocus(); // a row being edited saves its value while the list still holds it
		myAddresses.remove(position);
		myAddressAdapter = new CustomAddressAdapter(myActivity,R.layout.edit_page_list_item, myAddresses);
		addressList.setAdapter(myAddressAdapter);
		myAddressAdapter.notifyDataSetChanged();
	}
	/**
	 * Save has two stages. If a row box or one of the three new-entry boxes has focus, that input
	 * is committed first, focus moves to the position box, the keyboard hides, and this tap saves
	 * nothing because go is false. A tap with no such pending input shows the dialog and runs
	 * UpdateField.
	 */
	private View.OnClickListener acceptListener = new View.OnClickListener() {
		public void onClick(View v)		// Click listener of the save button in the actionbar
		{
			boolean go = true;
			if(EditMyCard.this.getCurrentFocus() != null)
			{
				// A row box is committed by calling its own focus listener with hasFocus false,
				// which runs EditAddress, EditPhoneNumber or EditEmail for that row.
				if(EditMyCard.this.getCurrentFocus().getId() == R.id.selectedtext)
				{
					((EditText)EditMyCard.this.getCurrentFocus()).getOnFocusChangeListener().onFocusChange(EditMyCard.this.getCurrentFocus(), false);
					go = false;
					((EditText)EditMyCard.this.getCurrentFocus()).clearFocus();
					position.requestFocus();
					dismissKeyboard();
				}
				// Each check re-reads the current focus; once an earlier block has moved focus to
				// the position box, none of the later ids match, so at most one block runs per
				// tap.
				if(EditMyCard.this.getCurrentFocus().getId() == R.id.newaddress)
				{
					newAddressListener.onClick(EditMyCard.this.getCurrentFocus());
					go = false;
					((EditText)EditMyCard.this.getCurrentFocus()).clearFocus();
					position.requestFocus();
					dismissKeyboard();
				}
				if(EditMyCard.this.getCurrentFocus().getId() == R.id.newphonenumber)
				{
					newPhoneListener.onClick(EditMyCard.this.getCurrentFocus());
					go = false;
					((EditText)EditMyCard.this.getCurrentFocus()).clearFocus();
					position.requestFocus();
					dismissKeyboard();
					
				}
				if(EditMyCard.this.getCurrentFocus().getId() == R.id.newemail)
				{
					newEmailListener.onClick(EditMyCard.this.getCurrentFocus());
					go = false;
					((EditText)EditMyCard.this.getCurrentFocus()).clearFocus();
					position.requestFocus();
					dismissKeyboard();
				}	
			}
			if(go)
			{
				pDialog = new ProgressDialog(EditMyCard.this);
				pDialog.setMessage("Saving Card...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(false);
				pDialog.show();
				// UpdateField derives the field-deletion endpoint by replacing "SaveFields" in
				// this URL, so the path must keep that word.
				new UpdateField().execute("https://api.cardservice.example/api/MobileApi/SaveFields");
			}
		}
	};
	/**
	 * Adds a typed address only after geocoding. The text must be longer than three characters:
	 * "Rd 1" (4) passes, while "Rd1" (3) gets the too-short toast. The box is cleared right away,
	 * and the address joins the list in the task's onPostExecute as the service's formatted
	 * address, not the typed text.
	 */
	private View.OnClickListener newAddressListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EditText nmyEdit = (EditText) findViewById(R.id.newaddress);
			if(nmyEdit.getText().toString() != null)
			{
				if(nmyEdit.getText().toString().length() > 3)
				{
					dismissKeyboard();
					pDialog = new ProgressDialog(EditMyCard.this);
					pDialog.setMessage("Adding Address...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
					 new saveAddressToNet().execute(nmyEdit.getText().toString());
					 nmyEdit.setText("");
				}
				else
					Toast.makeText(thisContext, "Address seems to be too short!",Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(thisContext, "Please fill the address before add it to list!",Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Same length rule as for addresses, but with no network call: the phone is appended with this
	 * card as parent, type 5 and no ID, so no stored field matches it and UpdateField sends it as
	 * a new field.
	 */
	private View.OnClickListener newPhoneListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EditText nmyEdit = (EditText) findViewById(R.id.newphonenumber);
			if(nmyEdit.getText().toString() != null)
			{
				if(nmyEdit.getText().toString().length() > 3)
				{
					FieldMyContact newPhone = new FieldMyContact();
					newPhone.setParentId(myCardVar.getID());
					newPhone.setType(5);
					newPhone.setValue(nmyEdit.getText().toString());
					myPhones.add(newPhone);
					// Rebuilt rather than only notified, so every row's position tag is renewed.
					myPhoneAdapter = new CustomPhoneAdapter(myActivity,R.layout.edit_page_list_item, myPhones);
					phonesList.setAdapter(myPhoneAdapter);
					myPhoneAdapter.notifyDataSetChanged();
					nmyEdit.setText("");
					dismissKeyboard();
				}
				else
					Toast.makeText(thisContext, "Phone number seems to be too short!",Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(thisContext, "Please fill the phone number before add it to list!",Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Acts only while an input method is accepting text: it hides the keyboard for the focused
	 * view's window and sets the window to keep the keyboard hidden. It reads the current focus,
	 * so a focused view must exist when it runs.
	 */
	public void dismissKeyboard() {
	    InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm.isAcceptingText()) {
	        imm.hideSoftInputFromWindow(myActivity.getCurrentFocus().getWindowToken(), 0);
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	}
	/**
	 * The receiver is unregistered here unless it already did so itself and cleared the field.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(this.broadcastRes != null)
			unregisterReceiver(this.broadcastRes);
	}
	/**
	 * Same as the phone listener, with type 6 for emails.
	 */
	private View.OnClickListener newEmailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			EditText nmyEdit = (EditText) findViewById(R.id.newemail);
			if(nmyEdit.getText().toString() != null)
			{
				if(nmyEdit.getText().toString().length() > 3)
				{
					FieldMyContact newEmail = new FieldMyContact();
					newEmail.setParentId(myCardVar.getID());
					newEmail.setType(6);
					newEmail.setValue(nmyEdit.getText().toString());
					myEmails.add(newEmail);
					myEmailAdapter = new CustomEmailAdapter(myActivity,R.layout.edit_page_list_item, myEmails);
					emailsList.setAdapter(myEmailAdapter);
					myEmailAdapter.notifyDataSetChanged();
					nmyEdit.setText("");
					dismissKeyboard();
				}
				else
					Toast.makeText(thisContext, "Email seems to be too short!",Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(thisContext, "Please fill the Email before add it to list!",Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Same as deleteAddressFromList for phones; the loop logs each remaining value at error level.
	 */
	private void deletePhoneFromList(int position) {
		phonesList.clearFocus(); // a row being edited saves its value while the list still holds it
		myPhones.remove(position);
		for(int i=0; i<myPhones.size();i++)
		{
			Log.e("Items left",myPhones.get(i).getValue());
		}
		myPhoneAdapter = new CustomPhoneAdapter(myActivity,R.layout.edit_page_list_item, myPhones);
		phonesList.setAdapter(myPhoneAdapter);
		myPhoneAdapter.notifyDataSetChanged();
	}
	/**
	 * Email counterpart of deletePhoneFromList, without the logging.
	 */
	private void deleteEmailFromList(int position) {
		emailsList.clearFocus(); // a row being edited saves its value while the list still holds it
		myEmails.remove(position);
		myEmailAdapter = new CustomEmailAdapter(myActivity,R.layout.edit_page_list_item, myEmails);
		emailsList.setAdapter(myEmailAdapter);
		myEmailAdapter.notifyDataSetChanged();
	}
	/**
	 * Holds the same list object the activity edits, so getCount and getView read it live. Unlike
	 * the other two adapters it has no typeface fields, so its constructor writes the activity's
	 * fields.
	 */
	public class CustomPhoneAdapter extends ArrayAdapter<FieldMyContact> {  // Adapter for the editable phone list
		@SuppressWarnings("unused")
		Context context;
		LayoutInflater layoutInflater;
		private List<FieldMyContact> mList;


		/**
		 * holder and holderButton are reused by every getView call; each call sets them before
		 * reading them.
		 */
		private ObjectHolderMy holder;
		private itemDataHolder holderButton;

		public CustomPhoneAdapter(Context context, int resource,
				List<FieldMyContact> listGiven) {
			super(context, resource, listGiven);
			myriadBold=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
			myriadRegular=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");
			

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
			// The row position serves as the id, so ids shift when an earlier row is removed.
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		/**
		 * Listeners are attached only when a row view is first inflated; a recycled view keeps
		 * them, and each bind stores a fresh position tag and text so those listeners act on the
		 * right entry.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FieldMyContact allThings = mList.get(position);
			
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.edit_page_list_item,null);
				holder = new ObjectHolderMy();
				holder.inputField = (EditText)convertView.findViewById(R.id.selectedtext);
				holder.deleteButton = (ImageButton)convertView.findViewById(R.id.imageButton);
				// The row index is read from the tag at the moment focus leaves rather than
				// captured at inflate, so a recycled view edits its current entry.
				holder.inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {  // saves the edited value when focus is lost
					
				        public void onFocusChange(View v, boolean hasFocus) {
				        	if(!hasFocus)
							EditPhoneNumber((EditText) v);

						}
				    }
				);
				
				
				// Clearing focus fires the focus listener, which commits the text; when it has,
				// the direct EditPhoneNumber call finds the text unchanged and does nothing.
				// Returning true for Done keeps the default action from also running.
				holder.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() { // ime option done
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) 
						{
							dismissKeyboard();
							v.clearFocus();
							EditPhoneNumber((EditText) v);
							return true;
						}
						return false;
					}
				});
				// Attached once per inflated view; the index comes from the button's tag at click
				// time.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemDataHolder index = (itemDataHolder) v.getTag();
						deletePhoneFromList(index.positions);
					}
				});
				convertView.setTag(holder);
			}
			else
				holder = (ObjectHolderMy) convertView.getTag();
			// A new tag object per bind, so rows never share one; the text is set after the tag.
			holderButton = new itemDataHolder();
			holderButton.positions = position;
			holderButton.idMy = allThings.getID();
			holder.deleteButton.setTag(holderButton);
			holder.inputField.setTag(holderButton);
			holder.inputField.setText(allThings.getValue());
				
			
			
			
			return convertView;
		}
	}

	/**
	 * Same as the phone adapter, except that it has its own typeface fields and attaches the
	 * delete listener on every bind.
	 */
	public class CustomEmailAdapter extends ArrayAdapter<FieldMyContact> {  // Adapter for the editable email list
		@SuppressWarnings("unused")
		Context context;
		LayoutInflater layoutInflater;
		private List<FieldMyContact> mList;
		private int mPosition;
		private ObjectHolderMy holder;
		private Typeface myriadRegular,myriadBold;
		private itemDataHolder holderButton;

		public CustomEmailAdapter(Context context, int resource,
				List<FieldMyContact> listGiven) {
			super(context, resource, listGiven);
			myriadBold=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
			myriadRegular=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final FieldMyContact allThings = mList.get(position);
			
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.edit_page_list_item,null);
				holder = new ObjectHolderMy();
				holder.inputField = (EditText)convertView.findViewById(R.id.selectedtext);
				holder.deleteButton = (ImageButton)convertView.findViewById(R.id.imageButton);
				holder.inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {  // saves the edited value when focus is lost
					
				        public void onFocusChange(View v, boolean hasFocus) {
				        	if(!hasFocus)
				        		EditEmail((EditText) v);
				        }
				    }
				);
				
				
				// Same Done handling as the phone rows, committing through EditEmail.
				holder.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() { // ime option done
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) 
						{
							dismissKeyboard();
							v.clearFocus();
							EditEmail((EditText) v);
							return true;
						}
						return false;
					}
				});
				convertView.setTag(holder);
			}
			else
				holder = (ObjectHolderMy) convertView.getTag();
			holderButton = new itemDataHolder();
			holderButton.positions = position;
			holderButton.idMy = allThings.getID();
			holder.deleteButton.setTag(holderButton);
			holder.inputField.setTag(holderButton);
			holder.inputField.setText(allThings.getValue());
				
			// Set on every bind, replacing the previous listener; the index still comes from the
			// tag at click time.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemDataHolder index = (itemDataHolder) v.getTag();
					deleteEmailFromList(index.positions);
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Address version of the row adapter: rows show getAddress and commit through EditAddress.
	 */
	public class CustomAddressAdapter extends ArrayAdapter<Addresses> {  // Adapter for the editable address list
		@SuppressWarnings("unused")
		Context context;
		LayoutInflater layoutInflater;
		private List<Addresses> mList;
		private int mPosition;
		private ObjectHolderMy holder;
		private Typeface myriadRegular,myriadBold;
		private itemDataHolder holderButton;

		public CustomAddressAdapter(Context context, int resource,
				List<Addresses> listGiven) {
			super(context, resource, listGiven);
			myriadBold=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-BOLD.OTF");
			myriadRegular=Typeface.createFromAsset(context.getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Addresses allThings = mList.get(position);
			
			if (convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.edit_page_list_item,null);
				holder = new ObjectHolderMy();
				holder.inputField = (EditText)convertView.findViewById(R.id.selectedtext);
				holder.deleteButton = (ImageButton)convertView.findViewById(R.id.imageButton);
				holder.inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {  // saves the edited value when focus is lost
					
				        public void onFocusChange(View v, boolean hasFocus) {
				        	if(!hasFocus)
				        		EditAddress((EditText) v);

						}
				    }
				);
				
				
				holder.inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() { // ime option done
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) 
						{
							dismissKeyboard();
							v.clearFocus();
							EditAddress((EditText) v);
							return true;
						}
						return false;
					}
				});
				convertView.setTag(holder);
			}
			else
				holder = (ObjectHolderMy) convertView.getTag();
			holderButton = new itemDataHolder();
			holderButton.positions = position;
			holderButton.idMy = allThings.getID();
			holder.deleteButton.setTag(holderButton);
			holder.inputField.setTag(holderButton);
			holder.inputField.setText(allThings.getAddress());
				
			// Deletes the entry at the tag's position from myAddresses.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemDataHolder index = (itemDataHolder) v.getTag();
					deleteAddressFromList(index.positions);
					
				}
			});
			
			return convertView;
		}
	}
	/**
	 * Stored as the row view's tag, so a recycled row skips the view lookups.
	 */
	static class ObjectHolderMy { // holder of all objects on cell view
		EditText inputField;
		ImageButton deleteButton;
	}
	// Geocodes the given address and adds it to the address list
	private class saveAddressToNet extends AsyncTask<String, Void, Void> {
		/**
		 * Location from the first geocoding result, narrowed from double to float.
		 */
		float latitude;  
		float longitude; 
		/**
		 * Country code for the address; it starts at a fixed default and is replaced when the
		 * first result has a country component.
		 */
		String localeShort;
		String addressMy;
		/**
		 * Stays null when the request or parsing fails; onPostExecute and UpdateField add it only
		 * when it is set.
		 */
		Addresses newAddress;
		/**
		 * Runs on a worker thread when started by execute, and on UpdateField's worker thread when
		 * that task calls it directly. The text is URL-encoded into a geocoding query, the whole
		 * body is read, and only the first result is used. An empty results array makes
		 * getJSONObject(0) throw, which the inner catch logs, leaving newAddress null.
		 */
		@Override
		protected Void doInBackground(String... params) {
			StringBuilder stringBuilder = new StringBuilder(); 
			try {
				addressMy = params[0];
				String address = URLEncoder.encode(params[0], "UTF-8"); 
				  
				HttpPost httppost = new HttpPost("http://maps.google.com/maps/api/geocode/json?address=" + address + "&sensor=false"); 
				HttpClient client = new DefaultHttpClient(); 
				stringBuilder = new StringBuilder(); 
				  
				HttpResponse response = client.execute(httppost); 
				HttpEntity entity = response.getEntity(); 
				InputStream stream = entity.getContent(); 
				String charset = "UTF-8"; 
				InputStreamReader reader = new InputStreamReader(stream, charset); 
				char[] buffer = new char[2048]; 
				int read;  
				// read returns -1 at the end of the stream; each chunk of up to 2048 characters is
				// appended as it is read.
				while ((read = (reader.read(buffer)) ) >= 0) 
				{ 
					 stringBuilder.append(buffer, 0, read); 
				} 
				reader.close();
				JSONObject jsonObject = new JSONObject(stringBuilder.toString());  
				 try { 
					 longitude = (float) ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					 latitude = (float) ((JSONArray)jsonObject.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
					 localeShort = "LV";
					 JSONArray jarr1 =(JSONArray)jsonObject.get("results");
					 JSONArray jarr2 =(JSONArray) jarr1.getJSONObject(0).get("address_components");
					 // Only the first entry of each component's types array is checked. Example:
					 // components with types [locality, political] and [country, political] give
					 // the second one's short_name, while a component listing country second is
					 // not matched. If several match, the last wins.
					 for(int i=0; i<jarr2.length(); i++)
						{
							JSONArray jarr3 = (JSONArray) jarr2.getJSONObject(i).get("types");
							if("country".equals(jarr3.getString(0)))
							{
								localeShort = jarr2.getJSONObject(i).getString("short_name");
							}
						}
					 // The service's formatted address, not the typed text, is what gets stored
					 // and shown.
					 String adreseSavakta = jarr1.getJSONObject(0).getString("formatted_address");
					 newAddress = new Addresses();
					 newAddress.setParentId(myCardVar.getID());
					 newAddress.setAddress(adreseSavakta);
					 newAddress.setCode(localeShort);
					 newAddress.setLat(latitude);
					 newAddress.setLong(longitude);
				}
				catch (JSONException e) { 
					e.printStackTrace();
				} 
			} catch (JSONException e) { 
					e.printStackTrace(); 
			} catch (ClientProtocolException e) { 
					e.printStackTrace(); 
			} catch (IOException e) { 
					e.printStackTrace(); 
			}
			return null;
		}
		/**
		 * Runs on the main thread: dismisses the dialog, appends the address when geocoding
		 * produced one, and rebuilds the adapter so rows and tags are current. When newAddress is
		 * null the list is left as it was.
		 */
		@Override
		protected void onPostExecute(Void v) {
			pDialog.dismiss();
			if(newAddress != null)
				myAddresses.add(newAddress);
			myAddressAdapter = new CustomAddressAdapter(myActivity,R.layout.edit_page_list_item, myAddresses);
			addressList.setAdapter(myAddressAdapter);
			myAddressAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Performs the whole save off the main thread and returns the save-fields response, or null
	 * when posting the field JSON threw an IOException.
	 */
	private class UpdateField extends AsyncTask<String, String, String> {
		
		 
		
		 /**
		  * Text still in the new-entry boxes is added first, with the same
		  * more-than-three-characters rule as the add buttons, so the JSON and address requests
		  * below include it.
		  */
		 protected String doInBackground(String... urls) {
			 EditText nmyEditAddr = (EditText) findViewById(R.id.newaddress);
			 if(nmyEditAddr.getText().toString() != null)
				{
					 if(nmyEditAddr.getText().toString().length() > 3)
					 {
						 // geocoded here, so the address is in the list before the addresses are uploaded
						 saveAddressToNet geocode = new saveAddressToNet();
						 geocode.doInBackground(nmyEditAddr.getText().toString());
						 if(geocode.newAddress != null)
							 myAddresses.add(geocode.newAddress);
					 }
				}
			 EditText nmyEditAS = (EditText) findViewById(R.id.newphonenumber);
			 if(nmyEditAS.getText().toString() != null)
				{
					 if(nmyEditAS.getText().toString().length() > 3)
					 {
						 // Leftover phones and emails get type 5 or 6, this card as parent and no
						 // ID, as in the add listeners.
						 FieldMyContact newPhone = new FieldMyContact();
						 newPhone.setParentId(myCardVar.getID());
						 newPhone.setType(5);
						 newPhone.setValue(nmyEditAS.getText().toString());
						 myPhones.add(newPhone);
					 }
				}
			 EditText nmyEditEm = (EditText) findViewById(R.id.newemail);
			 if(nmyEditEm.getText().toString() != null)
				{
					 if(nmyEditEm.getText().toString().length() > 3)
					 {
						 FieldMyContact newEmail = new FieldMyContact();
						 newEmail.setParentId(myCardVar.getID());
						 newEmail.setType(6);
						 newEmail.setValue(nmyEditEm.getText().toString());
						 myEmails.add(newEmail);
					 }
				}
			 // The card's stored fields. Each one is resent with a value, queued for deletion by
			 // ID, or skipped when the list loop further down sends it.
			 List<FieldMyContact> fields = myCardVar.getFieldsAll();
			 JSONObject removeFields = new JSONObject();
			 JSONObject saveFields = new JSONObject();
				try {
					saveFields.put("CardID",myCardVar.getID());
					removeFields.put("CardID",myCardVar.getID());
					JSONArray newArray = new JSONArray();
					JSONArray removableArray = new JSONArray();
					// Each of the four text-box types is sent at most once. The first stored field
					// of a type is updated under its ID with the box text; later stored fields of
					// that type, and all of that type when the box is empty, go to the removal
					// list. Example: two stored type 2 fields a and b with the name box "Ann" send
					// {Type 2, ID a, Value Ann} and queue b, while an empty name box queues both.
					boolean savedName = false, savedSurname = false,savedCompany = false, savedPosition = false;
					for(int i=0; i<fields.size();i++)
					{
						FieldMyContact tmp = fields.get(i);
						switch (tmp.getType()) {
						case 3:
							if(!savedSurname)
							{
								if(!tS(surname).equals("") && !tS(surname).isEmpty() && tS(surname) != null)
								{
									JSONObject nameObject = new JSONObject();
									nameObject.put("Type", tmp.getType());
									nameObject.put("ID", tmp.getID());
									nameObject.put("Value", tS(surname));
									newArray.put(nameObject);
									savedSurname = true;
								}
								else
									removableArray.put(tmp.getID());
							}
							else
								removableArray.put(tmp.getID());
							break;
						case 2:
							if(!savedName)
							{
								if(!tS(name).equals("") && !tS(name).isEmpty() && tS(name) != null)
								{
									JSONObject nameObject = new JSONObject();
									nameObject.put("Type", tmp.getType());
									nameObject.put("ID", tmp.getID());
									nameObject.put("Value", tS(name));
									newArray.put(nameObject);
									savedName = true;
								}
								else
									removableArray.put(tmp.getID());
							}
							else
								removableArray.put(tmp.getID());
							break;
						// A stored email is kept only if some entry in myEmails carries its ID;
						// otherwise its ID is queued for deletion. A kept email is not sent from
						// this loop; the list loop further down sends it.
						case 6:
							boolean found = false;
							for(int sk=0; sk<myEmails.size(); sk++)
							{
								FieldMyContact tmpEmail = myEmails.get(sk);
								if(tmpEmail.getID() != null && tmpEmail.getID().equals(tmp.getID()))
									found = true;
							}
							if(!found)
								removableArray.put(tmp.getID());
							break;
						// Types 4 and 5 are both checked against myPhones the same way, so a
						// stored field of either type stays only while a phone entry keeps its ID.
						case 4:
						case 5:
							found = false;
							for(int sk=0; sk<myPhones.size(); sk++)
							{
								FieldMyContact tmpPhone = myPhones.get(sk);
								Log.e("Just in Case",tmpPhone.getValue());
								if(tmpPhone.getID() != null && tmpPhone.getID().equals(tmp.getID()))
									found = true;
							}
							if(!found)
								removableArray.put(tmp.getID());
							break;
						case 14:
							if(!savedPosition)
							{
								if(!tS(position).equals("") && !tS(position).isEmpty() && tS(position) != null)
								{
									JSONObject nameObject = new JSONObject();
									nameObject.put("Type", tmp.getType());
									nameObject.put("ID", tmp.getID());
									nameObject.put("Value", tS(position));
									newArray.put(nameObject);
									savedPosition = true;
								}
								else
									removableArray.put(tmp.getID());
							}
							else
								removableArray.put(tmp.getID());
							break;
						case 11:
							if(!savedCompany)
							{
								if(!tS(company).equals("") && !tS(company).isEmpty() && tS(company) != null)
								{
									JSONObject nameObject = new JSONObject();
									nameObject.put("Type", tmp.getType());
									nameObject.put("ID", tmp.getID());
									nameObject.put("Value", tS(company));
									newArray.put(nameObject);
									savedCompany = true;
								}
								else
									removableArray.put(tmp.getID());
							}
							else
								removableArray.put(tmp.getID());
							break;
						// Any other type is resent unchanged with its stored ID and value.
						default:
							JSONObject nameObject = new JSONObject();
							nameObject.put("Type", tmp.getType());
							nameObject.put("ID", tmp.getID());
							nameObject.put("Value", tmp.getValue());
							newArray.put(nameObject);
							break;
						}
					}
					// The removal list is complete here; the steps below only add to the save
					// list.
					removeFields.put("FieldIds",removableArray);
					// A non-empty box whose type had no stored field becomes a new entry without
					// an ID.
					if(!savedName)
					{
						if(!tS(name).equals("") && !tS(name).isEmpty() && tS(name) != null)
						{
							JSONObject nameObject = new JSONObject();
							nameObject.put("Type", 2);
							nameObject.put("Value", tS(name));
							newArray.put(nameObject);
						}
					}
					if(!savedSurname)
					{
						if(!tS(surname).equals("") && !tS(surname).isEmpty() && tS(surname) != null)
						{
							JSONObject nameObject = new JSONObject();
							nameObject.put("Type", 3);
							nameObject.put("Value", tS(surname));
							newArray.put(nameObject);
						}
					}
					if(!savedPosition)
					{
						if(!tS(position).equals("") && !tS(position).isEmpty() && tS(position) != null)
						{
							JSONObject nameObject = new JSONObject();
							nameObject.put("Type", 14);
							nameObject.put("Value", tS(position));
							newArray.put(nameObject);
						}
					}
					if(!savedCompany)
					{
						if(!tS(company).equals("") && !tS(company).isEmpty() && tS(company) != null)
						{
							JSONObject nameObject = new JSONObject();
							nameObject.put("Type", 11);
							nameObject.put("Value", tS(company));
							newArray.put(nameObject);
						}
					}
					// Every phone and email in the lists is sent, edited ones under their old ID.
					// Where getID() is null, org.json's put with a null value removes the key, so
					// that entry goes without an ID.
					for(int i=0; i<myPhones.size();i++)
					{
						FieldMyContact phone = myPhones.get(i);
						JSONObject nameObject = new JSONObject();
						nameObject.put("Type", phone.getType());
						nameObject.put("ID", phone.getID());
						nameObject.put("Value", phone.getValue());
						newArray.put(nameObject);
					}
					for(int i=0; i<myEmails.size();i++)
					{
						FieldMyContact email = myEmails.get(i);
						JSONObject nameObject = new JSONObject();
						nameObject.put("Type", email.getType());
						nameObject.put("ID", email.getID());
						nameObject.put("Value", email.getValue());
						newArray.put(nameObject);
					}
					saveFields.put("FieldList", newArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 String json = saveFields.toString();
			 String jsonDelete = removeFields.toString();
			 // The card's stored addresses are reloaded so they can be compared by ID with the
			 // edited list; each stored address whose ID no entry in myAddresses carries gets its
			 // own delete request.
			 List<Addresses> myAddressesCurrent = myCardVar.getAddressesAll();
			 for(int aI=0; aI<myAddressesCurrent.size();aI++)
			 {
				 boolean haveAdd = false;
				 for(int skMe=0; skMe<myAddresses.size(); skMe++)
				 {
					if(myAddressesCurrent.get(aI).getID().equals(myAddresses.get(skMe).getID()))
						 haveAdd = true;
				 }
				 if(!haveAdd)
				 {
					 Log.e("Dzeshu araa adresi",myAddressesCurrent.get(aI).getAddress());
					 StringBuilder sb = new StringBuilder("https://api.cardservice.example/api/MobileApi/DeleteCardAddress");						
					 sb.append("?AddressID="+myAddressesCurrent.get(aI).getID().toString());
					 try {
						 // A failed request is logged and the loop goes on; address failures do
						 // not change the task's result.
						 TrustAllHost.downloadUrl(sb.toString());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				 }
				 
			 }
		 // Each address in the list is sent on its own. An ID longer than five characters counts
		 // as stored, and the address is sent as an update with that AddressID; a null, empty or
		 // shorter ID makes it a new address. Example: an address whose ID is null goes to the add
		 // request, while an edited stored one keeps its ID and goes to the update request.
		 for(int skMe=0; skMe<myAddresses.size(); skMe++)
		 {
			 boolean doInsert = true;
			 if(myAddresses.get(skMe).getID() != null && !myAddresses.get(skMe).getID().equals("") && myAddresses.get(skMe).getID().length() > 5)
				 doInsert = false;
			 if(doInsert)
			 {
				 StringBuilder sb = new StringBuilder("https://api.cardservice.example/api/MobileApi/AddCardAddress");						
					try {
						// Only the address text is URL-encoded; latitude, longitude, card ID and
						// code are appended as their plain string forms.
						sb.append("?Address=" + URLEncoder.encode(myAddresses.get(skMe).getAddress(),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sb.append("&Lat=" + myAddresses.get(skMe).getLat());
					sb.append("&Long=" + myAddresses.get(skMe).getLong());
					sb.append("&CardID=" + myCardVar.getID());
					sb.append("&Code=" + myAddresses.get(skMe).getCode());
					
					String jsonResult;
					try {
						jsonResult = TrustAllHost.downloadUrl(sb.toString());
						Log.e("JSON Done",jsonResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
			 }
			 else
			 {
				 StringBuilder sb = new StringBuilder("https://api.cardservice.example/api/MobileApi/UpdateAddress");						
					try {
						sb.append("?Address=" + URLEncoder.encode(myAddresses.get(skMe).getAddress(),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					sb.append("&Lat=" + myAddresses.get(skMe).getLat());
					sb.append("&Long=" + myAddresses.get(skMe).getLong());
					sb.append("&CardID=" + myCardVar.getID());
					sb.append("&Code=" + myAddresses.get(skMe).getCode());
					sb.append("&AddressID=" + myAddresses.get(skMe).getID());
					
					String jsonResult;
					try {
						jsonResult = TrustAllHost.downloadUrl(sb.toString());
						Log.e("JSON Done",jsonResult);
					} catch (IOException e) {
						e.printStackTrace();
					}
			 }
		 }
			 // The deletion JSON is posted to the endpoint derived from the save URL, then the
			 // save JSON. The card's local address and field rows are deleted only when both posts
			 // returned without an IOException, and any IOException makes the result null.
			 String resultDelete,resultModify = "";
			 try {
				 resultDelete = TrustAllHost.postDownloadJSON(urls[0].replace("SaveFields","DeleteFields"),jsonDelete);
				 resultModify = TrustAllHost.postDownloadJSON(urls[0], json);
				 new Delete().from(Addresses.class).where("ParentId=?",myCardVar.getID()).execute();
				 new Delete().from(FieldMyContact.class).where("ParentId=?",myCardVar.getID()).execute();
			} catch (IOException e) {
				e.printStackTrace();
				resultModify = null;
			}
		 	
		  return resultModify;
		 }

		 /**
		  * On null the form stays open. Otherwise the service is started with the client id and
		  * the CLOSEFORM key, and the progress dialog is left showing; the receiver registered in
		  * onCreate is what dismisses it and closes the form.
		  */
		 protected void onPostExecute(String result) {
			 if(result == null)
			 {
				 // not saved: the form stays, with what Save took from the new fields now in the lists
				 pDialog.dismiss();
				 ((EditText) findViewById(R.id.newaddress)).setText("");
				 ((EditText) findViewById(R.id.newphonenumber)).setText("");
				 ((EditText) findViewById(R.id.newemail)).setText("");
				 // Fresh adapters are needed for the added entries to show and for the row tags to
				 // match the lists.
				 myAddressAdapter = new CustomAddressAdapter(myActivity,R.layout.edit_page_list_item, myAddresses);
				 addressList.setAdapter(myAddressAdapter);
				 myPhoneAdapter = new CustomPhoneAdapter(myActivity,R.layout.edit_page_list_item, myPhones);
				 phonesList.setAdapter(myPhoneAdapter);
				 myEmailAdapter = new CustomEmailAdapter(myActivity,R.layout.edit_page_list_item, myEmails);
				 emailsList.setAdapter(myEmailAdapter);
				 Toast.makeText(thisContext, "Card is not saved", Toast.LENGTH_LONG).show();
				 return;
			 }
			 	Intent intent = new Intent(myActivity, GetMyCardsService.class);
				intent.putExtra("id",SessionObjectSaver.getClientId());
				intent.putExtra("key", "CLOSEFORM");
				startService(intent);

		 }
	 }

	
}
