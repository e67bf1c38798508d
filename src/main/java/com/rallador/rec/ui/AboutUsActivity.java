/*
 * Shows the app name and version, and on request asks the HTTP API for the latest version name. A
 * newer name than the installed one leads to a confirm dialog that starts DownloadApkService.
 * Progress of that download arrives as DownloadEvents on the event bus, which is registered in
 * onCreate and unregistered in onDestroy. Every failure path shows the same latest-version toast.
 */
package com.rallador.rec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DownloadEvent;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.service.DownloadApkService;
import com.squareup.otto.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the app's name and version, and fetches a newer version from the cloud when there is one.
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Written by subscribeEvent on each download progress event.
     */
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration here is undone in onDestroy, so progress events reach the activity only
        // while it exists.
        BusProvider.getInstance().register(this);
        setTitleText(R.string.label_about_us);

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(MApplication.getInstance().getVersionName());
        progressText = (TextView) findViewById(R.id.about_progress);
        findViewById(R.id.about_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppVersion();
            }
        });
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_about_us);
    }

    @Override
    protected void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    private void checkAppVersion() {
        showProgressDialog(R.string.tip_app_checking);
        // The string argument is passed to the API as it stands.
        RecHttpApi.getInstance().checkAppVersion("lumitek", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                dismissProgressDialog();
                String versionName = null;
                try {
                    // A missing key or unparseable JSON leaves versionName null, which falls
                    // through to the latest-version toast.
                    versionName = new JSONObject(data).optString("versionName", null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (versionName != null && isNewer(versionName, MApplication.getInstance().getVersionName())) {
                    confirmDownload(versionName);
                } else {
                    showShortToast(R.string.tip_latest_version);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                // A failed check looks the same to the user as having the latest version.
                showShortToast(R.string.tip_latest_version);
            }
        });
    }

    private void confirmDownload(final String versionName) {
        showSelectDialog(R.string.tip_app_update, R.string.tip_update_now, R.string.label_next_conclude,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AboutUsActivity.this, DownloadApkService.class);
                        // The service receives the new version name under the "obj" key.
                        intent.putExtra("obj", versionName);
                        startService(intent);
                    }
                }, null);
    }

    @Subscribe
    public void subscribeEvent(DownloadEvent event) {
        // For a progress of 42, the label is followed by "42%".
        progressText.setText(getString(R.string.app_download_percent) + event.getProgress() + "%");
    }

    /**
     * Compares dotted version names part by part, so "1.10" is newer than "1.9".
     */
    private static boolean isNewer(String version, String current) {
        // The dot is escaped because split takes a regular expression.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // Missing parts count as 0. So "1.2" and "1.2.0" are equal and not newer, while "1.10"
        // against "1.9" compares 10 with 9 and is newer.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parsePart(a[i]) : 0;
            int y = i < b.length ? parsePart(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parsePart(String part) {
        try {
            // Any part that is not a whole number, such as "2a", counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
