/*
 * Lets the user create or edit one timer on a device, either an alarm that switches an output on
 * and/or off at set times, or an anti-theft window, for a weekday pattern. onCreate reads the
 * request from the launching Intent, sets up the title, pickers and checkboxes, and in edit mode
 * loads the existing Timer's times and repeat bits into the widgets. Day buttons toggle seven
 * boolean fields that are packed back into a repeat byte when saving. saveAction validates the
 * input, sends the Timer through NetLibApi and shows a progress dialog. The device's answer comes
 * back through the listener callbacks, which post to mHandler; mHandler either finishes the screen
 * with RESULT_OK or reports a timeout after ten seconds.
 */
package com.rallador.rec.ui;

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

import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;

import java.util.Calendar;

/**
 * Registered with UIListenerMananger as both an alarm and an anti-theft listener, so it receives
 * the results of the requests it sends and ignores those for other MAC addresses.
 */
public class EditTimerActivity extends BaseActivity implements AlarmDataChangeUIListener,
        AntiTheftDataChangeUIListener {

    @BindView(R.id.onCheckbox)
    CheckBox checkBoxOn;

    @BindView(R.id.offCheckbox)
    CheckBox checkBoxOff;

    @BindView(R.id.picker_on)
    CustomTimePicker ctpON;

    @BindView(R.id.picker_off)
    CustomTimePicker ctpOFF;

    @BindView(R.id.btn_save)
    Button saveBtn;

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

    @BindView(R.id.label_from)
    TextView labelFrom;

    @BindView(R.id.label_to)
    TextView labelTo;

    /**
     * Message code that the listener callbacks post to mHandler, with the device's result code as
     * the message object.
     */
    private final int SET_TIMER_RESULT = 4;

    /**
     * Message code posted with a ten second delay after each request. It is cancelled when a
     * result arrives, so it only fires if the device never answers.
     */
    private final int CLOSE_DIALOG = 100;

    /**
     * The four operation types come from the "flag" extra. They choose the title, whether the
     * checkboxes show, which checks saveAction runs, and whether NetLibApi is called with true
     * (add) or false (edit).
     */
    public static final int ADD_ALARM = 0;

    public static final int EDIT_ALARM = 1;

    public static final int ADD_ANTITHEFT = 2;

    public static final int EDIT_ANTITHEFT = 3;

    /**
     * One flag per day button, day1 to day7. Bit i of the Timer's repeat value maps to
     * isChooseDay(i+1), both when loading and when packing with DateTimeUtil.getFlagByte.
     */
    private boolean isChooseDay1 = false;

    private boolean isChooseDay2 = false;

    private boolean isChooseDay3 = false;

    private boolean isChooseDay4 = false;

    private boolean isChooseDay5 = false;

    private boolean isChooseDay6 = false;

    private boolean isChooseDay7 = false;

    /**
     * Copied into the Timer's index on save, so an edit writes back to the same index it was
     * opened with.
     */
    private int useNum;

    private Device device;

    /**
     * Read only in the two edit modes. If it is null there, the screen behaves like an add screen
     * with all days cleared.
     */
    private Timer oldTimer;

    private int pinIndex;

    /**
     * Defaults to 0, which is ADD_ALARM, when the "flag" extra is missing.
     */
    private int operationType = 0;

    /**
     * Both colours are filled in by initView. initViewData and every click handler read them, so
     * initView must run first or the day buttons get colour 0.
     */
    private int chooseColor = 0;

    private int unChooseColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before anything touches them, handleParam fills
        // operationType before initView branches on it, and initView sets the colours and default
        // times before initViewData overwrites them with the stored timer.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        handleParam();
        initView();
        initViewData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_edit_timer);
    }

    private void handleParam() {
        // Each int extra falls back to 0 when absent. The two Parcelable extras fall back to null.
        useNum = getIntent().getIntExtra("useNum", 0);
        oldTimer = getIntent().getParcelableExtra("timer");
        device = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index", 0);
        operationType = getIntent().getIntExtra("flag", 0);
    }

    public void initView() {
        // Any operationType outside 0 to 3 matches no case here or below, so the title and
        // checkbox visibility are left as the layout defines them.
        switch (operationType) {
            case ADD_ALARM:
            case EDIT_ALARM:
                setTitleText(R.string.label_timer);
                break;
            case ADD_ANTITHEFT:
            case EDIT_ANTITHEFT:
                setTitleText(R.string.label_anti_thief);
                break;
        }
        chooseColor = getResources().getColor(R.color.color_white);
        unChooseColor = getResources().getColor(R.color.color_gray);
        ctpON.setIs24HourView(true);
        ctpOFF.setIs24HourView(true);
        Calendar cal = Calendar.getInstance(); // 获取系统时间
        ctpON.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
        // Defaults the off time to one hour after the on time, so a fresh alarm does not start
        // with equal times, which saveAction rejects.
        ctpOFF.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY) + 1);
        switch (operationType) {
            case ADD_ALARM:
            case EDIT_ALARM:
                checkBoxOn.setVisibility(View.VISIBLE);
                checkBoxOff.setVisibility(View.VISIBLE);
                break;
            case ADD_ANTITHEFT:
            case EDIT_ANTITHEFT:
                // Anti-theft windows always carry both times, so the on/off checkboxes are hidden.
                // Their checked state is never read on that path.
                checkBoxOn.setVisibility(View.GONE);
                checkBoxOff.setVisibility(View.GONE);
                break;
        }
    }

    private void initViewData() {
        if (operationType == EDIT_ALARM || operationType == EDIT_ANTITHEFT) {
            if (oldTimer != null) {
                int oldStartHour = oldTimer.getStartHour();
                int oldStartMinute = oldTimer.getStartMinute();
                int oldStopHour = oldTimer.getStopHour();
                int oldStopMinute = oldTimer.getStopMinute();
                // 获取Repeat的值
                for (int i = 0; i < 7; i++) {
                    // Each day flag starts false and the toggle runs at most once per bit, so a
                    // set bit ends up as true. For example, a repeat of 0b0000101 selects day1 and
                    // day3 only.
                    boolean has = ByteUtil.getBit((byte) oldTimer.getRepeat(), i);
                    if (has) {
                        if (i == 0) {
                            isChooseDay1 = isChooseDay1 ? false : true;
                        } else if (i == 1) {
                            isChooseDay2 = isChooseDay2 ? false : true;
                        } else if (i == 2) {
                            isChooseDay3 = isChooseDay3 ? false : true;
                        } else if (i == 3) {
                            isChooseDay4 = isChooseDay4 ? false : true;
                        } else if (i == 4) {
                            isChooseDay5 = isChooseDay5 ? false : true;
                        } else if (i == 5) {
                            isChooseDay6 = isChooseDay6 ? false : true;
                        } else if (i == 6) {
                            isChooseDay7 = isChooseDay7 ? false : true;
                        }
                    }
                }
                if (operationType == EDIT_ALARM) {
                    // 255 is the value getCurrentAlarm stores for a side whose checkbox is off.
                    // Either field being 255 unchecks that side and leaves the picker at its
                    // current-time default.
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
                } else {
                    // Anti-theft timers have no unset marker, so all four stored values go
                    // straight into the pickers.
                    ctpON.setCurrentHour(oldStartHour);
                    ctpON.setCurrentMinute(oldStartMinute);
                    ctpOFF.setCurrentHour(oldStopHour);
                    ctpOFF.setCurrentMinute(oldStopMinute);
                }
                tv_day7.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day7.setTextColor(isChooseDay7 == true ? chooseColor : unChooseColor);
                tv_day1.setBackgroundResource(isChooseDay1 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day1.setTextColor(isChooseDay1 == true ? chooseColor : unChooseColor);
                tv_day2.setBackgroundResource(isChooseDay2 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day2.setTextColor(isChooseDay2 == true ? chooseColor : unChooseColor);
                tv_day3.setBackgroundResource(isChooseDay3 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day3.setTextColor(isChooseDay3 == true ? chooseColor : unChooseColor);
                tv_day4.setBackgroundResource(isChooseDay4 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day4.setTextColor(isChooseDay4 == true ? chooseColor : unChooseColor);
                tv_day5.setBackgroundResource(isChooseDay5 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day5.setTextColor(isChooseDay5 == true ? chooseColor : unChooseColor);
                tv_day6.setBackgroundResource(isChooseDay6 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day6.setTextColor(isChooseDay6 == true ? chooseColor : unChooseColor);
                // The all button is shown as selected only when every one of the seven days is
                // selected.
                if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6 && isChooseDay7) {
                    tv_all.setTextColor(chooseColor);
                    tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
                } else {
                    tv_all.setTextColor(unChooseColor);
                    tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens on every resume and removal only in onDestroy, so callbacks can
        // still arrive while the screen is paused.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
    }

    /**
     * Each day button flips its own flag and then repaints itself. The save button goes to
     * saveAction. In both cases the all button is recomputed afterwards.
     */
    @OnClick({R.id.btn_save, R.id.tv_day1, R.id.tv_day2, R.id.tv_day3, R.id.tv_day4, R.id.tv_day5, R.id.tv_day6, R.id.tv_day7})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveAction();
                break;
            case R.id.tv_day1:
                isChooseDay1 = isChooseDay1 ? false : true;
                tv_day1.setBackgroundResource(isChooseDay1 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day1.setTextColor(isChooseDay1 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day2:
                isChooseDay2 = isChooseDay2 ? false : true;
                tv_day2.setBackgroundResource(isChooseDay2 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day2.setTextColor(isChooseDay2 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day3:
                isChooseDay3 = isChooseDay3 ? false : true;
                tv_day3.setBackgroundResource(isChooseDay3 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day3.setTextColor(isChooseDay3 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day4:
                isChooseDay4 = isChooseDay4 ? false : true;
                tv_day4.setBackgroundResource(isChooseDay4 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day4.setTextColor(isChooseDay4 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day5:
                isChooseDay5 = isChooseDay5 ? false : true;
                tv_day5.setBackgroundResource(isChooseDay5 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day5.setTextColor(isChooseDay5 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day6:
                isChooseDay6 = isChooseDay6 ? false : true;
                tv_day6.setBackgroundResource(isChooseDay6 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day6.setTextColor(isChooseDay6 == true ? chooseColor : unChooseColor);
                break;
            case R.id.tv_day7:
                isChooseDay7 = isChooseDay7 ? false : true;
                tv_day7.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
                tv_day7.setTextColor(isChooseDay7 == true ? chooseColor : unChooseColor);
                break;
            default:
                break;
        }
        // Keeps the all button in step after a single day toggles. For example, turning off day4
        // when all seven were on shows the all button as unselected.
        if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6 && isChooseDay7) {
            tv_all.setTextColor(chooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_checked);
        } else {
            tv_all.setTextColor(unChooseColor);
            tv_all.setBackgroundResource(R.drawable.btn_countdown_power_normal);
        }
    }

    @OnClick(R.id.tv_all)
    public void allClicked() {
        // When all seven days are selected, a press clears every day. In any other state,
        // including partial selections, a press selects all seven. The day buttons are then
        // repainted to match.
        if (isChooseDay1 && isChooseDay2 && isChooseDay3 && isChooseDay4 && isChooseDay5 && isChooseDay6 && isChooseDay7) {
            isChooseDay7 = isChooseDay7 ? false : true;
            isChooseDay6 = isChooseDay6 ? false : true;
            isChooseDay5 = isChooseDay5 ? false : true;
            isChooseDay4 = isChooseDay4 ? false : true;
            isChooseDay3 = isChooseDay3 ? false : true;
            isChooseDay2 = isChooseDay2 ? false : true;
            isChooseDay1 = isChooseDay1 ? false : true;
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
        tv_day7.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day7.setTextColor(isChooseDay7 == true ? chooseColor : unChooseColor);
        tv_day1.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day1.setTextColor(isChooseDay1 == true ? chooseColor : unChooseColor);
        tv_day2.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day2.setTextColor(isChooseDay2 == true ? chooseColor : unChooseColor);
        tv_day3.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day3.setTextColor(isChooseDay3 == true ? chooseColor : unChooseColor);
        tv_day4.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day4.setTextColor(isChooseDay4 == true ? chooseColor : unChooseColor);
        tv_day5.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day5.setTextColor(isChooseDay5 == true ? chooseColor : unChooseColor);
        tv_day6.setBackgroundResource(isChooseDay7 == true ? R.drawable.btn_countdown_power_checked : R.drawable.btn_countdown_power_normal);
        tv_day6.setTextColor(isChooseDay6 == true ? chooseColor : unChooseColor);
    }

    private void saveAction() {
        switch (operationType) {
            case ADD_ALARM:
            case EDIT_ALARM:
                // An alarm needs at least one side enabled, otherwise a toast is shown and nothing
                // is sent.
                if (!checkBoxOn.isChecked() && !checkBoxOff.isChecked()) {
                    showShortToast(R.string.tip_choose_one);
                    return;
                }
                Timer t = getCurrentAlarm();
                // With only one side checked, the other side holds 255, so this check only rejects
                // two checked sides with the same time. For example, on 07:30 and off 07:30 is
                // rejected, while on 07:30 with off unchecked is sent.
                if ((t.getStartHour() == t.getStopHour()) && (t.getStartMinute() == t.getStopMinute())) {
                    showShortToast(R.string.tip_addtime_limit);
                    return;
                }
                // The request is asynchronous. The dialog stays up until mHandler receives
                // SET_TIMER_RESULT or CLOSE_DIALOG.
                showProgressDialog(R.string.label_request);
                if (operationType == ADD_ALARM) {
                    // The final argument is true for a new timer and false for an edit of the
                    // timer at index useNum.
                    NetLibApi.getInstance().setAlarm(device, pinIndex, t, true);
                } else if (operationType == EDIT_ALARM) {
                    NetLibApi.getInstance().setAlarm(device, pinIndex, t, false);
                }
                break;
            case ADD_ANTITHEFT:
            case EDIT_ANTITHEFT:
                // The variable t, declared in the alarm case, is reused here because both cases
                // share one switch scope.
                t = getCurerntAntiThief();
                // Start and stop are compared as minutes of the day and must be at least 60 apart
                // either way round the clock, e.g. 08:00 to 08:45 gives 45 and is rejected, 08:00
                // to 09:00 gives 60 and passes, 23:30 to 00:15 gives 45 and is rejected.
                int apart = Math.abs(t.getStartHour() * 60 + t.getStartMinute() -
                        (t.getStopHour() * 60 + t.getStopMinute()));
                if (Math.min(apart, 24 * 60 - apart) < 60) {
                    showShortToast(R.string.tip_time_interval);
                    return;
                }
                showProgressDialog(R.string.label_request);
                if (operationType == ADD_ANTITHEFT) {
                    NetLibApi.getInstance().setAntiTheft(device, pinIndex, t, true);
                } else if (operationType == EDIT_ANTITHEFT) {
                    NetLibApi.getInstance().setAntiTheft(device, pinIndex, t, false);
                }
                break;
            default:
                return;
        }
        // Only reached after a request was sent, because every validation failure returns earlier.
        // It arms the timeout that mHandler cancels on a result.
        mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000);
    }


    @Override
    public void setAlarm(String mac, int result) {
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, result));
        }
    }

    @Override
    public void queryAlarm(String mac) {
        // nothing to do here
    }

    @Override
    public void setAntiTheft(String mac, int result) {
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, result));
        }
    }

    @Override
    public void queryAntiTheft(String mac) {
        // nothing to do here
    }

    /**
     * Builds an activated anti-theft Timer from both pickers and the packed day flags, with no
     * unset sides. The repeat byte from getFlagByte is widened to int for setRepeat.
     */
    private Timer getCurerntAntiThief() {
        boolean[] dayFlag = new boolean[]{isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5,
                isChooseDay6, isChooseDay7};
        int repeat = DateTimeUtil.getFlagByte(dayFlag);
        Timer t = new Timer();
        t.setIndex(useNum);
        t.setRepeat(repeat);
        t.setbActivated(1);
        t.setStartHour(ctpON.getCurrentHour());
        t.setStartMinute(ctpON.getCurrentMinute());
        t.setStopHour(ctpOFF.getCurrentHour());
        t.setStopMinute(ctpOFF.getCurrentMinute());
        t.setPinIndex(pinIndex);
        return t;
    }

    /**
     * Builds an activated alarm Timer. A side whose checkbox is unchecked keeps 255 for both hour
     * and minute, which initViewData later reads back as unchecked. For example, on checked at
     * 06:00 with off unchecked gives start 6:00 and stop 255:255.
     */
    private Timer getCurrentAlarm() {
        int startHour = 255;
        int startMinute = 255;
        int stopHour = 255;
        int stopMinute = 255;
        boolean[] dayFlag = new boolean[]{isChooseDay1, isChooseDay2, isChooseDay3, isChooseDay4, isChooseDay5,
                isChooseDay6, isChooseDay7};
        byte flag = DateTimeUtil.getFlagByte(dayFlag);
        // The stop time is also assigned in the later block whenever the off box is checked, so
        // the result depends only on each checkbox's own state.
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
        t.setPinIndex(pinIndex);
        return t;
    }

    /**
     * Created with no Looper argument, so it runs messages on the thread that builds the activity.
     * Both the result and the timeout messages are handled here.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_TIMER_RESULT:
                    // Unboxes the Integer that setAlarm or setAntiTheft placed in msg.obj.
                    int result = (int) msg.obj;
                    dismissProgressDialog();
                    // Cancels the pending timeout so it cannot show a timeout toast after a real
                    // answer.
                    mHandler.removeMessages(CLOSE_DIALOG);
                    Intent responseIntent = new Intent();
                    // RESULT_OK is returned whatever the result code is, so the caller learns only
                    // that an answer arrived.
                    setResult(RESULT_OK, responseIntent);
                    if (operationType == ADD_ALARM) {
                        // A result of 0xFF on an add shows the limit toast, with 32 formatted into
                        // the message. The screen still closes afterwards.
                        if (result == 0xFF) {
                            showShortToast(String.format(getString(R.string.tip_timer_limit), 32));
                        }
                    } else if (operationType == ADD_ANTITHEFT) {
                        if (result == 0xFF) {
                            showShortToast(R.string.tip_anti_thief_limit);
                        }
                    }
                    finish();
                    break;
                case CLOSE_DIALOG:
                    // On timeout only the dialog is closed and a toast shown. The screen stays
                    // open with its input, so the user can press save again.
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                    break;
            }
        }
    };
}
