/*
 * Edits one count-down timer for one pin of a reverse switch device. It reads the device, pin
 * index, existing timer and a "new" flag from the launching intent, and derives four hold-time
 * choices from the device's reverse count time. It then fills the time picker, the power group and
 * the hold-time group, from the old timer if there is one. Preset buttons and the picker keep each
 * other in step. Saving sends a CountDown through NetLibApi under a progress dialog; the device's
 * answer comes back through setCountDown and the handler, which returns RESULT_OK and closes the
 * screen.
 */
package com.rallador.rec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.CountDown;
import com.rallador.rec.entity.Device;
import com.rallador.rec.sdk.widget.timepicker.CustomCountDownPicker;
import com.rallador.rec.ui.listener.CountDownDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.DateTimeUtil;

/**
 * Acts as the picker's time listener and as the count-down result listener; the result listener
 * counts only while the activity is resumed.
 */
public class ReverseSwitchCountDownEditActivity extends BaseActivity
        implements CustomCountDownPicker.OnTimeChangedListener, CountDownDataChangeUIListener {
    public static final int ACTION_STOP = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_DOWN = 2;
    @BindView(R.id.radio_five_min)
    RadioButton btnFiveMin;
    @BindView(R.id.radio_ten_min)
    RadioButton btnTenMin;
    @BindView(R.id.radio_fifteen_min)
    RadioButton btnFifteenMin;
    @BindView(R.id.radio_thirty_min)
    RadioButton btnthirtyMin;
    @BindView(R.id.radio_one_hour)
    RadioButton btnOneHour;
    @BindView(R.id.radio_two_hour)
    RadioButton btnTwoHour;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.timePicker)
    CustomCountDownPicker countDownPicker;
    @BindView(R.id.powerGroup)
    RadioGroup powerGroup;
    @BindView(R.id.timeRaidoGroup)
    RadioGroup timeRadioGroup;
    @BindView(R.id.radio_all)
    RadioButton radioAll;
    @BindView(R.id.radio_one_half)
    RadioButton radioOneHalf;

    private Device device;
    private int pinIndex;
    /**
     * Hold-time choices in the device's own units: the full reverse time and three quarters, half
     * and one quarter of it, set once in handleParam.
     */
    private int reverseTime_all;
    private int reverseTime_oneHalf;
    private int reverseTime_threeQuarters;
    private int reverseTime_aQuarters;
    private CountDown oldCountDown;

    /**
     * Message codes for mHandler: a device reply, and the ten-second request timeout.
     */
    private final int SET_COUNT_DOWN = 0;
    private final int CLOSE_DIALOG = 1;

    private boolean isNew = false;
    /**
     * Hold time sent on save; it changes only through the hold-time group's listener, so it stays
     * 0 if no choice there is ever checked.
     */
    private int selectedTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Order matters: handleParam computes the hold times that initView and initViewData use,
        // and initView attaches the group listener before initViewData checks a choice, so that
        // check also sets selectedTime.
        handleParam();
        initView();
        initViewData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_reverse_switch_count_down_edit);
    }

    private void handleParam() {
        isNew = getIntent().getBooleanExtra("flag", false);
        device = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index", 0);
        oldCountDown = getIntent().getParcelableExtra("timer");
        // The "obj" extra is required; without it device is null and this call throws.
        reverseTime_all = device.getReverseCountTime();
        // A reverse time of 0 is taken as unset and replaced with 240.
        if (reverseTime_all == 0){
            reverseTime_all = 240;
        }
        // Integer division runs before the multiply, so remainders are lost: 240 gives 180, 120
        // and 60; 250 gives 62*3 = 186, 125 and 62.
        reverseTime_threeQuarters = reverseTime_all / 4 * 3;
        reverseTime_oneHalf = reverseTime_all / 2;
        reverseTime_aQuarters = reverseTime_all / 4;
    }

    public void initView() {
        setTitleText(R.string.label_count_down);

        radioAll.setTag(reverseTime_all);
        radioOneHalf.setTag(reverseTime_oneHalf);

        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Copies the hold time of the newly checked choice; an id not listed leaves
                // selectedTime as it was.
                switch(checkedId){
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
                }
            }
        });
        
        powerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.powerOn:
                        break;
                    case R.id.powerOff:
                        break;
                }
            }
        });
        countDownPicker.setOnTimeChangedListener(this);
        // Starting picker value of 0 h 5 min; initViewData replaces it when an old timer is given.
        countDownPicker.setCurrentHour(0);
        countDownPicker.setCurrentMinute(5);
    }


    private void initViewData() {
        if (!isNew) {
            if (oldCountDown != null) {
                // Turns the stored stop time back into what is left, hours in element 0 and
                // minutes in element 1.
                long[] arr = DateTimeUtil.calculateCountDownOffset(oldCountDown.getStopTime());
                int old_hour = (int) arr[0];
                int old_minute = (int) arr[1];
                countDownPicker.setCurrentHour(old_hour);
                countDownPicker.setCurrentMinute(old_minute);
                // With reverse direction 1 the mapping is inverted: open state 1 checks powerOff
                // and 2 checks powerOn. Otherwise 1 checks powerOn and 2 powerOff. Any other state
                // checks neither.
                if (device.getReverseDirection() == 1){
                    if (oldCountDown.getOpenState() == 1) {
                        powerGroup.check(R.id.powerOff);
                    }
                    if (oldCountDown.getOpenState() == 2){
                        powerGroup.check(R.id.powerOn);
                    }
                }else {
                    if (oldCountDown.getOpenState() == 1) {
                        powerGroup.check(R.id.powerOn);
                    }
                    if (oldCountDown.getOpenState() == 2){
                        powerGroup.check(R.id.powerOff);
                    }
                }
                // Preselects the old timer's hold time; a value that matches none of the four
                // choices leaves the group unchecked and selectedTime at 0.
                initReverseTime(oldCountDown.getHoldTime());
            }else {
                initReverseTime(reverseTime_all);
            }
        }else {
            initReverseTime(reverseTime_all);
        }
    }

    /**
     * Tests the choices in order and stops at the first match, which decides ties when values
     * coincide: a reverse time of 1 makes three quarters, half and quarter all 0, so a time of 0
     * checks three quarters.
     */
    private void initReverseTime(int time) {
        if (time == reverseTime_all){
            radioAll.setChecked(true);
        }else if (time == reverseTime_threeQuarters){
            timeRadioGroup.check(R.id.radio_three_quarters);
        }else if (time == reverseTime_oneHalf){
            radioOneHalf.setChecked(true);
        }else if (time == reverseTime_aQuarters){
            timeRadioGroup.check(R.id.radio_a_quarter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results that arrive while paused are not delivered here, because the listener is removed
        // in onPause.
        UIListenerMananger.getInstance().registerCountDownListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterCountDownListener(this);
    }

    @OnClick({R.id.radio_five_min, R.id.radio_ten_min, R.id.radio_fifteen_min,
            R.id.radio_thirty_min, R.id.radio_one_hour, R.id.radio_two_hour, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:// save
                CountDown countDown = getUTCCountDown();
                // A zero offset is refused with a toast, and no request is sent.
                if (countDown.getStopTime() == 0){
                    showShortToast(R.string.tip_countdown_interval);
                }else {
                    showProgressDialog(R.string.label_request);
                    NetLibApi.getInstance().setCountDown(device, pinIndex, countDown);
                    // Starts the ten-second timeout; a reply removes it before it fires.
                    mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000L);
                }
                break;
            case R.id.radio_five_min:
                // Each preset sets the picker, then clears the other five presets by hand so that
                // only one stays checked.
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(5);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
                break;
            case R.id.radio_ten_min:
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(10);
                btnFiveMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
                break;
            case R.id.radio_fifteen_min:
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(15);
                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
                break;
            case R.id.radio_thirty_min:
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(30);
                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
                break;
            case R.id.radio_one_hour:
                countDownPicker.setCurrentHour(1);
                countDownPicker.setCurrentMinute(0);
                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnTwoHour.setChecked(false);
                break;
            case R.id.radio_two_hour:
                countDownPicker.setCurrentHour(2);
                countDownPicker.setCurrentMinute(0);
                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                break;
        }
    }

    /**
     * Builds the request from the current screen state: one entry, no repeat, activated, with the
     * picker's offset as stop time.
     */
    private CountDown getUTCCountDown() {
        int stopTime = DateTimeUtil.getCountDownOffset(countDownPicker.getCurrentHour(), countDownPicker.getCurrentMinute());
        CountDown cd = new CountDown();
        cd.setNum(1);
        cd.setRepeat(0);
        cd.setActivated(1);
        cd.setStopTime(stopTime);
        int openState = 0;
        // Open state is 1 for powerOn and 2 in every other case, also when neither power button is
        // checked.
        if (powerGroup.getCheckedRadioButtonId() == R.id.powerOn) {
            openState = 1;
        }else {
            openState = 2;
        }
        cd.setOpenState(openState);
        cd.setPinIndex(pinIndex);
        cd.setHoldTime(selectedTime);
        return cd;
    }

    @Override
    public void onTimeChanged(CustomCountDownPicker view, int hourOfDay, int minute) {
        // All presets are cleared first, so a time with no preset, such as 0:20, leaves none
        // checked.
        btnFiveMin.setChecked(false);
        btnTenMin.setChecked(false);
        btnFifteenMin.setChecked(false);
        btnthirtyMin.setChecked(false);
        btnOneHour.setChecked(false);
        btnTwoHour.setChecked(false);
        if (hourOfDay == 0 && minute == 5) {
            btnFiveMin.setChecked(true);
        } else if (hourOfDay == 0 && minute == 10) {
            btnTenMin.setChecked(true);
        } else if (hourOfDay == 0 && minute == 15) {
            btnFifteenMin.setChecked(true);
        } else if (hourOfDay == 0 && minute == 30) {
            btnthirtyMin.setChecked(true);
        } else if (hourOfDay == 1 && minute == 0) {
            btnOneHour.setChecked(true);
        } else if (hourOfDay == 2 && minute == 0) {
            btnTwoHour.setChecked(true);
        }
    }

    /**
     * Created with the activity on the main thread, so the handler runs there; listener callbacks
     * post to it and the UI work happens on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the device's result code as a boxed Integer from setCountDown.
            switch (msg.what) {
                case SET_COUNT_DOWN:
                    // 255 means the device has reached its count-down limit
                    if ((int)msg.obj == 255){
                        showShortToast(R.string.tip_count_down_limit);
                    }

                    // The dialog is closed, the pending timeout is removed, and the activity
                    // returns RESULT_OK for every reply, the limit case too.
                    dismissProgressDialog();
                    mHandler.removeMessages(CLOSE_DIALOG);
                    Intent responseIntent = new Intent();
                    setResult(RESULT_OK, responseIntent);
                    finish();
                    break;
                case CLOSE_DIALOG:
                    // A timeout only closes the dialog and shows a toast; the screen stays open so
                    // the user can save again.
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setCountDown(String mac, int result) {
        // The listener hears results for any device, so replies for other MAC addresses are
        // ignored.
        if (device.getMacAddr().equals(mac)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_COUNT_DOWN, result));
        }
    }

    @Override
    public void queryCountDown(String mac) {
    }
}
