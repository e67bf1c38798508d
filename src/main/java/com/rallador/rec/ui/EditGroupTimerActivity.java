/*
 * Edits one repeating on/off schedule for a device group. The intent supplies a slot index, an
 * optional existing timer, the group and an add/edit flag. Two 24-hour pickers, each with a
 * checkbox, set the start and stop times, and seven day buttons plus an "all" button build the
 * weekday set. On save, the choices become a Timer that uses 255 for any unchecked time, its hours
 * and repeat set are converted to UTC through NetLibApi, and the result is posted with RecHttpApi.
 * Once the server reports success, the local-time Timer is pushed to the group's sub-devices and
 * the screen closes.
 */
package com.rallador.rec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Group;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.netlib.api.RecHttpApi;
import com.rallador.rec.netlib.util.HttpUtils;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

public class EditGroupTimerActivity extends BaseActivity {

	@BindView(R.id.picker_on)
	CustomTimePicker ctpON;
	@BindView(R.id.onCheckbox)
	CheckBox checkBoxOn;

	@BindView(R.id.picker_off)
	CustomTimePicker ctpOFF;
	@BindView(R.id.offCheckbox)
	CheckBox checkBoxOff;

	@BindView(R.id.btn_save)
	Button saveBtn;

	@BindView(R.id.label_from)
	TextView labelFrom;

	@BindView(R.id.label_to)
	TextView labelTo;

	@BindView(R.id.tv_all)
	Button tv_all;

	@BindView(R.id.tv_day1)
	Button tv_day1;

	@BindView(R.id.tv_day2)
	Button tv_day2;

	@BindView(R.id.tv_day3)
	Button tv_day3;

	@BindView(R.id.tv_day4)
	Button tv_day4;

	@BindView(R.id.tv_day5)
	Button tv_day5;

	@BindView(R.id.tv_day6)
	Button tv_day6;

	@BindView(R.id.tv_day7)
	Button tv_day7;


	/**
	 * Handler message codes: SET_TIMER_RESULT carries an Integer result in obj, and CLOSE_DIALOG
	 * reports a request timeout.
	 */
	private final int SET_TIMER_RESULT = 4;
	private final int CLOSE_DIALOG     = 100;
	/**
	 * Slot index from the intent. It is written into every built Timer, sent to the server as the
	 * timer number, and reused as the index after a successful edit.
	 */
	private int                              useNum;
	/**
	 * Each flag isChooseDayN stands for bit N-1 of the repeat value, and DateTimeUtil.getFlagByte
	 * receives the flags in this same order. All start false, so a new timer begins with no days
	 * selected.
	 */
	private boolean                          isChooseDay1 = false;
	private boolean                          isChooseDay2 = false;
	private boolean                          isChooseDay3 = false;
	private boolean                          isChooseDay4 = false;
	private boolean                          isChooseDay5 = false;
	private boolean                          isChooseDay6 = false;
	private boolean                          isChooseDay7 = false;
	/**
	 * Holds ADD_ALARM or EDIT_ALARM from the "flag" extra. It defaults to 0, so a missing extra
	 * behaves as add.
	 */
	private int                              operationType        = 0;
	/**
	 * Only read in edit mode, to preload the pickers and the day flags.
	 */
	private Timer                            oldTimer;
	/**
	 * Both colours stay 0 until initView resolves them, so day buttons must not be painted before
	 * that call.
	 */
	private int                              chooseColor          = 0;
	private int                              unChooseColor        = 0;
	public static final int                  ADD_ALARM            = 0;
	public static final int                  EDIT_ALARM           = 1;
	/**
	 * Supplies the groupId for the server request and the sub-device list for the later device
	 * push. It must be present, or saving fails.
	 */
	private Group group;

