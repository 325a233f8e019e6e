/*
 * Shows locally stored events from the ActiveAndroid database as a list grouped under day headers,
 * with a toolbar button that switches between all events and only those the current client is
 * going to. prepareArray queries the Event table and flattens the rows into the static allItems
 * JSONArray of header and event entries. CustomEventsAdapter renders straight from that array, so
 * every rebuild must be followed by notifyDataSetChanged. Pull-to-refresh starts the GetEvents
 * service, and a broadcast receiver rebuilds the list and stops the spinner when a REFRESH_EVENTS
 * broadcast arrives.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.solvetec.models.EventsImGoing;
import com.solvetec.services.GetEvents;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class EventsActivity extends Activity {

    /**
     * Static fields are shared by every instance of this screen and outlive a single activity,
     * which lets the static prepareArray and the receiver reach the same list, adapter and header
     * view.
     */
    public static ListView myList;
    public static Context mContext;
    public static CustomEventsAdapter mCustomAdapter;
    public static final String REFRESH_EVENTS = "REFRESH_EVENTS";
    /**
     * Event rows from the last query, in ascending start order; replaced wholesale on each
     * prepareArray call.
     */
    public static List<Event> mDBlist = new ArrayList<Event>();
    /**
     * Flat display model: day headers carry an empty "id", event entries carry the event's fields.
     * The adapter count, each row view and item clicks are all indexed into this array.
     */
    public static JSONArray allItems;
    public static TextView barName;
    /**
     * False lists every event; true lists only events with an EventsImGoing record for the current
     * client. Being static, the choice persists when the screen is opened again in the same
     * process.
     */
    public static boolean showMyEvents = false;




    public static PullToRefreshLayout mPullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);

        mContext = this;
        myList = (ListView) findViewById(R.id.exchange_list);

        // setActionBar must run before prepareArray, because prepareArray writes the toolbar title
        // into barName, which setActionBar assigns.
        setActionBar();
        prepareArray();

        // The ArrayAdapter's own item list is never filled; getCount and getView read allItems
        // instead, so the layout id passed here does not choose what is drawn.
        mCustomAdapter = new CustomEventsAdapter(mContext, R.layout.regular_event_item);
        myList.setAdapter(mCustomAdapter);
        myList.setOnItemClickListener(itemListener);

        //Pull to refresher
        mPullToRefreshLayout = (PullToRefreshLayout)findViewById(R.id.ptr_layout);
        // Every child of the layout can start the gesture; the listener only starts the service,
        // and the spinner stays visible until the receiver calls setRefreshComplete.
        ActionBarPullToRefresh.from(this)
                .allChildrenArePullable()
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        // Start the refresh background task.
                        // This method is called when a refresh is
                        // initiated.
                        doRefreshMy();
                    }
                })
                .setup(mPullToRefreshLayout);

        setUpReciever();
        // Resets the shared newEventsAfterUpdate counter to zero once this screen has been
        // created.
        SessionObjectSaver.newEventsAfterUpdate = 0;
    }


    /**
     * Asks the GetEvents service for a refresh by passing REFRESH_EVENTS under the "key" extra.
     * The result arrives later through the receiver from setUpReciever, not through this call.
     */
    public void doRefreshMy() {

        Intent mIntent = new Intent(mContext, GetEvents.class);
        mIntent.putExtra("key", REFRESH_EVENTS);
        startService(mIntent);

    }


    private BroadcastReceiver broadcastRes;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made from onCreate; unregistering a receiver that
        // was never registered throws, so the two calls must stay matched.
        unregisterReceiver(broadcastRes);

    }

    /**
     * Listens for the REFRESH_EVENTS action. It rebuilds only when the intent also carries an
     * extra of that same name, so a broadcast with the action alone leaves the list as it is.
     */
    private void setUpReciever() {
        broadcastRes = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {

                    if (intent.hasExtra(REFRESH_EVENTS)) {
                        prepareArray();
                        mCustomAdapter.notifyDataSetChanged();
                        // Stops the pull-to-refresh indicator that onRefreshStarted left running.
                        mPullToRefreshLayout.setRefreshComplete();

                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(REFRESH_EVENTS);
        registerReceiver(broadcastRes, intentFilter);

    }




    /**
     * Rebuilds mDBlist and allItems from the database according to showMyEvents and sets the
     * toolbar title. It only replaces the data, so callers must notify the adapter afterwards.
     */
    public static void prepareArray() {


        if (!showMyEvents) {
            // Sorting by start time is what makes the grouping work. A header is emitted whenever
            // a row's day differs from the one before it, so unsorted rows would repeat headers
            // for the same day.
            mDBlist = new Select().from(Event.class).orderBy("EventStart ASC").execute();
            barName.setText("Events");
        } else {
            barName.setText("Events I'm going to");


            // Builds an OR chain of EventID matches. For example, going records for events 7 and 9
            // give "EventID='7' OR EventID='9'".
            String newWhere="";

            List<EventsImGoing> AmIgoing = new Select().from(EventsImGoing.class).where("UserId=?", SessionObjectSaver.getClientId()).execute();
            if(AmIgoing.size()>0){
                for(int u=0; u<AmIgoing.size(); u++){
                    if(newWhere.equals("")){
                        newWhere ="EventID='"+AmIgoing.get(u).getEventID()+"'";
                    } else {
                        newWhere = newWhere+" OR EventID='"+AmIgoing.get(u).getEventID()+"'";
                    }
                }
            } else {
                // With no going records the where clause still holds a single condition on the
                // value -1, so the query below keeps a filter instead of receiving an empty
                // clause.
                newWhere="EventId='-1'";
            }

            mDBlist = new Select().from(Event.class).where(newWhere).orderBy("EventStart ASC").execute();
        }
        //Build the list of day headers followed by their events
        allItems = new JSONArray();

        String previousDate = "";
        String dayAsString;


        // Only day, month and year are formatted, so two events at different hours of the same day
        // give equal strings and share one header.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendarToday = Calendar.getInstance();
        Date today = calendarToday.getTime();
        String todayAsString = dateFormat.format(today);

        Calendar calendarTomorrow = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a month still
        // yields the correct next date.
        calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = calendarTomorrow.getTime();
        String tomorrowAsString = dateFormat.format(tomorrow);


        for (int i = 0; i < mDBlist.size(); i++) {

            dayAsString = dateFormat.format(mDBlist.get(i).getEventStart());

            // Example with two events today and one tomorrow: header, event, event, header, event,
            // which gives five entries. After the relabel pass below, the headers read "Today" and
            // "Tomorrow".
            if (!dayAsString.equals(previousDate)) {
                try {
                    JSONObject oneItem = new JSONObject();
                    // An empty id is the marker that getView and the click listener both test to
                    // tell a header apart from an event.
                    oneItem.put("id", "");
                    oneItem.put("title", dayAsString);
                    allItems.put(oneItem);
                    previousDate = dayAsString;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            try {
                JSONObject oneItem = new JSONObject();
                // The "sponsored" flag chosen here decides which of the two event layouts getView
                // inflates.
                oneItem.put("id", mDBlist.get(i).getID());
                oneItem.put("title", mDBlist.get(i).getName());
                oneItem.put("link", mDBlist.get(i).getLink());
                oneItem.put("description", mDBlist.get(i).getDescription());
                oneItem.put("image", mDBlist.get(i).getLargeImageUrl());
                oneItem.put("address", mDBlist.get(i).getAddressMy());
                oneItem.put("sponsored", mDBlist.get(i).getIsSponsored());
                allItems.put(oneItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This second pass replaces the title of any entry that equals today's or tomorrow's
        // formatted date. Every other header keeps its dd-MM-yyyy text.
        for(int i =0; i<allItems.length();i++){
            try {
                JSONObject oneItem = (JSONObject) allItems.get(i);
        if(oneItem.getString("title").equals(todayAsString)){
            oneItem.put("title", "Today");
        } else  if(oneItem.getString("title").equals(tomorrowAsString)){
            oneItem.put("title", "Tomorrow");
        }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }




    /**
     * The position maps directly to an index in allItems, because getCount returns that array's
     * length. Header rows are ignored, and event rows pass their id to EventOpened.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                JSONObject allThings = (JSONObject) allItems.get(position);
                if (!allThings.getString("id").equals("")) {
                    Intent intent = new Intent(mContext, EventOpened.class);
                    intent.putExtra("event_id", allThings.getString("id"));
                    startActivity(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    private void setActionBar() {

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.edit_action_bar, null);

        ImageButton mClose = (ImageButton) v.findViewById(R.id.closeButton);

        // The action bar's edit button is reused as the all/going toggle.
        ImageButton eventsMyButton = (ImageButton) v.findViewById(R.id.edit);
        eventsMyButton.setVisibility(View.VISIBLE);
        eventsMyButton.setImageDrawable(getResources().getDrawable(R.drawable.button_event_going));
        eventsMyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the filter and redraws at once from the database without starting the
                // service, so the pull-to-refresh indicator is not touched here.
                showMyEvents =!showMyEvents;
                prepareArray();
                mCustomAdapter.notifyDataSetChanged();
            }
        });


        barName = (TextView)v.findViewById(R.id.barName);


        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The inflated custom view replaces the standard title and home icon, which the calls
        // above turn off.
        actionBar.setCustomView(v);
        actionBar.show();

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    /**
     * Renders allItems with three row layouts: a day title for header entries, a regular event
     * row, or a sponsored row that also loads an image.
     */
    public class CustomEventsAdapter extends ArrayAdapter {
        Context context;
        LayoutInflater layoutInflater;


        public CustomEventsAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;


            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows allItems, which prepareArray replaces with a new array. Calling
            // notifyDataSetChanged makes the list ask for this count again.
            return allItems.length();
        }

        @Override
        public long getItemId(int position) {
            // The list position doubles as the row id, because entries have no stable numeric key.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * The holder field is overwritten on every getView call. Each row keeps its own instance
         * through setTag, and click handlers read that tag rather than this field.
         */
        private ObjectHolderMy holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh layout is inflated for every position and convertView is never reused. This
            // keeps the three row types from being mixed up, at the cost of an inflation per row.
            try {
                JSONObject allThings = (JSONObject) allItems.get(position);
                if (allThings.getString("id").equals("")) {
                    convertView = layoutInflater.inflate(R.layout.regular_event_title, null);
                    holder = new ObjectHolderMy();
                    holder.texttookers = (TextView) convertView.findViewById(R.id.dayname);
                    holder.title = allThings.getString("title");
                    convertView.setTag(holder);
                    holder.texttookers.setText(holder.title);
                    convertView.bringToFront();
                } else   if (!allThings.getBoolean("sponsored")) {
                    convertView = layoutInflater.inflate(R.layout.regular_event_item, null);
                    holder = new ObjectHolderMy();
                    holder.texttookers = (TextView) convertView.findViewById(R.id.companyname);
                    holder.apraksts = (TextView) convertView.findViewById(R.id.apraksts);
                    holder.adresesTe = (TextView) convertView.findViewById(R.id.zilaisteksts);

                    holder.title = allThings.getString("title");
                    holder.link = allThings.getString("link");
                    holder.otrsvirsraksts = allThings.getString("description");
                    holder.addressPass = allThings.getString("address");

                    ImageView mapdesu = (ImageView) convertView.findViewById(R.id.imageView10);
                    mapdesu.setTag(holder);
                    mapdesu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reading the holder from the clicked view's tag gives that row's
                            // address even after later getView calls have replaced the shared
                            // holder field.
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            maps(mContext, holders.addressPass);
                        }
                    });

                    holder.adresesTe.setTag(holder);
                    holder.adresesTe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            maps(mContext, holders.addressPass);
                        }
                    });

                    ImageView sharingsu = (ImageView) convertView.findViewById(R.id.imageView11);
                    sharingsu.setTag(holder);
                    sharingsu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text joins the event title with a web address built from
                            // the entry's "link" value, sent as plain text through the system
                            // chooser.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this event: " + holders.title + " https://events.example/Event/" + holders.link);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share " + holders.title));
                        }
                    });
                    convertView.setTag(holder);

                    holder.adresesTe.setText(holder.addressPass);
                    holder.texttookers.setText(holder.title);
                    holder.apraksts.setText(holder.otrsvirsraksts);
                } else {
                    convertView = layoutInflater.inflate(R.layout.regular_event_sponsored, null);
                    holder = new ObjectHolderMy();
                    holder.texttookers = (TextView) convertView.findViewById(R.id.companyname);
                    holder.apraksts = (TextView) convertView.findViewById(R.id.apraksts);
                    holder.adresesTe = (TextView) convertView.findViewById(R.id.zilaisteksts);
                    holder.myCardView = (ImageView) convertView.findViewById(R.id.imageView12);

                    holder.title = allThings.getString("title");
                    holder.link = allThings.getString("link");
                    holder.otrsvirsraksts = allThings.getString("description");
                    holder.addressPass = allThings.getString("address");
                    holder.firstImageURL = allThings.getString("image");

                    ImageView mapdesu = (ImageView) convertView.findViewById(R.id.imageView10);
                    mapdesu.setTag(holder);
                    mapdesu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            maps(mContext, holders.addressPass);
                        }
                    });

                    holder.adresesTe.setTag(holder);
                    holder.adresesTe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            maps(mContext, holders.addressPass);
                        }
                    });

                    ImageView sharingsu = (ImageView) convertView.findViewById(R.id.imageView11);
                    sharingsu.setTag(holder);
                    sharingsu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ObjectHolderMy holders = (ObjectHolderMy) v.getTag();
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, check out this event: " + holders.title + " https://events.example/Event/" + holders.link);
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share " + holders.title));
                        }
                    });
                    convertView.setTag(holder);

                    holder.adresesTe.setText(holder.addressPass);
                    holder.texttookers.setText(holder.title);
                    holder.apraksts.setText(holder.otrsvirsraksts);


                    // Picasso fetches the image asynchronously and fills myCardView when the
                    // download finishes, so the row first appears without the image.
                    Picasso.with(mContext)
                            .load(holder.firstImageURL)
                            .into(holder.myCardView);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;

        }


    }


    /**
     * Does nothing for a null or empty address. The address is appended to the query encoded,
     * and the explicit class name targets the maps app directly. FLAG_ACTIVITY_NEW_TASK lets a
     * non-activity context start it.
     */
    public static void maps(Context context, String address) {
        if (address != null && !address.equals("")) {
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?f=d&daddr=" + Uri.encode(address)));
            navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            navigation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(navigation);
        }
    }

    /**
     * Per-row record of the row's text views plus the strings they display. It is attached as a
     * tag to the row and to its clickable map, address and share views, so each listener can find
     * its row's data.
     */
    static class ObjectHolderMy {
        TextView adresesTe;
        TextView texttookers;
        TextView apraksts;
        String title;
        String otrsvirsraksts;
        String addressPass;
        String firstImageURL;
        String link;
        ImageView myCardView;
    }
}
