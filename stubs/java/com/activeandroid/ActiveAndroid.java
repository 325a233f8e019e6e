package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * Keeps the one database of the process. Its name and version come from the manifest meta-data
 * AA_DB_NAME and AA_DB_VERSION; a Model's table is created the first time it is used.
 */
public final class ActiveAndroid {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database for this application. Called again with another application (as each
     * Robolectric test has its own), it opens that application's database instead.
     */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // ActiveAndroid ignores repeated initialize calls; this stub reopens for a new
        // application.
        if (app == sContext) {
            return;
        }
        Bundle meta = null;
        try {
            meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // No manifest entry: the defaults below apply.
        }
        String name = meta != null ? meta.getString("AA_DB_NAME", "Application.db") : "Application.db";
        int version = meta != null ? meta.getInt("AA_DB_VERSION", 1) : 1;
        sContext = app;
        sCreated.clear();
        // ActiveAndroid creates all tables here and runs migrations on upgrade; this stub does
        // neither.
        sHelper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables are created on first use; existing ones are kept.
            }
        };
    }

    /** The open database, with the table of the given Model class created if it was missing. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize() was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (!sCreated.contains(type)) {
            for (String sql : TableInfo.createStatements(type)) {
                db.execSQL(sql);
            }
            sCreated.add(type);
        }
        return db;
    }
}
