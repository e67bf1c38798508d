/*
 * Walks the user through putting a device on Wi‑Fi in one of two modes: a SmartLink search that
 * sends the phone's current SSID and password, or an AP flow in which the phone joins the device's
 * hotspot, reads the device's list of visible networks, sends the chosen SSID and password back to
 * it and then searches. Each screen is one PAGE value, and changePage is the one place that shows
 * its layout and hides the other nine. currentPage and currentSearchMode together decide what the
 * back button, the title buttons, the view buttons and the async callbacks do. NetLibApi requests
 * answer later through the FindDeviceListener and APConfigListener methods, which are registered
 * in onResume and removed in onPause. A one‑second Timer drives the progress bar and the timeout
 * path, and a connectivity receiver reacts to Wi‑Fi switches during the AP steps.
 */
package com.rallador.rec.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.adapter.APListAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.netlib.result.APInfo;
import com.rallador.rec.ui.listener.APConfigListener;
import com.rallador.rec.ui.listener.FindDeviceListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.rallador.rec.utils.WifiAdmin;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, checkbox and device‑callback listener, so every event lands on this
 * instance and all flow state lives in its fields.
 */
public class AddDeviceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        FindDeviceListener, APConfigListener {

    /**
     * SMARTLINK is the starting mode and is restored whenever the search page is shown; AP is
     * entered only from the right title button on the search page or from the connect‑by‑AP
     * button.
     */
    public enum SEARCH_MODE {
        SEARCH_MODE_SMARTLINK, SEARCH_MODE_AP
    }

    /**
     * Each value maps to one layout in changePage. The AP steps run LIGHT_FLASH, LIGHT_ON,
     * AP_CONNECT, AP_CHANGE_SSID and then WAIT, with AP_CHANGE_NETWORK or AP_RECHANGE_NETWORK in
     * between when the selected network's encryption type is 0.
     */
    public enum PAGE {
        PAGE_SEARCH, PAGE_WAIT, PAGE_LIGHT_FLASH, PAGE_LIGHT_ON, PAGE_AP_CONNECT, PAGE_AP_CHANGE_SSID, PAGE_AP_CHANGE_NETWORK, PAGE_AP_RECHANGE_NETWORK, PAGE_AP_SEARCH_NULL, PAGE_SMART_SEARCH_NULL
    }

    private WifiAdmin wifiAdmin;
    private RelativeLayout searchLayout, waitLayout, apLightFlashLayout, apLightOnLayout, apConnectLayout, apChangeSSIDLayout, apChangeNetworkLayout;
    private LinearLayout apReChangeNetworkLayout, apSearchNullLayout, smartSearchNullLayout;
    private EditText editSmartLinkSSID, editSmartLinkPassword;
    private TextView btnSmartLinkSearch, switchNetwork, tvFastFlash, tvApConnectTip;
    private TextView btnApConnect, btnApCheckLightOn, btnApChangeSSID, btnApReChangeNetwork;
    private CheckBox showSmartLinkPassword, showApPassword;
    private ListView ssidListview;
    private APListAdapter ssidAdapter;
    /**
     * Network picked from the device's AP list, set in changeSelectedEditContent and reset to null
     * when configuration fails; the change‑network pages, startSearchByAp and the receiver read
     * its SSID, so they may only run after a pick.
     */
    private APInfo selectedScan;
    private EditText editApPassword;
    private TextView editApSSID;
    private ImageView imgFastFlash;
    private TextView btnApChangeNetwork, tvChangeNetwork, tvReChangeNetwork;
    private TextView btnApCheckLightOff, btnApCheckLightFlash, btnApCheckLightSlowly, btnSmartReconnect, btnSmartChangeAp;

    /**
     * smartSSid and smartPassword are captured when the search button is tapped and reused by the
     * reconnect button; apPassword is captured on the set‑SSID tap so that the retry and the later
     * search send the same value.
     */
    private String smartSSid, smartPassword, apPassword;

    private ProgressBar mProgress;

    private Timer countDownTimer;

    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Cleared each time PAGE_WAIT is shown; when true, leaving the wait page or timing out
     * finishes the activity instead of going back to the search page.
     */
    private boolean isFindDevice = false; // app是否监听到有设备

    /**
     * Set just before the system Wi‑Fi settings open from the connect step, so that onResume asks
     * for the AP list on return; onGetApList clears it.
     */
    private boolean fromSystemApConnect = false; // 从系统中获取AP列表

    /**
     * Set when the system settings open from a change‑network page; onResume then starts the
     * search only if the phone has joined the selected SSID.
     */
    private boolean fromSystemApChange = false; // 从系统中进入ap网络

    private boolean connectApNetwork = false; // 是否已经进行设备ap连接

    private PAGE currentPage = PAGE.PAGE_SEARCH;

