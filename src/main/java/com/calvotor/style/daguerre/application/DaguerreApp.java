/*
 * Publishes the running Application in a static field read by getInstance, then prepares storage
 * paths; getInstance returns null before onCreate runs.
 */
package com.calvotor.style.daguerre.application;

import android.app.Application;

import com.calvotor.style.daguerre.common.Directories;

public class DaguerreApp extends Application {
    private static DaguerreApp app;

    public static DaguerreApp getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Directories.init(this);
    }
}
