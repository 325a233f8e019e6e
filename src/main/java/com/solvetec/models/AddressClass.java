package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An event's address, the JSON object "Address" of an Event. A Model, since Event keeps it in a
 * column of its own.
 */
@Table(name = "AddressClass")
public class AddressClass extends Model {

    /**
     * ActiveAndroid builds rows through a no-argument constructor, so this must stay.
     */
    public AddressClass() {
        super();
    }

    @Column(name = "Value")
    @SerializedName("Value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

    @Column(name = "Code")
    @SerializedName("Code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }

    /**
     * Primitive, so a JSON object without "Lat" or "Lng" leaves 0.0, not null.
     */
    @Column(name = "Lat")
    @SerializedName("Lat")
    @Expose
    private double lat;

    public double getLat() {
        return lat;
    }

    @Column(name = "Lng")
    @SerializedName("Lng")
    @Expose
    private double lng;

    public double getLng() {
        return lng;
    }
}
