/*
 * Reads the stored login user fresh from shared preferences on every call and decodes it with
 * Gson. isLogin and getLoginUid build on getLoginUser. clear removes the entry, after which both
 * report no user.
 */
package com.maka.user.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import im.maka.wenzy.base.MakaApplicationLike;

/**
 * Keeps the logged-in user: the login page stores it as JSON under "login_user" in the
 * preferences "user".
 */
public class DefaultUserRepo {

    private static final String PREFS = "user";
    private static final String KEY_LOGIN_USER = "login_user";

    public static final DefaultUserRepo instance = new DefaultUserRepo();

    public static DefaultUserRepo getInstance() {
        return instance;
    }

    /**
     * Looked up each time through the application context, so no Activity is held.
     */
    private SharedPreferences prefs() {
        return MakaApplicationLike.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public LoginUser getLoginUser() {
        String json = prefs().getString(KEY_LOGIN_USER, null);
        // Returns null when nothing is stored.
        return json == null ? null : new Gson().fromJson(json, LoginUser.class);
    }

    /**
     * A user is logged in while one with a token is stored.
     */
    public boolean isLogin() {
        LoginUser user = getLoginUser();
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public String getLoginUid() {
        LoginUser user = getLoginUser();
        // Returns an empty string rather than null when there is no user or no uid.
        return user == null || user.getUid() == null ? "" : user.getUid();
    }

    public void clear() {
        prefs().edit().remove(KEY_LOGIN_USER).apply();
    }
}
