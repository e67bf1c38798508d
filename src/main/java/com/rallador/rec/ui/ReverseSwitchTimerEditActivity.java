/*
 * Edits one repeating on/off timer for a reverse-switch device and sends it to the device through
 * NetLibApi. handleParam reads the intent extras and derives four hold-time choices from the
 * device's reverse count time. initView sets up the pickers and listeners, and initViewData
 * pre-fills the form when editing an existing timer. The day buttons toggle seven flags;
 * saveAction validates the form, builds a Timer in getCurrentAlarm, sends it and arms a 10-second
 * timeout. The setAlarm callback posts the result to mHandler, which closes the screen; the
 * listener is registered in onResume and unregistered in onDestroy.
 */
package com.rallador.rec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.custom.SegmentView;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.Calendar;

/**
 * Receives set-timer results through the AlarmDataChangeUIListener callbacks and turns them into
 * handler messages.
 */
public class ReverseSwitchTimerEditActivity extends BaseActivity implements AlarmDataChangeUIListener {

    /**
     * radioAll and radioOneHalf are bound directly because initReverseTime checks them with
     * setChecked; the other two options are checked by id through timeRadioGroup.
     */
    @BindView(R.id.radio_all)
    RadioButton radioAll;
    @BindView(R.id.radio_one_half)
    RadioButton radioOneHalf;
    /**
     * The four hold-time options, in the same unit as the device's reverse count time; they are
     * computed once in handleParam and compared by value in initReverseTime.
     */
    private int reverseTime_all;
    private int reverseTime_threeQuarters;
    private int reverseTime_oneHalf;
    private int reverseTime_aQuarters;


    /**
     * Compared against operationType, which comes from the "flag" extra; ADD_ALARM makes
     * setAlarm_reverseSwitch get true and EDIT_ALARM makes it get false.
     */
    public static final int ADD_ALARM = 0;
    public static final int EDIT_ALARM = 1;
    /**
     * ctpON and ctpOFF pick the on and off times; getCurrentAlarm reads each one only when its
     * checkbox is checked.
     */
    @BindView(R.id.picker_on)
    CustomTimePicker ctpON;
    @BindView(R.id.picker_off)
    CustomTimePicker ctpOFF;
    @BindView(R.id.on_layout)
    RelativeLayout on_layout;
    @BindView(R.id.off_layout)
    RelativeLayout off_layout;
    @BindView(R.id.btn_save)
    Button saveBtn;
    @BindView(R.id.onCheckbox)
    CheckBox checkBoxOn;
    @BindView(R.id.offCheckbox)
    CheckBox checkBoxOff;
    @BindView(R.id.label_from)
    TextView labelFrom;
    @BindView(R.id.label_to)
    TextView labelTo;
    @BindView(R.id.timeRaidoGroup)
    RadioGroup timeRadioGroup;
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
    @BindView(R.id.tv_all)
    Button tv_all;
    /**
     * Switches which of on_layout and off_layout is visible, so only one picker shows at a time.
     */
    @BindView(R.id.segmentview)
    SegmentView mSegmentView;

