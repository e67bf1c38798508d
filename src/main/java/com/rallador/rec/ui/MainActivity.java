/*
 * Runs the main screen: a two-page pager with tabs, a side drawer menu, a bottom popup, and an
 * edit mode shared with other components over the event bus. The popup's buttons post an
 * EnterEditEvent for the current page. This activity also subscribes to that event, and its
 * handler shows or hides the delete bar, swaps the toolbar's right action and sets isEditMode.
 * Delete, select-all, right-click and back actions then read isEditMode and currentPage to decide
 * what to post or open. Bus registration and the connectivity receiver last from onCreate to
 * onDestroy.
 */
package com.rallador.rec.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.GroupFragment;
import com.rallador.rec.HomeFragment;
import com.rallador.rec.MApplication;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.adapter.MenuAdapter;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.AddDeviceEvent;
import com.rallador.rec.bus.AddGroupEvent;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.CropImageEvent;
import com.rallador.rec.bus.DeleteEvent;
import com.rallador.rec.bus.EnterEditEvent;
import com.rallador.rec.bus.SelectAllEvent;
import com.rallador.rec.custom.CommonPopupWindow;
import com.rallador.rec.db.PushRecordDao;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.fragment.FragmentAdapter;
import com.rallador.rec.message.FCMUtils;
import com.rallador.rec.sdk.widget.CircleImageView;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.synch.ImageDownloadManager;
import com.rallador.rec.utils.BitmapUtil;
import com.rallador.rec.utils.PreferenceUtil;
import com.rallador.rec.utils.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private DrawerLayout drawer;
	@BindView(R.id.view_pager_main)
	ViewPager mViewPager;
	@BindView(R.id.tabLayout)
	SlidingTabLayout tabLayout;
	@BindView(R.id.deleteLayout)
	RelativeLayout deleteLayout;
	@BindView(R.id.mCheckBox)
	CheckBox checkBox;
	@BindView(R.id.delete)
	TextView delete;
	@BindView(R.id.logout)
	TextView logout;
	@BindView(R.id.rl_canvers)
	RelativeLayout rlCanvers;

	/**
	 * Tab labels, kept in the same order as the fragments list so that index 0 is the devices page
	 * and index 1 is the groups page.
	 */
	private List<String> titles;
	private List<Fragment> fragments;
	private CommonPopupWindow takePicWindow;
	private NetworkChangeReceiver networkChangeReceiver;
	/**
	 * Time in milliseconds of the last back press that showed the exit tip, read by onKeyDown for
	 * the double-press exit.
	 */
	private long mLastPressTime = 0;

	private TextView account;
	private CircleImageView circleHeadIcon;
	private PreferenceUtil ps = null;
	private NotificationManager notificationManager;
	private ArrayList<Device> deviceList;
	private Animation showAnim, hideAnim;

	/**
	 * Index of the selected pager page (0 or 1). Every edit, delete and select-all event carries
	 * it so that the right page can act on it.
	 */
	private int currentPage = 0;
	/**
	 * True between entering edit mode through an EnterEditEvent with state 1 or 2 and leaving it
	 * through state 0.
	 */
	private boolean isEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		ps = new PreferenceUtil(this);

		// initMenuView must run before the avatar is set below, because it is what looks up
		// circleHeadIcon.
		initView();
		initMenuView();
		registerXG(this);


		// Registered only after the views exist, because the bus subscribers write straight to
		// views such as deleteLayout and circleHeadIcon.
		BusProvider.getInstance().register(this);

		// The avatar file name is the MD5 of the stored username plus ".png". onResume builds the
		// same name.
		String imageName =StringUtil.encodeMD5(ps.getUsername())+".png";
		circleHeadIcon.setImageBitmap(BitmapUtil.getBitmapIcon(this, imageName, ""));
		ImageDownloadManager manager =new ImageDownloadManager();
		manager.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the cached device list into the bundle so that onRestoreInstanceState can put it
		// back into DeviceCache when the activity is recreated.
		deviceList = (ArrayList<Device>) DeviceCache.getInstance().getSocketList();
		outState.putParcelableArrayList("deviceList", deviceList);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		deviceList = savedInstanceState.getParcelableArrayList("deviceList");
		// Writes the restored list back into the shared cache, so other screens see the same
		// devices they saw before recreation.
		DeviceCache.getInstance().setSocketList(deviceList);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the avatar on every return to this screen, so an image saved while another
		// screen was open shows up here.
		String imageName =StringUtil.encodeMD5(ps.getUsername())+".png";
		circleHeadIcon.setImageBitmap(BitmapUtil.getBitmapIcon(this, imageName, ""));
	}

	@Subscribe
	public void subscribeEvent(CropImageEvent event) {
		// Only crop events of type 2 update the drawer avatar, and a null bitmap leaves the
		// current image in place.
		if (event.getCropType() == 2) {
			if (null != event.getBitmap()) {
				circleHeadIcon.setImageBitmap(event.getBitmap());
			}
		}
	}

	/**
	 * Shows the popup at the bottom of the root layout and fades in the rlCanvers overlay.
	 * onDismiss fades it out again.
	 */
	public void onLongPressAction() {
		takePicWindow.showAtLocation((View) findViewById(R.id.rootLayout), Gravity.BOTTOM, 0, 0);
		rlCanvers.setVisibility(View.VISIBLE);
		rlCanvers.startAnimation(showAnim);
	}

	

	@Subscribe
	public void subscribeEvent(EnterEditEvent event) {
		// State 1 enters edit mode with the delete bar shown and the checkbox synced to the
		// event's select-all flag. State 2 enters edit mode without the delete bar. Any other
		// state leaves edit mode and restores the add icon.
		if (event.getState() == 1) {
			deleteLayout.setVisibility(View.VISIBLE);
			setRightGone();
			setRightText(R.string.label_done);
			checkBox.setChecked(event.isSelectAll());
			isEditMode = true;
		} else if (event.getState() == 2) {
			setRightGone();
			setRightText(R.string.label_done);
			isEditMode = true;
		} else {
			deleteLayout.setVisibility(View.GONE);
			setRightGone();
			setRightDrawable(R.drawable.icon_add);
			isEditMode = false;
		}
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_main);
	}

	private void initMenuView() {
		account = (TextView) findViewById(R.id.account);
		account.setText(ps.getUsername());

		circleHeadIcon = (CircleImageView) findViewById(R.id.headIcon);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The toggle links the drawer to the toolbar. The menu icon is set after syncState so that
		// it replaces the indicator the toggle puts there.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mToolbar, 0, 0);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		mToolbar.setNavigationIcon(R.drawable.icon_menu);

		ListView menuList = (ListView) findViewById(R.id.navigationmenu);
		menuList.setOnItemClickListener(this);

		// The order of this array has to match the positions handled in onItemClick.
		String[] titles = getResources().getStringArray(R.array.menu_titles);
		menuList.setAdapter(new MenuAdapter(MainActivity.this, R.layout.layout_main_menu_item, titles));
	}

	public void registerXG(Context context) {
	}

	private void initView() {
		tabLayout.setVisibility(View.VISIBLE);

		setBackgroundResource(R.color.color_white);
		setRightDrawable(R.drawable.icon_add);
		
		// The receiver registered here is released in onDestroy through
		// unRegisterNetworkChangeBroacast.
		registerNetworkChangeBroacast();
		initViewPager();
		// Each popup button posts an EnterEditEvent for the current page: tv_takePic sends state 2
		// and tv_local sends state 1. The onEnterEditEvent handler then switches the UI into edit
		// mode.
		takePicWindow = new CommonPopupWindow(MainActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_takePic:

					EnterEditEvent event2 = new EnterEditEvent();
					event2.setCurrentPage(currentPage);
					event2.setState(2);
					BusProvider.getInstance().post(event2);
					break;
				case R.id.tv_local:
					EnterEditEvent event1 = new EnterEditEvent();
					event1.setCurrentPage(currentPage);
					event1.setState(1);
					BusProvider.getInstance().post(event1);
					break;
				default:
					break;
				}
			}
		});
		takePicWindow.setFirstItemLabel(R.string.label_delete);
		takePicWindow.setSecondItemLabel(R.string.label_sort);

		takePicWindow.setOnDismissListener(this);
		showAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show_anim);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hide_anim);

		// While fading in, the overlay stays visible at both the start and the end of the
		// animation.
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

		// The overlay stays visible during the fade-out and is set to GONE only when the animation
		// ends, so it does not vanish before the fade finishes.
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
	}

	@Override
	public void onDismiss() {
		rlCanvers.startAnimation(hideAnim);
	}

	private void initViewPager() {
		titles = new ArrayList<>();
		titles.add(getResources().getString(R.string.label_devices));
		titles.add(getResources().getString(R.string.label_groups));

		fragments = new ArrayList<>();
		HomeFragment homeFragment = new HomeFragment();
		// The devices page receives the activity's launch extras as its arguments.
		homeFragment.setArguments(getIntent().getExtras());
		fragments.add(homeFragment);
		fragments.add(new GroupFragment());

		// With only two pages, an offscreen limit of 1 keeps both fragments alive while the user
		// swipes between them.
		mViewPager.setOffscreenPageLimit(1);

		FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.addOnPageChangeListener(pageChangeListener);

		tabLayout.setViewPager(mViewPager);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Leaving a page in edit mode first ends edit mode. onRightClick runs before
			// currentPage is updated, so the state-0 event goes to the page being left.
			if (isEditMode) {
				onRightClick();
			}

			if (position == 0) {
				currentPage = 0;
			}
			if (position == 1) {
				currentPage = 1;
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private void registerNetworkChangeBroacast() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, filter);
	}

	private void unRegisterNetworkChangeBroacast() {
		// The null check covers a destroy that happens before initView has registered the
		// receiver.
		if (networkChangeReceiver != null) {
			unregisterReceiver(networkChangeReceiver);
		}
	}

	@Override
	public void onRightClick() {
		// In edit mode the right button acts as Done and posts state 0. Otherwise it opens the add
		// screen for the current page: the classification screen on page 0 and group settings on
		// page 1.
		if (isEditMode) {
			EnterEditEvent event = new EnterEditEvent();
			event.setCurrentPage(currentPage);
			event.setState(0);
			BusProvider.getInstance().post(event);
			isEditMode = false;
		} else {
			if (currentPage == 0) {
				PageManager.startClassficationAct(this);
			} else {
				PageManager.startGroupSettingAct(this, null);
			}
		}
	}

	@Subscribe
	public void subscribeEvent(AddDeviceEvent event) {
		PageManager.startClassficationAct(this);
	}

	@Subscribe
	public void subscribeEvent(AddGroupEvent event) {
		PageManager.startGroupSettingAct(this, null);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		drawer.closeDrawers();
		// Positions 0 to 3 open settings, an email chooser preset with the support address, about,
		// and help. Any other position only closes the drawer.
		switch (position) {
		case 0:
			PageManager.startSettingAct(this);
			break;
		case 1:
			String[] reciver = new String[] { "support@vendor.example" };
			Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
			feedbackIntent.setType("text/plain");
			feedbackIntent.putExtra(Intent.EXTRA_EMAIL, reciver);
			startActivity(Intent.createChooser(feedbackIntent, null));
			break;
		case 2:
			PageManager.startAboutAct(this);
			break;
		case 3:
			PageManager.startHelpAct(this);
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNetworkChangeBroacast();
		BusProvider.getInstance().unregister(this);
	}

	@OnClick(R.id.logout)
	public void confirmLogout() {
		final MAlertDialog ad = new MAlertDialog(this);
		ad.setTitle(getString(R.string.tip_logout));
		// Confirming dismisses the dialog before running logout. Cancelling only dismisses it.
		ad.setPositiveButton(getString(R.string.label_ok), R.drawable.dialog_ok, new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();


				logout();
			}
		});
		ad.setNegativeButton(getString(R.string.label_cancel), R.drawable.dialog_cancle, new View.OnClickListener() {
			public void onClick(View v) {
				ad.dismiss();
			}
		});
	}

	@OnClick(R.id.delete)
	public void deleteAction() {
		DeleteEvent event = new DeleteEvent();
		event.setCurrentPage(currentPage);
		BusProvider.getInstance().post(event);
	}

	@OnClick(R.id.mCheckBox)
	public void CheckBoxAction() {
		SelectAllEvent event = new SelectAllEvent();
		event.setCurrentPage(currentPage);
		// Sends the checkbox's state after the click, so select-all follows whatever the user just
		// toggled.
		event.setSelected(checkBox.isChecked());
		BusProvider.getInstance().post(event);
	}

	private void logout() {
		// Clears the saved password before moving to the login screen.
		ps.setPassword(null);

		// The notification manager is looked up once and reused on later logouts.
		if (null == notificationManager) {
			notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		}
		notificationManager.cancelAll();

		PushRecordDao recordDao = new PushRecordDao();
		List<PushRecord> unReadRecord = recordDao.getUnReadPushList();
		// Every push record still unread is marked read one by one, and a null list is skipped.
		if (unReadRecord != null) {
			for (PushRecord record : unReadRecord) {
				recordDao.markPushRecordRead(record.getId());
			}
		}

		FCMUtils.getInstance().setToken(ps.getUuid(), true);
		PageManager.logoutLoginAct(this);
	}

	/**
	 * catch back press action
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In edit mode it only ends edit mode. Otherwise two presses
		// within 2000 ms exit the app. For example, a press at 10000 ms shows the tip and records
		// the time; a press at 11500 ms (a gap of 1500) exits; a press at 12500 ms instead (a gap
		// of 2500) shows the tip again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (isEditMode) {
				EnterEditEvent event1 = new EnterEditEvent();
				event1.setCurrentPage(currentPage);
				event1.setState(0);
				BusProvider.getInstance().post(event1);
				isEditMode = false;
			} else {
				long currentTime = System.currentTimeMillis();
				if (currentTime - mLastPressTime > 2000) {
					showShortToast(R.string.tip_exit);
					mLastPressTime = currentTime;
				} else {
					MApplication.getInstance().exitApp();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls NetLibApi's setNetworkIp on every connectivity-change broadcast while the activity is
	 * alive.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetLibApi.getInstance().setNetworkIp();
		}
	}
}
