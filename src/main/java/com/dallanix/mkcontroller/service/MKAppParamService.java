package com.dallanix.mkcontroller.service;

import android.content.Context;

import com.dallanix.mkcontroller.R;

/**
 * The app's parameters: the controller server's address (the string resource server_api) and the
 * access token that sign-in keeps in the SharedPreferences PREFERENCES under ACCESS_TOKEN.
 */
public class MKAppParamService {

    public static final String PREFERENCES = "mkcontroller";
    public static final String ACCESS_TOKEN = "accessToken";

    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static String getApi() {
        return context.getString(R.string.server_api);
    }

    public static String getAccessToken() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(ACCESS_TOKEN, null);
    }
}
