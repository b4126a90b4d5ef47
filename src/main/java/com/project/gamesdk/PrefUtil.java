/*
 * Stores the logged-in user's AuthData as a Gson JSON string in a private SharedPreferences file
 * and mirrors the login state into OneSignal tags. init must run first, because every other method
 * uses the static prefs it assigns.
 */
package com.project.gamesdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.onesignal.OneSignal;

public class PrefUtil {
    private static final String KEY_AUTH_DATA = "1";
    private static SharedPreferences prefs;

    static void init(Context context){
        prefs = context.getSharedPreferences("gamesdk_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null argument is ignored entirely: nothing is stored and no tags change. commit writes
     * synchronously before the tags are sent.
     */
    static void setAuthData(AuthData authData){
        if(authData != null){
            String json = ApiService.GSON.toJson(authData);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_AUTH_DATA, json);
            editor.commit();

            OneSignal.sendTag("playerId", authData.playerId);
            OneSignal.sendTag("username", authData.username);
            OneSignal.sendTag("isGuest", String.valueOf(authData.isGuest));
            OneSignal.sendTag("isLogin", "true");
        }
    }

    @Nullable static AuthData getAuthData(){
        // Returns null when nothing was saved or after clearAuthData. Otherwise it returns a fresh
        // object parsed from the stored JSON.
        String json = prefs.getString(KEY_AUTH_DATA, null);
        if(json != null){
            return ApiService.GSON.fromJson(json, AuthData.class);
        }
        return null;
    }

    static void clearAuthData(){
        SharedPreferences.Editor editor = prefs.edit();
        // Storing null through the editor removes the key, so getAuthData returns null afterwards.
        // Only the isLogin tag is reset; the other tags keep their last values.
        editor.putString(KEY_AUTH_DATA, null);
        editor.commit();
        OneSignal.sendTag("isLogin", "false");
    }
}