    private SEARCH_MODE currentSearchMode = SEARCH_MODE.SEARCH_MODE_SMARTLINK;

    /**
     * Attempt counter for the AP‑list request: onResume raises it to 1, the first failure makes it
     * 2 and sends one retry, and a second failure makes it 3, which gives up and resets it to 0.
     */
    private int getAPList = 0;

    /**
     * SSID the phone was on when the AP list was requested; onFindDevice compares its tail with
     * the found MAC, and closing a failure dialog clears it.
     */
    private String currentAP;
    /**
     * Same one‑retry scheme as getAPList: the tap makes it 1, the first failure 2 (resend), the
     * next failure 3 (give up and reset to 0).
     */
    private int setAPSSID = 0;
    /**
     * Set to 1 when the SSID is accepted and the reset request goes out; one failure makes it 2
     * and resends, a second makes it 3 and abandons the AP flow.
     */
    private int resetToMode = 0;

    /**
     * The views are set up before the connectivity receiver is registered, because the receiver
     * reads views and page state and may fire right after registration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiAdmin = new WifiAdmin(this);
        initView();
        registerNetworkChangeBroacast();
    }

    /**
     * The layout set here must hold every view id that initView looks up, since all ten pages live
     * in it at once.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.layout_add_device);
    }

    /**
     * Looks up the views of every page, makes this activity their listener, and fills in the SSID
     * field before showing the first page.
     */
    public void initView() {
        setTitleText(R.string.label_add_device);
        setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        setRightText(getString(R.string.label_ap));
        setRightColor(R.color.color_green);
        setBackgroundResource(android.R.color.white);

        searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
        editSmartLinkSSID = (EditText) findViewById(R.id.edit_smartlink_wifi);
        editSmartLinkPassword = (EditText) findViewById(R.id.edit_smartlink_password);
        // Password fields start masked; onCheckedChanged swaps between masked and visible input
        // types.
        editSmartLinkPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        btnSmartLinkSearch = (TextView) findViewById(R.id.btn_smartlink_search);
        btnSmartLinkSearch.setOnClickListener(this);
        showSmartLinkPassword = (CheckBox) findViewById(R.id.show_smartlink_password);
        showSmartLinkPassword.setOnCheckedChangeListener(this);

        waitLayout = (RelativeLayout) findViewById(R.id.layout_wait);

        switchNetwork = (TextView) findViewById(R.id.change_ssid);
        // The span covers the whole label, from 0 to its length, so the full text is underlined.
        String tempPass = getString(R.string.label_change_ssid);
        SpannableString spStr = new SpannableString(tempPass);
        spStr.setSpan(new UnderlineSpan(), 0, tempPass.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        switchNetwork.setText(spStr);
        switchNetwork.setOnClickListener(this);

        apConnectLayout = (RelativeLayout) findViewById(R.id.layout_ap_connect);
        tvFastFlash = (TextView) findViewById(R.id.label_check_fast_flash);
        tvApConnectTip = (TextView) findViewById(R.id.label_connect_confirm);
        btnApConnect = (TextView) findViewById(R.id.btn_ap_connect);
        btnApConnect.setOnClickListener(this);

        apLightFlashLayout = (RelativeLayout) findViewById(R.id.layout_light_flash);
        imgFastFlash = (ImageView) findViewById(R.id.icon_guide_light_flash);
        // Sets up the blinking indicator once; the image keeps it while its page is hidden and
        // shown again.
        setIndicatorAnimation(imgFastFlash);
        btnApCheckLightFlash = (TextView) findViewById(R.id.btn_check_fast_flash);
        btnApCheckLightFlash.setOnClickListener(this);

        apLightOnLayout = (RelativeLayout) findViewById(R.id.layout_light_on);
        btnApCheckLightOn = (TextView) findViewById(R.id.btn_check_light_on);
        btnApCheckLightOn.setOnClickListener(this);

        apChangeSSIDLayout = (RelativeLayout) findViewById(R.id.layout_ap_change_ssid);
        btnApChangeSSID = (TextView) findViewById(R.id.btn_ap_change_ssid);
        btnApChangeSSID.setOnClickListener(this);

        apChangeNetworkLayout = (RelativeLayout) findViewById(R.id.layout_ap_change_network);
        apReChangeNetworkLayout = (LinearLayout) findViewById(R.id.layout_ap_rechange_network);
        btnApChangeNetwork = (TextView) findViewById(R.id.btn_ap_change_network);
        btnApReChangeNetwork = (TextView) findViewById(R.id.btn_ap_rechange_network);
        tvChangeNetwork = (TextView) findViewById(R.id.label_ap_change_network);
        tvReChangeNetwork = (TextView) findViewById(R.id.label_ap_rechange_network);
        btnApChangeNetwork.setOnClickListener(this);
        btnApReChangeNetwork.setOnClickListener(this);

        apSearchNullLayout = (LinearLayout) findViewById(R.id.layout_ap_search_null);
        btnApCheckLightOff = (TextView) findViewById(R.id.btn_ap_indicator_off);
        btnApCheckLightOff.setOnClickListener(this);
        btnApCheckLightSlowly = (TextView) findViewById(R.id.btn_ap_indicator_slowly_flash);
        btnApCheckLightSlowly.setOnClickListener(this);

        smartSearchNullLayout = (LinearLayout) findViewById(R.id.layout_smart_search_null);
        btnSmartReconnect = (TextView) findViewById(R.id.btn_reconnect);
        btnSmartReconnect.setOnClickListener(this);
        btnSmartChangeAp = (TextView) findViewById(R.id.btn_connect_by_ap);
        btnSmartChangeAp.setOnClickListener(this);

        // The adapter starts with no data and is filled by changeSSIDList when the device returns
        // its AP list.
        ssidAdapter = new APListAdapter(this, null);
        ssidListview = (ListView) findViewById(R.id.listview_sside);
        ssidListview.setAdapter(ssidAdapter);

        editApSSID = (TextView) findViewById(R.id.edit_wifi);
        editApPassword = (EditText) findViewById(R.id.edit_password);
        editApPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        showApPassword = (CheckBox) findViewById(R.id.show_password);
        showApPassword.setOnCheckedChangeListener(this);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);

        autoReadWifiSSIDinfo();

        // The first screen is the fast‑flash check in SmartLink mode, so its confirm button leads
        // to the search page and back closes the activity.
        changePage(PAGE.PAGE_LIGHT_FLASH);
    }

