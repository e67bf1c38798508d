/*
 * Lets the user set a spotlight device's bulb to one of two colour temperatures and a brightness,
 * sending each change with NetLibApi.controlBulb. On open it saves the device's spot light mode,
 * switches the device to mode 1 through setPIRMode, and restores the saved mode when back is
 * tapped. The activity is registered as a device data listener. Updates for this device's MAC
 * replace the device field with the DeviceCache copy, and API IDs 8 and 9 post a message so the
 * handler redraws the temperature choice and brightness.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;

public class SpotLightSettingActivity extends BaseActivity implements DeviceDataChangeUIListener {

    @BindView(R.id.pureWhite)
    TextView pureWhite;
    @BindView(R.id.warmWhite)
    TextView warmWhite;
    @BindView(R.id.seekbar_brightness)
    SeekBar seekbarBrightness;

    /**
     * Comes from the "obj" extra, which must be present because onCreate reads it at once.
     * Notifications replace it with the cached instance.
     */
    private Device device;

    /**
     * Captured before setPIRModeOn overwrites the device's mode, so that resetPIRMode can put the
     * device back.
     */
    private int spotLightOldMode;

    /**
     * Message code that the handler answers by redrawing the temperature choice and the brightness
     * bar.
     */
    private final int UPDATE_DEVICE_INFO = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("obj");
        // Must be read before setPIRModeOn, which changes the same field on the device.
        spotLightOldMode = device.getSpotLightMode();

        initView();

        setPIRModeOn();

        // Paired with the unregister call in onDestroy, so the listener lives only as long as this
        // activity.
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_spot_light_setting);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();

        // Sends the mode saved in onCreate back to the device after the base back handling.
        resetPIRMode();
    }

    private void initColorTemprature() {
        // Level 20 selects warm white; any other value is shown as pure white and stored as 80.
        // For example, a level of 50 becomes 80 with pure white highlighted.
        if (device.getBulbTempLevel() == 20) {
            device.setBulbTempLevel(20);
            pureWhite.setTextColor(getResources().getColor(R.color.color_gray));
            pureWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            warmWhite.setTextColor(getResources().getColor(R.color.color_green));
            warmWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_selected, 0);
        } else {
            device.setBulbTempLevel(80);
            pureWhite.setTextColor(getResources().getColor(R.color.color_green));
            pureWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_selected, 0);
            warmWhite.setTextColor(getResources().getColor(R.color.color_gray));
            warmWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void initView() {
        setTitleText(R.string.label_dimming);

        initColorTemprature();

        // Progress is brightness minus 20. A brightness of 60 shows progress 40, and
        // onStopTrackingTouch adds the 20 back.
        seekbarBrightness.setProgress(device.getBulbBrightness() - 20);
        seekbarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                         @Override
                                                         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                         }

                                                         @Override
                                                         public void onStartTrackingTouch(SeekBar seekBar) {
                                                         }

                                                         @Override
                                                         public void onStopTrackingTouch(SeekBar seekBar) {
                                                             device.setBulbBrightness(seekBar.getProgress() + 20);
                                                             controlBulb();
                                                         }
                                                     }
        );
    }

    @OnClick(R.id.pureWhite)
    public void onPureWhiteClicked() {
        // Each temperature tap stores its level (80 here, 20 for warm white), swaps the highlight
        // and text colours of the two labels, and sends the command at once.
        device.setBulbTempLevel(80);
        pureWhite.setTextColor(getResources().getColor(R.color.color_green));
        pureWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_selected, 0);
        warmWhite.setTextColor(getResources().getColor(R.color.color_gray));
        warmWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        controlBulb();
    }

    @OnClick(R.id.warmWhite)
    public void onWarmWhiteClicked() {
        device.setBulbTempLevel(20);
        pureWhite.setTextColor(getResources().getColor(R.color.color_gray));
        pureWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        warmWhite.setTextColor(getResources().getColor(R.color.color_green));
        warmWhite.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_selected, 0);
        controlBulb();
    }

    private void controlBulb() {
        // Brightness and temperature come from the device fields that the click and seek handlers
        // have just set.
        NetLibApi.getInstance().controlBulb(device, 0, 255, device.getBulbBrightness(), device.getBulbTempLevel());
    }

    private void setPIRModeOn() {
        device.setSpotLightMode(1);
        NetLibApi.getInstance().setPIRMode(device);
    }

    private void resetPIRMode() {
        device.setSpotLightMode(spotLightOldMode);
        NetLibApi.getInstance().setPIRMode(device);
    }

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        // Ignores notifications for other MAC addresses and any that arrive while no device is
        // loaded.
        if (device != null && device.getMacAddr().equals(mac)) {
            device = DeviceCache.getInstance().getDevice(device.getMacAddr());

            // Other API IDs still refresh the device reference but leave the screen as it is.
            if (apiID == 8 || apiID == 9) {
                // The view update is posted to mHandler, so it runs on the thread that owns the
                // handler and not the caller's thread.
                mHandler.sendEmptyMessage(UPDATE_DEVICE_INFO);
            }
        }
    }

    /**
     * Created without a looper argument while the activity is built, so it is tied to that
     * thread's looper.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DEVICE_INFO:
                    initColorTemprature();
                    // Uses the same minus-20 mapping as initView, so the bar stays consistent with
                    // the stored brightness.
                    seekbarBrightness.setProgress(device.getBulbBrightness() - 20);
                    break;
            }
        }
    };
}
