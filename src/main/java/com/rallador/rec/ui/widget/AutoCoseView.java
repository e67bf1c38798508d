/*
 * Draws one device-list row, which the adapter fills through initView. It binds the device's name,
 * MAC, icon, online dot and pin 0 switch image, sets the edit-mode visibility, and hands clicks
 * back to HomeFragment. A java.util.Timer refreshes the next-timer label once a minute on the UI
 * thread. That timer is cancelled on detach and on rebind and restarted on re-attach from the last
 * bound device, so a row keeps at most one Timer. Views are found in onFinishInflate, so the row
 * must be inflated from XML before initView runs.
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
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The D1 row of the device list, like SocketSampleView with an auto close button beside the
 * switch. That button switches pin 0 as the switch does, but marks the device for auto close, so
 * HomeFragment switches it off again 5 s after the device reports it on. longPressedState: 0
 * normal, 1 selection checkbox, 2 drag handle.
 */
public class AutoCoseView extends RelativeLayout {

    /**
     * Used for resources and for runOnUiThread, which casts it to Activity, so the row must be
     * created with an Activity context.
     */
    private Context context;
    private CircleImageView mDeviceImage;
    private ImageView mOnlineState;
    private TextView mDeviceName;
    private TextView mDeviceMac;
    private TextView mDeviceTimer;
    private ImageView mSwitch;
    private TextView mAutoClose;
    private View mDiver;
    private ProgressBar mWait;
    private ImageView mDragImage;
    private View mDragLine;
    private Space mSpace;
    private CheckBox mCheckBox;
    /**
     * Null while detached or before the first bind; otherwise it is the live refresh timer for
     * mTimerDevice.
     */
    private Timer mTimer;
    /**
     * The device last passed to loadTimer, kept so the refresh can restart when the row is
     * attached again.
     */
    private Device mTimerDevice;

    /**
     * Set on every initView; the click handlers read it when a click happens, not when they are
     * bound.
     */
    private HomeFragment homeFragment;

    public AutoCoseView(Context context) {
        super(context);
        this.context = context;
    }

