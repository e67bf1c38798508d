/*
 * Sends account, feedback, device, energy, group and timer requests to a cloud HTTP service, one
 * public method per endpoint, each putting the access key and its arguments into a parameter map
 * for HttpUtils along with the caller's callback. login stores the username and plain password in
 * instance fields, changePassword replaces the stored password, and most other calls read those
 * fields and send the password MD5-encoded. Those calls therefore depend on login having succeeded
 * earlier on the same instance, normally the one from getInstance(). login, changePassword and
 * deleteDevice wrap the callback so that a response whose "success" flag is true also triggers a
 * NetworkLibApi command before the raw response is passed on. getWIFIDeviceList wraps it to filter
 * the device list instead.
 */
package com.rallador.rec.netlib.api;

import android.util.Log;

import com.rallador.rec.netlib.param.CmdDeleteDeviceParameter;
import com.rallador.rec.netlib.param.CmdSetUseramePasswordParameter;
import com.rallador.rec.netlib.result.CmdCommonSendResult;
import com.rallador.rec.netlib.util.CommonUtils;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.netlib.util.ParseUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecHttpApi {

    private static final String TAG = "RecHttpApi";

    /**
     * Base URL for every endpoint, taken from the rec.cloud.url system property when the class
     * loads, with a fixed default; each method appends its own path to it.
     */
    private static String HTTP_DOMAIN = System.getProperty("rec.cloud.url", "https://cloud.example");

    /**
     * Set once in the constructor; every request, download and upload in this class goes through
     * this one HttpUtils.
     */
    private HttpUtils httpUtils = null;
    /**
     * Lazily created by getInstance(); the constructor is public too, and each object built with
     * it has its own credential fields.
     */
    private static RecHttpApi instance = null;
    /**
     * Null until a login succeeds on this instance; most later requests send this name as
     * "username".
     */
    private String currentUsername;
    /**
     * Kept unencoded so it can be MD5-encoded at each use; changed only by a successful login or
     * changePassword.
     */
    private String currentPassword;

    private final String LOCATION_KEY = "YOUR_LOCATION_KEY";
    /**
     * Put into every parameter map built in this class as "accessKey".
     */
    private final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    /**
     * Sent as "appType", and only by login.
     */
    private final int APP_TYPE = 1;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * credentials stored by login are visible to later calls made through it.
     */
    public static RecHttpApi getInstance() {
        if (instance == null) {
            instance = new RecHttpApi();
        }
        return instance;
    }

    public RecHttpApi() {
        httpUtils = new HttpUtils();
    }

    /**
     * Posts the credentials with the password MD5-encoded and an empty token. The wrapping
     * callback checks the response and, when "success" is true, stores the plain credentials and
     * sends them to NetworkLibApi as a setUserNamePassword command with API id 38. The caller's
     * onSuccess receives the raw response text in every success path, including when the body is
     * empty or is not valid JSON (the JSONException is only printed), so the caller has to read
     * "success" itself.
     */
    public void login(String username, String password, String country, String appVersion, String appName, final HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        param.put("password", CommonUtils.encodeMD5(password));
        param.put("appType", APP_TYPE);
        param.put("appName", appName);
        param.put("appVersion", appVersion);
        param.put("country", country);
        param.put("token", "");
        httpUtils.post(HTTP_DOMAIN + "/api/account/login", param, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // An empty body skips the credential handling, but it still reaches
                    // callback.onSuccess below.
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optBoolean("success")) {
                            // Fields are written only after the server confirms, so a failed login
                            // leaves any earlier credentials in place.
                            RecHttpApi.this.currentUsername = username;
                            RecHttpApi.this.currentPassword = password;

                            CmdSetUseramePasswordParameter param = new CmdSetUseramePasswordParameter();
                            param.setApiID(38);
                            param.setApiDescription("setUserNamePassword");
                            param.setUserName(RecHttpApi.this.currentUsername);
                            param.setPassword(CommonUtils.encodeMD5(RecHttpApi.this.currentPassword));
                            // Called on the HTTP callback's thread, which waits for its result
                            // before the caller's callback runs; a failed send is only logged and
                            // does not change what the caller receives.
                            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetUsernamePassword(param);
                            if (result.isResult()) {
                                Log.w(TAG, "setUserNamePassword send Success");
                            } else {
                                Log.w(TAG, "setUserNamePassword send Failed:" + result.getException());
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so a parse error still reports success with the raw
                // text.
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                // Transport errors are forwarded unchanged without touching the stored
                // credentials.
                callback.onError(msg);
            }
        });
    }

    /**
     * Posts a signup request with the password MD5-encoded; it neither reads nor sets the stored
     * credentials, so a login is still needed afterwards.
     */
    public void register(String username, String password, String email, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        param.put("password", CommonUtils.encodeMD5(password));
        param.put("email", email);
        httpUtils.post(HTTP_DOMAIN + "/api/account/signup", param, callback);
    }

    /**
     * Sends the given username and MD5 password, not the stored ones, so it works without a prior
     * login.
     */
    public void deleteUserInfo(String username, String password, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        param.put("password", CommonUtils.encodeMD5(password));
        httpUtils.post(HTTP_DOMAIN + "/api/account/deleteUserInfo", param, callback);
    }

    /**
     * Needs only the username; no password is sent.
     */
    public void forgetPassword(String username, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/forget", param, callback);
    }

    /**
     * Sends the stored username with both passwords MD5-encoded, so a successful login must come
     * first. Once "success" is true, currentPassword is replaced and the new pair is pushed
     * through NetworkLibApi as command 38, the same as in login. The raw response reaches the
     * caller in all success paths, even when the JSON cannot be parsed.
     */
    public void changePassword(String oldPassword, final String newPassword, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("old_password", CommonUtils.encodeMD5(oldPassword));
        param.put("new_password", CommonUtils.encodeMD5(newPassword));
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/change", param, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optBoolean("success")) {
                            // Updated before building the command so the encoded password sent
                            // below is the new one.
                            RecHttpApi.this.currentPassword = newPassword;

                            CmdSetUseramePasswordParameter param = new CmdSetUseramePasswordParameter();
                            param.setApiID(38);
                            param.setApiDescription("setUserNamePassword");
                            param.setUserName(RecHttpApi.this.currentUsername);
                            param.setPassword(CommonUtils.encodeMD5(RecHttpApi.this.currentPassword));
                            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdSetUsernamePassword(param);
                            if (result.isResult()) {
                                Log.w(TAG, "setUserNamePassword send Success");
                            } else {
                                Log.w(TAG, "setUserNamePassword send Failed:" + result.getException());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Normalises the MAC before sending: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A value that
     * CommonUtils.isEmpty treats as empty is sent unchanged. Username and MAC come from the
     * arguments rather than the stored login.
     */
    public void resetPassword(String mac, String username, String newPassword, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", username);
        if (!CommonUtils.isEmpty(mac)) {
            mac = mac.replaceAll(":", "").toUpperCase();
        }
        param.put("macAddress", mac);
        param.put("newPassword", CommonUtils.encodeMD5(newPassword));
        httpUtils.post(HTTP_DOMAIN + "/api/account/password/reset", param, callback);
    }

    /**
     * Feedback calls authenticate with the stored username and the MD5 of the stored password.
     */
    public void addFeedback(String feedbackContent, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("content", feedbackContent);
        httpUtils.post(HTTP_DOMAIN + "/api/feedback/add", param, callback);
    }

    public void deleteFeedback(String feedbackId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("id", feedbackId);
        httpUtils.post(HTTP_DOMAIN + "/api/feedback/delete", param, callback);
    }

    /**
     * The only feedback call sent as GET; add and delete use POST.
     */
    public void getFeedback(HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        httpUtils.get(HTTP_DOMAIN + "/api/feedback/list", param, callback);
    }

    /**
     * On a response whose "success" is true, the caller gets the text returned by
     * ParseUtil.filterWIFIDevices instead of the raw body. A false flag or an empty body passes
     * through unchanged.
     */
    public void getWIFIDeviceList(final HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        httpUtils.get(HTTP_DOMAIN + "/api/device/wifi/list", param, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optBoolean("success")) {
                            callback.onSuccess(ParseUtil.filterWIFIDevices(data));
                        } else {
                            callback.onSuccess(data);
                        }
                    } else {
                        callback.onSuccess(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike login and deleteDevice, a body that cannot be parsed is reported
                    // through onError with the exception message.
                    callback.onError(e.getMessage());
                }
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Posts the full device record. Optional text fields are replaced with "" when
     * CommonUtils.isEmpty reports them empty, so those keys are always present. childType and
     * orderNumber are sent as strings, for example 3 as "3", while the coordinates and
     * lastOperation go in as numbers.
     */
    public void editDevice(String macAddr, String deviceType, int childType, String companyCode, String authCode, double longtitude, double latitude, String globalName, String deviceName, String deviceName1, String imageName, String imageName1, int orderNumber, long lastOperation, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("companyCode", companyCode);
        param.put("authCode", authCode);
        param.put("longtitude", longtitude);
        param.put("latitude", latitude);
        param.put("deviceType", deviceType);
        param.put("type", String.valueOf(childType));
        param.put("globalName", CommonUtils.isEmpty(globalName) ? "" : globalName);
        param.put("deviceName", CommonUtils.isEmpty(deviceName) ? "" : deviceName);
        param.put("deviceName2", CommonUtils.isEmpty(deviceName1) ? "" : deviceName1);
        param.put("imageName", CommonUtils.isEmpty(imageName) ? "" : imageName);
        param.put("imageName2", CommonUtils.isEmpty(imageName1) ? "" : imageName1);
        param.put("orderNumber", String.valueOf(orderNumber));
        param.put("lastOperation", lastOperation);
        httpUtils.post(HTTP_DOMAIN + "/api/device/wifi/edit", param, callback);
    }

    /**
     * When the server reports success, also sends a deleteDevice command with API id 37 and the
     * same MAC through NetworkLibApi. The caller still receives the raw response whether that
     * command succeeds or fails.
     */
    public void deleteDevice(final String macAddr, long lastOperation, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", macAddr);
        param.put("lastOperation", lastOperation);
        httpUtils.post(HTTP_DOMAIN + "/api/device/wifi/delete", param, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    if (!CommonUtils.isEmptyJson(data)) {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optBoolean("success")) {
                            CmdDeleteDeviceParameter param = new CmdDeleteDeviceParameter();
                            param.setApiID(37);
                            param.setApiDescription("deleteDevice");
                            param.setMacAddr(macAddr);
                            CmdCommonSendResult result = NetworkLibApi.getInstance().cmdDeleteDevice(param);
                            if (result.isResult()) {
                                Log.w(TAG, "deleteDevice send Success");
                            } else {
                                Log.w(TAG, "deleteDevice send Failed:" + result.getException());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(data);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * A zero-length file left at savePath/imageName is deleted first so it is fetched again. If a
     * non-empty file is already there, nothing is requested and the callback is never invoked.
     */
    public void downloadImage(String imageName, String savePath, HttpUtils.HttpCallback callback) {
        File imageFile = new File(savePath, imageName);
        if (imageFile.exists() && imageFile.length() == 0) {
            imageFile.delete();
        }
        if (!imageFile.exists()) {
            httpUtils.downLoadImage(HTTP_DOMAIN + "/UploadedFile/" + imageName, imageFile, callback);
        }
    }

    /**
     * Uploads only when imageName is non-empty and the file exists under savePath. Otherwise the
     * method returns without any request, and the callback is never called.
     */
    public void uploadImage(String imageName, String savePath, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("imageName", imageName);
        if (!CommonUtils.isEmpty(imageName)) {
            File imageFile = new File(savePath, imageName);
            if (imageFile.exists()) {
                httpUtils.uploadImage(HTTP_DOMAIN + "/device/image/upload", param, imageName, imageFile, callback);
            }
        }
    }

    /**
     * The offset comes from the device's default time zone at the current moment, so daylight
     * saving is included. Integer division truncates toward zero: UTC+5:30 gives 19800000 /
     * 3600000 = 5, sent as "GMT+5", and UTC-3:30 gives -3, sent as "GMT-3" because the minus sign
     * comes from the number itself.
     */
    public void getLatest24HoursEnergy(String mac, HttpUtils.HttpCallback callback) {
        int t;
        String timeZone;
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // whole-hour offset from UTC, sent as "GMT+h" / "GMT-h"
        t = (tz.getOffset(new Date().getTime()) / (3600 * 1000));
        timeZone = "GMT" + (t >= 0 ? ("+" + t) : t);

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", mac);
        param.put("timeZone", timeZone);
        httpUtils.get(HTTP_DOMAIN + "/api/device/watt", param, callback);
    }

    /**
     * Same time zone handling as the 24-hour request, with the endpoint changed and a fixed "days"
     * value of 30.
     */
    public void getLatest30DaysEnergy(String mac, HttpUtils.HttpCallback callback) {
        int t;
        String timeZone;
        TimeZone tz = Calendar.getInstance().getTimeZone();
        t = (tz.getOffset(new Date().getTime()) / (3600 * 1000));
        timeZone = "GMT" + (t >= 0 ? ("+" + t) : t);

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", mac);
        param.put("timeZone", timeZone);
        param.put("days", 30);
        httpUtils.get(HTTP_DOMAIN + "/api/device/energy/day", param, callback);
    }

    /**
     * Same time zone string as the other energy requests; unlike the 30-day call it sends no
     * "days" field.
     */
    public void getLatestOneYearEnergy(String mac, HttpUtils.HttpCallback callback) {
        int t;
        String timeZone;
        TimeZone tz = Calendar.getInstance().getTimeZone();
        t = (tz.getOffset(new Date().getTime()) / (3600 * 1000));
        timeZone = "GMT" + (t >= 0 ? ("+" + t) : t);

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("macAddress", mac);
        param.put("timeZone", timeZone);
        httpUtils.get(HTTP_DOMAIN + "/api/device/energy/month", param, callback);
    }

    /**
     * Sends no parameters. For appName "foo" the request is GET /files/foo-version.json.
     */
    public void checkAppVersion(String appName, HttpUtils.HttpCallback callback) {
        httpUtils.get(HTTP_DOMAIN + "/files/" + appName + "-version.json", null, callback);
    }

    /**
     * Builds the APK URL from name and version, so "foo" and "1.2" give /files/foo-1.2.apk. The
     * directory is created if missing. An empty fileName falls back to
     * CommonUtils.getFilename(url), and any existing file at the target path is deleted so the
     * download starts fresh.
     */
    public void downloadAppFile(String appName, String appVersion, String fileName, String savePath, HttpUtils.DownLoadFileCallback callback) {
        String url = HTTP_DOMAIN + "/files/" + appName + "-" + appVersion + ".apk";
        File dirFile = new File(savePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        fileName = CommonUtils.isEmpty(fileName) ? CommonUtils.getFilename(url) : fileName;
        File file = new File(savePath + "/" + fileName);
        if (file.exists()) {
            file.delete();
        }
        httpUtils.downloadFile(url, file, callback);
    }

    /**
     * devices is passed through as one string, in whatever format the caller built it. groupType
     * is sent as a string, while pin and lastOperation stay longs.
     */
    public void addGroup(String groupName, String groupImage, String devices, int groupType, long pin, long lastOperation, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupName", groupName);
        param.put("imageName", groupImage);
        param.put("pin", pin);
        param.put("devices", devices);
        param.put("groupType", String.valueOf(groupType));
        param.put("lastOperation", lastOperation);
        httpUtils.post(HTTP_DOMAIN + "/api/group/add", param, callback);
    }

    /**
     * Lists the user's devices that belong to no group, using only the stored credentials.
     */
    public void getNoGroupDeviceList(HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        httpUtils.post(HTTP_DOMAIN + "/api/nogroup/device/list", param, callback);
    }

    public void getGroupDeviceList(String groupId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        httpUtils.post(HTTP_DOMAIN + "/api/group/device/list", param, callback);
    }

    /**
     * groupType is sent as a string; 2 becomes "2".
     */
    public void getGroupList(int groupType, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupType", String.valueOf(groupType));
        httpUtils.post(HTTP_DOMAIN + "/api/group/list", param, callback);
    }

    public void deleteGroup(String groupId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        httpUtils.post(HTTP_DOMAIN + "/api/group/delete", param, callback);
    }

    /**
     * The image goes out under "groupImage" here, whereas addGroup sends it as "imageName".
     */
    public void updateGroupInfo(String groupId, String groupName, String groupImage, long pin, long lastOperation, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        param.put("groupName", groupName);
        param.put("pin", pin);
        param.put("groupImage", groupImage);
        param.put("lastOperation", lastOperation);
        httpUtils.post(HTTP_DOMAIN + "/api/group/update/info", param, callback);
    }

    /**
     * Posts the group's device list as one string, replacing which devices the group is connected
     * to on the server.
     */
    public void updateGroupDevices(String groupId, String devices, long lastOperation, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        param.put("devices", devices);
        param.put("lastOperation", lastOperation);
        httpUtils.post(HTTP_DOMAIN + "/api/group/device/connection", param, callback);
    }

    /**
     * With enable 1 and repeat 5, the flag is 128 | 5 = 133. When isNew is true no "num" is sent,
     * so the same endpoint handles both new and existing timers; when it is false, timerNum names
     * the timer being edited. All values are sent as decimal strings.
     */
    public void addGroupTimer(int timerNum, int enable, int repeat, int startHour, int startMin, int stopHour, int stopMin,
                              String groupId, boolean isNew, HttpUtils.HttpCallback callback) {
        // enable goes into bit 7, the repeat mask into the lower bits
        int timerFlag = enable << 7 | repeat;

        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        if (!isNew) {
            param.put("num", String.valueOf(timerNum));
        }
        param.put("flag", String.valueOf(timerFlag));
        param.put("startHour", String.valueOf(startHour));
        param.put("startMin", String.valueOf(startMin));
        param.put("endHour", String.valueOf(stopHour));
        param.put("endMin", String.valueOf(stopMin));
        httpUtils.post(HTTP_DOMAIN + "/api/group/update/timer", param, callback);
    }

    public void getGroupTimerList(String groupId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("groupId", groupId);
        httpUtils.post(HTTP_DOMAIN + "/api/group/list/timer", param, callback);
    }

    /**
     * The timer number goes out as "num", the same key addGroupTimer uses to edit an existing
     * timer.
     */
    public void deleteGroupTimer(int timeNum, String groupId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("num", String.valueOf(timeNum));
        param.put("groupId", groupId);
        httpUtils.post(HTTP_DOMAIN + "/api/group/delete/timer", param, callback);
    }

    /**
     * Posts resId as "registrationId" under the stored account, on the account push-registration
     * path.
     */
    public void uploadResId(String resId, HttpUtils.HttpCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("accessKey", ACCESS_KEY);
        param.put("username", currentUsername);
        param.put("password", CommonUtils.encodeMD5(currentPassword));
        param.put("registrationId", resId);
        httpUtils.post(HTTP_DOMAIN + "/api/account/push/registration", param, callback);
    }

}
