/*
 * Lists the watch faces from cached JSON in a grid and passes the chosen one to the installer
 * screen. onCreate fills dials through loadDials before the adapter and the empty label read it.
 * The click listener copies the dial's file, image, md5 and name fields, plus the shared domain,
 * into the Intent. Each grid cell decodes its preview from the image folder. When no preview is
 * there yet, the cell starts one background download, whose result is saved to that folder and
 * makes the grid redraw.
 */
package com.lanratra.ibraceletplus.aigoband.theme.dup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanratra.ibraceletplus.aigoband.BaseActivity;
import com.lanratra.ibraceletplus.aigoband.R;
import com.lanratra.ibraceletplus.aigoband.main.DupMainActivity;
import com.lanratra.ibraceletplus.aigoband.ota.OtaDialActivity;
import com.lanratra.ibraceletplus.aigoband.util.ImageUtil;
import com.lanratra.ibraceletplus.aigoband.util.SysUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The watch-face market: the dials of the dial JSON that FragmentSetting fetched and cached
 * (running data DIALMARKET_JSON, per product when it holds one), each opening OtaDialActivity to
 * install it. Previews share FragmentSetting's image cache (/JYouPro/dailimgs/<image>.pmg).
 */
public class DialMarketActivity extends BaseActivity {
    /**
     * Filled once by loadDials and only read after that; a grid position indexes it directly.
     */
    private final ArrayList<JSONObject> dials = new ArrayList<>();
    /**
     * URL prefix read from the JSON: a preview URL is this plus the image name, and the installer
     * receives it unchanged.
     */
    private String domain = "";
    private String imageDir = "";
    /** Previews being downloaded, so that a redrawn cell does not fetch again. */
    private final HashSet<String> loading = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_market);
        // Must be set before the adapter runs, since getView and the download task both build file
        // paths from it.
        imageDir = SysUtil.createSDCardDir(this, "/JYouPro/dailimgs");
        loadDials();

        GridView gvDial = findViewById(R.id.gvDial);
        // Decided once, after loadDials, so an empty or unreadable list shows the empty label.
        findViewById(R.id.tvEmpty).setVisibility(dials.isEmpty() ? View.VISIBLE : View.GONE);
        gvDial.setAdapter(new DialAdapter());
        gvDial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject dial = dials.get(position);
                Intent intent = new Intent(getActivity(), OtaDialActivity.class);
                intent.putExtra("domain", domain);
                intent.putExtra("filename", dial.optString("file"));
                intent.putExtra("imagefilename", dial.optString("image"));
                intent.putExtra("md5String", dial.optString("md5"));
                intent.putExtra("dialname", dial.optString("name"));
                startActivity(intent);
            }
        });
    }

    private void loadDials() {
        try {
            // An absent entry yields "", which fails to parse, so the catch leaves dials empty.
            JSONObject json = new JSONObject(iBraceletplusHelper.getRunningData("DIALMARKET_JSON", ""));
            String nickname = bleDeviceItem == null ? null : bleDeviceItem.getNickname();
            // A product section is used only when the nickname is longer than eight characters and
            // its first eight characters are a key. Otherwise the top-level object itself must
            // hold domain and daillist.
            if (nickname != null && nickname.length() > 8 && json.has(nickname.substring(0, 8))) {
                json = json.getJSONObject(nickname.substring(0, 8));
            }
            domain = json.getString("domain");
            JSONArray list = json.getJSONArray("daillist");
            for (int i = 0; i < list.length(); i++) {
                dials.add(list.getJSONObject(i));
            }
        } catch (Exception e) {
            saveLog("no dial list: " + e.getMessage());
        }
    }

    private class DialAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dials.size();
        }

        @Override
        public Object getItem(int position) {
            return dials.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell may be reused, so every field below is set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_dial, parent, false);
            }
            JSONObject dial = dials.get(position);
            ((TextView) convertView.findViewById(R.id.tvName)).setText(dial.optString("name"));
            ImageView ivDial = convertView.findViewById(R.id.ivDial);
            String image = dial.optString("image");
            Bitmap bitmap = BitmapFactory.decodeFile(imageDir + "/" + image + ".pmg");
            if (bitmap != null) {
                ivDial.setImageBitmap(bitmap);
            } else {
                // The default picture shows while the download runs and replaces any preview left
                // in a recycled cell.
                ivDial.setImageResource(R.mipmap.dial_default);
                // HashSet.add returns false for a name already present, and names are never
                // removed. Each preview is therefore requested at most once per activity, even if
                // that request failed.
                if (loading.add(image)) {
                    // The URL has no extension, while the saved file gets ".pmg" to match the path
                    // decoded above.
                    new DownLoadImageTask(image + ".pmg").execute(domain + image);
                }
            }
            return convertView;
        }
    }

    /** Loads a preview and keeps it in the image cache. */
    private class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private final String filename;

        DownLoadImageTask(String filename) {
            this.filename = filename;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                // The timestamp query makes each request URL distinct, and try-with-resources
                // closes the stream on every path.
                try (InputStream in = new URL(urls[0] + "?t=" + System.currentTimeMillis()).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                // Network and decode errors give null, which onPostExecute skips; decodeStream
                // also returns null for data it cannot read.
                saveLog("DownLoadImageTask failed " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The name comes from the dial list: a file outside the image folder is not written.
            if (result != null && DupMainActivity.isInsideDir(imageDir, filename)) {
                File file = new File(imageDir, filename);
                // The image name may contain folders, so the parent folders are created before
                // writing.
                file.getParentFile().mkdirs();
                // After the save, notifying the adapter redraws the cells, and getView then finds
                // and decodes the file.
                ImageUtil.saveBitmap(result, file.getPath());
                ((BaseAdapter) ((GridView) findViewById(R.id.gvDial)).getAdapter()).notifyDataSetChanged();
            }
        }
    }
}
