package com.dallanix.mkcontroller;

import android.app.Activity;
import android.os.Bundle;

import com.dallanix.mkcontroller.service.MKAppParamService;

/**
 * Base class of the app's screens: hands the app's context to MKAppParamService.
 */
public class MKActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MKAppParamService.setContext(getApplicationContext());
    }
}
