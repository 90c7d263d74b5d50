package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the portal's token and update server on 127.0.0.1, on the ports AC_Main's URLs
 * name: 8680 gives a bearer token at /token for a client-credentials post with the Basic
 * credentials the app sends, and refuses others; 8780 answers a caller with such a token with the
 * version it was started with at /api/VersionUpdate/GetVersionUpdate, and serves that APK.
 */
public class PortalServer {
    public static final String CLIENT_CREDENTIALS = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
    public static final byte[] APK = "stand-in APK".getBytes();
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final LocalServer tokenServer;
    private final LocalServer updateServer;

    public PortalServer(int versionCode, String versionName) throws IOException {
        tokenServer = new LocalServer(8680) {
            @Override
            protected void handle(HttpExchange exchange) throws Exception {
                String basic = "Basic " + Base64.getEncoder().encodeToString(CLIENT_CREDENTIALS.getBytes());
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (!exchange.getRequestURI().getPath().equals("/token") || auth == null || !basic.equals(auth.trim())
                        || !"client_credentials".equals(form(body(exchange)).get("grant_type"))) {
                    reply(exchange, 401, "application/json", "{\"error\":\"invalid_client\"}");
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, "application/json", new JSONObject().put("access_token", token)
                        .put("token_type", "bearer").put("expires_in", 7200).toString());
            }
        };
        updateServer = new LocalServer(8780) {
            @Override
            protected void handle(HttpExchange exchange) throws Exception {
                String auth = exchange.getRequestHeaders().getFirst("authorization");
                if (auth == null || !tokens.contains(auth.replaceFirst("(?i)^bearer ", "").trim())) {
                    reply(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
                } else if (exchange.getRequestURI().getPath().equals("/app.apk")) {
                    reply(exchange, 200, "application/vnd.android.package-archive", APK);
                } else {
                    reply(exchange, 200, "application/json", new JSONObject().put("versionCode", versionCode)
                            .put("versionName", versionName).put("apkUrl", url() + "app.apk").toString());
                }
            }
        };
    }

    public void stop() {
        tokenServer.stop();
        updateServer.stop();
    }
}
