/*
 * One shared instance keeps the Activity passed to onCreate and turns resource names into ids
 * through that Activity's Resources and package. onCreate must run before any lookup, or the
 * lookup hits a null activity.
 */
package com.quicksdk.apiadapter.tencent;

import android.app.Activity;

/**
 * Holds the game's Activity, handed over by the host in onCreate, and looks up resources by name
 * in its package.
 */
public class ActivityAdapter {
    public static final String TAG = "qk.tencent";

    private static final ActivityAdapter instance = new ActivityAdapter();

    private Activity activity;

    public static ActivityAdapter getInstance() {
        return instance;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public int getResource(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Takes the name before the type, the reverse of getResource; an unknown name gives 0.
     */
    public static int getResId(String name, String type) {
        return instance.getResource(type, name);
    }
}
