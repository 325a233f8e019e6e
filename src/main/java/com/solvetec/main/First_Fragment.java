/*
 * Shows the user's contacts in a pull-to-refresh list, runs the action bar's search mode and lets
 * each row slide between side panels by swipe, hold or tap. Most state lives in static fields, so
 * setId must run before the fragment is shown, and onCreateView must run before the static helpers
 * touch listView or mPullToRefreshLayout. Each keystroke in the search box filters mDBlist over
 * seven card and contact fields and rebinds the list through setAdapter, which also keeps the
 * shown list in pass2landscape for the landscape screen. On resume it looks for a running event
 * the user is going to and offers a check-in, and the plus button then opens the event's
 * participants or first asks to share the card.
 */
package com.solvetec.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.activeandroid.query.Select;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Event;
import com.solvetec.models.EventsImGoing;
import com.solvetec.models.GetMyContact;
import com.solvetec.services.GetContactsService;
import com.solvetec.services.GetEvents;
import com.solvetec.services.GetMyCardsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.infy.lcard.R;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class First_Fragment extends Fragment
{
	/**
	 * Static so setAdapter and updateOneViewImage can reach the list without an instance;
	 * ViewSetter reassigns it on each call.
	 */
	public static ListView listView;

	private static final String NAME = "My Contacts";
	private static CustomAdapter mCustomAdapter;
	/**
	 * Set by setId and passed as "id" to the three refresh services and to EditPageActivity.
	 */
	private static int mUserId;

	/**
	 * The list currently on screen, filtered or whole; setUserVisibleHint builds the landscape
	 * image lists from it, in the same order.
	 */
	private static List<GetMyContact> pass2landscape = new ArrayList<GetMyContact>();

	// swipe listener
	private final SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * ViewAnimator of the row tapped last; scrolling or tapping another row returns it to child 0.
	 */
	private static ViewAnimator mAnimator;
	private int mAnimatorPosition;

	/**
	 * Search filters this list, and doWeHaveThisCard scans it; an empty search shows it whole.
	 */
	public static List<GetMyContact> mDBlist = new ArrayList<GetMyContact>();

	private LayoutInflater mInflater;

	private static EditText actionBarInputSearch;
	private static ImageButton actionBarSearchButton;
	private static Button actionBarCancelSearch;

	private static ImageButton actionBarOpenMenu;
	private static TextView title;

	/**
	 * Set in ViewSetter; startRefreshPanel and stopRefreshPanel need it non-null.
	 */
	private static PullToRefreshLayout mPullToRefreshLayout;

	private static MainActivity myActivity;

	private static ImageButton eventsPlusButton;
	private static Context mContext;

	private static final String TAG = "page";

	/**
	 * Stores id and context in static fields shared by every instance, so the latest call wins,
	 * then returns a new fragment.
	 */
	public static Fragment setId(int id, Context context)
	{
		mUserId = id;
		mContext = context;

		Fragment fragmentTabPage = new First_Fragment();

		return fragmentTabPage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStane)
	{

		// The search widgets belong to the activity's custom action bar view, not to this
		// fragment's layout.
		View view = getActivity().getActionBar()
				.getCustomView();
		myActivity = ((MainActivity) getActivity());
		actionBarInputSearch = (EditText) view.findViewById(R.id.actionBarInputSearch);
		actionBarSearchButton = (ImageButton) view.findViewById(R.id.actionBarSearchIcon);
		title = (TextView) view.findViewById(R.id.name);

		actionBarCancelSearch = (Button) view.findViewById(R.id.actionBarCancelSearch);

		actionBarSearchButton.setOnClickListener(startSearchClick);
		actionBarCancelSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doCancelSearch();
			}
		});

		actionBarOpenMenu = (ImageButton) view.findViewById(R.id.actionbar_open_menu);
		actionBarOpenMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent menuIntent = new Intent(getActivity(), MenuActivity.class);
				getActivity().startActivity(menuIntent);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});

		mInflater = inflater;
		// ViewSetter must come before startRefreshPanel, because it creates the refresh layout the
		// panel uses.
		View toReturn = ViewSetter();

		if (!MainActivity.didFirstLaunch)
		{
			startRefreshPanel();
		}

		return toReturn;
	}

	/**
	 * Enters search mode: hides the search icon, menu button, title and tab bar and shows the
	 * input and cancel button.
	 */
	private static void startSearchShowing()
	{
		actionBarSearchButton.setVisibility(View.GONE);
		actionBarInputSearch.setVisibility(View.VISIBLE);
		actionBarCancelSearch.setVisibility(View.VISIBLE);
		actionBarOpenMenu.setVisibility(View.GONE);

		title.setVisibility(View.GONE);
		MainActivity.tabBar.setVisibility(View.GONE);
	}

	private View.OnClickListener startSearchClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			startSearchShowing();

			actionBarInputSearch.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(actionBarInputSearch, InputMethodManager.SHOW_IMPLICIT);
		}
	};

	/**
	 * Leaves search mode; clearing the text fires onTextChanged with an empty string, which puts
	 * the full mDBlist back in the list. It needs getView() to be non-null for the window token.
	 */
	public void doCancelSearch()
	{
		View view = getActivity().getActionBar().getCustomView();
		TextView title = (TextView) view.findViewById(R.id.name);
		Button actionBarCancelSearch = (Button) view.findViewById(R.id.actionBarCancelSearch);

		actionBarSearchButton.setVisibility(View.VISIBLE);
		actionBarInputSearch.setVisibility(View.GONE);
		actionBarCancelSearch.setVisibility(View.GONE);
		actionBarOpenMenu.setVisibility(View.VISIBLE);

		title.setVisibility(View.VISIBLE);
		actionBarInputSearch.setText("");
		actionBarInputSearch.clearFocus();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		MainActivity.tabBar.setVisibility(View.VISIBLE);
	}

	/**
	 * After a resume, text still left in the box means the search was active, so the search layout
	 * is shown again; empty text changes nothing.
	 */
	public static void restoreSearchState()
	{
		if (actionBarInputSearch.getText().toString().length() > 0)
		{
			startSearchShowing();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		editActionBar();
	}

	private void editActionBar()
	{
		TextView title = (TextView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.name);

		title.setText(NAME);
	}

	/**
	 * Saves the list in SessionObjectSaver.editPAgeList, which onResume reuses, and binds a new
	 * CustomAdapter built on MainActivity.mMainApp on each call.
	 */
	public static void setAdapter(List<GetMyContact> list)
	{
		SessionObjectSaver.editPAgeList = list;
		pass2landscape = SessionObjectSaver.editPAgeList;

		mCustomAdapter = new CustomAdapter(MainActivity.mMainApp, R.layout.customlist, SessionObjectSaver.editPAgeList);
		listView.setAdapter(mCustomAdapter);

	}

	public View ViewSetter()
	{
		View view = mInflater.inflate(R.layout.activity_first_page_fragment, null);

		listView = (ListView) view.findViewById(R.id.popupListView);
		// The swipe detector records each touch gesture so itemListener can ask which gesture came
		// before the click.
		listView.setOnTouchListener(mSwipeDetector);

		eventsPlusButton = (ImageButton) view.findViewById(R.id.events_plus);
		eventsPlusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareEventCardDialog();
			}
		});

		listView.setOnItemClickListener(itemListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// we should reset the swipe on scrolling
				if (mAnimator != null)
				{
					if (mAnimator.getDisplayedChild() != 0)
						mAnimator.setDisplayedChild(0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
		actionBarInputSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String search = s.toString().toLowerCase();
				List<GetMyContact> searchList = new ArrayList<GetMyContact>();
				String[] nameA;

				// Example: search "ann" matches a contact whose company is "Annex", because both
				// sides are lowercased before contains; null fields are skipped.
				if (!search.equals(""))
				{
					for (GetMyContact contact : mDBlist)
					{
						nameA = new String[]{contact.getCard().getFullName(),
								contact.getComments(),
								contact.getCard().getAllEmails(),
								contact.getCard().getAllPhones(),
								contact.getPlace(),
								contact.getCard().getPosition(),
								contact.getCard().getCompany()
						};
						for (int i=0; i<nameA.length; i++)
						{
							if ((nameA[i]!= null) && (nameA[i].toLowerCase().contains(search)))
							{
								searchList.add(contact);
								// Setting i to the length ends the field loop, so a contact
								// matching several fields is added only once.
								i = nameA.length;
							}
						}
					}
				}
				else
				{
					// An empty search shows mDBlist itself, not a copy.
					searchList = mDBlist;
				}

				pass2landscape = searchList;

				setAdapter(searchList);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		// Initialize Pull to Refresh
		{
			mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
			ActionBarPullToRefresh.from(myActivity)
					// Mark All Children as pullable
					.allChildrenArePullable()
					// Set a OnRefreshListener
					.listener(new OnRefreshListener()
					{
						@Override
						public void onRefreshStarted(View view)
						{
							doRefreshMy();
							// Refreshing also leaves search mode, so the list is unfiltered
							// afterwards.
							doCancelSearch();
						}
					})
					.setup(mPullToRefreshLayout);
		}

		return view;
	}

	public static void startRefreshPanel()
	{
		{
			mPullToRefreshLayout.setRefreshing(true);
		}
	}

	public static void stopRefreshPanel()
	{
		{
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	/**
	 * Shows the spinner, clears both first-launch flags and starts the contacts, my-cards and
	 * events services, each with the user id and its key string. This method never stops the
	 * spinner; stopRefreshPanel does that.
	 */
	public static void doRefreshMy()
	{
		startRefreshPanel();

		MainActivity.didFirstLaunch = false;
		MainActivity.didFirstLaunchMy = false;

		Intent intent = new Intent(myActivity, GetContactsService.class);
		intent.putExtra("id", mUserId);
		intent.putExtra("key", "GETCONTACTS");
		myActivity.startService(intent);

		Intent intent2 = new Intent(myActivity, GetMyCardsService.class);
		intent2.putExtra("id", mUserId);
		intent2.putExtra("key", "GETMY");
		myActivity.startService(intent2);

		Intent intent3 = new Intent(myActivity, GetEvents.class);
		intent3.putExtra("id", mUserId);
		intent3.putExtra("key", "GETEVENTS");
		myActivity.startService(intent3);

	}

	/**
	 * Decides from the swipe detector's last gesture whether a tap slides the row's panels or
	 * opens the contact.
	 */
	final private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
		{

			if (mAnimator != null)
			{
				// Closes the row opened before when a different row is tapped.
				if (mAnimator.getDisplayedChild() != 0 && mAnimatorPosition != position)
					mAnimator.setDisplayedChild(0);
			}

			mAnimatorPosition = position;
			mAnimator = (ViewAnimator) view.findViewById(R.id.animatorSwitch);

			// A left-to-right swipe or a long hold steps back to the previous child, unless the
			// share panel is already showing.
			if (mSwipeDetector.swipeLeftToRightDetected() || mSwipeDetector.longHoldDetected())
			{
				if (mAnimator.getCurrentView() == view.findViewById(R.id.shareLayouts))
				{
					return;
				}
				mAnimator.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
				mAnimator.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
				mAnimator.showPrevious();
			}
			else if (mSwipeDetector.swipeRightToLeftDetected())
			{
				// A right-to-left swipe steps to the next child, unless the delete panel is
				// already showing.
				if (mAnimator.getCurrentView() != view.findViewById(R.id.deleteLayouts))
				{
					mAnimator.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
					mAnimator.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
					mAnimator.showNext();
				}
			}
			else
			{
				// A plain tap first closes an open side panel by sliding back toward the middle;
				// only a tap on any other panel opens the editor with the row position.
				if (mAnimator.getCurrentView() == view.findViewById(R.id.deleteLayouts))
				{
					mAnimator.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
					mAnimator.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
					mAnimator.showPrevious();
				}
				else if (mAnimator.getCurrentView() == view.findViewById(R.id.shareLayouts))
				{
					mAnimator.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
					mAnimator.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
					mAnimator.showNext();
				}
				else
				{
					Intent intent = new Intent(getActivity(), EditPageActivity.class);

					intent.putExtra("ListId", position);
					intent.putExtra("id", mUserId);

					getActivity().startActivity(intent);
				}

			}
		}
	};

	/**
	 * Re-runs the adapter's getView on the existing row view only when index is on screen; the
	 * child index is i - start, so with first visible 5 and index 7 the child is 2. Off-screen
	 * indices do nothing.
	 */
	public static void updateOneViewImage(int index)
	{
		int start = listView.getFirstVisiblePosition();
		for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++)
		{
			if (index == i)
			{
				View view = listView.getChildAt(i - start);
				listView.getAdapter().getView(i, view, listView);
				break;
			}
		}
	}

	/**
	 * When this tab becomes visible and the system auto-rotate setting is 1, the sensor is allowed
	 * to set the orientation. If the screen is already landscape, it opens the landscape activity
	 * with two parallel lists, one large image URL and one QR link per shown contact, under
	 * request code 8888.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser)
		{
			Activity activity = getActivity();

			if (null != activity)
			{
				if (1 == Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0))
				{
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

					if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation)
					{
						// landscape
						Intent intent = new Intent(activity, MyContactsLandscapeActivity.class);

						List<String> itemsFront = new ArrayList<String>();
						List<String> itemsBack = new ArrayList<String>();
						for (int i = 0; i < pass2landscape.size(); i++)
						{
							itemsFront.add(pass2landscape.get(i).getCard().getLargeImageUrl());
							itemsBack.add(pass2landscape.get(i).getCard().getQrCodeLink());
						}

						intent.putStringArrayListExtra("itemsFront", (ArrayList<String>) itemsFront);
						intent.putStringArrayListExtra("itemsBack", (ArrayList<String>) itemsBack);

						activity.startActivityForResult(intent, 8888);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Runs in order: the event check, the search-state restore, then a rebind only when the list
	 * exists, the saved list has items and no adapter is set yet.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		checkForRunningEvents();

		restoreSearchState();

		if (listView != null && SessionObjectSaver.editPAgeList != null && SessionObjectSaver.editPAgeList.size() > 0 && listView.getAdapter() == null)
		{
			mCustomAdapter = new CustomAdapter(MainActivity.mMainApp, R.layout.customlist, SessionObjectSaver.editPAgeList);
			listView.setAdapter(mCustomAdapter);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Id of the event the user is checked into; empty means none. It sets the plus button's
	 * visibility, and both confirm tasks read it.
	 */
	public String eventIdChecked = "";

	/**
	 * Adds one placeholder per non-ignored going record: with two records the clause becomes
	 * "(EventID=? OR EventID=?) AND EventEnd>? and EventStart < ?" with args [id1, id2, now, now].
	 * With no records EventId='-1' keeps the query well formed. The earliest-starting running
	 * event is picked.
	 */
	public void checkForRunningEvents()
	{
		eventIdChecked = "";
		Calendar calendarToday = Calendar.getInstance();
		Date today = calendarToday.getTime();

		String newWhere = "";
		List<Object> whereArgs = new ArrayList<Object>();

		List<EventsImGoing> AmIgoing = new Select()
				.from(EventsImGoing.class)
				.where("Ignored=0 and UserId=?", SessionObjectSaver.getClientId())
				.execute();

		if (AmIgoing.size() > 0)
		{
			for (int u = 0; u < AmIgoing.size(); u++)
			{
				if (newWhere.equals(""))
				{
					newWhere = "EventID=?";
				}
				else
				{
					newWhere += " OR EventID=?";
				}
				whereArgs.add(AmIgoing.get(u).getEventID());
			}
		}
		else
		{
			newWhere = "EventId='-1'";
		}

		// The current time in milliseconds is added twice, for EventEnd > now and EventStart <
		// now, after the event ids to match placeholder order.
		whereArgs.add(today.getTime());
		whereArgs.add(today.getTime());

		final Event eventsRunning = new Select()
				.from(Event.class)
				.where("(" + newWhere + ") AND EventEnd>? and EventStart < ?", whereArgs.toArray())
				.orderBy("EventStart ASC")
				.executeSingle();

		final EventsImGoing curCheckin;
		if (eventsRunning != null)
		{

			curCheckin = new Select().from(EventsImGoing.class)
					.where("UserId=? and EventID=?", SessionObjectSaver.getClientId(), eventsRunning.getID())
					.executeSingle();
			// Already checked in: only the id is recorded. Not ignored: ask. Ignored: nothing
			// happens and the plus button stays hidden.
			if (curCheckin.getCheckedIn())
			{
				eventIdChecked = eventsRunning.getID();
			}
			else if (!curCheckin.getIgnored())
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

				alert.setMessage("Are you on this event: " + eventsRunning.getName() + " ?");

				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The id is set before the task starts, because doInBackground reads
						// eventIdChecked when it runs.
						eventIdChecked = eventsRunning.getID();
						new ConfirmPreregistration().execute();

						curCheckin.setCheckedIn(true);
						curCheckin.setIgnored(false);
						curCheckin.save();

						eventsPlusButton.setVisibility(View.VISIBLE);
					}
				});

				alert.setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Once ignored, the record no longer matches the Ignored=0 query, so later
						// resumes do not ask again.
						curCheckin.setIgnored(true);
						curCheckin.save();
					}
				});

				AlertDialog dialog = alert.create();
				dialog.show();
			}
		}

		// The dialog does not block, so this runs before any answer; the Yes handler shows the
		// button itself.
		if (!eventIdChecked.equals(""))
			eventsPlusButton.setVisibility(View.VISIBLE);
		else
			eventsPlusButton.setVisibility(View.GONE);
	}

	/**
	 * Linear scan of mDBlist comparing card ids with equals; true on the first match.
	 */
	public static boolean doWeHaveThisCard(String cardID)
	{
		for (int i = 0; i < mDBlist.size(); i++)
		{
			if (mDBlist.get(i).getCard()
					.getID().equals(cardID))
				return true;
		}
		return false;
	}

	/**
	 * Loads the check-in record for eventIdChecked. If accepted it opens the participants screen;
	 * otherwise it asks to share. Yes saves checked-in, not-ignored and accepted, starts the
	 * confirm task and calls this method again, which now opens the participants.
	 */
	public void shareEventCardDialog()
	{
		final EventsImGoing curCheckin = new Select().from(EventsImGoing.class)
				.where("UserId=? and EventID=?", SessionObjectSaver.getClientId(), eventIdChecked)
				.executeSingle();
		if (curCheckin.getAccepted())
		{
			Intent intent = new Intent(getActivity(), EventParticipants.class);
			intent.putExtra("EventID", eventIdChecked);
			getActivity().startActivity(intent);
		}
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

			alert.setMessage("Do you want to share your business card with other participants?");

			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					curCheckin.setCheckedIn(true);
					curCheckin.setIgnored(false);
					curCheckin.setAccepted(true);
					curCheckin.save();
					new ConfirmPreregistrationCard().execute();

					shareEventCardDialog();
				}
			});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}
			});

			AlertDialog dialog = alert.create();
			dialog.show();
		}
	}

	/**
	 * Sends the card confirmation for eventIdChecked off the main thread; the response is
	 * discarded and an IOException is only printed.
	 */
	private class ConfirmPreregistrationCard extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			if (!isCancelled())
			{
				try
				{
					TrustAllHost
							.downloadUrl("https://cards-api.example/api/MobileApi/ConfirmPreregistrationCard?EventID="
									+ eventIdChecked);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Sends the event confirmation for eventIdChecked and logs the response; an IOException is
	 * only printed.
	 */
	private class ConfirmPreregistration extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			String Resp;

			if (!isCancelled())
			{
				try
				{

					Resp = TrustAllHost
							.downloadUrl("https://cards-api.example/api/MobileApi/ConfirmPreregistration?EventID="
									+ eventIdChecked);
					Log.e("ConfirmPreregistration",Resp);

				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}
	}
}
