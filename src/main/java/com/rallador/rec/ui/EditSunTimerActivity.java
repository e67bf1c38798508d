/*
 * Lets the user edit a device pin's sunrise and sunset timer offsets and send them to the device.
 * The launching intent supplies the device and pin index. The device's SunTimerOffset is the one
 * model that the checkboxes, type wheels, countdown pickers and on/off labels all write into, and
 * initViewData copies it back into the controls. On create the screen asks NetLibApi for the
 * current offset. The alarm listener callbacks post to mHandler, which refreshes the controls when
 * a query reply arrives and closes the screen after a save reply. If a save gets no reply within
 * ten seconds, the handler only dismisses the dialog and shows a timeout toast.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.SunTimerOffset;
import com.rallador.rec.sdk.widget.timepicker.CustomCountDownPicker;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;

import java.util.ArrayList;
import java.util.List;

public class EditSunTimerActivity extends BaseActivity implements AlarmDataChangeUIListener,
        CustomCountDownPicker.OnTimeChangedListener {
    /**
     * What codes for the messages handled by mHandler.
     */
    private final int SET_TIMER_RESULT = 0;
    private final int UPDATE_SUN_TIMER = 1;
    private final int CLOSE_DIALOG = 2;
    /**
     * Pin index from the intent, defaulting to 0; it is sent with every query and save.
     */
    private int pinIndex;

    @BindView(R.id.sunsetCheckbox)
    CheckBox sunsetCheckbox;
    @BindView(R.id.sunriseCheckbox)
    CheckBox sunriseCheckbox;
    @BindView(R.id.label_sunrise)
    TextView labelSunrise;
    @BindView(R.id.label_sunset)
    TextView labelSunset;
    @BindView(R.id.sunsetTypeWheel)
    WheelPicker sunsetTypeWheel;
    @BindView(R.id.sunriseTypeWheel)
    WheelPicker sunriseTypeWheel;
    @BindView(R.id.btn_save)
    Button saveBtn;
    @BindView(R.id.sunsetCheckButton)
    Button sunsetCheckButton;
    @BindView(R.id.sunriseCheckButton)
    Button sunriseCheckButton;
    @BindView(R.id.sunsetOn)
    TextView sunsetOn;
    @BindView(R.id.sunsetOff)
    TextView sunsetOff;
    @BindView(R.id.sunriseOn)
    TextView sunriseOn;
    @BindView(R.id.sunriseOff)
    TextView sunriseOff;
    @BindView(R.id.sunrisePicker)
    CustomCountDownPicker sunrisePicker;
    @BindView(R.id.sunsetPicker)
    CustomCountDownPicker sunsetPicker;

    /**
     * Edited in place by every control listener, and replaced outright when queryAlarm reloads the
     * device.
     */
    private SunTimerOffset sunTimerOffset;
    private List<String> sunOffsetTypeArr;
    /**
     * Selected type-wheel row for each side: 0 before, 1 exactly, 2 after. Row 1 always goes with
     * a hidden picker.
     */
    private int sunriseOffsetRow = 0;
    private int sunsetOffsetRow = 0;
    private Device device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // handleParam must come first, because initView and initViewData read device and
        // sunTimerOffset. The query is sent last, so its reply finds the controls already bound
        // and filled.
        handleParam();
        initView();
        initViewData();
        NetLibApi.getInstance().querySunAlarmOffset(device, pinIndex);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_edit_sun_timer);
    }

    private void handleParam(){
        // The intent must carry a Device under "obj"; otherwise device is null and the line after
        // next throws.
        device = getIntent().getParcelableExtra("obj");
        pinIndex = getIntent().getIntExtra("index",0);
        // May be null, in which case initViewData builds a default offset.
        sunTimerOffset = device.getSunTimerOffset();
    }

    public void initView(){
        setTitleText(R.string.label_sunrise_sunset);
        // The order of this list defines the row numbers 0, 1 and 2 that both wheels and
        // initViewData use.
        sunOffsetTypeArr = new ArrayList<>();
        sunOffsetTypeArr.add("Before");
        sunOffsetTypeArr.add("Excatly");
        sunOffsetTypeArr.add("After");

        sunriseTypeWheel.setData(sunOffsetTypeArr);
        sunsetTypeWheel.setData(sunOffsetTypeArr);

        initViewData();
        // Stores 1 when checked and 0 when unchecked; the check-button click handlers toggle the
        // box and so reach the model through this listener.
        sunriseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sunTimerOffset.setSunriseEnable(isChecked?1:0);
            }
        });
        sunsetCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sunTimerOffset.setSunsetEnable(isChecked?1:0);
            }
        });

        // Row 0 stores type 0 and row 2 stores type 1, keeping the model's hour and minute. Row 1
        // stores type 0 with a zero offset and hides the picker. Choosing row 0 or 2 shows the
        // picker and resets its display to 0 hours 5 minutes.
        sunriseTypeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object o, int i) {
                if(i == 0){
                    sunTimerOffset.setSunriseOffsetType(0);
                }else if(i == 1){
                    sunTimerOffset.setSunriseOffsetType(0);
                    sunTimerOffset.setSunriseOffsetHour(0);
                    sunTimerOffset.setSunriseOffsetMin(0);
                }else if(i==2){
                    sunTimerOffset.setSunriseOffsetType(1);
                }
                sunriseOffsetRow = i;

                if(sunriseOffsetRow == 1){
                    sunrisePicker.setVisibility(View.GONE);
                }else{
                    sunrisePicker.setVisibility(View.VISIBLE);
                    sunrisePicker.setCurrentHour(0);
                    sunrisePicker.setCurrentMinute(5);
                }
            }
        });
        // Same row mapping as the sunrise wheel, applied to the sunset fields.
        sunsetTypeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker wheelPicker, Object o, int i) {
                if(i == 0){
                    sunTimerOffset.setSunsetOffsetType(0);
                }else if(i == 1){
                    sunTimerOffset.setSunsetOffsetType(0);
                    sunTimerOffset.setSunsetOffsetHour(0);
                    sunTimerOffset.setSunsetOffsetMin(0);
                }else if(i==2){
                    sunTimerOffset.setSunsetOffsetType(1);
                }
                sunsetOffsetRow = i;

                if(sunsetOffsetRow == 1){
                    sunsetPicker.setVisibility(View.GONE);
                }else{
                    sunsetPicker.setVisibility(View.VISIBLE);
                    sunsetPicker.setCurrentHour(0);
                    sunsetPicker.setCurrentMinute(5);
                }
            }
        });
    }

    /**
     * Defaults used when the device has no offset: activated, with both sides enabled and switched
     * on at 0 hours 5 minutes, type 0.
     */
    private void initViewData(){
        if(null == sunTimerOffset){
            sunTimerOffset = new SunTimerOffset();
            sunTimerOffset.setbActivated(1);
            sunTimerOffset.setSunriseEnable(1);
            sunTimerOffset.setSunriseOffsetType(0);
            sunTimerOffset.setSunriseOffsetHour(0);
            sunTimerOffset.setSunriseOffsetMin(5);
            sunTimerOffset.setSunriseSwitch(1);

            sunTimerOffset.setSunsetEnable(1);
            sunTimerOffset.setSunsetOffsetType(0);
            sunTimerOffset.setSunsetOffsetHour(0);
            sunTimerOffset.setSunsetOffsetMin(5);
            sunTimerOffset.setSunsetSwitch(1);
        }
        sunriseCheckbox.setChecked((sunTimerOffset.getSunriseEnable() == 1));
        sunsetCheckbox.setChecked((sunTimerOffset.getSunsetEnable() == 1));

        // The activity itself receives picker changes; see onTimeChanged.
        sunrisePicker.setOnTimeChangedListener(this);
        sunrisePicker.setCurrentHour(sunTimerOffset.getSunriseOffsetHour());
        sunrisePicker.setCurrentMinute(sunTimerOffset.getSunriseOffsetMin());

        sunsetPicker.setOnTimeChangedListener(this);
        sunsetPicker.setCurrentHour(sunTimerOffset.getSunsetOffsetHour());
        sunsetPicker.setCurrentMinute(sunTimerOffset.getSunsetOffsetMin());

        // Wheel rows: 0 = before, 1 = exactly (no offset), 2 = after
        if(sunTimerOffset.getSunriseOffsetType() == 0){
            sunriseOffsetRow = 0;
        }else if(sunTimerOffset.getSunriseOffsetType() == 1){
            sunriseOffsetRow = 2;
        }

        // This zero check runs after the type check and overrides it. For example, type 1 with 0h
        // 0m gives row 1, while type 1 with 0h 5m stays at row 2. A type other than 0 or 1 leaves
        // the row at its previous value.
        if((sunTimerOffset.getSunriseOffsetHour() == 0) && (sunTimerOffset.getSunriseOffsetMin() == 0)) {
            sunriseOffsetRow = 1;
        }

        if(sunTimerOffset.getSunsetOffsetType() == 0){
            sunsetOffsetRow = 0;
        }else if(sunTimerOffset.getSunsetOffsetType() == 1){
            sunsetOffsetRow = 2;
        }

        if((sunTimerOffset.getSunsetOffsetHour() == 0) && (sunTimerOffset.getSunsetOffsetMin() == 0)) {
            sunsetOffsetRow = 1;
        }

        sunriseTypeWheel.setSelectedItemPosition(sunriseOffsetRow);
        sunsetTypeWheel.setSelectedItemPosition(sunsetOffsetRow);

        // Green marks the selected half of each on/off pair, and gray marks the other half.
        if(sunTimerOffset.getSunriseSwitch() == 1){
            sunriseOn.setTextColor(getResources().getColor(R.color.color_green));
            sunriseOff.setTextColor(getResources().getColor(R.color.color_gray));
        }else{
            sunriseOn.setTextColor(getResources().getColor(R.color.color_gray));
            sunriseOff.setTextColor(getResources().getColor(R.color.color_green));
        }

        if(sunTimerOffset.getSunsetSwitch() == 1){
            sunsetOn.setTextColor(getResources().getColor(R.color.color_green));
            sunsetOff.setTextColor(getResources().getColor(R.color.color_gray));
        }else{
            sunsetOn.setTextColor(getResources().getColor(R.color.color_gray));
            sunsetOff.setTextColor(getResources().getColor(R.color.color_green));
        }

        // Row 1 has no offset to edit, so that side's picker is hidden.
        if(sunriseOffsetRow == 1){
            sunrisePicker.setVisibility(View.GONE);
        }else{
            sunrisePicker.setVisibility(View.VISIBLE);
        }

        if(sunsetOffsetRow == 1){
            sunsetPicker.setVisibility(View.GONE);
        }else{
            sunsetPicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the checkbox, and its change listener then updates sunriseEnable; the sunset button
     * works the same way for its side.
     */
    @OnClick(R.id.sunriseCheckButton)
    public void onSunriseCheckButtonClicked(){
        if(sunriseCheckbox.isChecked()){
            sunriseCheckbox.setChecked(false);
        }else{
            sunriseCheckbox.setChecked(true);
        }
    }

    @OnClick(R.id.sunsetCheckButton)
    public void onSunsetCheckButtonClicked(){
        if(sunsetCheckbox.isChecked()){
            sunsetCheckbox.setChecked(false);
        }else{
            sunsetCheckbox.setChecked(true);
        }
    }

    /**
     * Stores the switch value in the model and recolors the pair to match. The three handlers
     * below do the same with the other value or side.
     */
    @OnClick(R.id.sunriseOn)
    public void onSunriseOnClicked(){
        sunTimerOffset.setSunriseSwitch(1);
        sunriseOn.setTextColor(getResources().getColor(R.color.color_green));
        sunriseOff.setTextColor(getResources().getColor(R.color.color_gray));
    }

    @OnClick(R.id.sunriseOff)
    public void onSunriseOffClicked(){
        sunTimerOffset.setSunriseSwitch(0);
        sunriseOn.setTextColor(getResources().getColor(R.color.color_gray));
        sunriseOff.setTextColor(getResources().getColor(R.color.color_green));
    }

    @OnClick(R.id.sunsetOn)
    public void onSunsetOnClicked(){
        sunTimerOffset.setSunsetSwitch(1);
        sunsetOn.setTextColor(getResources().getColor(R.color.color_green));
        sunsetOff.setTextColor(getResources().getColor(R.color.color_gray));
    }

    @OnClick(R.id.sunsetOff)
    public void onSunsetOffClicked(){
        sunTimerOffset.setSunsetSwitch(0);
        sunsetOn.setTextColor(getResources().getColor(R.color.color_gray));
        sunsetOff.setTextColor(getResources().getColor(R.color.color_green));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While registered, replies from NetLibApi arrive through setAlarm and queryAlarm. The
        // activity stays registered until onDestroy, including while paused.
        UIListenerMananger.getInstance().registerAlarmListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
    }

    @OnClick(R.id.btn_save)
    public void saveAction(){
        // Save always marks the offset activated. The progress dialog stays up until
        // SET_TIMER_RESULT or CLOSE_DIALOG dismisses it.
        sunTimerOffset.setbActivated(1);
        showProgressDialog(R.string.label_request);
        // The reply comes back through setAlarm, which posts SET_TIMER_RESULT.
        NetLibApi.getInstance().setSunAlarmOffset(device, pinIndex, sunTimerOffset);
        // Ten-second timeout, cancelled if a SET_TIMER_RESULT is handled first.
        mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * listener callbacks are handled there, where views may be touched.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SET_TIMER_RESULT:
                {
                    // msg.obj is the boxed pinErrList from setAlarm. A value of 0xff adds the
                    // limit toast, and the screen finishes whatever the value.
                    int result = (int) msg.obj;
                    dismissProgressDialog();
                    // Removes the pending timeout so no timeout toast follows a reply.
                    mHandler.removeMessages(CLOSE_DIALOG);
                    if(result == 0xff){
                        showShortToast(String.format(getString(R.string.tip_timer_limit), 32));
                    }
                    EditSunTimerActivity.this.finish();
                }
                break;
                case UPDATE_SUN_TIMER:
                    // Redraws every control from the sunTimerOffset that queryAlarm has just
                    // replaced.
                    initViewData();
                    break;
                case CLOSE_DIALOG:
                    dismissProgressDialog();
                    showShortToast(R.string.tip_request_timeout);
                break;
            }
        }
    };

    @Override
    public void setAlarm(String deviceMac, int pinErrList) {
        // Replies for other devices are ignored; the MAC address is the match key.
        if(device.getMacAddr().equals(deviceMac)){
            mHandler.sendMessage(mHandler.obtainMessage(SET_TIMER_RESULT, pinErrList));
        }
    }

    @Override
    public void queryAlarm(String deviceMac) {
        if(device.getMacAddr().equals(deviceMac)){
            // Reloads the device from DeviceCache and takes its offset on the callback's thread.
            // The controls are redrawn later through the handler, and a null offset there gets the
            // defaults.
            device = DeviceCache.getInstance().getDevice(deviceMac);
            sunTimerOffset = device.getSunTimerOffset();
            mHandler.sendEmptyMessage(UPDATE_SUN_TIMER);
        }
    }

    @Override
    public void onTimeChanged(CustomCountDownPicker view, int hour, int minute) {
        // Stores the new hour and minute for the matching side. When both reach 0, for example
        // sunrise set to 0h 0m, that side switches to row 1, stores type 1 and hides its picker.
        switch(view.getId()){
            case R.id.sunrisePicker:{
                sunTimerOffset.setSunriseOffsetHour(hour);
                sunTimerOffset.setSunriseOffsetMin(minute);
                if(hour == 0 && minute == 0){
                    sunriseOffsetRow = 1;
                    sunTimerOffset.setSunriseOffsetType(1);
                    sunriseTypeWheel.setSelectedItemPosition(sunriseOffsetRow);
                    sunrisePicker.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.sunsetPicker:{
                sunTimerOffset.setSunsetOffsetHour(hour);
                sunTimerOffset.setSunsetOffsetMin(minute);

                if(hour == 0 && minute == 0){
                    sunsetOffsetRow = 1;
                    sunTimerOffset.setSunsetOffsetType(1);
                    sunsetTypeWheel.setSelectedItemPosition(sunsetOffsetRow);
                    sunsetPicker.setVisibility(View.GONE);
                }
        }
        break;
        }
    }
}
