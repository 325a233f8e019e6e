package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * Base of the stored classes: the @Column fields of a subclass are one row of its @Table, and the
 * row's own "Id" column is the local id (not the server IDs that the models keep in columns).
 */
public abstract class Model {

    /** The local row id; null until the model is saved. Set by TableInfo when a row is loaded. */
    Long mId;

    /** The local row id, or null when the model is not stored. */
    public Long getId() {
        return mId;
    }

    /**
     * Inserts the model, or updates its row when it has an id already. Model-typed columns hold
     * the related row's id: a related model that is not stored yet is saved first.
     * @return the row id (null when the insert failed)
     */
    public Long save() {
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        ContentValues values = TableInfo.toValues(this);
        String table = TableInfo.getTableName(getClass());
        if (mId == null) {
            long id = db.insert(table, null, values);
            // On a failed insert ActiveAndroid keeps -1 as the id; this stub keeps null.
            if (id != -1) {
                mId = id;
            }
        } else {
            db.update(table, values, "Id=?", new String[] {mId.toString()});
        }
        return mId;
    }

    /** Deletes the model's row; the object itself keeps its values. */
    public void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase(getClass())
                    .delete(TableInfo.getTableName(getClass()), "Id=?", new String[] {mId.toString()});
            mId = null;
        }
    }
}
