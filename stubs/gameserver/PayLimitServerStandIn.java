package gameserver;

import com.netease.ntunisdk.base.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the game's pay-limit server (a server that can't be had here), on loopback at a
 * free port. It checks the X-Client-Sign header (Crypto over method, path and body with the
 * client key), answers 403 to a bad one, and 404 for a role it was told nothing about; else it
 * answers what it was told for the body's roleid: {"code", "subcode", "status", "data":
 * {"message", "aas_ff_rule"}}.
 */
public class PayLimitServerStandIn {

    private final HttpServer server;

    private final String key;

    private final Map<String, JSONObject> answers = new ConcurrentHashMap<>();

    public volatile String lastBody;

    public PayLimitServerStandIn(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay_limit_v2", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay_limit_v2";
    }

    /** What to answer for a role: 200 lets the order go on; message and rule may be null. */
    public void answer(String roleId, int code, int subcode, String message, String rule) throws Exception {
        JSONObject data = new JSONObject().putOpt("message", message).putOpt("aas_ff_rule", rule);
        answers.put(roleId, new JSONObject().put("code", code).put("subcode", subcode)
                .put("status", code == 200 ? "ok" : "pay limited").put("data", data));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastBody = body;
        int status;
        String answer = "";
        try {
            String sign = Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(exchange.getRequestMethod(),
                    exchange.getRequestURI().toString(), body));
            JSONObject told = answers.get(new JSONObject(body).optString("roleid"));
            if (!sign.equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"))) {
                status = 403;
            } else if (told == null) {
                status = 404;
            } else {
                status = 200;
                answer = told.toString();
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
