/*
 * Checks that sponsoring an event or a card through PurchasesActivity takes effect only when
 * BillingStandIn reports the item as paid. The paid test picks an event and hands the pick
 * screen's result back to the purchases screen with deliver. It then reads the server's event list
 * and the events screen. The unpaid test does the same for a card, and also starts the purchases
 * screen with a card id in its extras. The paid flag is static, so unpay clears it after each
 * test.
 */
package com.solvetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.android.vending.billing.BillingStandIn;
import com.solvetec.models.Event;

import me.infy.lcard.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PurchasesTest extends ScreenHarness {

    @After
    public void unpay() {
        BillingStandIn.setPaid("sponsor_event", false);
    }

    /** Whether the API now lists that event as sponsored. */
    private static boolean sponsored(String eventId) throws Exception {
        JSONArray events = new JSONArray(api("GetEvents"));
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("ID").equals(eventId)) {
                return events.getJSONObject(i).getBoolean("IsSponsored");
            }
        }
        throw new AssertionError(eventId + " not found");
    }

    @Test
    public void aPaidPurchaseSponsorsThePickedEvent() throws Exception {
        openMain(BRUNO);
        // Waits until all three events are stored locally before the purchases screen builds its
        // pick list.
        pump(() -> new Select().from(Event.class).execute().size() == 3);
        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        purchases.findViewById(R.id.sponsorEvent).performClick();
        SelectMyEvent pick = openStarted(SelectMyEvent.class);
        ListView mine = pick.findViewById(R.id.exchangeList);
        // The pick list offers one event, and the server must not list it as sponsored before the
        // purchase.
        assertEquals(1, mine.getAdapter().getCount());
        assertFalse(sponsored("event-later"));

        BillingStandIn.setPaid("sponsor_event", true);
        mine.performItemClick(null, 0, 0);
        // Once the pick is delivered, both the "Sponsored" toast and the server flag must show the
        // event as sponsored.
        deliver(pick, purchases);
        pump(() -> "Sponsored".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sponsored("event-later"));

        // the events list shows it as sponsored once pulled to refresh
        EventsActivity.showMyEvents = false;
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView list = events.findViewById(R.id.exchange_list);
        assertNull(list.getAdapter().getView(5, null, list).findViewById(R.id.imageView12));
        pull(events.findViewById(R.id.ptr_layout));
        pump(() -> list.getAdapter().getView(5, null, list).findViewById(R.id.imageView12) != null);
    }

    @Test
    public void anUnpaidPurchaseSponsorsNothing() throws Exception {
        openMain(ANNA);
        PurchasesActivity purchases = Robolectric.buildActivity(PurchasesActivity.class).setup().get();
        purchases.findViewById(R.id.sponsorCard).performClick();
        SelectYourCard4Exchange pick = openStarted(SelectYourCard4Exchange.class);
        ((ListView) pick.findViewById(R.id.exchangeList)).performItemClick(null, 0, 0);
        deliver(pick, purchases);
        assertEquals("The purchase is not paid, nothing is sponsored", ShadowToast.getTextOfLatestToast());

        // Third_Fragment's "Sponsor this card"
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchasesActivity.class);
        Robolectric.buildActivity(PurchasesActivity.class, intent.putExtra("sponsorMyCard", "card-anna-2")).setup();
        assertEquals("The purchase is not paid, nothing is sponsored", ShadowToast.getTextOfLatestToast());
        // pump is called once more with a condition already true before the API is read. None of
        // ANNA's cards may then be listed as sponsored.
        pump(() -> true);
        assertFalse(api("GetSponsoredCards").contains("card-anna"));
    }
}
