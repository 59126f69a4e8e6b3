/*
 * Stand-in for the controller server (a server that can't be had here). Answers the app's
 * discovery status requests on this machine from a data file of accounts' tokens and adopted devices.
 *
 *   java stubs/ControllerServerStub.java stubs/controller-data.txt [port, default 8090]
 *
 * The data file, one entry a line ('#' starts a comment):
 *   token <access token> <account>
 *   device <MAC> <account that adopted it>
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ControllerServerStub {

    static final int NOT_ADOPTED = 0, ADOPTED = 1, MANAGED_BY_OTHERS = 2;

    public static void main(String[] args) throws Exception {
        Map<String, String> accountOfToken = new HashMap<>();
        Map<String, String> ownerOfMac = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length == 3 && entry[0].equals("token")) accountOfToken.put(entry[1], entry[2]);
            if (entry.length == 3 && entry[0].equals("device")) ownerOfMac.put(entry[1].toUpperCase(), entry[2]);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/discovery/status", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher token = Pattern.compile("\"accessToken\"\\s*:\\s*\"([^\"]*)\"").matcher(request);
            String account = token.find() ? accountOfToken.get(token.group(1)) : null;

            int code = 401;
            String reply = "{\"httpStatus\":401,\"errorClass\":\"Unauthorized\",\"message\":\"Missing or unknown access token\"}";
            if (account != null) {
                StringJoiner status = new StringJoiner(",", "{", "}");
                Matcher macs = Pattern.compile("\"macs\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(request);
                Matcher mac = Pattern.compile("\"([^\"]*)\"").matcher(macs.find() ? macs.group(1) : "");
                while (mac.find()) {
                    String owner = ownerOfMac.get(mac.group(1).toUpperCase());
                    int type = owner == null ? NOT_ADOPTED : owner.equals(account) ? ADOPTED : MANAGED_BY_OTHERS;
                    status.add("\"" + mac.group(1) + "\":" + type);
                }
                code = 200;
                reply = status.toString();
            }
            System.out.println(exchange.getRequestURI() + " " + request + " -> " + code + " " + reply);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("controller server stand-in on http://127.0.0.1:" + port + "/api");
    }
}
