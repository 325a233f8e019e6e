package com.solvetec.main;

import android.os.Bundle;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.solvetec.constants.SessionObjectSaver;
import com.solvetec.models.Card;
import com.solvetec.models.GetMyCard;
import com.solvetec.savecard.SaveCard;

/**
 * The share screen of SharePageActivity for one of the user's own cards (extra "SelectedCard" =
 * its card ID).
 */
public class SharePageActivityMyCard extends SharePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The card must belong to the signed-in user. With no match, myCard is null and the JSON
        // conversion below throws.
        GetMyCard myCard = new Select().from(GetMyCard.class)
                .where("CardID=? and OwnerID=?", getIntent().getStringExtra("SelectedCard"),
                        SessionObjectSaver.getClientId())
                .executeSingle();

        // SharePageActivity shares a Card: make one from the own card's JSON and stored fields.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        JsonObject json = gson.toJsonTree(myCard).getAsJsonObject();
        json.remove("LastModified");
        json.add("Fields", gson.toJsonTree(myCard.getFieldsAll()));
        Card card = SaveCard.parseCardFields(gson.fromJson(json, Card.class));
        // The shared QR code points to the card's link.
        card.setQrCodeLink(card.getCardLink());

        // SharePageActivity reads the card to share from Card4Share in its onCreate.
        Card previous = SessionObjectSaver.Card4Share;
        SessionObjectSaver.Card4Share = card;
        super.onCreate(savedInstanceState);
        // Card4Share is restored right after super.onCreate. It holds this card only while
        // SharePageActivity reads it.
        SessionObjectSaver.Card4Share = previous;
    }
}
