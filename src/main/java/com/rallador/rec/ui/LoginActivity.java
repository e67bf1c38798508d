/*
 * Drives the login screen: it checks typed or saved credentials, calls the login endpoint, then
 * fetches the account's Wi-Fi device list, merges it into the local device database, sends the
 * devices to the network library and opens the main screen. Control runs from onCreate (or the
 * login button) through callLoginApi, then queryWIFIDeviceList, which calls addDevicesToSdk and
 * then startMainActivity. Credentials, the auto-login flag and the server uuid live in
 * PreferenceUtil. The cancleLogin flag set by the progress dialog, the intent extras and
 * redirectPushRecord decide whether the flow finishes and which main screen opens.
 */
package com.rallador.rec.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.MApplication;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.ResultCode;
import com.rallador.rec.message.FCMUtils;
import com.rallador.rec.netlib.api.NetworkLibApi;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.param.CmdAddDevicesChild;
import com.rallador.rec.netlib.param.CmdAddDevicesParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.util.CommonUtils;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.service.DeviceSynchService;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends NoTitleBaseActivity {

    public static final int REQUEST_CODE = 1;
    public static final int MAX_CACHE_USERNAME_NUMBER = 5;
    @BindView(R.id.username)
    MaterialEditText editUserName;
    @BindView(R.id.password)
    MaterialEditText editPassword;
    @BindView(R.id.show_password)
    CheckBox showPassword;
    @BindView(R.id.forgetPassword)
    TextView tvForgetPassword;
    @BindView(R.id.autoLogin)
    CheckBox autoLogin;
    @BindView(R.id.login)
    Button btnLogin;

    @BindView(R.id.register)
    TextView btnSignUp;

    /**
     * Local device store that the server device list is merged into after a successful login.
     */
    private DeviceDao deviceDao;

    /**
     * Set only by the progress dialog's cancel listener and reset at the start of each login
     * attempt; only the device-list callback reads it, so a cancel stops the flow before any
     * database change or navigation.
     */
    private boolean cancleLogin = false;
    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the exit hint.
     */
    private long mLastPressTime = 0;
    private PreferenceUtil ps;

    /**
     * Read from the "logout" extra; when true, onCreate skips auto-login and startMainActivity
     * skips starting the sync service.
     */
    private boolean fromLogout = false;
    /**
     * With pinIndex (default 0), used only on the auto-login path to open the main screen for this
     * mac.
     */
    private String mac;
    private int pinIndex;

    /**
     * True only for the auto-login path; manualLogin clears it, so a manual login always opens the
     * plain main screen.
     */
    private boolean redirectPushRecord = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        ButterKnife.bind(this);
        deviceDao = new DeviceDao();
        ps = new PreferenceUtil(this);
        // Must run before the auto-login check below, because that check reads fromLogout from the
        // intent.
        handleParam();
        initView();
        if (!fromLogout && ps.getAutoLogin()) {
            autoLogin();
        }
    }

    private void handleParam() {
        fromLogout = getIntent().getBooleanExtra("logout", false);
        mac = getIntent().getStringExtra("mac");
        pinIndex = getIntent().getIntExtra("index",0);
    }

    private void initView() {
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching the input type toggles between visible and masked text, and the icon
                // changes to match.
                if (isChecked) {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    editPassword.setIconClear(R.drawable.icon_password_show);
                } else {
                    editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editPassword.setIconClear(R.drawable.icon_password_hide);
                }
                // Puts the caret back at the end of the password after the input type changes.
                Editable editable = editPassword.getText();
                Selection.setSelection(editable, editable.length());
            }
        });

        String username = ps.getUsername();
        // An empty saved username is treated as a first launch and only triggers a hint toast.
        if (StringUtil.isEmpty(username)) {
            showShortToast(getString(R.string.tip_first_login));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fields are refilled from preferences on every resume; the saved password is shown only
        // when auto-login is on.
        editUserName.setText(ps.getUsername());

        autoLogin.setChecked(ps.getAutoLogin());

        if (ps.getAutoLogin()) {
            editPassword.setTypeface(Typeface.DEFAULT);
            editPassword.setText(ps.getPassword());
        }
    }

    @OnClick({R.id.autoLogin, R.id.forgetPassword, R.id.login, R.id.register})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.autoLogin:
                // The checkbox value is saved right away on tap, not only when a login succeeds.
                ps.setAutoLogin(autoLogin.isChecked());
                break;
            case R.id.forgetPassword:
                PageManager.startForgetPasswordAct(this);
                break;
            case R.id.login:
                manualLogin();
                break;
            case R.id.register:
                PageManager.startSignupAct(this);
                break;
            default:
                break;
        }
    }

    private void autoLogin() {
        String username = ps.getUsername();
        String password = ps.getPassword();
        // Auto-login needs a stored username, a stored password and a checked box; otherwise the
        // screen just waits for input.
        if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)
                && autoLogin.isChecked()) {
            redirectPushRecord = true;
            callLoginApi(username, password);
        }
    }

    /**
     * 点击登录按钮触发的事件
     */
    private void manualLogin() {
        redirectPushRecord = false;
        // Checks run in order (empty username, username that is neither a valid username nor an
        // email, empty password, invalid password); the first failure shows a dialog and stops.
        // Credentials are saved before the request, so they are stored even if the server rejects
        // them.
        String username = editUserName.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        if (StringUtil.isEmpty(username)) {
            showConfirmDialog(getString(R.string.tip_invalid_username), null);
        } else if (!StringUtil.isValidUsername(username) && !StringUtil.isValidEmail(username)) {
            showConfirmDialog(getString(R.string.tip_invalid_username), null);
        } else if (StringUtil.isEmpty(password)) {
            showConfirmDialog(getString(R.string.tip_invalid_password), null);
        } else if (!StringUtil.isValidPassword(password)) {
            showConfirmDialog(getString(R.string.tip_invalid_password), null);
        } else {
            PreferenceUtil ps = new PreferenceUtil(this);
            ps.setUsername(username);
            ps.setPassword(password);
            ps.setAutoLogin(autoLogin.isChecked());
            callLoginApi(username, password);
        }
    }

    private void callLoginApi(final String username, final String password) {
        // Cleared for each attempt so an earlier cancel cannot block this one.
        cancleLogin = false;
        showProgressDialog(getString(R.string.tip_login_wait), new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancleLogin = true;
            }
        });

        // The device locale's country and the app version name are sent with the credentials.
        String country = getResources().getConfiguration().locale.getCountry();
        String appVersion = MApplication.getInstance().getVersionName();

        RecHttpApi.getInstance().login(username, password, country, appVersion, "lumitek", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Log.d("LoginData", "data:" + data);
                try {
                    // The dialog is dismissed as soon as the login reply arrives, so the
                    // device-list request runs with no progress dialog.
                    dismissProgressDialog();
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        // The uuid is stored and passed to FCMUtils before success is checked, so
                        // a non-empty uuid is kept even on a failed login.
                        String uuid = jo.optString("uuid");
                        if (!TextUtils.isEmpty(uuid)) {
                            ps.setUuid(uuid);
                            FCMUtils.getInstance().setToken(uuid, false);
                        }
                        Log.d("LoginData", "uuid:" + uuid);
                        // On failure the numeric code is turned into a message; a reply that
                        // isEmptyJson matches does nothing, and a parse error shows the timeout
                        // toast.
                        boolean success = jo.optBoolean("success");
                        if (success) {
                            queryWIFIDeviceList();
                        } else {
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(LoginActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast(R.string.tip_request_timeout);
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }

        });
    }

    private void queryWIFIDeviceList() {
        RecHttpApi.getInstance().getWIFIDeviceList(new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // A cancel during the login request still lets the device list arrive, but it is
                // ignored here.
                if (cancleLogin) {
                    return;
                }
                try {
                    if (!StringUtil.isEmptyJson(data)) {
                        JSONObject jo = new JSONObject(data);
                        Boolean success = jo.optBoolean("success");
                        if (success) {
                            // The reset runs before the loop and the two cleanup calls run after
                            // it, so they run only after each non-null server device has gone
                            // through synchDownSuccess.
                            deviceDao.initAllDeviceUnSynch();
                            List<Device> list = Device.fromJson(data);
                            if (list != null && list.size() > 0) {
                                List<Device> deviceList = new ArrayList<>();
                                for (Device serverDevice : list) {
                                    if (serverDevice != null) {
                                        Device localDevice = deviceDao.getByMac(serverDevice.getMacAddr());
                                        if (localDevice == null) {
                                            deviceDao.addDevice(serverDevice, false);
                                        } else {
                                            // Server data replaces the local record, but the
                                            // locally known IP is copied over first so it survives
                                            // the update.
                                            serverDevice.setIp(localDevice.getIp());
                                            deviceDao.updateDevice(serverDevice);
                                        }
                                        deviceDao.synchDownSuccess(serverDevice);
                                    }
                                }
                            }

                            // call sdk
                            addDevicesToSdk(data);

                            deviceDao.deleteLocalExtraDevice();
                            deviceDao.synchAllDeletedDevice();
                            startMainActivity();
                        } else {
                            // A failed device-list reply shows the mapped error; the progress
                            // dialog was already dismissed after the login reply.
                            int code = jo.optInt("code");
                            showShortToast(ResultCode.getErrorMsg(LoginActivity.this, code));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                dismissProgressDialog();
                showShortToast(R.string.tip_request_timeout);
            }

        });
    }

    private void addDevicesToSdk(String json) {
        // Entries with an invalid mac or a deviceType of "D3" are left out. The IP is set from the
        // local record via AppUtil.ipToInt only when a record exists for that mac.
        List<CmdAddDevicesChild> list = new ArrayList<>();
        try {
            if (!CommonUtils.isEmptyJson(json)) {
                JSONObject topJson = new JSONObject(json);
                JSONArray jsonArray = topJson.optJSONArray("list");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String mac = jo.optString("macAddress");
                        if (CommonUtils.isValidMac(mac)) {
                            String deviceType = jo.optString("deviceType");
                            if ("D3".equals(deviceType)) {
                                continue;
                            }

                            CmdAddDevicesChild device = new CmdAddDevicesChild();

                            device.setMacAddr(jo.optString("macAddress"));
                            device.setCompanyCode(jo.optString("companyCode"));
                            device.setDeviceType(deviceType);
                            device.setAuthCode(jo.optString("authCode"));
                            device.setChildType(jo.optInt("type"));

                            Device localDevice = deviceDao.getByMac(device.getMacAddr());
                            if(localDevice != null) {
                                device.setIp(AppUtil.ipToInt(localDevice.getIp()));
                            }

                            list.add(device);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error partway through the array keeps the entries gathered so far, and the
            // request below is still sent.
            e.printStackTrace();
        }
        CmdAddDevicesParameter param = new CmdAddDevicesParameter();
        param.setApiID(36);
        param.setApiDescription("AddDevices");
        param.setList(list);

        // The outcome is only logged; login continues to the main screen whether or not the send
        // worked.
        CmdCommonSendResult result = NetworkLibApi.getInstance().cmdAddDevices(param);
        if (result.isResult()) {
            Log.w("LoginActivity", "AddDevices send Success");
        } else {
            Log.w("LoginActivity", "AddDevices send Failed:" + result.getException());
        }
    }

    private void startSynchService() {
        // The service is addressed by explicit class and also given an action string.
        Intent intentSynchUp = new Intent();
        intentSynchUp.setClass(LoginActivity.this, DeviceSynchService.class);
        intentSynchUp.setAction("com.rallador.rec.service.UploadService");
        startService(intentSynchUp);
    }

    private void startMainActivity() {
        // The device cache is filled from local data before the main screen opens.
        DeviceCache.getInstance().addDeviceListToCache();
        if (!fromLogout) {
            startSynchService();
        }
        dismissProgressDialog();
        // The device-specific main screen opens only when auto-login started the flow and the
        // "mac" extra is non-empty.
        if(redirectPushRecord && !StringUtil.isEmpty(mac)) {
            PageManager.startMainActWithParam(LoginActivity.this, mac, pinIndex);
        }else{
            PageManager.startMainAct(this);
        }

        // Finishing the activity keeps it off the back stack behind the main screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 10000 ms shows the hint and records it; a second press at
            // 11500 ms is 1500 ms later, within 2000, so the app exits.
            if ((System.currentTimeMillis() - mLastPressTime) > 2000) {
                showShortToast(R.string.tip_exit);
                mLastPressTime = System.currentTimeMillis();
            } else {
                MApplication.getInstance().exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
