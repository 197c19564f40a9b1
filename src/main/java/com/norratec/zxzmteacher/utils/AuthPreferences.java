/*
 * Stores an account and a token as strings in the private preferences file "yzjyNIM" through
 * static methods that share one saved context. setContext must run before any save or get, because
 * getSharedPreferences dereferences that context and throws NullPointerException while it is still
 * null.
 */
package com.norratec.zxzmteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences的数据缓存类
 */

public class AuthPreferences {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Keeps the application context, so a passed activity is not held by this static field.
        AuthPreferences.context = context.getApplicationContext();
    }
    private static final String KEY_USER_ACCOUNT = "accountNIM";
    private static final String KEY_USER_TOKEN = "tokenNIM";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes to disk synchronously, so the value is stored before the call returns.
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null when the key has never been saved.
        return getSharedPreferences().getString(key, null);
    }

    static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences("yzjyNIM", Context.MODE_PRIVATE);
    } 
}
