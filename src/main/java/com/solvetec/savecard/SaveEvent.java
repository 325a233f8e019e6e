package com.solvetec.savecard;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.solvetec.models.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Class SaveEvent - methods for saving Events in Local DB
 * <p>
 * Package - com.solvetec.savecard
 */
public class SaveEvent {

    /**
     * newID - get eventID's from array
     * @param eventArr - Array of events (Event[])
     * @return - all ID's as List
     */
    public static List<String> newID(Event[] eventArr) {
        List<String> eventId = new ArrayList<>();
        // A null event in the array makes getID() throw.
        for(Event event : eventArr){
            eventId.add(event.getID());
        }
        return eventId;
    }

    /**
     * deleteDiff - compares arreyList (contactId and new catListId) and delete missing Events
     * @param contactIdDb arraylist from DB (contactId)
     * @param newId arraylist of news (catListId)
     */
    public static void deleteDiff(List<String> contactIdDb, List<String> newId) {
        // removeAll empties the caller's list down to the IDs that will be deleted.
        contactIdDb.removeAll(newId);
        for(String id : contactIdDb){
            // Unlike card deletes, this has no OwnerID filter, so events are matched by EventID
            // alone.
            new Delete().from(Event.class).where("EventID = ?", id).execute();
        }
    }

    /**
     * eventIdDb - get eventID's from DB
     * @return - all ID's as List
     */
    public static List<String> eventIdDb() {
        List<String> eventId = new ArrayList<>();
        // All events are read regardless of owner, so this list covers every event row in the
        // database.
        List<Event> dbEvents = new Select().from(Event.class).execute();
        for(Event event : dbEvents){
            eventId.add(event.getID());
        }
        return eventId;
    }

}
