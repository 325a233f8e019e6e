/*
 * Shows a list of friend entries taken from MenuActivity.friendCardsArray and lets the user filter
 * them by display name from a custom action bar. Two arrays drive the list: allitems is the full
 * source and allitemsSearch is what the adapter reads for its count and rows. Each text change
 * rebuilds allitemsSearch and calls notifyDataSetChanged. Tapping a row that has at least one card
 * opens AddHistroyTakerCard with that entry's cards and name. The action bar widgets live in
 * static fields, so the static helpers startSearchShowing and restoreSearchState can switch search
 * mode on and off.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.solvetec.constants.SessionObjectSaver;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCardListActivity extends Activity
{


	private Context myContext;
	/**
	 * When the filter is empty, both fields point to the same array instance. When it is not
	 * empty, allitemsSearch is a new array holding only the matching entries.
	 */
	public JSONArray allitems, allitemsSearch;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_card_list);

		allitems = MenuActivity.friendCardsArray;
		// This must be set before the adapter is attached, because the adapter's getCount reads
		// allitemsSearch.
		allitemsSearch = allitems;

		myList = (ListView)findViewById(R.id.exchange_list);
		myContext = this;

		// The adapter's own ArrayAdapter storage stays empty. Its row count and row data come only
		// from allitemsSearch.
		myCardsAdapter = new CustomCardsAdapter(myContext, R.layout.friend_card_list_item);
		myList.setAdapter(myCardsAdapter);
		myList.setOnItemClickListener(itemListener);

		setActionBar();

		// When the provider is not 1, only the login notice is shown, and the empty-state text
		// keeps whatever visibility the layout gives it.
		if(SessionObjectSaver.getProvider() != 1){

			TextView facebookLoginNeeded = (TextView)findViewById(R.id.facebook_login_needed);
			facebookLoginNeeded.setVisibility(View.VISIBLE);

		}else{
			TextView facebookLoginNeeded = (TextView)findViewById(R.id.facebook_login_needed);
			facebookLoginNeeded.setVisibility(View.GONE);


			// The empty-state text depends on the full array, not on the filtered one.
			if(allitems.length() > 0){

				TextView noCardsLayout = (TextView)findViewById(R.id.no_cards_layout);
				noCardsLayout.setVisibility(View.GONE);

			}else{
				
				TextView noCardsLayout = (TextView)findViewById(R.id.no_cards_layout);
				noCardsLayout.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Inflates the custom bar, stores its widgets in the static fields and wires their listeners.
	 * doCancelSearch, restoreSearchState and startSearchShowing rely on those fields, so this must
	 * run first.
	 */
	private void setActionBar()
	{

		LayoutInflater inflator = (LayoutInflater) this.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.friends_action_bar, null);



		actionBarOpenMenu = (ImageButton)v.findViewById(R.id.closeButton);

		actionBarOpenMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				
				onBackPressed();
			}
		});

		actionBarInputSearch = (EditText)v.findViewById(R.id.actionBarInputSearch);
		actionBarSearchButton = (ImageButton)v.findViewById(R.id.actionBarSearchIcon);
		title = ((TextView) v.findViewById(R.id.name));
		actionBarCancelSearch = (Button)v.findViewById(R.id.actionBarCancelSearch);

		actionBarSearchButton.setOnClickListener(startSearchClick);
		actionBarCancelSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancelSearch();
			}
		});

		title.setText("Friends Cards");

		actionBarInputSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count)
			{


				// The match is a case-insensitive substring test on DisplayName. For example,
				// typing "an" keeps "Anna" and "Dan" and drops "Bob". Matches keep their original
				// order.
				String search = text.toString().toLowerCase();
				// A fresh array on every change keeps earlier results from piling up across
				// keystrokes.
				allitemsSearch = new JSONArray();

				if(!search.equals("")){
					for(int i= 0; i < allitems.length(); i++ ){
						JSONObject allThings = null;
						try {
							allThings = (JSONObject) allitems.get(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							if(allThings.getString("DisplayName").toLowerCase().contains(search))
							{
								allitemsSearch.put(allitems.get(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Clearing the text shares the full array again rather than copying it.
					allitemsSearch = allitems;
				}
				// The ListView then asks getCount again, which now reads the new allitemsSearch.
				myCardsAdapter.notifyDataSetChanged();
			}


			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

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

	/**
	 * Hides the title and the close button and shows the input and the cancel button. It is static
	 * so restoreSearchState can call it without an instance.
	 */
	private static void startSearchShowing()
	{
		actionBarSearchButton.setVisibility(View.GONE);
		actionBarInputSearch.setVisibility(View.VISIBLE);
		actionBarCancelSearch.setVisibility(View.VISIBLE);
		actionBarOpenMenu.setVisibility(View.GONE);
		title.setVisibility(View.GONE);
	}

	public void doCancelSearch(){

		// The title and the cancel button are looked up again from the bar's current custom view.
		// The local variables shadow the static fields.
		View view = getActionBar().getCustomView();

		TextView title = ((TextView) view.findViewById(R.id.name));
		Button actionBarCancelSearch = (Button)view.findViewById(R.id.actionBarCancelSearch);

		actionBarSearchButton.setVisibility(View.VISIBLE);
		actionBarInputSearch.setVisibility(View.GONE);
		actionBarCancelSearch.setVisibility(View.GONE);
		actionBarOpenMenu.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		// Setting empty text fires onTextChanged with "", which resets the filter to the full
		// array.
		actionBarInputSearch.setText("");
		actionBarInputSearch.clearFocus();
		// The keyboard is hidden two ways: by the window's input mode and by an explicit hide call
		// using the bar view's window token.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Only the widgets return to search mode. The filter itself is not applied again here.
	 */
	public static void restoreSearchState()
	{
		if(actionBarInputSearch.getText().toString().length() > 0)
		{
			startSearchShowing();
		}
	}


	private View.OnClickListener startSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The focus request comes before showSoftInput so that the keyboard attaches to the
			// search field.
			startSearchShowing();

			//Open the keyboard
			actionBarInputSearch.requestFocus();

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(actionBarInputSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	/**
	 * Holds one row's views and the values from its last bind. The adapter stores it in the row
	 * view's tag so that recycled views skip findViewById.
	 */
	static class ObjectHolderMy {
		TextView vardam;
		TextView datumam;
		ImageView myCardView;
		int positions;
		JSONArray allCards;
		String datums;
		String displayName;
		String firstImageURL;
	}

	private static EditText actionBarInputSearch;
	private static ImageButton actionBarSearchButton;
	private static Button actionBarCancelSearch;
	private static ImageButton actionBarOpenMenu;
	private static TextView title;

	private ListView myList;
	private CustomCardsAdapter myCardsAdapter;

	/**
	 * The position indexes allitemsSearch, which is the same array the adapter displayed. Rows
	 * whose Cards array is empty do nothing, and JSON errors are only printed.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {


			try {
				JSONObject allThings = (JSONObject) allitemsSearch.get(position);

				JSONArray allCards = allThings.getJSONArray("Cards");

				if(allCards.length() > 0){

					Intent i = new Intent(myContext, AddHistroyTakerCard.class);
					i.putExtra("allHisCards",  allThings.getJSONArray("Cards").toString());
					i.putExtra("hisName",  allThings.getString("DisplayName"));
					startActivityForResult(i, 2014);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		}
	};

	public class CustomCardsAdapter extends ArrayAdapter {

		private ObjectHolderMy holder;
		Context context;

		LayoutInflater layoutInflater;
		private int mPosition;


		public CustomCardsAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return allitemsSearch.length();
		}

		/**
		 * Returns the position as the id and records it in mPosition.
		 */
		public long getItemId(int position) {
			mPosition = position;
			return position;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public View getView(final int position, View v, final ViewGroup parent) {



			try {
				JSONObject allThings = (JSONObject) allitemsSearch.get(position);

				// A new row view is inflated only when none is offered for reuse. Otherwise the
				// holder comes from the view's tag.
				if (v == null)
				{

					v = layoutInflater.inflate(R.layout.friend_card_list_item, null);
					holder = new ObjectHolderMy();
					holder.myCardView = (ImageView)v.findViewById(R.id.cardimage);
					holder.datumam = (TextView)v.findViewById(R.id.datums);
					holder.vardam = (TextView)v.findViewById(R.id.name);

					v.setTag(holder);

				} else{

					holder = (ObjectHolderMy)v.getTag();

				}

				holder.displayName = allThings.getString("DisplayName");
				holder.allCards = allThings.getJSONArray("Cards");

				if(holder.allCards.length() > 0){

					// The first card's LastModified value is parsed with the pattern
					// yyyy-MM-dd'T'HH:mm:ss and shown as day.month.year, separated by dots.
					DateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					Date date = dt.parse(((JSONObject)holder.allCards.get(0)).getString("LastModified"));
					SimpleDateFormat formtter = new SimpleDateFormat("dd.MM.yyyy");
					holder.datums = formtter.format(date);
					// The image URL is a fixed prefix joined to the first card's SmallImageUrl.
					holder.firstImageURL = "https://cards.example" +((JSONObject)holder.allCards.get(0)).getString("SmallImageUrl");

				}else{
					holder.datums = "";
					// The literal "empty" is a marker checked below to pick the local no-cards
					// drawable over a network load.
					holder.firstImageURL = "empty";
				}


				if(holder.firstImageURL.equals("empty")){

					Picasso.with(context).load(R.drawable.card_no_public_cards).into(holder.myCardView);

				}else{

					// While the remote image loads, the back drawable is shown as a placeholder.
					Picasso.with(context).load(holder.firstImageURL).placeholder(R.drawable.back).into(holder.myCardView);
				}

				holder.vardam.setText(holder.displayName);
				holder.datumam.setText(holder.datums);

				v.setTag(holder);

			} catch (JSONException e) {
				// On a JSON or date parse error, the stack trace is printed and the view is
				// returned as bound so far.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}




			return v;
		}

	}

}