    /**
     * Resets the shared title‑bar state first, then each branch sets the buttons and title and
     * shows one layout. Pages that need data, such as the change‑network pages with selectedScan,
     * expect it to be set before they are requested.
     */
    private void changePage(PAGE page) {
        currentPage = page;
        // The progress bar is hidden here and only the WAIT branch shows it again.
        mProgress.setVisibility(View.GONE);
        setRightGone();
        setRightText(getString(R.string.label_ap));
        setTitleBarVisible(View.VISIBLE);
        if (page == PAGE.PAGE_SEARCH) {
            // Leaving to the search page stops any running search and the countdown, so no late
            // timeout can move the user to a result page.
            NetLibApi.getInstance().stopSearchDevice();
            endCountDownTimer();
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.VISIBLE);
            setTitleText(R.string.label_add_device);
            // Going back to the search page always returns to SmartLink mode; AP mode has to be
            // chosen again from the right button.
            currentSearchMode = SEARCH_MODE.SEARCH_MODE_SMARTLINK;
            searchLayout.setVisibility(View.VISIBLE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);

            // Refreshes the SSID and saved password, since the phone may have switched networks
            // during the AP steps.
            autoReadWifiSSIDinfo();

        } else if (page == PAGE.PAGE_WAIT) {
            mProgress.setVisibility(View.VISIBLE);
            setLeftBtnVisible(View.GONE);
            setRightBtnVisible(View.VISIBLE);
            // On the wait page the right button turns into a cancel icon with no text;
            // onRightClick treats it as a cancel.
            setRightDrawable(R.drawable.icon_cancel);
            setRightText("");
            setTitleText("");

            // Cleared here so that only a device found during this search counts when the wait
            // ends.
            isFindDevice = false;
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);

        } else if (page == PAGE.PAGE_LIGHT_FLASH) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            // One layout serves both modes; only the title and the tip text differ, and the
            // confirm button reads the mode to choose the next page.
            if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                setTitleText(R.string.label_add_device);
                tvFastFlash.setText(R.string.tip_smart_check_fast_flash);
            } else {
                setTitleText(R.string.label_ap_step_1);
                tvFastFlash.setText(R.string.tip_ap_check_fast_flash);
            }
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.VISIBLE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);

        } else if (page == PAGE.PAGE_LIGHT_ON) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText(R.string.label_ap_step_2);
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.VISIBLE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);
        } else if (page == PAGE.PAGE_AP_CONNECT) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText(R.string.label_ap_step_3);
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.VISIBLE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);

        } else if (page == PAGE.PAGE_AP_CHANGE_SSID) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText(R.string.label_ap_step_4);
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.VISIBLE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);
        } else if (page == PAGE.PAGE_AP_CHANGE_NETWORK) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText("");
            // Shows the selected network's SSID, so selectedScan must be non‑null when this page
            // is requested.
            tvChangeNetwork.setText(selectedScan.getApSsid());
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.VISIBLE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);
        } else if (page == PAGE.PAGE_AP_RECHANGE_NETWORK) {
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText("");
            tvReChangeNetwork.setText(selectedScan.getApSsid());
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.VISIBLE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.GONE);
        } else if (page == PAGE.PAGE_AP_SEARCH_NULL) {
            // The whole title bar is hidden, so from here the only exits are the hardware back key
            // (which finishes) and the two buttons in the layout.
            setTitleBarVisible(View.GONE);
            setLeftBtnVisible(View.GONE);
            setRightBtnVisible(View.GONE);
            setTitleText("");
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.VISIBLE);
            smartSearchNullLayout.setVisibility(View.GONE);

        } else if (page == PAGE.PAGE_SMART_SEARCH_NULL) {
            setTitleBarVisible(View.GONE);
            setLeftBtnVisible(View.VISIBLE);
            setRightBtnVisible(View.GONE);
            setTitleText("");
            searchLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.GONE);
            apLightFlashLayout.setVisibility(View.GONE);
            apLightOnLayout.setVisibility(View.GONE);
            apConnectLayout.setVisibility(View.GONE);
            apChangeSSIDLayout.setVisibility(View.GONE);
            apChangeNetworkLayout.setVisibility(View.GONE);
            apReChangeNetworkLayout.setVisibility(View.GONE);
            apSearchNullLayout.setVisibility(View.GONE);
            smartSearchNullLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back navigation by page: the early AP steps step back one page, the wait and fast‑flash
     * pages depend on mode, and the late AP and failure pages close the activity.
     */
    @Override
    public void onLeftClick() {
        if (currentPage == PAGE.PAGE_SEARCH) {
            finish();

        } else if (currentPage == PAGE.PAGE_WAIT) {
            // In SmartLink mode a device already reported means the job is done, so the activity
            // closes; otherwise the search page is shown, and changePage stops the search.
            if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                if (isFindDevice) {
                    finish();
                } else {
                    changePage(PAGE.PAGE_SEARCH);
                }
            } else {
                changePage(PAGE.PAGE_SEARCH);
            }

        } else if (currentPage == PAGE.PAGE_LIGHT_FLASH) {
            // In SmartLink mode this is the first screen, so back closes the activity; in AP mode
            // it returns to the search page.
            if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                finish();
            } else {
                changePage(PAGE.PAGE_SEARCH);
            }

        } else if (currentPage == PAGE.PAGE_LIGHT_ON) {
            changePage(PAGE.PAGE_LIGHT_FLASH);
        } else if (currentPage == PAGE.PAGE_AP_CONNECT) {
            changePage(PAGE.PAGE_LIGHT_ON);
        } else if (currentPage == PAGE.PAGE_AP_CHANGE_SSID) {
            changePage(PAGE.PAGE_SEARCH);
        } else if (currentPage == PAGE.PAGE_AP_CHANGE_NETWORK) {
            finish();
        } else if (currentPage == PAGE.PAGE_AP_RECHANGE_NETWORK) {
            finish();
        } else if (currentPage == PAGE.PAGE_AP_SEARCH_NULL) {
            finish();
        } else if (currentPage == PAGE.PAGE_SMART_SEARCH_NULL) {
            finish();
        }
    }

    /**
     * The right button does something only on the search page (switch to AP mode) and on the wait
     * page (cancel).
     */
    @Override
    public void onRightClick() {
        if (currentPage == PAGE.PAGE_SEARCH) {
            // Wi‑Fi is turned on first because the AP flow needs the phone to join the device's
            // hotspot.
            wifiAdmin.openWifi();
            currentSearchMode = SEARCH_MODE.SEARCH_MODE_AP;
            changePage(PAGE.PAGE_LIGHT_FLASH);
        } else if (currentPage == PAGE.PAGE_WAIT) {
            if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                if (isFindDevice) {
                    finish();
                } else {
                    changePage(PAGE.PAGE_SEARCH);
                }
            } else {
                changePage(PAGE.PAGE_SEARCH);
            }
        }
    }

    /**
     * When Wi‑Fi is connected and the SSID is known, it is filled in and locked; a connected but
     * empty SSID unlocks the field for typing. With no Wi‑Fi the field is left as it is.
     */
    private void checkWifiConnectStatus() {
        if (AppUtil.isWifiConnected(this)) {
            String wifiSsid = AppUtil.getSSID(this);
            if (!StringUtil.isEmpty(wifiSsid)) {
                editSmartLinkSSID.setText(wifiSsid);
                editSmartLinkSSID.setEnabled(false);
                editSmartLinkSSID.setFocusable(false);
                editSmartLinkSSID.setFocusableInTouchMode(false);
            } else {
                editSmartLinkSSID.setText("");
                editSmartLinkSSID.setEnabled(true);
                editSmartLinkSSID.setFocusable(true);
                editSmartLinkSSID.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * After the SSID is settled, a saved password for that SSID fills the password field, or the
     * field is cleared. An empty SSID leaves the password field untouched.
     */
    private void autoReadWifiSSIDinfo() {
        checkWifiConnectStatus();
        String ssid = editSmartLinkSSID.getText().toString().trim();
        if (!StringUtil.isEmpty(ssid)) {
            PreferenceUtil ps = new PreferenceUtil(this);
            String ssidPasswordValue = ps.getSsidPassword(ssid);
            if (!StringUtil.isEmpty(ssidPasswordValue)) {
                editSmartLinkPassword.setText(ssidPasswordValue);
            } else {
                editSmartLinkPassword.setText("");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device callbacks are only delivered while the activity is in the foreground, so replies
        // that arrive while it is paused are not handled here.
        UIListenerMananger.getInstance().registerFindDeviceListener(this);
        UIListenerMananger.getInstance().registerAPConfigListener(this);
        // Coming back from the system Wi‑Fi settings on the connect page means the user should now
        // be on the device's hotspot, so the AP list is requested with the counter moved to 1.
        if (fromSystemApConnect && currentPage == PAGE.PAGE_AP_CONNECT) {
            showProgressDialog(R.string.tip_ap_check_ap_connect, null);
            currentAP = AppUtil.getSSID(this);
            getAPList++;
            NetLibApi.getInstance().getAPList();
        }
        // On return from settings the search starts only if the phone now reports the selected
        // SSID; otherwise the page stays so the user can try again.
        if (fromSystemApChange && (currentPage == PAGE.PAGE_AP_CHANGE_NETWORK || currentPage == PAGE.PAGE_AP_RECHANGE_NETWORK)) {
            String changeSSID = AppUtil.getSSID(this);
            if (selectedScan.getApSsid().equals(changeSSID)) {
                fromSystemApChange = false;
                startSearchByAp();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterFindDeviceListener(this);
        UIListenerMananger.getInstance().unRegisterAPConfigListener(this);

    }

    /**
     * Switches the matching password field between visible and masked input, then puts the cursor
     * back at the end of the text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.show_smartlink_password) {
            if (isChecked) {
                editSmartLinkPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                editSmartLinkPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            Editable editable = editSmartLinkPassword.getText();
            Selection.setSelection(editable, editable.length());
        } else if (buttonView.getId() == R.id.show_password) {
            if (isChecked) {
                editApPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                editApPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            }
            Editable editable = editApPassword.getText();
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * The 45 passed to the library matches the 45 ticks of the local countdown. The mode is set
     * before the page change because later handlers read it.
     */
    private void searchBySmartLink() {
        NetLibApi.getInstance().searchSmartLink_V3_V7(smartSSid, smartPassword, 45);
        startCountDownTimer();
        currentSearchMode = SEARCH_MODE.SEARCH_MODE_SMARTLINK;
        changePage(PAGE.PAGE_WAIT);
    }

    /**
     * Routes every button; several cases change currentSearchMode before changePage because that
     * method and the handlers read it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ap_change_network:
            case R.id.btn_ap_rechange_network:
                // If the phone is already on the selected network the search starts now; otherwise
                // the system Wi‑Fi settings open and onResume checks again on return.
                String changeSSID = AppUtil.getSSID(this);
                if (selectedScan.getApSsid().equals(changeSSID)) {
                    fromSystemApChange = false;
                    startSearchByAp();
                } else {
                    fromSystemApChange = true;
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
                break;

            case R.id.btn_ap_change_ssid:
                if (selectedScan != null) {
                    String psw = editApPassword.getText().toString().trim();
                    apPassword = psw;
                    // encryption types 3, 2 and 0 take a password from the user
                    if (selectedScan.getApEncrypt() == 3
                            || selectedScan.getApEncrypt() == 2
                            || selectedScan.getApEncrypt() == 0) {
                        // For these types an empty password is sent as is, while 1 to 7 characters
                        // are refused; for example "abc" shows the error toast and "" goes
                        // straight to setApSSID.
                        if (psw.length() < 8 && psw.length() > 0) {
                            showShortToast(R.string.tip_ap_ssid_error);
                        } else {
                            // Raising the counter to 1 before sending lets onSetApSSID allow
                            // exactly one retry.
                            setAPSSID++;
                            NetLibApi.getInstance().setApSSID(selectedScan.getApSsid(), psw);
                            showProgressDialog(R.string.tip_ap_config_ing);
                        }
                    } else {
                        // For other encryption types the field was cleared and disabled on
                        // selection, so psw is normally empty here.
                        setAPSSID++;
                        NetLibApi.getInstance().setApSSID(selectedScan.getApSsid(), psw);
                        showProgressDialog(R.string.tip_ap_config_ing);
                    }
                }
                break;

            case R.id.btn_check_fast_flash:
                // In SmartLink mode a confirmed fast flash leads to the SSID/password form; in AP
                // mode it goes on to the light‑on step.
                if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                    changePage(PAGE.PAGE_SEARCH);
                } else {
                    changePage(PAGE.PAGE_LIGHT_ON);
                }
                break;

            case R.id.btn_check_light_on:
                changePage(PAGE.PAGE_AP_CONNECT);
                break;

            case R.id.btn_ap_connect:
                // The flag makes onResume request the AP list once the user returns from the
                // system settings.
                fromSystemApConnect = true;
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                break;

            case R.id.btn_ap_indicator_off:
                // With encryption type 0 the user must switch networks by hand on the rechange
                // page; otherwise the AP search restarts directly.
                if (selectedScan.getApEncrypt() == 0) {
                    changePage(PAGE.PAGE_AP_RECHANGE_NETWORK);
                } else {
                    startSearchByAp();
                }
                break;
            case R.id.btn_ap_indicator_slowly_flash:
                // A slowly flashing indicator sends the user back to the SmartLink path from its
                // fast‑flash check.
                currentSearchMode = SEARCH_MODE.SEARCH_MODE_SMARTLINK;
                changePage(PAGE.PAGE_LIGHT_FLASH);
                break;

            case R.id.change_ssid:
                Intent intent2 = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent2);
                break;

            case R.id.btn_smartlink_search:
                // SmartLink needs a live Wi‑Fi connection because it sends the phone's current
                // network details.
                if (AppUtil.isWifiConnected(this)) {
                    smartSSid = editSmartLinkSSID.getText().toString();
                    smartPassword = editSmartLinkPassword.getText().toString();
                    if (!StringUtil.isEmpty(smartSSid)) {
                        // The password is stored under the SSID, replacing any earlier one even if
                        // it is empty, so autoReadWifiSSIDinfo can fill it in next time.
                        PreferenceUtil ps = new PreferenceUtil(this);
                        ps.setSsidPassword(smartSSid, smartPassword);
                    }
                    searchBySmartLink();
                } else {
                    showShortToast(R.string.tip_ap_check_wifi_connect);
                }
                break;

            case R.id.btn_reconnect:
                // Reconnect reuses the SSID and password captured on the last search tap, without
                // reading the fields again.
                searchBySmartLink();
                break;
            case R.id.btn_connect_by_ap:
                // Switching from the SmartLink failure page to AP mode restarts at the fast‑flash
                // check with the AP texts.
                currentSearchMode = SEARCH_MODE.SEARCH_MODE_AP;
                changePage(PAGE.PAGE_LIGHT_FLASH);
                break;
        }

    }

    /**
     * 
     * AccessPoint被选中的时候调用的方法
     */
    public void setApSSID(APInfo scan) {
        // The adapter is told to redraw so the list shows the new selection.
        changeSelectedEditContent(scan);
        ssidAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the pick, shows its SSID and clears any password typed for a previous pick.
     */
    private void changeSelectedEditContent(APInfo scan) {
        selectedScan = scan;
        editApSSID.setText(selectedScan.getApSsid());
        editApPassword.setText("");
        // Only types 3, 2 and 0 allow typing a password; the set‑SSID check in onClick uses the
        // same three values.
        if (selectedScan.getApEncrypt() == 3 || selectedScan.getApEncrypt() == 2
                || selectedScan.getApEncrypt() == 0) {
            editApPassword.setEnabled(true);
        } else {
            editApPassword.setEnabled(false);
        }
    }

    /**
     * Removes the receiver and stops both the search and the countdown so none of them touches
     * views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNetworkChangeBroacast();
        NetLibApi.getInstance().stopSearchDevice();
        endCountDownTimer();
    }

    @Override
    public void onFindDevice(final boolean isTimeout, final String mac) {
        // The dialog is dismissed before the result is posted; the rest runs through runOnUiThread
        // so the views are changed on the UI thread.
        dismissProgressDialog();
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isTimeout) {
                    isFindDevice = true;
                    if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
                        showShortToast(getString(R.string.label_smart_find_device));
                    } else {
                        // Compares the MAC from index 6 with the current AP SSID from index 7: for
                        // instance MAC "AABBCCDDEEFF" gives "DDEEFF", and an SSID "REC_AP_DDEEFF"
                        // gives the same tail, so the activity finishes. If currentAP is empty,
                        // nothing happens.
                        if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_AP && !StringUtil.isEmpty(mac)) {
                            String macLast = mac.substring(6);
                            if (!StringUtil.isEmpty(currentAP)) {
                                String apLast = currentAP.substring(7);
                                if (macLast.equals(apLast)) {
                                    finish();
                                } else {
                                    showShortToast(getString(R.string.label_smart_find_device));
                                }
                            }
                        }
                    }
                } else {
                    // A library timeout takes the same path as the local countdown ending.
                    searchTimeOutAction();
                }
            }
        });
    }

    /**
     * Shared by the library timeout and the 45th tick of the countdown. The result pages are only
     * shown if the wait page is still up, so a timeout after the user has left does not move them.
     */
    private void searchTimeOutAction() {
        if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_SMARTLINK) {
            if (!isFindDevice) {
                showShortToast(R.string.tip_not_search_devices);
                if (currentPage == PAGE.PAGE_WAIT) {
                    changePage(PAGE.PAGE_SMART_SEARCH_NULL);
                }
            } else {
                // A device was already reported during this SmartLink search, so the timeout
                // simply ends the activity.
                finish();
            }
        } else if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_AP) {
            if (currentPage == PAGE.PAGE_WAIT) {
                changePage(PAGE.PAGE_AP_SEARCH_NULL);
            }
        }
    }

    @Override
    public void onGetApList(final int result, final List<APInfo> list) {
        // Cleared before the result is handled so that a later onResume does not send the request
        // again.
        fromSystemApConnect = false;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A result of 0 counts as success: the list fills the adapter, its first entry is
                // preselected, and the SSID step opens.
                if (result == 0) {
                    dismissProgressDialog();
                    getAPList = 0;
                    connectApNetwork = true;
                    ssidAdapter.changeSSIDList(list);
                    if (list != null && list.size() > 0) {
                        changeSelectedEditContent(list.get(0));
                    }
                    changePage(PAGE.PAGE_AP_CHANGE_SSID);
                } else {
                    // With the counter set to 1 in onResume, the first failure makes it 2 and
                    // retries once, and the second makes it 3 and gives up.
                    getAPList++;
                    if (getAPList == 2) {
                        NetLibApi.getInstance().getAPList();
                    } else {
                        dismissProgressDialog();
                        connectApNetwork = false;
                        getAPList = 0;
                        // The failure dialog appears only if the user is still on the connect
                        // page.
                        if (currentPage == PAGE.PAGE_AP_CONNECT) {
                            showConfirmDialog(LayoutInflater.from(AddDeviceActivity.this).inflate(R.layout.layout_ap_connect_failed, null),
                                    R.drawable.custom_ok_bg, getResources().getColor(android.R.color.white), 15, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Clearing currentAP stops a later onFindDevice from
                                            // matching against the hotspot that failed.
                                            currentAP = null;
                                        }
                                    });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSetApSSID(final int result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result == 0) {
                    // A successful SSID set resets this counter and starts the reset step with its
                    // own counter at 1.
                    setAPSSID = 0;
                    resetToMode++;
                    NetLibApi.getInstance().resetToStaMode();
                } else {
                    setAPSSID++;
                    if (setAPSSID == 2) {
                        // The retry resends apPassword saved at tap time, not the current field
                        // text, so edits made meanwhile are not sent.
                        NetLibApi.getInstance().setApSSID(selectedScan.getApSsid(), apPassword);
                    } else {
                        // After the retry also fails, the pick and password are dropped and the
                        // flow returns to the search page.
                        setAPSSID = 0;
                        dismissProgressDialog();
                        selectedScan = null;
                        apPassword = null;
                        changePage(PAGE.PAGE_SEARCH);
                        showShortToast(R.string.tip_ap_config_failed);
                    }
                }
            }
        });

    }

    @Override
    public void onResetToStaMode(final int result) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (result == 0) {
                    resetToMode = 0;
                    dismissProgressDialog();
                    // With encryption type 0 the user has to join the network by hand on the
                    // change‑network page; other types go straight to the search, which joins the
                    // network itself.
                    if (selectedScan.getApEncrypt() == 0) {
                        changePage(PAGE.PAGE_AP_CHANGE_NETWORK);
                    } else {
                        startSearchByAp();
                    }
                } else {
                    // One retry, counted the same way as in onSetApSSID; a second failure abandons
                    // the AP flow.
                    resetToMode++;
                    if (resetToMode == 2) {
                        NetLibApi.getInstance().resetToStaMode();
                    } else {
                        resetToMode = 0;
                        dismissProgressDialog();
                        selectedScan = null;
                        apPassword = null;
                        changePage(PAGE.PAGE_SEARCH);
                        showShortToast(R.string.tip_ap_config_failed);
                    }
                }
            }
        });
    }

    /**
     * Starts the device search with the selected SSID and the saved password, and shows the wait
     * page with a fresh countdown.
     */
    private void startSearchByAp() {
        NetLibApi.getInstance().searchSmartLink_V3_V7(selectedScan.getApSsid(), apPassword, 45);
        startCountDownTimer();
        changePage(PAGE.PAGE_WAIT);
        // For networks that are not type 0, the phone is moved to the selected SSID here if it is
        // not already on it; type 0 networks are joined by the user before this runs.
        if (selectedScan.getApEncrypt() != 0) {
            String changeSSID = AppUtil.getSSID(this);
            if (!selectedScan.getApSsid().equals(changeSSID)) {
                wifiAdmin.connect(selectedScan, apPassword);
            }
        }
    }

    private void setIndicatorAnimation(ImageView img) {
        // Alpha fades from 1 to 0 in 100 ms and reverses forever, so the icon blinks with a 200 ms
        // full cycle.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        img.setAnimation(animation);
    }

    /**
     * Seconds passed in the current countdown; it is only changed on the UI thread inside the
     * posted runnable.
     */
    private int count = 0;

    private void startCountDownTimer() {
        // The count restarts from 0 on every start, so a restarted search gets the full 45 ticks.
        count = 0;
        // A Timer cannot be scheduled again once cancelled, so it is rebuilt whenever
        // endCountDownTimer or the 45th tick has set it to null.
        if (countDownTimer == null) {
            countDownTimer = new Timer();
        }
        // Runs at once and then every 1000 ms; the work is posted to the UI thread because it
        // updates the progress bar and may change pages.
        countDownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        count++;
                        // At tick 45 the bar is filled, the timeout path runs, and the timer
                        // cancels itself.
                        if (count == 45) {
                            mProgress.setProgress(100);
                            searchTimeOutAction();
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        } else {
                            // Each tick adds 2.2 to the bar, cut down to an int: tick 10 gives 22
                            // and tick 44 gives 96, just below the 100 set on the last tick.
                            int progress = (int) (count * 2.2);
                            mProgress.setProgress(progress);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancels and drops the timer; changePage calls this when moving to the search page, and it is
     * also called on destroy and before a restart.
     */
    private void endCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Hardware back follows the same page map as the title‑bar back button.
     */
    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    private void registerNetworkChangeBroacast() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * The null check covers a call made before registration has happened.
     */
    private void unRegisterNetworkChangeBroacast() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Reacts to connectivity broadcasts only when Wi‑Fi is connected with a known SSID; what it
     * does depends on the current page and mode.
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasNetwork = AppUtil.isNetworkConnected(AddDeviceActivity.this);
            if (hasNetwork) {
                boolean isWIFI = AppUtil.isWifiConnected(AddDeviceActivity.this);
                if (isWIFI) {
                    String changeSSID = AppUtil.getSSID(AddDeviceActivity.this);
                    if (!StringUtil.isEmpty(changeSSID)) {
                        // On the search page a network switch refreshes the SSID and the saved
                        // password.
                        if (currentPage == PAGE.PAGE_SEARCH) {
                            autoReadWifiSSIDinfo();
                        }
                        if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_AP && currentPage == PAGE.PAGE_AP_CHANGE_SSID) {
                            // While choosing the target network the phone should stay on the
                            // device hotspot; a Wi‑Fi SSID without the "REC_AP_" prefix brings up
                            // the failure dialog, whose confirm returns to the connect step.
                            if (!changeSSID.startsWith("REC_AP_")) {
                                showConfirmDialog(LayoutInflater.from(AddDeviceActivity.this).inflate(R.layout.layout_ap_connect_failed, null),
                                        R.drawable.custom_ok_bg, getResources().getColor(android.R.color.white), 15, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                currentAP = null;
                                                changePage(PAGE.PAGE_AP_CONNECT);
                                            }
                                        });
                            }
                        } else if (currentSearchMode == SEARCH_MODE.SEARCH_MODE_AP && currentPage == PAGE.PAGE_WAIT) {
                            // While waiting in AP mode, being on the wrong network triggers a
                            // reconnect to the selected one, with a toast naming it.
                            if (!selectedScan.getApSsid().equals(changeSSID)) {
                                showShortToast(String.format(getString(R.string.tip_connect_ssid), selectedScan.getApSsid()));
                                wifiAdmin.connect(selectedScan, apPassword);
                            } else {
                                // Once on the selected network the search is restarted and the
                                // countdown reset, so the full 45 ticks count from the moment the
                                // phone joined.
                                NetLibApi.getInstance().stopSearchDevice();
                                NetLibApi.getInstance().searchSmartLink_V3_V7(selectedScan.getApSsid(), apPassword, 45);
                                endCountDownTimer();
                                startCountDownTimer();
                                showShortToast(String.format(getString(R.string.tip_connected_ssid), selectedScan.getApSsid()));
                            }
                        }
                    }
                }
            }
        }
    }
}
