/*
 * Static helpers that build explicit Intents for the app's screens and start them from the given
 * Context, so callers share one set of extra keys. The key obj carries a Device, a Group or a
 * Bundle; index carries an outlet or pin index or a device type; flag carries an int or boolean
 * mode; type carries a guide or device type; useNum and timer carry the entry being edited. Every
 * helper calls startActivity except startDimmerSettingAct and startCropImageAct, which cast the
 * Context to Activity and call startActivityForResult. The receiving screens read the same keys
 * and value types, so any change to a key or type must be made on both sides.
 */
package com.rallador.rec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.ui.APGuide2Activity;
import com.rallador.rec.ui.APGuideActivity;
import com.rallador.rec.ui.APGuideModuleActivity;
import com.rallador.rec.ui.AboutUsActivity;
import com.rallador.rec.ui.AddFeedbackActivity;
import com.rallador.rec.ui.BulbDetailActivity;
import com.rallador.rec.ui.BulbHelpGuideActivity;
import com.rallador.rec.ui.CropImageActivity;
import com.rallador.rec.ui.DimmerSettingActivity;
import com.rallador.rec.ui.EditCountDownActivity;
import com.rallador.rec.ui.EditGroupTimerActivity;
import com.rallador.rec.ui.EditSocketActivity;
import com.rallador.rec.ui.EditSunTimer2Activity;
import com.rallador.rec.ui.EditTimerActivity;
import com.rallador.rec.ui.EnergyMainActivity;
import com.rallador.rec.ui.ForgetPasswordActivity;
import com.rallador.rec.ui.GroupDetailActivity;
import com.rallador.rec.ui.GroupSettingActivity;
import com.rallador.rec.ui.HelpActivity;
import com.rallador.rec.ui.LoginActivity;
import com.rallador.rec.ui.MainActivity;
import com.rallador.rec.ui.ModifyPasswordActivity;
import com.rallador.rec.ui.ModuleHelpGuideActivity;
import com.rallador.rec.ui.PrivacyPolicyActivity;
import com.rallador.rec.ui.PushRecordActivity;
import com.rallador.rec.ui.ResetPasswordByMacActivity;
import com.rallador.rec.ui.ReverseSwitchCountDownEditActivity;
import com.rallador.rec.ui.ReverseSwitchDetailActivity;
import com.rallador.rec.ui.ReverseSwitchTimerActivity;
import com.rallador.rec.ui.ReverseSwitchTimerEditActivity;
import com.rallador.rec.ui.RouterDetailActivity;
import com.rallador.rec.ui.SearchClassificationActivity;
import com.rallador.rec.ui.SearchCommonGuideActivity;
import com.rallador.rec.ui.SearchDeviceActivity;
import com.rallador.rec.ui.SettingActivity;
import com.rallador.rec.ui.SignupActivity;
import com.rallador.rec.ui.SmartWifiMessageActivity;
import com.rallador.rec.ui.SocketDetailActivity;
import com.rallador.rec.ui.SocketHelpGuideActivity;
import com.rallador.rec.ui.SpotLightSettingActivity;
import com.rallador.rec.ui.SwitchHelpGuideActivity;

/**
 * <<Activity跳转管理类>>
 *
 */
public class PageManager {

	/**
	 * This is a plain launch with no extras. Like most helpers here it adds no Intent flags, so
	 * the context should be an Activity; Android rejects startActivity from a non-Activity context
	 * unless FLAG_ACTIVITY_NEW_TASK is set.
	 */
	public static void startLoginAct(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the same screen as startLoginAct but also carries mac and, under key index, the device
	 * type, the same pair that startMainActWithParam sends.
	 */
	public static void startLoginActWithParam(Context context, String mac, int deviceType) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("mac", mac);
		intent.putExtra("index", deviceType);
		context.startActivity(intent);
	}

