/*
 * Lazily created singleton that reads and writes three ad-counting values in the default
 * SharedPreferences: a repeat counter (default 0), a first-phase counter (default 1) and a flag
 * marking that the first-phase ad was shown (default false). Every method fetches the preferences
 * from the given context. Writes use apply, so they are saved to disk asynchronously, but later
 * reads in the same process see the new value at once.
 */
package com.minetra.admob;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePreAdmobManager {
    public static SharePreAdmobManager instance;

    public static SharePreAdmobManager getInstance() {
        if (instance == null) {
            instance = new SharePreAdmobManager();
        }
        return instance;
    }

    /**
     * Reassigned on every call, so no state carries over between calls through this field.
     */
    private SharedPreferences pref;
    private static final String KEY_VALUE_NUMBER_ADMOB = "KEY_VALUE_NUMBER_ADMOB";
    private static final String KEY_VALUE_NUMBER_ADMOB_FIRST = "KEY_VALUE_NUMBER_ADMOB_FIRST";
    private static final String KEY_VALUE_NUMBER_ADMOB_CHECK = "KEY_VALUE_NUMBER_ADMOB_CHECK";

    public void putAdmobAgain(Context context, int value) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_VALUE_NUMBER_ADMOB, value);
        edit.apply();
    }

    /**
     * Returns 0 when nothing was stored yet, which is why the first repeat cycle takes one call
     * more than later ones.
     */
    public int getAdmobAgain(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_VALUE_NUMBER_ADMOB, 0);
    }

    public void putAdmobFirst(Context context, int value) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_VALUE_NUMBER_ADMOB_FIRST, value);
        edit.apply();
    }

    /**
     * Defaults to 1, so the first-phase count starts at one call.
     */
    public int getAdmobFirst(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getInt(KEY_VALUE_NUMBER_ADMOB_FIRST, 1);
    }

    public void putCheckFirst(Context context, boolean value) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(KEY_VALUE_NUMBER_ADMOB_CHECK, value);
        edit.apply();
    }

    public boolean getCheckFirst(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(KEY_VALUE_NUMBER_ADMOB_CHECK, false);
    }
}
