package com.dallanix.mkcontroller.activity.adopt;

import com.dallanix.mkcontroller.MKActivity;

/**
 * Manual entry of a device to adopt, titled by its label in the manifest.
 */
public class DeviceAdoptCreateActivity extends MKActivity {
}
