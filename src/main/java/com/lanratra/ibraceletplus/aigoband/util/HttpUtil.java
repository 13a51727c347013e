package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 網路工具: the network state, the parameters of a URL and a file download.
 */
public class HttpUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * The query parameters of url by name; an empty map when it has none or is null.
     */
    public static Map<String, String> getParameter(String url) {
        Map<String, String> parameter = new HashMap<>();
        if (url == null) {
            return parameter;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            return parameter;
        }
        for (String name : uri.getQueryParameterNames()) {
            parameter.put(name, uri.getQueryParameter(name));
        }
        return parameter;
    }

    /**
     * GETs url into the file filename. Returns the HTTP status as text ("200" when the file is
     * saved), or the exception's message when the request fails.
     */
    public static String download(String url, String filename) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return String.valueOf(code);
            }
            File file = new File(filename);
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return String.valueOf(code);
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
