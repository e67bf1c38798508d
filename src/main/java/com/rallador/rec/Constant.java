/*
 * Gathers constants used across the app: default seek bar progress bounds, the app name, keys for
 * Intent extras and for stored preferences, help and privacy page addresses, a debug switch and an
 * energy setting key.
 */
package com.rallador.rec;

public final class Constant {


    /**
     * Default seek bar range runs from 1 to 100, so the minimum progress is 1 rather than 0.
     */
    public static final int DEFAULT_SEEKBAR_MAX_PROGRESS = 100;
    public static final int DEFAULT_SEEKBAR_MIN_PROGRESS = 1;

    public static final String APP_NAME = "smartplug";

    /**
     * Extra keys must match on the side that puts an extra and the side that reads it, so changing
     * one string breaks that hand-off.
     */
    public static final class INTENT_EXTRA_KEY {

        public static final String PARAM_KEY_OBJ = "obj";

        public static final String PARAM_KEY_URI = "uri";

        public static final String PARAM_KEY_BITMAP = "bitmap";

        public static final String PARAM_KEY_PIN_INDEX = "index";

        public static final String PARAM_KEY_TIMER = "timer";

        public static final String PARAM_KEY_USE_NUM = "useNum";

        public static final String PARAM_KEY_USERNAME = "user";

        public static final String PARAM_KEY_PASSWORD = "password";

        public static final String PARAM_KEY_FLAG = "flag";

        public static final String PARAM_KEY_TYPE = "type";

        public static final String PARAM_KEY_MAC = "mac";

        public static final String PARAM_KEY_SSID = "ssid";

        public static final String PARAM_KEY_LOGOUT_FLAG = "logout";
    }

    /**
     * Values are saved under these names, so renaming a key makes earlier saved values unreachable
     * under the new name.
     */
    public static final class PREFERENCE {
        public static final String PREFERENCE_KEY_USERNAME = "username";
        public static final String PREFERENCE_KEY_USERNAME_LIST = "username_list";
        public static final String PREFERENCE_KEY_PASSWORD = "password";
        public static final String PREFERENCE_PARAM_KEY_TOKEN = "token";
        public static final String PREFERENCE_KEY_ENERGY_UNIT = "energyUnit";
        public static final String PREFERENCE_KEY_ENERGY_PRICE = "energyPrice";
        public static final String PREFERENCE_KEY_AUTO_LOGIN = "autoLogin";
        public static final String PREFERENCE_KEY_UUID = "uuid";
        public static final String PREFERENCE_KEY_PUSH_FLAG = "pushStatus";
        public static final String PREFERENCE_KEY_SSID_PASSWORD = "ssidPassword";
        public static final String PREFERENCE_KEY_FIRST_DIMMER = "firstDimmer";
    }

    public static final String URL_HELP = "https://www.vendor.example/faq/faq.html";//用户指南
    public static final String URL_PRIVACY = "https://vendor.example/privacy/";//隐私

    /**
     * A static final boolean is a compile-time constant, so checks against it are fixed when the
     * code is built.
     */
    public static final boolean DEBUG = false;


    public Constant() {
    }

    public static final String ENERGY_SETTING = "energy_setting";

}
