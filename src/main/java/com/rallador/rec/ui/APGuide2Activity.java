/*
 * Runs the second step of access-point setup. Once the phone is on a network whose SSID starts
 * with REC_AP_, it sends the last-connected home SSID and its stored password through NetLibApi.
 * It then asks the device to reset to station mode, and on success opens the device search screen
 * in AP mode. Results arrive through APConfigListener callbacks, registered in onCreate and
 * unregistered in onDestroy. onSetApSSID leads into resetToStaMode, and onResetToStaMode ends the
 * chain. The progress dialog stays up until then, and any non-zero result shows a failure dialog
 * that closes the activity.
 */
package com.rallador.rec.ui;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.netlib.result.APInfo;
import com.rallador.rec.ui.listener.APConfigListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.PreferenceUtil;

import java.util.List;

public class APGuide2Activity extends BaseActivity implements APConfigListener {

    @BindView(R.id.next)
    Button next;

    private WifiManager wifiManager;

    //模组分类标识
    private int classification;

    /**
     * Gives the last-connected SSID and the password stored for it. It is built in onCreate, so
     * onResume and onNextClicked can read it.
     */
    private PreferenceUtil ps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleParam();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ps = new PreferenceUtil(this);
        setTitleText(R.string.label_add_device);
        // Paired with the unregister in onDestroy.
        UIListenerMananger.getInstance().registerAPConfigListener(this);
    }

    private void handleParam() {
        // Defaults to 1 when the launching intent has no "flag" extra. The value is only passed on
        // to the search screen.
        classification = getIntent().getIntExtra("flag",1);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_common_guide_ap2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs again when the user comes back from the Wi-Fi settings opened by
        // onNextClicked. Joining the device's network there starts configuration with no further
        // tap.
        String ssid = AppUtil.getSSID(this);
        if (ssid.startsWith("REC_AP_")){

            showProgressDialog(R.string.tip_ap_config_ing);

            final String wifiSsid = ps.getLastedConnectSsid();
            // The reply comes back through onSetApSSID.
            NetLibApi.getInstance().setApSSID(wifiSsid,ps.getSsidPassword(wifiSsid));
        }
    }

    @OnClick(R.id.next)
    public void onNextClicked(){
        String ssid = AppUtil.getSSID(this);
        if (ssid.startsWith("REC_AP_")){

            showProgressDialog(R.string.tip_ap_config_ing);

            final String wifiSsid = ps.getLastedConnectSsid();
            NetLibApi.getInstance().setApSSID(wifiSsid,ps.getSsidPassword(wifiSsid));
        }else {
            // Not on the device's network yet, so the system Wi-Fi settings open for the user to
            // join it. Coming back runs the same check in onResume.
            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
            startActivity(wifiSettingsIntent);
        }
    }

    /**
     * Access-point lists are not used on this screen.
     */
    @Override
    public void onGetApList(int result, List<APInfo> list) {

    }

    @Override
    public void onSetApSSID(int result) {
        // The dialogs and follow-up calls run on the UI thread, whatever thread delivers the
        // result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 is success. The progress dialog stays open while the device is switched to
                // station mode, and the answer comes back in onResetToStaMode.
                if (result == 0){
                    NetLibApi.getInstance().resetToStaMode();
                }else {
                    dismissProgressDialog();
                    showConfirmDialog(R.string.tip_ap_config_failed, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResetToStaMode(int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (result == 0){
                    // Passes the classification from the launching intent and AP search mode. The
                    // activity then finishes, so back does not return to this step.
                    PageManager.startSearchDeviceAct(APGuide2Activity.this,classification,
                            SearchDeviceActivity.SEARCH_MODE_AP);
                    APGuide2Activity.this.finish();
                }else {

                    showConfirmDialog(R.string.tip_ap_config_failed, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIListenerMananger.getInstance().unRegisterAPConfigListener(this);
    }
}
