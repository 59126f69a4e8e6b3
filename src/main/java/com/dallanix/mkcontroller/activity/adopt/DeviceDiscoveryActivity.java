/*
 * Runs the device-adoption discovery screen: it starts the MNDP discovery controller, shows a
 * search layout, and switches to a pick list once any device has been seen. After that switch, a
 * background loop refreshes the list every 5 seconds. Each pass asks the server for the adoption
 * status of the discovered MACs when any of them is new, and stores the answer in serverMap. The
 * loop then rebuilds dList and the adapter on the UI thread. Tapping a row checks that stored
 * status to either show a toast or open auto adoption. Both paths can also open manual adoption.
 */
package com.dallanix.mkcontroller.activity.adopt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.becon.mkcontroller.mkcontroller.client.MKClientWinboxService;
import com.becon.mkcontroller.mkcontroller.mndp.MKDeviceDiscovery;
import com.becon.mkcontroller.types.MKDeviceDiscoveryTypes;
import com.dallanix.mkcontroller.MKActivity;
import com.dallanix.mkcontroller.R;
import com.dallanix.mkcontroller.controller.MNDPController;
import com.dallanix.mkcontroller.listadapter.DeviceDiscoveryListAdapter;
import com.dallanix.mkcontroller.service.MKAppParamService;
import com.dallanix.mkcontroller.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDiscoveryActivity extends MKActivity {

    private List<MKDeviceDiscovery> dList;
    private RelativeLayout rlManualSearch;
    private RelativeLayout rlManualPick;
    private ListView listView;
    private Map<String,Integer> serverMap;

    private boolean skipWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.device_discovery_search_layout);

        // skipWait becomes true when the extras hold any non-null value under "skipWait", whatever
        // that value is. If there are no extras, getExtras returns null and the resulting
        // exception is caught, so skipWait stays false.
        this.skipWait = false;

        try {
            Bundle bndle = getIntent().getExtras();
            if(bndle.get("skipWait") != null) {
                this.skipWait = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlManualSearch = findViewById(R.id.deviceDiscoverySearchManualLayout);

        rlManualSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                manual();
            }
        });

        // Discovery is started before the wait so that devices can accumulate while the search
        // layout is shown.
        if(!MNDPController.getInstance().isRunning()) {
            MNDPController.getInstance().start();
        }

        // Waiting happens off the UI thread, and the 5-second pause is skipped when skipWait is
        // set. checkRedirect is posted back to the UI thread because it may replace the content
        // view.
        ThreadUtil.run(()-> {
            if(!this.skipWait) {
                ThreadUtil.sleepInSeconds(5);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceDiscoveryActivity.this.checkRedirect();
                }
            });
        });
    }

    public void openList() {
        // Replacing the content view drops the search layout, so rlManualSearch is no longer on
        // screen and its manual link is replaced by rlManualPick.
        this.setContentView(R.layout.device_discovery_pick_layout);

        TextView titleText = findViewById(R.id.navigationBarTitleText);
        ImageView titleImage = findViewById(R.id.navigationBarTitleImage);

        titleText.setText(getResources().getString(R.string.device_adopting));
        titleImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        rlManualPick = findViewById(R.id.deviceDiscoveryPickManualLayout);

        rlManualPick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                manual();
            }
        });

        listView = findViewById(R.id.deviceDiscoveryPickListview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("setOnItemClickListener click");
                try {
                    // position indexes dList directly. This works because the adapter is always
                    // built from the same dList instance on the UI thread, where this click also
                    // runs.
                    MKDeviceDiscovery cDevice =  dList.get(position);

                    if(cDevice == null) return;

                    openAutoAdopt(cDevice);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        updateListview();
    }

    public void updateListview() {
        // Runs off the UI thread because loadDiscovery makes a network call. Each pass schedules
        // another pass 5 seconds later, until the screen is destroyed.
        ThreadUtil.run(new Runnable() {
            public void run() {
                try {
                    if (!MNDPController.getInstance().isRunning()) {
                        MNDPController.getInstance().start();
                    }
                } catch (Exception e) { e.printStackTrace(); }

                MNDPController controller = MNDPController.getInstance();

                // statusKnown is false when there is no status map yet, or when any discovered MAC
                // has no entry in it. In that case statuses are reloaded for every MAC, not only
                // the new ones. For example, if serverMap has A and B and discovery has A, B and
                // C, the request is [A, B, C].
                boolean statusKnown = true;

                if(serverMap == null) {
                    statusKnown = false;
                } else {
                    for (String item : controller.getMacDiscoveryMap().keySet()) {
                        if(!serverMap.containsKey(item)) {
                            statusKnown = false;
                        }
                    }
                }

                if(!statusKnown) {
                    List<String> loadList = new ArrayList<String>();
                    for (String item : controller.getMacDiscoveryMap().keySet()) {
                        loadList.add(item);
                    }
                    loadDiscovery(loadList);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceDiscoveryActivity.this.dList = new ArrayList<MKDeviceDiscovery>();
                        for (String item : controller.getMacDiscoveryMap().keySet()) {
                            MKDeviceDiscovery cDevice = controller.getMacDiscoveryMap().get(item);

                            if(cDevice != null && !cDevice.getIp().isEmpty() && !cDevice.getIp().equals("0.0.0.0")) {
                                DeviceDiscoveryActivity.this.dList.add(cDevice);
                            }
                        }

                        listView.setAdapter(new DeviceDiscoveryListAdapter(DeviceDiscoveryActivity.this,R.layout.device_discovery_listadapter, dList,serverMap));
                    }
                });

                // poll again after a short delay
                ThreadUtil.run(()-> {
                    ThreadUtil.sleepInSeconds(5);

                    // The isDestroyed check is what ends the 5-second polling chain once the
                    // screen is gone.
                    if(!isDestroyed()) updateListview();
                });
            }
        });

    }

    /**
     * Runs on the background polling thread and performs a network call. An empty or null list
     * stores an empty map without a request, so with no devices the next pass sees every status as
     * known. If the request throws, serverMap keeps its previous value (possibly null), so a later
     * pass tries again.
     */
    public void loadDiscovery(List<String> items) {
        if(items == null || items.isEmpty()) {
            this.serverMap = new HashMap<String, Integer>();
            return;
        }

        MKClientWinboxService serv = new MKClientWinboxService(MKAppParamService.getApi());


        try {
            this.serverMap = serv.getDiscoveryStatus(MKAppParamService.getAccessToken(),items);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void manual() {
        // Opens manual adoption without finishing this screen, so the user returns to discovery
        // afterwards.
        Intent i = new Intent(this, DeviceAdoptCreateActivity.class);
        startActivity(i);
    }

    /**
     * Opens the list once at least one device is known; otherwise it checks again every 5 seconds,
     * always on the UI thread, until the screen is destroyed.
     */
    public void checkRedirect() {
        // Guards against opening the list after the user has already left during the 5-second
        // wait.
        if(isDestroyed()) return;
        Map<String,MKDeviceDiscovery> macmap = MNDPController.getInstance().getMacDiscoveryMap();

        // A null or empty map schedules another check 5 seconds later on a background thread,
        // which posts back to the UI thread.
        if(macmap != null && !macmap.isEmpty()) {
            openList();
        } else {
            ThreadUtil.run(()-> {
                ThreadUtil.sleepInSeconds(5);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceDiscoveryActivity.this.checkRedirect();
                    }
                });
            });
        }
    }

    /**
     * A MAC with no server status (or no status map yet) goes to auto adoption, the same as any
     * status other than ADOPTED or MANAGED_BY_OTHERS.
     */
    public void openAutoAdopt(MKDeviceDiscovery cDevice) {
        String cmac = cDevice.getMacAddress();
        if(serverMap != null && serverMap.containsKey(cmac)) {
            // The map value is an Integer unboxed to int and compared with each type's getType()
            // code. ADOPTED and MANAGED_BY_OTHERS only show a toast and keep the user on the list.
            int status = serverMap.get(cmac);
            if(status == MKDeviceDiscoveryTypes.ADOPTED.getType()) {
                Toast.makeText(this, getResources().getString(R.string.device_adopted_already), Toast.LENGTH_LONG).show();
            } else if (status == MKDeviceDiscoveryTypes.MANAGED_BY_OTHERS.getType()) {
                Toast.makeText(this, getResources().getString(R.string.device_managed_by_others), Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(DeviceDiscoveryActivity.this, DeviceAdoptAutoActivity.class);
                // The device's IP and MAC are passed to the auto-adoption screen under the keys
                // "ip" and "mac".
                i.putExtra("ip", cDevice.getIp());
                i.putExtra("mac", cDevice.getMacAddress());
                startActivity(i);
            }
        } else {
            Intent i = new Intent(DeviceDiscoveryActivity.this, DeviceAdoptAutoActivity.class);
            i.putExtra("ip", cDevice.getIp());
            i.putExtra("mac", cDevice.getMacAddress());
            startActivity(i);
        }
    }
}
