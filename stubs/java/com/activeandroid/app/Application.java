package com.activeandroid.app;

import com.activeandroid.ActiveAndroid;

/**
 * Stand-in for the ActiveAndroid ORM library, written from this app's calls.
 * The application class the manifest names: opens the database when the process starts.
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