	public static void logoutLoginAct(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK. The pair removes every activity
		// already in the task before the login screen starts, so Back cannot return to earlier
		// screens; the launch is marked with logout set to true.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("logout", true);
		context.startActivity(intent);
	}

	public static void startSignupAct(Context context) {
		Intent intent = new Intent(context, SignupActivity.class);
		context.startActivity(intent);
	}

	public static void startForgetPasswordAct(Context context) {
		Intent intent = new Intent(context, ForgetPasswordActivity.class);
		context.startActivity(intent);
	}

	public static void startMainAct(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	public static void startMainActWithParam(Context context, String mac, int deviceType) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("mac", mac);
		intent.putExtra("index", deviceType);
		context.startActivity(intent);
	}

	public static void startSettingAct(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens the MAC-based reset screen, while startChangePasswordAct opens ModifyPasswordActivity;
	 * the two are different screens.
	 */
	public static void startChangePasswordByMacAct(Context context) {
		Intent intent = new Intent(context, ResetPasswordByMacActivity.class);
		context.startActivity(intent);
	}

	public static void startChangePasswordAct(Context context) {
		Intent intent = new Intent(context, ModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	public static void startHelpAct(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		context.startActivity(intent);
	}

	public static void startPrivacyPolicyAct(Context context) {
		Intent intent = new Intent(context, PrivacyPolicyActivity.class);
		context.startActivity(intent);
	}

	public static void startAboutAct(Context context) {
		Intent intent = new Intent(context, AboutUsActivity.class);
		context.startActivity(intent);
	}

	public static void startAddFeedbackAct(Context context) {
		Intent intent = new Intent(context, AddFeedbackActivity.class);
		context.startActivity(intent);
	}

	/**
	 * The flag int is forwarded unchanged; each AP guide step receives it under the same key.
	 */
	public static void startApGuide1Act(Context context, int flag) {
		Intent intent = new Intent(context, APGuideActivity.class);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}
    /**
     * Module variant of the first guide step, with the same flag extra.
     */
    public static void startApGuide1Act_module(Context context, int flag) {
        Intent intent = new Intent(context, APGuideModuleActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
	public static void startApGuide2Act(Context context, int flag) {
		Intent intent = new Intent(context, APGuide2Activity.class);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	/**
	 * flag and type are forwarded together; the search and help-guide helpers below use the same
	 * two keys.
	 */
	public static void startSmartWifiMessageAct(Context context, int flag, int type) {
		Intent intent = new Intent(context, SmartWifiMessageActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void startSearchDeviceAct(Context context, int flag, int type) {
		Intent intent = new Intent(context, SearchDeviceActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void startClassficationAct(Context context) {
		Intent intent = new Intent(context, SearchClassificationActivity.class);
		context.startActivity(intent);
	}

	public static void startCommonGuideAct(Context context, int flag) {
		Intent intent = new Intent(context, SearchCommonGuideActivity.class);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	public static void startSocketHelpAct(Context context, int flag, int type) {
		Intent intent = new Intent(context, SocketHelpGuideActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

    public static void startModuleHelpAct(Context context, int flag, int type) {
        Intent intent = new Intent(context, ModuleHelpGuideActivity.class);
        intent.putExtra("flag", flag);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

	public static void startSwitchHelpAct(Context context, int flag, int type) {
		Intent intent = new Intent(context, SwitchHelpGuideActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	public static void startBulbHelpAct(Context context, int flag, int type) {
		Intent intent = new Intent(context, BulbHelpGuideActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	/**
	 * Device screens receive the Device under obj. putExtra only accepts it because Device is
	 * Serializable or Parcelable.
	 */
	public static void startRouterDetailAct(Context context, Device device) {
		Intent intent = new Intent(context, RouterDetailActivity.class);
		intent.putExtra("obj", device);
		context.startActivity(intent);
	}

	public static void startBulbDetailAct(Context context, Device device) {
		Intent intent = new Intent(context, BulbDetailActivity.class);
		intent.putExtra("obj", device);
		context.startActivity(intent);
	}

	public static void startReverseSwitchDetailAct(Context context, Device device) {
		Intent intent = new Intent(context, ReverseSwitchDetailActivity.class);
		intent.putExtra("obj", device);
		context.startActivity(intent);
	}

	/**
	 * Started for a result with request code 1, so the calling Activity's onActivityResult should
	 * check for 1. A context that is not an Activity fails the cast with a ClassCastException.
	 */
	public static void startDimmerSettingAct(Context context, Device device) {
		Intent intent = new Intent(context, DimmerSettingActivity.class);
		intent.putExtra("obj", device);
		((Activity) context).startActivityForResult(intent, 1);
	}

	/**
	 * This overload sends no flag key, so the detail screen falls back to whatever default it
	 * reads for a missing flag; the next overload adds one.
	 */
	public static void startSocketDetailAct(Context context, Device device, int index) {
		Intent intent = new Intent(context, SocketDetailActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	public static void startSocketDetailAct(Context context, Device device, int index, int flag) {
		Intent intent = new Intent(context, SocketDetailActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("index", index);
		intent.putExtra("flag", flag);
		context.startActivity(intent);
	}

	/**
	 * Push history takes the mac and index instead of a whole Device object.
	 */
	public static void startPushRecordAct(Context context, String mac, int index) {
		Intent intent = new Intent(context, PushRecordActivity.class);
		intent.putExtra("mac", mac);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}
	
	public static void startEnergyMainAct(Context context,Device device) {
		Intent intent = new Intent(context, EnergyMainActivity.class);
		intent.putExtra("obj", device);
		context.startActivity(intent);
	}

	// 插座定时器
	public static void startAddAlarmAct(Context context, Device device, int index) {
		Intent intent = new Intent(context, EditTimerActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("index", index);
		// EditTimerActivity receives these flag values: 0 here, 1 from startEditAlarmAct, 2 from
		// startAddAntiTheftAct and 3 from startEditAntiTheftAct. Only 1 and 3 also send useNum and
		// timer.
		intent.putExtra("flag", 0);
		context.startActivity(intent);
	}
	/**
	 * Group timers follow a similar rule: flag 0 with no timer here, and flag 1 with useNum and
	 * timer from startEditGroupAlarmAct.
	 */
	public static void startAddGroupAlarmAct(Context context, Group group) {
		Intent intent = new Intent(context, EditGroupTimerActivity.class);
		intent.putExtra("obj", group);
		intent.putExtra("flag", 0);
		context.startActivity(intent);
	}

	/**
	 * Reverse-switch timers follow the same 0/1 flag rule but carry no index.
	 */
	public static void startAddReverseAlarmAct(Context context, Device device) {
		Intent intent = new Intent(context, ReverseSwitchTimerEditActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", 0);
		context.startActivity(intent);
	}

	/**
	 * Sends the same keys as startAddAlarmAct, plus useNum and the Timer under timer, with flag 1.
	 */
	public static void startEditAlarmAct(Context context, Device device, int index, int num, Timer t) {
		Intent intent = new Intent(context, EditTimerActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", t);
		intent.putExtra("index", index);
		intent.putExtra("flag", 1);
		context.startActivity(intent);
	}
	
	public static void startEditGroupAlarmAct(Context context, Group group, int num, Timer t) {
		Intent intent = new Intent(context, EditGroupTimerActivity.class);
		intent.putExtra("obj", group);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", t);
		intent.putExtra("flag", 1);
		context.startActivity(intent);
	}

	public static void startEditReverseTimerAct(Context context, Device device, int num, Timer t) {
		Intent intent = new Intent(context, ReverseSwitchTimerEditActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", t);
		intent.putExtra("flag", 1);
		context.startActivity(intent);
	}

	
	
	
	/**
	 * Group screens receive the Group under obj, the same key that device screens use for a
	 * Device.
	 */
	public static void startGroupSettingAct(Context context,Group group) {
		Intent intent = new Intent(context, GroupSettingActivity.class);
		intent.putExtra("obj", group);
		context.startActivity(intent);
	}
	public static void startGroupDetailAct(Context context,Group group) {
		Intent intent = new Intent(context, GroupDetailActivity.class);
		intent.putExtra("obj", group);
		context.startActivity(intent);
	}
	

	/**
	 * Anti-theft entries share EditTimerActivity with ordinary timers and differ from them only by
	 * flag: 2 here and 3 in startEditAntiTheftAct.
	 */
	public static void startAddAntiTheftAct(Context context, Device device, int index) {
		Intent intent = new Intent(context, EditTimerActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", 2);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	public static void startEditAntiTheftAct(Context context, Device device, int index, int num, Timer t) {
		Intent intent = new Intent(context, EditTimerActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", 3);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", t);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/**
	 * Countdown screens use a boolean flag rather than an int: true here, and false in
	 * startEditCountDownAct, which also sends useNum and the CountDown under timer. The receiver
	 * must read flag with getBooleanExtra.
	 */
	public static void startAddCountDownAct(Context context, Device device, int index) {
		Intent intent = new Intent(context, EditCountDownActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", true);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	/**
	 * Reverse-switch countdowns use the same boolean flag but carry no index.
	 */
	public static void startAddReverseSwitchCountDownAct(Context context, Device device) {
		Intent intent = new Intent(context, ReverseSwitchCountDownEditActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", true);
		context.startActivity(intent);
	}

	public static void startEditCountDownAct(Context context, Device device, int index, int num, CountDown countdown) {
		Intent intent = new Intent(context, EditCountDownActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", false);
		intent.putExtra("index", index);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", countdown);
		context.startActivity(intent);
	}

	public static void startEditReverseSwitchCountDownAct(Context context, Device device, int num, CountDown countdown) {
		Intent intent = new Intent(context, ReverseSwitchCountDownEditActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("flag", false);
		intent.putExtra("useNum", num);
		intent.putExtra("timer", countdown);
		context.startActivity(intent);
	}

	public static void startEditSocketAct(Context context, Device device, int index) {
		// Built with setClass instead of the two-argument constructor, which gives the same
		// explicit Intent.
		Intent intent = new Intent();
		intent.setClass(context, EditSocketActivity.class);
		intent.putExtra("obj", device);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}

	public static void startCropImageAct(Context context, Uri uri, int type, int requestCode) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// The Uri is wrapped in a Bundle under key uri, and that Bundle goes under obj, so the
		// receiver reads getBundleExtra("obj") and then getParcelable("uri"). The result comes
		// back to the caller's onActivityResult with the given requestCode.
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", uri);
		intent.putExtra("obj", bundle);
		intent.putExtra("flag", type);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void startSpotLightSettingAct(Context context, Device item) {
		Intent intent = new Intent(context, SpotLightSettingActivity.class);
		intent.putExtra("obj", item);
		context.startActivity(intent);
	}

	/**
	 * pinIndex is sent under key index, the same key the other device helpers use.
	 */
	public static void startSunTimerAct(Context context, Device device, int pinIndex) {
		Intent intent = new Intent(context, EditSunTimer2Activity.class);
		intent.putExtra("obj", device);
		intent.putExtra("index", pinIndex);
		context.startActivity(intent);
	}

	/**
	 * Opens ReverseSwitchTimerActivity, a different screen from ReverseSwitchTimerEditActivity,
	 * which the add and edit helpers above open.
	 */
	public static void startReverseSwitchTimerAct(Context context, Device item) {
		Intent intent = new Intent(context, ReverseSwitchTimerActivity.class);
		intent.putExtra("obj", item);
		context.startActivity(intent);
	}

}
