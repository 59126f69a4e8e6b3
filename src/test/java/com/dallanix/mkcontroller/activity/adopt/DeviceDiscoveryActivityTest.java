/*
 * Runs DeviceDiscoveryActivity under Robolectric against a local HttpServer that imitates the
 * controller server on server_api's port and path, and against MNDPController's listener, fed by
 * announcements sent over loopback UDP. Each test first announces four routers and waits until
 * discovery holds all four, then stores an access token and builds the screen. MNDPController is
 * one instance per process, and its map outlives each test, while the HTTP server is created and
 * stopped around every test.
 */
package com.dallanix.mkcontroller.activity.adopt;

import static com.becon.mkcontroller.mkcontroller.mndp.MKDeviceDiscoveryTest.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.becon.mkcontroller.mkcontroller.client.MKClientWinboxService;
import com.dallanix.mkcontroller.R;
import com.dallanix.mkcontroller.common.ApplicationException;
import com.dallanix.mkcontroller.common.JsonHelper;
import com.dallanix.mkcontroller.controller.MNDPController;
import com.dallanix.mkcontroller.service.MKAppParamService;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryActivityTest {

    /**
     * MINE is adopted by token-1's account and THEIRS by another account, while FREE is adopted by
     * no one; a fourth router is announced with IP 0.0.0.0.
     */
    static final String MINE = "4C:5E:0C:00:00:01", THEIRS = "4C:5E:0C:00:00:02", FREE = "4C:5E:0C:00:00:03";

    Application app;
    String api;
    HttpServer server;
    AtomicInteger requests = new AtomicInteger();

    /** The controller server: the token's account owns MINE, another account THEIRS. */
    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = app.getString(R.string.server_api);
        // Binds where the app will call, so server_api must name an explicit port on this host.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(api).getPort()), 0);
        // The same path the client builds from the base address plus DISCOVERY_STATUS_PATH.
        server.createContext(URI.create(api).getPath() + MKClientWinboxService.DISCOVERY_STATUS_PATH, exchange -> {
            requests.incrementAndGet();
            Map<String, Object> request = JsonHelper.toMap(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Any token but token-1 gets this error body and status 401.
            String reply = "{\"httpStatus\":401,\"errorClass\":\"Unauthorized\",\"message\":\"Unknown access token\"}";
            if ("token-1".equals(request.get("accessToken"))) {
                // Keeps the request's MAC order, which the string compared in
                // clientGetsStatusOrServerError relies on.
                Map<Object, Integer> status = new LinkedHashMap<>();
                for (Object mac : (List<?>) request.get("macs")) {
                    status.put(mac, mac.equals(MINE) ? 1 : mac.equals(THEIRS) ? 2 : 0);
                }
                reply = JsonHelper.toJsonStore(status);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The code follows the body: 401 for the error body, else 200.
            exchange.sendResponseHeaders(reply.startsWith("{\"httpStatus\"") ? 401 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void clientGetsStatusOrServerError() throws Exception {
        MKClientWinboxService client = new MKClientWinboxService(api);
        assertEquals("{4C:5E:0C:00:00:01=1, 4C:5E:0C:00:00:03=0}", client.getDiscoveryStatus("token-1", Arrays.asList(MINE, FREE)).toString());
        try {
            client.getDiscoveryStatus("wrong", Arrays.asList(MINE));
            fail();
        } catch (ApplicationException e) {
            // The server's message reaches the caller through the thrown exception.
            assertEquals("Unknown access token", e.getErrorMessage());
        }
    }

    @Test
    public void searchesThenListsDevicesWithIp() throws Exception {
        DeviceDiscoveryActivity activity = startDiscovery(new Intent(), "token-1").get();
        // The search view's manual option opens DeviceAdoptCreateActivity.
        activity.findViewById(R.id.deviceDiscoverySearchManualLayout).performClick();
        assertEquals(DeviceAdoptCreateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ListView list = waitForList(activity);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.deviceDiscoveryMac), text(row, R.id.deviceDiscoveryIdentity) + " " + text(row, R.id.deviceDiscoveryIp) + " " + text(row, R.id.deviceDiscoveryStatus));
        }
        assertEquals(3, rows.size());
        assertEquals("mine 192.0.2.1 Adopted", rows.get(MINE));
        assertEquals("theirs 192.0.2.2 Managed by others", rows.get(THEIRS));
        assertEquals("free 192.0.2.3 Not adopted", rows.get(FREE));

        activity.findViewById(R.id.deviceDiscoveryPickManualLayout).performClick();
        assertEquals(DeviceAdoptCreateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navigationBarTitleText).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapToastsOrOpensAdoption() throws Exception {
        DeviceDiscoveryActivity activity = startDiscovery(new Intent().putExtra("skipWait", false), "token-1").get();
        ListView list = waitForList(activity);

        // Tapping an adopted or foreign device only shows a toast; a free one opens adoption.
        tap(list, MINE);
        assertEquals(app.getString(R.string.device_adopted_already), ShadowToast.getTextOfLatestToast());
        tap(list, THEIRS);
        assertEquals(app.getString(R.string.device_managed_by_others), ShadowToast.getTextOfLatestToast());
        tap(list, FREE);
        Intent adopt = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceAdoptAutoActivity.class.getName(), adopt.getComponent().getClassName());

        // The adoption screen is built from the intent the tap sent, so its ip and mac extras are
        // checked as they arrived.
        DeviceAdoptAutoActivity auto = Robolectric.buildActivity(DeviceAdoptAutoActivity.class, adopt).setup().get();
        assertEquals("192.0.2.3", ((TextView) auto.findViewById(R.id.deviceAdoptAutoIp)).getText().toString());
        assertEquals(FREE, ((TextView) auto.findViewById(R.id.deviceAdoptAutoMac)).getText().toString());
    }

    /** A refused token leaves no status, so each poll asks again; once the screen is gone, none may. */
    @Test
    public void pollingEndsWithTheScreen() throws Exception {
        // Token "wrong" is refused, so no status ever arrives and the screen keeps polling.
        ActivityController<DeviceDiscoveryActivity> screen = startDiscovery(new Intent().putExtra("skipWait", true), "wrong");
        waitForList(screen.get());
        screen.pause().stop().destroy();
        int sent = requests.get();
        // Any status request during these six seconds after destroy fails the test.
        Thread.sleep(6000);
        assertEquals(sent, requests.get());
    }

    /** Routers announce themselves until discovery has seen them; then the screen opens as a signed-in user's. */
    ActivityController<DeviceDiscoveryActivity> startDiscovery(Intent intent, String token) throws Exception {
        // start() returns at once when the listener already runs, so only the first test in the
        // process opens the port.
        MNDPController.getInstance().start();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Announces again on every round, because UDP may drop packets or send them before the
            // listener has bound its port.
            waitFor(() -> {
                announce(socket, MINE, "mine", 1);
                announce(socket, THEIRS, "theirs", 2);
                announce(socket, FREE, "free", 3);
                announce(socket, "4C:5E:0C:00:00:04", "unset", 0);
                // The map holds one entry per MAC, so repeated rounds do not grow it past four.
                return MNDPController.getInstance().getMacDiscoveryMap().size() == 4;
            });
        }
        // Written synchronously before the screen is built, so that the screen reads this token;
        // mode 0 is MODE_PRIVATE.
        app.getSharedPreferences(MKAppParamService.PREFERENCES, 0).edit().putString(MKAppParamService.ACCESS_TOKEN, token).commit();
        return Robolectric.buildActivity(DeviceDiscoveryActivity.class, intent).setup();
    }

    static void announce(DatagramSocket socket, String mac, String identity, int host) {
        byte[] macBytes = new byte[6];
        // Reads the two hex digits at offsets 0, 3, ... 15, so "4C:5E:0C:00:00:04" gives 0x4C ...
        // 0x04, and parse prints these back as the same text.
        for (int i = 0; i < 6; i++) macBytes[i] = (byte) Integer.parseInt(mac.substring(i * 3, i * 3 + 2), 16);
        // Host 0 gives the all-zero address, which parse shows as 0.0.0.0.
        byte[] ip = host == 0 ? new byte[4] : new byte[] {(byte) 192, 0, 2, (byte) host};
        byte[] data = packet(1, macBytes, 5, identity.getBytes(StandardCharsets.UTF_8), 17, ip);
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), MNDPController.MNDP_PORT));
        } catch (Exception e) {
            // Unchecked, since announce runs inside a BooleanSupplier, which cannot throw checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }

    static ListView waitForList(DeviceDiscoveryActivity activity) throws Exception {
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.deviceDiscoveryPickListview);
            // The view or its adapter may still be null, so both are checked before the count.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return activity.findViewById(R.id.deviceDiscoveryPickListview);
    }

    static void tap(ListView list, String mac) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.deviceDiscoveryMac).equals(mac)) list.performItemClick(row, i, i);
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Runs the work posted to the main looper, which Robolectric does not run on its own,
            // before each check; 100 checks 100 ms apart give about ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
