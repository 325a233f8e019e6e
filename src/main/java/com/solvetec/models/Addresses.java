package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One address of a card (contact's or own), from the card's JSON "Addresses" list. Stored with
 * the card's server id in ParentId.
 */
@Table(name = "Addresses")
public class Addresses extends Model {

    /**
     * ActiveAndroid builds rows through a no-argument constructor, so this must stay.
     */
    public Addresses() {
        super();
    }

    /**
     * The JSON key "ID" is stored in the unique column "AddressID", so saving the same address
     * again on the next sync replaces the old row.
     */
    @Column(name = "AddressID", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("ID")
    @Expose
    private String iD;

    public String getID() {
        return iD;
    }

    /**
     * SQLite lets a unique column hold many NULLs, so rows with a null ID never conflict; only
     * rows with an ID are replaced.
     */
    public void setID(String iD) {
        this.iD = iD;
    }

    /**
     * Local only: the server id of the card this address belongs to.
     */
    @Column(name = "ParentId", index = true)
    private String parentId;

    /**
     * Must be set before save(), since getAddressesAll on Card and GetMyCard selects rows by it.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Column(name = "Address")
    @SerializedName("Address")
    @Expose
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Column(name = "Code")
    @SerializedName("Code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * A float, unlike AddressClass's double, keeps about 7 significant digits: 56.9462853 is
     * stored as roughly 56.94629.
     */
    @Column(name = "Lat")
    @SerializedName("Lat")
    @Expose
    private float lat;

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    @Column(name = "Long")
    @SerializedName("Long")
    @Expose
    private float lng;

    public float getLong() {
        return lng;
    }

    public void setLong(float lng) {
        this.lng = lng;
    }
}
