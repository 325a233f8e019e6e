package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One field of a contact's card (Card), from the card's JSON "Fields" list.
 * Stored with the card's server id in ParentId. Type is one of the numbers SaveCard lists
 * (2 name, 3 surname, 4 mobile, 5 phone, 6 e-mail, ...).
 */
@Table(name = "FieldContact")
public class FieldContact extends Model {

    /**
     * ActiveAndroid builds rows through a no-argument constructor, so this must stay.
     */
    public FieldContact() {
        super();
    }

    /**
     * The JSON key "ID" is stored in the unique column "FieldID", so saving the same field again
     * on the next sync replaces the old row. Null for a field not yet sent to the server.
     */
    @Column(name = "FieldID", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("ID")
    @Expose
    private String iD;

    public String getID() {
        return iD;
    }

    /**
     * A null ID never conflicts, since SQLite allows many NULLs in a unique column. A field not
     * yet sent is never replaced by a later save.
     */
    public void setID(String iD) {
        this.iD = iD;
    }

    /**
     * Local only: the server id of the card this field belongs to.
     */
    @Column(name = "ParentId", index = true)
    private String parentId;

    /**
     * Links the row to Card.getID(); rows saved with another value belong to another card.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Column(name = "Type")
    @SerializedName("Type")
    @Expose
    private int type;

    /**
     * A primitive int, so JSON without "Type" reads as 0.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Column(name = "Value")
    @SerializedName("Value")
    @Expose
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
