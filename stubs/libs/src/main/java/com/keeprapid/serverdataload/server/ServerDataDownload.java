// Replacement for the serverdataload library's ServerDataDownload: downloads a member's key,
// member record and fitness data from the member server (see ServerConnection) and calls the
// listener on the main thread with what came back. Action ids: "0" key, "1" member, "100" fitness.
package com.keeprapid.serverdataload.server;

import android.content.Context;

import com.keeprapid.serverdataload.model.Key;
import com.keeprapid.serverdataload.util.OrmUtil;

import org.json.JSONObject;

public class ServerDataDownload {
    private String tid;
    private String vid;
    private String mid;
    private JSONObject param;
    private OnDownloadListener listener;

    public interface OnDownloadListener {
        boolean onDownload(String actionId, Key key, JSONObject value);

        void afterDownload(String actionId, int code, JSONObject result);
    }

    public ServerDataDownload(Context context) {
    }

    public ServerDataDownload setId(String tid, String vid, String mid) {
        this.tid = tid;
        this.vid = vid;
        this.mid = mid;
        return this;
    }

    public ServerDataDownload setDownloadParam(JSONObject param) {
        this.param = param;
        return this;
    }

    public ServerDataDownload setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Stores the server's member version in the Key of the upper-case member id. */
    public void downloadKey() {
        ServerConnection.post(ServerConnection.MEMBER_URL, "download_key", body(), new ServerConnection.Reply() {
            @Override
            public void onReply(int code, JSONObject result) {
                if (code == 200) {
                    Key key = OrmUtil.getKey(mid.toUpperCase());
                    key.member = result.optInt("member");
                    OrmUtil.updateObject(key);
                }
                listener.afterDownload("0", code, result);
            }
        });
    }

    public void downloadMember() {
        download(ServerConnection.MEMBER_URL, "download_member", "1");
    }

    public void downloadFitness() {
        download(ServerConnection.DATA_URL, "download_fitness", "100");
    }

    private void download(String url, String action, final String actionId) {
        ServerConnection.post(url, action, body(), new ServerConnection.Reply() {
            @Override
            public void onReply(int code, JSONObject result) {
                if (code == 200) {
                    listener.onDownload(actionId, OrmUtil.getKey(mid.toUpperCase()), result);
                }
                listener.afterDownload(actionId, code, result);
            }
        });
    }

    private JSONObject body() {
        return ServerConnection.requestBody(tid, vid, mid, param);
    }
}
