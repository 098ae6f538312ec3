// Stand-in for the web app's login server, which can't be had here: an HTTP server on localhost that
// answers POST /login (form fields account and password). A right pair gets that account's JSON with a
// fresh random token and session id; anything else gets 401.
package loginserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class LoginServer {
    private final HttpServer server;

    /** Starts the server on a free port with the given account to password pairs. */
    public LoginServer(Map<String, String> accounts) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String field : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                String[] pair = field.split("=", 2);
                form.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8"));
            }
            String account = form.get("account");
            if (account == null || !accounts.containsKey(account) || !accounts.get(account).equals(form.get("password"))) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            Map<String, String> user = new HashMap<>();
            user.put("account", account);
            user.put("token", UUID.randomUUID().toString());
            user.put("sessionId", UUID.randomUUID().toString());
            byte[] body = new Gson().toJson(user).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** The web app's address to set so that its login address is this server's. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
