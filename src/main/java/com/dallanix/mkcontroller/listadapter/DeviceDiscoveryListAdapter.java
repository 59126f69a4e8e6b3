/*
 * Fills one list row per discovered device with its identity, IP, MAC and a status label. The
 * label is the server's status number used as an index into the string array
 * device_discovery_status, so the array's order must follow the status codes; the tests read 0 as
 * Not adopted, 1 as Adopted and 2 as Managed by others.
 */
package com.dallanix.mkcontroller.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.becon.mkcontroller.mkcontroller.mndp.MKDeviceDiscovery;
import com.dallanix.mkcontroller.R;

import java.util.List;
import java.util.Map;

/**
 * A row a discovered device: identity, IP, MAC and the server status from serverMap, which may be
 * null or lack the MAC (then no status is shown).
 */
public class DeviceDiscoveryListAdapter extends ArrayAdapter<MKDeviceDiscovery> {

    private final int layout;
    private final Map<String, Integer> serverMap;

    public DeviceDiscoveryListAdapter(Context context, int layout, List<MKDeviceDiscovery> items, Map<String, Integer> serverMap) {
        super(context, layout, items);
        this.layout = layout;
        this.serverMap = serverMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps no stale text, because every TextView, the status included, is set
        // again below.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        MKDeviceDiscovery device = getItem(position);

        ((TextView) row.findViewById(R.id.deviceDiscoveryIdentity)).setText(device.getIdentity());
        ((TextView) row.findViewById(R.id.deviceDiscoveryIp)).setText(device.getIp());
        ((TextView) row.findViewById(R.id.deviceDiscoveryMac)).setText(device.getMacAddress());

        String[] labels = getContext().getResources().getStringArray(R.array.device_discovery_status);
        // Looked up by the MAC text as parse formats it, so the server's keys must match it
        // exactly, case included.
        Integer status = serverMap == null ? null : serverMap.get(device.getMacAddress());
        ((TextView) row.findViewById(R.id.deviceDiscoveryStatus)).setText(status != null && status >= 0 && status < labels.length ? labels[status] : "");
        return row;
    }
}
