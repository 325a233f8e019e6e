package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A contact's card: the JSON object "Card" of a GetMyContact, persisted by ActiveAndroid as
 * "Card". The Fields and Addresses lists come from JSON only; SaveCard stores them as rows of
 * their own and copies the field values into the single-value columns below.
 */
@Table(name = "Card")
public class Card extends Model {

    /**
     * ActiveAndroid builds rows through a no-argument constructor, so this must stay.
     */
    public Card() {
        super();
    }

    /**
     * The JSON key "ID" is stored in the unique column "CardID", so saving the same card again
     * replaces the old row. Model.getId(), which differs only by letter case, returns the local
     * row id instead.
     */
    @Column(name = "CardID", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("ID")
    @Expose
    private String iD;

    /**
     * REPLACE deletes the old row and inserts a new one, so getId() changes each time the same
     * card is saved. The child rows point at this id instead.
     */
    public String getID() {
        return iD;
    }

    @Column(name = "CardLink")
    @SerializedName("CardLink")
    @Expose
    private String cardLink;

    public String getCardLink() {
        return cardLink;
    }

    /**
     * As JSON gives it a server-relative path; after setLargeImageUrl an absolute URL, after a
     * successful newLargeImageUrl a "file:" URL of the saved copy.
     */
    @Column(name = "LargeImageUrl")
    @SerializedName("LargeImageUrl")
    @Expose
    private String largeImageUrl;

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    /**
     * A server-relative path is made absolute with Constants.IMAGEURL; http(s) and file: URLs are
     * kept as they are.
     */
    public void setLargeImageUrl(String url) {
        largeImageUrl = ImageSaver.toAbsoluteUrl(url);
    }

    /**
     * Downloads the image at url and keeps the "file:" URL of the saved copy. If the download or
     * the save fails, the (absolute) url is kept instead.
     */
    public void newLargeImageUrl(String url) {
        // Overwrites any earlier value, including a "file:" URL from a previous download.
        largeImageUrl = ImageSaver.downloadToMemory(url);
    }

    @Column(name = "SmallImageUrl")
    @SerializedName("SmallImageUrl")
    @Expose
    private String smallImageUrl;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    /**
     * Same as newLargeImageUrl, for the small image.
     */
    public void newSmallImageUrl(String url) {
        smallImageUrl = ImageSaver.downloadToMemory(url);
    }

    @Column(name = "LastModified")
    @SerializedName("LastModified")
    @Expose
    private Date lastModified;

    public Date getLastModified() {
        // Null when unset; getDate() turns that into "".
        return lastModified;
    }

    /**
     * LastModified as dd.MM.yyyy, or "" when it is unknown.
     */
    public String getDate() {
        if (lastModified == null) {
            return "";
        }
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(lastModified);
    }

    /**
     * From JSON only, not a column.
     */
    @SerializedName("Fields")
    @Expose
    private List<FieldContact> fields;

    /**
     * The JSON fields; an empty list when there are none, never null.
     */
    public List<FieldContact> getFields() {
        // Created on first use and kept, so items added to the returned list stay on this object.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        return fields;
    }

    /**
     * Null is accepted; getFields() then starts a new empty list.
     */
    public void setFields(List<FieldContact> fields) {
        this.fields = fields;
    }

    /**
     * From JSON only, not a column.
     */
    @SerializedName("Addresses")
    @Expose
    private List<Addresses> addresses;

    /**
     * The JSON addresses; an empty list when there are none, never null.
     */
    public List<Addresses> getAddresses() {
        if (addresses == null) {
            addresses = new ArrayList<>();
        }
        return addresses;
    }

    public void setAddresses(List<Addresses> addresses) {
        this.addresses = addresses;
    }

    /**
     * The stored Addresses rows whose ParentId is this card's ID.
     */
    public List<Addresses> getAddressesAll() {
        // Matches the server id iD, not getId(). Returns an empty list when no stored rows carry
        // this card's ID.
        return new Select().from(Addresses.class).where("ParentId = ?", iD).execute();
    }

    /**
     * Local only: the "file:" URL of the card link's QR code image.
     */
    @Column(name = "QrCodeLink")
    private String qrCodeLink;

    public String getQrCodeLink() {
        return qrCodeLink;
    }

    /**
     * Makes a QR code image of link, saves it and keeps its "file:" URL. A null link, or one whose
     * image can't be made or saved, is kept as it is.
     */
    public void setQrCodeLink(String link) {
        qrCodeLink = ImageSaver.saveQrCode(link);
    }

    /**
     * Local only: every phone (types 4 and 5) joined with "|", set by SaveCard.
     */
    @Column(name = "AllPhones")
    private String allPhones;

    public String getAllPhones() {
        return allPhones;
    }

    public void setAllPhones(String allPhones) {
        this.allPhones = allPhones;
    }

    /**
     * Local only: every e-mail (type 6) joined with "|", set by SaveCard.
     */
    @Column(name = "AllEmails")
    private String allEmails;

    public String getAllEmails() {
        return allEmails;
    }

    public void setAllEmails(String allEmails) {
        this.allEmails = allEmails;
    }

    /**
     * Name and Surname joined by a space and trimmed; null when both are empty.
     */
    public String getFullName() {
        // Name "A" with a null surname gives "A". Both null gives " ", which trims to "" and so
        // returns null.
        String full = ((name == null ? "" : name) + " " + (surname == null ? "" : surname)).trim();
        return full.isEmpty() ? null : full;
    }

    // Local only, below: the last value of each field type, copied from the fields by SaveCard.

    @Column(name = "NoSet")
    private String noSet;

    public void setNoSet(String noSet) {
        this.noSet = noSet;
    }

    @Column(name = "Label")
    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    @Column(name = "Name")
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "Surname")
    private String surname;

    public void setSurname(String surname) {
        this.surname = surname;
    }

    @Column(name = "MobilePhone")
    private String mobilePhone;

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    @Column(name = "Phone")
    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Column(name = "Email")
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    @Column(name = "Web")
    private String web;

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    @Column(name = "Skype")
    private String skype;

    public void setSkype(String skype) {
        this.skype = skype;
    }

    @Column(name = "Fax")
    private String fax;

    public void setFax(String fax) {
        this.fax = fax;
    }

    @Column(name = "Twitter")
    private String twitter;

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    @Column(name = "Company")
    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Column(name = "CompanyAdress")
    private String companyAdress;

    public void setCompanyAdress(String companyAdress) {
        this.companyAdress = companyAdress;
    }

    @Column(name = "Title")
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    @Column(name = "Position")
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Column(name = "Facebook")
    private String facebook;

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    @Column(name = "Address")
    private String address;

    public void setAddress(String address) {
        this.address = address;
    }

    @Column(name = "Other")
    private String other;

    public void setOther(String other) {
        this.other = other;
    }

    @Column(name = "Linkedin")
    private String linkedin;

    public String getLinkedin() {
        return linkedin;
    }

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    @Column(name = "Google")
    private String google;

    public String getGoogle() {
        return google;
    }

    public void setGoogle(String google) {
        this.google = google;
    }

    @Column(name = "Vkontakte")
    private String vkontakte;

    public String getVkontakte() {
        return vkontakte;
    }

    public void setVkontakte(String vkontakte) {
        this.vkontakte = vkontakte;
    }

    @Column(name = "Draugiem")
    private String draugiem;

    public String getDraugiem() {
        return draugiem;
    }

    public void setDraugiem(String draugiem) {
        this.draugiem = draugiem;
    }
}
