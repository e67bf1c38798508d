/*
 * Builds one home-list row for a socket device: it finds its child views once when inflated, then,
 * each time the row is bound, shows the device's name, MAC, icon, online badge, switch controls
 * and either a router/modem status line or a next-timer line. The timer line comes from a
 * java.util.Timer that fires at once and then every minute, hopping to the UI thread to read
 * LatestTimerUtil. That Timer is cancelled when the view leaves the window and started again on
 * reattach. Taps and long presses are passed to the owning HomeFragment, and the row's look
 * depends on a long-press mode of 0, 1 or 2.
 */
package com.rallador.rec.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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

public class SocketSampleView extends RelativeLayout {

    /**
     * Used for resources, drawables and as the Activity whose UI thread runs each timer tick, so
     * it must be an Activity context or the cast in loadTimer fails.
     */
    private Context context;
    private CircleImageView mDeviceImage;
    private ImageView mEnergyMark;
    private ImageView mOnlineState;
    private TextView mDeviceName;
    private TextView mDeviceMac;
    private TextView mDeviceTimer;
    private ImageView mSwitch;
    private View mDiver;
    private ProgressBar mWait;
    private TextView mPIRBtn;
    private ImageView mDragImage;
    private View mDragLine;
    private Space mSpace;
    /**
     * At most one live refresh timer per row; each restart cancels the previous one first.
     */
    private Timer mTimer;
    /**
     * Device whose timer line is shown; kept across detach so onAttachedToWindow can resume
     * refreshing, and cleared for the router/modem row so no timer restarts.
     */
    private Device mTimerDevice;

    private CheckBox mCheckBox;
    /**
     * Written on the UI thread by each tick and used only within that tick to compute the time
     * left.
     */
    private int currentHour;
    private int currentMinute;

    private HomeFragment homeFragment;

    public SocketSampleView(Context context) {
        super(context);
        this.context = context;
    }

