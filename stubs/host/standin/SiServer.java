package standin;

import com.sun.net.httpserver.HttpExchange;

import java.security.KeyPair;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.json.JSONObject;

/**
 * Stand-in for the social-security server on 127.0.0.1. Its requests are enveloped to the real
 * root certificate, whose key nobody here has, so it cannot read them: it checks that inputString
 * is a well-formed PKCS#7 enveloped message (and signData, for sdkCallAction, a PKCS#7 signed one)
 * and answers by action: caCertApplyAction code 1 with a certBuf it issues for a key pair of its
 * own, sdkCallAction code 1 with a fresh token. A malformed post gets code -1 and a message.
 */
public class SiServer extends LocalServer {
    public static final int PORT = 18086;
    private final StandInCa ca = new StandInCa("Stand-in social-security CA");
    public final AtomicInteger calls = new AtomicInteger();

    public SiServer() throws Exception {
        super(PORT);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String action = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> post = form(body(exchange));
        JSONObject answer = new JSONObject();
        try {
            new CMSEnvelopedData(Base64.getMimeDecoder().decode(post.get("inputString")));
            if (action.equals("caCertApplyAction")) {
                KeyPair keys = StandInCa.newKeyPair(1024);
                answer.put("certBuf", StandInCa.base64(ca.issue(new X500Principal("CN=social security user"), keys.getPublic(), 365)));
            } else if (action.equals("sdkCallAction")) {
                new CMSSignedData(Base64.getMimeDecoder().decode(post.get("signData")));
                answer.put("token", UUID.randomUUID().toString());
            } else {
                reply(exchange, 404, "text/plain", "no action " + action);
                return;
            }
            answer.put("code", "1");
            calls.incrementAndGet();
        } catch (Exception e) {
            answer.put("code", "-1");
            answer.put("message", "请求格式错误");
        }
        reply(exchange, 200, "application/json", answer.toString());
    }
}
