/*
 * Collects the Wi-Fi SSID and password that a device search needs. onCreate reads the intent
 * extras, shows the current SSID and fills in a stored password. It also registers a connectivity
 * receiver, an event-bus subscription and a location listener, and onDestroy undoes all three.
 * SSIDEvent posts and connectivity changes refresh the fields, and location updates are written to
 * DeviceCache. confirmSearch checks the values, stores the password under its SSID and opens
 * either the AP guide or the search screen according to searchMode.
 */
package com.rallador.rec.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.SSIDEvent;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.LocationModel;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

/**
 * SmartLink, 乐鑫配置信息
 */
public class SmartWifiMessageActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, LocationModel.OnLocationChangeListener {

	@BindView(R.id.label_wifi)
	TextView textSSID;
	@BindView(R.id.edit_password)
	EditText editPassword;
	@BindView(R.id.remember_password)
	CheckBox rememberPassword;
	@BindView(R.id.show_password)
	CheckBox showPassword;
	@BindView(R.id.btn_esptouch_search)
	Button btnEspTouchSearch;
	@BindView(R.id.btn_smartlink_search)
	Button btnSmartLinkSearch;
	@BindView(R.id.btn_choose_wifi)
	Button btnChooseWifi;

	/**
	 * Read from the extras "flag" (default 1) and "type" (default 0) and passed on unchanged when
	 * the next screen starts.
	 */
	private int classification;
	private int searchMode;

	private PreferenceUtil ps;

	private NetworkChangeReceiver networkChangeReceiver;

	private LocationManager locationManager;

	private String[] permissions = {"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		ps = new PreferenceUtil(this);
		handleParam();
		initView();
		autoReadWifiSSIDinfo();
		registerNetworkChangeBroacast();
		// Registering with the bus delivers SSIDEvent posts to subscribeEvent until onDestroy
		// unregisters.
		BusProvider.getInstance().register(this);
		LocationModel.getInstance().getLocation();
		LocationModel.getInstance().setOnLocationChangeListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the given intent rather than getIntent(), which keeps returning the first intent
		// unless setIntent is called.
		classification = intent.getIntExtra("flag", 1);
		searchMode = intent.getIntExtra("type", 0);
	}

