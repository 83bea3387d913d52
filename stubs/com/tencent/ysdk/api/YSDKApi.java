/*
 * The recorded platform stays null until login runs.
 */
package com.tencent.ysdk.api;

import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Stand-in for the login SDK; the sign-in service is not rebuilt. login() only records and logs
 * the platform asked for.
 */
public class YSDKApi {
    public static ePlatform lastLoginPlatform;

    public static void login(ePlatform platform) {
        Log.d("YSDKApi", "login: " + platform);
        lastLoginPlatform = platform;
    }
}
