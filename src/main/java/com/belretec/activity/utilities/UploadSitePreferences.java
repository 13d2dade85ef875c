/*
 * Keeps maps in the app's default SharedPreferences as Gson JSON text, under a key the caller
 * supplies. Each getter parses the text that the matching setter wrote, one map with String values
 * and one with Boolean values. Both kinds share one store, so they need different keys.
 */
package com.belretec.activity.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class UploadSitePreferences {
    public static HashMap<String, String> getSiteMap(Context context, String preferenceName) {
        SharedPreferences prefObj = PreferenceManager.getDefaultSharedPreferences(context);
        // If nothing is stored under the key, json is null and Gson returns null, so callers get
        // null rather than an empty map.
        String json = prefObj.getString(preferenceName, null);

        // The anonymous TypeToken subclass keeps the generic map type, so Gson knows the keys and
        // values are strings.
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    public static void setSiteMap(Context context, HashMap<String, String> siteAccessTokenMAp, String preferenceName) {
        SharedPreferences prefObj = PreferenceManager.getDefaultSharedPreferences(context);
        // apply stores the value in memory at once and writes it to disk in the background.
        prefObj.edit().putString(preferenceName, new Gson().toJson(siteAccessTokenMAp)).apply();
    }

    public static void deletePreference(Context context, String preferenceName) {
        SharedPreferences prefObj = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously and blocks until the removal is saved.
        prefObj.edit().remove(preferenceName).commit();
    }

    public static HashMap<String, Boolean> getSiteAutoSyncMap(Context context, String preferenceName) {
        SharedPreferences prefObj = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefObj.getString(preferenceName, null);

        // The same TypeToken pattern applies, so JSON true or false values come back as Boolean.
        return new Gson().fromJson(json, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }

    public static void setSiteAutoSyncMap(Context context, HashMap<String, Boolean> siteAutoSyncMap, String preferenceName) {
        SharedPreferences prefObj = PreferenceManager.getDefaultSharedPreferences(context);
        prefObj.edit().putString(preferenceName, new Gson().toJson(siteAutoSyncMap)).apply();
    }
}