	/**
	 * Runs on the thread that created the activity. For a result message, it dismisses the
	 * progress dialog, sets RESULT_OK and finishes, adding the limit toast first when an add
	 * returns 0xff.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOSE_DIALOG:
					dismissProgressDialog();
					showShortToast(R.string.tip_request_timeout);
					break;
				case SET_TIMER_RESULT:
					// Unboxing assumes obj is a non-null Integer. Any other object throws here.
					final int result = (Integer) msg.obj;
					dismissProgressDialog();
					// Drops a pending timeout message so that the timeout toast cannot fire after
					// a real result has already closed the screen.
					mHandler.removeMessages(CLOSE_DIALOG);
					Intent responseIntent = new Intent();
					setResult(Activity.RESULT_OK, responseIntent);

					if (operationType == ADD_ALARM && result == 0xff) {
						showShortToast(
								String.format(getString(R.string.tip_timer_limit), 32));
					}
					finish();
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound first, because initView and initViewData touch the pickers,
		// checkboxes and day buttons. initViewData also relies on the colours and defaults set in
		// initView.
		ButterKnife.bind(this);
		handleParam();
		initView();
		initViewData();
	}

	@Override public void setRootView() {
		setContentView(R.layout.layout_edit_timer);
	}

	/**
	 * Reads all launch extras. An absent "timer" or "obj" leaves the field null, and an absent
	 * "useNum" gives slot 0.
	 */
	private void handleParam() {
		useNum = getIntent().getIntExtra("useNum", 0);
		oldTimer = getIntent().getParcelableExtra("timer");
		group = getIntent().getParcelableExtra("obj");
		operationType = getIntent().getIntExtra("flag", 0);
	}