    /**
     * Timer slot number from the "useNum" extra, defaulting to 0; it is copied into the Timer
     * index on save.
     */
    private int useNum;
    private Timer oldTimer;
    private Device device;
    /**
     * Message codes for mHandler: SET_TIMER_RESULT carries the Integer result in obj, and
     * CLOSE_DIALOG is the delayed timeout message.
     */
    private final int SET_TIMER_RESULT = 4;
    private final int CLOSE_DIALOG = 100;
    /**
     * Day flags in order: when loading, bit i of the repeat byte sets isChooseDay(i+1), and on
     * save they go into dayFlag in the same order.
     */
    private boolean isChooseDay1 = false;
    private boolean isChooseDay2 = false;
    private boolean isChooseDay3 = false;
    private boolean isChooseDay4 = false;
    private boolean isChooseDay5 = false;
    private boolean isChooseDay6 = false;
    private boolean isChooseDay7 = false;
    private int operationType = 0;// 0-代表添加，1-代表编辑
    /**
     * Text colours for selected and unselected day buttons, loaded in initView; they stay 0 until
     * then.
     */
    private int chooseColor = 0;
    private int unChooseColor = 0;
    /**
     * Only assigned here, so it stays 0 in this class; it is sent both as the call argument and
     * inside the Timer.
     */
    private int pinIndex = 0;
    /**
     * Chosen hold time, set by initReverseTime and by the radio listener; it is written to both
     * the start and stop hold times.
     */
    private int selectedTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views are bound first, and handleParam fills the reverse times that
        // initView tags onto the radios. initViewData then needs the colours that initView loads.
        ButterKnife.bind(this);
        handleParam();
        initView();
        initViewData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_reverse_switch_timer_edit);
    }

    private void handleParam() {
        useNum = getIntent().getIntExtra("useNum", 0);// 获取该闹钟序号
        oldTimer = getIntent().getParcelableExtra("timer");
        device = getIntent().getParcelableExtra("obj");
        operationType = getIntent().getIntExtra("flag", 0);
        // A reverse count time of 0 falls back to 240, so the fractions below are never all zero
        // for that case.
        reverseTime_all = device.getReverseCountTime();
        if (reverseTime_all == 0) {
            reverseTime_all = 240;
        }
        // Integer division runs before the multiply: 240 gives 180, 120 and 60, while 250 gives
        // 62*3=186, 125 and 62.
        reverseTime_threeQuarters = reverseTime_all / 4 * 3;
        reverseTime_oneHalf = reverseTime_all / 2;
        reverseTime_aQuarters = reverseTime_all / 4;
    }

    @SuppressLint("CutPasteId")
    public void initView() {
        setTitleText(R.string.label_timer);
        chooseColor = this.getResources().getColor(R.color.color_white);
        unChooseColor = this.getResources().getColor(R.color.color_gray);
        Calendar cal = Calendar.getInstance();
        ctpON.setIs24HourView(true);
        // For a new timer the pickers default to the current hour for on and the next hour for
        // off; initViewData overwrites them when editing.
        ctpON.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        ctpOFF.setIs24HourView(true);
        ctpOFF.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY) + 1);
        radioAll.setTag(reverseTime_all);
        radioOneHalf.setTag(reverseTime_oneHalf);
        mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {

            @Override
            public void onSegmentViewClick(View view, int postion) {
                // Position 0 shows the on picker and position 1 the off picker; any other position
                // changes nothing.
                switch (postion) {
                    case 0:
                        on_layout.setVisibility(View.VISIBLE);
                        off_layout.setVisibility(View.GONE);
                        break;
                    case 1:
                        on_layout.setVisibility(View.GONE);
                        off_layout.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to its hold value; an unknown id leaves selectedTime
                // unchanged.
                switch (checkedId) {
                    case R.id.radio_all:
                        selectedTime = reverseTime_all;
                        break;
                    case R.id.radio_three_quarters:
                        selectedTime = reverseTime_threeQuarters;
                        break;
                    case R.id.radio_one_half:
                        selectedTime = reverseTime_oneHalf;
                        break;
                    case R.id.radio_a_quarter:
                        selectedTime = reverseTime_aQuarters;
                        break;

                    default:
                        break;
                }

            }
        });
    }

    @SuppressLint("CutPasteId")
    private void initViewData() {
        // Only the edit path loads the old timer; the add path starts with the full reverse time
        // selected.
        if (operationType == EDIT_ALARM) {
            if (null != oldTimer) {
                int oldStartHour = oldTimer.getStartHour();
                int oldStartMinute = oldTimer.getStartMinute();

                int oldStopHour = oldTimer.getStopHour();
                int oldStopMinute = oldTimer.getStopMinute();
                // The flags start false and each index is visited once, so toggling here amounts
                // to setting the flag for every bit ByteUtil.getBit reports as set.
                for (int i = 0; i < 7; i++) {
                    boolean has = ByteUtil.getBit((byte) (oldTimer.getRepeat()), i);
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
                // With reverse direction 1, the stored start and stop are swapped onto the
                // pickers: the on picker shows the stored stop time and the off picker the stored
                // start time.
                if (device.getReverseDirection() == 1) {
                    ctpON.setCurrentHour(oldStopHour);
                    ctpON.setCurrentMinute(oldStopMinute);
                    ctpOFF.setCurrentHour(oldStartHour);
                    ctpOFF.setCurrentMinute(oldStartMinute);
                }


                if (operationType == EDIT_ALARM) {
                    if (device.getReverseDirection() == 1) {
                        // 255 in either the hour or the minute marks that side as unset, so its
                        // checkbox stays unchecked and its picker keeps the default time.
                        if (oldStopHour == 255 || oldStopMinute == 255) {
                            checkBoxOn.setChecked(false);
                        }else {
                            ctpON.setCurrentHour(oldStopHour);
                            ctpON.setCurrentMinute(oldStopMinute);
                            checkBoxOn.setChecked(true);
                        }

                        if (oldStartHour == 255 || oldStartMinute == 255) {
                            checkBoxOff.setChecked(false);
                        } else {
                            ctpOFF.setCurrentHour(oldStartHour);
                            ctpOFF.setCurrentMinute(oldStartMinute);
                            checkBoxOff.setChecked(true);
                        }
                    }else {
                        if (oldStartHour == 255 || oldStartMinute == 255) {
                            checkBoxOn.setChecked(false);
                        }else {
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

                }
                // Repaints each day button from the loaded flags, because the clicks that normally
                // repaint them have not happened yet.
                tv_day7.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);

                tv_day1.setBackgroundResource(isChooseDay1 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);

                tv_day2.setBackgroundResource(isChooseDay2 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);

                tv_day3.setBackgroundResource(isChooseDay3 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);

                tv_day4.setBackgroundResource(isChooseDay4 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);

                tv_day5.setBackgroundResource(isChooseDay5 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);

                tv_day6.setBackgroundResource(isChooseDay6 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
                // The all button is highlighted only when all seven days are set.
                if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6
                        && isChooseDay7) {
                    tv_all.setTextColor(chooseColor);
                    tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
                } else {
                    tv_all.setTextColor(unChooseColor);
                    tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
                }
            }
            // Preselects the old timer's start hold time. If it matches none of the four values,
            // no radio is checked and selectedTime stays 0.
            initReverseTime(oldTimer.getStartHoldTime());
        }else {
            initReverseTime(reverseTime_all);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for results while the screen is active, so that setAlarm can deliver the
        // device's response.
        UIListenerMananger.getInstance().registerAlarmListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
    }

    @OnClick({R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5, R.id.tv_day6, R.id.tv_day7,
            R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveAction();
                break;
            case R.id.tv_day1:
                // Flips the day flag, then repaints only that button's background and text colour.
                isChooseDay1 = !isChooseDay1 ? true : false;
                tv_day1.setBackgroundResource(isChooseDay1 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day2:
                isChooseDay2 = !isChooseDay2 ? true : false;
                tv_day2.setBackgroundResource(isChooseDay2 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day3:
                isChooseDay3 = !isChooseDay3 ? true : false;
                tv_day3.setBackgroundResource(isChooseDay3 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day4:
                isChooseDay4 = !isChooseDay4 ? true : false;
                tv_day4.setBackgroundResource(isChooseDay4 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day5:
                isChooseDay5 = !isChooseDay5 ? true : false;
                tv_day5.setBackgroundResource(isChooseDay5 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day6:
                isChooseDay6 = !isChooseDay6 ? true : false;
                tv_day6.setBackgroundResource(isChooseDay6 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day7:
                isChooseDay7 = !isChooseDay7 ? true : false;
                tv_day7.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                        : R.drawable.btn_countdown_power_normal);
                tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);
                break;
            default:
                break;
        }

        // Runs after every handled click, including save, so the all button always reflects the
        // seven flags.
        if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6
                && isChooseDay7) {
            tv_all.setTextColor(chooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
        } else {
            tv_all.setTextColor(unChooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
        }


    }

    @OnClick(R.id.tv_all)
    public void allClicked() {
        // If all seven days are selected, the click clears them; otherwise it selects them all.
        // For example, five picked days become seven.
        if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6
                && isChooseDay7) {
            isChooseDay7 = !isChooseDay7;
            isChooseDay6 = !isChooseDay6;
            isChooseDay5 = !isChooseDay5;
            isChooseDay4 = !isChooseDay4;
            isChooseDay3 = !isChooseDay3;
            isChooseDay2 = !isChooseDay2;
            isChooseDay1 = !isChooseDay1;

            tv_all.setTextColor(unChooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
        } else {
            isChooseDay7 = true;
            isChooseDay6 = true;
            isChooseDay5 = true;
            isChooseDay4 = true;
            isChooseDay3 = true;
            isChooseDay2 = true;
            isChooseDay1 = true;
            tv_all.setTextColor(chooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
        }

        // Both branches above leave all seven flags equal, so isChooseDay7 gives the same
        // background as each day's own flag here.
        tv_day7.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day7.setTextColor(isChooseDay7 ? chooseColor : unChooseColor);

        tv_day1.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day1.setTextColor(isChooseDay1 ? chooseColor : unChooseColor);

        tv_day2.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day2.setTextColor(isChooseDay2 ? chooseColor : unChooseColor);

        tv_day3.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day3.setTextColor(isChooseDay3 ? chooseColor : unChooseColor);

        tv_day4.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day4.setTextColor(isChooseDay4 ? chooseColor : unChooseColor);

        tv_day5.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day5.setTextColor(isChooseDay5 ? chooseColor : unChooseColor);

        tv_day6.setBackgroundResource(isChooseDay7 ? R.drawable.btn_countdown_power_checked
                : R.drawable.btn_countdown_power_normal);
        tv_day6.setTextColor(isChooseDay6 ? chooseColor : unChooseColor);
    }
    /**
     * Values are tested in the order all, three quarters, half, quarter, and the first match wins.
     * With a reverse time of 2 the values are 2, 0, 1 and 0, so a time of 0 checks three quarters.
     */
    private void initReverseTime(int time) {
        if (time == reverseTime_all) {
            radioAll.setChecked(true);
            selectedTime = reverseTime_all;
        } else if (time == reverseTime_threeQuarters) {
            timeRadioGroup.check(R.id.radio_three_quarters);
            selectedTime = reverseTime_threeQuarters;
        } else if (time == reverseTime_oneHalf) {
            radioOneHalf.setChecked(true);
            selectedTime = reverseTime_oneHalf;
        } else if (time == reverseTime_aQuarters) {
            timeRadioGroup.check(R.id.radio_a_quarter);
            selectedTime = reverseTime_aQuarters;
        }
    }

    private void saveAction() {
        // At least one of the on and off times must be enabled before anything is sent.
        if (checkBoxOn.isChecked() == false && checkBoxOff.isChecked() == false) {
            showShortToast(R.string.tip_choose_one);
        } else {
            Timer t = getCurrentAlarm();
            // Rejects a timer whose start equals its stop. With only one side enabled the other
            // side stays 255:255, which no picker time can equal.
            if (t.getStartHour() == t.getStopHour() && t.getStartMinute() == t.getStopMinute()) {
                showShortToast(R.string.tip_addtime_limit);
            } else {
                showProgressDialog(R.string.label_request);
                if (operationType == ADD_ALARM) {// 添加
                    // Reloads the device from DeviceCache by MAC before sending, so the call uses
                    // the cached instance, and setAlarm later matches results against its MAC.
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    NetLibApi.getInstance().setAlarm_reverseSwitch(device, pinIndex, t, true);
                } else if (operationType == EDIT_ALARM) {// 编辑
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    NetLibApi.getInstance().setAlarm_reverseSwitch(device, pinIndex, t, false);
                }
                // Starts a 10000 ms timeout; a SET_TIMER_RESULT message cancels it.
                mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000);
            }
        }

    }

    @Override
    public void queryAlarm(String mac) {

    }

    @Override
    public void setAlarm(String mac, int result) {
        // Results for other devices are ignored. The result is posted to mHandler rather than
        // handled in the callback, so dialog and finish work runs on the handler's thread.
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, result));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_TIMER_RESULT:
                    // The screen sets RESULT_OK and finishes for every result. A result of 255
                    // also shows the limit message formatted with 20.
                    final int result = (Integer) msg.obj;
                    dismissProgressDialog();
                    mHandler.removeMessages(CLOSE_DIALOG);
                    Intent responseIntent = new Intent();
                    ReverseSwitchTimerEditActivity.this.setResult(RESULT_OK, responseIntent);
                    if (result == 255) {//255 ,表示最多能添加的条数为xxx条
                        showShortToast(String.format(getString(R.string.tip_timer_limit), 20));
                    }
                    ReverseSwitchTimerEditActivity.this.finish();
                    break;
                // On timeout only the dialog is dismissed and a message shown; the screen stays
                // open so the user can retry.
                case CLOSE_DIALOG:
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                    break;

                default:
                    break;
            }
        }
    };

    private Timer getCurrentAlarm() {
        // 255 is the "unset" value for a side, the same value that initViewData checks when
        // loading.
        int startHour = 255;
        int startMinute = 255;
        int stopHour = 255;
        int stopMinute = 255;
        boolean[] dayFlag = new boolean[]{isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5,
                isChooseDay6, isChooseDay7};
        byte flag = DateTimeUtil.getFlagByte(dayFlag);

        // The start time comes from ctpON only when checkBoxOn is checked, and the stop time from
        // ctpOFF whenever checkBoxOff is checked. For example, only off checked gives a start of
        // 255:255 and a stop from the picker; no reverse-direction swap is applied here.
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
        // The timer is always sent as activated, with the same selectedTime used for both hold
        // times.
        t.setbActivated((byte) 1);
        t.setStartHour(startHour);
        t.setStartMinute(startMinute);
        t.setStopHour(stopHour);
        t.setStopMinute(stopMinute);
        t.setStartHoldTime(selectedTime);
        t.setStopHoldTime(selectedTime);
        t.setPinIndex(pinIndex);
        return t;
    }
}
