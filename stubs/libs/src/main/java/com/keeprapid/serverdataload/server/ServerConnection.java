// Part of the serverdataload replacement: posts one action to the member server, in the envelope
// of the app's other member requests, through the SDK's HttpClient (a background thread, the reply
// on the main thread), and hands on the answer's error_code and body (code -1 and an empty body
// when the request fails).
package com.keeprapid.serverdataload.server;

import com.meltelio.sdk.ble.keepfit.service.utils.HttpClient;

import org.json.JSONObject;

import java.net.HttpURLConnection;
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

    static void post(String url, String action, JSONObject body, final Reply reply) {
        JSONObject request = new JSONObject();
        try {
            request.put("action_cmd", action);
            request.put("seq_id", String.valueOf(System.currentTimeMillis()));
            request.put("version", "1.0");
            request.put("body", body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.post(url, request, new HttpClient.HttpCallback() {
            @Override
            public void onResult(int code, String text) {
                JSONObject answer = new JSONObject();
                if (code == HttpURLConnection.HTTP_OK) {
                    try {
                        JSONObject json = new JSONObject(text);
                        code = json.optInt("error_code", -1);
                        if (json.optJSONObject("body") != null) {
                            answer = json.getJSONObject("body");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        code = -1;
                    }
                }
                reply.onReply(code, answer);
            }
        });
    }
}
