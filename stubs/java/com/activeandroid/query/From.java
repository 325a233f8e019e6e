package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * A select or delete on one table. Where clauses are ANDed together and their "?" arguments are
 * bound as parameters (booleans as 1/0, Dates as millis, Models as their row id).
 */
public final class From<T extends Model> {

    private final Class<T> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();
    private String mOrderBy;

    From(Class<T> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Adds a condition; several calls must all hold. */
    public From<T> where(String clause, Object... args) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        for (Object arg : args) {
            mArgs.add(toArg(arg));
        }
        return this;
    }

    /** Sets the ORDER BY term, e.g. "EventStart ASC". */
    public From<T> orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows; for a Delete, deletes them and returns an empty list. */
    public List<T> execute() {
        if (mDelete) {
            ActiveAndroid.getDatabase(mType).delete(TableInfo.getTableName(mType), where(), args());
            return new ArrayList<T>();
        }
        return query(null);
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        SQLiteDatabase db = ActiveAndroid.getDatabase(mType);
        List<T> rows = new ArrayList<T>();
        Cursor cursor = db.query(TableInfo.getTableName(mType), null, where(), args(), null, null, mOrderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add(TableInfo.load(mType, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private String where() {
        return mWhere.length() > 0 ? mWhere.toString() : null;
    }

    private String[] args() {
        return mArgs.toArray(new String[mArgs.size()]);
    }

    private static String toArg(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        }
        if (arg instanceof Model) {
            return String.valueOf(((Model) arg).getId());
        }
        return arg == null ? null : arg.toString();
    }
}
