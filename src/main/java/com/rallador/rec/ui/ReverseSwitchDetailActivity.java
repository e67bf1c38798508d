/*
 * Runs the detail screen for one reverse-switch device. It has three tabs (switch control, timers,
 * countdowns) and a guided overlay that sets the switch direction and then its run time. Up and
 * down buttons send controlReverseSwitch commands on press and on release. Tab actions become Otto
 * bus events routed by currentIndex, and edit-mode changes come back on the same bus. Firmware
 * checks and upgrades rely on UIListenerMananger callbacks and on mHandler messages that act as
 * timeouts. Listeners are registered in onCreate/onResume and removed in onDestroy/onPause, so
 * callbacks only land while those registrations are active.
 */
package com.rallador.rec.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.rallador.rec.bus.DeleteDeviceEvent;
import com.rallador.rec.bus.DeleteTimerEvent;
import com.rallador.rec.bus.EnterShortCutEvent;
import com.rallador.rec.bus.EnterTimerEditEvent;
import com.rallador.rec.bus.ExitShortCutEvent;
import com.rallador.rec.bus.QueryCountDownEvent;
import com.rallador.rec.bus.QueryTimerEvent;
import com.rallador.rec.bus.SelectCountDownEvent;
import com.rallador.rec.bus.SelecteTimerEvent;
import com.rallador.rec.custom.DevicePopuWindow;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.fragment.CountDownFragment;
import com.rallador.rec.fragment.FragmentAdapter;
import com.rallador.rec.fragment.ReverseSwitchFragment;
import com.rallador.rec.fragment.TimerFragment;
import com.rallador.rec.sdk.widget.CustomViewPager;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.rec.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.rallador.rec.utils.SystemBarTintManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own page-change listener, as the touch listener for the four press-and-hold
 * buttons, and as receiver for three UIListenerMananger callbacks. The data-change callback is
 * registered from onCreate to onDestroy, while the two firmware callbacks are registered only
 * between onResume and onPause.
 */
