/*
 * Lets the user adjust the dimmer's min/max range for one pin of the device passed in the intent,
 * and previews each change on the device while the user drags. onCreate snapshots the starting
 * progress, range and open state. The range listener copies the seek-bar values into the vertical
 * progress bar and sends them through controlDimmerRange, throttled while dragging and sent again
 * on release. Save sends the range once more and finishes when a matching device-data notification
 * arrives; cancel, back and reset replay the snapshot through controlDimmer. The data listener is
 * registered only between onResume and onPause.
 */
package com.rallador.rec.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.custom.verticalprogressbar.VerticalProgressBar;
import com.rallador.rec.entity.Device;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.ui.widget.RangeSeekBar;
import com.rallador.rec.utils.AppUtil;

public class DimmerSettingActivity extends NoTitleBaseActivity implements DeviceDataChangeUIListener {

    @BindView(R.id.verticalProgressBar)
    VerticalProgressBar mProgressBar;

    @BindView(R.id.rangeSeekbar)
    RangeSeekBar mSeekBar;

    @BindView(R.id.tv_reset)
    TextView tvReset;

    @BindView(R.id.btn_cancel)
    Button btnCancel;

    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * notifyDeviceData may replace device with the cached copy, while oldDevice keeps the
     * reference that came with the intent and is returned on cancel.
     */
    private Device device;
    private Device oldDevice;

    /**
     * Time of the previous range-change callback; 0 means no drag event has arrived yet.
     */
    private long beforeOperateTime = 0;

    private int dimmerMinValue = 0;

    private int dimmerMaxValue = 100;

    private long afterOperateTime = 0;

    /**
     * Fixed at pin 0; it indexes the open-state array and is sent with every dimmer command.
     */
    private int pinIndex = 0;

    private final int MIN_RANGE = 30;

    /**
     * Set by saveClicked and cleared on each touch release; notifyDeviceData acts only while it is
     * true.
     */
    private boolean saving = false;

    /**
     * Captured once in onCreate; cancelSave sends these values back to restore the device.
     */
    private int beforeDimmerProgress = 0;

    private int beforeMinValue = 0;

    private int beforeMaxValue = 0;

    private boolean beforeOpenState = false;

