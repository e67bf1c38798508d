/*
 * Shows and drives the brightness of one dimmer output of a device through a vertical seek bar,
 * up/down steps of 5 and up to three preset percentages. The device and pin come from the
 * arguments "obj" and "index", and onResume swaps in the DeviceCache instance for that MAC.
 * updateDimmerData copies that device's progress and min/max into fields, and every NetLibApi
 * control command carries those fields. While dragging, commands go out only when successive
 * progress events are at least 200 ms apart, and releasing always sends a final command plus a
 * status request. Device notifications with apiID 8 or 9 schedule a redraw 3 s later, except while
 * seekbarTouchState is true, which lasts until 3 s after a drag ends.
 */
package com.rallador.rec.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DimmerCustomEvent;
import com.rallador.rec.bus.DimmerCustomResult;
import com.rallador.rec.custom.verticalprogressbar.VerticalSeekBar;
import com.rallador.rec.entity.Device;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.PreferenceUtil;
import com.squareup.otto.Subscribe;

public class DimmerFragment extends MyFragment implements View.OnClickListener,
		DeviceDataChangeUIListener, VerticalSeekBar.SlideChangeListener {

	/**
	 * Bounds for the up/down steps and for clamping slide values; the device's own min/max are
	 * kept separately in seekbarMinProgress/seekbarMaxProgress.
	 */
	private final int SEEKBAR_MAX_PROGRESS = 100;
	private final int SEEKBAR_MIN_PROGRESS = 1;

	/**
	 * Message codes handled by mHandler.
	 */
	private final int UPDATE_DIMMER_DATA = 1;
	private final int LONG_PRESS_UP_SET_PROGRESS = 3;
	private final int LONG_PRESS_DOWN_SET_PROGRESS = 4;
	private final int SET_SEEKBAR_TOUCH_STATE = 5;

	private LinearLayout customLayout;

	// up/down button
	private LinearLayout up;
	private LinearLayout down;

	private Device device;

	// custom1/custom2/custom3
	private RadioButton tvCustom1;
	private RadioButton tvCustom2;
	private RadioButton tvCustom3;


	private VerticalSeekBar seekbar;
	private TextView progressText;
	private ImageView btnCustom;

	/**
	 * Output index on the device, sent with every status and control call; it stays 0 when no
	 * arguments are given.
	 */
	private int pinIndex = 0;

	/**
	 * Last brightness applied here; control commands send this field rather than their argument,
	 * so it must be current before each send.
	 */
	private int seekbarProgress = 0;
	private int seekbarMinProgress = 0;
	private int seekbarMaxProgress = 0;

	// 滑动过程中发送调光指令的间隔计时
	private long beforeOperateTime = 0;
	private long afterOperateTime = 0;

	// 为true时onResume不再请求设备状态
	private boolean cancelDimmerSetting = false;
	/**
	 * True from the start of a drag until the delayed SET_SEEKBAR_TOUCH_STATE message; while true,
	 * notifyDeviceData schedules no redraw.
	 */
	private boolean seekbarTouchState = false;

	private PreferenceUtil ps;

	public DimmerFragment() {
		// Required empty public constructor
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Requests fresh status for this pin whenever the hint changes, whether the page becomes
		// visible or hidden.
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ps = new PreferenceUtil(getActivity());

		if (getArguments() != null) {
			// The device must come from here or from setDevice, because initView and onResume
			// dereference it without a null check.
			device = getArguments().getParcelable("obj");
			pinIndex = getArguments().getInt("index");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_dimmer_detail, container,
                false);
		initView(view);
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		BusProvider.getInstance().register(this);
		// From here on, reads and commands use the cached instance for this MAC instead of the
		// argument copy.
		device = DeviceCache.getInstance().getDevice(device.getMacAddr());
		// Must run after onCreateView, because it writes to the seek bar.
		updateDimmerData();

		// 注册设备数据回调监听
		UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);

		// Only the status request is skipped when the flag is set; the bus and listener
		// registrations still happen.
		if (!cancelDimmerSetting) {
			NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registrations in onResume, so bus events and notifyDeviceData reach only
		// a resumed fragment.
		BusProvider.getInstance().unregister(this);
		UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(
				this);
	}

	/**
	 * Refreshes the preset labels; childType 1 reloads the device and shows its two stored
	 * presets, while other types read three presets from preferences by MAC.
	 */
	@Subscribe
	public void subscribeEvent(DimmerCustomResult event) {
		if(device.childType==1){
			device = DeviceCache.getInstance().getDevice(device.getMacAddr());
			this.tvCustom1.setText(device.getDimmerCustomPercent1() + "%");
			this.tvCustom2.setText(device.getDimmerCustomPercent2() + "%");
		}else{
			this.tvCustom1.setText(ps.getDimmerProgress1(device.getMacAddr()) + "%");
			this.tvCustom2.setText(ps.getDimmerProgress2(device.getMacAddr()) + "%");
			this.tvCustom3.setText(ps.getDimmerProgress3(device.getMacAddr()) + "%");
		}

	}

	private void initView(View view) {
		customLayout = (LinearLayout) view.findViewById(R.id.customLayout);
		up = (LinearLayout) view.findViewById(R.id.up);
		up.setOnClickListener(this);
		down = (LinearLayout) view.findViewById(R.id.down);
		down.setOnClickListener(this);
		tvCustom1 = (RadioButton) view.findViewById(R.id.dimmer_custom1);
		tvCustom1.setOnClickListener(this);
		tvCustom2 = (RadioButton) view.findViewById(R.id.dimmer_custom2);
		tvCustom2.setOnClickListener(this);
		tvCustom3 = (RadioButton) view.findViewById(R.id.dimmer_custom3);
		tvCustom3.setOnClickListener(this);
		btnCustom = (ImageView) view.findViewById(R.id.btn_custom);
		btnCustom.setOnClickListener(this);
		
		
		// childType 1 devices keep two presets on the device and hide the third button; other
		// types show three presets from preferences.
		if(device.childType==1){
			this.tvCustom1.setText(device.getDimmerCustomPercent1() + "%");
			this.tvCustom2.setText(device.getDimmerCustomPercent2() + "%");
			tvCustom3.setVisibility(View.GONE);
		}else{
			this.tvCustom1.setText(ps.getDimmerProgress1(device.getMacAddr()) + "%");
			this.tvCustom2.setText(ps.getDimmerProgress2(device.getMacAddr()) + "%");
			this.tvCustom3.setText(ps.getDimmerProgress3(device.getMacAddr()) + "%");
			tvCustom3.setVisibility(View.VISIBLE);
		}

		seekbar = (VerticalSeekBar) view.findViewById(R.id.verticalSeekBar);
		seekbar.setmInnerProgressWidth(80);
		seekbar.setOnSlideChangeListener(this);
		progressText = (TextView) view.findViewById(R.id.progressText);
	}

	private void updateDimmerData() {
		seekbarProgress = device.getDimmerProgress();
		seekbarMinProgress = device.getDimmerMinValue();
		seekbarMaxProgress = device.getDimmerMaxValue();

		seekbar.setProgress(seekbarProgress);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_custom:
				customClickAction();
				break;

			// Checks only the tapped preset, then applies its stored percentage and sends it.
			case R.id.dimmer_custom1: {
				tvCustom1.setChecked(true);
				tvCustom2.setChecked(false);
				tvCustom3.setChecked(false);
				if(device.childType==1){
					setProgressWithButton(device.getDimmerCustomPercent1());
				}else{
					setProgressWithButton(ps.getDimmerProgress1(device.getMacAddr()));
				}
				break;
			}

			case R.id.dimmer_custom2: {
				tvCustom1.setChecked(false);
				tvCustom2.setChecked(true);
				tvCustom3.setChecked(false);
				if(device.childType==1) {
					setProgressWithButton(device.getDimmerCustomPercent2());
				}else{
					setProgressWithButton(ps.getDimmerProgress2(device.getMacAddr()));
				}
				break;
			}

			case R.id.dimmer_custom3: {
				tvCustom1.setChecked(false);
				tvCustom2.setChecked(false);
				tvCustom3.setChecked(true);
				// Always reads preferences, because this button is hidden for childType 1.
				setProgressWithButton(ps.getDimmerProgress3(device.getMacAddr()));
				break;
			}
			case R.id.down: {
				btnDownClickAction();
				break;
			}
			case R.id.up: {
				btnUpClickAction();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Example: progress 97 plus 5 gives 102, which is clamped to 100; at 100 nothing is sent.
	 */
	private void btnUpClickAction() {
		if (seekbarProgress < SEEKBAR_MAX_PROGRESS) {
			int plusProgress = seekbarProgress + 5;
			plusProgress = plusProgress > SEEKBAR_MAX_PROGRESS ? SEEKBAR_MAX_PROGRESS
					: plusProgress;

			setProgressWithButton(plusProgress);
		}
	}

	/**
	 * Example: progress 3 minus 5 gives -2, which is clamped to 1; at 1 nothing is sent.
	 */
	private void btnDownClickAction() {
		if (seekbarProgress > SEEKBAR_MIN_PROGRESS) {
			int subProgress = seekbarProgress - 5;
			subProgress = subProgress < SEEKBAR_MIN_PROGRESS ? SEEKBAR_MIN_PROGRESS
					: subProgress;
			setProgressWithButton(subProgress);
		}
	}

	private void setProgressWithButton(int progress) {
		seekbar.setProgress(progress);
		// Sends the seekbarProgress field, which changes only in updateDimmerData, onProgress and
		// onStop; the status request that follows lets the device report its actual state.
		NetLibApi.getInstance().controlDimmer(device, pinIndex, 255,
                seekbarProgress, seekbarMinProgress, seekbarMaxProgress);
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
	}

	@Override
	public void notifyDeviceData(String mac, int apiID) {
		// Acts only for this device's MAC and only for apiID 8 or 9; any other ID, including 7, is
		// ignored.
		if ((device != null && device.getMacAddr().equals(mac))
				&& (apiID != 7)) {
			if (apiID == 9 || apiID == 8) {
				if (!seekbarTouchState) {
					// Removing the old message first means a burst of notifications produces one
					// redraw, 3 s after the last one.
					mHandler.removeMessages(UPDATE_DIMMER_DATA);
					mHandler.sendEmptyMessageDelayed(UPDATE_DIMMER_DATA, 3000);
				}
			}
		}
	}

	/**
	 * Posts the three preference presets and the MAC on the bus; it reads preferences even for
	 * childType 1.
	 */
	private void customClickAction() {
		DimmerCustomEvent event = new DimmerCustomEvent();
		event.setCustomProgress1(ps.getDimmerProgress1(device.getMacAddr()));
		event.setCustomProgress2(ps.getDimmerProgress2(device.getMacAddr()));
		event.setCustomProgress3(ps.getDimmerProgress3(device.getMacAddr()));
		event.setMac(device.getMacAddr());

		BusProvider.getInstance().post(event);
	}

	/**
	 * Takes effect at the next onResume only.
	 */
	public void setCancelDimmerSetting(boolean cancelDimmerSetting) {
		this.cancelDimmerSetting = cancelDimmerSetting;
	}

	/**
	 * onResume later replaces this with the cached instance that has the same MAC.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}


	/**
	 * A Handler created with no arguments is bound to the Looper of the thread that creates the
	 * fragment, so redraws and flag resets run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DIMMER_DATA:
				updateDimmerData();
				// Drops any duplicate refresh still queued.
				removeMessages(UPDATE_DIMMER_DATA);
				break;
			case LONG_PRESS_UP_SET_PROGRESS:
				btnUpClickAction();
				break;
			case LONG_PRESS_DOWN_SET_PROGRESS:
				btnDownClickAction();
				break;
			// Clearing the flag lets device notifications schedule redraws again.
			case SET_SEEKBAR_TOUCH_STATE:
				seekbarTouchState = false;
				removeMessages(SET_SEEKBAR_TOUCH_STATE);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onStart(VerticalSeekBar slideView, int progress) {
		mHandler.removeMessages(SET_SEEKBAR_TOUCH_STATE);
		mHandler.removeMessages(UPDATE_DIMMER_DATA);
		seekbarTouchState = true;
	}

	@Override
	public void onProgress(VerticalSeekBar slideView, int progress,
			boolean fromUser) {
		// Values at or below 1 are shown and sent as 1, so the slider never reports 0%.
		progress = progress <= SEEKBAR_MIN_PROGRESS ? SEEKBAR_MIN_PROGRESS : progress;
		progressText.setText(progress + "%");
		device.setDimmerProgress(progress);

		updateCustomBtnCheckState(progress);

		seekbarProgress = progress;

		// Example: events at 1000, 1150 and 1400 ms; the second is 150 ms after the first and
		// sends nothing, the third is 250 ms after the second and sends. Events that are not from
		// the user still advance the timestamps.
		if (beforeOperateTime == 0) {
			beforeOperateTime = System.currentTimeMillis();
		} else {
			afterOperateTime = System.currentTimeMillis();
			/**
			 * 距上次进度变化不少于200ms且为用户拖动时才发送调光指令
			 */
			if (afterOperateTime - beforeOperateTime >= 200) {
				if (fromUser) {
					NetLibApi.getInstance().controlDimmerWithResend(device,
							pinIndex, 255, seekbarProgress,
                            seekbarMinProgress, seekbarMaxProgress, false);
				}
			}

			beforeOperateTime = afterOperateTime;
		}

	}

	@Override
	public void onStop(VerticalSeekBar slideView, int progress) {
		// Writes the clamped value back so the bar matches what is sent.
		if (progress <= SEEKBAR_MIN_PROGRESS) {
			progress = SEEKBAR_MIN_PROGRESS;
			seekbar.setProgress(progress);
		}
		
		updateCustomBtnCheckState(progress);

		seekbarProgress = progress;
		progressText.setText(progress + "%");
		device.setDimmerProgress(progress);

		// Always sent, whatever the 200 ms gap, so the final position reaches the device even when
		// every event in the drag came too fast.
		NetLibApi.getInstance().controlDimmer(device, pinIndex, 255,
                seekbarProgress, seekbarMinProgress, seekbarMaxProgress);

		// Replies that arrive within the next 3 s are ignored by notifyDeviceData, because
		// seekbarTouchState is still true.
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);

		// 滑动完成后3s内屏蔽推送或轮询返回的进度值
		mHandler.sendEmptyMessageDelayed(SET_SEEKBAR_TOUCH_STATE, 3000);
	}

	/**
	 * Only ever unchecks: with presets 20, 50 and 80, a progress of 51 unchecks all three, while
	 * 50 leaves them as they are. It compares against the preference presets even for childType 1.
	 */
	public void updateCustomBtnCheckState(int progress){
		 if(isAdded()
				 && progress!=ps.getDimmerProgress1(device.getMacAddr())
				 && progress!=ps.getDimmerProgress2(device.getMacAddr())
				 && progress!=ps.getDimmerProgress3(device.getMacAddr())){
			 tvCustom1.setChecked(false);
			 tvCustom2.setChecked(false);
			 tvCustom3.setChecked(false);
		 }
	}
}
