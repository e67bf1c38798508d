/*
 * Shows one outlet of a device, chosen by the "obj" and "index" intent extras, and builds a tabbed
 * pager whose pages depend on the device type code: a dimmer or spotlight page for some types,
 * then timer, countdown and, for most types, anti-theft pages. Taps on the shared add, delete and
 * select-all bar are not handled here but posted on the Otto bus as events carrying a page number,
 * which the fragments act on. Device replies arrive through UIListenerMananger callbacks and are
 * handed to mHandler, so view updates run on the main thread, and each time the device snapshot is
 * reloaded from DeviceCache. Delayed mHandler messages drive a five-second energy poll for "DE"
 * devices, a three-second stop for the switch spinner, and watchdogs that show a timeout or
 * failure notice if firmware checks or upgrades go quiet. Listeners registered in onCreate are
 * released in onDestroy, and those registered in onResume are released in onPause.
 */
package com.rallador.rec.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.rallador.rec.bus.DimmerCustomEvent;
import com.rallador.rec.bus.DimmerCustomResult;
import com.rallador.rec.bus.EnergyRealDataEvent;
import com.rallador.rec.bus.EnterTimerEditEvent;
import com.rallador.rec.bus.QueryCountDownEvent;
import com.rallador.rec.bus.QueryTimerEvent;
import com.rallador.rec.bus.SelectCountDownEvent;
import com.rallador.rec.bus.SelecteTimerEvent;
import com.rallador.rec.custom.DevicePopuWindow;
import com.rallador.rec.db.DeviceDao;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.EnergyParameter;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.fragment.CountDownFragment;
import com.rallador.rec.fragment.DimmerFragment;
import com.rallador.rec.fragment.FragmentAdapter;
import com.rallador.rec.fragment.SpotLightFragment;
import com.rallador.rec.fragment.TimerFragment;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.CustomViewPager;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.DeviceFirmwareUpgradeUIListener;
import com.rallador.rec.ui.listener.DeviceGetFirmwareVersionUIListener;
import com.rallador.rec.ui.listener.EnergyChangeUIListener;
import com.rallador.rec.ui.listener.PIRDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;
import com.rallador.rec.ui.widget.DimmerView;
import com.rallador.rec.utils.AppUtil;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 插座详情页面
 * 
 */
