/*
 * Saves app settings as key/value pairs in SharedPreferences and reads them back. Every method
 * opens its preferences file by name, and every setter writes with commit(), which finishes the
 * write before returning. Most keys share a file named after MApplication's application name.
 * Energy price and unit live in "energy_setting", and the token lives in a file of its own.
 * Per-device bulb and dimmer values use the device mac as a key prefix joined to a fixed suffix.
 * Getters return a fixed default when a key was never written, and the username list is stored as
 * a JSON string.
 */
package com.rallador.rec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallador.rec.MApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtil {
    /**
     * Used only to open preference files; their names come from MApplication, so both must be
     * available whenever a method runs.
     */
    private Context context;

    /**
     * Loads nothing up front; each method calls getSharedPreferences, which returns the
     * process-wide instance for that file name.
     */
    public PreferenceUtil(Context context) {
        this.context = context;
    }

    /**
     * 首次开启调节
     */
    public void setFirstDimmer(boolean isFirst){
        // commit() writes to storage before returning, so a read right after this sees the new
        // value.
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("firstDimmer",isFirst);
        editor.commit();
    }

    public boolean getFirstDimmer(){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to true, so before anything is stored the first-time state is assumed.
        return sp.getBoolean("firstDimmer",true);
    }
    /**
     * 是否自动登录
     */
    public void setAutoLogin(boolean auto) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("autoLogin", auto);
        editor.commit();
    }

    public boolean getAutoLogin() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved.
        return sp.getBoolean("autoLogin", true);
    }

    /**
     * 是否同时记忆WIFI密码
     */
    public void setSSIDPasswordState(boolean remember) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("ssidPassword", remember);
        editor.commit();
    }

    public boolean getSSIDPasswordState() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to true, so WiFi passwords are remembered unless this was turned off.
        return sp.getBoolean("ssidPassword", true);
    }

    /**
     * 开启推送标记
     */
    public void setPushFlag(boolean openStatus) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pushStatus", openStatus);
        editor.commit();
    }

    public boolean getPushFlag() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // The only boolean here that defaults to false.
        return sp.getBoolean("pushStatus", false);
    }

    /**
     * 保存用户名
     */
    public void setUsername(String username) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public String getUsername() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Null when no username has been saved.
        return sp.getString("username", null);
    }

    /**
     * 保存用户名列表
     */
    public void setUsernameList(ArrayList<String> userList) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null or empty list writes and commits nothing, so whatever list was stored before
        // stays in place.
        if (userList != null && userList.size() > 0) {
            //有用户
            //将array list 转成json 数组
            JSONArray json = new JSONArray();
            // Wraps each name in an object, for example ["a","b"] becomes
            // [{"username":"a"},{"username":"b"}].
            for (String name : userList) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("username", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                json.put(jo);
            }
            // The whole list is saved as one string, replacing the old list completely.
            editor.putString("username_list", json.toString());
            editor.commit();
        }
    }

    public ArrayList<String> getUsernameList() {
        ArrayList<String> userList = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // A missing key gives null; the string is parsed only when StringUtil.isEmpty rejects it.
        String jsonstr = sp.getString("username_list", null);
        if (!StringUtil.isEmpty(jsonstr)) {
            //有数据
            JSONArray arr = null;
            try {
                // Malformed JSON throws here and leaves the list empty; an element that is not an
                // object throws inside the loop and returns the names read so far.
                arr = new JSONArray(jsonstr);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        // optString gives "" for an object without a username field, for example
                        // one saved from a null name.
                        userList.add(arr.getJSONObject(i).optString("username"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Never null; with no stored data the caller gets an empty list.
        return userList;
    }

    /**
     * 保存密码
     */
    public void setPassword(String password) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("password", password);
        editor.commit();
    }

    public String getPassword() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Null when no password has been saved.
        return sp.getString("password", null);
    }

    /**
     * 记住最后一次连接的SSID
     */
    public void setLastedConnectSsid(String ssid) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under the key "LatestSSID"; the getter returns null until it is set.
        editor.putString("LatestSSID", ssid);
        editor.commit();
    }

    public String getLastedConnectSsid() {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        return sp.getString("LatestSSID", null);
    }

    /**
     * 记住SSID和密码
     */
    public void setSsidPassword(String ssid, String ssidPassword) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The SSID itself is the key, so each network keeps one password and saving again replaces
        // it.
        editor.putString(ssid, ssidPassword);
        editor.commit();
    }

    public String getSsidPassword(String ssid) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Null for any SSID that has no saved password.
        return sp.getString(ssid, null);

    }


    public void setEnergyPrice(float energyPrice, int unitPosition) {
        // Energy settings live in their own file, apart from the app-named one.
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettingPreferences.edit();
        // Price and unit are written in one commit, so they are updated together.
        editor.putFloat("energyPrice", energyPrice);
        editor.putInt("energyUnit", unitPosition);
        editor.commit();
    }

    public float getEnergyPrice() {
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting", Context.MODE_PRIVATE);
        // Defaults to 0 when no price has been saved.
        return mSettingPreferences.getFloat("energyPrice", 0);
    }

    public int getEnergyUnit() {
        SharedPreferences mSettingPreferences = context.getSharedPreferences("energy_setting", Context.MODE_PRIVATE);
        // Stores the unit's position index as given, defaulting to 0.
        return mSettingPreferences.getInt("energyUnit", 0);
    }


    /**
     * 保存用户token值
     */
    public void setToken(String token) {
        // The token's file is separate from the app-named one, so clearing either file leaves the
        // other intact.
        SharedPreferences sp = context.getSharedPreferences("lumitek", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken() {
        SharedPreferences sp = context.getSharedPreferences("lumitek", Context.MODE_PRIVATE);
        // Null when no token has been saved.
        return sp.getString("token", null);
    }


    /**
     * 保存 灯泡的进度值
     */
    public void setBulbProgress(String mac, int progress) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is mac plus suffix with no separator, for example mac "AA:BB" gives
        // "AA:BBbulb-progress".
        editor.putInt(mac + "bulb-progress", progress);
        editor.commit();
    }

    public int getBulbProgress(String mac) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to 20 for a mac with no saved value.
        return sp.getInt(mac + "bulb-progress", 20);
    }

    /**
     * 保存 灯泡的色温等级
     */
    public void setBulbTempLevel(String mac, int progress) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same mac-prefix scheme, with the suffix "bulb-tempLevel".
        editor.putInt(mac + "bulb-tempLevel", progress);
        editor.commit();
    }

    public int getBulbTempLevel(String mac) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to 20, the same default as the bulb progress.
        return sp.getInt(mac + "bulb-tempLevel", 20);
    }

    /**
     * 保存dimmer三个进度值
     */
    public void setDimmerProgress1(String mac, int progress) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The three dimmer values use the suffixes progress1, progress2 and progress3, with
        // defaults of 20, 50 and 80.
        editor.putInt(mac + "progress1", progress);
        editor.commit();
    }

    public int getDimmerProgress1(String mac) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        return sp.getInt(mac + "progress1", 20);
    }

    public void setDimmerProgress2(String mac, int progress) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(mac + "progress2", progress);
        editor.commit();
    }

    public int getDimmerProgress2(String mac) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to 50, the middle value of the three.
        return sp.getInt(mac + "progress2", 50);
    }

    public void setDimmerProgress3(String mac, int progress) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(mac + "progress3", progress);
        editor.commit();
    }

    public int getDimmerProgress3(String mac) {
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        // Defaults to 80, the highest of the three defaults.
        return sp.getInt(mac + "progress3", 80);
    }

    /**
     * Clears all five per-mac keys, bulb ones included, with one commit each; afterwards the
     * getters return their defaults for that mac.
     */
    public void removeAllDimmerProgress(String mac){
        removeDimmerProgress1(mac);
        removeDimmerProgress2(mac);
        removeDimmerProgress3(mac);
        removeBulbProgress(mac);
        removeBulbTempLevel(mac);


    }

    private void removeDimmerProgress1(String mac){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removing a key that is absent leaves the file unchanged.
        editor.remove(mac+"progress1");
        editor.commit();
    }

    private void removeDimmerProgress2(String mac){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(mac+"progress2");
        editor.commit();
    }

    private void removeDimmerProgress3(String mac){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(mac+"progress3");
        editor.commit();
    }

    private void removeBulbProgress(String mac){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Uses the same suffix as setBulbProgress, so the removal matches the stored key.
        editor.remove(mac + "bulb-progress");
        editor.commit();

    }

    private void removeBulbTempLevel(String mac){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The suffix must match setBulbTempLevel exactly, or the stored value would remain.
        editor.remove(mac +"bulb-tempLevel");
        editor.commit();
    }

    /**
     * 用户uuid
     */
    public void setUuid(String uuid){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Stored under "uuid" in the app-named file; the getter returns null until it is set.
        editor.putString("uuid",uuid);
        editor.commit();
    }

    public String getUuid(){
        SharedPreferences sp = context.getSharedPreferences(MApplication.getInstance().getApplicationName(), Context.MODE_PRIVATE);
        return sp.getString("uuid",null);
    }


}
