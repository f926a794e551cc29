/*
 * Stores and reads string values in the private "status_app" SharedPreferences file, through one
 * editor that the constructor creates and every putPref reuses.
 */
package com.selratix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    Context context;
    int count = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public PrefsStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("status_app", Context.MODE_PRIVATE);
        editor = prefs.edit();

    }

    public String getPref(String key) {
        String result = "";
        // A key that is absent yields an empty string rather than null.
        if (prefs.contains(key)) {
            result = prefs.getString(key, null);
        }
        return result;
    }

    public void putPref(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