	public void initView() {
		// Any other flag value leaves the title unset.
		if (operationType == ADD_ALARM) {
			setTitleText(R.string.label_timer);
		} else if (operationType == EDIT_ALARM) {
			setTitleText(R.string.label_edit);
		}

		chooseColor = getResources().getColor(R.color.color_white);
		unChooseColor = getResources().getColor(R.color.color_gray);
		ctpON.setIs24HourView(true);
		ctpOFF.setIs24HourView(true);
		// Default times: the on picker shows the current hour and the off picker the next hour. In
		// edit mode, initViewData overwrites these only for the enabled sides.
		Calendar cal = Calendar.getInstance();
		ctpON.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		ctpOFF.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY) + 1);
		if (operationType == ADD_ALARM || operationType == EDIT_ALARM) {
			checkBoxOn.setVisibility(View.VISIBLE);
			checkBoxOff.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Does nothing unless in edit mode with a timer. Otherwise all day buttons keep their layout
	 * look and every flag stays false.
	 */
	private void initViewData() {
		if (operationType == EDIT_ALARM) {
			if (null == oldTimer) {
				return;
			}
			int oldStartHour = oldTimer.getStartHour();
			int oldStartMinute = oldTimer.getStartMinute();
			int oldStopHour = oldTimer.getStopHour();
			int oldStopMinute = oldTimer.getStopMinute();

			// Each of the seven bits of the repeat value is tested once. Because every flag starts
			// false, toggling is the same as setting it. For example, if only bits 0 and 2 are
			// set, days 1 and 3 start selected.
			for (int i = 0; i < 7; i++) {
				boolean has = ByteUtil.getBit((byte) oldTimer.getRepeat(), i);
				if (has) {
					if (i == 0) {
						isChooseDay1 = !isChooseDay1;
					} else if (i == 1) {
						isChooseDay2 = !isChooseDay2;
					} else if (i == 2) {
						isChooseDay3 = !isChooseDay3;
					} else if (i == 3) {
						isChooseDay4 = !isChooseDay4;

					} else if (i == 4) {
						isChooseDay5 = !isChooseDay5;

					} else if (i == 5) {
						isChooseDay6 = !isChooseDay6;

					} else if (i == 6) {
						isChooseDay7 = !isChooseDay7;

					}
				}
			}

			if (operationType == EDIT_ALARM) {
				// A 255 in either the hour or the minute marks that side as disabled, matching
				// what getCurrentAlarm writes. The picker then keeps its default and the box stays
				// unchecked.
				if (oldStartHour == 255 || oldStartMinute == 255) {
					checkBoxOn.setChecked(false);
				} else {
					ctpON.setCurrentHour(oldStartHour);
					ctpON.setCurrentMinute(oldStartMinute);
					checkBoxOn.setChecked(true);
				}
				if (oldStopHour == 255 || oldStopMinute == 255) {
					checkBoxOff.setChecked(false);
				} else {
					ctpOFF.setCurrentHour(oldStopHour);
					ctpOFF.setCurrentMinute(oldStopMinute);
					checkBoxOff.setChecked(true);
				}
			}

			// Repaints each day button from its flag with the checked or normal drawable and
			// colour. The "all" button is shown checked only when all seven flags are true.
			tv_day7.setBackgroundResource(
					isChooseDay7 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);

			tv_day1.setBackgroundResource(
					isChooseDay1 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);

			tv_day2.setBackgroundResource(
					isChooseDay2 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);

			tv_day3.setBackgroundResource(
					isChooseDay3 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);

			tv_day4.setBackgroundResource(
					isChooseDay4 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);

			tv_day5.setBackgroundResource(
					isChooseDay5 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);

			tv_day6.setBackgroundResource(
					isChooseDay6 ? R.drawable.btn_countdown_power_checked
							: R.drawable.btn_countdown_power_normal);
			tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);

			if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5
					&& isChooseDay6 && isChooseDay7) {
				tv_all.setTextColor(chooseColor);
				tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
			} else {
				tv_all.setTextColor(unChooseColor);
				tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
			}

		}
	}

	/**
	 * A day tap flips only that day's flag and repaints its button. A save tap runs saveAction. In
	 * both cases the "all" button is then re-evaluated against the seven flags.
	 */
	@OnClick({ R.id.tv_day1, R.id.tv_day2,R.id.tv_day3,R.id.tv_day4,R.id.tv_day5,R.id.tv_day6,
			R.id.tv_day7, R.id.btn_save
	})
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveAction();
				break;
			case R.id.tv_day1:
				isChooseDay1 = !isChooseDay1;
				tv_day1.setBackgroundResource(isChooseDay1?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day1.setTextColor(isChooseDay1?chooseColor:unChooseColor);
				break;
			case R.id.tv_day2:
				isChooseDay2 = !isChooseDay2;
				tv_day2.setBackgroundResource(isChooseDay2?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day2.setTextColor(isChooseDay2?chooseColor:unChooseColor);
				break;
			case R.id.tv_day3:
				isChooseDay3 = !isChooseDay3;
				tv_day3.setBackgroundResource(isChooseDay3?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day3.setTextColor(isChooseDay3?chooseColor:unChooseColor);
				break;
			case R.id.tv_day4:
				isChooseDay4 = !isChooseDay4;
				tv_day4.setBackgroundResource(isChooseDay4?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day4.setTextColor(isChooseDay4?chooseColor:unChooseColor);
				break;
			case R.id.tv_day5:
				isChooseDay5 = !isChooseDay5;
				tv_day5.setBackgroundResource(isChooseDay5?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day5.setTextColor(isChooseDay5?chooseColor:unChooseColor);
				break;
			case R.id.tv_day6:
				isChooseDay6 = !isChooseDay6;
				tv_day6.setBackgroundResource(isChooseDay6?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day6.setTextColor(isChooseDay6?chooseColor:unChooseColor);
				break;
			case R.id.tv_day7:
				isChooseDay7 = !isChooseDay7;
				tv_day7.setBackgroundResource(isChooseDay7?R.drawable.btn_countdown_power_checked:R.drawable.btn_countdown_power_normal);
				tv_day7.setTextColor(isChooseDay7?chooseColor:unChooseColor);
				break;
		}
		if(isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6 && isChooseDay7){
			tv_all.setTextColor(chooseColor);
			tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
		}else {
			tv_all.setTextColor(unChooseColor);
			tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
		}
	}

	/**
	 * When all seven days are already selected, a tap clears them all. Any other state, including
	 * a partial selection, selects all seven. Every day button is then repainted.
	 */
	@OnClick({ R.id.tv_all
	})
	public void allClicked() {
		if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6
				&& isChooseDay7) {
			isChooseDay1 = !isChooseDay1;
			isChooseDay2 = !isChooseDay2;
			isChooseDay3 = !isChooseDay3;
			isChooseDay4 = !isChooseDay4;
			isChooseDay5 = !isChooseDay5;
			isChooseDay6 = !isChooseDay6;
			isChooseDay7 = !isChooseDay7;
			tv_all.setTextColor(unChooseColor);
			tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
		} else {
			isChooseDay1 = true;
			isChooseDay2 = true;
			isChooseDay3 = true;
			isChooseDay4 = true;
			isChooseDay5 = true;
			isChooseDay6 = true;
			isChooseDay7 = true;
			tv_all.setTextColor(chooseColor);
			tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
		}

		tv_day7.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);

		tv_day1.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);

		tv_day2.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);

		tv_day3.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);

		tv_day4.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);

		tv_day5.setBackgroundResource(
				isChooseDay7 ? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);

		tv_day6.setBackgroundResource(
				isChooseDay7? R.drawable.btn_countdown_power_checked
						: R.drawable.btn_countdown_power_normal);
		tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
	}

	private void saveAction() {

		// At least one of the two times must be enabled. Otherwise only a tip is shown and nothing
		// is sent.
		if (!checkBoxOn.isChecked() && !checkBoxOff.isChecked()) {
			showShortToast(R.string.tip_choose_one);
			return;
		}

		Timer t = getCurrentAlarm();
		// The timer is rejected when start and stop are equal in both hour and minute, for example
		// on 08:00 and off 08:00. With only one side enabled, the other side is 255/255, so a
		// picker time always differs from it.
		if ((t.getStartHour() != t.getStopHour()) || (t.getStartMinute() != t.getStopMinute())) {
			addGroupTimer(t);
		} else {
			showShortToast(R.string.tip_addtime_limit);
		}

	}

	/**
	 * Builds the Timer from the current UI state. Each disabled side stays 255/255, the repeat
	 * byte comes from the seven flags, it is marked activated (1) and uses pin index 0.
	 */
	private Timer getCurrentAlarm() {
		int startHour = 255;
		int startMinute = 255;
		int stopHour = 255;
		int stopMinute = 255;
		boolean[] dayFlag = new boolean[] { isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4,
				isChooseDay5, isChooseDay6, isChooseDay7 };
		byte flag = DateTimeUtil.getFlagByte(dayFlag);

		// The stop time is read whenever the off box is checked. The nested read and the later
		// read assign the same picker values.
		if (checkBoxOn.isChecked()) {
			startHour = ctpON.getCurrentHour();
			startMinute = ctpON.getCurrentMinute();
			if (checkBoxOff.isChecked()) {
				stopHour = ctpOFF.getCurrentHour();
				stopMinute = ctpOFF.getCurrentMinute();
			}
		}
		if (checkBoxOff.isChecked()) {
			stopHour = ctpOFF.getCurrentHour();
			stopMinute = ctpOFF.getCurrentMinute();
		}

		Timer t = new Timer();
		t.setIndex(useNum);
		t.setRepeat(flag);
		t.setbActivated(1);
		t.setStartHour(startHour);
		t.setStartMinute(startMinute);
		t.setStopHour(stopHour);
		t.setStopMinute(stopMinute);
		t.setPinIndex(0);
		return t;
	}

	/**
	 * Sends the timer to the server as an add when in ADD_ALARM mode and as an update otherwise.
	 * The progress dialog stays up until one of the callbacks dismisses it.
	 */
	private void addGroupTimer(Timer t) {
		showProgressDialog(R.string.label_request);
		boolean isAddTimer = false;
		if (operationType == ADD_ALARM) {
			isAddTimer = true;
		} else {
			isAddTimer = false;
		}
		//参数转UTC时间
		String result_json = NetLibApi.getInstance().parseTimeToUTC(t);
		JSONObject obj = JSON.parseObject(result_json);
		int startHour = obj.getIntValue("startHour");
		int stopHour = obj.getIntValue("stopHour");
		int repeat = obj.getIntValue("repeat");
		Timer utcTime = new Timer();
		utcTime.setPinIndex(t.getPinIndex());
		utcTime.setIndex(t.getIndex());
		utcTime.setRepeat(repeat);
		utcTime.setStartHour(startHour);
		utcTime.setStartMinute(t.getStartMinute());
		utcTime.setStopHour(stopHour);
		utcTime.setStopMinute(t.getStopMinute());
		utcTime.setbActivated(t.getbActivated());
		// The request carries the UTC values, while t keeps local time and is the copy later sent
		// to the devices.
		RecHttpApi.getInstance()
				.addGroupTimer(useNum, utcTime.getbActivated(), utcTime.getRepeat(),
						utcTime.getStartHour(), utcTime.getStartMinute(), utcTime.getStopHour(),
						utcTime.getStopMinute(), group.getGroupId(), isAddTimer,
						new HttpUtils.HttpCallback() {
							// An empty JSON body only dismisses the dialog, and the screen stays
							// open. A JSONException, such as a missing "num", is printed, and the
							// screen also stays open.
							@Override public void onSuccess(String data) {
								dismissProgressDialog();
								try {
									if (!StringUtil.isEmptyJson(data)) {
										org.json.JSONObject jo = new org.json.JSONObject(data);
										if (jo.optBoolean("success")) {
											if(operationType==ADD_ALARM){
												// In add mode, the server-assigned slot number
												// replaces the local index before the devices are
												// updated. Edits keep useNum.
												int num = jo.getInt("num");
												t.setIndex(num);
												addDeviceGroupAlarm(t);
											}else{
												t.setIndex(useNum);
												addDeviceGroupAlarm(t);
											}
											//修改完成以后，不需要显示'保存成功'，直接finish界面，回到定时列表界面
											finish();

										} else {
											// A response without success is shown as the
											// timer-limit message, formatted with 32, and the
											// screen stays open.
											showConfirmDialog(
													String.format(getString(R.string.tip_timer_limit),
															32), null);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// Only closes the progress dialog, so the user can retry from the same
							// screen.
							@Override public void onError(String msg) {
								super.onError(msg);
								dismissProgressDialog();
							}
						});
	}
	/**
	 * Pushes the local-time timer to each non-null sub-device of the group. A null or empty list
	 * sends nothing.
	 */
	private void addDeviceGroupAlarm(Timer t) {
		ArrayList<Device> mSubDevices = this.group.getSubDevices();
		if (mSubDevices != null && mSubDevices.size() > 0) {
			for (int i = 0; i < mSubDevices.size(); i++) {
				Device mDevice = mSubDevices.get(i);
				if (mDevice == null) {
					continue;
				}
				// These four device types receive the alarm on both pin index 0 and pin index 1.
				if ("DB".equals(mDevice.deviceType)
						|| "DD".equals(mDevice.deviceType)
						|| "D2".equals(mDevice.deviceType)
						|| "A2".equals(mDevice.deviceType)) {
					NetLibApi.getInstance().setGroupAlarm(mDevice, 0, t);
					NetLibApi.getInstance().setGroupAlarm(mDevice, 1, t);
				} else {
					if("D5".equals(mDevice.deviceType)){
						// For D5, the group's copy is swapped for the cached Device with the same
						// MAC address before the reverse-switch call on pin 0. Every other type
						// gets a single setGroupAlarm on pin 0.
						mDevice = DeviceCache.getInstance().getDevice(mDevice.getMacAddr());
						NetLibApi.getInstance().setGroupAlarm_reverseSwitch(mDevice, 0, t);
					}else{
						NetLibApi.getInstance().setGroupAlarm(mDevice, 0, t);
					}

				}
			}
		}
	}
}