public class ReverseSwitchDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, DeviceDataChangeUIListener,
        DeviceGetFirmwareVersionUIListener, DeviceFirmwareUpgradeUIListener, View.OnTouchListener {
    @BindView(R.id.tab_layout_main)
    TabLayout mTabLayout;
    @BindView(R.id.view_pager_main)
    CustomViewPager mViewPager;
    @BindView(R.id.downBtn)
    Button downBtn;
    @BindView(R.id.upBtn)
    Button upBtn;

    @BindView(R.id.addLayout)
    AddView addLayout;
    @BindView(R.id.addLabel)
    TextView addLabel;
    @BindView(R.id.deleteLayout)
    DeleteView deleteLayout;
    @BindView(R.id.operateLayout)
    RelativeLayout operateLayout;
    @BindView(R.id.mCheckBox)
    CheckBox checkBox;
    @BindView(R.id.guideBg)
    ImageView guideBg;
    @BindView(R.id.guideLayout)
    RelativeLayout guideLayout;
    @BindView(R.id.guideOpen)
    Button guideOpen;
    @BindView(R.id.guideClose)
    Button guideClose;
    @BindView(R.id.switchBackImage)
    ImageView switchBackImage;
    @BindView(R.id.upBtnGuide)
    Button upBtnGuide;
    @BindView(R.id.downBtnGuide)
    Button downBtnGuide;
    @BindView(R.id.leftGuideLabel)
    TextView leftGuideLabel;
    @BindView(R.id.rightGuideLabel)
    TextView rightGuideLabel;
    @BindView(R.id.leftFinger)
    ImageView leftFinger;
    @BindView(R.id.rightFinger)
    ImageView rightFinger;
    @BindView(R.id.guideConfirm)
    Button guideConfirm;
    @BindView(R.id.guideCancel)
    Button guideCancel;
    @BindView(R.id.guideImage)
    ImageView guideImage;

    private List<String> titles;
    public final int REQUEST_CODE = 1;
    private ReverseSwitchFragment mReverseFragment;
    private CountDownFragment mCountDownFragment;
    private TimerFragment mAlarmFragment;

    private Device device;
    private final int RESET_FACTORY = 2;
    private PreferenceUtil ps;
    private DeviceDao deviceDao;
    private final int FIRMWARE_UPGRADE_SUCCESS = 4;
    private MAlertDialog upgradeDialog;
    private final int HINT_MESSAGE = 5;
    private DevicePopuWindow devicePopuWindow;

    private RelativeLayout rootLayout;

    private int tabCount = 3;
    /**
     * Read from the intent extra "index". It is handed to the timer and countdown fragments and to
     * the edit, push-record and sun-timer pages.
     */
    private int pinIndex = 0;
    /**
     * Tab position: 0 is switch control, 1 is timers, 2 is countdowns, matching the order in
     * initViewPager. It starts from the intent extra "flag" and follows onPageSelected. Add,
     * delete, select and exit-edit actions are routed by it, and nothing is posted for tab 0.
     */
    private int currentIndex = 0;
    /**
     * Set when the upgrade prompt opens and cleared by either of its buttons. A second version
     * result arriving while it is set does not stack another prompt.
     */
    private boolean confirmUpgradeDialogShow = false;
    /**
     * Indexed in parallel with titles and fragments, so position n of each belongs to the same
     * tab.
     */
    private int[] tabIcons;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Guide state flags. The flow moves from settingDirection to settingDurationStep1 to
     * settingDurationStep2, each step clearing the one before, and onGuideCancelClick clears all
     * three. onTouch and onGuideDoneClick decide which guide buttons appear from these flags.
     */
    private boolean settingDirection;

    private boolean settingDurationStep1;
    private boolean settingDurationStep2;

    /**
     * While true, the right title button shows the done label, and onRightClick leaves edit mode
     * instead of opening the menu.
     */
    private boolean isEditMode = false;//是否点击编辑模式
    /**
     * Set from EnterShortCutEvent. While true, the reverse setting menu item shows a toast instead
     * of starting the guide.
     */
    private boolean isControlReverse = false;//是否是控制翻转状态

    /**
     * Running sum of tab label widths plus padding, built up by getTabView. setupTabIcons compares
     * it with the screen width.
     */
    private float tabTotalWidth = 0;

    /**
     * Progress reports lower than this value are ignored, so the dialog's bar never moves
     * backwards. It is reset to 0 when a new upgrade starts.
     */
    private int currentProgress = 0; //当前固件升级进度

    /**
     * Non-null only while downBtnGuide is being held. endCountTimer cancels it and sets it back to
     * null.
     */
    private Timer countTimer;
    /**
     * Run time written to the device when the guide finishes. showGuideStep2 seeds it from the
     * device, and startCountTimer restarts it at 0 and adds one per second while the down guide
     * button is held.
     */
    private int reverseTime = 0;

    /**
     * Order matters: views must be bound before handleParam and initView touch them, and device
     * must be read before initView and the fragments use it. The listener is registered before the
     * status requests so their replies can reach notifyDeviceData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ps = new PreferenceUtil(this);
        deviceDao = new DeviceDao();
        handleParam();
        initView();
        BusProvider.getInstance().register(this);
        UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
        NetLibApi.getInstance().getDeviceStatus(device, 0);
        NetLibApi.getInstance().getReverseSwitchDirectionException(device, 0);//一进页面就获得翻转状态是否异常
    }


    /**
     * Edit mode is entered or left through this event. State 1 shows the delete bar, swaps the
     * menu icon for a done label and mirrors the fragment's select-all state in the checkbox. Any
     * other state restores the menu icon. The event posted by exitEditMode also reaches this
     * subscriber, because the activity is registered on the same bus.
     */
    @Subscribe
    public void subscribeEvent(EnterTimerEditEvent event) {
        if (event.getState() == 1) {
            isEditMode = true;
            deleteLayout.setVisibility(View.VISIBLE);
            setRightGone();
            setRightText(R.string.label_done);
            checkBox.setChecked(event.isSelectAll());
        } else {
            isEditMode = false;
            deleteLayout.setVisibility(View.GONE);
            setRightGone();
            setRightDrawable(R.drawable.icon_more_black);
        }
    }

    /**
     * Records whether shortcut control is active; only the reverse setting menu item reads the
     * flag.
     */
    @Subscribe
    public void subscribeEvent(EnterShortCutEvent event) {
        isControlReverse = event.isControlReverse();
    }


    /**
     * Requires the intent to carry a Device under "obj", because its type is dereferenced right
     * away. "flag" picks the starting tab, defaulting to 0.
     */
    private void handleParam() {
        pinIndex = getIntent().getIntExtra("index", 0);
        device = getIntent().getParcelableExtra("obj");
        // A D4 device with no spotlight info closes the screen.
        if ("D4".equals(device.deviceType) && device.getSpotLightInfo() == null) {
            finish();
        }
        currentIndex = getIntent().getIntExtra("flag", 0);
    }


    /**
     * Touch listeners are attached to both the normal and the guide up/down buttons so that
     * onTouch can send press and release commands.
     */
    public void initView() {
        upBtn.setOnTouchListener(this);
        downBtn.setOnTouchListener(this);
        upBtnGuide.setOnTouchListener(this);
        downBtnGuide.setOnTouchListener(this);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        int actionBarHeight = tintManager.getConfig().getActionBarHeight();
        // Pushes the guide image below the action bar, adding 30 px beyond the bar height.
        RelativeLayout.LayoutParams guideImageParam = (RelativeLayout.LayoutParams) guideImage.getLayoutParams();
        guideImageParam.topMargin = actionBarHeight + 30;
        guideImage.setLayoutParams(guideImageParam);

        guideBg.setVisibility(View.GONE);
        setRightDrawable(R.drawable.icon_more_black);
        initTabResouce();
        initViewPager();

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
        operateLayout.setVisibility(View.VISIBLE);
        deleteLayout.setVisibility(View.GONE);

        // For types D8, A3 and D4 the whole add/delete bar stays hidden on every tab; other types
        // show the add button.
        if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
                || "D4".equals(device.getDeviceType())
                ) {
            operateLayout.setVisibility(View.GONE);
        } else {
            deleteLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First guide step, reached from the reverse setting menu item. Releasing the up guide button
     * then reveals the open/close choice.
     */
    public void showGuideView() {
        settingDirection = true;
        showCommonGuideView();
        leftGuideLabel.setText(R.string.label_reverse_switch_check);
    }

    /**
     * Shared layout for the direction step and duration step 1: left image, finger and label are
     * shown, while confirm, the right side and the open/close buttons are hidden until onTouch
     * reveals them.
     */
    public void showCommonGuideView() {
        guideLayout.setVisibility(View.VISIBLE);
        guideBg.setVisibility(View.VISIBLE);
        guideBg.setImageResource(R.drawable.icon_reverse_switch_left_guide);
        guideImage.setImageResource(R.drawable.icon_reverse_switch_left_guide);
        leftFinger.setVisibility(View.VISIBLE);
        leftGuideLabel.setVisibility(View.VISIBLE);
        guideConfirm.setVisibility(View.GONE);
        rightFinger.setVisibility(View.GONE);
        rightGuideLabel.setVisibility(View.GONE);
        guideOpen.setVisibility(View.GONE);
        guideClose.setVisibility(View.GONE);
    }

    /**
     * Handles the open/close choice. Open stores direction 0, close stores direction 1, and either
     * one sends command 4 with the updated device. The guide then moves on to duration step 1.
     */
    @OnClick(value = {R.id.guideOpen, R.id.guideClose})
    public void showGuideStep1(View view) {
        switch (view.getId()) {
            case R.id.guideOpen:
                device.setReverseDirection(0);
                NetLibApi.getInstance().controlReverseSwitch(device, 4);
                break;
            case R.id.guideClose:
                device.setReverseDirection(1);
                NetLibApi.getInstance().controlReverseSwitch(device, 4);
                break;
        }
        showCommonGuideView();
        // The two step labels swap sides with the direction. With direction 1 the left label shows
        // the step 2 text and the right label the step 1 text; with 0 it is the other way round.
        if (device.getReverseDirection() == 1) {
            leftGuideLabel.setText(R.string.label_reverse_switch_guide_step2);
            rightGuideLabel.setText(R.string.label_reverse_switch_guide_step1);
        } else {
            leftGuideLabel.setText(R.string.label_reverse_switch_guide_step1);
            rightGuideLabel.setText(R.string.label_reverse_switch_guide_step2);
        }
        settingDirection = false;
        settingDurationStep1 = true;
        // The cache and the bus both get the changed device so that other holders see the new
        // direction.
        DeviceCache.getInstance().updateDevice(device);
        BusProvider.getInstance().post(device);
    }

    /**
     * Second duration step: the right image, finger and label replace the left ones. Confirm stays
     * hidden until the down guide button is released.
     */
    public void showGuideStep2() {
        guideLayout.setVisibility(View.VISIBLE);
        guideBg.setVisibility(View.VISIBLE);
        guideBg.setImageResource(R.drawable.icon_reverse_switch_right_guide);
        guideImage.setImageResource(R.drawable.icon_reverse_switch_right_guide);
        leftFinger.setVisibility(View.GONE);
        leftGuideLabel.setVisibility(View.GONE);

        guideConfirm.setVisibility(View.GONE);
        rightFinger.setVisibility(View.VISIBLE);
        rightGuideLabel.setVisibility(View.VISIBLE);

        // 先判断设备是否已经设置了反转时间
        reverseTime = device.getReverseCountTime();
        // A stored time of 0 falls back to 240, so pressing done without holding the button still
        // writes a non-zero time.
        if (reverseTime == 0) {
            reverseTime = 240;
        }

        guideOpen.setVisibility(View.GONE);
        guideClose.setVisibility(View.GONE);
        settingDurationStep1 = false;
        settingDurationStep2 = true;
    }

    /**
     * Leaves the guide from any step: every step flag is cleared and the switch image goes back to
     * normal. Nothing is sent to the device.
     */
    @OnClick(value = {R.id.guideCancel})
    public void onGuideCancelClick() {
        settingDirection = false;
        settingDurationStep1 = false;
        settingDurationStep2 = false;
        guideLayout.setVisibility(View.GONE);
        guideBg.setImageResource(0);
        switchBackImage.setImageResource(R.drawable.icon_reverse_switch_normal);
        guideLayout.setVisibility(View.GONE);
    }

    /**
     * The confirm button is shared by both duration steps. In step 1 it moves to step 2; in step 2
     * it saves reverseTime, sends command 3, closes the guide and publishes the device.
     */
    @OnClick(value = {R.id.guideConfirm})
    public void onGuideDoneClick() {
        if (settingDurationStep1) {
            showGuideStep2();
        } else if (settingDurationStep2) {
            // Example: holding the down guide button for about 5.5 s gives ticks at 0, 1, 2, 3, 4
            // and 5 s, so 6 is stored here.
            device.setReverseCountTime(reverseTime);
            NetLibApi.getInstance().controlReverseSwitch(device, 3);
            guideLayout.setVisibility(View.GONE);
            guideBg.setImageResource(0);
            switchBackImage.setImageResource(R.drawable.icon_reverse_switch_normal);
            settingDurationStep2 = false;
            DeviceCache.getInstance().updateDevice(device);
            BusProvider.getInstance().post(device);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.layout_reverse_switch_detail);
    }

    /**
     * In edit mode this button is the done action. Otherwise it opens the device menu.
     */
    @Override
    public void onRightClick() {
        if (isEditMode) {
            isEditMode = false;
            exitEditMode();
        } else {
            showTopRightPopMenu();
        }
    }

    /**
     * The popup is built once and reused. Losing focus dismisses it.
     */
    private void showTopRightPopMenu() {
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
        // Placed at the screen width minus 180 dp, 60 dp from the top. Example: a 1080 px wide
        // screen at density 3 gives x = 1080 - 540 = 540 and y = 180.
        devicePopuWindow.showAtLocation((View) findViewById(R.id.rootLayout),
                Gravity.NO_GRAVITY,
                dm.widthPixels - AppUtil.dip2px(this, 180),
                AppUtil.dip2px(this, 60));
        devicePopuWindow.update();
    }

    /**
     * Dismisses the popup before acting, so the popup is gone before any dialog or new page opens.
     */
    private View.OnClickListener popupWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            devicePopuWindow.dismiss();
            switch (v.getId()) {
                case R.id.edit:
                    PageManager.startEditSocketAct(ReverseSwitchDetailActivity.this, device, pinIndex);
                    break;
                case R.id.push:
                    PageManager.startPushRecordAct(ReverseSwitchDetailActivity.this, device.getMacAddr(), pinIndex);
                    break;
                case R.id.reset:
                    resetFactorySetting();
                    break;
                case R.id.firmware:
                    getFirmwareVersion();
                    break;
                case R.id.sunTimer:
                    PageManager.startSunTimerAct(ReverseSwitchDetailActivity.this, device, pinIndex);
                    break;
                case R.id.reverseSetting:
                    if (isControlReverse) {
                        showLongToast(getString(R.string.label_reverse_switch_control));
                    } else {
                        showGuideView();
                    }
                    break;
            }
        }
    };

    /**
     * The order here sets the tab order and must match the fragment order in initViewPager:
     * switch, timer, countdown.
     */
    private void initTabResouce() {
        titles = new ArrayList<String>();
        titles.add(getString(R.string.label_reverse_switch_tab));
        titles.add(getString(R.string.label_timer));
        titles.add(getString(R.string.label_count_down));
        tabIcons = new int[]{R.drawable.icon_tab_reverse,
                R.drawable.icon_tab_timer, R.drawable.icon_tab_countdown};
    }

    /**
     * Each fragment receives the device under "obj". The timer and countdown fragments also get
     * pinIndex, and only the timer fragment gets "flag" set to 1.
     */
    private void initViewPager() {
        mReverseFragment = new ReverseSwitchFragment();
        Bundle reverseBundle = new Bundle();
        reverseBundle.putParcelable("obj", device);
        mReverseFragment.setArguments(reverseBundle);

        mCountDownFragment = new CountDownFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("obj", device);
        bundle.putInt("index", pinIndex);
        mCountDownFragment.setArguments(bundle);

        mAlarmFragment = new TimerFragment();
        Bundle alarmBundle = new Bundle();
        alarmBundle.putParcelable("obj", device);
        alarmBundle.putInt("index", pinIndex);
        alarmBundle.putInt("flag", 1);
        mAlarmFragment.setArguments(alarmBundle);

        fragments.add(mReverseFragment);
        fragments.add(mAlarmFragment);
        fragments.add(mCountDownFragment);

        // With three pages, a limit of 2 keeps every page created while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(this);
        // setupWithViewPager builds the tabs from the adapter, so they must exist before
        // setupTabIcons looks them up by position.
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabIcons();
    }

    /**
     * Swaps each tab for a custom icon-and-label view. If the summed label widths exceed the
     * screen width the tabs scroll, otherwise they are fixed.
     */
    private void setupTabIcons() {
        mTabLayout.getTabAt(0).setCustomView(getTabView(0));
        mTabLayout.getTabAt(1).setCustomView(getTabView(1));
        mTabLayout.getTabAt(2).setCustomView(getTabView(2));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;

        if (tabTotalWidth > widthPixels) {
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    /**
     * Adds the label's text width plus 40 dp to tabTotalWidth. Example: at density 3, a 150 px
     * label adds 150 + 120 = 270 px, so three such tabs total 810 px and stay fixed on a 1080 px
     * screen. It is meant to run once per tab, because the sum is never reset.
     */
    private View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_socket_detail_tab_item, null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setText(titles.get(position));
        ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
        img_title.setImageResource(tabIcons[position]);

        tabTotalWidth += txt_title.getPaint().measureText(txt_title.getText().toString()) + AppUtil.dip2px(this, 40);
        return view;
    }

    /**
     * Firmware listeners are registered here and removed in onPause, so firmware callbacks are
     * taken only while the screen is resumed. The current tab's list is re-queried and the title
     * refreshed from the device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UIListenerMananger.getInstance().registerGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
        queryTimerAction();
        setTitleText(device.getDeviceName());
    }

    /**
     * Tab 0 hides the add/delete bar; tabs 1 and 2 ask their fragment to reload through the bus.
     */
    private void queryTimerAction() {
        if (currentIndex == 0) {
            operateLayout.setVisibility(View.GONE);
        } else if (currentIndex == 1) {
            QueryTimerEvent event = new QueryTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        } else if (currentIndex == 2) {
            QueryCountDownEvent event = new QueryCountDownEvent();
            BusProvider.getInstance().post(event);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        UIListenerMananger.getInstance().unRegisterGetFirmwareVersionListener(this);
        UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(this);
    }


    /**
     * Stops any running hold timer, so its task does not keep ticking after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
        endCountTimer();
    }

    /**
     * Asks the fragment of the current tab to add an entry. Nothing happens on tab 0.
     */
    private void addTimerClicked() {
        if (currentIndex == 1) {
            AddTimerEvent event = new AddTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);

        }
        if (currentIndex == 2) {
            BusProvider.getInstance().post(new AddCountDownEvent());
        }
    }

    /**
     * Posts an exit-edit event (state 0) for the current tab's page. This activity's own
     * subscriber also receives it and resets the bottom bar and title button.
     */
    private void exitEditMode() {
        if (currentIndex == 1) {
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setCurrentPage(1);
            event.setState(0);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            EnterTimerEditEvent event = new EnterTimerEditEvent();
            event.setCurrentPage(2);
            event.setState(0);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * On the timer and countdown tabs, the fragment's onBackEvent runs first; the default
     * left-button behaviour follows only when it returns false.
     */
    @Override
    public void onLeftClick() {
        switch (currentIndex) {
            case 0:
                super.onLeftClick();
                break;
            case 1:
                if (!mAlarmFragment.onBackEvent()) {
                    super.onLeftClick();
                }
                break;
            case 2:
                if (!mCountDownFragment.onBackEvent()) {
                    super.onLeftClick();
                }
                break;

        }
    }


    /**
     * Delete and select-all only forward to the current tab's fragment. The selection itself is
     * held there.
     */
    private void deleteAction() {
        if (currentIndex == 1) {
            DeleteTimerEvent event = new DeleteTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            DeleteCountDownEvent event = new DeleteCountDownEvent();
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Passes the checkbox's state after the click as the select-all value.
     */
    private void checkBoxAction() {
        if (currentIndex == 1) {
            SelecteTimerEvent event = new SelecteTimerEvent();
            event.setSelected(checkBox.isChecked());
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        }
        if (currentIndex == 2) {
            SelectCountDownEvent event = new SelectCountDownEvent();
            event.setSelected(checkBox.isChecked());
            BusProvider.getInstance().post(event);
        }
    }


    /**
     * After confirmation, the reset command goes out first, then the local records are removed and
     * the screen closes through onLeftClick.
     */
    private void resetFactorySetting() {
        showSelectDialog(R.string.tip_restore_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLibApi.getInstance().resetFactorySetting(device);
                deleteDevice();
                onLeftClick();
            }
        }, null);
    }


    /**
     * Removes the device from the cache, unlocks it, marks it deleted in the database and
     * announces the deletion. Null device is skipped.
     */
    private void deleteDevice() {
        if (device != null) {
            DeviceCache.getInstance().removeDevice(device);
            NetLibApi.getInstance().unLockDevice(device);
            deviceDao.markDeviceDelete(device);
            DeleteDeviceEvent event = new DeleteDeviceEvent();
            event.setDevice(device);
            BusProvider.getInstance().post(event);
        }
    }

    /**
     * Requests device info (which supplies the current version) and the latest firmware version. A
     * HINT_MESSAGE is armed for 10 s, so the timeout dialog appears if onGetFirmwareVersion does
     * not cancel it first.
     */
    private void getFirmwareVersion() {
        if (!isFinishing()) {
            showProgressDialog(R.string.tip_firmware_checking);
            NetLibApi.getInstance().getDeviceInfo(device);
            NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0), 10 * 1000);
        }
    }

    /**
     * Only updates for this device's MAC with apiID 7 or 8 are acted on. The field is then
     * replaced by the cached instance so later commands use the newest state.
     */
    @Override
    public void notifyDeviceData(String mac, int apiID) {
        if (device != null && device.getMacAddr().equals(mac)) {
            if (apiID == 8 || apiID == 7) {
                device = DeviceCache.getInstance().getDevice(mac);
                // the shortcuts tab holds its own copy: it moves by the reported direction and time
                BusProvider.getInstance().post(device);
            }
        }
    }

    /**
     * Answers a firmware check. If the current version is still empty, the timeout is cancelled,
     * device info requested again, and the timeout message shown at once. Otherwise the versions
     * are compared: a negative result opens the upgrade prompt, anything else reports the current
     * version.
     */
    @Override
    public void onGetFirmwareVersion(String mac, String latestFirmwareVersion, String firmwareUrl) {
        if (StringUtil.isEmpty(device.getCurrentVersion())) {
            mHandler.removeMessages(HINT_MESSAGE);
            NetLibApi.getInstance().getDeviceInfo(device);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
        } else {
            mHandler.removeMessages(HINT_MESSAGE);
            dismissProgressDialog();
            String currentVersion = device.getCurrentVersion();
            if (SocketDetailActivity.compareVersion(currentVersion, latestFirmwareVersion) < 0) {
                showConfirmUpgradeDialog(firmwareUrl);
                mHandler.removeMessages(HINT_MESSAGE);
                // Arms a 60 s failure message while the prompt waits. Choosing later cancels it;
                // starting the upgrade leaves it running until progress reports push it back.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0), 60 * 1000);
            } else {
                if (!isFinishing()) {
                    showConfirmDialog(getString(R.string.tip_firmware_version) + " Version:" + currentVersion, null);
                }
            }
        }
    }

    @Override
    public void firmwareUpgrading(String mac) {

    }

    /**
     * Handles progress reports. Only reports for this device that arrive while the upgrade dialog
     * is showing and are not lower than the last one are used. Each accepted report pushes the 60
     * s failure timeout back.
     */
    @Override
    public void firmwareUpgradeSuccess(String mac, int progress) {
        if (device.getMacAddr().equals(mac) && upgradeDialog != null &&
                upgradeDialog.isShowing() && progress >= currentProgress) {
            mHandler.removeMessages(HINT_MESSAGE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0), 60 * 1000);
            currentProgress = progress;
            upgradeDialog.setProgress(progress);
            // At 100 the timeout is dropped, the title switches to the restart text, and
            // FIRMWARE_UPGRADE_SUCCESS follows 3 s later.
            if (progress == 100) {
                mHandler.removeMessages(HINT_MESSAGE);
                NetLibApi.getInstance().getDeviceInfo(device);
                upgradeDialog.setTitle(R.string.tip_update_firmware_restart);
                mHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_SUCCESS, 3000);
            }
        }
    }

    /**
     * Closes the progress dialog and shows the failure message right away instead of waiting for
     * the timeout.
     */
    @Override
    public void firmwareUpgradeFailed(String mac) {
        if (device.getMacAddr().equals(mac)) {
            dismissUpgradeDialog();
            mHandler.removeMessages(HINT_MESSAGE);
            mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
        }
    }

    /**
     * Shows the upgrade prompt at most once at a time. Confirming resets currentProgress to 0,
     * starts the upgrade with the given URL and opens the progress dialog.
     */
    private void showConfirmUpgradeDialog(final String upgradeUrl) {
        if (confirmUpgradeDialogShow) {
            return;
        }

        confirmUpgradeDialogShow = true;
        showSelectDialog(R.string.tip_update, R.string.tip_update_now,
                R.string.label_next_conclude,
                new View.OnClickListener() {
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
                        mHandler.removeMessages(HINT_MESSAGE);
                        confirmUpgradeDialogShow = false;
                    }
                });
    }

    /**
     * Reuses the existing progress dialog if there is one. Cancelling or dismissing it clears the
     * field, so the next upgrade builds a fresh one.
     */
    private void showUpgradeDialog() {
        if (!isFinishing()) {
            if (upgradeDialog == null) {
                upgradeDialog = new MAlertDialog(this, true);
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
     * Clears the field only when the dialog was showing.
     */
    private void dismissUpgradeDialog() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
            upgradeDialog = null;
        }
    }

    /**
     * Runs on the main thread. HINT_MESSAGE carries a string resource id in arg1 and closes the
     * progress and upgrade dialogs before showing that text, which lets the same message serve
     * every timeout and failure. FIRMWARE_UPGRADE_SUCCESS closes the upgrade dialog and reports
     * success.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIRMWARE_UPGRADE_SUCCESS:
                    NetLibApi.getInstance().getDeviceInfo(device);
                    dismissUpgradeDialog();
                    showConfirmDialog(R.string.tip_update_firmware_success, null);
                    NetLibApi.getInstance().getDeviceInfo(device);
                    break;
                case HINT_MESSAGE:
                    int messageResID = Integer.valueOf(msg.arg1);
                    dismissProgressDialog();
                    dismissUpgradeDialog();
                    showConfirmDialog(messageResID, null);
                    break;

            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * exitEditMode runs before currentIndex is updated, so the exit event goes to the page being
     * left. The newly selected page then gets its add label and a reload request.
     */
    @Override
    public void onPageSelected(int index) {
        operateLayout.setVisibility(View.VISIBLE);
        exitEditMode();
        if (index == 0) {
            operateLayout.setVisibility(View.GONE);
        } else if (index == 1) {
            addLabel.setText(R.string.label_add_timer);
            QueryTimerEvent event = new QueryTimerEvent();
            event.setCurrentPage(1);
            BusProvider.getInstance().post(event);
        } else if (index == 2) {
            addLabel.setText(R.string.label_add_count_down);
            QueryCountDownEvent event = new QueryCountDownEvent();
            BusProvider.getInstance().post(event);
        }
        currentIndex = index;
    }

    /**
     * Sends a command on press and on release: the normal buttons send 1 (up) or 2 (down) on press
     * and 0 on release, and also post ExitShortCutEvent. The guide buttons set a count time of 240
     * before each command. Returning false lets the buttons keep their own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (device.getReverseCountTime() != 0) {
            device.getReverseCountTime();
        }
        switch (v.getId()) {
            case R.id.upBtn:
                // Release is checked before press; a single event has only one action, so at most
                // one branch runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    switchBackImage.setImageResource(R.drawable.icon_reverse_switch_normal);
                    NetLibApi.getInstance().controlReverseSwitch(device, 0);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchBackImage.setImageResource(R.drawable.icon_reverse_switch_left_clicked);
                    NetLibApi.getInstance().controlReverseSwitch(device, 1);
                    BusProvider.getInstance().post(new ExitShortCutEvent());
                }

                break;
            case R.id.downBtn:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    switchBackImage.setImageResource(R.drawable.icon_reverse_switch_normal);
                    NetLibApi.getInstance().controlReverseSwitch(device, 0);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switchBackImage.setImageResource(R.drawable.icon_reverse_switch_right_clicked);
                    NetLibApi.getInstance().controlReverseSwitch(device, 2);
                    BusProvider.getInstance().post(new ExitShortCutEvent());
                }
                break;

            case R.id.upBtnGuide:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    device.setReverseCountTime(240);
                    NetLibApi.getInstance().controlReverseSwitch(device, 0);
                    // Releasing the up guide button reveals the open/close choice in the direction
                    // step, or the next-step confirm in duration step 1.
                    if (settingDirection == true) {
                        guideOpen.setVisibility(View.VISIBLE);
                        guideClose.setVisibility(View.VISIBLE);
                    }
                    if (settingDurationStep1) {
                        guideOpen.setVisibility(View.GONE);
                        guideClose.setVisibility(View.GONE);
                        guideConfirm.setText(R.string.label_reverse_switch_next_step);
                        guideConfirm.setVisibility(View.VISIBLE);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    device.setReverseCountTime(240);
                    NetLibApi.getInstance().controlReverseSwitch(device, 1);
                }
                break;

            // Holding the down guide button times the hold through startCountTimer. Release stops
            // the timer and, in duration step 2, shows the done button.
            case R.id.downBtnGuide:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endCountTimer();
                    device.setReverseCountTime(240);
                    NetLibApi.getInstance().controlReverseSwitch(device, 0);
                    if (settingDurationStep2) {
                        guideConfirm.setText(R.string.label_reverse_switch_done);
                        guideConfirm.setVisibility(View.VISIBLE);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startCountTimer();
                    device.setReverseCountTime(240);
                    NetLibApi.getInstance().controlReverseSwitch(device, 2);
                }
                // A cancelled gesture stops the timer but sends no command.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    endCountTimer();
                }
                break;
        }
        return false;
    }

    /**
     * On the timer and countdown pages, back goes to the fragment first and is consumed when
     * onBackEvent returns true. Every other case falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (mViewPager.getCurrentItem()) {
                case 0:
                    if (mReverseFragment != null) {
                        return super.onKeyDown(keyCode, event);
                    }
                    break;
                case 1:
                    if (mAlarmFragment != null && mAlarmFragment.onBackEvent()) {
                        return true;
                    }
                    break;
                case 2:
                    if (mCountDownFragment != null && mCountDownFragment.onBackEvent()) {
                        return true;
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Drops pending timeout and success messages so no dialog appears after leaving.
     */
    @Override
    public void onBackPressed() {
        mHandler.removeMessages(HINT_MESSAGE);
        mHandler.removeMessages(FIRMWARE_UPGRADE_SUCCESS);
        super.onBackPressed();
    }

    /**
     * Any previous timer is stopped first, so only one counter runs at a time. reverseTime
     * restarts at 0.
     */
    private void startCountTimer() {
        endCountTimer();
        reverseTime = 0;
        if (countTimer == null) {
            countTimer = new Timer();
        }
        // The first tick runs with no delay, then one runs each second after that.
        countTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The increment runs on the UI thread, the same thread that reads reverseTime in
                // onGuideDoneClick.
                ReverseSwitchDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reverseTime++;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Safe to call when no timer is running. It is called before each start, on release, on cancel
     * and in onDestroy.
     */
    private void endCountTimer() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

}
