/*
 * Stand-in for the game's server: a small HTTP server on this machine that takes the purchase
 * reports. It refuses one without a purchase token (400) or with a token already recorded (409),
 * and otherwise records it and answers the recorded purchase as JSON.
 */
package gameserver;

import com.google.gson.Gson;
import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;
import com.brimevia.gameservice.service.tbc.response.TbcPurchaseResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class GameServer {

    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();

    /** Starts the server; port 0 takes a free one. */
    public GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/purchase", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Gson gson = new Gson();
                TbcPurchaseReq req = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), "UTF-8"), TbcPurchaseReq.class);
                byte[] body = new byte[0];
                int status;
                if (req == null || req.purchaseToken == null || req.purchaseToken.isEmpty()) {
                    status = 400;
                } else if (!tokens.add(req.purchaseToken)) {
                    status = 409;
                } else {
                    TbcPurchaseResp resp = new TbcPurchaseResp();
                    String query = exchange.getRequestURI().getRawQuery();
                    resp.userId = URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
                    resp.purchase = req;
                    body = gson.toJson(resp).getBytes("UTF-8");
                    status = 200;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /** The address for MobileSDK.init. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
