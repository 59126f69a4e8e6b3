/*
 * Posts the JSON {accessToken, macs} to the controller server and returns each MAC's status code,
 * or throws an ApplicationException built from the error body. The only state is the base address,
 * and each call opens and drops its own connection.
 */
package com.becon.mkcontroller.mkcontroller.client;

import com.dallanix.mkcontroller.common.ApplicationError;
import com.dallanix.mkcontroller.common.ApplicationException;
import com.dallanix.mkcontroller.common.JsonHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the controller server's API at the given base address.
 */
public class MKClientWinboxService {

    public static final String DISCOVERY_STATUS_PATH = "/discovery/status";

    /**
     * Joined to paths by plain concatenation, so a trailing slash here doubles the slash in the
     * URL.
     */
    private final String api;

    public MKClientWinboxService(String api) {
        this.api = api;
    }

    /**
     * Asks which of the MACs are adopted; gives MAC to MKDeviceDiscoveryTypes value. A reply that
     * is not 2xx throws ApplicationException with the server's ApplicationError.
     */
    public Map<String, Integer> getDiscoveryStatus(String accessToken, List<String> macs) throws IOException {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("accessToken", accessToken);
        request.put("macs", macs);

        HttpURLConnection conn = (HttpURLConnection) new URL(api + DISCOVERY_STATUS_PATH).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body must be written and closed before getResponseCode, which waits for the
            // reply.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JsonHelper.toJsonStore(request).getBytes(StandardCharsets.UTF_8));
            }

            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            String reply;
            // For an error code getInputStream throws, so the error body is read from
            // getErrorStream instead.
            try (InputStream in = ok ? conn.getInputStream() : conn.getErrorStream()) {
                reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (!ok) {
                throw new ApplicationException(JsonHelper.<ApplicationError>fromJson(reply, ApplicationError.class));
            }
            // Values are read as Integer, e.g. the reply {"4C:5E:0C:00:00:01":1} gives that MAC 1.
            return JsonHelper.fromJson(reply, JsonHelper._int_map_type);
        } finally {
            conn.disconnect();
        }
    }
}
