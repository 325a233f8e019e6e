/*
 * Holds one event both as an ActiveAndroid row in table Event and as a Gson object. Each field
 * marked @Expose with @SerializedName is read from or written to JSON under that key. AddressMy,
 * AddressUrlized and largeImageUrl carry no Gson annotations and are filled on the device.
 * setAddressUrlized builds a URL query string from Name and Address, and downloadImage turns Link
 * into a stored image reference. Both read fields that must already be set and change only the
 * in-memory object, so save() must follow for the result to reach the table.
 */
package com.solvetec.models;

import android.graphics.Bitmap;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

@Table(name = "Event")
public class Event extends Model {

    /**
     * The JSON key ID lands in column EventID, indexed for lookups by that key. It is separate
     * from the numeric local row id that Model keeps for itself.
     */
    @Column(name = "EventID", index = true)
    @SerializedName("ID")
    @Expose
    private String eventId;

    /**
     * Unlike the inherited getId(), getID returns the server string ID. The two names differ only
     * in case.
     */
    public String getID() {
        return eventId;
    }

    public void setID(String ID) {
        this.eventId = ID;
    }

    @Column(name = "AddressMy")
    private String AddressMy;

    public String getAddressMy() {
        return AddressMy;
    }

    public void setAddressMy(String adr) {
        AddressMy = adr;
    }


    @Column(name = "AddressUrlized")
    private String   AddressUrlized;


    /**
     * Address must be set first: getAddress() is called before any null check, so a null Address
     * throws NullPointerException. Name and code are URL-encoded, and Lat and Lng are appended as
     * StringBuilder renders them. For example, Name Jazz Night with Lat 45.5, Lng 9.2 and no code
     * gives Place=via+Event%3A+Jazz+Night&Lat=45.5&Long=9.2&Code=ZZ.
     */
    public void setAddressUrlized() {
        StringBuilder sb = new StringBuilder();
        try {
            String code =getAddress().getCode();
            // A missing code becomes ZZ, so the Code parameter is never empty and
            // URLEncoder.encode, which throws on a null string, gets a value.
            if (code==null) {
                code = "ZZ";
            }
            sb.append("Place=").append(URLEncoder.encode("via Event: "+getName(), "UTF-8"));
            sb.append("&Lat=").append(getAddress().getLat()).append("&Long=").append(getAddress().getLng());
            sb.append("&Code=").append(URLEncoder.encode(code, "UTF-8"));

        } catch (IOException ex) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // did, whatever text was already built would still be stored below.
            Log.w("Address", ex.getMessage(), ex);
        }
        this.AddressUrlized = sb.toString();
    }

    public String getAddressUrlized() {
        return AddressUrlized;
    }

    @Column(name = "Address")
    @SerializedName("Address")
    @Expose
    private   AddressClass Address;

    public AddressClass getAddress() {
        return Address;
    }

    public void setAddress(AddressClass adr) {
        Address = adr;
    }


    @Column(name = "Phone")
    @SerializedName("Phone")
    @Expose
    private String Phone;

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }


    @Column(name = "EventWeb")
    @SerializedName("EventWeb")
    @Expose
    private String EventWeb;

    public String getEventWeb() {
        return EventWeb;
    }

    public void setEventWeb(String eventWeb) {
        EventWeb = eventWeb;
    }


    @Column(name = "Email")
    @SerializedName("Email")
    @Expose
    private String   Email;

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }


    @Column(name = "CreatedDate")
    @SerializedName("CreatedDate")
    @Expose
    private Date CreatedDate;


    @Column(name = "EditedDate")
    @SerializedName("EditedDate")
    @Expose
    private Date EditedDate;


    public Date getEditedDate() {
        return EditedDate;
    }

    public void setEditedDate(Date editedDate) {
        EditedDate = editedDate;
    }

    @Column(name = "Swift")
    @SerializedName("Swift")
    @Expose
    private String   Swift;


    @Column(name = "PaymentType")
    @SerializedName("PaymentType")
    @Expose
    private int PaymentType;


    @Column(name = "IsSponsored")
    @SerializedName("IsSponsored")
    @Expose
    private boolean  IsSponsored;

    public boolean getIsSponsored() {
        return IsSponsored;
    }

    public void setIsSponsored(boolean isSponsored) {
        IsSponsored = isSponsored;
    }

    @Column(name = "Bank")
    @SerializedName("Bank")
    @Expose
    private String   Bank;


    @Column(name = "OwnerID")
    @SerializedName("OwnerID")
    @Expose
    private int OwnerID;


    @Column(name = "Account")
    @SerializedName("Account")
    @Expose
    private String   Account;


    @Column(name = "Reason")
    @SerializedName("Reason")
    @Expose
    private String Reason;



    @Column(name = "SponsoredDate")
    @SerializedName("SponsoredDate")
    @Expose
    private Date SponsoredDate;


    @Column(name = "CanEdit")
    @SerializedName("CanEdit")
    @Expose
    private boolean CanEdit;


    @Column(name = "EventStart")
    @SerializedName("EventStart")
    @Expose
    private Date   EventStart;

    public Date getEventStart() {
        return EventStart;
    }

    public void setEventStart(Date eventStart) {
        EventStart = eventStart;
    }

    @Column(name = "EventEnd")
    @SerializedName("EventEnd")
    @Expose
    private Date   EventEnd;

    public Date getEventEnd() {
        return EventEnd;
    }

    public void setEventEnd(Date eventEnd) {
        EventEnd = eventEnd;
    }

    @Column(name = "PaidFee")
    @SerializedName("PaidFee")
    @Expose
    private boolean   PaidFee;


    @Column(name = "EventType")
    @SerializedName("EventType")
    @Expose
    private int EventType;


    @Column(name = "Name")
    @SerializedName("Name")
    @Expose
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    @Column(name = "Link")
    @SerializedName("Link")
    @Expose
    private String   Link;

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    @Column(name = "Description")
    @SerializedName("Description")
    @Expose
    private String   Description;

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    @Column(name = "Private")
    @SerializedName("Private")
    @Expose
    private boolean   Private;


    /**
     * Filled only by downloadImage or setLargeImageUrl, never from JSON.
     */
    @Column(name = "LargeImageUrl")
    private String largeImageUrl;

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String url) {
        largeImageUrl = url;
    }

    /**
     * Fetches the image named by Link under a fixed base URL. Only when a bitmap comes back does
     * it replace largeImageUrl with the value ImageSaver.saveToMemory returns; a null bitmap
     * leaves the old value in place. Link is both the URL suffix and the save key, so it must be
     * set first. This method does not call save().
     */
    public void downloadImage()
    {
        Bitmap bitmap;
        String url = "https://images.example/StoredImages/LargeEventImageS/" + getLink();
        bitmap = ImageSaver.getBitmapFromURL(url);

        if(bitmap != null) {
            largeImageUrl = ImageSaver.saveToMemory(bitmap, getLink());
        }
    }

    @Column(name = "UTCOffSet")
    @SerializedName("UTCOffSet")
    @Expose
    private int UTCOffSet;


    public int getUTCOffSet() {
        return UTCOffSet;
    }

    public void setUTCOffSet(int utcOffSet) {
        UTCOffSet = utcOffSet;
    }
}