    public SocketSampleView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        this.context = context;
    }

    public SocketSampleView(Context context, AttributeSet paramAttributeSet, int paramInt) {
        super(context, paramAttributeSet, paramInt);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so initView must not run before inflation
        // finishes or these fields are still null.
        mDeviceImage = (CircleImageView) findViewById(R.id.mDeviceImage);
        mEnergyMark = (ImageView) findViewById(R.id.mEnergyMark);
        mOnlineState = (ImageView) findViewById(R.id.mOnlineState);
        mDeviceName = (TextView) findViewById(R.id.mDeviceName);
        mDeviceMac = (TextView) findViewById(R.id.mDeviceMac);
        mDeviceTimer = (TextView) findViewById(R.id.mDeviceTimer);
        mSwitch = (ImageView) findViewById(R.id.mSwitch);
        mDiver = (View) findViewById(R.id.powerDiver);
        mWait = (ProgressBar) findViewById(R.id.mWait);
        mPIRBtn = (TextView) findViewById(R.id.mPIRBtn);
        mDragImage = (ImageView) findViewById(R.id.mDragImage);
        mDragLine = findViewById(R.id.mDragLine);
        mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
        mSpace = (Space) findViewById(R.id.mSpace);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts refreshing for a recycled row that was detached and reattached with a timer
        // device still set.
        if (mTimer == null && mTimerDevice != null) {
            loadTimer(mTimerDevice);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the background thread so no tick keeps touching a row that is off screen;
        // mTimerDevice is kept for a later reattach.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Binds one device to the row; mode 1 shows the checkbox, mode 2 shows the drag handle, and
     * mode 0 is the normal row. Does nothing when device is null.
     */
    public void initView(HomeFragment fragment, final SocketDeviceAdapter.OnStartDragListener dragStartListener, final RecyclerView.ViewHolder holder, final Device device, final int longPressedState, final int position) {
        this.homeFragment = fragment;
        if (device != null) {
            mCheckBox.setVisibility(longPressedState == 1 ? VISIBLE : GONE);
            mSpace.setVisibility(longPressedState != 1 ? VISIBLE : GONE);
            mDragImage.setVisibility(longPressedState == 2 ? VISIBLE : GONE);
            mDragLine.setVisibility(longPressedState == 2 ? VISIBLE : GONE);
            mDragImage.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first touch-down starts a drag; returning false leaves the event to
                    // the view.
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            // Clears any checked-change listener before restoring the stored state, so setting the
            // recycled box does not fire it.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(device.isCheckBoxChecked());
            // A click listener, not a checked-change one, so only user taps write back to the
            // device and refresh the fragment's selection.
            mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox b = (CheckBox) v;
                    device.setCheckBoxChecked(b.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            });
            if ("DE".equals(device.getDeviceType())) {
                mEnergyMark.setVisibility(VISIBLE);
            } else {
                mEnergyMark.setVisibility(GONE);
            }
            // Resets the switch before setFirstPinLayoutEvent sets a new listener, which makes it
            // clickable again.
            mSwitch.setOnClickListener(null);
            mSwitch.setClickable(false);
            mDeviceName.setText(device.getDeviceName());
            mDeviceMac.setText(StringUtil.formatMac(device.getMacAddr()));
            loadImage(device);
            loadOpenState(device, longPressedState);
            setFirstPinLayoutEvent(device, position, longPressedState);

            // This row shows the router and modem outlets instead of a timer, so any running timer
            // is stopped first.
            if ("CE".equals(device.getDeviceType()) && device.childType == 1) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mTimerDevice = null;
                mDeviceTimer.setVisibility(VISIBLE);

                // Offsets in this 28-character text: "Router:" is 0 to 7, the first "[smile]" 7 to
                // 14, "Modem:" 15 to 21 and the second "[smile]" 21 to 28.
                SpannableString spannable = new SpannableString("Router:[smile] Modem:[smile]");
                ForegroundColorSpan span;
                ImageSpan span1;
                // Outlet 0 drives the router label colour and icon, and outlet 1 does the same for
                // the modem further down.
                if (device.getOpenState()[0]) {
                    span = new ForegroundColorSpan(android.graphics.Color.parseColor("#8dc21f"));
                    span1 = new ImageSpan(context, R.drawable.icon_router_on);
                    spannable.setSpan(span, 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    span = new ForegroundColorSpan(android.graphics.Color.parseColor("#666666"));
                    span1 = new ImageSpan(context, R.drawable.icon_router_off);
                    spannable.setSpan(span, 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ForegroundColorSpan span2;
                ImageSpan span3;
                if (device.getOpenState()[1]) {
                    span2 = new ForegroundColorSpan(android.graphics.Color.parseColor("#8dc21f"));
                    span3 = new ImageSpan(context, R.drawable.icon_router_on);
                    spannable.setSpan(span2, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    span2 = new ForegroundColorSpan(android.graphics.Color.parseColor("#666666"));
                    span3 = new ImageSpan(context, R.drawable.icon_router_off);
                    spannable.setSpan(span2, 15, 21, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The ImageSpans replace each "[smile]" placeholder with the on or off icon chosen
                // above.
                spannable.setSpan(span1, 7, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable.setSpan(span3, 21, 28, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                mDeviceTimer.setText(spannable);
            } else {
                loadTimer(device);
            }
        }
    }

    /**
     * Cancels any earlier timer, then starts one whose task runs right away and every 60000 ms
     * after that.
     */
    private void loadTimer(final Device device) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerDevice = device;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Offline devices never show a timer line.
                        if (device.isUdpOnline() || device.isTcpOnline()) {
                            Calendar calendar = Calendar.getInstance();
                            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            currentMinute = calendar.get(Calendar.MINUTE);
                            // Asks for the next timer of outlet 0 of this MAC relative to the
                            // current hour and minute; null means none, and the line is hidden.
                            LatestTimerInfo latestTimerInfo = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(), 0, currentHour, currentMinute);
                            if (latestTimerInfo != null) {
                                mDeviceTimer.setVisibility(VISIBLE);
                                // Type 1 gets the countdown icon and any other type gets the clock
                                // icon.
                                if (latestTimerInfo.getType() == 1) {
                                    mDeviceTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green, 0, 0, 0);
                                } else {
                                    mDeviceTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green, 0, 0, 0);
                                }
                                // Hours and minutes are subtracted separately and passed on as
                                // they are; a timer at 14:05 seen at 13:50 gives hour 1 and minute
                                // -45.
                                int hour = latestTimerInfo.getHour() - currentHour;
                                int minute = latestTimerInfo.getMinute() - currentMinute;
                                String timer = DateTimeUtil.formatTimer(hour, minute);
                                String on = context.getResources().getString(R.string.label_ON);
                                String off = context.getResources().getString(R.string.label_OFF);
                                // Device type picks the action words: CF and CE say "restart" for
                                // on, D5 uses the reverse-switch open and close labels, and the
                                // rest use ON and OFF.
                                if ("CF".equals(device.getDeviceType())
                                        || "CE".equals(device.getDeviceType())) {
                                    on = "restart";
                                } else if ("D5".equals(device.getDeviceType())) {
                                    on = context.getResources().getString(R.string.label_reverse_switch_open);
                                    off = context.getResources().getString(R.string.label_reverse_switch_close);
                                }
                                // An open state of 255 means the timer turns the outlet on; any
                                // other value counts as off.
                                boolean open = latestTimerInfo.getOpenState() == 255 ?
                                        true : false;
                                String openState = open ? on : off;
                                String contentText = " " + timer + " later " + openState;
                                mDeviceTimer.setText(contentText);
                            } else {
                                mDeviceTimer.setVisibility(GONE);
                            }
                        } else {
                            mDeviceTimer.setVisibility(GONE);
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 0, 60000);
    }

    private void loadImage(Device device) {
        // Full-colour icon only when online and outlet 0 is on; otherwise a grey copy.
        if ((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[0]) {
            mDeviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName(),
                    device.getDeviceType()));
        } else {
            Bitmap bitmap = BitmapUtil.convertGrayImage(context, device.getImageName(),
                    device.getDeviceType());
            mDeviceImage.setImageBitmap(bitmap);
        }
        // D5 and D4 overwrite that choice using online state alone, whatever the outlet state.
        if ("D5".equals(device.deviceType) || "D4".equals(device.deviceType)) {
            if (device.isUdpOnline() || device.isTcpOnline()) {
                mDeviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName(),
                        device.getDeviceType()));
            } else {
                Bitmap bitmap = BitmapUtil.convertGrayImage(context, device.getImageName(),
                        device.getDeviceType());
                mDeviceImage.setImageBitmap(bitmap);
            }
        }
        // UDP wins the badge when both links are up; TCP alone gets its own badge, and neither
        // gets the offline one.
        if (device.isTcpOnline() && device.isUdpOnline()) {
            mOnlineState.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isUdpOnline()) {
            mOnlineState.setBackgroundResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState.setBackgroundResource(R.drawable.tcp_online);
        } else {
            mOnlineState.setBackgroundResource(R.drawable.udp_not_online);
        }
    }

    /**
     * Sets switch, PIR text, spinner and divider visibility from online state and mode, then lets
     * device type override the switch image and text.
     */
    private void loadOpenState(Device device, int longPressedState) {
        // Normal mode while online: a pending switch on outlet 0 swaps the controls for the
        // progress spinner.
        if ((device.isUdpOnline() || device.isTcpOnline()) && longPressedState == 0) {
            mDiver.setVisibility(VISIBLE);
            if (device.getIsWaitForSwitch()[0]) {
                mSwitch.setVisibility(INVISIBLE);
                mPIRBtn.setVisibility(INVISIBLE);
                mWait.setVisibility(VISIBLE);
            } else {
                mSwitch.setVisibility(VISIBLE);
                mPIRBtn.setVisibility(VISIBLE);
                mWait.setVisibility(INVISIBLE);
            }
        } else {
            // Offline or in a long-press mode: modes 1 and 2 hide the controls, and mode 2 also
            // shows the drag handle.
            if (longPressedState == 1) {
                mWait.setVisibility(INVISIBLE);
                mSwitch.setVisibility(INVISIBLE);
                mPIRBtn.setVisibility(INVISIBLE);
                mDiver.setVisibility(INVISIBLE);
            } else if (longPressedState == 2) {
                mWait.setVisibility(INVISIBLE);
                mSwitch.setVisibility(INVISIBLE);
                mPIRBtn.setVisibility(INVISIBLE);
                mDiver.setVisibility(INVISIBLE);
                mDragImage.setVisibility(VISIBLE);
                mDragLine.setVisibility(VISIBLE);
            } else {
                mSwitch.setVisibility(VISIBLE);
                mPIRBtn.setVisibility(VISIBLE);
                mDiver.setVisibility(VISIBLE);
                mWait.setVisibility(INVISIBLE);
            }
        }
        // Unlike the literal-first checks above, this calls equals on the device type, so it must
        // not be null here.
        if (device.getDeviceType().equals("D4")) {
            mSwitch.setImageResource(R.drawable.waitting);
            // Spot light mode 0, 1 and 2 map to OFF, ON and auto; other values leave the text
            // unchanged.
            if (device.getSpotLightMode() == 0) {
                mPIRBtn.setText(context.getResources().getString(R.string.label_OFF));
            } else if (device.getSpotLightMode() == 1) {
                mPIRBtn.setText(context.getResources().getString(R.string.label_ON));
            } else if (device.getSpotLightMode() == 2) {
                mPIRBtn.setText(context.getResources().getString(R.string.label_spot_light_auto));
            }
        } else if (device.getDeviceType().equals("D5")) {
            // D5 hides the switch even when the branch above made it visible.
            mSwitch.setVisibility(GONE);
            mPIRBtn.setText("");
        } else {
            if (device.getOpenState()[0]) {
                mSwitch.setImageResource(R.drawable.power_on);
            } else {
                mSwitch.setImageResource(R.drawable.power_off);
            }
            mPIRBtn.setText("");
        }
    }

    /**
     * Wires the row and its switch to the fragment; each bind replaces the previous listeners, so
     * the captured device, position and mode are always the latest.
     */
    private void setFirstPinLayoutEvent(final Device device, final int position, final int longPressedState) {
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch always acts on outlet 0 of this device at this list position.
                homeFragment.switchControl(false, device, 0, position);

            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is told of every tap; in checkbox mode the tap also flips the box
                // and stores the new state.
                homeFragment.itemClickAction(0, device);
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!(mCheckBox.isChecked()) ? true : false);
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In normal mode a long press starts the fragment's long-press mode; in checkbox
                // mode it toggles the box like a tap.
                if (longPressedState == 0) {
                    homeFragment.onLongClickAction();
                }
                if (longPressedState == 1) {
                    mCheckBox.setChecked(!(mCheckBox.isChecked()) ? true : false);
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }
}
