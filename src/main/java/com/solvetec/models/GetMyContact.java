/*
 * Maps one saved contact card entry between server JSON and the ActiveAndroid table GetMyContact.
 * Each exposed field uses its JSON key as its column name, except the server ID, which is stored
 * in CardID. The nested Card object, the dates, place and comments travel with the entry. The
 * CardDeleted and MarkedToKeep flags and ReplaceCardID are stored as received. Setters change only
 * the in-memory object until save() is called.
 */
package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("serial")
@Table(name = "GetMyContact")
public class GetMyContact extends Model {

    /**
     * ActiveAndroid creates rows loaded from the table through a no-argument constructor, and Gson
     * can use one as well.
     */
    public GetMyContact() {
        super();
    }

    @Column(name = "CardDeleted")
    @SerializedName("CardDeleted")
    @Expose
    private boolean CardDeleted;

    public boolean getCardDeleted() {
        return CardDeleted;
    }

    public void setCardDeleted(boolean cardDeleted) {
        CardDeleted = cardDeleted;
    }


    @Column(name = "MarkedToKeep")
    @SerializedName("MarkedToKeep")
    @Expose
    private boolean MarkedToKeep;

    public boolean getMarkedToKeep() {
        return MarkedToKeep;
    }

    public void setMarkedToKeep(boolean markedToKeep) {
        MarkedToKeep = markedToKeep;
    }


    @Column(name = "ReplaceCardID")
    @SerializedName("ReplaceCardID")
    @Expose
    private String ReplaceCardID;

    public String getReplaceCardID() {
        return ReplaceCardID;
    }

    public void setReplaceCardID(String iD) {
        ReplaceCardID = iD;
    }


    @Column(name = "OwnerID")
    @SerializedName("OwnerID")
    @Expose
    private int OwnerID;

    public int getOwnerID() {
        return OwnerID;
    }

    public void setOwnerID(int oid) {
        OwnerID = oid;
    }


    // SERVERS ID
    @Column(name = "CardID")
    @SerializedName("ID")
    @Expose
    private String iD;

    /**
     * Returns the server ID read from JSON key ID, not the Long row id from the inherited getId().
     * The two names differ only in case.
     */
    public String getID() {
        return iD;
    }

    public void setID(String iD) {
        this.iD = iD;
    }


    /**
     * The card arrives as a nested JSON object under the key Card.
     */
    @Column(name = "Card")
    @SerializedName("Card")
    @Expose
    private Card card;

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    @Column(name = "Added")
    @SerializedName("Added")
    @Expose
    private Date added;

    public Date getAdded() {
        return added;
    }

    public void setAdded(Date added) {
        this.added = added;
    }

    @Column(name = "Place")
    @SerializedName("Place")
    @Expose
    private String place;

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    @Column(name = "Comments")
    @SerializedName("Comments")
    @Expose
    private String comments;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }


    @Column(name = "LastModified")
    @SerializedName("LastModified")
    @Expose
    private Date lastModified;

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

}
