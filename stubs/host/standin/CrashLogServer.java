package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the crash-log upload endpoint: keeps the "json" parameter of each post that
 * Service_UpdateCatchInfo makes and answers 200.
 */
public class CrashLogServer extends LocalServer {
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    public CrashLogServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String json = form(exchange.getRequestURI().getRawQuery()).get("json");
        if (!"POST".equals(exchange.getRequestMethod()) || json == null) {
            reply(exchange, 400, "text/plain", "expected a post with json");
            return;
        }
        uploads.add(json);
        reply(exchange, 200, "text/plain", "ok");
    }
}
