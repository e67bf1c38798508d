/*
 * Renders one list row for a two-outlet socket device: a group header, then two pin rows that each
 * show an icon, a name, the formatted MAC, an online badge, a power switch and a countdown label.
 * The adapter calls initView with a mode value: 0 shows the switches, 1 shows the selection check
 * box and 2 shows the drag handle. initView binds the header and check box, fills each pin's
 * layout, wires its clicks to the HomeFragment, then starts a Timer. That Timer queries
 * LatestTimerUtil once a minute and writes both timer labels on the UI thread.
 * onDetachedFromWindow cancels the Timer and onAttachedToWindow restarts it for the last bound
 * device.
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
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.LatestTimerInfo;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.DateTimeUtil;
import com.rallador.rec.utils.StringUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SocketTwoWayView extends RelativeLayout {
    /**
     * Kept from the constructor and used for resources and bitmap loading, and also cast to
     * Activity so timer ticks can be posted onto the UI thread.
     */
    private Context context;
    /**
     * Replaced on each initView call; every click handler and the check box logic forward to this
     * fragment.
     */
    private HomeFragment homeFragment;
    /**
     * The background refresher for the timer labels, or null when none is running;
     * onAttachedToWindow checks for null to decide whether to restart it.
     */
    private Timer mTimer;
    /**
     * The device last passed to loadChildPinTimerInfo, kept so the refresher can be rebuilt after
     * the view is attached again.
     */
    private Device mTimerDevice;
    /**
     * Each timer tick writes this just before a pin lookup, so the hour and minute used in the
     * difference match the ones given to the query.
     */
    private int currentHour;
    private int currentMinute;
    //GroupTextView
    private TextView mGroupName;
    /**
     * Group control; only the first pin's online state and the mode decide whether it is visible.
     */
    private TextView mAllOn;
    //pin1
    private RelativeLayout firstLayout;
    private ImageView mDeviceImage1;
    private TextView mDeviceName1;
    private TextView mDeviceMac1;
    /**
     * Countdown labels for pin index 0 and pin index 1; only the timer tick changes their text.
     */
    private TextView mDeviceTimer1;
    private TextView mDeviceTimer2;
    private ImageView mSwitch1;
    private View mPowerDiver1;
    /**
     * Spinner that takes the switch's place while the device reports a pending switch for that
     * pin.
     */
    private ProgressBar mWait1;
    private ImageView mOnlineState1;

    //pin2
    private RelativeLayout secondLayout;
    private ImageView mDeviceImage2;
    private TextView mDeviceName2;
    private TextView mDeviceMac2;
    private ImageView mSwitch2;
    private View mPowerDiver2;
    private ProgressBar mWait2;
    private ImageView mOnlineState2;
    private ImageView mDragImage;
    private View mDragLine;
    private CheckBox mCheckBox;
    private Space mSpace;

    public SocketTwoWayView(Context context) {
        super(context);
        this.context = context;
    }

    public SocketTwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SocketTwoWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Every child view is looked up once here, after the XML children exist; initView and the
        // timer tick dereference these fields, so neither may run before inflation finishes.
        super.onFinishInflate();
        firstLayout = (RelativeLayout) findViewById(R.id.firstLayout);
        secondLayout = (RelativeLayout) findViewById(R.id.secondLayout);
        mDeviceImage1 = (ImageView) findViewById(R.id.mDeviceImage1);
        mDeviceName1 = (TextView) findViewById(R.id.mDeviceName1);
        mDeviceMac1 = (TextView) findViewById(R.id.mDeviceMac1);
        mDeviceTimer1 = (TextView) findViewById(R.id.mDeviceTimer1);
        mSwitch1 = (ImageView) findViewById(R.id.mSwitch1);
        mPowerDiver1 = (View) findViewById(R.id.powerDiver1);
        mWait1 = (ProgressBar) findViewById(R.id.mWait1);
        mOnlineState1 = (ImageView) findViewById(R.id.mOnlineState1);
        mDeviceImage2 = (ImageView) findViewById(R.id.mDeviceImage2);
        mDeviceName2 = (TextView) findViewById(R.id.mDeviceName2);
        mDeviceMac2 = (TextView) findViewById(R.id.mDeviceMac2);
        mDeviceTimer2 = (TextView) findViewById(R.id.mDeviceTimer2);
        mSwitch2 = (ImageView) findViewById(R.id.mSwitch2);
        mPowerDiver2 = (View) findViewById(R.id.powerDiver2);
        mWait2 = (ProgressBar) findViewById(R.id.mWait2);
        mOnlineState2 = (ImageView) findViewById(R.id.mOnlineState2);
        //group
        mGroupName = (TextView) findViewById(R.id.mDeviceGroup);
        mAllOn = (TextView) findViewById(R.id.mAllOn);
        mDragImage = (ImageView) findViewById(R.id.mDragImage);
        mDragLine = (View) findViewById(R.id.mDragLine);
        mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
        mSpace = (Space) findViewById(R.id.mSpace);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only when detaching removed the Timer and a device was bound earlier; a view
        // that was never bound stays idle.
        if (mTimer == null && mTimerDevice != null) {
            loadChildPinTimerInfo(mTimerDevice);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the Timer's thread, so a detached row no longer posts updates; clearing
        // the field lets onAttachedToWindow build a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**************
     * 初始化视图
     *
     * @param isLongPressed
     * @param device
     */

    public void initView(HomeFragment fragment, SocketDeviceAdapter.OnStartDragListener dragStartListener, final RecyclerView.ViewHolder holder,
                         DeviceDao deviceDao, final Device device, int isLongPressed, int position) {
        // The fragment is stored before the null check, so it is updated even when device is null;
        // nothing else is rebound in that case.
        this.homeFragment = fragment;
        if (device != null) {
            // Mode 1 swaps the spacer for the check box; in modes 0 and 2 the spacer keeps its
            // place in the layout.
            mCheckBox.setVisibility(isLongPressed == 1 ? VISIBLE : GONE);
            mSpace.setVisibility(isLongPressed == 1 ? GONE : VISIBLE);
            //拖动图标
            mDragImage.setVisibility(isLongPressed == 2 ? VISIBLE : GONE);
            mDragLine.setVisibility(isLongPressed == 2 ? VISIBLE : GONE);
            // A touch listener is used rather than a click listener, so dragging starts on
            // ACTION_DOWN; returning false leaves the event unconsumed.
            mDragImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
            //设置CheckBox
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(device.isCheckBoxChecked());
            mCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox mCheckBox = (CheckBox) v;
                    // By the time onClick runs the box has already toggled, so isChecked gives the
                    // new state; it is copied into the device before the fragment is notified.
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            });
            // The refresher starts last, after both pin layouts are bound, and its first tick runs
            // straight away.
            loadGroupInfo(deviceDao, device, position, isLongPressed);
            loadFirstPinLayout(device, position, isLongPressed);
            loadSecondPinLayout(device, position, isLongPressed);
            loadChildPinTimerInfo(device);
        }
    }

    /**
     * 加载GroupName信息
     *
     * @param deviceDao
     * @param device
     * @param position
     * @param isLongPressed
     */
    private void loadGroupInfo(DeviceDao deviceDao, final Device device, final int position, final int isLongPressed) {
        mGroupName.setText(device.getGlobalName());
        mGroupName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                homeFragment.onClickGroupName(device);
                //长按lay_group,checkBox状态改变
                if (isLongPressed == 1) {
                    // In selection mode a tap on the group name toggles the row's check box by
                    // hand, as a direct tap on the box would; the fragment's group-name handler is
                    // still called first.
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });

        mAllOn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so this is the adapter position from when the
                // row was last bound.
                homeFragment.switchGroupControl(device, position);
            }
        });
    }

    /**
     * 加载两个Pin的定时信息
     *
     * @param device
     */
    private void loadChildPinTimerInfo(final Device device) {
        // A recycled row is rebound through here, so the previous Timer is cancelled first. This
        // keeps one refresher per view, and the old device's timers never overwrite the new one.
        // It is also cancelled when the view leaves the window and restarted when it returns.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerDevice = device;
        // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new tasks.
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {

            // The TimerTask runs on the Timer's own thread, so all view work is posted to the UI
            // thread through the hosting Activity.
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pin index 0 is looked up only while the device is online over UDP or
                        // TCP; an offline device hides the label.
                        if (device.isUdpOnline() || device.isTcpOnline()) {
                            Calendar cal = Calendar.getInstance();
                            currentHour = cal.get(Calendar.HOUR_OF_DAY);
                            currentMinute = cal.get(Calendar.MINUTE);
                            // The lookup uses the MAC, pin index 0 and the current hour and
                            // minute; a null result means there is nothing to show, so the label
                            // is hidden.
                            LatestTimerInfo info = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(), 0, currentHour, currentMinute);
                            if (info != null) {
                                mDeviceTimer1.setVisibility(VISIBLE);
                                // Type 1 picks the countdown icon; any other type picks the clock
                                // icon.
                                if (info.getType() == 1) {
                                    mDeviceTimer1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green, 0, 0, 0);
                                } else {
                                    mDeviceTimer1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green, 0, 0, 0);
                                }
                                // The raw differences are passed on without normalising: a timer
                                // at 18:05 checked at 17:50 gives afterHour 1 and afterMinute -45,
                                // and DateTimeUtil.formatTimer receives exactly these two numbers.
                                int afterHour = info.getHour() - currentHour;
                                int afterMinute = info.getMinute() - currentMinute;
                                String afterTime = DateTimeUtil.formatTimer(afterHour, afterMinute);
                                String onCN = context.getResources().getString(R.string.label_ON);
                                String offCN = context.getResources().getString(R.string.label_OFF);
                                // An open state of 255 reads as the ON label; any other value
                                // reads as OFF.
                                String valueAction = info.getOpenState() == 255 ? onCN : offCN;
                                mDeviceTimer1.setText(afterTime + " later " + valueAction);
                            } else {
                                mDeviceTimer1.setVisibility(GONE);
                            }
                        } else {
                            mDeviceTimer1.setVisibility(GONE);
                        }

                        // Pin index 1 follows the same steps, except the label is made visible
                        // before the lookup and hidden again when the lookup returns null.
                        if (device.isUdpOnline() || device.isTcpOnline()) {
                            Calendar cal = Calendar.getInstance();
                            currentHour = cal.get(Calendar.HOUR_OF_DAY);
                            currentMinute = cal.get(Calendar.MINUTE);
                            mDeviceTimer2.setVisibility(VISIBLE);
                            LatestTimerInfo timerInfo = LatestTimerUtil.getInstance().getLastedTimerByMacIndex(device.getMacAddr(), 1, currentHour, currentMinute);
                            if (timerInfo != null) {
                                if (timerInfo.getType() == 1) {
                                    mDeviceTimer2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_countdown_green, 0, 0, 0);
                                } else {
                                    mDeviceTimer2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_timer_green, 0, 0, 0);
                                }
                                int afterHour = timerInfo.getHour() - currentHour;
                                int afterMinute = timerInfo.getMinute() - currentMinute;
                                String afterTime = DateTimeUtil.formatTimer(afterHour, afterMinute);
                                String onCN = context.getResources().getString(R.string.label_ON);
                                String offCN = context.getResources().getString(R.string.label_OFF);
                                String valueAction = timerInfo.getOpenState() == 255 ? onCN : offCN;
                                mDeviceTimer2.setText(afterTime + " later " + valueAction);
                            } else {
                                mDeviceTimer2.setVisibility(GONE);
                            }
                        } else {
                            mDeviceTimer2.setVisibility(GONE);
                        }
                    }
                });
            }
        };
        //0s之后每60s
        mTimer.schedule(timerTask, 0, 60000);
    }

    /**
     * 加载第一个Pin布局信息
     *
     * @param device
     * @param position
     * @param isLongPressed
     */
    private void loadFirstPinLayout(Device device, int position, int isLongPressed) {
        //图片加载
        loadFirstPinImage(device);
        //电源控制
        loadFirstPinOpenState(device, isLongPressed);
        // The listener from the previous binding is dropped here; setFirstPinLayoutEvent attaches
        // the one for this device.
        mSwitch1.setOnClickListener(null);
        mSwitch1.setClickable(false);
        //设备名称
        mDeviceName1.setText(device.getDeviceName());
        // Both pins show the same MAC because one device backs both rows.
        mDeviceMac1.setText(StringUtil.formatMac(device.getMacAddr()));
        //点击事件
        setFirstPinLayoutEvent(device, position, isLongPressed);
    }

    /**
     * 加载第二个Pin布局信息
     *
     * @param device
     * @param position
     * @param isLongPressed
     */
    private void loadSecondPinLayout(final Device device, int position, final int isLongPressed) {
        //图片加载
        loadSecondPinImage(device);
        //电源控制
        loadSecondPinOpenState(device, isLongPressed);
        mSwitch2.setOnClickListener(null);
        mSwitch2.setClickable(false);
        //设备名称
        String deviceName2Pin = device.getDeviceName() + "2";
        if (!StringUtil.isEmpty(device.getDeviceName2())) {
            deviceName2Pin = device.getDeviceName2();
        }
        mDeviceName2.setText(deviceName2Pin);
        mDeviceMac2.setText(StringUtil.formatMac(device.getMacAddr()));
        //点击事件
        setSecondPinLayoutEvent(device, position, isLongPressed);
    }
    /*********************加载第一个Pin布局信息********************/

    /**
     * 加载第一个Pin的图片
     *
     * @param device
     */
    private void loadFirstPinImage(Device device) {
        // The full-color icon is used only when the device is online and pin 0 is open; an offline
        // device or a closed pin both get the gray version of the same image.
        if (device.isUdpOnline() || device.isTcpOnline()) {
            if (device.getOpenState()[0]) {
                mDeviceImage1.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName(), device.getDeviceType()));
            } else {
                Bitmap mBitmap = BitmapUtil.convertGrayImage(context, device.getImageName(), device.getDeviceType());
                mDeviceImage1.setImageBitmap(mBitmap);
            }
        } else {
            Bitmap mBitmap = BitmapUtil.convertGrayImage(context, device.getImageName(), device.getDeviceType());
            mDeviceImage1.setImageBitmap(mBitmap);
        }
        // When both links are up the UDP badge is shown, the same as for UDP alone; the TCP badge
        // appears only when UDP is down.
        if (device.isTcpOnline() && device.isUdpOnline()) {
            mOnlineState1.setImageResource(R.drawable.udp_online);
        } else if (device.isUdpOnline()) {
            mOnlineState1.setImageResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState1.setImageResource(R.drawable.tcp_online);
        } else {
            mOnlineState1.setImageResource(R.drawable.udp_not_online);
        }
    }

    /**
     * 加载第一个Pin的电源控制
     *
     * @param device
     * @param isLongPressed
     */
    private void loadFirstPinOpenState(Device device, int isLongPressed) {
        // The live switch state is shown only in mode 0 with the device online; every other
        // combination goes to the mode-specific branches below.
        if ((device.isUdpOnline() || device.isTcpOnline()) && isLongPressed == 0) {
            if (device.getOpenState()[0]) {
                mSwitch1.setImageResource(R.drawable.power_on);
            } else {
                mSwitch1.setImageResource(R.drawable.power_off);
            }
            mAllOn.setVisibility(VISIBLE);
            mPowerDiver1.setVisibility(VISIBLE);
            // A pending switch swaps the switch icon for the spinner; INVISIBLE rather than GONE
            // keeps the row's layout from shifting.
            if (device.getIsWaitForSwitch()[0]) {
                mSwitch1.setVisibility(INVISIBLE);
                mWait1.setVisibility(VISIBLE);
            } else {
                mSwitch1.setVisibility(VISIBLE);
                mWait1.setVisibility(INVISIBLE);
            }
        } else {
            if (isLongPressed == 1) {
                // Mode 1 hides the whole power column and the group control while the check box is
                // shown.
                mWait1.setVisibility(INVISIBLE);
                mAllOn.setVisibility(INVISIBLE);
                mSwitch1.setVisibility(INVISIBLE);
                mPowerDiver1.setVisibility(INVISIBLE);
            } else if (isLongPressed == 2) {
                // Mode 2 hides the same controls and shows the drag handle again, repeating what
                // initView already set.
                mWait1.setVisibility(INVISIBLE);
                mSwitch1.setVisibility(INVISIBLE);
                mPowerDiver1.setVisibility(INVISIBLE);
                mAllOn.setVisibility(INVISIBLE);
                //拖动图标
                mDragImage.setVisibility(VISIBLE);
                mDragLine.setVisibility(VISIBLE);
            } else {
                // Reached in mode 0 while offline, or with any other mode value: the switch stays
                // visible but shows power_off whatever the stored state is.
                mSwitch1.setVisibility(VISIBLE);
                mPowerDiver1.setVisibility(VISIBLE);
                mAllOn.setVisibility(VISIBLE);
                mWait1.setVisibility(INVISIBLE);
                mSwitch1.setImageResource(R.drawable.power_off);
            }
        }
    }

    /**
     * 设置第一个Pin信息点击事件
     *
     * @param device
     * @param isLongPressed
     */
    private void setFirstPinLayoutEvent(final Device device, final int position, final int isLongPressed) {
        mSwitch1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument is false from both switches in this view; this switch passes
                // pin index 0 and the bound position.
                homeFragment.switchControl(false, device, 0, position);

            }
        });
        //第一个PIn信息的整体点击
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap reports pin 0 to the fragment; in mode 1 it also toggles the check
                // box, as a direct tap on the box would.
                homeFragment.itemClickAction(0, device);
                //长按lay_group,checkBox状态改变
                if (isLongPressed == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        //长按监听
        firstLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In mode 0 the long press goes to the fragment, in mode 1 it toggles the check
                // box and in mode 2 it does nothing; returning true consumes the press, so no
                // click follows.
                if (isLongPressed == 0) {
                    homeFragment.onLongClickAction();
                }
                if (isLongPressed == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                return true;
            }
        });
    }
    /*********************加载第两个Pin布局信息********************/

    /**
     * 加载第二个Pin的图片
     *
     * @param device
     */
    private void loadSecondPinImage(Device device) {
        // Follows the same rules as the first pin, but reads open-state index 1 and the second
        // image name.
        if (device.isUdpOnline() || device.isTcpOnline()) {
            if (device.getOpenState()[1]) {
                mDeviceImage2.setImageBitmap(BitmapUtil.getBitmapIcon(context, device.getImageName2(), device.getDeviceType()));
            } else {
                Bitmap mBitmap = BitmapUtil.convertGrayImage(context, device.getImageName2(), device.getDeviceType());
                mDeviceImage2.setImageBitmap(mBitmap);
            }
        } else {
            Bitmap mBitmap = BitmapUtil.convertGrayImage(context, device.getImageName2(), device.getDeviceType());
            mDeviceImage2.setImageBitmap(mBitmap);
        }
        if (device.isTcpOnline() && device.isUdpOnline()) {
            mOnlineState2.setImageResource(R.drawable.udp_online);
        } else if (device.isUdpOnline()) {
            mOnlineState2.setImageResource(R.drawable.udp_online);
        } else if (device.isTcpOnline()) {
            mOnlineState2.setImageResource(R.drawable.tcp_online);
        } else {
            mOnlineState2.setImageResource(R.drawable.udp_not_online);
        }
    }

    /**
     * 加载第二个Pin的电源控制
     *
     * @param device
     * @param isLongPressed
     */
    private void loadSecondPinOpenState(Device device, int isLongPressed) {
        // Unlike the first pin, this never touches mAllOn or the drag views; those depend on pin 0
        // only.
        if ((device.isUdpOnline() || device.isTcpOnline()) && isLongPressed == 0) {
            if (device.getOpenState()[1]) {
                mSwitch2.setImageResource(R.drawable.power_on);
            } else {
                mSwitch2.setImageResource(R.drawable.power_off);
            }
            mPowerDiver2.setVisibility(VISIBLE);
            if (device.getIsWaitForSwitch()[1]) {
                mSwitch2.setVisibility(INVISIBLE);
                mWait2.setVisibility(VISIBLE);
            } else {
                mSwitch2.setVisibility(VISIBLE);
                mWait2.setVisibility(INVISIBLE);
            }
        } else {
            if (isLongPressed == 1) {
                mWait2.setVisibility(INVISIBLE);
                mSwitch2.setVisibility(INVISIBLE);
                mPowerDiver2.setVisibility(INVISIBLE);
            } else if (isLongPressed == 2) {
                // Mode 2 hides the same controls as mode 1; the drag handle was already set in
                // initView and loadFirstPinOpenState.
                mWait2.setVisibility(INVISIBLE);
                mSwitch2.setVisibility(INVISIBLE);
                mPowerDiver2.setVisibility(INVISIBLE);
            } else {
                // Offline in mode 0, or an unknown mode: the switch stays visible and is forced to
                // power_off.
                mSwitch2.setVisibility(VISIBLE);
                mPowerDiver2.setVisibility(VISIBLE);
                mWait2.setVisibility(INVISIBLE);
                mSwitch2.setImageResource(R.drawable.power_off);
            }
        }
    }

    /**
     * 设置第二个Pin信息点击事件
     *
     * @param device
     * @param isLongPressed
     */
    private void setSecondPinLayoutEvent(final Device device, final int position, final int isLongPressed) {
        mSwitch2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pin index 1, with the same false flag and bound position as the first pin's
                // switch.
                homeFragment.switchControl(false, device, 1, position);

            }
        });
        //第二个PIN信息的整体点击
        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports pin 1 to the fragment; in mode 1 it also toggles the shared check box,
                // so tapping either pin selects the whole device row.
                homeFragment.itemClickAction(1, device);
                //长按lay_group,checkBox状态改变
                if (isLongPressed == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
            }
        });
        //长按监听
        secondLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Same long-press rules as the first pin; both pins drive the one check box and
                // the same fragment callbacks.
                if (isLongPressed == 0) {
                    homeFragment.onLongClickAction();
                }
                if (isLongPressed == 1) {
                    mCheckBox.setChecked(!mCheckBox.isChecked());
                    device.setCheckBoxChecked(mCheckBox.isChecked());
                    homeFragment.changeCheckboxSelectedState();
                }
                return true;
            }
        });
    }
}
