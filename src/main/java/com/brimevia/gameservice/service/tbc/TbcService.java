/*
 * Sends one purchase report to the game server and answers a Callback with the server's reply.
 * Each purchase call starts its own thread. That thread POSTs the request as Gson JSON to
 * serverUrl + "/purchase", with the user id in the query, and reads a 2xx body back as
 * TbcPurchaseResp. It then posts to the main looper, so the callback always runs on the main
 * thread. A non-2xx status reaches the callback as an ActionException holding the HTTP status, and
 * an IOException as one holding NO_CONNECTION.
 */
package com.brimevia.gameservice.service.tbc;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.brimevia.gameservice.base.Callback;
import com.brimevia.gameservice.network.ActionException;
import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;
import com.brimevia.gameservice.service.tbc.response.TbcPurchaseResp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports purchases to the game server.
 */
public class TbcService {

    /** The code an exception carries when the server can't be reached. */
    public static final int NO_CONNECTION = -1;

    private final String serverUrl;

    public TbcService(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Posts the request as JSON off the main thread; the callback is answered on the main thread.
     */
    public void purchase(final String userId, final TbcPurchaseReq req, final Callback<TbcPurchaseResp> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TbcPurchaseResp resp = null;
                int status = NO_CONNECTION;
                try {
                    Gson gson = new Gson();
                    // The user id is URL-encoded, and a null id becomes the text "null" through
                    // String.valueOf.
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/purchase?userId="
                            + URLEncoder.encode(String.valueOf(userId), "UTF-8")).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(gson.toJson(req).getBytes("UTF-8"));
                    out.close();
                    // getResponseCode returns error statuses such as 409 without throwing, so they
                    // keep their number; only a failed connection or stream lands in the catch.
                    status = connection.getResponseCode();
                    // Integer division accepts any 2xx: 201 / 100 is 2, while 409 / 100 is 4. A
                    // 409 therefore leaves resp null, and the callback gets ActionException(409).
                    // getInputStream is only read here because it throws for error statuses.
                    if (status / 100 == 2) {
                        resp = gson.fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"), TbcPurchaseResp.class);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    status = NO_CONNECTION;
                }
                // Copied into finals for the inner Runnable. A 2xx with an empty body also leaves
                // answer null, because Gson gives null at end of input, so the callback gets an
                // exception carrying that 2xx code.
                final TbcPurchaseResp answer = resp;
                final int code = status;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            callback.handle(answer);
                        } else {
                            callback.exception(new ActionException(code));
                        }
                    }
                });
            }
        }).start();
    }
}
