/*
 * Checks MKDeviceDiscovery.parse on packets made by packet(), which DeviceDiscoveryActivityTest
 * also uses to build the announcements it sends.
 */
package com.becon.mkcontroller.mkcontroller.mndp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MKDeviceDiscoveryTest {

    /** An MNDP packet: the header, then each (type, value) pair as a field. */
    public static byte[] packet(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Four zero bytes as the header, which parse skips without reading.
        out.writeBytes(new byte[4]);
        for (int i = 0; i < fields.length; i += 2) {
            byte[] value = (byte[]) fields[i + 1];
            int type = (Integer) fields[i];
            // Type and length as two big-endian bytes each, as parse reads them.
            out.writeBytes(new byte[] {(byte) (type >> 8), (byte) type, (byte) (value.length >> 8), (byte) value.length});
            out.writeBytes(value);
        }
        return out.toByteArray();
    }

    public static final byte[] MAC = {0x4C, 0x5E, 0x0C, 0x12, 0x34, 0x56};

    @Test
    public void readsPacketFields() {
        // The leading type-7 field is unknown to parse and is stepped over by its length; (byte)
        // 192 is negative in Java, but parse masks it back to 192.
        byte[] data = packet(7, "7.1".getBytes(), 1, MAC, 5, "core".getBytes(), 17, new byte[] {(byte) 192, 0, 2, 7});
        MKDeviceDiscovery device = MKDeviceDiscovery.parse(data, data.length);
        assertEquals("4C:5E:0C:12:34:56", device.getMacAddress());
        assertEquals("core", device.getIdentity());
        assertEquals("192.0.2.7", device.getIp());

        data = packet(1, MAC, 5, "core".getBytes());
        assertEquals("", MKDeviceDiscovery.parse(data, data.length).getIp());

        data = packet(5, "core".getBytes(), 17, new byte[] {(byte) 192, 0, 2, 7});
        // Identity and IP without a MAC still give null.
        assertNull(MKDeviceDiscovery.parse(data, data.length));
    }
}
