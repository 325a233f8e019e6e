/*
 * Records a user's tie to an event in a local-only ActiveAndroid table with no Gson mapping: the
 * event's string ID and link, the numeric user ID, and flags for checked in, ignored and accepted.
 * Rows are built through the setters and persisted with save().
 */
package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "EventsImGoing")
public class EventsImGoing extends Model{

    /**
     * Unlike Event's EventID column, this column is not indexed.
     */
    @Column(name = "EventID")
    private String eventId;

    @Column(name = "UserId")
    private int userId;

    @Column(name = "EventLink")
    private String eventLink;

    /**
     * The three flags are independent booleans and each starts false on a new instance. Nothing
     * here stops more than one from being true.
     */
    @Column(name = "CheckedIn")
    private boolean checkedIn;

    @Column(name = "Ignored")
    private boolean ignored;

    @Column(name = "Accepted")
    private boolean accepted;

    public String getEventID() {
        return eventId;
    }

    public void setEventID(String eventId) {
        this.eventId = eventId;
    }

    public String getEventLink() {
        return eventLink;
    }

    public void setEventLink(String eventLink) {
        this.eventLink = eventLink;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public boolean getIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
