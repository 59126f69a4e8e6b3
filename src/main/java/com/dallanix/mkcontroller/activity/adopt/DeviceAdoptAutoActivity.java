package com.dallanix.mkcontroller.activity.adopt;

import android.os.Bundle;
import android.widget.TextView;

import com.dallanix.mkcontroller.MKActivity;
import com.dallanix.mkcontroller.R;

/**
 * Adoption of a discovered device: shows the "ip" and "mac" that it was opened with.
 */
public class DeviceAdoptAutoActivity extends MKActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_adopt_auto_layout);

        ((TextView) findViewById(R.id.deviceAdoptAutoIp)).setText(getIntent().getStringExtra("ip"));
        ((TextView) findViewById(R.id.deviceAdoptAutoMac)).setText(getIntent().getStringExtra("mac"));
    }
}
