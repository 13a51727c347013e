/*
 * Runs HttpUtil.download for the constructor's URL and file name on a background thread. It then
 * broadcasts an Intent with the given action, carrying the download's returned string in the extra
 * "code".
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * 下載檔案，完成後以廣播送出結果
 */

public class DownloadFile extends AsyncTask<String, String, String> {
    private Activity activity;
    private String url;
    private String filename;
    private String action;

    public DownloadFile(final Activity activity, final String url, final String filename, final String action) {
        this.activity = activity;
        this.url = url;
        this.filename = filename;
        this.action = action;
    }

    @Override
    protected String doInBackground(String... p1)
    {
        return HttpUtil.download(url, filename);
    }

    @Override
    protected void onPostExecute(String result)
    {
        // onPostExecute runs on the main thread, so the broadcast goes out from there through the
        // Activity.
        Intent intent = new Intent(action);
        intent.putExtra("code", result);
        activity.sendBroadcast(intent);
    }
}
