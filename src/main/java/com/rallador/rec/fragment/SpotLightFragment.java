/*
 * Shows and edits the motion-sensor settings of one spot-light device, switching between an
 * automatic layout that uses fixed defaults and a manual layout with five setting sliders plus a
 * read-only brightness slider. The device comes from the fragment arguments and is then swapped
 * for the DeviceCache entry with the same MAC address. Device and PIR listener callbacks re-read
 * that cache and post codes to mHandler, which redraws the views on its own thread. User actions
 * flow the other way: the mode tabs and slider releases write into the device's spot-light info
 * and send it through NetLibApi.setPIRSensorParam. Listeners are registered in onCreate and
 * removed in onDestroy.
 */
package com.rallador.rec.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallador.rec.DeviceCache;
import com.rallador.rec.PageManager;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.bus.BusProvider;
import com.rallador.rec.bus.DimmerCustomResult;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.PIRInfo;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshBase;
import com.rallador.rec.sdk.widget.pulltorefresh.PullToRefreshScrollView;
import com.rallador.rec.ui.BaseActivity;
import com.rallador.rec.ui.listener.DeviceDataChangeUIListener;
import com.rallador.rec.ui.listener.PIRDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;
import com.rallador.rec.utils.PreferenceUtil;
import com.squareup.otto.Subscribe;

/**
 * 传感器控制设置
 */
