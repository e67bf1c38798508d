/*
 * Shows one router device and lets the user schedule a restart timer and a power-off window, set
 * the router check interval on type "CE" devices, restart the router, check or install firmware,
 * and reset it to factory settings. The device arrives as the "obj" intent extra and is swapped
 * for the DeviceCache entry with the same MAC in onResume and in each query callback. Commands go
 * out through NetLibApi, and results come back through the UI listener interfaces, which are
 * registered only between onResume and onPause. mHandler runs the delayed steps: hiding progress,
 * request timeouts, and polling after a restart.
 */
package com.rallador.rec.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.custom.DevicePopuWindow;
import com.rallador.rec.custom.SwitchView;
import com.rallador.rec.custom.TimeCheckPopupWindow;
import com.rallador.rec.custom.TimePowerOffPopupWindow;
import com.rallador.rec.custom.TimeRestartPopupWindow;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.AntiTheftDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.rec.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.rec.ui.listener.RouterDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.ByteUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.List;

/**
 * 功能描述：遥控路由器
 */
public class RouterDetailActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener, PopupWindow.OnDismissListener,
        DeviceFirmwareUpgradeUIListener, DeviceGetFirmwareVersionUIListener,
        DeviceDataChangeUIListener, AlarmDataChangeUIListener,
        AntiTheftDataChangeUIListener, RouterDataChangeUIListener {
    /* 重启定时器 */
    private Timer mRestartTimer;
    /* 关机定时器 */
    private Timer mPowerTimer;
    /**
     * Starts as the intent extra and is then replaced by the DeviceCache entry for the same MAC in
     * onResume, queryAlarm, queryAntiTheft and onGetRouterData. Any object handed the earlier
     * reference keeps that earlier object.
     */
    private Device device;
    @BindView(R.id.mDeviceImage)
    CircleImageView mDeviceImage;
    @BindView(R.id.layoutRestart)
    RelativeLayout mLayoutRestart;
    @BindView(R.id.layoutPower)
    RelativeLayout mLayoutPower;


    @BindView(R.id.layoutRestartSwitch)
    RelativeLayout switchRestartLayout;
    @BindView(R.id.layoutPowerSwitch)
    RelativeLayout switchPowerOffLayout;
    @BindView(R.id.labelAlarm)
    TextView tvAlarm;
    @BindView(R.id.labelPowerHour)
    TextView tvPowerHour;
    @BindView(R.id.labelPowerMinute)
    TextView tvPowerMinute;
    @BindView(R.id.tv_repeat)
    TextView tv_repeat;
    /**
     * Dimming overlay shown behind the three bottom time popups. showAnim keeps it visible, and
     * hideAnim sets it to GONE when the animation ends.
     */
    @BindView(R.id.rl_canvers)
    RelativeLayout rlCanvers;
    /**
     * Bottom popups for the custom check interval, the restart time and the power-off window. All
     * three report dismissal to this activity's onDismiss so the overlay fades out.
     */
    private TimeCheckPopupWindow timeCheck;
    private TimeRestartPopupWindow timeRestart;
    private TimePowerOffPopupWindow timePowerOff;
    @BindView(R.id.switchRestart)
    SwitchView ivSwitchRestart;
    @BindView(R.id.switchPoweroff)
    SwitchView ivSwitchPowerOff;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    /**
     * DAOs created in onCreate. They are used only when the device is deleted during a factory
     * reset.
     */
    private DeviceDao deviceDao;
    private PushRecordDao recordDao;

    /**
     * what codes for mHandler. HINT_MESSAGE carries a string resource id in arg1, and
     * QUERY_DEVICE_INFO drives the polling loop after a restart.
     */
    private final int QUERY_ALARM_COMPLETED = 0x01;
    private final int CANCLE_RESTART_PROGRESS = 0x02;
    private final int FIRMWARE_UPGRADE_SUCCESS = 0x04;
    private final int HINT_MESSAGE = 0x05;
    private final int QUERY_DEVICE_INFO = 0x06;
    private Animation showAnim;
    private Animation hideAnim;

    /**
     * Highest firmware upgrade progress accepted so far. Reports lower than this are dropped. It
     * is reset to 0 when the user confirms an upgrade.
     */
    private int currentProgress = 0;
    /**
     * Created lazily by showUpgradeDialog and set back to null on cancel or dismiss, so the next
     * upgrade gets a fresh dialog starting at 0.
     */
    private MAlertDialog upgradeDialog;
    /**
     * Blocks a second upgrade prompt while one is open. Both prompt buttons clear it.
     */
    private boolean confirmUpgradeDialogShow = false;
    /**
     * Used only to cancel the notifications of unread push records when the device is deleted.
     */
    private NotificationManager notificationManager;
    /**
     * Check-interval controls. They are made visible only when the device type is "CE".
     */
    @BindView(R.id.routerV2Layout)
    LinearLayout routerV2Layout;
    /**
     * The four preset buttons are kept mutually exclusive by hand. Every handler that selects one
     * clears the other three and greys out otherSetting.
     */
    @BindView(R.id.thirtySeconds)
    RadioButton thirtySeconds;
    @BindView(R.id.oneMinute)
    RadioButton oneMinute;
    @BindView(R.id.twoMinutes)
    RadioButton twoMinutes;
    @BindView(R.id.threeMinutes)
    RadioButton threeMinutes;
    @BindView(R.id.otherSetting)
    Button otherSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initView, because initView and the timer refresh methods write
        // to the bound views.
        ButterKnife.bind(this);
        deviceDao = new DeviceDao();
        recordDao = new PushRecordDao();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // handleParam must run before initView, which reads the device name. The device extra must
        // therefore be present.
        handleParam();
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_router_detail);
    }

    @Override
    public void onRightClick() {
        showTopRightPopMenu();
    }

    /**
     * Created on first use and reused afterwards. It receives the device reference current at
     * creation time.
     */
    private DevicePopuWindow devicePopuWindow;

    private void showTopRightPopMenu() {
        if (devicePopuWindow == null) {
            // Losing focus dismisses the popup, so tapping outside it closes the menu.
            devicePopuWindow = new DevicePopuWindow(this,
                    popupWindowClickListener,device);

            devicePopuWindow.getContentView().setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                devicePopuWindow.dismiss();
                            }
                        }
                    });
        }
        // Focus is set on every show, so the focus listener above can detect when the popup is
        // left.
        devicePopuWindow.setFocusable(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Placed at an absolute position: 180dp in from the right edge of the screen and 60dp down
        // from the top, converted to pixels through AppUtil.dip2px.
        devicePopuWindow.showAtLocation((View) findViewById(R.id.rootLayout),
                Gravity.NO_GRAVITY, dm.widthPixels - AppUtil.dip2px(this, 180),
                AppUtil.dip2px(this, 60));
        devicePopuWindow.update();
    }

    /* PopupWindow监听事件 */
    private View.OnClickListener popupWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is dismissed before dispatching, so the dialogs or screens opened by the
            // cases appear on their own.
            devicePopuWindow.dismiss();
            switch (v.getId()) {
                case R.id.reset:
                    resetFactorySetting();
                    break;
                case R.id.edit:
                    PageManager.startEditSocketAct(RouterDetailActivity.this,
                            device, 0);
                    break;

                case R.id.firmware:
                    getFirmwareVersion();
                    break;

                case R.id.push:
                    PageManager.startPushRecordAct(RouterDetailActivity.this,
                            device.getMacAddr(), 0);
                    break;
                case R.id.sunTimer:
                    PageManager.startSunTimerAct(RouterDetailActivity.this,
                            device, 0);
                    break;
                default:
                    break;
            }
        }
    };

    public void handleParam() {
        // Reads the parcelable under the "obj" key. Every later use dereferences it without a null
        // check.
        device = getIntent().getParcelableExtra("obj");
    }

    public void initView() {
        setTitleText(device.getDeviceName());
        setRightDrawable(R.drawable.icon_more_black);
        showAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
        hideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);
        // Both callbacks keep the overlay VISIBLE, so it stays up for the whole time a popup is
        // open.
        showAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }
        });
        // The overlay is removed only at the end of the fade-out, so it dims the screen while
        // fading.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                rlCanvers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCanvers.setVisibility(View.GONE);
            }
        });
        // The custom interval is stored shifted left by two bits. For example, a timer of 5
        // becomes 20, and onGetRouterData later shifts 20 right by two to get 5 back for the
        // popup. The presets are then cleared and otherSetting is shown as the selected (green)
        // choice.
        timeCheck = new TimeCheckPopupWindow(this, new TimeCheckPopupWindow.OnDoneListener() {

            @Override
            public void onDone(int timer) {
                int checkTime = (timer << 2);
                device.setRouterCheckTime(checkTime);

                thirtySeconds.setChecked(false);
                oneMinute.setChecked(false);
                twoMinutes.setChecked(false);
                threeMinutes.setChecked(false);
                otherSetting.setTextColor(getResources().getColor(R.color.color_white));
                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_green);

                NetLibApi.getInstance().setRouterCheckTime(device);
            }
        });
        // A time chosen for the restart timer is sent only after a confirm prompt when the
        // power-off timer is active and the restart timer is not. Otherwise it is sent at once.
        // Nothing happens while mRestartTimer is null.
        timeRestart = new TimeRestartPopupWindow(this, new TimeRestartPopupWindow.OnDoneListener() {
            @Override
            public void onDone(final Timer timer) {
                if (mRestartTimer != null) {
                    if (mPowerTimer.getbActivated() == 1
                            && mRestartTimer.getbActivated() == 0) {
                        showSelectDialog(R.string.tip_router_time_overlap,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setAlarmTimer(timer);
                                    }
                                }, null);
                    } else {
                        setAlarmTimer(timer);
                    }
                }

            }
        });

        // Mirror image of the restart popup. A new power-off window asks for confirmation when the
        // restart timer is active and the power-off timer is not.
        timePowerOff = new TimePowerOffPopupWindow(this, new TimePowerOffPopupWindow.OnDoneListener() {
            @Override
            public void onDone(final Timer timer) {
                if (mPowerTimer != null) {
                    if (mRestartTimer.getbActivated() == 1
                            && mPowerTimer.getbActivated() == 0) {
                        showSelectDialog(R.string.tip_router_time_overlap,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setAntiTheftTimer(timer);
                                    }
                                }, null);
                    } else {
                        setAntiTheftTimer(timer);
                    }

                }
            }
        });

        // One shared dismiss listener handles all three popups, because each of them only needs to
        // fade the overlay out.
        timeCheck.setOnDismissListener(this);
        timeRestart.setOnDismissListener(this);
        timePowerOff.setOnDismissListener(this);

        // initTimer must run first. The setTime calls and both refresh methods dereference the two
        // timers, and initTimer guarantees both are non-null.
        initTimer();
        timeRestart.setTime(mRestartTimer);
        timePowerOff.setTime(mPowerTimer);
        refreshRestartUI();
        refreshPowerUI();
        // The progress view stays visible until QUERY_ALARM_COMPLETED, scheduled in onResume, or
        // the queryAntiTheft callback hides it.
        rlProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the device image. It is shown in color only when the device is online over UDP or
     * TCP and the first entry of getOpenState is true. Offline devices and a first entry of false
     * both get the grayscale version.
     */
    private void initDeviceState() {

        if (null != device) {
            setTitleText(device.getDeviceName());
            if (device.isUdpOnline() || device.isTcpOnline()) {
                boolean[] switchOpenStates = device.getOpenState();
                if (switchOpenStates[0]) {
                    mDeviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(this,
                            device.getImageName(), device.getDeviceType()));
                } else {
                    Bitmap gray = BitmapUtil.convertGrayImage(this, device.getImageName(), device.getDeviceType());// 灰色
                    mDeviceImage.setImageBitmap(gray);
                }
            } else {
                Bitmap gray = BitmapUtil.convertGrayImage(this, device.getImageName(), device.getDeviceType());// 灰色
                mDeviceImage.setImageBitmap(gray);
            }
        }

    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        rlProgress.setVisibility(View.VISIBLE);
        NetLibApi.getInstance().queryAlarm(device, 0);
        mHandler.sendEmptyMessageDelayed(QUERY_ALARM_COMPLETED, 1000);

    }

    /**
     * Used by the restart popup. The chosen timer replaces the field and is always marked active.
     * A 10-second HINT_MESSAGE shows a timeout message unless the setAlarm callback removes it
     * first.
     */
    public void setAlarmTimer(Timer timer) {
        mRestartTimer = timer;
        timer.setbActivated(1);
        refreshRestartUI();
        showProgressDialog(R.string.label_request);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_request_timeout, 0), 10000);
        NetLibApi.getInstance().setAlarm(device, 0, mRestartTimer, false);
    }

    /**
     * Same flow as setAlarmTimer, but for the power-off window through setAntiTheft, with the
     * setAntiTheft callback cancelling the timeout.
     */
    public void setAntiTheftTimer(Timer timer) {
        mPowerTimer = timer;
        timer.setbActivated(1);
        refreshPowerUI();
        showProgressDialog(R.string.label_request);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_request_timeout, 0), 10000);
        NetLibApi.getInstance().setAntiTheft(device, 0, mPowerTimer, false);
    }

    /**
     * Takes the timers stored on the device. When none is stored it builds an inactive default, so
     * the UI always has two non-null timers. The restart default is 03:00 with all seven repeat
     * flags set and both stop fields at 0xFF. The power-off default runs from 22:00 to 06:00 with
     * no repeat flags set.
     */
    public void initTimer() {

        mRestartTimer = device.getmRestartTimer();
        if (mRestartTimer == null) {
            int hour = 3;
            int minute = 0;
            int stopHour = 0xFF;
            int stopMinute = 0xFF;

            int repeat = DateTimeUtil
                    .getFlagByte(new boolean[]{
                            true,
                            true,
                            true,
                            true,
                            true,
                            true,
                            true
                    });
            mRestartTimer = new Timer();
            mRestartTimer.setIndex(1);
            mRestartTimer.setPinIndex(0);
            mRestartTimer.setRepeat(repeat);
            mRestartTimer.setStopHour(stopHour);
            mRestartTimer.setStopMinute(stopMinute);
            mRestartTimer.setbActivated(0);
            mRestartTimer.setStartHour(hour);
            mRestartTimer.setStartMinute(minute);
        }


        mPowerTimer = device.getmPowerTimer();
        if (mPowerTimer == null) {

            int hour = 22;
            int minute = 0;
            int stopHour = 6;
            int stopMinute = 0;

            mPowerTimer = new Timer();
            mPowerTimer.setIndex(1);
            mPowerTimer.setPinIndex(0);
            int repeat = DateTimeUtil
                    .getFlagByte(new boolean[]{
                            false,
                            false,
                            false,
                            false,
                            false,
                            false,
                            false
                    });
            mPowerTimer.setRepeat(repeat);
            mPowerTimer.setStopHour(stopHour);
            mPowerTimer.setStopMinute(stopMinute);
            mPowerTimer.setbActivated(0);
            mPowerTimer.setStartHour(hour);
            mPowerTimer.setStartMinute(minute);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister calls in onPause, so device callbacks reach
        // this screen only while it is in the foreground.
        UIListenerMananger.getInstance().registerAlarmListener(this);
        UIListenerMananger.getInstance().registerAntiTheftListener(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().registerGetFirmwareVersionListener(
                this);
        UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
        UIListenerMananger.getInstance().registerRouterDataChangeListener(this);
        // Takes the latest cached copy of the device by MAC, so state changed elsewhere shows up
        // here. The cache must still hold this MAC, or the next line gets a null device.
        device = DeviceCache.getInstance().getDevice(device.getMacAddr());
        initDeviceState();

        // Starts the chain: the queryAlarm callback refreshes the restart timer and then asks for
        // anti-theft data, whose callback refreshes the power-off window.
        NetLibApi.getInstance().queryAlarm(device, 0);
        // Only type "CE" has the check-interval setting. Other types keep the layout INVISIBLE, so
        // it still takes up its space.
        if ("CE".equals(device.getDeviceType())) {
            NetLibApi.getInstance().getRouterCheckTime(device);
            routerV2Layout.setVisibility(View.VISIBLE);
        } else {
            routerV2Layout.setVisibility(View.INVISIBLE);
        }

        mHandler.sendEmptyMessageDelayed(QUERY_ALARM_COMPLETED, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterAlarmListener(this);
        UIListenerMananger.getInstance().unRegisterAntiTheftListener(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(
                this);
        UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(
                this);
        UIListenerMananger.getInstance()
                .unRegisterGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance()
                .unRegisterRouterDataChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the post-restart polling loop so it does not outlive the screen.
        mHandler.removeMessages(QUERY_DEVICE_INFO);
        super.onDestroy();
    }

    /**
     * Requests device info and the latest firmware version together, because onGetFirmwareVersion
     * compares against the current version held on the device. A 10-second HINT_MESSAGE reports a
     * timeout if no answer removes it.
     */
    private void getFirmwareVersion() {
        if (!this.isFinishing()) {
            NetLibApi.getInstance().getDeviceInfo(device);
            NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
            showProgressDialog(R.string.tip_firmware_checking);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0),
                    10000);
        }
    }

    /**
     * After the user confirms, the reset command is sent, the device's local records are removed,
     * and the screen closes, because the device no longer belongs to this account view.
     */
    private void resetFactorySetting() {
        showSelectDialog(R.string.tip_restore_device, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NetLibApi.getInstance().resetFactorySetting(device);
                deleteDevice();
                RouterDetailActivity.this.finish();
            }
        }, null);
    }

    /**
     * Created on the thread that builds the activity, so messages are handled on that thread's
     * looper and can touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Polling: each message removes any queued copy before posting the next one, so
                // only one ten-second chain exists. The chain ends on an apiID 11 notification for
                // this device, the five-minute timeout, screen destroy, or when the progress dialog
                // is cancelled.
                case QUERY_DEVICE_INFO:
                    mHandler.removeMessages(QUERY_DEVICE_INFO);
                    NetLibApi.getInstance().getDeviceInfo(device);
                    mHandler.sendEmptyMessageDelayed(QUERY_DEVICE_INFO, 10000);
                    break;
                // Hides the progress view one second after a query is sent, even if no reply has
                // arrived.
                case QUERY_ALARM_COMPLETED:
                    rlProgress.setVisibility(View.GONE);
                    break;
                // Ends the restart wait: the polling loop stops and the progress dialog closes. It
                // is sent either five minutes after a restart or at once by notifyDeviceData.
                case CANCLE_RESTART_PROGRESS:
                    mHandler.removeMessages(QUERY_DEVICE_INFO);
                    dismissProgressDialog();
                    break;
                // Posted three seconds after the upgrade reaches 100, giving the device time to
                // restart before the success message appears.
                case FIRMWARE_UPGRADE_SUCCESS:
                    NetLibApi.getInstance().getDeviceInfo(device);
                    dismissUpgradeDialog();
                    showConfirmDialog(R.string.tip_update_firmware_success,
                            null);
                    NetLibApi.getInstance().getDeviceInfo(device);
                    break;
                // Shared timeout and error path. It closes any progress or upgrade dialog and
                // shows the string whose id is in arg1.
                case HINT_MESSAGE: {
                    int resId = msg.arg1;
                    dismissProgressDialog();
                    dismissUpgradeDialog();
                    showConfirmDialog(resId, null);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Wrapped in runOnUiThread so it can be called from listener callbacks, not only from UI
     * events. It shows only the start time of the restart timer, and the switch is on exactly when
     * bActivated is 1.
     */
    public void refreshRestartUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvAlarm.setText(getTime(mRestartTimer.getStartHour(),
                        mRestartTimer.getStartMinute()));
                timeRestart.setTime(mRestartTimer);
                ivSwitchRestart.setOpened((mRestartTimer.getbActivated() == 1));
            }
        });
    }

    /**
     * Shows the start time labelled OFF and the stop time labelled ON. The repeat line is hidden
     * when getWeekString returns an empty string, which happens when no day bit is set, as with
     * the default power-off timer.
     */
    public void refreshPowerUI() {
        tvPowerHour.setText(getTime(
                mPowerTimer.getStartHour(), mPowerTimer.getStartMinute())
                + " " + getString(R.string.label_OFF));
        tvPowerMinute.setText(
                getTime(mPowerTimer.getStopHour(),
                        mPowerTimer.getStopMinute()) + " "
                        + getString(R.string.label_ON));
        timePowerOff.setTime(mPowerTimer);
        ivSwitchPowerOff.setOpened((mPowerTimer.getbActivated() == 1));
        String powerWeek = getWeekString(mPowerTimer.getRepeat());
        if (powerWeek.equals("")) {
            tv_repeat.setVisibility(View.INVISIBLE);
        } else {
            tv_repeat.setVisibility(View.VISIBLE);
            tv_repeat.setText(powerWeek);
        }
    }

    /**
     * Confirming resets the progress counter, starts the upgrade with the given URL and opens the
     * progress dialog. Declining only clears the guard flag.
     */
    private void showConfirmUpgradeDialog(final String upgradeUrl) {
        if (!confirmUpgradeDialogShow) {
            confirmUpgradeDialogShow = true;
            showSelectDialog(R.string.tip_update,
                    R.string.tip_update_now,
                    R.string.label_next_conclude, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currentProgress = 0;
                            confirmUpgradeDialogShow = false;
                            NetLibApi.getInstance().firmwareUpgrade(
                                    device.getMacAddr(), upgradeUrl);
                            showUpgradeDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmUpgradeDialogShow = false;
                        }
                    });
        }
    }

    /**
     * Reuses an existing dialog when there is one. If the activity is finishing, nothing is shown,
     * which avoids showing a window for a closing activity.
     */
    private void showUpgradeDialog() {
        if (!this.isFinishing()) {
            if (upgradeDialog == null) {
                upgradeDialog = new MAlertDialog(this, true);
                upgradeDialog
                        .setOnCancleListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                upgradeDialog = null;
                            }
                        });
                upgradeDialog.setTitle(R.string.tip_firmware_update);
                upgradeDialog.setProgress(0);
            }
            upgradeDialog.show();
        }
    }

    /**
     * Cleans up everything held locally for the device. It unlocks the device, marks it deleted,
     * cancels the notification of every unread push record and marks the record read, then deletes
     * its push records and removes it from the cache.
     */
    private void deleteDevice() {
        if (device != null) {
            NetLibApi.getInstance().unLockDevice(device);
            deviceDao.markDeviceDelete(device);
            deviceDao.markDeviceDelete(device);
            List<PushRecord> unReadRecord = recordDao
                    .getUnReadPushList(device.getMacAddr());
            if (unReadRecord != null) {
                for (PushRecord record : unReadRecord) {
                    notificationManager.cancel(record.getPushId());
                    recordDao.markPushRecordRead(record.getId());
                }
            }
            recordDao.deletePushRecord(device);
            DeviceCache.getInstance().removeDevice(device);
        }
    }

    private void dismissUpgradeDialog() {
        // The reference is cleared only when the dialog is showing, so a dialog that is not
        // showing keeps being reused.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * 根据Timer的repeat获取显示的字符串
     */
    public String getWeekString(int repeat) {
        // Builds the all-days flag value with the same helper the timers use. The comparison below
        // then matches any timer that repeats on every day.
        boolean[] repeats = new boolean[]{
                true,
                true,
                true,
                true,
                true,
                true,
                true
        };
        int everyday = DateTimeUtil
                .getFlagByte(repeats);
        /* 显示定时重复 */
        String showStr = "";
        if (repeat == everyday) {
            showStr = getResources().getString(R.string.label_everyday);
        } else {

            // Each of the low seven bits of repeat, read by ByteUtil.getBit after narrowing to a
            // byte, selects the day_of_week entry with the same index. Entries are appended with a
            // leading space, except index 6, which goes to the front. For example, bits 1 and 3
            // give " " + strings[1] + " " + strings[3].
            String[] strings = getResources().getStringArray(R.array.day_of_week);
            for (int i = 0; i < 7; i++) {
                boolean has = ByteUtil.getBit((byte) repeat, i);
                if (has) {
                    if (i == 6) {
                        showStr = strings[i] + ' ' + showStr;
                    } else {
                        showStr += ' ' + strings[i];
                    }
                }
            }

        }
        return showStr;
    }

    /**
     * Formats as HH:MM with zero padding, and shows hour 24 as 00. For example, (3, 0) gives
     * "03:00", (22, 30) gives "22:30", and (24, 5) gives "00:05".
     */
    public String getTime(int hour, int minute) {
        String sb;
        if (hour < 10) {
            sb = '0' + String.valueOf(hour);
        } else {
            sb = String.valueOf(hour);
        }

        if (hour == 24) {
            sb = "00";
        }
        sb += ':';
        if (minute < 10) {
            sb += '0' + String.valueOf(minute);
        } else {
            sb += minute;
        }

        return sb;
    }

    @OnClick({R.id.layoutRestart, R.id.layoutRestartSwitch,
            R.id.switchRestart, R.id.layoutPower, R.id.layoutPowerSwitch,
            R.id.switchPoweroff, R.id.mDeviceImage, R.id.thirtySeconds,
            R.id.oneMinute, R.id.twoMinutes, R.id.threeMinutes, R.id.otherSetting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutPower:
                timePowerOff.showAtLocation(
                        (View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                rlCanvers.setVisibility(View.VISIBLE);
                rlCanvers.startAnimation(showAnim);
                timePowerOff.setTime(mPowerTimer);
                break;
            // The row flips the switch view itself and then falls through to the switch case, so
            // tapping the row and tapping the switch share one path.
            case R.id.layoutPowerSwitch:
                ivSwitchPowerOff.setOpened(!ivSwitchPowerOff.isOpened());
            case R.id.switchPoweroff:
                if (mPowerTimer != null) {
                    // Turning on power-off while the restart timer is active prompts about the
                    // overlap. Cancelling flips the switch view back, leaving the timer unchanged.
                    if (mRestartTimer.getbActivated() == 1
                            && mPowerTimer.getbActivated() == 0) {
                        showSelectDialog(R.string.tip_router_time_overlap,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setPowerSwitch();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ivSwitchPowerOff
                                                .setOpened(!ivSwitchPowerOff
                                                        .isOpened());
                                    }
                                });
                    } else {
                        setPowerSwitch();
                    }
                }
                break;
            case R.id.layoutRestart:
                timeRestart.showAtLocation(
                        (View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                rlCanvers.setVisibility(View.VISIBLE);
                rlCanvers.startAnimation(showAnim);

                timeRestart.setTime(mRestartTimer);
                break;
            // Same fall-through as the power-off row.
            case R.id.layoutRestartSwitch:
                ivSwitchRestart.setOpened(!ivSwitchRestart.isOpened());
            case R.id.switchRestart:
                if (mRestartTimer != null) {
                    // Turning on the restart timer while power-off is active prompts first.
                    // Cancelling flips the switch view back.
                    if (mPowerTimer.getbActivated() == 1
                            && mRestartTimer.getbActivated() == 0) {
                        showSelectDialog(R.string.tip_router_time_overlap,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setRestartSwitch();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ivSwitchRestart
                                                .setOpened(!ivSwitchRestart
                                                        .isOpened());
                                    }
                                });
                    } else {
                        setRestartSwitch();
                    }
                }
                break;
            /** 设备图标，重启设备 */
            case R.id.mDeviceImage:
                // Restarting needs the device online over TCP or UDP. Otherwise only a toast is
                // shown.
                if (!device.isTcpOnline() && !device.isUdpOnline()) {
                    showShortToast(R.string.tip_device_offline);
                    break;
                }
                // Any polling left from an earlier restart is cleared before a new one may start.
                mHandler.removeMessages(QUERY_DEVICE_INFO);
                showSelectDialog(R.string.tip_restarter_confirm_message,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int index = 0;
                                NetLibApi.getInstance().restartRouter(device, index);
                                showProgressDialog(
                                        R.string.tip_restarter_wait_message,
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                mHandler.removeMessages(QUERY_DEVICE_INFO);
                                            }
                                        });
                                // Polling begins 20 seconds after the restart command. The
                                // 5-minute CANCLE_RESTART_PROGRESS ends the wait if no matching
                                // notifyDeviceData arrives before then.
                                mHandler.sendEmptyMessageDelayed(QUERY_DEVICE_INFO, 1000 * 20);
                                mHandler.sendEmptyMessageDelayed(CANCLE_RESTART_PROGRESS, 1000 * 60 * 5);
                            }
                        }, null);
                break;
            case R.id.thirtySeconds:
                thirtySeconds.setChecked(true);
                oneMinute.setChecked(false);
                twoMinutes.setChecked(false);
                threeMinutes.setChecked(false);
                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                // The preset values 2, 4, 8 and 12 are what onGetRouterData decodes. 2 is matched
                // directly, and 4, 8 and 12 shift right by two to 1, 2 and 3.
                device.setRouterCheckTime(2);
                NetLibApi.getInstance().setRouterCheckTime(device);
                break;
            case R.id.oneMinute:
                thirtySeconds.setChecked(false);
                oneMinute.setChecked(true);
                twoMinutes.setChecked(false);
                threeMinutes.setChecked(false);
                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                device.setRouterCheckTime(4);
                NetLibApi.getInstance().setRouterCheckTime(device);
                break;
            case R.id.twoMinutes:
                thirtySeconds.setChecked(false);
                oneMinute.setChecked(false);
                twoMinutes.setChecked(true);
                threeMinutes.setChecked(false);
                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                device.setRouterCheckTime(8);
                NetLibApi.getInstance().setRouterCheckTime(device);
                break;
            case R.id.threeMinutes:
                thirtySeconds.setChecked(false);
                oneMinute.setChecked(false);
                twoMinutes.setChecked(false);
                threeMinutes.setChecked(true);
                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                device.setRouterCheckTime(12);
                NetLibApi.getInstance().setRouterCheckTime(device);
                break;
            case R.id.otherSetting:
                timeCheck.showAtLocation(
                        (View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
                rlCanvers.setVisibility(View.VISIBLE);
                rlCanvers.startAnimation(showAnim);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the active flag and sends it with setAlarm. Unlike setAlarmTimer, no progress dialog
     * or timeout is shown.
     */
    public void setRestartSwitch() {
        if (mRestartTimer.getbActivated() == 1) {
            mRestartTimer.setbActivated(0);
        } else {
            mRestartTimer.setbActivated(1);
        }
        refreshRestartUI();
        NetLibApi.getInstance().setAlarm(device, 0, mRestartTimer, false);
    }

    /**
     * Power-off counterpart of setRestartSwitch, sent through setAntiTheft.
     */
    public void setPowerSwitch() {
        if (mPowerTimer.getbActivated() == 1) {
            mPowerTimer.setbActivated(0);
        } else {
            mPowerTimer.setbActivated(1);
        }
        refreshPowerUI();
        NetLibApi.getInstance().setAntiTheft(device, 0, mPowerTimer, false);
    }

    @Override
    public void onDismiss() {
        rlCanvers.startAnimation(hideAnim);
    }

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        // Only an apiID 11 notification for this device's MAC ends the restart wait. Other IDs and
        // other devices are ignored.
        if (device != null && device.getMacAddr().equals(mac)) {
            if (apiID == 11) {
                mHandler.sendEmptyMessage(CANCLE_RESTART_PROGRESS);
                mHandler.removeMessages(QUERY_DEVICE_INFO);
            }
        }
    }

    @Override
    public void setAlarm(String mac, int result) {
        // Matches by MAC. The progress dialog and timeout are cleared, and the local timer is
        // stored back on the device.
        if (device.getMacAddr().equals(mac)) {
            dismissProgressDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            device.setmRestartTimer(mRestartTimer);
        }
    }

    @Override
    public void setAntiTheft(String mac, int result) {
        if (device.getMacAddr().equals(mac)) {
            dismissProgressDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            device.setmPowerTimer(mPowerTimer);
        }
    }

    /**
     * Takes the first entry of the cached alarm list as the restart timer when the list is
     * non-empty. Otherwise the current timer stays. It then requests anti-theft data, so the two
     * queries always run one after the other.
     */
    @Override
    public void queryAlarm(String mac) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                device = DeviceCache.getInstance().getDevice(
                        device.getMacAddr());
                List<Timer> timerList = device.getAlarmList();
                if (timerList != null && timerList.size() != 0) {
                    mRestartTimer = timerList.get(0);
                    device.setmRestartTimer(mRestartTimer);
                }
                refreshRestartUI();
                NetLibApi.getInstance().queryAntiTheft(device, 0);
            }
        });

    }

    /**
     * Takes the first anti-theft entry as the power-off window when there is one, then hides the
     * progress view, which ends the refresh started in onResume or onRefresh.
     */
    @Override
    public void queryAntiTheft(String mac) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                device = DeviceCache.getInstance().getDevice(
                        device.getMacAddr());
                List<Timer> timerList = device.getAntiTheftList();
                if (timerList != null && timerList.size() != 0) {
                    mPowerTimer = timerList.get(0);
                    device.setmPowerTimer(mPowerTimer);
                }
                refreshPowerUI();
                rlProgress.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onGetFirmwareVersion(String mac,
                                     String latestFirmwareVersion, String firmwareUrl) {
        // Without a known current version nothing can be compared. It asks for device info again
        // and shows the timeout message at once.
        if (StringUtil.isEmpty(device.getCurrentVersion())) {
            mHandler.removeMessages(HINT_MESSAGE);
            NetLibApi.getInstance().getDeviceInfo(device);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
        } else {
            mHandler.removeMessages(HINT_MESSAGE);
            dismissProgressDialog();
            // Versions are compared as floats, so "1.5" against "1.6" offers the upgrade, while an
            // equal or higher current version only shows the current version. A string that
            // Float.parseFloat cannot read throws NumberFormatException.
            float currentVersion = Float.parseFloat(device.getCurrentVersion());
            float newVersion = Float.parseFloat(latestFirmwareVersion);
            if (currentVersion < newVersion) {
                showConfirmUpgradeDialog(firmwareUrl);
            } else if (!this.isFinishing()) {
                showConfirmDialog(getString(R.string.tip_firmware_version)
                        + ",Version:" + currentVersion, null);
            }
        }

    }

    @Override
    public void firmwareUpgradeSuccess(String mac, int progress) {
        // Progress is applied only while the upgrade dialog is showing and never goes backwards.
        // At 100, it requests device info, changes the title and schedules the success message.
        if (device.getMacAddr().equals(mac)) {
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                if (progress >= currentProgress) {
                    currentProgress = progress;
                    upgradeDialog.setProgress(progress);
                    if (progress == 100) {
                        NetLibApi.getInstance().getDeviceInfo(device);
                        upgradeDialog
                                .setTitle(R.string.tip_update_firmware_restart);
                        mHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_SUCCESS, 3000);
                    }
                }
            }
        }
    }

    @Override
    public void firmwareUpgrading(String mac) {
    }

    @Override
    public void firmwareUpgradeFailed(String mac) {
        // Closes the progress dialog first, then shows the failure message through HINT_MESSAGE,
        // which also clears any other dialog.
        if (device.getMacAddr().equals(mac)) {
            dismissUpgradeDialog();
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
        }
    }

    @Override
    public void onSetRouterData(int result) {

    }

    @Override
    public void onGetRouterData(String mac) {
        if (device.getMacAddr().equals(mac)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the interval from the refreshed cache entry. 0x02 selects
                    // thirtySeconds. Any other value is shifted right by two: 1, 2 and 3 select
                    // the matching presets, and anything else is shown as a custom value. For
                    // example, 20 gives 5, and the popup is set to 5.
                    device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                    int checkTime = device.getRouterCheckTime();
                    if (checkTime == 0x02) {
                        thirtySeconds.setChecked(true);
                        oneMinute.setChecked(false);
                        twoMinutes.setChecked(false);
                        threeMinutes.setChecked(false);
                        otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                        otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                    } else {
                        int highBit = checkTime >> 2;
                        switch (highBit) {
                            case 0x01://1 min
                                thirtySeconds.setChecked(false);
                                oneMinute.setChecked(true);
                                twoMinutes.setChecked(false);
                                threeMinutes.setChecked(false);
                                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                                break;
                            case 0x02:
                                thirtySeconds.setChecked(false);
                                oneMinute.setChecked(false);
                                twoMinutes.setChecked(true);
                                threeMinutes.setChecked(false);
                                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                                break;
                            case 0x03:
                                thirtySeconds.setChecked(false);
                                oneMinute.setChecked(false);
                                twoMinutes.setChecked(false);
                                threeMinutes.setChecked(true);
                                otherSetting.setTextColor(getResources().getColor(R.color.color_gray));
                                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_with_gray_border);
                                break;
                            default:
                                thirtySeconds.setChecked(false);
                                oneMinute.setChecked(false);
                                twoMinutes.setChecked(false);
                                threeMinutes.setChecked(false);
                                otherSetting.setTextColor(getResources().getColor(R.color.color_white));
                                otherSetting.setBackgroundResource(R.drawable.bg_rectangle_green);
                                timeCheck.setTime(highBit);
                                break;
                        }
                    }
                }
            });
        }
    }
}