public class SocketDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		DeviceDataChangeUIListener, DeviceGetFirmwareVersionUIListener, DeviceFirmwareUpgradeUIListener,
		EnergyChangeUIListener, PIRDataChangeUIListener {
	/**
	 * Request code matched in onActivityResult; only results from the dimmer settings screen are
	 * handled there.
	 */
	public final int REQUEST_CODE = 1;
	/**
	 * These constants serve as the what codes of the messages that mHandler's switch dispatches
	 * on.
	 */
	private final int CANCLE_BUTTON_WAIT_ANIMATION = 1;
	private final int RESET_FACTORY = 2;
	private final int UPDATE_DEVICE_INFO = 3;
	private final int FIRMWARE_UPGRADE_SUCCESS = 4;
	private final int HINT_MESSAGE = 5;
	/**
	 * QUERY_ENERGY drives the repeating energy poll, and SHOW_ENERGY_DATA redraws the power label
	 * when an energy callback arrives.
	 */
	private static final int QUERY_ENERGY = 6;
	private static final int SHOW_ENERGY_DATA = 7;
	private final int UPDATE_PIR_MODE = 8;
	private final int UPDATE_PIR_PANIC_MODE = 9;
	private int tabCount = 3;

	@BindView(R.id.view_pager_main)
	CustomViewPager mViewPager;
	@BindView(R.id.tab_layout_main)
	TabLayout mTabLayout;
	@BindView(R.id.customDimerView)
	DimmerView customDimerView;
	@BindView(R.id.device_image)
	CircleImageView deviceImage;
	@BindView(R.id.energy)
	TextView energyView;
	@BindView(R.id.lightState)
	TextView lightState;
	@BindView(R.id.autoClose)
	TextView autoCloseView;
	@BindView(R.id.operateLayout)
	RelativeLayout operateLayout;
	@BindView(R.id.addLayout)
	AddView addLayout;
	@BindView(R.id.deleteLayout)
	DeleteView deleteLayout;
	@BindView(R.id.addLabel)
	TextView addLabel;
	@BindView(R.id.extraLayout)
	LinearLayout extraLayout;
	@BindView(R.id.mPanic)
	CheckBox panicCheckBox;
	@BindView(R.id.mCheckBox)
	CheckBox checkBox;
	/**
	 * Scheduled in the UPDATE_DEVICE_INFO case to switch outlet 0 off after five seconds;
	 * cancelled by switchControl(false, ...) and onDestroy.
	 */
	private Timer autoCloseTimer;
	/**
	 * Working snapshot of the device, replaced from DeviceCache on resume, on PIR and energy
	 * callbacks, and in updateDeviceIcon, so local changes to an old copy are lost unless written
	 * back to the cache.
	 */
	private Device device;
	/**
	 * Outlet number from the "index" extra; it indexes the getOpenState() and getIsWaitForSwitch()
	 * arrays and is passed to every fragment and control call.
	 */
	public int pinIndex;
	/**
	 * True while the rotate animation runs on the device image; deviceImageClicked ignores taps
	 * until updateDeviceIcon sees the wait flag cleared and resets it.
	 */
	private boolean isPlaying = false;
	private MAlertDialog upgradeDialog;
	private TimerFragment mAlarmFragment;
	private CountDownFragment mCountDownFragment;
	private TimerFragment mAntiTheftFragment;
	private SpotLightFragment mSpotLightFragment;
	private DimmerFragment mDimmerFragment;
	private RelativeLayout rootLayout;
	/**
	 * Index of the visible pager page. Its meaning shifts by device type, because D8, A3 and D4
	 * put an extra page first, so timer is page 1 for them and page 0 for the others.
	 */
	private int currentIndex = 0;
	/**
	 * Set while the "update now?" dialog is open so repeated version replies do not stack a second
	 * one.
	 */
	private boolean confirmUpgradeDialogShow = false;
	/**
	 * Highest upgrade progress accepted so far; reports below it are dropped, and it is reset to 0
	 * when a new upgrade starts.
	 */
	private int currentProgress = 0;
	private DevicePopuWindow devicePopuWindow;
	private DeviceDao deviceDao;
	private PushRecordDao recordDao;
	private NotificationManager notificationManager; // Notification 管理器
	private final int AUTO_CLOSE = 10;
	/**
	 * Icon resources kept in the same order as titles, indexed by tab position in getTabView.
	 */
	private int[] tabIcons;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles;
	/**
	 * Running sum of measured tab widths built by getTabView, compared with the screen width to
	 * choose fixed or scrollable tabs.
	 */
	private float tabTotalWidth;
	/**
	 * True while a list page is in multi-select mode; onRightClick then treats the right button as
	 * "done".
	 */
	private boolean isEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// handleParam must run before initView, since every view setup step reads device and
		// pinIndex.
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		deviceDao = new DeviceDao();
		recordDao = new PushRecordDao();
		if (notificationManager == null) {
			notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		}
		// Views are set up before the listeners and bus are registered, so callbacks and events
		// that arrive find the bound views ready.
		handleParam();
		initView();
		// Energy and PIR listeners stay registered for the whole activity lifetime, unlike the
		// three in onResume, so readings keep arriving while a settings screen covers this one.
		UIListenerMananger.getInstance().registerEnergyChangeListener(this);
		UIListenerMananger.getInstance().registerPIRDataChangeListener(this);
        BusProvider.getInstance().register(this);

		// Starts the self-repeating energy poll at once; the QUERY_ENERGY case reschedules itself
		// every five seconds until onDestroy removes it.
		if ("DE".equals(device.getDeviceType())) {
			mHandler.sendEmptyMessage(QUERY_ENERGY);
		}
	}

	@Subscribe
	public void subscribeEvent(EnterTimerEditEvent event) {
		// State 1 enters edit mode: the delete bar shows and the right button reads "done". Any
		// other state hides the bar and leaves edit mode.
		if (event.getState() == 1) {
			isEditMode = true;
			deleteLayout.setVisibility(View.VISIBLE);
			setRightGone();
			setRightText(R.string.label_done);
			// The delete bar's select-all box mirrors whether the fragment currently has every
			// item selected.
			checkBox.setChecked(event.isSelectAll());
		} else {
			isEditMode = false;
			deleteLayout.setVisibility(View.GONE);
			setRightGone();
			setRightDrawable(R.drawable.icon_more_black);
		}
	}

	private void handleParam() {
		// Missing extras give outlet 0 and page 0; a missing "obj" leaves device null, and the
		// code below dereferences it.
		pinIndex = getIntent().getIntExtra("index", 0);
		device = getIntent().getParcelableExtra("obj");
		// A D4 device without spotlight info closes the screen. finish() does not return from this
		// method, so the rest of setup in onCreate still runs.
		if ("D4".equals(device.deviceType) && device.getSpotLightInfo() == null) {
			finish();
		}
		// "flag" picks the page to open on, applied at the end of initView.
		currentIndex = getIntent().getIntExtra("flag", 0);
	}

	/**
	 * Sets header and action bar visibility by device type code, wires the add and delete bar
	 * callbacks, and for D4 requests the current PIR settings, whose replies arrive later through
	 * getPIRMode and getPIRPanicMode.
	 */
	public void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		setRightDrawable(R.drawable.icon_more_black);
		initTabResouce();
		initViewPager();
		customDimerView.setVisibility(View.GONE);
		// The power label stays hidden until showEnergyData has a reading to show.
		energyView.setVisibility(View.GONE);
		// DE shows the extra row for the energy label; D4 shows it for the spotlight mode label;
		// every other type hides the row.
		if ("DE".equals(device.getDeviceType())) {
			extraLayout.setVisibility(View.VISIBLE);
			autoCloseView.setVisibility(View.GONE);
			lightState.setVisibility(View.GONE);
		} else if ("D4".equals(device.getDeviceType())) {
			extraLayout.setVisibility(View.VISIBLE);
			autoCloseView.setVisibility(View.GONE);
			lightState.setVisibility(View.VISIBLE);
		} else {
			extraLayout.setVisibility(View.GONE);
			autoCloseView.setVisibility(View.GONE);
			lightState.setVisibility(View.GONE);
		}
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
		// The add bar starts visible and the delete bar hidden; edit mode events swap them later.
		operateLayout.setVisibility(View.VISIBLE);
		deleteLayout.setVisibility(View.GONE);
		// For D8, A3 and D4 the first page is the dimmer or spotlight page, which has no add
		// action, so the bar starts hidden and onPageSelected shows it again on later pages.
		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
				|| "D4".equals(device.getDeviceType())) {
			operateLayout.setVisibility(View.GONE);
		} else {
			deleteLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
		}

		if ("D4".equals(device.getDeviceType())) {
			panicCheckBox.setVisibility(View.VISIBLE);
			// Panic mode value 1 means checked; the box is set from the snapshot first and
			// corrected when the getPIRPanicMode reply arrives.
			panicCheckBox.setChecked(device.getSpotLightPanicMode() == 1 ? true : false);
			NetLibApi.getInstance().getPIRMode(device);
			NetLibApi.getInstance().getPIRPanicMode(device);
			NetLibApi.getInstance().getPIRSensorParam(device);
		} else {
			panicCheckBox.setVisibility(View.GONE);
		}
		// The page listener is already attached, so jumping to a page other than 0 here also runs
		// onPageSelected for it.
		mViewPager.setCurrentItem(currentIndex, false);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_socket_detail);
	}

	/**
	 * While editing, the right button reads "done" and leaves edit mode; otherwise it opens the
	 * options popup.
	 */
	public void onRightClick() {
		if (isEditMode) {
            isEditMode = false;
            exitEditMode();
        } else {
			showTopRightPopMenu();
		}
	}

	/**
	 * The popup is created once with this device and reused; losing focus dismisses it, so tapping
	 * outside closes it.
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
		// Placed at an x of the screen width minus AppUtil.dip2px(this, 180) and a y of
		// AppUtil.dip2px(this, 60), measured from the root layout's top left.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		devicePopuWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.NO_GRAVITY,
				dm.widthPixels - AppUtil.dip2px(this, 180), AppUtil.dip2px(this, 60));
		devicePopuWindow.update();
	}

	
	/**
	 * ONLY FOR DE
	 */
	private void showEnergyData() {
		// Reloads the device from DeviceCache, where the energy callback leaves the latest
		// reading, before reading power.
		device = DeviceCache.getInstance().getDevice(device.getMacAddr());
		EnergyParameter energy = device.getEnergy();
		if (energy != null) {
			// String.format uses the default locale, so the decimal separator may be a comma;
			// replacing it gives a dot, for example 3.14159 formats as "3,14" in a German locale
			// and shows as "3.14".
			String energPower = String.format("%.2f", energy.getPower());
			energyView.setText(energPower.replaceAll(",", ".") + getString(R.string.unit_real_time_power));
			energyView.setVisibility(View.VISIBLE);
			// Passes the same reading on to other bus subscribers. With no reading yet, nothing is
			// posted and the label keeps its last state.
			EnergyRealDataEvent event = new EnergyRealDataEvent();
			event.setMacAddress(device.getMacAddr());
			event.setEnergy(energy);
            BusProvider.getInstance().post(event);
		}
	}

	@Subscribe
	public void subscribeEvent(DimmerCustomEvent event) {
		// The custom dimmer view replaces the whole root layout until a DimmerCustomResult event
		// swaps them back.
		customDimerView.init(this, event, device);
		rootLayout.setVisibility(View.GONE);
        customDimerView.setVisibility(View.VISIBLE);
	}

	@Subscribe
	public void subscribeEvent(DimmerCustomResult event) {
		// For childType 1 the snapshot is reloaded, so settings the custom dimmer wrote to the
		// cache are picked up.
		if (device.childType == 1) {
            device = DeviceCache.getInstance().getDevice(device.getMacAddr());
		}
        customDimerView.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds tab titles and icons in the same order initViewPager adds fragments: D8 or A3 get
	 * dimmer, timer, countdown; D4 gets spotlight, timer, countdown, anti-theft; every other type
	 * gets timer, countdown, anti-theft.
	 */
	private void initTabResouce() {
		titles = new ArrayList<String>();

		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
			titles.add(getString(R.string.label_dimmer));
		}
		if ("D4".equals(device.getDeviceType())) {
			titles.add(getString(R.string.label_spot_light_tab));
		}
		titles.add(getString(R.string.label_timer));
		titles.add(getString(R.string.label_count_down));

		// The empty branch skips the anti-theft tab for D8 and A3; every other type gets it.
		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
		} else {
			titles.add(getString(R.string.label_anti_thief));
		}

		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
			tabIcons = new int[] { R.drawable.icon_tab_dimmer, R.drawable.icon_tab_timer,
					R.drawable.icon_tab_countdown };
		} else if ("D4".equals(device.getDeviceType())) {
			tabIcons = new int[] { R.drawable.icon_tab_dimmer, R.drawable.icon_tab_timer, R.drawable.icon_tab_countdown,
					R.drawable.icon_tab_anti_theft };
		} else {
			tabIcons = new int[] { R.drawable.icon_tab_timer, R.drawable.icon_tab_countdown,
					R.drawable.icon_tab_anti_theft };
		}
	}

	/**
	 * Creates every fragment type with the same device and outlet arguments, then adds only those
	 * the device type uses, in the same order as the titles.
	 */
	private void initViewPager() {
		mDimmerFragment = new DimmerFragment();
		Bundle dimmerBundle = new Bundle();
		dimmerBundle.putParcelable("obj", device);
		dimmerBundle.putInt("index", pinIndex);
		mDimmerFragment.setArguments(dimmerBundle);

		mSpotLightFragment = new SpotLightFragment();
		Bundle spotLightBundle = new Bundle();
		spotLightBundle.putParcelable("obj", device);
		spotLightBundle.putInt("index", pinIndex);
		mSpotLightFragment.setArguments(spotLightBundle);

		mCountDownFragment = new CountDownFragment();
		Bundle countDownBundle = new Bundle();
		countDownBundle.putParcelable("obj", device);
		countDownBundle.putInt("index", pinIndex);
		mCountDownFragment.setArguments(countDownBundle);

		mAlarmFragment = new TimerFragment();
		Bundle alarmBundle = new Bundle();
		alarmBundle.putParcelable("obj", device);
		alarmBundle.putInt("index", pinIndex);
		// TimerFragment serves two pages: flag 1 makes it the timer list and flag 3 the anti-theft
		// list, matching the page numbers 1 and 3 that the bus events carry.
		alarmBundle.putInt("flag", 1);
		mAlarmFragment.setArguments(alarmBundle);

		mAntiTheftFragment = new TimerFragment();
		Bundle antiTheftBundle = new Bundle();
		antiTheftBundle.putParcelable("obj", device);
		antiTheftBundle.putInt("index", pinIndex);
		antiTheftBundle.putInt("flag", 3);
		mAntiTheftFragment.setArguments(antiTheftBundle);

		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
			fragments.add(mDimmerFragment);
		}
		if ("D4".equals(device.getDeviceType())) {
			fragments.add(mSpotLightFragment);
		}
		fragments.add(mAlarmFragment);
		fragments.add(mCountDownFragment);

		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
		} else {
			fragments.add(mAntiTheftFragment);
		}

		// 在当前页两侧各缓存2个fragment页面，避免来回切换时重复调用其生命周期方法
		mViewPager.setOffscreenPageLimit(2);
		// The adapter pairs fragments with titles by position, so both lists must have the same
		// length and order.
		FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
		mViewPager.setAdapter(mFragmentAdapter);

		mViewPager.addOnPageChangeListener(this);
		// setupWithViewPager creates one tab per adapter page, so the tabs exist when
		// setupTabIcons reads them by index.
		mTabLayout.setupWithViewPager(mViewPager);

		setupTabIcons();
	}

	/**
	 * Every device type has at least three tabs, and only D4 has a fourth. The custom views must
	 * be set before the width check, because getTabView adds each tab's width to tabTotalWidth.
	 */
	private void setupTabIcons() {
		mTabLayout.getTabAt(0).setCustomView(getTabView(0));
		mTabLayout.getTabAt(1).setCustomView(getTabView(1));
		mTabLayout.getTabAt(2).setCustomView(getTabView(2));

		if ("D4".equals(device.getDeviceType())) {
			mTabLayout.getTabAt(3).setCustomView(getTabView(3));
		}

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		
		// Tabs scroll only when their summed width is greater than the screen. For example, text
		// widths of 200, 240 and 260 px plus a 120 px padding each sum to 1080, which on a 1080 px
		// screen is not greater, so the tabs stay fixed.
		if (tabTotalWidth > widthPixels) {
			mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		} else {
			mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
			mTabLayout.setTabMode(TabLayout.MODE_FIXED);
		}
	}

	/**
	 * Inflates one tab view with no parent, fills title and icon from the lists at position, and
	 * adds its text width plus AppUtil.dip2px(this, 40) to tabTotalWidth.
	 */
	private View getTabView(int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_socket_detail_tab_item, null);
		TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setText(titles.get(position));
		ImageView img_title = (ImageView) view.findViewById(R.id.img_title);
		img_title.setImageResource(tabIcons[position]);

		float width = txt_title.getPaint().measureText(txt_title.getText().toString()) + AppUtil.dip2px(this, 40);
		tabTotalWidth = tabTotalWidth + width;
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These three listeners are paired with the unregister calls in onPause, so callbacks stop
		// while the screen is hidden.
		UIListenerMananger.getInstance().registerGetFirmwareVersionListener(this);
		UIListenerMananger.getInstance().registerFirmwareUpgradeListener(this);
		UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);

		// Reloads the device so changes made on the edit or settings screens show once this screen
		// returns.
		device = DeviceCache.getInstance().getDevice(device.getMacAddr());

		updateDeviceIcon();
		NetLibApi.getInstance().getDeviceInfo(device);
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
		// Re-queries the list on the current page, since timers may have changed while the screen
		// was hidden.
		queryTimerAction();
	}

	/**
	 * Maps the current page to a list query. D8, A3 and D4 shift the pages by one because of their
	 * first page, and only D4 and the other types have an anti-theft page, queried as page 3.
	 */
	private void queryTimerAction() {
		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
			if (currentIndex == 1) {
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            }
			if (currentIndex == 2) {
                QueryCountDownEvent event = new QueryCountDownEvent();
                BusProvider.getInstance().post(event);
            }
		} else if ("D4".equals(device.getDeviceType())) {
			if (currentIndex == 1) {
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            } else if (currentIndex == 2) {
                QueryCountDownEvent event = new QueryCountDownEvent();
                BusProvider.getInstance().post(event);
            } else if (currentIndex == 3) {
                QueryTimerEvent event = new QueryTimerEvent();
                event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
            }
		} else {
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
	}

	@Override
	protected void onPause() {
		super.onPause();
		UIListenerMananger.getInstance().unRegisterGetFirmwareVersionListener(this);
		UIListenerMananger.getInstance().unRegisterFirmwareUpgradeListener(this);
		UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Removing the pending QUERY_ENERGY message ends the poll loop, since each run schedules
        // the next one.
        mHandler.removeMessages(QUERY_ENERGY);
		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
			autoCloseTimer = null;
		}
        BusProvider.getInstance().unregister(this);
		UIListenerMananger.getInstance().unRegisterEnergyDataChangeListener(this);
		UIListenerMananger.getInstance().unRegisterPIRDataChangeListener(this);
	}

	/**
	 * Uses the same page map as queryTimerAction: the timer page posts AddTimerEvent with page 1,
	 * the countdown page posts AddCountDownEvent, and the anti-theft page posts AddTimerEvent with
	 * page 3. The first page of D8, A3 and D4 posts nothing.
	 */
	private void addTimerClicked() {
		if (currentIndex == 0) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {

			} else {
                AddTimerEvent event = new AddTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
			}
		}
		if (currentIndex == 1) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
                AddTimerEvent event = new AddTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
			} else {
                BusProvider.getInstance().post(new AddCountDownEvent());
			}
		}
		if (currentIndex == 2) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
                BusProvider.getInstance().post(new AddCountDownEvent());
			} else {
                AddTimerEvent event = new AddTimerEvent();
                event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
			}
		}
		if (currentIndex == 3) {
			if ("D4".equals(device.getDeviceType())) {
                AddTimerEvent event = new AddTimerEvent();
                event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
			}
		}
	}
	
	/**
	 * Tells the fragment on the current page to leave edit mode (state 0). Here the page number is
	 * 1 for timer, 2 for countdown and 3 for anti-theft.
	 */
	private void exitEditMode() {
		if (currentIndex == 0) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {

			} else {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(1);
				event.setState(0);
                BusProvider.getInstance().post(event);
			}
		}
		if (currentIndex == 1) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(1);
				event.setState(0);
                BusProvider.getInstance().post(event);
			} else {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(2);
				event.setState(0);
                BusProvider.getInstance().post(event);
			}
		}
		if (currentIndex == 2) {
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(2);
				event.setState(0);
                BusProvider.getInstance().post(event);
			} else {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(3);
				event.setState(0);
                BusProvider.getInstance().post(event);
			}
		}
		if (currentIndex == 3) {
			if ("D4".equals(device.getDeviceType())) {
				EnterTimerEditEvent event = new EnterTimerEditEvent();
				event.setCurrentPage(3);
				event.setState(0);
                BusProvider.getInstance().post(event);
			}
		}
	}

	/**
	 * The fragment on the current page gets the first chance to handle back, for example to leave
	 * its own edit state; the base handler runs only when onBackEvent returns false.
	 */
	public void onLeftClick() {
		switch (currentIndex) {
		case 0:
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
				super.onLeftClick();
			} else {
				if (!mAlarmFragment.onBackEvent()) {
					super.onLeftClick();
				}
			}
			break;
		case 1:
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
				if (!mAlarmFragment.onBackEvent()) {
					super.onLeftClick();
				}
			} else {
				if (!mCountDownFragment.onBackEvent()) {
					super.onLeftClick();
				}
			}
			break;
		case 2:
			if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
					|| "D4".equals(device.getDeviceType())) {
				if (!mCountDownFragment.onBackEvent()) {
					super.onLeftClick();
				}
			} else {
				if (!mAntiTheftFragment.onBackEvent()) {
					super.onLeftClick();
				}
			}
			break;
		// Only D4 has a page 3, so for other types this case does nothing.
		case 3:
			if ("D4".equals(device.getDeviceType())) {
				if (!mAntiTheftFragment.onBackEvent()) {
					super.onLeftClick();
				}
			}
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.transparent_image_view, R.id.device_image })
	public void deviceImageClicked() {
		// Taps are ignored while the spinner runs, and D4 devices are not switched from the image.
		if (isPlaying)
			return;

		if ("D4".equals(device.getDeviceType())) {
			return;
		}
		startRoteAnimation(deviceImage);
		// Passing false clears the auto-close state and cancels any pending auto-close timer
		// before switching.
		switchControl(false, device);
		// After three seconds CANCLE_BUTTON_WAIT_ANIMATION clears this outlet's wait flag and
		// redraws, so the spinner stops even if the device never replies.
		mHandler.sendEmptyMessageDelayed(CANCLE_BUTTON_WAIT_ANIMATION, 3000);
	}

	@OnClick(R.id.energy)
	public void energyLabelClicked() {
		PageManager.startEnergyMainAct(this, device);
	}
	
	@OnClick(R.id.lightState)
	public void spotLightModeClicked() {
		// Cycles the spotlight mode 0 → 1 → 2 → 0 and sends it; the label changes only the next
		// time updatePIRMode runs.
		if (device.getSpotLightMode() == 0) {
			device.setSpotLightMode(1);
		} else if (device.getSpotLightMode() == 1) {
			device.setSpotLightMode(2);
		} else if (device.getSpotLightMode() == 2) {
			device.setSpotLightMode(0);
		}
		NetLibApi.getInstance().setPIRMode(device);
	}

	@OnClick(R.id.mPanic)
	public void panicCheckBoxClicked() {
		// Any value other than 1 becomes 1. The box is then set from the model, since the click
		// has already toggled it.
		if (device.getSpotLightPanicMode() == 1) {
			device.setSpotLightPanicMode(0);
		} else {
			device.setSpotLightPanicMode(1);
		}
		panicCheckBox.setChecked(device.getSpotLightPanicMode() == 1 ? true : false);
		NetLibApi.getInstance().setPIRPanicMode(device);
	}

	/**
	 * Uses the same page map as queryTimerAction to post a delete for the selected items on the
	 * current page.
	 */
	private void deleteAction() {
		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
			if (currentIndex == 1) {
                DeleteTimerEvent event = new DeleteTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            }
			if (currentIndex == 2) {
                DeleteCountDownEvent event = new DeleteCountDownEvent();
                BusProvider.getInstance().post(event);
            }
		} else if ("D4".equals(device.getDeviceType())) {
			if (currentIndex == 1) {
                DeleteTimerEvent event = new DeleteTimerEvent();
                event.setCurrentPage(1);
                BusProvider.getInstance().post(event);
            }
			if (currentIndex == 2) {
                DeleteCountDownEvent event = new DeleteCountDownEvent();
                BusProvider.getInstance().post(event);
            }
			if (currentIndex == 3) {
                DeleteTimerEvent event = new DeleteTimerEvent();
                event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
            }
		} else {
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
	}
	
	/**
	 * Passes the select-all box state to the current page's list, using the same page map as
	 * deleteAction.
	 */
	private void checkBoxAction() {
		if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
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
		} else if ("D4".equals(device.getDeviceType())) {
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
			if (currentIndex == 3) {
				SelecteTimerEvent event = new SelecteTimerEvent();
				event.setSelected(checkBox.isChecked());
				event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
			}
		} else {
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
	}

	/**
	 * The device parameter shadows the field. The new auto-close state is stored in DeviceCache,
	 * so the next cache reload by updateDeviceIcon keeps it.
	 */
	public void switchControl(boolean autoClose, Device device) {
		device.setAutoCloseState(autoClose);
		DeviceCache.getInstance().updateDevice(device);
		if (!autoClose && autoCloseTimer != null) {
			autoCloseTimer.cancel();
			autoCloseTimer = null;
		}
		
		// Toggles the outlet: if getOpenState()[pinIndex] is true, level 0 switches it off;
		// otherwise 255 switches it on.
		int brightLevel = 0;
        if (device.getOpenState()[pinIndex]) {
            brightLevel = 0;
        } else {
        	brightLevel = 255;
        }
        // D8 and A3 also send their dimmer progress and range, D9 sends bulb brightness and colour
        // temperature level, and every other type sends only the level.
        if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
            NetLibApi.getInstance().controlDimmer(device, pinIndex,
            		brightLevel,
                    device.getDimmerProgress(), device.getDimmerMinValue(), device.getDimmerMaxValue());
        } else if ("D9".equals(device.getDeviceType())) {
			NetLibApi.getInstance().controlBulb(device, pinIndex,
            		brightLevel,
                    device.getBulbBrightness(), device.getBulbTempLevel());
		} else {
			NetLibApi.getInstance().controlDevice(device, pinIndex, brightLevel);
		}
	}

	/**
	 * After confirmation, sends the reset, removes the device locally and leaves through
	 * onLeftClick; dismissing the dialog does nothing.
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

	// show button anim
	private void startRoteAnimation(View view) {
		// Cleared again only in updateDeviceIcon, when this outlet's wait flag is false.
		isPlaying = true;
		// create animation
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		// LinearInterpolator meaning: constant speed
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		view.startAnimation(operatingAnim);
	}

	/**
	 * Created during field initialisation on the main thread, so messages run there; callbacks
	 * post here so view updates stay on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CANCLE_BUTTON_WAIT_ANIMATION:
				// Fallback for a switch that got no reply: clear this outlet's wait flag and
				// redraw, which stops the spinner.
				if (device != null) {
					boolean[] waitState = device.getIsWaitForSwitch();
					waitState[pinIndex] = false;
					device.setIsWaitForSwitch(waitState);
					updateDeviceIcon();
				}
				break;

			case UPDATE_DEVICE_INFO:
				updateDeviceIcon();
				// Only an apiID 7 report carries AUTO_CLOSE. If auto-close is on and outlet 0 is
				// open, the outlet is switched off five seconds later on the Timer's own thread,
				// and a pending timer is cancelled first so only the latest one fires.
				if (msg.arg1 == AUTO_CLOSE && device.isAutoCloseState() && device.getOpenState()[0]) {
					if (autoCloseTimer != null) {
						autoCloseTimer.cancel();
					}
					autoCloseTimer = new Timer();
					autoCloseTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							NetLibApi.getInstance().controlDevice(device, 0, 0);
						}
					}, 5000);
				}
				break;

			// Reached three seconds after a 100% progress report, while the device restarts.
			case FIRMWARE_UPGRADE_SUCCESS:
				NetLibApi.getInstance().getDeviceInfo(device);
				dismissUpgradeDialog();
				showConfirmDialog(R.string.tip_update_firmware_success, null);
				NetLibApi.getInstance().getDeviceInfo(device);
				break;

			// Used both as a watchdog and as a direct notice: the message text is in arg1, and
			// senders remove any pending one before scheduling, so only the latest deadline shows.
			case HINT_MESSAGE:
				int resId = msg.arg1;
				dismissProgressDialog();
				dismissUpgradeDialog();
				showConfirmDialog(resId, null);
				break;
			case QUERY_ENERGY: {
				// Removes any duplicate first, so there is only ever one poll loop, repeating
				// every five seconds.
				mHandler.removeMessages(QUERY_ENERGY);
				NetLibApi.getInstance().queryDeviceCurrentEnergy(device.getMacAddr());
				mHandler.sendEmptyMessageDelayed(QUERY_ENERGY, 5000);
			}
				break;
			case SHOW_ENERGY_DATA:
				showEnergyData();
				break;
			case UPDATE_PIR_MODE:
				updatePIRMode();
				break;
			case UPDATE_PIR_PANIC_MODE:
				panicCheckBox.setChecked(device.getSpotLightPanicMode() == 1 ? true : false);
				break;
			default:
				break;
			}
		}
	};

	private void deleteDevice() {
		if (device != null) {
			// Marks the device deleted in the database, clears its unread alarm notifications and
			// records, drops it from the cache, unlocks it and tells other screens through
			// DeleteDeviceEvent.
			deviceDao.markDeviceDelete(device);
			// 清除设备所有报警记录
			List<PushRecord> unReadRecord = recordDao.getUnReadPushList(device.getMacAddr());
			if (unReadRecord != null) {
				for (PushRecord record : unReadRecord) {
					// Each unread record's notification is cancelled by its push id and the record
					// is marked read before all records for the device are deleted.
					notificationManager.cancel(record.getPushId());
					recordDao.markPushRecordRead(record.getId());
				}
			}
			recordDao.deletePushRecord(device);
			DeviceCache.getInstance().removeDevice(device);
			NetLibApi.getInstance().unLockDevice(device);
			deviceDao.markDeviceDelete(device);
			DeleteDeviceEvent event = new DeleteDeviceEvent();
			event.setDevice(device);
            BusProvider.getInstance().post(event);
		}
	}

	/**
	 * Shows a progress dialog and asks for device info and the latest version; if no reply comes
	 * within ten seconds, the HINT_MESSAGE watchdog shows the timeout text.
	 */
	private void getFirmwareVersion() {
		if (isFinishing())
			return;
		showProgressDialog(R.string.tip_firmware_checking);
		NetLibApi.getInstance().getDeviceInfo(device);
		NetLibApi.getInstance().GetFirmwareVersion(device.getMacAddr());
		mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0),
				10 * 1000);
	}

	@Override
	public void notifyDeviceData(String mac, int apiID) {
		if (device == null)
			return;
		// Only reports for this device's MAC are used; apiIDs 8, 9 and 11 redraw, and 7 redraws
		// and may also start the auto-close timer.
		if (device.getMacAddr().equals(mac)) {
			if (apiID == 11 || apiID == 8 || apiID == 9) {
				mHandler.sendEmptyMessage(UPDATE_DEVICE_INFO);
			}
			if (apiID == 7) {
				mHandler.sendMessage(mHandler.obtainMessage(UPDATE_DEVICE_INFO, AUTO_CLOSE, 0));
			}
		}
	}

	@Override
	public void onGetFirmwareVersion(final String mac, String latestFirmwareVersion, final String firmwareUrl) {
		// With no current version known, the two versions cannot be compared, so the device info
		// is requested again and the timeout notice shows at once.
		if (StringUtil.isEmpty(device.getCurrentVersion())) {
			mHandler.removeMessages(HINT_MESSAGE);
			NetLibApi.getInstance().getDeviceInfo(device);
			mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_check_firmware_timeout, 0));
		} else {
			mHandler.removeMessages(HINT_MESSAGE);
			dismissProgressDialog();
			// Versions compare part by part between the dots, numerically where both parts are
			// numbers, so "1.10" counts as newer than "1.9".
			String currentVersion = device.getCurrentVersion();
			String newVersion = latestFirmwareVersion;
			// Offers the upgrade only when the device is strictly older; the 60-second watchdog
			// reports failure if no upgrade progress arrives in time.
			if (compareVersion(currentVersion, newVersion) < 0) {
				showConfirmUpgradeDialog(firmwareUrl);
				mHandler.removeMessages(HINT_MESSAGE);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0), 60 * 1000);
			} else {
				if (isFinishing())
					return;
				showConfirmDialog(getString(R.string.tip_firmware_version) + " Version:" + currentVersion, null);
			}
		}
	}

	/**
	 * Compares dotted versions part by part, treating a missing part as "0", so "1.2" equals
	 * "1.2.0" and "1.9" vs "1.10" gives -1. If either part is not a number, the two parts are
	 * compared as strings, and only the sign of the result counts, for example "2a" vs "10" gives
	 * '2' - '1' = 1.
	 */
	static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			try {
				long na = Long.parseLong(sa);
				long nb = Long.parseLong(sb);
				if (na != nb) {
					return na < nb ? -1 : 1;
				}
			} catch (NumberFormatException e) {
				int diff = sa.compareTo(sb);
				if (diff != 0) {
					return diff;
				}
			}
		}
		return 0;
	}

	@Override
	public void firmwareUpgradeSuccess(String mac, final int progress) {
		// Progress reports count only for this device and while the progress dialog is open.
		if (!device.getMacAddr().equals(mac) || upgradeDialog == null || !upgradeDialog.isShowing())
			return;
		// Out-of-order reports are dropped, for example 40 arriving after 55, so the bar never
		// moves back.
		if (progress < currentProgress)
			return;
		// Each accepted report restarts the 60-second failure watchdog, so a stalled upgrade is
		// reported a minute after its last progress.
		mHandler.removeMessages(HINT_MESSAGE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0),
				60 * 1000);
		currentProgress = progress;
		upgradeDialog.setProgress(progress);
		// At 100 the watchdog stops, the dialog shows the restart title, and
		// FIRMWARE_UPGRADE_SUCCESS follows three seconds later.
		if (progress == 100) {
			mHandler.removeMessages(HINT_MESSAGE);
			NetLibApi.getInstance().getDeviceInfo(device);
			upgradeDialog.setTitle(R.string.tip_update_firmware_restart);
			mHandler.sendEmptyMessageDelayed(FIRMWARE_UPGRADE_SUCCESS, 3 * 1000);
		}
	}

	@Override
	public void firmwareUpgrading(String mac) {

	}

	@Override
	public void firmwareUpgradeFailed(String mac) {
		if (device.getMacAddr().equals(mac)) {
			// The failure notice replaces any pending watchdog, so it shows once, right away.
			dismissUpgradeDialog();
			mHandler.removeMessages(HINT_MESSAGE);
			mHandler.sendMessage(mHandler.obtainMessage(HINT_MESSAGE, R.string.tip_update_firmware_failed, 0));
		}
	}

	private void showConfirmUpgradeDialog(final String upgradeUrl) {
		if (!confirmUpgradeDialogShow) {
			confirmUpgradeDialogShow = true;
			showSelectDialog(R.string.tip_update, R.string.tip_update_now, R.string.label_next_conclude,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starting a new upgrade resets the progress floor so its first
							// reports are accepted.
							currentProgress = 0;
							confirmUpgradeDialogShow = false;
							NetLibApi.getInstance().firmwareUpgrade(device.getMacAddr(), upgradeUrl);
							showUpgradeDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Declining cancels the upgrade-failure watchdog scheduled when the
							// dialog was offered.
							mHandler.removeMessages(HINT_MESSAGE);
							confirmUpgradeDialogShow = false;
						}
					});
		}
	}

	private void showUpgradeDialog() {
		if (isFinishing())
			return;
		// Built once per upgrade; cancelling or dismissing clears the field so the next upgrade
		// gets a new dialog that starts at 0.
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

	private void dismissUpgradeDialog() {
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// The bar is shown first and hidden again below for the first page of D8, A3 and D4.
		operateLayout.setVisibility(View.VISIBLE);
		
		// Runs while currentIndex still holds the old page, so the event reaches the fragment
		// being left; currentIndex is updated last.
		exitEditMode();
		// Sets the add label and re-queries the newly shown page, using the same page map as
		// queryTimerAction.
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
		} else if ("D4".equals(device.getDeviceType())) {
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
			} else if (position == 3) {
				addLabel.setText(R.string.label_add_anti_thief);
				QueryTimerEvent event = new QueryTimerEvent();
				event.setCurrentPage(3);
                BusProvider.getInstance().post(event);
			}
		} else {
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
		currentIndex = position;
	}
	
	private View.OnClickListener popupWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup closes before any screen is started or dialog is shown.
            devicePopuWindow.dismiss();
            switch (view.getId()) {
                case R.id.dimmer:
                    // The dimmer item opens dimmer settings for D8 or A3 and spotlight settings
                    // for D4; other types do nothing.
                    if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
                        PageManager.startDimmerSettingAct(SocketDetailActivity.this, device);
                    } else if ("D4".equals(device.getDeviceType())) {
                        PageManager.startSpotLightSettingAct(SocketDetailActivity.this, device);
                    }
                    break;
                case R.id.edit:
                    PageManager.startEditSocketAct(SocketDetailActivity.this, device, pinIndex);
                    break;
                case R.id.sunTimer:
                    PageManager.startSunTimerAct(SocketDetailActivity.this, device, pinIndex);
                    break;
                case R.id.push:
                    PageManager.startPushRecordAct(SocketDetailActivity.this, device.getMacAddr(), pinIndex);
                    break;
                case R.id.firmware:
                    getFirmwareVersion();
                    break;
                case R.id.reset:
                    resetFactorySetting();
                    break;
            }
        }
    };

	/**
	 * On back, the fragment on the pager's current item may consume the key and true is returned;
	 * otherwise, and for other keys, the base class decides.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())
						|| "D4".equals(device.getDeviceType())) {
					// mDimmerFragment is always created in initViewPager, so back on the first
					// page of D8, A3 and D4 always goes to the base handler.
					if (mDimmerFragment != null) {
						return super.onKeyDown(keyCode, event);
					}
				} else {
					if (mAlarmFragment != null) {
						if (mAlarmFragment.onBackEvent()) {
							return handled;
						}
					}
				}
				break;

			case 1:
				if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
					if (mAlarmFragment != null) {
						if (mAlarmFragment.onBackEvent()) {
							return handled;
						}
					}
				} else if ("D4".equals(device.getDeviceType())) {
					if (mAlarmFragment != null) {
						if (mAlarmFragment.onBackEvent()) {
							return handled;
						}
					}
				} else {
					if (mCountDownFragment != null) {
						if (mCountDownFragment.onBackEvent()) {
							return handled;
						}
					}
				}
				break;

			case 2:
				if ("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType())) {
					if (mCountDownFragment != null) {
						if (mCountDownFragment.onBackEvent()) {
							return handled;
						}
					}
				} else if ("D4".equals(device.getDeviceType())) {
					if (mCountDownFragment != null) {
						if (mCountDownFragment.onBackEvent()) {
							return handled;
						}
					}
				} else {
					if (mAntiTheftFragment != null) {
						if (mAntiTheftFragment.onBackEvent()) {
							return handled;
						}
					}
				}
				break;
			case 3:
				if ("D4".equals(device.getDeviceType())) {
					if (mAntiTheftFragment != null) {
						if (mAntiTheftFragment.onBackEvent()) {
							return handled;
						}
					}
				}
				break;
			default:
				break;

			}
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Drops pending firmware notices and the delayed success dialog so none appear after
		// leaving.
		mHandler.removeMessages(HINT_MESSAGE);
		mHandler.removeMessages(FIRMWARE_UPGRADE_SUCCESS);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE:
			if (data != null) {
				// Only D8 and A3 use the dimmer settings result.
				if (!("D8".equals(device.getDeviceType()) || "A3".equals(device.getDeviceType()))) {
					break;
				}
				// The cancel flag is cleared first; when "flag" is false (not saved), the fragment
				// is told the settings were cancelled and gets the device copy returned in "obj".
				mDimmerFragment.setCancelDimmerSetting(false);
				boolean isSave = data.getBooleanExtra("flag", false);
				if (!isSave) {
					mDimmerFragment.setCancelDimmerSetting(true);
					device = data.getParcelableExtra("obj");
					mDimmerFragment.setDevice(device);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void energyChange(String mac) {
		// The reading itself is read from DeviceCache by showEnergyData on the main thread.
		if (device.getMacAddr().equals(mac)) {
			mHandler.sendEmptyMessage(SHOW_ENERGY_DATA);
		}
	}

	@Override
	public void setPIRMode(String mac, int result) {
	}

	@Override
	public void getPIRMode(String mac) {
		// Reloads the device, which holds the new mode, then redraws the mode label on the main
		// thread.
		if (device.getMacAddr().equals(mac)) {
			device = DeviceCache.getInstance().getDevice(mac);
			mHandler.sendEmptyMessage(UPDATE_PIR_MODE);
		}
	}

	@Override
	public void setPIRSensorParam(String mac, int result) {
	}

	@Override
	public void getPIRSensorParam(String mac) {
	}

	@Override
	public void setPIRPanicMode(String mac, int result) {
	}

	@Override
	public void getPIRPanicMode(String mac) {
		// Reloads the device and re-sets the panic box on the main thread.
		if (device.getMacAddr().equals(mac)) {
			device = DeviceCache.getInstance().getDevice(mac);
			mHandler.sendEmptyMessage(UPDATE_PIR_PANIC_MODE);
		}
	}

	/**
	 * Only for D4: modes 0 (off) and 1 (on) lock tab taps and swiping; mode 2 (auto) unlocks both;
	 * any other value leaves the labels and locks as they are.
	 */
	private void updatePIRMode() {
		if ("D4".equals(device.getDeviceType())) {
			if (device.getSpotLightMode() == 0) {
				lightState.setText(R.string.label_OFF);
				setTabLayoutClickable(false);
				mViewPager.setIsCanScroll(false);
			} else if (device.getSpotLightMode() == 1) {
				lightState.setText(R.string.label_ON);
				setTabLayoutClickable(false);
				mViewPager.setIsCanScroll(false);
			} else if (device.getSpotLightMode() == 2) {
				lightState.setText(R.string.label_spot_light_auto);
				setTabLayoutClickable(true);
				mViewPager.setIsCanScroll(true);
			}
		}
	}

	private void setTabLayoutClickable(boolean clickable) {
		// Relies on TabLayout's first child being the strip that holds one view per tab.
		LinearLayout tabStrip = ((LinearLayout) mTabLayout.getChildAt(0));
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			View tabView = tabStrip.getChildAt(i);
			if (tabView != null) {
				tabView.setClickable(clickable);
			}
		}
	}

	/**
	 * Reloads the device from DeviceCache; if the cache has no entry, the snapshot, image and
	 * title stay as they were.
	 */
	private void updateDeviceIcon() {
		Bitmap bitmap = null;
		if (device != null) {
			Device cached = DeviceCache.getInstance().getDevice(device.getMacAddr());
			if (cached != null) {
				device = cached;
				// Outlet 1 shows the second image and name, any other outlet the first; the icon
				// is in colour only when the device is online over UDP or TCP and the outlet is
				// on, otherwise grey.
				if (pinIndex == 1) {
					if ((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[pinIndex]) {
						bitmap = BitmapUtil.getBitmapIcon(this, device.getImageName2(), device.getDeviceType());
					} else {
						bitmap = BitmapUtil.convertGrayImage(this, device.getImageName2(), device.getDeviceType());
					}
					deviceImage.setImageBitmap(bitmap);
					setTitleText(device.getDeviceName2());
				} else {
					if ((device.isUdpOnline() || device.isTcpOnline()) && device.getOpenState()[pinIndex]) {
						bitmap = BitmapUtil.getBitmapIcon(this, device.getImageName(), device.getDeviceType());
					} else {
						bitmap = BitmapUtil.convertGrayImage(this, device.getImageName(), device.getDeviceType());
					}
					deviceImage.setImageBitmap(bitmap);
					setTitleText(device.getDeviceName());
				}
				
				// While this outlet waits for a switch reply, the image spins and both the image
				// and the auto-close label stop taking clicks; otherwise clicks return and the
				// spinner stops.
				if (device.getIsWaitForSwitch()[pinIndex]) {
					deviceImage.setClickable(false);
					startRoteAnimation(deviceImage);
					autoCloseView.setClickable(false);
				} else {
					deviceImage.setClickable(true);
					isPlaying = false;
					deviceImage.clearAnimation();
					autoCloseView.setClickable(true);
				}
			}
		}
		// Runs even when the cache lookup fails, so the D4 mode label follows the snapshot.
		updatePIRMode();
	}
}
