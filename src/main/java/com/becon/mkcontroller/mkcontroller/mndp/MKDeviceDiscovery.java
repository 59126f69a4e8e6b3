package com.becon.mkcontroller.mkcontroller.mndp;

import java.nio.charset.StandardCharsets;

/**
 * One device as its MNDP packet announces it. The packet is a 4-byte header, then fields of
 * 2-byte type, 2-byte length (big-endian) and the value.
 */
public class MKDeviceDiscovery {

    public static final int TYPE_MAC = 1;
    public static final int TYPE_IDENTITY = 5;
    public static final int TYPE_IPV4 = 17;

    private String macAddress;
    private String identity = "";
    private String ip = "";

    /**
     * Reads the first length bytes of data; gives null when the packet has no MAC field. Fields of
     * other types are skipped by their length.
     */
    public static MKDeviceDiscovery parse(byte[] data, int length) {
        MKDeviceDiscovery device = new MKDeviceDiscovery();
        int pos = 4;
        while (pos + 4 <= length) {
            int type = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            int size = ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
            pos += 4;
            if (pos + size > length) break;

            if (type == TYPE_MAC && size == 6) {
                StringBuilder mac = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    mac.append(i == 0 ? "" : ":").append(String.format("%02X", data[pos + i] & 0xff));
                }
                device.macAddress = mac.toString();
            } else if (type == TYPE_IDENTITY) {
                device.identity = new String(data, pos, size, StandardCharsets.UTF_8);
            } else if (type == TYPE_IPV4 && size == 4) {
                device.ip = (data[pos] & 0xff) + "." + (data[pos + 1] & 0xff) + "." + (data[pos + 2] & 0xff) + "." + (data[pos + 3] & 0xff);
            }
            pos += size;
        }
        return device.macAddress == null ? null : device;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getIdentity() {
        return identity;
    }

    public String getIp() {
        return ip;
    }
}
