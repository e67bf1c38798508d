/*
 * Drives the up and down shortcut buttons of a reverse-switch device. A tap sends the command
 * through NetLibApi, disables that button and shows its circular progress, which a one-second
 * Timer fills. The run lasts the device's reverse count time, or 240 when that is zero, plus 2
 * ticks. Starting and ending a countdown post EnterShortCutEvent with controlReverse true or
 * false. An incoming ExitShortCutEvent cancels any countdown and restores both buttons, and posted
 * devices replace the held one when their MAC matches.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.EnterShortCutEvent;
import com.rallador.rec.bus.ExitShortCutEvent;
import com.rallador.rec.entity.Device;
import com.rallador.rec.utils.PreferenceUtil;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功 能：倒顺开关设备的子设备控制
 */
public class ReverseSwitchFragment extends MyFragment implements
        View.OnClickListener {

    /**
     * Command codes for controlReverseSwitch. Only UP and DOWN are sent here, and they also select
     * which button a countdown drives.
     */
    public static final int OPERATE_STOP = 0;

    public static final int OPERATE_UP = 1;

    public static final int OPERATE_DOWN = 2;

    public static final int OPERATE_SAVE = 3;

    public static final int OPERATE_DIRECTION = 4;

    private CircularProgressBar shortCutUpProgress;

    private CircularProgressBar shortCutDownProgress;

    private LinearLayout shortCutUp;

    private LinearLayout shortCutDown;

    private Device device;

    private PreferenceUtil ps;

    /**
     * At most one countdown runs at a time. It is null when idle, which startCountDownTimer uses
     * to tell a fresh start from a replacement.
     */
    private Timer countDownTimer;

    private int pinIndex = 0;

    /**
     * Ticks elapsed in the current countdown. It is reset on each start and advanced on the UI
     * thread.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ps = new PreferenceUtil(getActivity());
        if (getArguments() != null) {
            device = getArguments().getParcelable("obj");
        }
        // Subscribes to Device and ExitShortCutEvent posts until onDestroy.
        BusProvider.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_reverse_switch_child,
                container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        shortCutUp = (LinearLayout) view.findViewById(R.id.shortCutUp);
        shortCutUp.setOnClickListener(this);

        shortCutDown = (LinearLayout) view.findViewById(R.id.shortCutDown);
        shortCutDown.setOnClickListener(this);

        shortCutUpProgress = (CircularProgressBar) view
                .findViewById(R.id.shortCutUpProgress);
        shortCutDownProgress = (CircularProgressBar) view
                .findViewById(R.id.shortCutDownProgress);
    }

    @Subscribe
    public void subscribeEvent(Device device) {
        // Takes the posted device when none is held yet or when the MACs match. Once a device is
        // held, posts with a null MAC are ignored.
        if (device != null && (this.device == null
                || (device.getMacAddr() != null && device.getMacAddr().equals(this.device.macAddr)))) {
            this.device = device;
        }
    }

    @Subscribe
    public void subscribeEvent(ExitShortCutEvent event) {
        // endCountDownTimer posts controlReverse=false even when no countdown is running.
        endCountDownTimer();
        shortCutDownProgress.setVisibility(View.GONE);
        shortCutDown.setEnabled(true);
        shortCutUpProgress.setVisibility(View.GONE);
        shortCutUp.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int progressTime;
        // A zero count time falls back to 240, so the default run lasts 242 ticks.
        if (device.getReverseCountTime() == 0) {
            progressTime = 240;
        } else {
            progressTime = device.getReverseCountTime();
        }
        switch (v.getId()) {
            case R.id.shortCutUp:
                NetLibApi.getInstance().controlReverseSwitch(
                        device, OPERATE_UP);
                shortCutUpProgress.setVisibility(View.VISIBLE);
                shortCutUp.setEnabled(false);
                startCountDownTimer(progressTime + 2, OPERATE_UP);
                break;
            case R.id.shortCutDown:
                NetLibApi.getInstance().controlReverseSwitch(
                        device, OPERATE_DOWN);
                shortCutDownProgress.setVisibility(View.VISIBLE);
                shortCutDown.setEnabled(false);
                startCountDownTimer(progressTime + 2, OPERATE_DOWN);
                break;
        }
    }

    private void startCountDownTimer(final int countTime,
                                     final int operateType) {
        count = 0;
        if (countDownTimer == null) {
            countDownTimer = new Timer();
        } else {
            // A running countdown belongs to the other button, because the pressed one is disabled
            // while it counts. That button is reset and its countdown replaced.
            endCountDownTimer();
            if (operateType == OPERATE_UP) {
                shortCutDownProgress.setVisibility(View.GONE);
                shortCutDown.setEnabled(true);
            } else {
                shortCutUpProgress.setVisibility(View.GONE);
                shortCutUp.setEnabled(true);
            }
            countDownTimer = new Timer();
        }
        // When one direction replaces the other, listeners see false from endCountDownTimer and
        // then this true.
        EnterShortCutEvent event = new EnterShortCutEvent();
        event.setControlReverse(true);
        BusProvider.getInstance().post(event);
        // Fires at once and then every 1000 ms. The UI work is moved to the main thread because
        // TimerTask runs on the Timer's own thread.
        countDownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        count++;
                        // Integer division happens before the float conversion. With countTime
                        // 242, tick 244 gives 24400/242 = 100 and tick 245 gives 101, so the run
                        // ends one step past 100, about 244 seconds after the tap.
                        float progress = count * 100 / countTime;
                        if (operateType == OPERATE_UP) {
                            shortCutUpProgress.setProgress(progress);
                        } else {
                            shortCutDownProgress.setProgress(progress);
                        }
                        if (progress > 100) {
                            endCountDownTimer();
                            if (operateType == OPERATE_UP) {
                                shortCutUpProgress.setVisibility(View.GONE);
                                shortCutUp.setEnabled(true);
                            } else {
                                shortCutDownProgress.setVisibility(View.GONE);
                                shortCutDown.setEnabled(true);
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void endCountDownTimer() {
        // Posted unconditionally so listeners leave the shortcut state even if no timer exists.
        EnterShortCutEvent event = new EnterShortCutEvent();
        event.setControlReverse(false);
        BusProvider.getInstance().post(event);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // Cancels without posting the end event, unlike endCountDownTimer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
