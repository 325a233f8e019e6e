package com.solvetec.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Local-only table with no Gson annotations, so rows are built in code rather than parsed from
 * JSON.
 */
@Table(name = "EventsImGoing")
public class EventsImGoing extends Model{

    /**
     * Not indexed, unlike Event's EventID, so lookups by event id here scan the table.
     */
    @Column(name = "EventID")
    private String eventId;

    @Column(name = "UserId")
    private int userId;

    @Column(name = "EventLink")
    private String eventLink;

    /**
     * checkedIn, ignored and accepted are independent flags. Nothing in this class stops more than
     * one of them being true at once.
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

    public void setEventID(String adr) {
        eventId = adr;
    }

    public String getEventLink() {
        return eventLink;
    }

    public void setEventLink(String adr) {
        eventLink = adr;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int adr) {
        userId = adr;
    }

    public boolean getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean adr) {
        checkedIn = adr;
    }

    public boolean getIgnored() {
        return ignored;
    }

    public void setIgnored(boolean adr) {
        ignored = adr;
    }

    public boolean getAccepted() {
        return accepted;
    }

    public void setAccepted(boolean adr) {
        accepted = adr;
    }
}
