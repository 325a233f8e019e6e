package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * Deletes rows: {@code new Delete().from(Event.class).where("EventID = ?", id).execute()}.
 */
public final class Delete {

    /** Rows of the given Model class; execute() deletes the ones that match. */
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
