/*
 * Sponsors a card or an event by buying its SKU through BillingStandIn and then calling the
 * matching sponsoring API. The two buttons open a picker for a result, and onActivityResult turns
 * the picked ID into a sponsor call. A "sponsorMyCard" extra skips the picker and starts the card
 * purchase during onCreate. The API request runs in SponsorTask off the main thread, and its
 * outcome is shown as a toast.
 */
package com.solvetec.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingStandIn;
import com.solvetec.constants.Constants;

import java.io.IOException;

import me.infy.lcard.R;

/**
 * Sponsoring a card or an event, which is a purchase. Opened from the menu it offers both; with
 * the extra "sponsorMyCard" (a card ID) it buys the sponsoring of that card at once. Only a paid
 * purchase is sponsored on the API.
 */
public class PurchasesActivity extends Activity {

    /**
     * SKU names given to BillingStandIn.purchase; the card SKU always goes with a SponsorCard call
     * and the event SKU with a SponsorEvent call.
     */
    private static final String SKU_SPONSOR_CARD = "sponsor_card";
    private static final String SKU_SPONSOR_EVENT = "sponsor_event";
    /** SelectYourCard4Exchange's "simpleCardSelect" answers this with "selectedCard" */
    private static final int SELECT_CARD = 900500;
    /** SelectMyEvent answers this with "selectedEvent" */
    private static final int SELECT_EVENT = 911511;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);
        setActionBar();

        Button sponsorCard = (Button) findViewById(R.id.sponsorCard);
        sponsorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent select = new Intent(PurchasesActivity.this, SelectYourCard4Exchange.class);
                select.putExtra("simpleCardSelect", true);
                startActivityForResult(select, SELECT_CARD);
            }
        });
        Button sponsorEvent = (Button) findViewById(R.id.sponsorEvent);
        sponsorEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PurchasesActivity.this, SelectMyEvent.class), SELECT_EVENT);
            }
        });

        // The purchase starts at once, before any tap, and the two buttons stay usable afterwards.
        if (getIntent().hasExtra("sponsorMyCard")) {
            sponsor(SKU_SPONSOR_CARD, "SponsorCard?CardID=" + getIntent().getStringExtra("sponsorMyCard"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without choosing gives null data, so nothing is bought.
        if (data == null) {
            return;
        }
        // The pickers answer with their own request code as the result code instead of RESULT_OK,
        // so RESULT_CANCELED or any other code buys nothing. For example, picking card 42 gives
        // the call "SponsorCard?CardID=42".
        if (requestCode == SELECT_CARD && resultCode == SELECT_CARD) {
            sponsor(SKU_SPONSOR_CARD, "SponsorCard?CardID=" + data.getStringExtra("selectedCard"));
        } else if (requestCode == SELECT_EVENT && resultCode == SELECT_EVENT) {
            sponsor(SKU_SPONSOR_EVENT, "SponsorEvent?EventID=" + data.getStringExtra("selectedEvent"));
        }
    }

    /** Buys sku; when it is paid, calls the API call (relative to BASEURL) that sponsors the item. */
    private void sponsor(String sku, String call) {
        // A false return means the purchase was not paid; returning here keeps the sponsoring API
        // from being called for it.
        if (!BillingStandIn.purchase(sku)) {
            Toast.makeText(this, "The purchase is not paid, nothing is sponsored", Toast.LENGTH_LONG).show();
            return;
        }
        // The URL is BASEURL followed by the call, for example BASEURL + "SponsorEvent?EventID=7".
        new SponsorTask().execute(Constants.BASEURL + call);
    }

    /** Calls the sponsoring URL and says whether it worked. */
    private class SponsorTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                // The response body is ignored; success means only that no IOException was thrown.
                TrustAllHost.downloadUrl(urls[0]);
                return true;
            } catch (IOException e) {
                Log.e("Purchases", "Sponsoring failed", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // onPostExecute runs on the main thread, which is why the toast can be shown here.
            Toast.makeText(PurchasesActivity.this, done ? "Sponsored" : "Sponsoring failed, try again",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Puts edit_action_bar in place of the title: the close button acts as Back, and the edit
     * button is made INVISIBLE, so it keeps its space in the bar.
     */
    private void setActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.edit_action_bar, null);

        ImageButton close = (ImageButton) v.findViewById(R.id.closeButton);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView barName = (TextView) v.findViewById(R.id.barName);
        barName.setText("My purchases");
        v.findViewById(R.id.edit).setVisibility(View.INVISIBLE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
        actionBar.show();
    }
}