    /**
     * Last thumb the user moved; it stays null until the bar is touched, and saveClicked uses that
     * to skip sending.
     */
    private RangeSeekBar.Thumb thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dimmer_setting);

        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("obj");

        // With no device every later call would dereference null, so the screen closes at once.
        if (device == null) { finish(); return; }

        oldDevice = device;

        beforeDimmerProgress = device.getDimmerProgress();
        beforeMinValue = device.getDimmerMinValue();
        beforeMaxValue = device.getDimmerMaxValue();
        dimmerMinValue = beforeMinValue;
        dimmerMaxValue = beforeMaxValue;
        beforeOpenState = device.getOpenState()[pinIndex];

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
    }

    public void initView(){
        Drawable mPointMenuBmp = getResources().getDrawable(R.drawable.icon_dimmer_tip_range);
        mPointMenuBmp.setBounds(0 ,0 ,mPointMenuBmp.getIntrinsicWidth() ,mPointMenuBmp.getIntrinsicHeight());
        RelativeLayout.LayoutParams progressParam = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The bar's height follows the screen width less a 40dp margin as converted by
        // AppUtil.dip2px, and its width is a fixed 80dp.
        progressParam.height = width - AppUtil.dip2px(this, 40);
        progressParam.width = AppUtil.dip2px(this, 80);
        mProgressBar.setLayoutParams(progressParam);
        // Primary progress mirrors the min value and secondary progress the max, matching the seek
        // bar's two thumbs.
        mProgressBar.setProgress(beforeMinValue);
        mProgressBar.setSecondaryProgress(beforeMaxValue);
        mSeekBar.setValue(beforeMinValue, beforeMaxValue);
        mSeekBar.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, RangeSeekBar.Thumb pressedThumb, float leftValue, float rightValue) {
                dimmerMinValue = (int) leftValue;
                dimmerMaxValue = (int) rightValue;
                mProgressBar.setProgress(dimmerMinValue);
                mProgressBar.setSecondaryProgress(dimmerMaxValue);
                // The first event only records the time. Later events send a command only when at
                // least 200 ms have passed since the previous event, not since the last send. For
                // example, events at 0, 150 and 400 ms send only at 400, because 400 - 150 = 250 ≥
                // 200.
                if (beforeOperateTime == 0) {
                    beforeOperateTime = System.currentTimeMillis();
                } else {
                    afterOperateTime = System.currentTimeMillis();

                    if (afterOperateTime - beforeOperateTime >= 200) {
                        thumb = pressedThumb;
                        controlDimmerRange();
                    }

                    beforeOperateTime = afterOperateTime;
                }
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, RangeSeekBar.Thumb pressedThumb, float leftValue, float rightValue) {
                // Clearing saving means a reply to an earlier save no longer closes the screen
                // once the user drags again.
                saving = false;
                dimmerMinValue = (int) leftValue;
                dimmerMaxValue = (int) rightValue;
                thumb = pressedThumb;
                // On release the final values are always sent, whatever the throttle skipped.
                controlDimmerRange();
            }
        });
    }

    /**
     * Sends nothing while thumb is null; the MAX thumb passes 100 and the MIN thumb passes 1 as
     * the fourth argument, both with 255.
     */
    private void controlDimmerRange() {
        if (RangeSeekBar.Thumb.MAX.equals(thumb)) {
            NetLibApi.getInstance().controlDimmer(device, pinIndex, 255, 100, dimmerMinValue, dimmerMaxValue);
        } else if (RangeSeekBar.Thumb.MIN.equals(thumb)) {
            NetLibApi.getInstance().controlDimmer(device, pinIndex, 255, 1, dimmerMinValue, dimmerMaxValue);
        }
    }

    /**
     * Back and cancel both restore the snapshot and return flag false with the original device.
     */
    public void onLeftClick() {
        cancelSave(true);
    }

    @OnClick(R.id.btn_cancel)
    public void cancelClicked(){
        cancelSave(true);
    }

    @OnClick(R.id.btn_save)
    public void saveClicked(){
        // No drag happened, so nothing is sent and the screen returns flag true at once.
        if (thumb == null) {
            setResult(RESULT_OK, new Intent().putExtra("flag", true));
            finish();
            return;
        }
        showProgressDialog(R.string.label_request);
        saving = true;
        // Resends the last range; the screen then stays open until notifyDeviceData sees the
        // reply.
        controlDimmerRange();
    }

    @OnClick(R.id.tv_reset)
    public void resetClicked(){
        cancelSave(false);
    }

    @Override
    public void notifyDeviceData(String macAddr, int apiID) {
        // Reacts only to this device's MAC, API id 7, and only while a save is pending.
        if (device != null &&
                device.getMacAddr().equals(macAddr) &&
                apiID == 7 && saving) {
            device = DeviceCache.getInstance().getDevice(device.getMacAddr());

            // The dialog is dismissed only when all four cached values match, but the activity
            // finishes with flag true either way.
            if (device.getOpenState()[pinIndex] == beforeOpenState &&
                    device.getDimmerMaxValue() == dimmerMaxValue &&
                    device.getDimmerMinValue() == dimmerMinValue &&
                    device.getDimmerProgress() == beforeDimmerProgress) {
                dismissProgressDialog();
            }

            setResult(RESULT_OK, new Intent().putExtra("flag", true));
            finish();
        }
    }

    /**
     * Brightness is 255 if the pin was open at start and 0 otherwise. With isBackup the screen
     * closes with flag false; without it (reset) the screen stays open and the widgets return to
     * the starting range.
     */
    private void cancelSave(boolean isBackup) {
        int brightLevel = 0;
        if (beforeOpenState) {
            brightLevel = 255;
        }

        NetLibApi.getInstance().controlDimmer(device, pinIndex, brightLevel, beforeDimmerProgress, beforeMinValue, beforeMaxValue);

        if (isBackup) {
            setResult(RESULT_OK, new Intent().putExtra("flag", false).putExtra("obj", oldDevice));
            finish();
        } else {
            mProgressBar.setProgress(beforeMinValue);
            mProgressBar.setSecondaryProgress(beforeMaxValue);
            mSeekBar.setValue(beforeMinValue, beforeMaxValue);
        }
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }
}
