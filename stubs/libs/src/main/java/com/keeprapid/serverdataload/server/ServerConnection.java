// Part of the serverdataload replacement: posts one action to the member server on a background
// thread, in the envelope of the app's other member requests, and hands the answer's error_code
// and body to the main thread (code -1 and an empty body when the request fails).
package com.keeprapid.serverdataload.server;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

final class ServerConnection {
    static final String MEMBER_URL = "http://api.service.example:8081/ronaldo-member";
    static final String DATA_URL = "http://api.service.example:8081/ronaldo-dc";

    interface Reply {
        void onReply(int code, JSONObject body);
    }

    private ServerConnection() {
    }

    static JSONObject requestBody(String tid, String vid, String mid, JSONObject param) {
        JSONObject body = new JSONObject();
        try {
            body.put("tid", tid).put("vid", vid).put("memberid", mid);
            if (param != null) {
                for (Iterator<String> it = param.keys(); it.hasNext(); ) {
                    String name = it.next();
                    body.put(name, param.get(name));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    static void post(final String url, final String action, final JSONObject body, final Reply reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                JSONObject answer = new JSONObject();
                try {
                    JSONObject request = new JSONObject();
                    request.put("action_cmd", action);
                    request.put("seq_id", String.valueOf(System.currentTimeMillis()));
                    request.put("version", "1.0");
                    request.put("body", body);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(request.toString().getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            text.write(buf, 0, n);
                        }
                        in.close();
                        JSONObject json = new JSONObject(text.toString("UTF-8"));
                        code = json.optInt("error_code", -1);
                        if (json.optJSONObject("body") != null) {
                            answer = json.getJSONObject("body");
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    code = -1;
                }
                final int resultCode = code;
                final JSONObject result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        reply.onReply(resultCode, result);
                    }
                });
            }
        }).start();
    }
}
