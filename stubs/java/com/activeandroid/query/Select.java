package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * Starts a query: {@code new Select().from(Event.class).where("EventID=?", id).executeSingle()}.
 */
public final class Select {

    /** Rows of the given Model class. */
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
