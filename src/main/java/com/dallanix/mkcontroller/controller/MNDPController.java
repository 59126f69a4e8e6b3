package com.dallanix.mkcontroller.controller;

import com.becon.mkcontroller.mkcontroller.mndp.MKDeviceDiscovery;
import com.dallanix.mkcontroller.util.ThreadUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MNDP discovery: listens for the packets that devices send to UDP port 5678 and keeps the latest
 * one of each MAC address.
 */
public class MNDPController {

    public static final int MNDP_PORT = 5678;

    private static final MNDPController instance = new MNDPController();

    private final Map<String, MKDeviceDiscovery> macDiscoveryMap = new ConcurrentHashMap<String, MKDeviceDiscovery>();
    private volatile boolean running;

    public static MNDPController getInstance() {
        return instance;
    }

    public boolean isRunning() {
        return running;
    }

    public Map<String, MKDeviceDiscovery> getMacDiscoveryMap() {
        return macDiscoveryMap;
    }

    /**
     * Listens on all interfaces on a background thread until the socket fails; isRunning() is
     * true from this call until then.
     */
    public synchronized void start() {
        if (running) return;
        running = true;

        ThreadUtil.run(() -> {
            try (DatagramSocket socket = new DatagramSocket(MNDP_PORT)) {
                byte[] buffer = new byte[1500];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    MKDeviceDiscovery device = MKDeviceDiscovery.parse(packet.getData(), packet.getLength());
                    if (device != null) {
                        macDiscoveryMap.put(device.getMacAddress(), device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                running = false;
            }
        });
    }
}
