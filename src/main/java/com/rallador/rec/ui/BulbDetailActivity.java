/*
 * Shows one bulb and splits the screen between a dimmer panel and a three-page timer area; the
 * visibility of dimmerLayout decides which half is open. The dimmer's two sliders, the preset
 * swatches and the device image send control commands through NetLibApi. Incoming device reports
 * refresh the UI from DeviceCache, delayed through mHandler so they do not fight a finger on a
 * slider. The timer pages never call this activity directly: it posts Otto bus events tagged with
 * a page number, and it hears edit-mode changes back on the same bus. Firmware checks and upgrades
 * use mHandler messages as timeouts that each reply or progress report cancels or re-arms.
 */
package com.rallador.rec.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddCountDownEvent;
import com.rallador.rec.bus.AddTimerEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DeleteCountDownEvent;
import com.rallador.rec.bus.DeleteTimerEvent;
import com.rallador.rec.bus.EnterTimerEditEvent;
import com.rallador.rec.bus.QueryCountDownEvent;
import com.rallador.rec.bus.QueryTimerEvent;
import com.rallador.rec.bus.SelectCountDownEvent;
import com.rallador.rec.bus.SelecteTimerEvent;
import com.rallador.rec.custom.DevicePopuWindow;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.fragment.CountDownFragment;
import com.rallador.rec.fragment.FragmentAdapter;
import com.rallador.rec.fragment.TimerFragment;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.rec.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.BezierTypeEvaluator;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.LinearGradientUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BulbDetailActivity extends BaseActivity implements DeviceDataChangeUIListener, DeviceGetFirmwareVersionUIListener, DeviceFirmwareUpgradeUIListener, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Message code for mHandler, sent 3 seconds after a switch tap; its handler clears the
     * device's pending-switch flag and reloads the UI. It and the other code constants below must
     * stay distinct because messages are matched and removed by code.
     */
    private final static int RESTORE_BTN_STATUS = 0;
    /**
     * The bulb being shown, first taken from the intent and later replaced by the DeviceCache copy
     * with the same MAC on every resume, report and refresh.
     */
    private Device device;
    private DeviceDao deviceDao;
    private PreferenceUtil ps;
    private PushRecordDao recordDao;
    private DevicePopuWindow devicePopuWindow;
    /**
     * Holds the restored flag for whether the timer area was open instead of the dimmer; it is
     * read only in onRestoreInstanceState.
     */
    private boolean timerVisible;
    @BindView(R.id.mDeviceImage)
    CircleImageView deviceImage; //设备图片
    @BindView(R.id.bottomSpace)
    View bottomSpace;
    @BindView(R.id.mCheckBox)
    CheckBox checkBox;
    @BindView(R.id.colorPicker)
    SeekBar mColorPicker;
    @BindView(R.id.brightnessPicker)
    SeekBar mBrightnessPicker;
    @BindView(R.id.rootLayout)
    RelativeLayout rootLayout;
    @BindView(R.id.operateLayout)
    RelativeLayout operateLayout;
    @BindView(R.id.bulbTimerLayout)
    RelativeLayout bulbTimerLayout;
    @BindView(R.id.brightnessLayout)
    LinearLayout brightnessLayout;
    @BindView(R.id.tempratureLayout)
    LinearLayout tempratureLayout;
    @BindView(R.id.brightnessSpace)
    Space brightnessSpace;
    @BindView(R.id.deleteLayout)
    DeleteView deleteLayout;
    @BindView(R.id.addLabel)
    TextView addLabel;
    @BindView(R.id.addLayout)
    AddView addLayout;
    /**
     * Tapping this toggles between the dimmer panel and the timer area (see onClick).
     */
    @BindView(R.id.openDimmerLayout)
    RelativeLayout openDimmerLayout;
    /**
     * VISIBLE means dimmer mode and GONE means timer mode; onResume, onSaveInstanceState, onClick
     * and onTabReselected all branch on it.
     */
    @BindView(R.id.dimmerLayout)
    LinearLayout dimmerLayout;
    @BindView(R.id.colorTemperature)
    TextView labelTemperature;
    @BindView(R.id.brightness)
    TextView labelBrightness;
    @BindView(R.id.tv_descripe)
    TextView labelDescripe;
    @BindView(R.id.bulbSign)
    TextView bulbSignText;
    /**
     * In dimmer mode on type-0 bulbs this saves the current slider values as the custom preset; in
     * timer mode it is shown as an expand arrow and made unclickable.
     */
    @BindView(R.id.customBtn)
    ImageView customBtn;
    @BindView(R.id.customColor)
    ImageView customColor;
    @BindView(R.id.cinemaColor)
    ImageView cinemaColor;
    @BindView(R.id.readColor)
    ImageView readColor;
    @BindView(R.id.sleepColor)
    ImageView sleepColor;
    @BindView(R.id.customLayout)
    LinearLayout customLayout;
    @BindView(R.id.singleLayout)
    LinearLayout singleLayout;
    /**
     * Index of the selected pager page, 0 to 2, in the same order as fragments; every bus event
     * this screen posts is chosen from it.
     */
    private int currentIndex = 0;
    /**
     * Takes a fraction from 0 to 1 and returns a colour between the yellow resource and white; the
     * swatches and mColor both go through it.
     */
    private LinearGradientUtil mColorPickGradient; //可调色取色器
    @BindView(R.id.view_pager_main)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout_main)
    TabLayout mTabLayout;
    /**
     * Alarm, count-down and anti-theft fragments in that order, so list index equals pager
     * position and currentIndex.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private int[] tabIcons;
    private List<String> titles;
    /**
     * True while the timer pages are in multi-select delete mode; it makes the top-right button
     * act as Done instead of opening the menu.
     */
    private boolean isEditMode = false;
    /**
     * Throttle timestamps in milliseconds, shared by both sliders; before == 0 only until the
     * first progress change after creation.
     */
    private long before = 0, after = 0;
    /**
     * True while a switch command is in flight and the image is rotating; it blocks further taps
     * on the image.
     */
    private boolean isPlaying = false;
    private TimerFragment mAlarmFragment;
    private CountDownFragment mCountDownFragment;
    private TimerFragment mAntiTheftFragment;
    private NotificationManager notificationManager;
    /**
     * Asks mHandler to reload the UI from DeviceCache via initState.
     */
    private final int UPDATE_DIMMER_DATA = 1;
    private final int FIRMWARE_UPGRADE_SUCCESS = 3;
    /**
     * Timeout or failure notice; arg1 carries the string resource to show after closing both
     * dialogs.
     */
    private final int HINT_MESSAGE = 4;
    /**
     * Sent 3 seconds after a slider is released to end the touch hold set in onStartTrackingTouch.
     */
    private final int SET_SEEKBAR_TOUCH_STATE = 5;
    //灯的颜色
    private int[] colornumber = {91, 123, 147, 154, 156, 165, 174, 176, 182, 179, 184, 179, 187, 198, 189, 213, 227, 236, 262, 278};//20个元素
    //颜色温度的百位档次
    private int[] gearnumber = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75, 80, 85, 90, 95};//20个元素
    /**
     * Only indexes 0 to 19 are read by countColorTemperature; the final 6500 matches the cap that
     * method applies.
     */
    private int[] sumnumber = {2700, 3091, 3205, 3343, 3488, 3635, 3791, 3956, 4123, 4296, 4466, 4641, 4813, 4991, 5120, 5390, 5584, 5802, 6018, 6282, 6500};//21个元素
    private MAlertDialog upgradeDialog;
    /**
     * Last slider progress actually sent during a drag; a change that equals it sends nothing.
     */
    private int progressafter = 0;
    /**
     * While true, device reports do not schedule a UI reload, so a cached value cannot move a
     * slider the user is holding.
     */
    private boolean seekbarTouchState = false;
    /**
     * Keeps a second upgrade prompt from opening while one is already showing.
     */
    private boolean confirmUpgradeDialogShow = false;
    /**
     * Colour of the temperature slider's last position, used to fill the custom swatch when add()
     * ends; if it is still 0, white is used.
     */
    private int mColor;
    /**
     * Highest upgrade progress accepted so far; reports below it are ignored.
     */
    private int currentProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        deviceDao = new DeviceDao();
        recordDao = new PushRecordDao();
        ps = new PreferenceUtil(this);
        if (null == notificationManager) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The device must be read before initview, and the gradient built before it, because
        // initview reads both the bulb levels and the swatch colours.
        handleParam();
        mColorPickGradient = new LinearGradientUtil(getResources().getColor(R.color.color_seekbar_yellow), Color.WHITE);
        initview();
        // Registration comes last so bus events never reach a half-built screen; onDestroy undoes
        // it.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            currentIndex = savedInstanceState.getInt("currentIndex");
            timerVisible = savedInstanceState.getBoolean("timerVisible");
        }
        // onPageSelected collapses the dimmer and re-queries the page; it runs before super so the
        // restored index is already set, and since position equals currentIndex on page 0 no edit
        // exit is posted.
        if (timerVisible) {
            this.onPageSelected(currentIndex);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
        // Saved as the inverse of dimmer visibility, so true means the timer area was open.
        outState.putBoolean("timerVisible", dimmerLayout.getVisibility() != View.VISIBLE);
    }

    @Subscribe
    public void subscribeEvent(EnterTimerEditEvent event) {
        // State 1 turns edit mode on and any other state turns it off; this also catches the
        // state-0 events exitEditMode posts, which is how Done restores the menu icon.
        if (event.getState() == 1) {
            isEditMode = true;
            deleteLayout.setVisibility(View.VISIBLE);
            setRightGone();
            setRightText(R.string.label_done);
            // Keeps the select-all box in step with the fragment's current selection.
            checkBox.setChecked(event.isSelectAll());
        } else {
            isEditMode = false;
            deleteLayout.setVisibility(View.GONE);
            setRightGone();
            setRightDrawable(R.drawable.icon_more_black);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_bulb_detail);
    }

    @Override
    public void onRightClick() {
        // Only the flag is cleared here; the delete bar and icon are reset when the posted state-0
        // event comes back through subscribeEvent.
        if (isEditMode) {
            isEditMode = false;
            exitEditMode();
        } else {
            showTopRightPopMenu();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners stay registered only while resumed and are removed in onPause, so reports
        // arriving in the background do not touch the UI.
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().registerGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
        // Reloads the bulb from DeviceCache; if the device is gone, initState finishes the
        // activity.
        initState();
        // In timer mode the current page's list is fetched again, since entries may have changed
        // while the screen was away.
        if (dimmerLayout.getVisibility() == View.GONE) {
            queryTimerAction();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
        UIListenerMananger.getInstance().unRegisterGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(this);
    }

    private void handleParam() {
        // The same "obj" key is used to hand the device to each timer fragment.
        device = getIntent().getParcelableExtra("obj");
    }


    /**
     * 计算色温值
     * 灯的每档数量
     * colornumber[20];{91,123,147,154,156,165,174,176,182,179,184,179,187,198,189,213,227,236,262,278}
     * 颜色温度的百位档次
     * gearnumber[20];{0,5,10,15,20,25,30,35,40,45,50,55,60,65,70,75,80,85,90,95}//总档数，0开始
     * 颜色温度的百位总数
     * sumnumber[21];{2700, 3091, 3205, 3343, 3488, 3635, 3791, 3956, 4123, 4296, 4466, 4641, 4813, 4991, 5120, 5390,5584,5802,6018,6282,6500}
     *
     * @param progress 是App中获取到seekbar的当前档数值(0-100每经过一档自加1)
     * @return 返回值是终端能识别的色温值
     */
    private int countColorTemperature(int progress) {
        int temp1 = sumnumber[0];
        // Each block of 5 slider steps is one gear; step 100 would be gear 20, past the 20-entry
        // tables, so it is clamped to 19.
        int index = progress / 5;
        if (index == 20)//最后一档是20,会取到colornumber数组的第20位,超出范围
            index = 19;
        // Integer division drops the remainder of colornumber/5. Example: progress 37 gives index
        // 7, (37-35)*(176/5) = 2*35 = 70, and 3956+70 = 4026.
        int temp2 = (progress - gearnumber[index]) * (colornumber[index] / 5);
        temp1 = sumnumber[index] + temp2;
        // Example: progress 100 gives index 19 and 6282 + 5*(278/5) = 6282 + 275 = 6557, which is
        // capped to 6500; progress 0 gives 2700.
        if (temp1 > 6500) temp1 = 6500;
        // Rounds down to a multiple of 50, so 4026 becomes 4000.
        temp1 = temp1 / 50 * 50;
        return temp1;
    }

    private void initBulbUI() {
        LinearLayout.LayoutParams tempratureLayoutParam = (LinearLayout.LayoutParams) tempratureLayout.getLayoutParams();
        LinearLayout.LayoutParams brightnessLayoutParam = (LinearLayout.LayoutParams) brightnessLayout.getLayoutParams();
        // Type 0 shows both sliders and the preset row with weight 1.2 each; types 1 and 2 hide
        // the temperature slider, give brightness weight 2.4 and show a fixed kelvin label
        // instead.
        switch (device.getChildType()) {
            case 0:
                labelDescripe.setText(getString(R.string.label_color_temprature));
                customBtn.setVisibility(View.VISIBLE);
                tempratureLayout.setVisibility(View.VISIBLE);
                customLayout.setVisibility(View.VISIBLE);
                tempratureLayoutParam.weight = 1.2f;
                tempratureLayout.setLayoutParams(tempratureLayoutParam);
                brightnessLayoutParam.weight = 1.2f;
                brightnessLayout.setLayoutParams(brightnessLayoutParam);
                brightnessSpace.setVisibility(View.GONE);
                singleLayout.setVisibility(View.GONE);
                // Types 1 and 2 do not set progress here; initview sets both sliders right after
                // this call in every case.
                mColorPicker.setProgress(device.getBulbTempLevel());
                mBrightnessPicker.setProgress(device.getBulbBrightness());
                break;
            case 1:  //BulbTypeSingleBrightness
                labelDescripe.setText(getString(R.string.label_brightness));
                customBtn.setVisibility(View.GONE);
                customLayout.setVisibility(View.INVISIBLE);
                tempratureLayout.setVisibility(View.GONE);
                brightnessLayoutParam.weight = 2.4f;
                brightnessLayout.setLayoutParams(brightnessLayoutParam);
                brightnessSpace.setVisibility(View.VISIBLE);
                singleLayout.setVisibility(View.VISIBLE);
                bulbSignText.setText("2700K");
                break;
            case 2:
                labelDescripe.setText(getString(R.string.label_brightness));
                customBtn.setVisibility(View.GONE);
                tempratureLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.INVISIBLE);
                brightnessLayoutParam.weight = 2.4f;
                brightnessLayout.setLayoutParams(brightnessLayoutParam);
                brightnessSpace.setVisibility(View.VISIBLE);
                singleLayout.setVisibility(View.VISIBLE);
                bulbSignText.setText("5000K");
                break;
        }
    }

    private void initColorBar() {
    }

    /**
     * Fills the three preset swatches with the colours for temperature levels 20, 50 and 80 and
     * the custom swatch with the bulb's current level. With a slider maximum of 100, the reading
     * swatch uses fraction 0.2. The same levels are used by onCustomColorClicked.
     */
    private void intCustomColors() {
        //初始化读书颜色
        float radio1 = (float) 20 / mColorPicker.getMax();
        int color1 = mColorPickGradient.getColor(radio1);
        changeCustomColor(readColor, color1);
        //初始化午休颜色
        float radio2 = (float) 50 / mColorPicker.getMax();
        int color2 = mColorPickGradient.getColor(radio2);
        changeCustomColor(sleepColor, color2);
        //初始化电影颜色
        float radio3 = (float) 80 / mColorPicker.getMax();
        int color3 = mColorPickGradient.getColor(radio3);
        changeCustomColor(cinemaColor, color3);
        //初始化自定义颜色
        float radio4 = (float) device.getBulbTempLevel() / mColorPicker.getMax();
        int color4 = mColorPickGradient.getColor(radio4);
        changeCustomColor(customColor, color4);
    }


    private void initview() {
        setRightDrawable(R.drawable.icon_more_black);
        initBulbUI();
        initColorBar();
        //初始化推荐颜色
        intCustomColors();
        // Progress is set before the listeners are attached, so these initial values send no
        // command.
        mColorPicker.setProgress(device.getBulbTempLevel());
        mBrightnessPicker.setProgress(device.getBulbBrightness());

        mColorPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, programmatic ones included, while commands go
                // out only for user drags.
                int count = countColorTemperature(progress);
                labelTemperature.setText(count + "K");
                // Repeated callbacks at the last sent value are ignored entirely, colour included.
                if (progress != progressafter) {
                    if (progress > 100) {
                        progress = 100;
                    }
                    // The first change after creation only starts the clock. Example: callbacks at
                    // 0 ms, 150 ms and 260 ms send only at 260 ms, which then becomes the new
                    // start.
                    if (before == 0) {
                        before = System.currentTimeMillis();
                    } else {
                        after = System.currentTimeMillis();
                        // Sends while dragging use the resend variant (isSeekbarChange true).
                        if ((after - before) >= 200 && fromUser) {
                            device.setBulbTempLevel(seekBar.getProgress());
                            changeBulbBrightnessOrTempLevel(true);
                            before = after;
                            progressafter = progress;
                            labelTemperature.setText(count + "K");
                        }
                    }
                    // The 100 clamp above affects only this colour fraction; the level sent uses
                    // seekBar.getProgress().
                    float radio = (float) progress / mColorPicker.getMax();
                    mColor = mColorPickGradient.getColor(radio);


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels a pending hold release and a pending UI reload, so a delayed initState
                // cannot snap the slider back under the finger.
                mHandler.removeMessages(SET_SEEKBAR_TOUCH_STATE);
                mHandler.removeMessages(UPDATE_DIMMER_DATA);
                seekbarTouchState = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release always sends the final level once with the plain control call, whatever
                // the throttle skipped.
                device.setBulbTempLevel(seekBar.getProgress());
                changeBulbBrightnessOrTempLevel(false);
                // Reports keep being ignored for 3 seconds after release, leaving time for the
                // bulb to apply the new level.
                mHandler.sendEmptyMessageDelayed(SET_SEEKBAR_TOUCH_STATE, 3000);
            }
        });

        mBrightnessPicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At 0 the label keeps its previous text.
                if (progress > 0) {
                    labelBrightness.setText(progress + "%");
                }

                // Uses the same shared throttle fields as the temperature slider.
                if (progress != progressafter) {
                    if (before == 0) {
                        before = System.currentTimeMillis();
                    } else {
                        after = System.currentTimeMillis();
                        if ((after - before) >= 200 && fromUser) {
                            device.setBulbBrightness(seekBar.getProgress());
                            changeBulbBrightnessOrTempLevel(true);
                            before = after;
                            progressafter = progress;
                            labelBrightness.setText(progress + "%");
                        }
                    }
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(SET_SEEKBAR_TOUCH_STATE);
                mHandler.removeMessages(UPDATE_DIMMER_DATA);
                seekbarTouchState = true;

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is never sent below 1 on release; setProgress(1) also fires
                // onProgressChanged, not from the user, which sets the label to 1%.
                if (seekBar.getProgress() < 1) {
                    seekBar.setProgress(1);
                }
                device.setBulbBrightness(seekBar.getProgress());
                changeBulbBrightnessOrTempLevel(false);
                mHandler.sendEmptyMessageDelayed(SET_SEEKBAR_TOUCH_STATE, 3000);
            }

        });
        //以下是定时器页面配置
        initTabResouce();
        // Must follow initTabResouce, since the adapter and tab views read titles and tabIcons.
        initViewPager();
        // The add, delete and select-all controls only post bus events chosen by currentIndex; the
        // visible fragment does the work.
        addLayout.setAddOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTimerClicked();
            }
        });

        deleteLayout.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAction();
            }
        });

        deleteLayout.setCheckBoxOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxAction();
            }
        });
    }

    /**
     * Page numbers 1 and 3 match the "flag" each TimerFragment was created with; the count-down
     * page has its own event types. An index outside 0 to 2 posts nothing.
     */
    private void deleteAction() {

        if (currentIndex == 0) {
            DeleteTimerEvent event = new DeleteTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 1) {
            DeleteCountDownEvent event = new DeleteCountDownEvent();
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            DeleteTimerEvent event = new DeleteTimerEvent();
            event.setCurrentPage(3);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Broadcasts the select-all box state to the current page so it can select or clear every
     * entry.
     */
    private void checkBoxAction() {
        if (currentIndex == 0) {
            SelecteTimerEvent event = new SelecteTimerEvent();
            event.setSelected(checkBox.isChecked());
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 1) {
            SelectCountDownEvent event = new SelectCountDownEvent();
            event.setSelected(checkBox.isChecked());
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            SelecteTimerEvent event = new SelecteTimerEvent();
            event.setSelected(checkBox.isChecked());
            event.setCurrentPage(3);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Asks the current page to reload its list, used when returning to the screen in timer mode.
     */
    private void queryTimerAction() {
        if (currentIndex == 0) {
            QueryTimerEvent event = new QueryTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        } else if (currentIndex == 1) {
            QueryCountDownEvent event = new QueryCountDownEvent();
            BusProvider.getInstance().post(event);
        } else if (currentIndex == 2) {
            QueryTimerEvent event = new QueryTimerEvent();
            event.setCurrentPage(3);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Asks the current page to open its add flow.
     */
    private void addTimerClicked() {
        if (currentIndex == 0) {
            AddTimerEvent event = new AddTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 1) {
            BusProvider.getInstance().post(new AddCountDownEvent());
        }
        if (currentIndex == 2) {
            AddTimerEvent event = new AddTimerEvent();
            event.setCurrentPage(3);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Here the count-down page is addressed as page 2 inside the shared edit event, unlike the
     * other count-down events.
     */
    private void exitEditMode() {
        if (currentIndex == 0) {
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setCurrentPage(1);
            event.setState(0);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 1) {
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setCurrentPage(2);
            event.setState(0);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setCurrentPage(3);
            event.setState(0);
            BusProvider.getInstance().post(event);
        }
    }

    private void initTabResouce() {
        titles = new ArrayList<>();
        titles.add(getString(R.string.label_timer));
        titles.add(getString(R.string.label_count_down));
        titles.add(getString(R.string.label_anti_thief));

        // Icon order must match titles and the fragments list.
        tabIcons = new int[]
                {R.drawable.icon_tab_timer, R.drawable.icon_tab_countdown, R.drawable.icon_tab_anti_theft};
    }

    /**
     * All three fragments get the same device; the alarm and anti-theft pages share TimerFragment
     * and differ only by flag 1 or 3.
     */
    private void initViewPager() {
        mCountDownFragment = new CountDownFragment();
        Bundle countBundle = new Bundle();
        countBundle.putParcelable("obj", device);
        countBundle.putInt("type", 1);
        mCountDownFragment.setArguments(countBundle);

        mAlarmFragment = new TimerFragment();
        Bundle timerBundle = new Bundle();
        timerBundle.putParcelable("obj", device);
        timerBundle.putInt("flag", 1);
        timerBundle.putInt("type", 1);
        mAlarmFragment.setArguments(timerBundle);

        mAntiTheftFragment = new TimerFragment();
        Bundle antiBundle = new Bundle();
        antiBundle.putParcelable("obj", device);
        antiBundle.putInt("flag", 3);
        antiBundle.putInt("type", 1);
        mAntiTheftFragment.setArguments(antiBundle);

        // Adding order fixes each page's position.
        fragments.add(mAlarmFragment);
        fragments.add(mCountDownFragment);
        fragments.add(mAntiTheftFragment);

        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views must be
        // set after it.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(this);
        setupTabIcons();
    }

    private void setupTabIcons() {
        // Assumes exactly three tabs, one per fragment.
        mTabLayout.getTabAt(0).setCustomView(getTabView(0));
        mTabLayout.getTabAt(1).setCustomView(getTabView(1));
        mTabLayout.getTabAt(2).setCustomView(getTabView(2));
    }

    private View getTabView(int position) {
        // Inflated without a parent; the tab layout attaches it. The tag records the tab's
        // position.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_socket_detail_tab_item, null);
        view.setTag(position);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titles.get(position));
        ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
        img_title.setImageResource(tabIcons[position]);
        return view;
    }

    /**
     * Resets the image to the coloured icon because any control command here sends 255 in the same
     * slot onClick uses to switch the bulb on.
     */
    private void changeBulbBrightnessOrTempLevel(boolean isSeekbarChange) {
        deviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(this, device.getImageName(), device.getDeviceType()));
        if (isSeekbarChange) {
            // Resend variant during drags; plain call on release.
            NetLibApi.getInstance().controlBulbWithResend(device, 0, 255, device.getBulbBrightness(), device.getBulbTempLevel(), false);
        } else {
            NetLibApi.getInstance().controlBulb(device, 0, 255, device.getBulbBrightness(), device.getBulbTempLevel());
        }
    }

    /**
     * Reloads the bulb by MAC and redraws sliders, labels, image colour and switch state from it;
     * both the resume path and mHandler refreshes go through here.
     */
    private void initState() {
        // A null result means the device left the cache, and the screen then closes below.
        device = DeviceCache.getInstance().getDevice(device.getMacAddr());
        if (null != device) {
            setTitleText(device.getDeviceName());
            if (device.getChildType() == 0) {
                mColorPicker.setProgress(device.getBulbTempLevel());
                int count = countColorTemperature(device.getBulbTempLevel());
                labelTemperature.setText(count + "K");
            }
            mBrightnessPicker.setProgress(device.getBulbBrightness());
            labelBrightness.setText(device.getBulbBrightness() + "%");
            // Index 0 of the state arrays is the only one this screen reads; an off bulb is drawn
            // in greyscale.
            if (device.getOpenState()[0]) {
                deviceImage.setImageBitmap(BitmapUtil.getBitmapIcon(this, device.getImageName(), device.getDeviceType()));
            } else {
                Bitmap gray = BitmapUtil.convertGrayImage(this, device.getImageName(), device.getDeviceType());
                deviceImage.setImageBitmap(gray);
            }

            // A pending switch keeps the image unclickable and isPlaying set; otherwise any
            // rotation is stopped and taps are allowed again.
            if (device.getIsWaitForSwitch()[0]) {
                deviceImage.setClickable(false);
                isPlaying = true;
            } else {
                deviceImage.setClickable(true);
                deviceImage.clearAnimation();
                isPlaying = false;
            }
        } else {
            finish();
        }
    }

    /**
     * Spins the image with a linear rotation until initState clears it.
     */
    private void startRoteAnimation(View view) {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
        isPlaying = true;
    }

    /**
     * Cancels the system notification and marks as read each unread push record for this MAC,
     * deletes its records, removes it from the cache and unlocks it through NetLibApi.
     */
    private void deleteDevice() {
        if (device != null) {
            deviceDao.markDeviceDelete(device);
            List<PushRecord> unReadRecord = recordDao.getUnReadPushList(device.getMacAddr());
            if (unReadRecord != null) {
                for (PushRecord record : unReadRecord) {
                    notificationManager.cancel(record.getPushId());
                    recordDao.markPushRecordRead(record.getId());
                }
            }
            recordDao.deletePushRecord(device);
            DeviceCache.getInstance().removeDevice(device);
            NetLibApi.getInstance().unLockDevice(device);
            deviceDao.markDeviceDelete(device);
        }
    }

    private void showTopRightPopMenu() {
        // The popup is built once and reused; losing focus dismisses it.
        if (devicePopuWindow == null) {
            devicePopuWindow = new DevicePopuWindow(this, popupWindowClickListener, device);
            devicePopuWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        devicePopuWindow.dismiss();
                    }
                }
            });
        }
        devicePopuWindow.setFocusable(true);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Placed 180 dp left of the screen's right edge and 60 dp from the top, using absolute
        // coordinates with no gravity.
        devicePopuWindow.showAtLocation((View) this.findViewById(R.id.rootLayout), Gravity.NO_GRAVITY, dm.widthPixels - AppUtil.dip2px(this, 180), AppUtil.dip2px(this, 60));
        devicePopuWindow.update();
    }

    @OnClick({R.id.mDeviceImage, R.id.openDimmerLayout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mDeviceImage: {//开关灯
                // Taps are ignored while a switch is in flight.
                if (!isPlaying) {
                    startRoteAnimation(deviceImage);
                    // 255 switches on and 0 switches off, so the command is the opposite of the
                    // current open state.
                    int open = 255;
                    if (device.getOpenState()[0])
                        open = 0;
                    NetLibApi.getInstance().controlBulb(device, 0, open, device.getBulbBrightness(), device.getBulbTempLevel());
                    // If no matching report ends the spin earlier, the image is restored after 3
                    // seconds.
                    mHandler.sendEmptyMessageDelayed(RESTORE_BTN_STATUS, 3000);
                }
                break;
            }

            case R.id.openDimmerLayout:
                // Opening the dimmer collapses the timer area to zero height and hides the tab
                // indicator; closing does the reverse.
                if (dimmerLayout.getVisibility() == View.GONE) {
                    dimmerLayout.setVisibility(View.VISIBLE);
                    setBulbTimerLayoutVisible(false);
                    bottomSpace.setVisibility(View.VISIBLE);
                    mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
                    // Types 1 and 2 never show the save button in dimmer mode; type 0 turns it
                    // into a clickable heart.
                    if (device.getChildType() == 1 || device.getChildType() == 2) {
                        customBtn.setVisibility(View.GONE);
                    } else {
                        customBtn.setClickable(true);
                        customBtn.setImageResource(R.drawable.icon_dimmer_heart);
                    }

                } else {
                    dimmerLayout.setVisibility(View.GONE);
                    setBulbTimerLayoutVisible(true);
                    bottomSpace.setVisibility(View.GONE);
                    mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_green));
                    customBtn.setVisibility(View.VISIBLE);
                    customBtn.setClickable(false);
                    customBtn.setImageResource(R.drawable.icon_expend_down);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every message, timeouts
     * included, is handled on the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Clears the pending-switch flag on the device object, then initState redraws,
                // which also stops the rotation.
                case RESTORE_BTN_STATUS: {
                    if (device != null) {
                        boolean[] waitState = device.getIsWaitForSwitch();
                        waitState[0] = false;
                        device.setIsWaitForSwitch(waitState);
                        initState();
                    }
                    break;
                }
                // Removing after handling drops duplicates queued in the meantime, so bursts of
                // reports lead to one redraw.
                case UPDATE_DIMMER_DATA: {
                    initState();
                    removeMessages(UPDATE_DIMMER_DATA);
                    break;
                }
                // Fetches fresh device info so a later check sees the new version, closes the
                // progress dialog and reports success.
                case FIRMWARE_UPGRADE_SUCCESS: {
                    NetLibApi.getInstance().getDeviceInfo(device);
                    dismissUpgradeDialog();
                    showConfirmDialog(R.string.tip_update_firmware_success, null);
                    NetLibApi.getInstance().getDeviceInfo(device);
                    break;
                }
                // Closes whichever dialog is open and shows the text whose resource id is in arg1.
                case HINT_MESSAGE: {
                    int resId = msg.arg1;
                    dismissProgressDialog();
                    dismissUpgradeDialog();
                    showConfirmDialog(resId, null);
                    break;
                }

                // Ends the slider hold, so device reports can refresh the UI again.
                case SET_SEEKBAR_TOUCH_STATE: {
                    seekbarTouchState = false;
                    removeMessages(SET_SEEKBAR_TOUCH_STATE);
                    break;
                }
            }
        }
    };

    @Override
    public void notifyDeviceData(String mac, int apiID) {
        if (device != null && device.getMacAddr().equals(mac)) {
            if (apiID == 9) {
                device = DeviceCache.getInstance().getDevice(device.getMacAddr());
                // Remove-then-send restarts the 3-second delay, so reports at 0 s and 2 s give one
                // redraw at 5 s.
                if (!seekbarTouchState) {
                    mHandler.removeMessages(UPDATE_DIMMER_DATA);
                    mHandler.sendEmptyMessageDelayed(UPDATE_DIMMER_DATA, 3000);
                }
            }
            if (apiID == 7) {
                Device notifyDevice = DeviceCache.getInstance().getDevice(device.getMacAddr());
                // During a switch, a cached copy whose temperature and brightness match the
                // current device triggers an immediate redraw and re-enables taps.
                if (isPlaying) {
                    if (notifyDevice.getBulbTempLevel() == device.getBulbTempLevel() && notifyDevice.getBulbBrightness() == device.getBulbBrightness()) {
                        mHandler.removeMessages(UPDATE_DIMMER_DATA);
                        mHandler.sendEmptyMessage(UPDATE_DIMMER_DATA);
                        isPlaying = false;
                    }
                }
            }
        }
    }

    private void getFirmwareVersion() {
        if (!isFinishing()) {
            showProgressDialog(R.string.tip_firmware_checking);
            NetLibApi.getInstance().getDeviceInfo(device);
            NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
            // Ten seconds without a version reply shows the check-timeout notice;
            // onGetFirmwareVersion cancels it.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0), 10 * 1000);
        }
    }

    @Override
    public void onGetFirmwareVersion(String mac, String latestFirmwareVersion, String firmwareUrl) {
        // Without a known current version no comparison is possible, so the pending timeout is
        // replaced by the same notice at once.
        if (StringUtil.isEmpty(device.getCurrentVersion())) {
            mHandler.removeMessages(HINT_MESSAGE);
            NetLibApi.getInstance().getDeviceInfo(device);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
        } else {
            mHandler.removeMessages(HINT_MESSAGE);
            dismissProgressDialog();
            // Versions compare part by part between the dots, numerically where both parts
            // are numbers, so "2.10" counts as newer than "2.9".
            String currentVersion = device.getCurrentVersion();
            if (SocketDetailActivity.compareVersion(currentVersion, latestFirmwareVersion) < 0) {
                showConfirmUpgradeDialog(firmwareUrl);
                mHandler.removeMessages(HINT_MESSAGE);
                // Arms a 60-second failure notice; declining the prompt cancels it, and each
                // progress report re-arms it.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0), 60 * 1000);
            } else {
                if (!isFinishing()) {
                    // The version text is appended after the resource string.
                    showConfirmDialog(getString(R.string.tip_firmware_version) + " Version:" + currentVersion, null);
                }
            }
        }
    }

    /**
     * On confirmation the reset command is sent, local records are removed and the screen closes;
     * cancelling does nothing.
     */
    private void resetFactorySetting() {
        showSelectDialog(R.string.tip_restore_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLibApi.getInstance().resetFactorySetting(device);
                deleteDevice();
                finish();
            }
        }, null);
    }

    private View.OnClickListener popupWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup closes before any action runs.
            devicePopuWindow.dismiss();
            switch (v.getId()) {
                case R.id.edit:
                    PageManager.startEditSocketAct(BulbDetailActivity.this, device, 0);
                    break;
                case R.id.push:
                    PageManager.startPushRecordAct(BulbDetailActivity.this, device.getMacAddr(), 0);
                    break;
                case R.id.firmware:
                    getFirmwareVersion();
                    break;
                case R.id.sunTimer:
                    PageManager.startSunTimerAct(BulbDetailActivity.this, device, 0);
                    break;
                case R.id.reset:
                    resetFactorySetting();
                    break;
            }
        }
    };

    @Override
    public void firmwareUpgradeSuccess(String mac, int progress) {
        if (device.getMacAddr().equals(mac)) {
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                // Only while the upgrade dialog is open; a report lower than the last one is
                // ignored, e.g. 40 then 35 leaves the bar at 40.
                if (progress >= currentProgress) {
                    mHandler.removeMessages(HINT_MESSAGE);
                    // Each accepted report pushes the failure notice another 60 seconds out, so it
                    // fires only if progress stalls.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0), 60 * 1000);
                    currentProgress = progress;
                    upgradeDialog.setProgress(progress);
                    // At 100 the failure timeout is dropped and the dialog retitled while the
                    // device restarts; success is shown 3 seconds later.
                    if (progress == 100) {
                        mHandler.removeMessages(HINT_MESSAGE);
                        NetLibApi.getInstance().getDeviceInfo(device);
                        upgradeDialog.setTitle(R.string.tip_update_firmware_restart);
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
        // A failure for this MAC replaces any pending timeout with an immediate failure notice.
        if (device.getMacAddr().equals(mac)) {
            dismissUpgradeDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
        }
    }

    private void showConfirmUpgradeDialog(final String upgradeUrl) {
        if (!confirmUpgradeDialogShow) {
            confirmUpgradeDialogShow = true;
            // Confirming resets the progress floor to 0 before starting, so a fresh upgrade is not
            // filtered by an old run.
            showSelectDialog(R.string.tip_update, R.string.tip_update_now, R.string.label_next_conclude, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentProgress = 0;
                    confirmUpgradeDialogShow = false;
                    NetLibApi.getInstance().firmwareUpgrade(device.getMacAddr(), upgradeUrl);
                    showUpgradeDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining also drops the 60-second failure notice armed when the prompt
                    // opened.
                    confirmUpgradeDialogShow = false;
                    mHandler.removeMessages(HINT_MESSAGE);
                }
            });
        }
    }

    /**
     * Reuses an existing dialog and builds one only when none is held.
     */
    private void showUpgradeDialog() {
        if (!isFinishing()) {
            if (null == upgradeDialog) {
                upgradeDialog = new MAlertDialog(this, true);
                // Cancelling drops the reference, so the next upgrade starts with a new dialog at
                // progress 0.
                upgradeDialog.setOnCancleListener(new DialogInterface.OnCancelListener() {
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
     * Clearing the field makes the next upgrade build a fresh dialog.
     */
    private void dismissUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }


    /**
     * Draws the swatch as a filled oval with a 1-pixel grey outline.
     */
    private void changeCustomColor(ImageView view, int fillColor) {
        int strokeWidth = 1;
        int roundRadius = AppUtil.dip2px(this, 20);
        int strokeColor = this.getResources().getColor(R.color.color_gray);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        // View.setBackground exists from API 16 onward; older versions need setBackgroundDrawable.
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(gd);
        } else {
            view.setBackground(gd);
        }
    }

    @OnClick({R.id.cinemaColor, R.id.readColor, R.id.customColor, R.id.sleepColor})
    public void onCustomColorClicked(View view) {
        int customTemprature = 0;
        int customBrightness = 0;
        switch (view.getId()) {
            case R.id.cinemaColor:
                customTemprature = 80;
                customBrightness = 80;
                break;
            case R.id.customColor:
                // The custom swatch replays the levels saved for this MAC by add().
                customTemprature = ps.getBulbTempLevel(device.getMacAddr());
                customBrightness = ps.getBulbProgress(device.getMacAddr());
                break;
            case R.id.readColor:
                customTemprature = 20;
                customBrightness = 20;
                break;
            case R.id.sleepColor:
                customTemprature = 50;
                customBrightness = 50;
                break;
            default:
                break;
        }
        // These setProgress calls are not from the user, so the slider listeners send nothing; the
        // single controlBulb below carries both levels.
        mColorPicker.setProgress(customTemprature);
        mBrightnessPicker.setProgress(customBrightness);
        device.setBulbBrightness(customBrightness);
        device.setBulbTempLevel(customTemprature);
        // Always sends 255 in the on/off slot, so choosing a preset switches the bulb on.
        NetLibApi.getInstance().controlBulb(device, 0, 255, device.getBulbBrightness(), device.getBulbTempLevel());

    }


    @OnClick(R.id.customBtn)
    public void add() {
        int[] startPosition = new int[2];
        int[] endPosition = new int[2];
        customBtn.getLocationInWindow(startPosition);
        customColor.getLocationInWindow(endPosition);
        PointF startF = new PointF();
        PointF endF = new PointF();
        PointF controllF = new PointF();
        startF.x = startPosition[0];
        startF.y = startPosition[1];
        endF.x = endPosition[0];
        endF.y = endPosition[1];
        // Using the end's x and the start's y as control point makes the heart leave sideways and
        // then drop onto the swatch.
        controllF.x = endF.x;
        controllF.y = startF.y;
        final ImageView imageView = new ImageView(this);
        rootLayout.addView(imageView);
        imageView.setImageResource(R.drawable.icon_dimmer_heart);
        imageView.getLayoutParams().width = AppUtil.dip2px(this, 20);
        imageView.getLayoutParams().height = AppUtil.dip2px(this, 20);
        imageView.setVisibility(View.VISIBLE);
        imageView.setX(startF.x);
        imageView.setY(startF.y);
        // Both points are window coordinates and are applied as the heart's x and y inside
        // rootLayout.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierTypeEvaluator(controllF), startF, endF);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                imageView.setX(pointF.x);
                imageView.setY(pointF.y);
            }
        });
        ObjectAnimator objectAnimatorX = new ObjectAnimator();
        objectAnimatorX = ObjectAnimator.ofFloat(customColor, "scaleX", 0.6f, 1);
        ObjectAnimator objectAnimatorY = new ObjectAnimator();
        objectAnimatorY = ObjectAnimator.ofFloat(customColor, "scaleY", 0.6f, 1);
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        // The scale pulse starts only after the flight; setDuration gives each child 800 ms.
        set.play(objectAnimatorX).with(objectAnimatorY).after(valueAnimator);
        set.setDuration(800);
        //最好在动画结束时移除
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // White stands in while no temperature colour has been computed yet.
                if (mColor == 0) {
                    mColor = Color.WHITE;
                }
                changeCustomColor(customColor, mColor);
                // Preferences are written only when the animation ends, so the saved preset equals
                // the sliders at that moment.
                ps.setBulbProgress(device.getMacAddr(), mBrightnessPicker.getProgress());
                ps.setBulbTempLevel(device.getMacAddr(), mColorPicker.getProgress());
                rootLayout.removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();
    }

    //以下实现ViewPager 监听
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        dimmerLayout.setVisibility(View.GONE);
        setBulbTimerLayoutVisible(true);
        bottomSpace.setVisibility(View.GONE);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_green));
        customBtn.setClickable(false);
        customBtn.setImageResource(R.drawable.icon_expend_down);
        operateLayout.setVisibility(View.VISIBLE);

        // For these two device types, position 0 hides the add/delete bar and positions 1 and 2
        // query the timer and count-down lists.
        if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
            if (position == 0) {
                operateLayout.setVisibility(View.GONE);
            } else if (position == 1) {
                addLabel.setText(R.string.label_add_timer);
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            } else if (position == 2) {
                addLabel.setText(R.string.label_add_count_down);
                QueryCountDownEvent event = new QueryCountDownEvent();
                BusProvider.getInstance().post(event);
            }

        } else {
            // Other types map position 0, 1 and 2 to alarm page 1, count-down and anti-theft page
            // 3.
            if (position == 0) {

                addLabel.setText(R.string.label_add_timer);
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            } else if (position == 1) {
                addLabel.setText(R.string.label_add_count_down);
                QueryCountDownEvent event = new QueryCountDownEvent();
                BusProvider.getInstance().post(event);
            } else if (position == 2) {
                addLabel.setText(R.string.label_add_anti_thief);
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(3);

                BusProvider.getInstance().post(event);
            }
        }


        // Staying on position 0 does not leave edit mode. exitEditMode reads currentIndex, so it
        // targets the page being left.
        if (position != 0 || currentIndex != 0) {
            exitEditMode();
        }
        // Updated last so exitEditMode above still addresses the page being left.
        currentIndex = position;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Collapses by height 0 instead of changing visibility. New params replace the old ones, so
     * any weight or margins from the layout are dropped.
     */
    private void setBulbTimerLayoutVisible(boolean visible) {
        if (visible) {
            LinearLayout.LayoutParams visibleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            bulbTimerLayout.setLayoutParams(visibleParam);
        } else {
            LinearLayout.LayoutParams goneParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            bulbTimerLayout.setLayoutParams(goneParam);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (dimmerLayout.getVisibility() == View.VISIBLE) {
            this.onPageSelected(currentIndex);
        }
    }
}
