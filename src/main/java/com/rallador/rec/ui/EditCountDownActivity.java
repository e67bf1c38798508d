/*
 * Creates or edits a one-shot countdown timer for one pin of a device. Intent extras supply the
 * new/edit flag, the device, the pin and the existing timer; in edit mode the picker and the power
 * choice are preset from that timer's remaining time and state. The six preset radio buttons and
 * the hour/minute picker are kept in step in both directions. Save builds a CountDown from the
 * picker and sends it through NetLibApi, then waits either for the setCountDown callback, which is
 * forwarded through a Handler, or for a 10 second timeout. The callback listener is registered
 * only between onResume and onPause.
 */
package com.rallador.rec.ui;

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

public class EditCountDownActivity extends BaseActivity implements CustomCountDownPicker.OnTimeChangedListener, CountDownDataChangeUIListener {

    @BindView(R.id.powerGroup)
    RadioGroup powerGroup;

    @BindView(R.id.timePicker)
    CustomCountDownPicker countDownPicker;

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

    /**
     * Message codes for mHandler: SET_COUNT_DOWN carries the device's reply, and CLOSE_DIALOG is
     * the delayed timeout.
     */
    private final int SET_COUNT_DOWN = 0;
    private final int CLOSE_DIALOG = 1;

    private boolean isNew = false;
    private int pinIndex;

    private CountDown oldCountDown; //新增定时器时为空，反之为选中的定时器

    private Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        handleParam();
        initView();
        initViewData();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_edit_count_down);
    }

    /**
     * 处理传递的数据
     */
    private void handleParam() {
        // Missing extras fall back to flag false and pin 0, while device and timer become null.
        isNew = getIntent().getBooleanExtra("flag", false);
        device = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index", 0);
        oldCountDown = getIntent().getParcelableExtra("timer");
    }

    /**
     * 初始化view
     */
    public void initView() {
        setTitleText(R.string.label_count_down);

        // Both branches are empty; the power choice is read from the checked id only when
        // getUTCCountDown builds the timer.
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
        // A default of 0 hours 5 minutes applies to new timers; initViewData overrides it when
        // editing.
        countDownPicker.setCurrentHour(0);
        countDownPicker.setCurrentMinute(5);
    }

    private void initViewData() {
        // Edit presets apply only when flag is false and a timer was passed; otherwise the default
        // time stays and this code checks no power button.
        if (!isNew && oldCountDown != null) {
            // Elements 0 and 1 of the returned offset are used as the remaining hours and minutes.
            long[] arr = DateTimeUtil.calculateCountDownOffset(oldCountDown.getStopTime());
            int old_hour = (int) arr[0];
            int old_minute = (int) arr[1];

            countDownPicker.setCurrentHour(old_hour);
            countDownPicker.setCurrentMinute(old_minute);

            // Open state 255 selects powerOn and any other value selects powerOff, matching the
            // 255/0 that getUTCCountDown writes.
            if (oldCountDown.getOpenState() == 255) {
                powerGroup.check(R.id.powerOn);
            } else {
                powerGroup.check(R.id.powerOff);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIListenerMananger.getInstance().registerCountDownListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterCountDownListener(this);
    }

    @OnClick({R.id.btn_save, R.id.radio_fifteen_min, R.id.radio_five_min, R.id.radio_one_hour
            , R.id.radio_ten_min, R.id.radio_two_hour, R.id.radio_thirty_min})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save: {
                CountDown countDown = getUTCCountDown();
                // A stop time of 0 from getCountDownOffset is refused with a toast, and nothing is
                // sent.
                if (countDown.getStopTime() == 0) {
                    showShortToast(R.string.tip_countdown_interval);
                } else {
                    showProgressDialog(R.string.label_request);
                    NetLibApi.getInstance().setCountDown(device, pinIndex, countDown);
                    // The timeout fires after 10 s unless the SET_COUNT_DOWN handling removes it
                    // first.
                    mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10 * 1000);
                }
            }
            break;
            // Each preset sets the picker and unchecks the other five buttons itself, because the
            // code, not a shared group, keeps them exclusive.
            case R.id.radio_five_min: {
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(5);

                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
            }
            break;
            case R.id.radio_ten_min: {
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(10);

                btnFiveMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
            }
            break;
            case R.id.radio_fifteen_min: {
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(15);

                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
            }
            break;
            case R.id.radio_thirty_min: {
                countDownPicker.setCurrentHour(0);
                countDownPicker.setCurrentMinute(30);

                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnOneHour.setChecked(false);
                btnTwoHour.setChecked(false);
            }
            break;
            case R.id.radio_one_hour: {
                countDownPicker.setCurrentHour(1);
                countDownPicker.setCurrentMinute(0);

                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnTwoHour.setChecked(false);
            }
            break;
            case R.id.radio_two_hour: {
                countDownPicker.setCurrentHour(2);
                countDownPicker.setCurrentMinute(0);

                btnFiveMin.setChecked(false);
                btnTenMin.setChecked(false);
                btnFifteenMin.setChecked(false);
                btnthirtyMin.setChecked(false);
                btnOneHour.setChecked(false);
            }
            break;
            default:break;
        }
    }

    /**
     * Builds a single entry with num 1, repeat 0 and activated 1. The stop time comes from the
     * picker, the state is 255 if powerOn is checked and 0 otherwise, and the pin is attached. If
     * no power button is checked, getCheckedRadioButtonId returns -1, which gives 0.
     */
    private CountDown getUTCCountDown() {
        int stopTime = DateTimeUtil.getCountDownOffset(countDownPicker.getCurrentHour(), countDownPicker.getCurrentMinute());
        CountDown cd = new CountDown();
        cd.setNum(1);
        cd.setRepeat(0);
        cd.setActivated(1);
        cd.setStopTime(stopTime);
        cd.setOpenState(powerGroup.getCheckedRadioButtonId() == R.id.powerOn ? 255 : 0);
        cd.setPinIndex(pinIndex);

        return cd;
    }

    /**
     * Created on the activity's thread, so setCountDown callbacks reach dialogs, toasts and
     * finish() as queued messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_COUNT_DOWN:
                    // A reply of 255 shows the limit toast, but any reply dismisses the dialog,
                    // cancels the timeout and finishes with RESULT_OK.
                    if ((Integer) msg.obj == 255) {
                        showShortToast(R.string.tip_count_down_limit);
                    }
                    dismissProgressDialog();
                    mHandler.removeMessages(CLOSE_DIALOG);

                    Intent responseIntent = new Intent();
                    EditCountDownActivity.this.setResult(RESULT_OK, responseIntent);

                    finish();
                    break;
                // On timeout only the dialog closes; the screen stays open so the user can save
                // again.
                case CLOSE_DIALOG:
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                    break;
            }
        }
    };

    @Override
    public void setCountDown(String macAddr, int succ) {
        // Replies for other devices are ignored; the int is boxed into msg.obj and unboxed in
        // handleMessage.
        if (device.getMacAddr().equals(macAddr)) {
            mHandler.sendMessage(mHandler.obtainMessage(SET_COUNT_DOWN, succ));
        }
    }

    /**
     * 当CustomCountDownPicker 选择框值发生变化调用。
     */
    @Override
    public void onTimeChanged(CustomCountDownPicker view, int hourOfDay, int minute) {
        // Clears all six presets, then checks the one whose value matches exactly; for example
        // 1:00 checks one hour, and 0:20 leaves every preset unchecked.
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
     * This screen needs only setCountDown replies, so query notifications are ignored.
     */
    @Override
    public void queryCountDown(String macAddr) {
        //do nothing
    }
}
