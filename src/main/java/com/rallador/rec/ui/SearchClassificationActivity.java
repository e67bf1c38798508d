/*
 * Shows a list screen titled for adding a device and backed by a DeviceGroupAdapter. It turns
 * Wi-Fi on if it is off, and clickClassificationEvent opens a guide page for the type of the
 * classification passed to it.
 */
package com.rallador.rec.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.DeviceGroupAdapter;
import com.rallador.rec.entity.Classification;

public class SearchClassificationActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private DeviceGroupAdapter adapter;
    private WifiManager mWifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding after super.onCreate fills mRecyclerView, which initView uses, so these calls
        // must stay in this order.
        ButterKnife.bind(this);
        // Taken from the application context, so the manager is not tied to this activity's
        // context.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_main_list);
    }

    private void initView() {
        setTitleText(R.string.label_add_device);
        adapter = new DeviceGroupAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    public void clickClassificationEvent(Classification classification) {
        // A null classification is ignored, so no page opens.
        if (classification != null) {
            PageManager.startCommonGuideAct(this, classification.getType());
        }
    }
}
