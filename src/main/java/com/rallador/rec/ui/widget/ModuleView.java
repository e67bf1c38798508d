/*
 * Renders one list row for a two-pin socket Device, with a separate sub-layout for pin 0 and pin
 * 1, and forwards taps, long presses, checkbox clicks and drag starts to HomeFragment and the
 * adapter's drag listener. The adapter calls initView on each bind. That fills both pin layouts
 * from the device's online flags, open states and waiting flags, wires their listeners, and starts
 * a java.util.Timer that refreshes each pin's timer label once a minute on the UI thread. The
 * longPressedState argument selects the row mode: 0 shows the power switches, 1 shows the
 * selection checkbox, 2 shows the drag handle. The timer runs only while the view is attached: it
 * is cancelled on detach and restarted on reattach for the last bound device.
 */
package com.rallador.rec.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.rallador.rec.HomeFragment;
import com.rallador.rec.LatestTimerUtil;
import com.rallador.rec.R;
import com.rallador.rec.adapter.SocketDeviceAdapter;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.LatestTimerInfo;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ModuleView extends RelativeLayout {

    /**
     * Used for resources, bitmap loading and runOnUiThread. The timer task casts it to Activity,
     * so the view must be inflated with an Activity context.
     */
    private Context context;
    /**
     * Repeating refresh timer. Null means none is running, which onAttachedToWindow uses to decide
     * whether to restart it.
     */
    private Timer mTimer;
    /**
     * Device last passed to loadChildPinTimerInfo, remembered so the refresh can be restarted
     * after the view is detached and reattached.
     */
    private Device mTimerDevice;
    /**
     * Clock reading taken by the latest refresh tick. It is written only inside the UI-thread
     * runnable and used to compute the offset shown on each label.
     */
    private int currentHour, currentMinute;

    /**
     * Clickable containers for pin 0 and pin 1. Their click and long-click listeners are replaced
     * on every bind.
     */
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;

    private ImageView mDeviceImage1;
    private ImageView mOnlineState1;
    private TextView mDeviceName1;
    private TextView mDeviceMac1;
    private TextView mDeviceTimer1;
    private ImageView mSwitch1;
    private View mPowerDiver1;
    private ProgressBar mWait1;

    private ImageView mDeviceImage2;
    private ImageView mOnlineState2;
    private TextView mDeviceName2;
    private TextView mDeviceMac2;
    private TextView mDeviceTimer2;
    private ImageView mSwitch2;
    private View mPowerDiver2;
    private ProgressBar mWait2;

    /**
     * Drag-handle widgets are shown only in mode 2 and the selection checkbox only in mode 1.
     * mSpace takes the checkbox's place when it is hidden.
     */
    private ImageView mDragImage;
    private View mDragLine;
    private CheckBox mCheckBox;
    private Space mSpace;

    /**
     * Set on each initView. Every listener calls back into it, so it must be set before any of
     * them can fire.
     */
    private HomeFragment homeFragment;

    public ModuleView(Context context) {
        super(context);
        this.context = context;
    }

    public ModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up every child by id once after inflation. initView relies on these being
        // non-null, so the inflated layout must contain each id.
        firstLayout = (RelativeLayout) findViewById(R.id.firstLayout);
        secondLayout = (RelativeLayout) findViewById(R.id.secondLayout);

        mDeviceImage1 = (ImageView) findViewById(R.id.mDeviceImage1);
        mOnlineState1 = (ImageView) findViewById(R.id.mOnlineState1);
        mDeviceName1 = (TextView) findViewById(R.id.mDeviceName1);
        mDeviceMac1 = (TextView) findViewById(R.id.mDeviceMac1);
        mDeviceTimer1 = (TextView) findViewById(R.id.mDeviceTimer1);
        mSwitch1 = (ImageView) findViewById(R.id.mSwitch1);
        mPowerDiver1 = findViewById(R.id.powerDiver1);
        mWait1 = (ProgressBar) findViewById(R.id.mWait1);

        mDeviceImage2 = (ImageView) findViewById(R.id.mDeviceImage2);
        mOnlineState2 = (ImageView) findViewById(R.id.mOnlineState2);
        mDeviceName2 = (TextView) findViewById(R.id.mDeviceName2);
        mDeviceMac2 = (TextView) findViewById(R.id.mDeviceMac2);
        mDeviceTimer2 = (TextView) findViewById(R.id.mDeviceTimer2);
        mSwitch2 = (ImageView) findViewById(R.id.mSwitch2);
        mPowerDiver2 = findViewById(R.id.powerDiver2);
        mWait2 = (ProgressBar) findViewById(R.id.mWait2);

        mDragImage = (ImageView) findViewById(R.id.mDragImage);
        mDragLine = findViewById(R.id.mDragLine);
        mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
        mSpace = (Space) findViewById(R.id.mSpace);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the refresh only if a device was bound and onDetachedFromWindow cleared the
        // timer, so a bind done while attached does not start a second timer.
        if (mTimer == null && mTimerDevice != null) {
            loadChildPinTimerInfo(mTimerDevice);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the timer's background thread and keeps ticks from updating a view that
        // is off screen. Nulling lets onAttachedToWindow restart it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Binds the row to a device on each adapter bind and replaces its listeners, so no handler
     * from a previously shown device stays attached. A null device leaves the row untouched apart
     * from storing the fragment.
     */
    public void initView(final HomeFragment homeFragment, final SocketDeviceAdapter.OnStartDragListener dragStartListener,
                         final RecyclerView.ViewHolder holder, final Device device, final int longPressedState, final int position) {
        this.homeFragment = homeFragment;
        if (device != null) {
            // Mode 1 shows the checkbox in place of the spacer, mode 2 shows the drag handle and
            // its line, and mode 0 shows neither.
            mCheckBox.setVisibility(longPressedState == 1 ? View.VISIBLE : View.GONE);
            mSpace.setVisibility(longPressedState == 1 ? View.GONE : View.VISIBLE);
            mDragImage.setVisibility(longPressedState == 2 ? View.VISIBLE : View.GONE);
            mDragLine.setVisibility(longPressedState == 2 ? View.VISIBLE : View.GONE);
            mDragImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the initial touch starts a drag. Returning false leaves the event
                    // unconsumed for other handlers.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            // Clears any change listener before restoring the stored checked value, so a recycled
            // checkbox does not report the restore as a user change.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(device.isCheckBoxChecked());
            // A click listener rather than a change listener, so only user taps write back to the
            // device and refresh the fragment's selection state.
            mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox b = (CheckBox) v;
                    device.setCheckBoxChecked(b.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            });
            // Pin layouts are filled before the timer starts, because its first tick runs at once
            // and sets the timer labels.
            loadFirstPinLayout(device, position, longPressedState);
            loadSecondPinLayout(device, position, longPressedState);
            loadChildPinTimerInfo(device);
        }
    }

    /**
     * Replaces any running timer with a new one bound to this device. Timer tasks run on a
     * background thread, and views may only be touched on the main thread, so each tick posts its
     * work with runOnUiThread.
     */
    private void loadChildPinTimerInfo(final Device device) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerDevice = device;
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When the device is neither UDP- nor TCP-online, pin 0 shows no timer
                        // label at all.
                        if (!device.isUdpOnline() && !device.isTcpOnline()) {
                            mDeviceTimer1.setVisibility(View.GONE);
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            currentMinute = calendar.get(Calendar.MINUTE);
                            // Asks for pin index 0's timer relative to the current hour and
                            // minute. A null result hides the label.
                            LatestTimerInfo latestTimerInfo = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(),
                                    0, currentHour, currentMinute);
                            if (latestTimerInfo != null) {
                                mDeviceTimer1.setVisibility(View.VISIBLE);
                                if (latestTimerInfo.getType() == 1) { // 倒计时类型
                                    mDeviceTimer1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green,
                                            0, 0, 0);
                                } else {
                                    mDeviceTimer1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green,
                                            0, 0, 0);
                                }
                                // The offset is a plain field difference. For example, a timer at
                                // 14:30 checked at 13:45 gives offsetHour 1 and offsetMinute -15,
                                // and DateTimeUtil.formatTimer turns that pair into the displayed
                                // text.
                                int offsetHour = latestTimerInfo.getHour() - currentHour;
                                int offsetMinute = latestTimerInfo.getMinute() - currentMinute;
                                String offset = DateTimeUtil.formatTimer(offsetHour, offsetMinute);
                                String openTipStr = context.getResources().getString(R.string.label_ON);
                                String closeTipStr = context.getResources().getString(R.string.label_OFF);
                                // An open state of 0xff selects the ON label; any other value
                                // selects OFF.
                                String openCloseStr = latestTimerInfo.getOpenState() == 0xff ? openTipStr : closeTipStr;
                                mDeviceTimer1.setText(offset + " later " + openCloseStr);
                            } else {
                                mDeviceTimer1.setVisibility(View.GONE);
                            }
                        }
                        // Same steps for pin index 1, with its own clock reading.
                        if (!device.isUdpOnline() && !device.isTcpOnline()) {
                            mDeviceTimer2.setVisibility(View.GONE);
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            currentMinute = calendar.get(Calendar.MINUTE);
                            // Here the label is made visible before the lookup, and the null
                            // branch below hides it again.
                            mDeviceTimer2.setVisibility(View.VISIBLE);
                            LatestTimerInfo latestTimerInfo = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(),
                                    1, currentHour, currentMinute);
                            if (latestTimerInfo != null) {
                                if (latestTimerInfo.getType() == 1) { // 倒计时类型
                                    mDeviceTimer2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green,
                                            0, 0, 0);
                                } else {
                                    mDeviceTimer2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green,
                                            0, 0, 0);
                                }
                                int offsetHour = latestTimerInfo.getHour() - currentHour;
                                int offsetMinute = latestTimerInfo.getMinute() - currentMinute;
                                String offset = DateTimeUtil.formatTimer(offsetHour, offsetMinute);
                                String openTipStr = context.getResources().getString(R.string.label_ON);
                                String closeTipStr = context.getResources().getString(R.string.label_OFF);
                                String openCloseStr = latestTimerInfo.getOpenState() == 0xff ? openTipStr : closeTipStr;
                                mDeviceTimer2.setText(offset + " later " + openCloseStr);
                            } else {
                                mDeviceTimer2.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };
        // Delay 0 runs the first tick at once, and the period of 60000 ms refreshes once a minute.
        mTimer.schedule(timerTask, 0L, 60000L);
    }

    /**
     * Fills pin 0 in order: icon, switch and spinner state, then name and formatted MAC, then
     * listeners.
     */
    private void loadFirstPinLayout(final Device device, final int position, final int longPressedState) {
        loadFirstPinImage(device);
        loadFirstPinOpenState(device, longPressedState);

        // The old switch listener is dropped first. setFirstPinLayoutEvent then installs a new one
        // bound to this device and position.
        mSwitch1.setOnClickListener(null);
        mSwitch1.setClickable(false);
        mDeviceName1.setText(device.getDeviceName());
        mDeviceMac1.setText(StringUtil.formatMac(device.getMacAddr()));

        setFirstPinLayoutEvent(device, position, longPressedState);
    }

    private void loadSecondPinLayout(final Device device, final int position, final int longPressedState) {
        loadSecondPinImage(device);
        loadSecondPinOpenState(device, longPressedState);

        mSwitch2.setOnClickListener(null);
        mSwitch2.setClickable(false);
        // Pin 1's name falls back to the device name plus "2" when getDeviceName2 is empty, so
        // "Lamp" becomes "Lamp2". Both pins show the same MAC.
        String deviceName2 = device.getDeviceName() + "2";
        if (!StringUtil.isEmpty(device.getDeviceName2())) {
            deviceName2 = device.getDeviceName2();
        }
        mDeviceName2.setText(deviceName2);
        mDeviceMac2.setText(StringUtil.formatMac(device.getMacAddr()));

        setSecondPinLayoutEvent(device, position, longPressedState);
    }

    /**
     * Shows the colour icon only when the device is online and pin 0 is open. A closed pin, or any
     * pin on an offline device, gets the grayscale version of the same image.
     */
    private void loadFirstPinImage(Device device) {
        if (device.isUdpOnline() || device.isTcpOnline()) {
            if (device.getOpenState()[0]) {
                mDeviceImage1.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName(),
                        device.getDeviceType()));
            } else {
                Bitmap grayBitmap = BitmapUtil.convertGrayImage(context, device.getImageName(),
                        device.getDeviceType());
                mDeviceImage1.setImageBitmap(grayBitmap);
            }
        } else {
            Bitmap grayBitmap = BitmapUtil.convertGrayImage(context, device.getImageName(),
                    device.getDeviceType());
            mDeviceImage1.setImageBitmap(grayBitmap);
        }
        // When both links are online the UDP icon is shown, so UDP takes precedence over TCP. Only
        // a fully offline device gets the not-online icon.
        if (device.isTcpOnline() && device.isUdpOnline()) {
            mOnlineState1.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isUdpOnline()) {
            mOnlineState1.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState1.setBackgroundResource(R.drawable.tcp_online);
        } else {
            mOnlineState1.setBackgroundResource(R.drawable.udp_not_online);
        }
    }

    /**
     * Sets up pin 0's switch area. In mode 0 with the device online, the switch reflects the pin's
     * open state, and a pending switch replaces the button with the spinner. Modes 1 and 2 hide
     * the switch, divider and spinner, and mode 2 also re-shows the drag handle.
     */
    private void loadFirstPinOpenState(Device device, final int longPressedState) {
        if ((device.isUdpOnline() || device.isTcpOnline()) && longPressedState == 0) {
            mSwitch1.setVisibility(VISIBLE);
            mPowerDiver1.setVisibility(VISIBLE);
            if (device.getOpenState()[0]) {
                mSwitch1.setImageResource(R.drawable.power_on);
            } else {
                mSwitch1.setImageResource(R.drawable.power_off);
            }
            if (device.getIsWaitForSwitch()[0]) {
                mSwitch1.setVisibility(View.INVISIBLE);
                mWait1.setVisibility(View.VISIBLE);
            } else {
                mSwitch1.setVisibility(View.VISIBLE);
                mWait1.setVisibility(View.INVISIBLE);
            }
        } else {
            if (longPressedState == 1) {
                mWait1.setVisibility(View.INVISIBLE);
                mSwitch1.setVisibility(View.INVISIBLE);
                mPowerDiver1.setVisibility(View.INVISIBLE);
            } else if (longPressedState == 2) {
                mWait1.setVisibility(View.INVISIBLE);
                mSwitch1.setVisibility(View.INVISIBLE);
                mPowerDiver1.setVisibility(View.INVISIBLE);
                mDragImage.setVisibility(View.VISIBLE);
                mDragLine.setVisibility(View.VISIBLE);
            } else {
                // Mode 0 with the device offline: the switch is shown, always as off, with no
                // spinner.
                mPowerDiver1.setVisibility(VISIBLE);
                mSwitch1.setVisibility(VISIBLE);
                mWait1.setVisibility(View.INVISIBLE);
                mSwitch1.setImageResource(R.drawable.power_off);
            }
        }
    }

    /**
     * Installs pin 0's listeners, capturing device, position and mode from this bind.
     */
    private void setFirstPinLayoutEvent(final Device device, final int position, final int longPressedState) {
        mSwitch1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false, the device, pin index 0 and the adapter position to the fragment.
                homeFragment.switchControl(false, device, 0, position);
            }
        });
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.itemClickAction(0, device);
                // In mode 1, tapping the pin toggles the row's single checkbox, so either pin
                // selects the whole device, and the result is stored on the device.
                if (longPressedState == 1) {
                    mCheckBox.setChecked(mCheckBox.isChecked() ? false : true);
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        firstLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press in mode 0 asks the fragment to enter its long-press mode; in mode 2
                // it does nothing here. Returning true consumes the press so no click follows it.
                if (longPressedState == 0) {
                    homeFragment.onLongClickAction();
                }
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                return true;
            }
        });
    }

    /**
     * Same rules as loadFirstPinImage, but for pin index 1 and getImageName2.
     */
    private void loadSecondPinImage(Device device) {
        if (device.isUdpOnline() || device.isTcpOnline()) {
            if (device.getOpenState()[1]) {
                mDeviceImage2.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName2(),
                        device.getDeviceType()));
            } else {
                Bitmap grayBitmap = BitmapUtil.convertGrayImage(context, device.getImageName2(),
                        device.getDeviceType());
                mDeviceImage2.setImageBitmap(grayBitmap);
            }
        } else {
            Bitmap grayBitmap = BitmapUtil.convertGrayImage(context, device.getImageName2(),
                    device.getDeviceType());
            mDeviceImage2.setImageBitmap(grayBitmap);
        }
        if (device.isTcpOnline() && device.isUdpOnline()) {
            mOnlineState2.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isUdpOnline()) {
            mOnlineState2.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState2.setBackgroundResource(R.drawable.tcp_online);
        } else {
            mOnlineState2.setBackgroundResource(R.drawable.udp_not_online);
        }
    }

    /**
     * Same rules as pin 0, except that mode 2 leaves the drag handle to initView instead of
     * re-showing it here.
     */
    private void loadSecondPinOpenState(Device device, final int longPressedState) {
        if ((device.isUdpOnline() || device.isTcpOnline()) && longPressedState == 0) {
            mSwitch2.setVisibility(VISIBLE);
            mPowerDiver2.setVisibility(VISIBLE);
            if (device.getOpenState()[1]) {
                mSwitch2.setImageResource(R.drawable.power_on);
            } else {
                mSwitch2.setImageResource(R.drawable.power_off);
            }
            if (device.getIsWaitForSwitch()[1]) {
                mSwitch2.setVisibility(View.INVISIBLE);
                mWait2.setVisibility(View.VISIBLE);
            } else {
                mSwitch2.setVisibility(View.VISIBLE);
                mWait2.setVisibility(View.INVISIBLE);
            }
        } else {
            if (longPressedState == 1) {
                mWait2.setVisibility(View.INVISIBLE);
                mSwitch2.setVisibility(View.INVISIBLE);
                mPowerDiver2.setVisibility(View.INVISIBLE);
            } else if (longPressedState == 2) {
                mWait2.setVisibility(View.INVISIBLE);
                mSwitch2.setVisibility(View.INVISIBLE);
                mPowerDiver2.setVisibility(View.INVISIBLE);
            } else {
                mSwitch2.setVisibility(VISIBLE);
                mPowerDiver2.setVisibility(VISIBLE);
                mWait2.setVisibility(View.INVISIBLE);
                mSwitch2.setImageResource(R.drawable.power_off);
            }
        }
    }

    /**
     * Mirrors setFirstPinLayoutEvent with pin index 1. Both pins share the same checkbox toggle.
     */
    private void setSecondPinLayoutEvent(final Device device, final int position, final int longPressedState) {
        mSwitch2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.switchControl(false, device, 1, position);
            }
        });
        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.itemClickAction(1, device);
                if (longPressedState == 1) {
                    mCheckBox.setChecked(mCheckBox.isChecked() ? false : true);
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        secondLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longPressedState == 0) {
                    homeFragment.onLongClickAction();
                }
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                return true;
            }
        });
    }
}
