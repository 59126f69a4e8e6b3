/*
 * Stand-in for the routers on the network (devices, not rebuilt here). Sends each device's MNDP
 * announcement to UDP port 5678 on this machine every 2 seconds, 60 times, then stops.
 *
 *   java stubs/RouterStub.java stubs/routers.txt
 *   java stubs/RouterStub.java 4C:5E:0C:12:34:56,core,192.0.2.10 ...
 *
 * A device is MAC,identity,IPv4: one to an argument, or one to a line of a file ('#' starts a comment).
 */
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class RouterStub {

    static final int MNDP_PORT = 5678;
    static final int ROUNDS = 60;
    static final int INTERVAL_MS = 2000;

    public static void main(String[] args) throws Exception {
        List<String[]> devices = new ArrayList<>();
        for (String arg : args) {
            List<String> lines = Files.isRegularFile(Paths.get(arg)) ? Files.readAllLines(Paths.get(arg)) : List.of(arg);
            for (String line : lines) {
                if (!line.isBlank() && !line.startsWith("#")) devices.add(line.trim().split(",", 3));
            }
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int round = 0; round < ROUNDS; round++) {
                for (String[] device : devices) {
                    byte[] data = packet(round, device);
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), MNDP_PORT));
                }
                System.out.println("announced " + devices.size() + " devices, round " + (round + 1) + " of " + ROUNDS);
                Thread.sleep(INTERVAL_MS);
            }
        }
    }

    /** A 4-byte header (zero, then the sequence number), then the MAC (1), identity (5) and IPv4 (17) fields. */
    static byte[] packet(int sequence, String[] device) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0, 0, (byte) (sequence >> 8), (byte) sequence});
        String[] octets = device[0].split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) mac[i] = (byte) Integer.parseInt(octets[i], 16);
        field(out, 1, mac);
        field(out, 5, device[1].getBytes(StandardCharsets.UTF_8));
        field(out, 17, InetAddress.getByName(device[2]).getAddress());
        return out.toByteArray();
    }

    static void field(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(new byte[] {(byte) (type >> 8), (byte) type, (byte) (value.length >> 8), (byte) value.length}, 0, 4);
        out.write(value, 0, value.length);
    }
}
