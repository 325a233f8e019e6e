/*
 * Shows the cards from a JSON array passed in the launching intent under "allHisCards" as a list
 * of images, with the "hisName" extra as the title of a custom action bar. onCreate parses the
 * array before it builds the action bar and the adapter, because the adapter's row count and each
 * row read that array directly. Tapping a row reads that entry's "ID" and asks
 * First_Fragment.doWeHaveThisCard whether the card is already held. If it is not, a dialog with a
 * comment field offers to add the card through ShowAlert.addCard; otherwise a toast says the card
 * is already in the contacts.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHistroyTakerCard extends Activity {


    private TextView barName;
    private ImageButton mClose, mEdit;
    private ListView myList;
    private CustomCardsAdapter myCardsAdapter;

    /**
     * Parsed once in onCreate and read by position in both the adapter and the click listener, so
     * list row i always maps to array element i. A JSONException during parsing is only printed.
     */
    private JSONArray allHisCards;
    /**
     * Set by each row click from the tapped entry's "ID" and read later by the dialog's Yes
     * handler, which runs after the click handler has returned; being static it is shared by every
     * instance of this activity.
     */
    private static String selectedCardID;

    private Context myContext;
    private View mView;
    /**
     * Holds the comment field of the dialog built on the latest click; the Yes handler reads its
     * text only when the button is pressed.
     */
    private EditText mComment;
    private String hisName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_histroy_taker_card);

        myContext = this;

        Intent mIntent = getIntent();
        try {
            allHisCards = new JSONArray(mIntent.getStringExtra("allHisCards"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read before setActionBar is called, because setActionBar puts this name into the custom
        // bar's title.
        hisName = mIntent.getStringExtra("hisName");

        setActionBar();

        myList = (ListView) findViewById(R.id.exchangeList);
        // The adapter keeps no items of its own; its overridden getCount and getView read
        // allHisCards directly.
        myCardsAdapter = new CustomCardsAdapter(this, R.layout.exchange_first_step);
        myList.setAdapter(myCardsAdapter);

        //  Set an OnItemClickListener to offer adding the selected card
        myList.setOnItemClickListener(itemListener);
    }

    private void setActionBar() {
            //  Image Bottons
            LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because it becomes the ActionBar's custom view rather than
            // part of the content layout.
            View v = inflator.inflate(R.layout.edit_action_bar, null);

            mClose = (ImageButton)v.findViewById(R.id.closeButton);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            //  Bar Name
            barName = (TextView) v.findViewById(R.id.barName);
            barName.setText(hisName);

            //  Edit Button
            mEdit = (ImageButton) v.findViewById(R.id.edit);
            // INVISIBLE rather than GONE keeps the button's space in the bar layout, so the title
            // does not move.
            mEdit.setVisibility(View.INVISIBLE);

            ActionBar mActionBar = getActionBar();
            // Home icon, logo and default title are all turned off so that only the inflated
            // custom view is shown.
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayUseLogoEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setCustomView(v);
            mActionBar.show();
    }

    private AdapterView.OnItemClickListener itemListener= new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View row, int position, long id) {

            //  Getting the ID of this selected row
            try {
                // The row position indexes allHisCards directly, matching the mapping used in
                // getView.
                JSONObject allThings = (JSONObject) allHisCards.get(position);
                selectedCardID = allThings.getString("ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //  Now we check if we have this linked-card in our current Linked Cards List
            // or not
            boolean alreadyHave = First_Fragment.doWeHaveThisCard(selectedCardID);
            // The dialog is built only for a card not yet held; otherwise the toast in the else
            // branch is shown.
            if (!alreadyHave) {
                LayoutInflater li = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mView = li.inflate(R.layout.alert_layout, null);

                mComment = (EditText)mView.findViewById(R.id.ContactComment);
                TextView tTitle = (TextView)mView.findViewById(R.id.alert_title);

                tTitle.setText("Do you want to add this " + hisName + " card to Your Contacts?");
                AlertDialog.Builder myAlert = new AlertDialog.Builder(myContext);
                myAlert.setView(mView);

                myAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //  Now we can add this card
                        String comment = mComment.getText().toString();
                        // The comment is read when Yes is pressed and may be empty.
                        ShowAlert.addCard(comment, selectedCardID, MainActivity.mActivity, "REFRESH", "");
                        Toast.makeText(myContext, "Card Added", Toast.LENGTH_LONG).show();
                    }
                });

                myAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                AlertDialog ad = myAlert.create();
                // Asks for the soft keyboard to open with the dialog, so the comment field can be
                // typed into at once.
                ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                ad.show();
            }
            else{
                Toast.makeText(myContext, "You already have this card in Your Contacts!", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Stored in each row view's tag so that a recycled row finds its ImageView without calling
     * findViewById again.
     */
    static class ObjectHolderMy {
        ImageView myCardView;
        String idMy;
        int positions;
    }

    public class CustomCardsAdapter extends ArrayAdapter {
        Context context;
        private LayoutInflater layoutInflater;
        private ObjectHolderMy holder;

        public CustomCardsAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from the JSON array and not from the ArrayAdapter's own list, which
            // stays empty.
            return allHisCards.length();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                JSONObject allThings = (JSONObject) allHisCards.get(position);

                // A row view and its holder are created and tagged only when there is no recycled
                // view; otherwise the holder stored in the tag is reused.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.exchange_first_step, null);
                    holder = new ObjectHolderMy();
                    holder.myCardView = (ImageView) convertView.findViewById(R.id.imageExchange);
                    holder.positions = position;
                    holder.idMy = allThings.getString("ID");
                    convertView.setTag(holder);
                } else {
                    holder = (ObjectHolderMy) convertView.getTag();
                }

                String tUrl = allThings.getString("LargeImageUrl");
                // Runs for recycled rows too, so every row shows its current entry. The entry's
                // "LargeImageUrl" path is appended to the server base, and the back drawable is
                // shown until the image loads.
                Picasso.with(context).load("https://cardserver.example" + tUrl).placeholder(R.drawable.back).into(holder.myCardView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