	@Subscribe
	public void subscribeEvent(SSIDEvent result) {
        // The event's SSID always replaces the label, but its password replaces the field only
        // when non-empty, so typed text survives an event without one.
        textSSID.setText(result.getSsid());
        if (!StringUtil.isEmpty(result.getPassword())) {
            editPassword.setText(result.getPassword());
        }
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_search_smart_set_wifi);
	}

	private void handleParam() {
		classification = getIntent().getIntExtra("flag", 1);
		searchMode = getIntent().getIntExtra("type", 0);
	}

	private void initView() {

		setTitleText(R.string.label_add_device);
		btnEspTouchSearch.setVisibility(View.GONE);
		showPassword.setOnCheckedChangeListener(this);
		editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Restores the remember-password checkbox from preferences; a tap on it writes the new
		// state back.
		rememberPassword.setChecked(ps.getSSIDPasswordState());
	}

	private void checkWifiConnectStatus() {

		if (AppUtil.isWifiConnected(this)) {
			String wifiSsid = AppUtil.getSSID(this);
			if (!StringUtil.isEmpty(wifiSsid)) {
				textSSID.setText(wifiSsid);
			} else {
				// Shown both when Wi-Fi is connected but no SSID is read and when Wi-Fi is not
				// connected.
				textSSID.setText("<unKnown>");
			}
		} else {
			textSSID.setText("<unKnown>");
		}
	}

	private void autoReadWifiSSIDinfo() {

		checkWifiConnectStatus();
		// After checkWifiConnectStatus the label is never empty, so with no known SSID the lookup
		// is keyed by the placeholder text.
		String ssid = textSSID.getText().toString().trim();
		if (!StringUtil.isEmpty(ssid)) {
			String ssidPasswordValue = ps.getSsidPassword(ssid);
			// Fills the field only when a password is stored and remembering is on; otherwise the
			// field is emptied.
			if (!StringUtil.isEmpty(ssidPasswordValue) && ps.getSSIDPasswordState()) {
				editPassword.setText(ssidPasswordValue);
			} else {
				editPassword.setText("");
			}
			Editable editable = editPassword.getText();
			Selection.setSelection(editable, editable.length());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			// Both modes keep TYPE_CLASS_TEXT with the password variation.
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		Editable editable = editPassword.getText();
		Selection.setSelection(editable, editable.length());
	}

	@OnClick({R.id.btn_choose_wifi, R.id.btn_esptouch_search, R.id.btn_smartlink_search, R.id.remember_password})
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btn_choose_wifi:
				Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
				startActivity(wifiSettingsIntent);
				break;

			case R.id.btn_esptouch_search:
				// This button is hidden in initView. Once it is used, searchMode stays ESPTOUCH for
				// later SmartLink taps as well.
				searchMode = SearchDeviceActivity.SEARCH_MODE_ESPTOUCH;
				confirmSearch();
				break;

			case R.id.btn_smartlink_search:
				confirmSearch();
				break;

			case R.id.remember_password:
				// Saves the checkbox state at once. It decides only whether a saved password is
				// filled in, since confirmSearch stores the password either way.
				ps.setSSIDPasswordState(rememberPassword.isChecked());
				break;
		}
	}

	public void confirmSearch() {

		String ssid = textSSID.getText().toString().trim();
		String password = editPassword.getText().toString().trim();

        // Length limits come first: a 33-character SSID or a 63-character password is rejected
        // before Wi-Fi is checked.
        if (!StringUtil.isEmpty(ssid) && ssid.length() > 32) {                              // 局域网最大支持32字节
            showConfirmDialog(getString(R.string.tip_ap_ssid_invalid), null);
        } else if (!StringUtil.isEmpty(password) && password.length() > 62) {           // 局域网最大支持62字节
            showConfirmDialog(getString(R.string.tip_ap_password_invalid), null);
        } else if (AppUtil.isWifiConnected(this)) {
            if (StringUtil.isEmpty(password)) {
				showConfirmDialog(R.string.tip_input_password, null);
			} else if (editPassword.getText().toString().trim().length() < 8) {
				showConfirmDialog(R.string.tip_ap_ssid_error, null);
			} else {
				// Stores the SSID and its password so autoReadWifiSSIDinfo can fill them in next
				// time.
				ps.setLastedConnectSsid(ssid);
				ps.setSsidPassword(ssid, password);
				// AP mode goes to the AP guide; any other mode opens the search screen with the
				// same mode.
				if (searchMode == SearchDeviceActivity.SEARCH_MODE_AP) {
					PageManager.startApGuide2Act(this, classification);
				} else {
					PageManager.startSearchDeviceAct(this, classification, searchMode);
				}
			}
		} else {
			showShortToast(R.string.tip_enable_network);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNetworkChangeBroacast();
		BusProvider.getInstance().unregister(this);
		LocationModel.getInstance().setOnLocationChangeListener(null);
	}

	private void registerNetworkChangeBroacast() {

		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, filter);
	}

	private void unRegisterNetworkChangeBroacast() {

		// Skips unregistering when no receiver was created.
		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
		}
	}

	// 打开wifi监听重新获取配置信息
	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Refreshes only while Wi-Fi is connected; a disconnect keeps the label it had.
			boolean isWIFI = AppUtil.isWifiConnected(SmartWifiMessageActivity.this);
			if (isWIFI) {
				autoReadWifiSSIDinfo();
			}
		}
	}

	@Override
	public void onLocationChange(Location location) {
		// Keeps the latest coordinates in the shared DeviceCache for other screens to read.
		DeviceCache.getInstance().setLatitude(location.getLatitude());
		DeviceCache.getInstance().setLongitude(location.getLongitude());
	}

	@Override
    public void onLocationResponse(String country, String province, String city) {

    }
}
