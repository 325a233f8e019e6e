/*
 * Shows the exchange history of one card. onCreate reads the card link, large image and card id
 * from the launching intent, shows the image with Picasso and starts GetHistoryFromLink with the
 * tail of the link. The background task downloads the history, and onPostExecute parses it into
 * historyArray. CustomCardsAdapter reads historyArray directly for both its count and its rows,
 * and the adapter is only created after that array is replaced. Tapping a row opens
 * AddHistroyTakerCard with that entry's cards and name. An empty history swaps the list for a
 * panel whose share text opens SharePageActivityMyCard for the passed card id.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * History activity
 *
 */
public class HistoryActivity extends Activity {
    private Context myContext;
    public JSONArray historyArray;
    private CustomCardsAdapter myCardsAdapter;
    private ListView myList;
    private String tokenURL;//card link used to load the history
    private ImageButton mClose;
    private TextView barName;
    /**
     * Static, so it is shared by every instance: each onCreate overwrites it, and the share
     * listener sends whichever id was stored last.
     */
    private static String passedID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // If the downloaded text does not parse, onPostExecute keeps this empty array, so the
        // empty-history panel is shown instead of a list.
        historyArray = new JSONArray();
        myList = (ListView) findViewById(R.id.exchange_list);
        myContext = this;
        Intent myI = getIntent();
        // The launching intent must supply passedLink, because the prefix replace in the next step
        // calls a method on it.
        tokenURL = myI.getStringExtra("passedLink");
        String BigImg = myI.getStringExtra("passedImage");
        passedID = myI.getStringExtra("passedID");
        //remove the card page prefix from the link
        new GetHistoryFromLink().execute(tokenURL.replace("https://cardshare.example/Card/", ""));
        //set image
        ImageView imageView = (ImageView) findViewById(R.id.image_holder);
        Picasso.with(this).load(BigImg).into(imageView);
        // Built after the history task has started; the task's result is delivered on the main
        // thread, so it only arrives after onCreate returns.
        setActionBar();
    }


    //set custom Action bar
    private void setActionBar() {
        // Inflates the shared edit bar layout and adapts it: close acts as Back, the edit button
        // is hidden and the title reads History.
        LayoutInflater li = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.edit_action_bar, null);

        mClose = (ImageButton) v.findViewById(R.id.closeButton);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageButton mEdit = (ImageButton) v.findViewById(R.id.edit);
        // INVISIBLE rather than GONE keeps the edit button's space in the layout, so the other bar
        // views stay where the layout places them.
        mEdit.setVisibility(View.INVISIBLE);

        barName = (TextView) v.findViewById(R.id.barName);
        barName.setText("History");
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
        actionBar.show();
    }

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent shareIntent = new Intent(myContext, SharePageActivityMyCard.class);
            shareIntent.putExtra("SelectedCard", passedID);
            startActivity(shareIntent);
        }
    };
    //listener to item
    private android.widget.AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JSONObject allThings;
            try {
                // The row position is used directly as an index into historyArray, which holds
                // because the adapter's count is that array's length.
                allThings = (JSONObject) historyArray.get(position);
                Intent myI = new Intent(myContext, AddHistroyTakerCard.class);
                // The Cards array goes as a JSON string, since JSONArray cannot be put in an
                // Intent extra; the receiving screen has to parse it again.
                myI.putExtra("allHisCards", allThings.getJSONArray("Cards").toString());
                myI.putExtra("hisName", allThings.getString("DisplayName"));
                startActivityForResult(myI, 2014);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * View holder stored as the tag of each row view. The two TextViews and the ImageView are
     * found once per inflated row; the other fields are refilled on every getView call.
     */
    static class ObjectHolderMy {
        ImageView myCardView;
        TextView vardam;
        TextView datumam;
        String displayName;
        String firstImageURL;
        JSONArray allCards;
        String datums;
        int positions;
    }

    /**
     * No list is handed to ArrayAdapter. getCount and getView read the enclosing activity's
     * historyArray, so they always show whatever array that field holds at the time.
     */
    public class CustomCardsAdapter extends ArrayAdapter {

        LayoutInflater layoutInflater;
        Context context;
        private int mPosition;
        /**
         * Reassigned on every getView call, so it only refers to the row currently being bound.
         */
        private ObjectHolderMy holder;

        public CustomCardsAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return historyArray.length();
        }

        @Override
        public long getItemId(int position) {
            this.mPosition = position;
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject allThings;
            try {
                allThings = (JSONObject) historyArray.get(position);
                // A new row is inflated only when there is no recycled view; a recycled view
                // brings its holder back through the tag.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.history_first_step, null);
                    holder = new ObjectHolderMy();
                    holder.myCardView = (ImageView) convertView.findViewById(R.id.image_exchange);
                    holder.datumam = (TextView) convertView.findViewById(R.id.textView3);
                    holder.vardam = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(holder);
                } else {
                    holder = (ObjectHolderMy) convertView.getTag();
                }

                holder.positions = position;
                holder.displayName = allThings.getString("DisplayName");
                // DateTaken is parsed with this ISO-style pattern and reformatted as
                // day.month.year. parse reads only the part of the string that matches the
                // pattern, so any text after the seconds is ignored.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date date = formatter.parse(allThings.getString("DateTaken"));
                formatter = new SimpleDateFormat("dd.MM.yyyy");
                holder.datums=formatter.format(date);
                //parse all cards
                holder.allCards = allThings.getJSONArray("Cards");
                // SmallImageUrl is relative to the site, so the host is prefixed. When a history
                // entry has no cards, the sentinel string "empty" is stored instead.
                if (holder.allCards.length() > 0) {
                    JSONObject firstCard = (JSONObject) holder.allCards.get(0);
                    holder.firstImageURL = "https://cardshare.example" + firstCard.getString("SmallImageUrl");
                } else {
                    holder.firstImageURL = "empty";
                }

                // The sentinel selects the bundled no-public-cards drawable in place of a network
                // load.
                if (holder.firstImageURL .equals("empty")) {
                    Picasso.with(this.context)
                            .load(R.drawable.card_no_public_cards)
                            .into(holder.myCardView);
                } else {
                    // The placeholder drawable stays in the row until Picasso finishes loading the
                    // image.
                    Picasso.with(this.context).load(holder.firstImageURL).placeholder(R.drawable.back).into(holder.myCardView);
                }
                holder.vardam.setText(holder.displayName);
                holder.datumam.setText(holder.datums);

            } catch (JSONException e) {
                // A JSON or date error skips the remaining steps, so a recycled row keeps the text
                // and image it showed before.
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }


    // Loads the card history away from the main UI thread
    private class GetHistoryFromLink extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Stays empty if the download throws. The JSONArray constructor then rejects the empty
            // text, so the empty-history panel appears.
            String result = "";

            try {
                // urls[0] is the card link with the card-page prefix removed, appended as the link
                // query parameter.
                result = TrustAllHost.downloadUrl("https://cardshare.example/api/MobileApi/GetFullCardHistory?link=" + urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                historyArray = new JSONArray(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter and the click listener are attached only here, after historyArray holds
            // its final value.
            myCardsAdapter = new CustomCardsAdapter(myContext, R.layout.history_first_step);
            myList.setAdapter(myCardsAdapter);
            myList.setOnItemClickListener(itemListener);

            //if there are no cards
            if (historyArray.length() == 0) {
                // Shown only for an empty or unparsable history; it replaces the list and offers
                // sharing of the passed card.
                RelativeLayout noCardsRelative = (RelativeLayout) findViewById(R.id.no_cards_layout);
                noCardsRelative.setVisibility(View.VISIBLE);
                myList.setVisibility(View.GONE);
                TextView share = (TextView) findViewById(R.id.share);
                share.setOnClickListener(onShareClickListener);
            }
        }
    }
}
