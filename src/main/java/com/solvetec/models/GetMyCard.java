package com.solvetec.models;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's own cards, persisted by ActiveAndroid as "GetMyCard" and filled from the
 * GetMyCards JSON. Same JSON as Card, but its fields are FieldMyContact rows, LastModified is kept
 * as a string, and each row carries the OwnerID of the client that stored it.
 */
@Table(name = "GetMyCard")
public class GetMyCard extends Model {

    /**
     * ActiveAndroid builds rows through a no-argument constructor, so this must stay.
     */
    public GetMyCard() {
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
     * REPLACE deletes and reinserts the row, so getId() changes on each save of the same card.
     * FieldMyContact and Addresses rows point at this id.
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
        largeImageUrl = ImageSaver.downloadToMemory(url);
    }

    @Column(name = "SmallImageUrl")
    @SerializedName("SmallImageUrl")
    @Expose
    private String smallImageUrl;

    /**
     * Kept as the JSON string, since SaveCard compares it with equals() and the lists order by it.
     */
    @Column(name = "LastModified")
    @SerializedName("LastModified")
    @Expose
    private String lastModified;

    public String getLastModified() {
        return lastModified;
    }

    /**
     * From JSON only, not a column.
     */
    @SerializedName("Fields")
    @Expose
    private List<FieldMyContact> fields;

    /**
     * The JSON fields; an empty list when there are none, never null.
     */
    public List<FieldMyContact> getFields() {
        // Created on first use and kept, so items added to the returned list stay on this object.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        return fields;
    }

    public void setFields(List<FieldMyContact> fields) {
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

    /**
     * Null is accepted; getAddresses() then starts a new empty list.
     */
    public void setAddresses(List<Addresses> addresses) {
        this.addresses = addresses;
    }

    /**
     * The stored Addresses rows whose ParentId is this card's ID.
     */
    public List<Addresses> getAddressesAll() {
        return new Select().from(Addresses.class).where("ParentId = ?", iD).execute();
    }

    /**
     * The stored FieldMyContact rows whose ParentId is this card's ID. A card that is not stored
     * (parsed from JSON only) gives its JSON fields instead.
     */
    public List<FieldMyContact> getFieldsAll() {
        // getId() is null until this object is saved or loaded from the database. After that only
        // stored rows count, even if fields still holds JSON fields.
        if (getId() == null) {
            return getFields();
        }
        // There is no ORDER BY, so rows come in whatever order SQLite returns them.
        return new Select().from(FieldMyContact.class).where("ParentId = ?", iD).execute();
    }

    /**
     * The fields of type 4 (mobile) and 5 (phone) from getFieldsAll(), in a new list.
     */
    public List<FieldMyContact> getFieldsAllPhones() {
        // Each call queries again and builds a new list; changing it leaves the card unchanged.
        List<FieldMyContact> phones = new ArrayList<>();
        for (FieldMyContact field : getFieldsAll()) {
            // Type 4 is mobile and 5 is phone; every other type is skipped.
            if (field.getType() == 4 || field.getType() == 5) {
                phones.add(field);
            }
        }
        return phones;
    }

    /**
     * The fields of type 6 (e-mail) from getFieldsAll(), in a new list.
     */
    public List<FieldMyContact> getFieldsAllEmails() {
        List<FieldMyContact> emails = new ArrayList<>();
        for (FieldMyContact field : getFieldsAll()) {
            if (field.getType() == 6) {
                emails.add(field);
            }
        }
        return emails;
    }

    /**
     * The values of getFieldsAllPhones() joined by ", "; "" when there are none.
     */
    public String getFieldsAllPhonesCommaSeparated() {
        return joinValues(getFieldsAllPhones());
    }

    /**
     * The values of getFieldsAllEmails() joined by ", "; "" when there are none.
     */
    public String getFieldsAllEmailsCommaSeparated() {
        return joinValues(getFieldsAllEmails());
    }

    /**
     * Values "a" and "b" give "a, b". A single value comes back without a separator.
     */
    private static String joinValues(List<FieldMyContact> list) {
        List<String> values = new ArrayList<>();
        for (FieldMyContact field : list) {
            values.add(field.getValue());
        }
        return TextUtils.join(", ", values);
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
     * Local only: the client that stored this row (SessionObjectSaver.getClientId()).
     */
    @Column(name = "OwnerID", index = true)
    private Integer ownerID;

    /**
     * An Integer column, so the row stores NULL until an owner is set.
     */
    public void setOwnerID(Integer ownerID) {
        this.ownerID = ownerID;
    }

    /**
     * Local only: the card link this card was last hung at (ImageHashFragment).
     */
    @Column(name = "HangedAt")
    private String hangedAt;

    public void setHangedAt(String hangedAt) {
        this.hangedAt = hangedAt;
    }

    /**
     * Name and Surname joined by a space and trimmed; null when both are empty.
     */
    public String getFullName() {
        // Name "A" with a null surname gives "A". Both null trims to "", which returns null.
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "Surname")
    private String surname;

    public String getSurname() {
        return surname;
    }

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

    public void setLinkedin(String linkedin) {
        this.linkedin = linkedin;
    }

    @Column(name = "Google")
    private String google;

    public void setGoogle(String google) {
        this.google = google;
    }

    @Column(name = "Vkontakte")
    private String vkontakte;

    public void setVkontakte(String vkontakte) {
        this.vkontakte = vkontakte;
    }

    @Column(name = "Draugiem")
    private String draugiem;

    public void setDraugiem(String draugiem) {
        this.draugiem = draugiem;
    }
}
