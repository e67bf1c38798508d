/*
 * Runs the device-search screen: a countdown timer advances a 0–100 progress value every 1.2 s
 * while a mode-dependent search broadcasts the stored Wi-Fi credentials (SmartLink V3 then V8, or
 * ESPTouch via a background task). Found MAC addresses arrive through the FindDeviceListener
 * callback, are de-duplicated into macList and shown in the RecyclerView. When the count reaches
 * 100 with nothing found, a dialog offers the help guide or AP mode. The progress count, found
 * flag and MAC list survive recreation through the saved-instance Bundle. A bound
 * CommunicationService starts UDP discovery, and a connectivity receiver rejoins the remembered
 * network if the phone drifts off it.
 */
package com.rallador.rec.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.FoundDeviceAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.entity.Device;
import com.rallador.rec.esptouch.EsptouchTask;
import com.rallador.rec.esptouch.IEsptouchResult;
import com.rallador.rec.esptouch.IEsptouchTask;
import com.rallador.rec.esptouch.util.ByteUtil;
import com.rallador.rec.esptouch.util.EspNetUtil;
import com.rallador.rec.netlib.communication.protocol.procedure.UdpFindDeviceController;
import com.rallador.rec.netlib.communication.service.CommunicationService;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.ui.listener.FindDeviceListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.rallador.rec.utils.WifiAdmin;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Display Find Device(Searching Device) 显示设备搜索界面
 *
 */
public class SearchDeviceActivity extends NoTitleBaseActivity implements FindDeviceListener {