    public AutoCoseView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.context = context;
    }

    public AutoCoseView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null when the inflated layout lacks an id, and the calls in
        // initView would then throw NullPointerException.
        mDeviceImage = (CircleImageView) findViewById(R.id.mDeviceImage);
        mOnlineState = (ImageView) findViewById(R.id.mOnlineState);
        mDeviceName = (TextView) findViewById(R.id.mDeviceName);
        mDeviceMac = (TextView) findViewById(R.id.mDeviceMac);
        mDeviceTimer = (TextView) findViewById(R.id.mDeviceTimer);
        mSwitch = (ImageView) findViewById(R.id.mSwitch);
        mAutoClose = (TextView) findViewById(R.id.mAutoClose);
        mDiver = findViewById(R.id.powerDiver);
        mWait = (ProgressBar) findViewById(R.id.mWait);
        mDragImage = (ImageView) findViewById(R.id.mDragImage);
        mDragLine = findViewById(R.id.mDragLine);
        mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
        mSpace = (Space) findViewById(R.id.mSpace);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When a row is attached again without a new initView, the refresh restarts here for the
        // last bound device; if initView has already started a timer, the null check prevents a
        // second one.
        if (mTimer == null && mTimerDevice != null) {
            loadTimer(mTimerDevice);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the scheduled task; without it the Timer's thread would keep posting
        // updates for a detached row.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing when device is null, so a recycled row keeps showing its previous content.
     * Otherwise it runs in this order: mode visibility, listener reset, text, icon, switch state,
     * click handlers, then the timer.
     */
    public void initView(HomeFragment fragment, final SocketDeviceAdapter.OnStartDragListener dragStartListener, final RecyclerView.ViewHolder holder, final Device device, final int longPressedState, final int position) {
        this.homeFragment = fragment;
        if (device != null) {
            // mSpace takes the check box's place whenever the box is hidden, so mode 2 shows the
            // space and the drag handle together.
            mCheckBox.setVisibility(longPressedState == 1 ? VISIBLE : GONE);
            mSpace.setVisibility(longPressedState != 1 ? VISIBLE : GONE);
            mDragImage.setVisibility(longPressedState == 2 ? VISIBLE : GONE);
            mDragLine.setVisibility(longPressedState == 2 ? VISIBLE : GONE);
            mDragImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts on the first touch, not on a long press; returning false
                    // lets the touch continue to other handlers.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            // Removing any change listener before setChecked keeps the programmatic check from
            // firing a listener left over from the row's previous device.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(device.isCheckBoxChecked());
            // This is a click listener, not a change listener: by the time it runs the box has
            // already toggled, so isChecked gives the new state.
            mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox b = (CheckBox) v;
                    device.setCheckBoxChecked(b.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            });
            // Old handlers are dropped and the views made unclickable here; setLayoutEvent
            // attaches new handlers below, and setOnClickListener makes the views clickable again.
            mSwitch.setOnClickListener(null);
            mSwitch.setClickable(false);
            mAutoClose.setOnClickListener(null);
            mAutoClose.setClickable(false);
            mDeviceName.setText(device.getDeviceName());
            mDeviceMac.setText(StringUtil.formatMac(device.getMacAddr()));
            loadImage(device);
            loadOpenState(device, longPressedState);
            setLayoutEvent(device, position, longPressedState);
            loadTimer(device);
        }
    }

    /**
     * Shows the nearest timer of pin 0, refreshed every minute. The Timer of an earlier bind is
     * cancelled first, since the row is recycled.
     */
    private void loadTimer(final Device device) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerDevice = device;
        // Each Timer runs its task on its own background thread; the task only hops to the UI
        // thread, because views may be touched only there.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LatestTimerInfo latestTimerInfo = null;
                        Calendar calendar = Calendar.getInstance();
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        // An offline device shows no timer label, whatever timers are stored for
                        // it.
                        if (device.isUdpOnline() || device.isTcpOnline()) {
                            // Looks up the nearest timer for this MAC at index 0, measured from
                            // the current hour and minute.
                            latestTimerInfo = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(), 0, currentHour, currentMinute);
                        }
                        if (latestTimerInfo != null) {
                            mDeviceTimer.setVisibility(VISIBLE);
                            // Type 1 gets the count-down icon; any other type gets the clock icon.
                            if (latestTimerInfo.getType() == 1) {
                                mDeviceTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green, 0, 0, 0);
                            } else {
                                mDeviceTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green, 0, 0, 0);
                            }
                            // formatTimer receives the raw differences, which may be negative: a
                            // timer at 08:10 seen at 09:50 passes hour -1 and minute -40.
                            String timer = DateTimeUtil.formatTimer(latestTimerInfo.getHour() - currentHour,
                                    latestTimerInfo.getMinute() - currentMinute);
                            // An open state of 255 shows the on label; any other value shows the
                            // off label.
                            String openState = latestTimerInfo.getOpenState() == 255 ?
                                    context.getResources().getString(R.string.label_ON) :
                                    context.getResources().getString(R.string.label_OFF);
                            mDeviceTimer.setText(" " + timer + " later " + openState);
                        } else {
                            mDeviceTimer.setVisibility(GONE);
                        }
                    }
                });
            }
        };
        // The first run starts at once (delay 0) and then repeats every 60000 ms, so the label can
        // trail the clock by up to a minute.
        mTimer.schedule(timerTask, 0, 60000);
    }

    /**
     * Colour icon when online with pin 0 on, else grey; the dot shows the link.
     */
    private void loadImage(Device device) {
        // The icon is in colour only when the device is reachable over UDP or TCP and pin 0 is on;
        // an offline device is grey even if its last state was on.
        if ((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[0]) {
            mDeviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName(),
                    device.getDeviceType()));
        } else {
            Bitmap bitmap = BitmapUtil.convertGrayImage(context, device.getImageName(),
                    device.getDeviceType());
            mDeviceImage.setImageBitmap(bitmap);
        }
        // UDP takes precedence when both links are up.
        if (device.isUdpOnline()) {
            mOnlineState.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState.setBackgroundResource(R.drawable.tcp_online);
        } else {
            mOnlineState.setBackgroundResource(R.drawable.udp_not_online);
        }
    }

    /**
     * The switch and the auto close button show together; a spinner replaces them while a switch
     * command on pin 0 is pending, and both hide in the edit modes.
     */
    private void loadOpenState(Device device, int longPressedState) {
        // Any edit mode (1 or 2) hides all four views with INVISIBLE, which keeps their space in
        // the layout.
        if (longPressedState != 0) {
            mWait.setVisibility(INVISIBLE);
            mSwitch.setVisibility(INVISIBLE);
            mAutoClose.setVisibility(INVISIBLE);
            mDiver.setVisibility(INVISIBLE);
        } else if ((device.isUdpOnline() || device.isTcpOnline()) && device.getIsWaitForSwitch()[0]) {
            mSwitch.setVisibility(INVISIBLE);
            mAutoClose.setVisibility(INVISIBLE);
            mWait.setVisibility(VISIBLE);
            mDiver.setVisibility(VISIBLE);
        } else {
            mSwitch.setVisibility(VISIBLE);
            mAutoClose.setVisibility(VISIBLE);
            mWait.setVisibility(INVISIBLE);
            mDiver.setVisibility(VISIBLE);
        }
        // The switch image is set in every mode, even when the switch is hidden.
        if (device.getOpenState()[0]) {
            mSwitch.setImageResource(R.drawable.power_on);
        } else {
            mSwitch.setImageResource(R.drawable.power_off);
        }
    }

    /**
     * Both buttons pass pin 0 and this row's adapter position; only the first argument differs.
     */
    private void setLayoutEvent(final Device device, final int position, final int longPressedState) {
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.switchControl(false, device, 0, position);
            }
        });
        mAutoClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.switchControl(true, device, 0, position);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickAction runs in every mode; in mode 1 the tap also flips the check box,
                // the same as tapping the box itself.
                homeFragment.itemClickAction(0, device);
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In normal mode a long press goes to onLongClickAction, and in mode 1 it flips
                // the check box like a tap. In mode 2 it does nothing, but the press is still
                // consumed.
                if (longPressedState == 0) {
                    homeFragment.onLongClickAction();
                }
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }
}
