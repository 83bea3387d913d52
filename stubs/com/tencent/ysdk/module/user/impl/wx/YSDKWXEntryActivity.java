/*
 * Finishes during onCreate, so isFinishing is true after setup.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the login SDK's WeChat entry activity: takes WeChat's callback intent, logs it and
 * finishes.
 */
public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("YSDKWXEntryActivity", "onCreate: " + getIntent());
        finish();
    }
}
