// Replacement for the serverdataload library's ServerDataUpload: uploads fitness records to the
// member server (see ServerConnection) and calls the listener on the main thread with the ids the
// server stored. Action id "100" (fitness).
package com.keeprapid.serverdataload.server;

import android.content.Context;

import com.keeprapid.serverdataload.model.Key;
import com.keeprapid.serverdataload.util.OrmUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ServerDataUpload {
    private String tid;
    private String vid;
    private String mid;
    private JSONObject param;
    private OnUploadListener listener;

    public interface OnUploadListener {
        boolean onUpload(String actionId, List<String> succKey, Key key);

        void afterUpload(String actionId, int code, JSONObject result);
    }

    public ServerDataUpload(Context context) {
    }

    public ServerDataUpload setId(String tid, String vid, String mid) {
        this.tid = tid;
        this.vid = vid;
        this.mid = mid;
        return this;
    }

    public ServerDataUpload setUploadParam(JSONObject param) {
        this.param = param;
        return this;
    }

    public ServerDataUpload setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
        return this;
    }

    public void uploadFitness() {
        JSONObject body = ServerConnection.requestBody(tid, vid, mid, param);
        ServerConnection.post(ServerConnection.DATA_URL, "upload_fitness", body, new ServerConnection.Reply() {
            @Override
            public void onReply(int code, JSONObject result) {
                if (code == 200) {
                    List<String> succKey = new ArrayList<>();
                    JSONArray ids = result.optJSONArray("succkey");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        succKey.add(ids.optString(i));
                    }
                    listener.onUpload("100", succKey, OrmUtil.getKey(mid.toUpperCase()));
                }
                listener.afterUpload("100", code, result);
            }
        });
    }
}