public class SpotLightFragment extends MyFragment implements
		DeviceDataChangeUIListener, PIRDataChangeUIListener{
	/**
	 * The device this screen edits. After onCreate it is the DeviceCache entry for the argument's
	 * MAC address, and the callbacks replace it with a fresh cache lookup before posting a redraw.
	 */
	private Device device;
	private PreferenceUtil ps;
	
	//模式选择UI
	private RadioGroup sensorGroup;//选择自动模式和手动模式的RadioGroup
	private RadioButton autoBtn,manualBtn;//自动模式，手动模式button
	
	//自动模式的布局文件
	private LinearLayout autoLayout;
	
	//手动模式的布局文件
	private LinearLayout layout_brightness;
	private PullToRefreshScrollView manualLayout;
	
	//自动模式UI
	private TextView autoLux,autoLuxValue,
		autoSensitivity,autoSensitivityValue,
		autoDuration,autoDurationValue;
	
	//手动模式UI
	private TextView manualLightBrightness,manualSensitivity,manualLux,
		manualDusk,manualDuration,manualOnTime;
	//手动SeekBar
	private SeekBar seekbarLightBrightness,seekbarDuration,seekbarSensitivity,
		seekbarLux,seekbarDusk,seekbarOnTime;
	//手动参数显示
	private TextView sensitivityLow,sensitivityHigh,
		lightBrightnessMin,lightBrightnessMax,
			durationProgress1,durationProgress2,durationProgress3,durationProgress4,durationProgress5,
			durationProgress6,durationProgress7,durationProgress8,durationProgress9,
			durationProgressUnit1,durationProgressUnit2,durationProgressUnit3,durationProgressUnit4,durationProgressUnit5,
			durationProgressUnit6,durationProgressUnit7,durationProgressUnit8,durationProgressUnit9,
			luxProgress7,luxProgress8,luxProgress9,luxProgress10,luxProgress11,luxProgress12,
			duskProgress1,duskProgress2,duskProgress3,duskProgress4,duskProgress5,
			duskProgress6,duskProgress7,duskProgress8,
			onTimeProgress1,onTimeProgress2,onTimeProgress3,onTimeProgress4,onTimeProgress5,
			onTimeProgress6,onTimeProgress7,onTimeProgress8;
			
	/**
	 * Message codes for mHandler: 1 redraws colours and layout; 2 does the same and also moves the
	 * five setting sliders; 3 moves only the brightness slider; 4 ends the pull-to-refresh
	 * animation.
	 */
	private final int UPDATE_SPOT_LIGHT_MODE=1;
	private final int UPDATE_SPOT_LIGHT_SETTING=2;
	private final int UPDATE_DEVICE_BRIGHTNESS=3;
	private final int MSG_COMPLETE_REFRESH=4;
	/**
	 * Pin index read from the arguments and passed with every status request; it stays 0 when no
	 * arguments were given.
	 */
	private int pinIndex = 0;
	public SpotLightFragment() {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    // Status is requested whenever the hint changes, both on becoming visible and on becoming
	    // hidden, so a paged screen asks again each time it is swiped to or away from.
	    super.setUserVisibleHint(isVisibleToUser);
	    NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ps=new PreferenceUtil(getActivity());
		// The cache lookup below calls getMacAddr on the device read here, so the "obj" argument
		// has to be present.
		if(getArguments()!=null){
			device=getArguments().getParcelable("obj");
			pinIndex = getArguments().getInt("index");
		}
		// These three registrations pair one for one with the unregister calls in onDestroy; if
		// those are skipped, the singletons keep calling into this fragment after it is gone.
		BusProvider.getInstance().register(this);
		UIListenerMananger.getInstance().registerDeviceDataChangeListener(this);
		UIListenerMananger.getInstance().registerPIRDataChangeListener(this);
		// Swaps the parcelled copy for the cached object, so reads and writes below go through the
		// same Device that the listener callbacks look up again.
		device = DeviceCache.getInstance().getDevice(device.getMacAddr());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_spot_light_detail, container, false);
		// Views must be bound before listeners are attached and before any handler message touches
		// them. The status request then asks for current values, which come back through the
		// listener callbacks.
		initView(view);
		setSeekbarListener();
		NetLibApi.getInstance().getDeviceStatus(device, pinIndex);
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// The UI, sliders included, is redrawn from the cached device on every resume, so changes
		// made on another screen show up here.
		mHandler.sendEmptyMessage(UPDATE_SPOT_LIGHT_SETTING);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		UIListenerMananger.getInstance().unRegisterDeviceDataChangeListener(
				this);
		UIListenerMananger.getInstance().unRegisterPIRDataChangeListener(this);
	}
	
	/**
	 * Receives bus events of this type while the fragment is registered; the body ignores them.
	 */
	@Subscribe
	public void subscribeEvent(DimmerCustomResult event){
		
	}
	
	
	private void initView(View view){
		sensorGroup=(RadioGroup) view.findViewById(R.id.sensorGroup);
		autoBtn=(RadioButton) view.findViewById(R.id.autoBtn);
		manualBtn=(RadioButton) view.findViewById(R.id.manualBtn);
		autoLayout=(LinearLayout) view.findViewById(R.id.autoLayout);
		layout_brightness=(LinearLayout) view.findViewById(R.id.layout_brightness);
		manualLayout=(PullToRefreshScrollView) view.findViewById(R.id.manualLayout);
		// Tapping the brightness row first asks for confirmation. Only the dialog's confirm
		// listener opens the separate spot-light setting screen, because the brightness slider on
		// this screen stays disabled.
		layout_brightness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).showConfirmDialog(getString(R.string.label_spot_light_dimming_msg), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PageManager.startSpotLightSettingAct(getActivity(), device);
					}
				});
			}
		});
		manualLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh only requests the sensor parameters; the reply reaches the
				// sliders through getPIRSensorParam(String). The spinner is stopped after a fixed
				// one second, whether or not a reply has arrived.
				getPIRSensorParam();
				mHandler.sendEmptyMessageDelayed(MSG_COMPLETE_REFRESH, 1000);
			}
			
		});
		
		autoLux=(TextView) view.findViewById(R.id.label_lux_auto);
		autoLuxValue=(TextView) view.findViewById(R.id.label_lux_value);
		autoSensitivity=(TextView) view.findViewById(R.id.label_sensitivity_auto);
		autoSensitivityValue=(TextView) view.findViewById(R.id.label_sensitivity_value);
		autoDuration=(TextView) view.findViewById(R.id.label_duration_auto);
		autoDurationValue=(TextView) view.findViewById(R.id.label_duration_value);
		manualLightBrightness=(TextView) view.findViewById(R.id.label_light_brightness);
		manualDuration=(TextView) view.findViewById(R.id.label_duration);
		manualSensitivity=(TextView) view.findViewById(R.id.label_sensitivity);
		manualLux=(TextView) view.findViewById(R.id.label_lux);
		manualDusk=(TextView) view.findViewById(R.id.label_dusk);
		manualOnTime=(TextView) view.findViewById(R.id.label_on_time);
		seekbarLightBrightness=(SeekBar) view.findViewById(R.id.seekbar_light_brightness);
		seekbarDuration=(SeekBar) view.findViewById(R.id.seekbar_duration);
		seekbarSensitivity=(SeekBar) view.findViewById(R.id.seekbar_sensitivity);
		seekbarLux=(SeekBar) view.findViewById(R.id.seekbar_lux);
		seekbarDusk=(SeekBar) view.findViewById(R.id.seekbar_dusk);
		seekbarOnTime=(SeekBar) view.findViewById(R.id.seekbar_on_time);
		// Fires when the user changes tabs. updateSensorUI changes only backgrounds, colours and
		// visibility and never calls check, so redraws do not trigger this listener or resend
		// settings.
		sensorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.autoBtn:
					autoLayout.setVisibility(View.VISIBLE);
					manualLayout.setVisibility(View.GONE);
					autoBtn.setBackgroundResource(R.drawable.sensor_rectangle_checked);
					manualBtn.setBackgroundResource(R.drawable.sensor_rectangle_normal);
					// Unlike updateSensorUI, these tab colours are always green and gray, whatever
					// the on/off state.
					autoBtn.setTextColor(getResources().getColor(
							R.color.color_green));
					manualBtn.setTextColor(getResources().getColor(
							R.color.color_gray));
					//自动模式发送给设备自动模式参数
					device.getSpotLightInfo().setSensorMode(0);
					// Mode 0 makes setPIRSensorParam overwrite the sensor values with its built-in
					// defaults before sending.
					setPIRSensorParam();
					break;

				case R.id.manualBtn:
					autoLayout.setVisibility(View.GONE);
					manualLayout.setVisibility(View.VISIBLE);
					autoBtn.setBackgroundResource(R.drawable.sensor_rectangle_normal);
					manualBtn.setBackgroundResource(R.drawable.sensor_rectangle_checked);
					autoBtn.setTextColor(getResources().getColor(
							R.color.color_gray));
					manualBtn.setTextColor(getResources().getColor(
							R.color.color_green));
					//手动模式发送当前传感器参数
					device.getSpotLightInfo().setSensorMode(1);
					// Mode 1 sends whatever sensor values the device currently holds, without
					// changing them.
					setPIRSensorParam();
					break;
				}
			}
		});
		//手动模式参数
		durationProgress1=(TextView) view.findViewById(R.id.label_duration_progress1);
		// The numbered scale labels below are only recoloured by updateSensorUI; their text comes
		// from the layout.
		durationProgress2=(TextView) view.findViewById(R.id.label_duration_progress2);
		durationProgress3=(TextView) view.findViewById(R.id.label_duration_progress3);
		durationProgress4=(TextView) view.findViewById(R.id.label_duration_progress4);
		durationProgress5=(TextView) view.findViewById(R.id.label_duration_progress5);
		durationProgress6=(TextView) view.findViewById(R.id.label_duration_progress6);
		durationProgress7=(TextView) view.findViewById(R.id.label_duration_progress7);
		durationProgress8=(TextView) view.findViewById(R.id.label_duration_progress8);
		durationProgress9=(TextView) view.findViewById(R.id.label_duration_progress9);
		durationProgressUnit1=(TextView) view.findViewById(R.id.label_duration_progress_unit1);
		durationProgressUnit2=(TextView) view.findViewById(R.id.label_duration_progress_unit2);
		durationProgressUnit3=(TextView) view.findViewById(R.id.label_duration_progress_unit3);
		durationProgressUnit4=(TextView) view.findViewById(R.id.label_duration_progress_unit4);
		durationProgressUnit5=(TextView) view.findViewById(R.id.label_duration_progress_unit5);
		durationProgressUnit6=(TextView) view.findViewById(R.id.label_duration_progress_unit6);
		durationProgressUnit7=(TextView) view.findViewById(R.id.label_duration_progress_unit7);
		durationProgressUnit8=(TextView) view.findViewById(R.id.label_duration_progress_unit8);
		durationProgressUnit9=(TextView) view.findViewById(R.id.label_duration_progress_unit9);
		sensitivityLow=(TextView) view.findViewById(R.id.label_sensitivity_low);
		sensitivityHigh=(TextView) view.findViewById(R.id.label_sensitivity_high);
		lightBrightnessMin=(TextView) view.findViewById(R.id.label_brightness_min);
		lightBrightnessMax=(TextView) view.findViewById(R.id.label_brightness_max);
		luxProgress7=(TextView) view.findViewById(R.id.label_lux_progress7);
		luxProgress8=(TextView) view.findViewById(R.id.label_lux_progress8);
		luxProgress9=(TextView) view.findViewById(R.id.label_lux_progress9);
		luxProgress10=(TextView) view.findViewById(R.id.label_lux_progress10);
		luxProgress11=(TextView) view.findViewById(R.id.label_lux_progress11);
		luxProgress12=(TextView) view.findViewById(R.id.label_lux_progress12);
		duskProgress1=(TextView) view.findViewById(R.id.label_dusk_progress1);
		duskProgress2=(TextView) view.findViewById(R.id.label_dusk_progress2);
		duskProgress3=(TextView) view.findViewById(R.id.label_dusk_progress3);
		duskProgress4=(TextView) view.findViewById(R.id.label_dusk_progress4);
		duskProgress5=(TextView) view.findViewById(R.id.label_dusk_progress5);
		duskProgress6=(TextView) view.findViewById(R.id.label_dusk_progress6);
		duskProgress7=(TextView) view.findViewById(R.id.label_dusk_progress7);
		duskProgress8=(TextView) view.findViewById(R.id.label_dusk_progress8);
		onTimeProgress1=(TextView) view.findViewById(R.id.label_on_time_progress1);
		onTimeProgress2=(TextView) view.findViewById(R.id.label_on_time_progress2);
		onTimeProgress3=(TextView) view.findViewById(R.id.label_on_time_progress3);
		onTimeProgress4=(TextView) view.findViewById(R.id.label_on_time_progress4);
		onTimeProgress5=(TextView) view.findViewById(R.id.label_on_time_progress5);
		onTimeProgress6=(TextView) view.findViewById(R.id.label_on_time_progress6);
		onTimeProgress7=(TextView) view.findViewById(R.id.label_on_time_progress7);
		onTimeProgress8=(TextView) view.findViewById(R.id.label_on_time_progress8);
	}
	
	/**
	 * Only the five setting sliders get listeners. Each one sends on release rather than on every
	 * progress step, so one drag produces one request, and that request carries the current
	 * positions of all five sliders.
	 */
	private void setSeekbarListener(){
		seekbarDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setPIRSensorParamBySeekbar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		seekbarSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setPIRSensorParamBySeekbar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		seekbarLux.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setPIRSensorParamBySeekbar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		seekbarDusk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setPIRSensorParamBySeekbar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
		seekbarOnTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setPIRSensorParamBySeekbar();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment,
	 * normally the main thread. Callbacks arriving on other threads therefore reach the views only
	 * through these messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_SPOT_LIGHT_MODE:
				// isAdded skips messages that arrive after the fragment is detached, because
				// getResources throws when there is no attached activity.
				if(isAdded())
					updateSensorUI();
				break;
			case UPDATE_SPOT_LIGHT_SETTING:
				if(isAdded()){
					updateSensorUI();
					// Slider positions come straight from the cached progress fields;
					// SeekBar.setProgress clamps any value outside a bar's range as set in the
					// layout.
					seekbarDuration.setProgress(device.getSpotLightInfo().getProgressDuration());
					seekbarLux.setProgress(device.getSpotLightInfo().getProgressLux());
					seekbarSensitivity.setProgress(device.getSpotLightInfo().getProgressSensitivity());
					seekbarDusk.setProgress(device.getSpotLightInfo().getProgressDusk());
					seekbarOnTime.setProgress(device.getSpotLightInfo().getProgressOnTime());
				}
				break;
			case UPDATE_DEVICE_BRIGHTNESS:
				// The bar starts at brightness 20. For example, a bulb brightness of 70 gives
				// progress 50, and 20 gives 0.
				seekbarLightBrightness.setProgress(device.getBulbBrightness()-20);
				break;
			case MSG_COMPLETE_REFRESH:
				// Reached through the delayed message posted by the pull-to-refresh listener.
				manualLayout.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void notifyDeviceData(String mac, int apiID) {
		// Ignores notifications for other devices, and all notifications while no device is known.
		if (device == null || !device.getMacAddr().equals(mac)) {
			return;
		}
		switch (apiID) {
		// Only apiID 9 is handled; every other ID passes through with no effect.
		case 9:
			device=DeviceCache.getInstance().getDevice(device.getMacAddr());
			// The cache may return null for this MAC. In that case device becomes null, and the
			// early return above then skips every later notification.
			if (device != null) {
				// Brightness is queued before the mode redraw; both run later on the handler's
				// thread, in that order.
				mHandler.sendEmptyMessage(UPDATE_DEVICE_BRIGHTNESS);
				mHandler.sendEmptyMessage(UPDATE_SPOT_LIGHT_MODE);
			}
			break;
		}
	}
	
	/**
	 * 更新UI
	 */
	private void updateSensorUI(){
		// Mode 2 counts as switched on. Only then are the tabs and setting sliders enabled and
		// drawn in green; any other mode greys everything and disables input.
		boolean openState=(device.getSpotLightMode()==2);//打开，关闭状态
		int textColorResuorce,tabSelectedTextColor,tabUnselectedTextColor,titleTextColorResource;
		int titleDrawbleResource;//左边提示的小圆点
		int brightnessDrawalbe,other_drawable;
		if (openState) {
			textColorResuorce=R.color.color_gray;
			titleTextColorResource=R.color.color_green;
			tabSelectedTextColor=R.color.color_green;
			tabUnselectedTextColor=R.color.color_gray;
			//左边的提示标志
			titleDrawbleResource=R.drawable.sensor_dot_green;
			brightnessDrawalbe=R.drawable.sensor_seekbar_yellow;
			other_drawable=R.drawable.sensor_seekbar_green;
		} else {
			textColorResuorce=R.color.color_spot_light;
			tabSelectedTextColor=R.color.color_spot_light;
			tabUnselectedTextColor=R.color.color_spot_light;
			titleTextColorResource=R.color.color_spot_light;
			//左边的提示标志
			titleDrawbleResource=R.drawable.sensor_dot_light_gray;
			brightnessDrawalbe=R.drawable.sensor_seekbar_gray;
			other_drawable=R.drawable.sensor_seekbar_gray;
		}
		// Sensor mode 0 shows the automatic layout; any other value, not only 1, shows the manual
		// layout.
		if(device.getSpotLightInfo().getSensorMode()==0){
			autoLayout.setVisibility(View.VISIBLE);
			manualLayout.setVisibility(View.GONE);
			autoBtn.setBackgroundResource(R.drawable.sensor_rectangle_checked);
			manualBtn.setBackgroundResource(R.drawable.sensor_rectangle_normal);
			autoBtn.setTextColor(getResources().getColor(
					tabSelectedTextColor));
			manualBtn.setTextColor(getResources().getColor(
					tabUnselectedTextColor));
		}else{
			autoLayout.setVisibility(View.GONE);
			manualLayout.setVisibility(View.VISIBLE);
			autoBtn.setBackgroundResource(R.drawable.sensor_rectangle_normal);
			manualBtn.setBackgroundResource(R.drawable.sensor_rectangle_checked);
			autoBtn.setTextColor(getResources().getColor(
					tabUnselectedTextColor));
			manualBtn.setTextColor(getResources().getColor(
					tabSelectedTextColor));
		}
		
		autoBtn.setEnabled(openState);
		manualBtn.setEnabled(openState);
		// The brightness bar is display-only in both states; brightness is changed on the screen
		// opened from the brightness row.
		seekbarLightBrightness.setEnabled(false);
		seekbarDuration.setEnabled(openState);
		seekbarSensitivity.setEnabled(openState);
		seekbarLux.setEnabled(openState);
		seekbarDusk.setEnabled(openState);
		seekbarOnTime.setEnabled(openState);
		changeSeekbarProgressDrawable(seekbarLightBrightness, brightnessDrawalbe);
		changeSeekbarProgressDrawable(seekbarDuration, other_drawable);
		changeSeekbarProgressDrawable(seekbarSensitivity, other_drawable);
		changeSeekbarProgressDrawable(seekbarLux, other_drawable);
		changeSeekbarProgressDrawable(seekbarDusk, other_drawable);
		changeSeekbarProgressDrawable(seekbarOnTime, other_drawable);
		//更新自动模式UI
		autoLux.setTextColor(getResources().getColor(titleTextColorResource));
		// The dot drawn left of each title follows the on/off state, as does the title colour set
		// just before it.
		autoLux.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		autoSensitivity.setTextColor(getResources().getColor(titleTextColorResource));
		autoSensitivity.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		autoDuration.setTextColor(getResources().getColor(titleTextColorResource));
		autoDuration.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		//更新手动模式UI
		manualLightBrightness.setTextColor(getResources().getColor(titleTextColorResource));
		manualLightBrightness.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		manualDuration.setTextColor(getResources().getColor(titleTextColorResource));
		manualDuration.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		manualSensitivity.setTextColor(getResources().getColor(titleTextColorResource));
		manualSensitivity.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		manualLux.setTextColor(getResources().getColor(titleTextColorResource));
		manualLux.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		manualDusk.setTextColor(getResources().getColor(titleTextColorResource));
		manualDusk.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		manualOnTime.setTextColor(getResources().getColor(titleTextColorResource));
		manualOnTime.setCompoundDrawablesWithIntrinsicBounds(titleDrawbleResource, 0, 0, 0);
		//更新参数文字颜色
		autoLuxValue.setTextColor(getResources().getColor(textColorResuorce));
		autoSensitivityValue.setTextColor(getResources().getColor(textColorResuorce));
		autoDurationValue.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress1.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress2.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress3.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress4.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress5.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress6.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress7.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress8.setTextColor(getResources().getColor(textColorResuorce));
		durationProgress9.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit1.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit2.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit3.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit4.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit5.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit6.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit7.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit8.setTextColor(getResources().getColor(textColorResuorce));
		durationProgressUnit9.setTextColor(getResources().getColor(textColorResuorce));
		sensitivityLow.setTextColor(getResources().getColor(textColorResuorce));
		sensitivityHigh.setTextColor(getResources().getColor(textColorResuorce));
		lightBrightnessMin.setTextColor(getResources().getColor(textColorResuorce));
		lightBrightnessMax.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress7.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress8.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress9.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress10.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress11.setTextColor(getResources().getColor(textColorResuorce));
		luxProgress12.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress1.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress2.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress3.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress4.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress5.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress6.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress7.setTextColor(getResources().getColor(textColorResuorce));
		duskProgress8.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress1.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress2.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress3.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress4.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress5.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress6.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress7.setTextColor(getResources().getColor(textColorResuorce));
		onTimeProgress8.setTextColor(getResources().getColor(textColorResuorce));
		
		
	}
	
	/**
	 * 更换seekbar背景，保留原有的边界
	 */
	private void changeSeekbarProgressDrawable(SeekBar seekbar,int drawalbeResId){
		// A newly loaded drawable has empty bounds. The old drawable's bounds are therefore
		// captured first and applied after the swap; without this the bar could draw with no size
		// until the next layout pass.
		Drawable draw=getResources().getDrawable(drawalbeResId);
		Rect bounds=seekbar.getProgressDrawable().getBounds();
		seekbar.setProgressDrawable(draw);
		seekbar.getProgressDrawable().setBounds(bounds);
	}

	/**
	 * Results of set calls are not acted on. The screen updates only when a get-style callback or
	 * an apiID 9 notification arrives.
	 */
	@Override
	public void setPIRMode(String mac, int result) {
		
	}

	@Override
	public void getPIRMode(String mac) {
		// Both redraws are queued. The second repeats the first's work and also moves the sliders
		// to the newly cached progress values.
		if(device != null && device.getMacAddr().equals(mac)){
			device=DeviceCache.getInstance().getDevice(mac);
			mHandler.sendEmptyMessage(UPDATE_SPOT_LIGHT_MODE);
			mHandler.sendEmptyMessage(UPDATE_SPOT_LIGHT_SETTING);
		}
	}

	@Override
	public void setPIRSensorParam(String mac, int result) {
		
	}

	@Override
	public void getPIRSensorParam(String mac) {
		// Pull-to-refresh replies and other parameter reads for this MAC reach the sliders through
		// this path.
		if(device != null && device.getMacAddr().equals(mac)){
			device=DeviceCache.getInstance().getDevice(mac);
			mHandler.sendEmptyMessage(UPDATE_SPOT_LIGHT_SETTING);
		}
	}
	
	/**
	 * 设置传感器参数
	 */
	private void setPIRSensorParamBySeekbar(){
		// tempDevice is the same reference as device, so the new info replaces the spot-light info
		// on the device that the callbacks also read.
		Device tempDevice=device;
		// The new PIRInfo receives only the mode and the five progress values. Sensor values on
		// the previous info, such as the defaults written by setPIRSensorParam(), are not carried
		// over.
		PIRInfo tempInfo=new PIRInfo();
		// Sliders exist only in the manual layout, so mode 1 is always written here.
		tempInfo.setSensorMode(1);
		tempInfo.setProgressSensitivity(seekbarSensitivity.getProgress());
		tempInfo.setProgressOnTime(seekbarOnTime.getProgress());
		tempInfo.setProgressDusk(seekbarDusk.getProgress());
		tempInfo.setProgressLux(seekbarLux.getProgress());
		tempInfo.setProgressDuration(seekbarDuration.getProgress());
		tempDevice.setSpotLightInfo(tempInfo);
		NetLibApi.getInstance().setPIRSensorParam(device);		
	}

	private void setPIRSensorParam(){
		// Example: choosing the automatic tab sets mode 0, so lux 25, sensitivity 1, duration 60,
		// dusk 25 and time 0 are written into the device's info and then sent. In any other mode
		// the values are sent unchanged.
		if(device.getSpotLightInfo().getSensorMode()==0){
			//使用默认参数
			device.getSpotLightInfo().setSensorLux(25);
			device.getSpotLightInfo().setSensorSensitivity(1);
			device.getSpotLightInfo().setSensorDuration(60);
			device.getSpotLightInfo().setSensorDusk(25);
			device.getSpotLightInfo().setSensorTime(0);
		}
		NetLibApi.getInstance().setPIRSensorParam(device);
	}
	
	
	private void getPIRSensorParam(){
		// Only sends the request; the fragment redraws when the listener's
		// getPIRSensorParam(String) callback arrives for this MAC.
		NetLibApi.getInstance().getPIRSensorParam(device);
	}


	/**
	 * The panic-mode callbacks belong to the listener interface and do nothing here.
	 */
	@Override
	public void setPIRPanicMode(String mac, int result) {
		
	}


	@Override
	public void getPIRPanicMode(String mac) {
		
	}
}