    /**
     * View fields below are injected by ButterKnife.bind in onCreate, so they are null until
     * setContentView and bind have both run.
     */
    @BindView(R.id.progressLayout)
    RelativeLayout progressLayout;
    @BindView(R.id.progress)
    TextView progressText;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.spaceView)
    View mSpaceView;
    @BindView(R.id.descripeText)
    TextView descripeText;
    @BindView(R.id.descripeExtra)
    TextView descripeExtra;
    @BindView(R.id.stopLayout)
    LinearLayout stopLayout;
    @BindView(R.id.stopImage)
    ImageView stopImage;
    @BindView(R.id.stopBtn)
    Button stopBtn;
    @BindView(R.id.findProgress)
    CircularProgressBar findProgress;

    private FoundDeviceAdapter mAdapter;
    /**
     * Set once onFindDevice reports a non-timeout result; decides whether the final tick shows the
     * done state or the not-found dialog.
     */
    private boolean isFindDevice = false;
    /**
     * MACs in newest-first order, shared by reference with the adapter and saved under
     * "macListKey".
     */
    private ArrayList<String> macList = new ArrayList<>();
    /**
     * Elapsed timer ticks; because allTimerCount is 100, it doubles as the displayed percentage.
     */
    private int count = 0;
    private int classification;// device class (socket:1, module:2, switch:3, bulb:4)

    private Timer countDownTimer;
    /**
     * Total ticks; at the 1.2 s period, 100 ticks gives a 120 s search.
     */
    private int allTimerCount = 100;
    /**
     * Tick at which SmartLink mode switches from the V3 search to the V8 search.
     */
    private int v3TimerCount = 40;
    private Context context;

    public static final int SEARCH_MODE_SMARTLINK_V3_V8 = 0;
    public static final int SEARCH_MODE_ESPTOUCH = 1;
    public static final int SEARCH_MODE_AP = 2;
    private int searchMode = SEARCH_MODE_SMARTLINK_V3_V8;

    protected CommunicationService communicationService;
    private NetworkChangeReceiver networkChangeReceiver;
    private WifiAdmin wifiAdmin;
    private PreferenceUtil ps;
    /**
     * First scan result whose SSID matches the last connected SSID, or null; used by
     * NetworkChangeReceiver to reconnect.
     */
    private ScanResult scan;
    private WifiManager wifiManager;
    /**
     * Current ESPTouch task; replaced and cancelled before a new one starts, so at most one is
     * tracked.
     */
    private EsptouchAsyncTask4 mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding starts here, before the views exist; UDP discovery begins only once
        // onServiceConnected fires.
        bindCommunicationService();
        setContentView(R.layout.layout_search_device);
        ButterKnife.bind(this);
        registerNetworkChangeBroacast();
        // Restoring before initView matters, because startSearchAction reads macList and count to
        // pick the layout and resume the timer.
        if (savedInstanceState != null) {
            macList = savedInstanceState.getStringArrayList("macListKey");
            count = savedInstanceState.getInt("count");
            isFindDevice = savedInstanceState.getBoolean("isFindDevice");
        }
        context = SearchDeviceActivity.this;
        ps = new PreferenceUtil(this);
        wifiAdmin = new WifiAdmin(this);
        // searchMode and classification must be set before initView, which starts the
        // mode-specific search.
        handleParam();
        // Assigned before initView because startSearchWithESPTouch, reached from initView, calls
        // wifiManager.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        initView();
        BusProvider.getInstance().register(this);
        scanWifiInfo();
    }

    private void scanWifiInfo() {
        // Reads the cached scan list without requesting a new scan; if no SSID matches, scan stays
        // null and reconnection is skipped.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                String ssid = scanResults.get(i).SSID;
                if (ssid.equals(ps.getLastedConnectSsid())) {
                    scan = scanResults.get(i);
                    break;
                }
            }
        }
    }

    private void handleParam() {
        // Defaults to 1 (socket) for classification and to SmartLink V3/V8 for the mode when the
        // extras are absent.
        classification = getIntent().getIntExtra("flag", 1);
        searchMode = getIntent().getIntExtra("type", SEARCH_MODE_SMARTLINK_V3_V8);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, so discovery callbacks
        // reach this screen while it is in the foreground.
        UIListenerMananger.getInstance().registerFindDeviceListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterFindDeviceListener(this);
    }

    /**
     * Empty override swallows the back key; the screen is left through the stop controls or the
     * not-found dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate.
        outState.putStringArrayList("macListKey", macList);
        outState.putInt("count", count);
        outState.putBoolean("isFindDevice", isFindDevice);
        super.onSaveInstanceState(outState);
    }


    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the same macList instance that onFindDevice later prepends to.
        mAdapter = new FoundDeviceAdapter(this, macList);
        mRecyclerView.setAdapter(mAdapter);

        startSearchAction();
    }


    private void startSearchAction() {
        // A non-empty list here means state was restored after devices were found, so the compact
        // layout and the found count are shown at once.
        if (macList != null && macList.size() > 0) {
            progressText.setTextSize(30);
            changeUILayout(1f, 12, 3f, 1f, 40);
            descripeExtra.setVisibility(View.GONE);
            descripeText.setText(String.format(getString(R.string.tip_discovered), macList.size()));
            mAdapter.changeList(macList);
        } else {
            progressText.setTextSize(40);
            changeUILayout(2f, 40, 2f, 1f, 0);
        }

        // Resumes ticking only if ticks remain; a restored count of 100 skips the timer.
        if (allTimerCount - count > 0) {
            startCountDownTimer();
        }

        if (searchMode == SEARCH_MODE_ESPTOUCH) {
            startSearchWithESPTouch();
        } else {
            // start Search Device
            if (allTimerCount - count > 0) {
                // Remaining ticks scaled by the 1.2 s period, e.g. count 0 gives 120, and a
                // restored count 50 gives 60 and takes the V8 branch.
                int lastTime = (int) ((allTimerCount - count) * 1.2);
                if (count <= v3TimerCount) {
                    NetLibApi.getInstance().searchSmartLink_V3_V7(ps.getLastedConnectSsid(), ps.getSsidPassword(ps.getLastedConnectSsid()), lastTime);
                } else {
                    NetLibApi.getInstance().searchSmartLink_V8_V7(ps.getLastedConnectSsid(), ps.getSsidPassword(ps.getLastedConnectSsid()), lastTime);
                }
            }
        }

        // Shows the resumed percentage at once, so a restored screen does not sit at an empty
        // value until the first tick.
        if (count < allTimerCount) {
            int progress = count;
            findProgress.setProgress(progress);
            progressText.setText(progress + "%");
        }

        // A restored count of 100 shows the done state directly, whatever isFindDevice holds.
        if (count == allTimerCount) {
            findProgress.setProgress(100f);
            progressText.setText("");
            findProgress.setBackgroundResource(R.drawable.icon_search_done);
            stopImage.setVisibility(View.GONE);
            stopBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Two presets are used: (2, 40, 2, 1, 0) while nothing is found gives the progress ring more
     * room; (1, 12, 3, 1, 40) after a find shrinks it and enlarges the list. Margins are given in
     * dp and converted to pixels.
     */
    private void changeUILayout(float progressLayoutWeight, int progressMargin, float recyclerViewLayoutWeight, float stopLayoutWeight, int descripeTextBottomMargin) {
        // 改变界面布局
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressLayout.getLayoutParams();
        lp.weight = progressLayoutWeight;
        progressLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) mSpaceView.getLayoutParams();
        lp2.height = AppUtil.dip2px(this, progressMargin);
        mSpaceView.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        lp3.weight = recyclerViewLayoutWeight;
        mRecyclerView.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) stopLayout.getLayoutParams();
        lp4.weight = stopLayoutWeight;
        stopLayout.setLayoutParams(lp4);

        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) descripeText.getLayoutParams();
        int descripeBottomParam = AppUtil.dip2px(this, descripeTextBottomMargin);
        lp5.setMargins(0, 0, 0, descripeBottomParam);
        descripeText.setLayoutParams(lp5);

    }

    /**
     * Schedules a tick with 0 delay and a 1200 ms period, so the first increment happens
     * immediately. A cancelled java.util.Timer cannot be rescheduled, which is why cancelling code
     * also nulls the field.
     */
    private void startCountDownTimer() {
        if (countDownTimer == null) {
            countDownTimer = new Timer();
        }
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ticks fire on the Timer thread; posting to the UI thread keeps count and every
                // view update on the main thread, the same thread onFindDevice uses.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(searchMode == SEARCH_MODE_ESPTOUCH){
                            // In ESPTouch mode each tick also issues a NetLibApi device search.
                            NetLibApi.getInstance().searchDevice();
                        }
                        count++;
                        // Final tick: a device already found gives the done icon and stop button;
                        // otherwise "100%" is shown and the timeout flow runs.
                        if (count == allTimerCount) {
                            findProgress.setProgress(100f);
                            if (isFindDevice) {
                                progressText.setText("");
                                findProgress.setBackgroundResource(R.drawable.icon_search_done);
                                stopImage.setVisibility(View.GONE);
                                stopBtn.setVisibility(View.VISIBLE);
                            } else {
                                progressText.setText("100%");
                                searchTimeOutAction();
                            }
                        }
                        if (count < allTimerCount) {
                            // SmartLink only: at tick 40 the V3 search is stopped and V8 starts
                            // for the remaining (100 − 40) × 1.2 = 72.
                            if (count == v3TimerCount && searchMode == SEARCH_MODE_SMARTLINK_V3_V8) {
                                stopConfigureDevice();
                                int lastTime = (int) ((allTimerCount - count) * 1.2);
                                NetLibApi.getInstance().searchSmartLink_V8_V7(ps.getLastedConnectSsid(), ps.getSsidPassword(ps.getLastedConnectSsid()), lastTime);
                            }
                            int progress = count;
                            findProgress.setProgress(progress);
                            progressText.setText(progress + "%");
                        } else {
                            // Null check because onDestroy may already have cancelled and cleared
                            // the timer.
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        }
                    }
                });
            }
        }, 0, 1200);

    }


    /**
     * Clearing the field lets a later startCountDownTimer build a fresh Timer.
     */
    private void endCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    /**
     * Otto bus delivery of a Device refreshes the adapter from the current macList.
     */
    @Subscribe
    public void subscribeEvent(Device device) {
        mAdapter.changeList(macList);
    }

    @OnClick({R.id.stopImage, R.id.stopBtn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stopBtn:
            // Both stop controls open the main screen and close this one.
            case R.id.stopImage:
                // goto main activity
                PageManager.startMainAct(this);
                finish();
                break;
        }
    }

    @Override
    public void onFindDevice(final boolean isTimeout, final String mac) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isTimeout) {
                    isFindDevice = true;
                    progressText.setTextSize(30);
                    changeUILayout(1f, 12, 3f, 1f, 40);
                    // Empty MACs and duplicates are skipped; new MACs go to index 0 so the newest
                    // shows first, e.g. A then B gives [B, A].
                    if (!StringUtil.isEmpty(mac) && !macList.contains(mac)) {
                        macList.add(0, mac);
                    }
                    descripeExtra.setVisibility(View.GONE);
                    descripeText.setText(String.format(getString(R.string.tip_discovered), macList.size()));
                    mAdapter.changeList(macList);

                } else {
                    // A timeout reported by the search library runs the same flow as the final
                    // timer tick.
                    searchTimeOutAction();
                }
            }
        });

    }

    /**
     * Stops whichever search the current mode started: the ESPTouch task, or the NetLibApi search
     * for SmartLink and AP modes.
     */
    private void stopConfigureDevice() {
        if(searchMode == SEARCH_MODE_ESPTOUCH){
            stopSearchWithESPTouch();
        }else{
            NetLibApi.getInstance().stopSearchDevice();
        }
    }

    // Search time out Action
    private void searchTimeOutAction() {
        // The search is stopped even when devices were found; only the dialog depends on
        // isFindDevice.
        stopConfigureDevice();
        if (!isFindDevice) {
            final MAlertDialog alertDialog = new MAlertDialog(this);
            alertDialog.setView(LayoutInflater.from(this).inflate(R.layout.layout_search_not_found, null));
            Button confirmBtn = (Button) alertDialog.getView().findViewById(R.id.confirmBtn);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // In AP mode the confirm button goes back to the AP help screen; in other
                    // modes it opens the common guide for the device class.
                    if (searchMode == SEARCH_MODE_AP) {
                        enterApActivity();
                    } else {
                        PageManager.startCommonGuideAct(SearchDeviceActivity.this, classification);
                    }
                    finish();
                }
            });
            TextView linkBtn = (TextView) alertDialog.getView().findViewById(R.id.link);

            String tipLink = getString(R.string.label_smartlink_config_link);
            SpannableString linkStr = new SpannableString(tipLink);
            linkStr.setSpan(new UnderlineSpan(), 0, tipLink.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkBtn.setText(linkStr);
            linkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterOpenModuleHelp();
                }
            });
            TextView eneterApBtn = (TextView) alertDialog.getView().findViewById(R.id.enterApMode);
            String tip = getString(R.string.label_enter_ap_mode);
            SpannableString spStr = new SpannableString(tip);
            spStr.setSpan(new UnderlineSpan(), 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            eneterApBtn.setText(spStr);
            eneterApBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    enterApActivity();
                    finish();
                }
            });
            // The enter-AP-mode link is hidden in AP mode.
            if (searchMode == SEARCH_MODE_AP) {
                eneterApBtn.setVisibility(View.GONE);
            }
        }
    }

    private void enterOpenModuleHelp() {
        Uri uri = Uri.parse("");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    private void enterApActivity() {
        // Classes 2, 3 and 4 map to module, switch and bulb help; any other value, including 1,
        // falls to socket help.
        if (classification == 2) {
            PageManager.startModuleHelpAct(this, 2, SEARCH_MODE_AP);
        } else if (classification == 3) {
            PageManager.startSwitchHelpAct(this, 3, SEARCH_MODE_AP);
        } else if (classification == 4) {
            PageManager.startBulbHelpAct(this, 4, SEARCH_MODE_AP);
        } else {
            PageManager.startSocketHelpAct(this, 1, SEARCH_MODE_AP);
        }

    }

    @Override
    protected void onDestroy() {
        // Teardown stops broadcasts and bus events first, then the active search and timer, and
        // unbinds the service last.
        super.onDestroy();
        unRegisterNetworkChangeBroacast();
        BusProvider.getInstance().unregister(this);
        stopConfigureDevice();
        endCountDownTimer();
        unbindCommunicationService();
    }

    private void startSearchWithESPTouch() {
        // startScan is asynchronous, so the lookup below works on whatever results are already
        // cached.
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        ScanResult scan = null;
        if (scanResults != null && scanResults.size() > 0) {
            for (int i = 0; i < scanResults.size(); i++) {
                String ssid = scanResults.get(i).SSID;
                if (ssid.equals(ps.getLastedConnectSsid())) {
                    scan = scanResults.get(i);
                    break;
                }
            }
        }
        // No matching access point means ESPTouch is not started at all.
        if (scan != null) {
            byte[] ssid = ByteUtil.getBytesByString(scan.SSID);
            byte[] password = ByteUtil.getBytesByString(ps.getSsidPassword(ps.getLastedConnectSsid()));
            byte[] bssid = EspNetUtil.parseBssid2bytes(scan.BSSID);
            // Device count is sent as the text "0", which doInBackground parses back to 0; the
            // broadcast byte 0 turns package broadcast off.
            byte[] deviceCount = String.valueOf(0).getBytes();
            byte[] broadcast = {0};
            // Any previous task is interrupted before the new one replaces it.
            if (mTask != null) {
                mTask.cancelEsptouch();
            }
            mTask = new EsptouchAsyncTask4(this);
            // Argument order (ssid, bssid, password, count, broadcast) must match the params
            // indices read in doInBackground.
            mTask.execute(ssid, bssid, password, deviceCount, broadcast);
        }
    }

    public void stopSearchWithESPTouch() {
        if (mTask != null) mTask.cancelEsptouch();

    }

    /**
     * Static with a WeakReference so the background task does not hold the activity alive.
     */
    private static class EsptouchAsyncTask4 extends AsyncTask<byte[], Void, List<IEsptouchResult>> {
        private WeakReference<SearchDeviceActivity> mActivity;

        private final Object mLock = new Object();
        private IEsptouchTask mEsptouchTask;

        EsptouchAsyncTask4(SearchDeviceActivity activity) {
            mActivity = new WeakReference<SearchDeviceActivity>(activity);
        }

        /**
         * cancel(true) interrupts the AsyncTask thread, and interrupt() stops the ESPTouch task
         * itself once it has been created.
         */
        void cancelEsptouch() {
            cancel(true);
            if (mEsptouchTask != null) {
                mEsptouchTask.interrupt();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(byte[]... params) {
            SearchDeviceActivity activity = mActivity.get();
            int taskResultCount;
            // The lock brackets unpacking the parameters and creating mEsptouchTask; the blocking
            // executeForResults call runs outside it.
            synchronized (mLock) {
                byte[] apSsid = params[0];
                byte[] apBssid = params[1];
                byte[] apPassword = params[2];
                byte[] deviceCountData = params[3];
                byte[] broadcastData = params[4];
                // An empty count yields -1; otherwise the text is parsed, e.g. "0" gives 0.
                taskResultCount = deviceCountData.length == 0 ? -1 : Integer.parseInt(new String(deviceCountData));
                Context context = activity.getApplicationContext();
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setPackageBroadcast(broadcastData[0] == 1);
            }
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
        }
    }

    private void registerNetworkChangeBroacast() {
        // Listens for connectivity-change broadcasts for the life of the activity; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
    }


    private void unRegisterNetworkChangeBroacast() {
        // Guarded so teardown does not unregister a receiver that was never created.
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }


    // 监听wifi 的获取
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isWIFI = AppUtil.isWifiConnected(SearchDeviceActivity.this);

            // Only on Wi-Fi: it clears any progress dialog, then if the current SSID differs from
            // the remembered one and a matching scan result exists, it reconnects with the stored
            // password.
            if (isWIFI) {
                dismissProgressDialog();
                String changeSSID = AppUtil.getSSID(SearchDeviceActivity.this);
                if (!ps.getLastedConnectSsid().equals(changeSSID)) {
                    if (scan != null) {
                        wifiAdmin.connect(scan, ps.getSsidPassword(scan.SSID));
                    }
                }
            }
        }

    }


    private void bindCommunicationService() {
        // Skips binding while a service reference is held; BIND_AUTO_CREATE creates the service if
        // it is not already running.
        if (communicationService == null) {
            bindService(new Intent(this, CommunicationService.class), communicationServiceConnection, BIND_AUTO_CREATE);
        }
    }

    protected final void unbindCommunicationService() {
        // Clearing the reference after unbinding lets bindCommunicationService bind again.
        if (communicationService != null) {
            unbindService(communicationServiceConnection);
            communicationService = null;
        }
    }

    // 设备连接上服务，启动搜索设备
    private ServiceConnection communicationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to CommunicationService.LocalBinder to get the service instance.
            communicationService = ((CommunicationService.LocalBinder) service).getService();
            onCommunicationServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Unbinding first nulls the reference, so the following bind call passes its null
            // check and reconnects.
            unbindCommunicationService();
            bindCommunicationService();
        }
    };

    private void onCommunicationServiceBound() {

        // Starts UDP discovery three times once the service is bound; the third call passes a
        // two-byte code instead of an empty one.
        UdpFindDeviceController.getInstance().startFindNewDeviceByAuthCode((byte) 0x00, (byte) 0x00, new byte[]{}, 3000, 3000, 20);
        UdpFindDeviceController.getInstance().startFindNewDeviceByAuthCode((byte) 0x00, (byte) 0x00, new byte[]{}, 3000, 3000, 20);
        UdpFindDeviceController.getInstance().startFindNewDeviceByAuthCode((byte) 0x00, (byte) 0x00, new byte[]{(byte) 0xAC, (byte) 0x51}, 3000, 3000, 20);

    }
}
