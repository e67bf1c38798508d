/*
 * Lets the user edit the sunrise/sunset timer of one device pin, keeping every choice in a single
 * shared SunTimerOffset. onCreate reads the Device and pin index from the intent, fills the
 * wheels, maps the stored offset onto wheel rows and asks NetLibApi for the device's current
 * offset. Wheel listeners write hours, minutes and types straight into that offset, and saveAction
 * sends it with a 10 s timeout. Replies arrive through the AlarmDataChangeUIListener callbacks,
 * which post messages to mHandler so the UI changes run on the main thread; the listener is
 * registered in onResume and removed in onDestroy.
 */
package com.rallador.rec.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.DeviceCache;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.entity.Device;
import com.rallador.rec.entity.SunTimerOffset;
import com.rallador.rec.ui.listener.AlarmDataChangeUIListener;
import com.rallador.rec.ui.listener.UIListenerMananger;

import java.util.ArrayList;
import java.util.List;

public class EditSunTimer2Activity extends BaseActivity implements AlarmDataChangeUIListener {
	@BindView(R.id.openTypeWheel) WheelPicker openTypeWheel;
	@BindView(R.id.sunsetOffsetWheel) WheelPicker sunsetOffsetWheel;
	@BindView(R.id.sunsetTimeWheel) WheelPicker sunsetTimeWheel;
	@BindView(R.id.label_sunset) TextView labelSunset;

	@BindView(R.id.closeTypeWheel) WheelPicker closeTypeWheel;
	@BindView(R.id.sunriseOffsetWheel) WheelPicker sunriseOffsetWheel;
	@BindView(R.id.sunriseTimeWheel) WheelPicker sunriseTimeWheel;
	@BindView(R.id.countDownTimeWheel) WheelPicker countDownTimeWheel;
	@BindView(R.id.label_sunrise) TextView labelSunrise;

	@BindView(R.id.btn_save) Button saveBtn;

	@BindView(R.id.sunsetCheckbox) CheckBox sunsetCheckbox;
	@BindView(R.id.sunsetCheckButton) Button sunsetCheckButton;
	@BindView(R.id.sunriseCheckbox) CheckBox sunriseCheckbox;
	@BindView(R.id.sunriseCheckButton) Button sunriseCheckButton;

	/**
	 * Its MAC address filters incoming callbacks, and queryAlarm replaces it with the cached copy.
	 */
	private Device device;
	/**
	 * Defaults to 0 when the intent has no "index" extra, and is passed with every query and set
	 * call.
	 */
	private int pinIndex;
	private List<String> openTypeArr;
	private List<String> closeTypeArr;
	/**
	 * Shared by both offset wheels: row 0 is before, 1 is exactly, 2 is after.
	 */
	private List<String> sunOffsetTypeArr;
	/**
	 * Rows map to hour/minute pairs 0/5, 0/10, 0/30, 1/0 and 2/0, both in the time listeners and
	 * in initViewData.
	 */
	private List<String> sunTimeTypeArr;
	private List<String> countDownTimeTypeArr;
	/**
	 * Shared model: the listeners write it, initViewData reads it and saveAction sends it, so all
	 * three must agree on the row-to-value mapping.
	 */
	private SunTimerOffset sunTimerOffset;

	private final int SET_TIMER_RESULT = 0;
	private final int UPDATE_SUN_TIMER = 1;
	private final int CLOSE_DIALOG = 2;
	/**
	 * These keep their last value when no branch in initViewData matches, e.g. a sunset offset of
	 * 0 h 45 min leaves sunsetTimeRow unchanged.
	 */
	private int sunsetOffsetRow = 0;
	private int sunsetTimeRow = 0;
	private int closeRow = 0;
	private int sunriseOffsetRow = 0;
	private int sunriseTimeRow = 0;
	private int countDownTimeRow = 0;

	/**
	 * Built with no Looper argument while the activity is being created, so it handles messages on
	 * the main thread where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SET_TIMER_RESULT:
					// The boxed Integer comes from obtainMessage in setAlarm.
					int result = (int) msg.obj;
					dismissProgressDialog();
					// Drops the pending timeout so no timeout toast appears after a reply has
					// arrived.
					mHandler.removeMessages(CLOSE_DIALOG);
					// 255 means the device has no room for another timer
					if (result == 255) {
						showShortToast(String.format(getString(R.string.tip_timer_limit), 32));
					}
					// The screen closes on any reply, not only on success.
					finish();
					break;
				case UPDATE_SUN_TIMER:
					initViewData();
					break;
				// Posted 10 s after save; runs only if no SET_TIMER_RESULT removed it first.
				case CLOSE_DIALOG:
					dismissProgressDialog();
					showShortToast(R.string.tip_request_timeout);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		// handleParam must come first because initView and initViewData read sunTimerOffset;
		// initViewData creates a default when the device has none.
		handleParam();
		initView();
		initViewData();
		// The reply comes back through queryAlarm, which reloads the wheels from the cached
		// device.
		NetLibApi.getInstance().querySunAlarmOffset(device, pinIndex);
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.layout_edit_sun_timer2);
	}

	private void handleParam() {
		// The intent must carry a Device under "obj", since getSunTimerOffset is called on it
		// without a check.
		device = getIntent().getParcelableExtra("obj");
		pinIndex = getIntent().getIntExtra("index", 0);
		sunTimerOffset = device.getSunTimerOffset();
	}

	public void initView() {
		setTitleText(R.string.label_sunrise_sunset);

		openTypeArr = new ArrayList<>();
		openTypeArr.add(getString(R.string.label_sunset));
		// Holds one item and gets no listener, so it only displays the sunset start.
		openTypeWheel.setData(openTypeArr);

		sunOffsetTypeArr = new ArrayList<>();
		sunOffsetTypeArr.add(getString(R.string.label_sunrise_sunset_before));
		sunOffsetTypeArr.add(getString(R.string.label_sunrise_sunset_excatly));
		sunOffsetTypeArr.add(getString(R.string.label_sunrise_sunset_after));
		sunsetOffsetWheel.setData(sunOffsetTypeArr);
		sunriseOffsetWheel.setData(sunOffsetTypeArr);

		closeTypeArr = new ArrayList<>();
		closeTypeArr.add(getString(R.string.label_sunrise));
		closeTypeArr.add(getString(R.string.label_sunrise_sunset_countdown));
		closeTypeWheel.setData(closeTypeArr);

		sunTimeTypeArr = new ArrayList<>();
		sunTimeTypeArr.add("5min");
		sunTimeTypeArr.add("10min");
		sunTimeTypeArr.add("30min");
		sunTimeTypeArr.add("1hour");
		sunTimeTypeArr.add("2hour");
		sunsetTimeWheel.setData(sunTimeTypeArr);
		sunriseTimeWheel.setData(sunTimeTypeArr);

		countDownTimeTypeArr = new ArrayList<>();
		countDownTimeTypeArr.add("1hour");
		countDownTimeTypeArr.add("2hour");
		countDownTimeTypeArr.add("4hour");
		countDownTimeTypeArr.add("6hour");
		countDownTimeTypeArr.add("8hour");
		countDownTimeWheel.setData(countDownTimeTypeArr);

		// Runs before any listener is attached, so positioning the wheels from stored values
		// cannot fire the listeners below.
		initViewData();

		sunsetOffsetWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
				// "Exactly" means a zero offset, so the time wheel is hidden; initViewData reads 0
				// h 0 min back as row 1 whatever the type is.
				if (position == 1) {
					sunsetTimeWheel.setVisibility(View.GONE);
					sunTimerOffset.setSunsetOffsetType(0);
					sunTimerOffset.setSunsetOffsetHour(0);
					sunTimerOffset.setSunsetOffsetMin(0);
				} else {
					// Before is type 0 and after is type 1. Either choice resets the time wheel to
					// row 0 and the offset to 0 h 5 min, so the model matches the visible row.
					if (position == 0) {
						sunTimerOffset.setSunsetOffsetType(0);
					} else if (position == 2) {
						sunTimerOffset.setSunsetOffsetType(1);
					}

					sunsetTimeWheel.setVisibility(View.VISIBLE);
					sunsetTimeWheel.setSelectedItemPosition(0);
					sunTimerOffset.setSunsetOffsetHour(0);
					sunTimerOffset.setSunsetOffsetMin(5);
				}
			}
		});

		sunsetTimeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
				if (position == 0) {
					sunTimerOffset.setSunsetOffsetHour(0);
					sunTimerOffset.setSunsetOffsetMin(5);
				} else if (position == 1) {
					sunTimerOffset.setSunsetOffsetHour(0);
					sunTimerOffset.setSunsetOffsetMin(10);
				} else if (position == 2) {
					sunTimerOffset.setSunsetOffsetHour(0);
					sunTimerOffset.setSunsetOffsetMin(30);
				} else if (position == 3) {
					sunTimerOffset.setSunsetOffsetHour(1);
					sunTimerOffset.setSunsetOffsetMin(0);
				} else if (position == 4) {
					sunTimerOffset.setSunsetOffsetHour(2);
					sunTimerOffset.setSunsetOffsetMin(0);
				}
			}
		});

		closeTypeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {
				// Sunrise end: enables sunrise and resets its offset wheel to "exactly" with a
				// zero offset, hiding the time wheel.
				if (position == 0) {
					sunTimerOffset.setSunriseEnable(1);
					sunriseOffsetWheel.setVisibility(View.VISIBLE);
					countDownTimeWheel.setVisibility(View.GONE);
					sunriseOffsetWheel.setSelectedItemPosition(1);
					sunTimerOffset.setSunriseOffsetType(0);
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(0);
					sunriseTimeWheel.setVisibility(View.GONE);
				}

				// Countdown end: disables sunrise and defaults the countdown to 1 h 0 min, which
				// matches row 0 of the countdown wheel.
				if (position == 1) {
					sunTimerOffset.setSunriseEnable(0);
					sunriseOffsetWheel.setVisibility(View.GONE);
					countDownTimeWheel.setVisibility(View.VISIBLE);
					countDownTimeWheel.setSelectedItemPosition(0);
					sunTimerOffset.setSunsetCountDownHour(1);
					sunTimerOffset.setSunsetCountDownMin(0);
					sunriseTimeWheel.setVisibility(View.GONE);
				}
			}
		});

		sunriseOffsetWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {

				// Same scheme as the sunset offset wheel, applied to the sunrise fields.
				if (position == 1) {
					sunriseTimeWheel.setVisibility(View.GONE);
					sunTimerOffset.setSunriseOffsetType(0);
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(0);
				} else {
					if (position == 0) {
						sunTimerOffset.setSunriseOffsetType(0);
					} else if (position == 2) {
						sunTimerOffset.setSunriseOffsetType(1);
					}

					sunriseTimeWheel.setVisibility(View.VISIBLE);
					sunriseTimeWheel.setSelectedItemPosition(0);
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(5);
				}
			}
		});

		sunriseTimeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {

				if (position == 0) {
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(5);
				} else if (position == 1) {
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(10);
				} else if (position == 2) {
					sunTimerOffset.setSunriseOffsetHour(0);
					sunTimerOffset.setSunriseOffsetMin(30);
				} else if (position == 3) {
					sunTimerOffset.setSunriseOffsetHour(1);
					sunTimerOffset.setSunriseOffsetMin(0);
				} else if (position == 4) {
					sunTimerOffset.setSunriseOffsetHour(2);
					sunTimerOffset.setSunriseOffsetMin(0);
				}
			}
		});

		countDownTimeWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {

			@Override
			public void onItemSelected(WheelPicker wheelPicker, Object data, int position) {

				// Rows map to whole hours 1, 2, 4, 6 and 8, each with 0 minutes.
				if (position == 0) {
					sunTimerOffset.setSunsetCountDownHour(1);
					sunTimerOffset.setSunsetCountDownMin(0);
				} else if (position == 1) {
					sunTimerOffset.setSunsetCountDownHour(2);
					sunTimerOffset.setSunsetCountDownMin(0);
				} else if (position == 2) {
					sunTimerOffset.setSunsetCountDownHour(4);
					sunTimerOffset.setSunsetCountDownMin(0);
				} else if (position == 3) {
					sunTimerOffset.setSunsetCountDownHour(6);
					sunTimerOffset.setSunsetCountDownMin(0);
				} else if (position == 4) {
					sunTimerOffset.setSunsetCountDownHour(8);
					sunTimerOffset.setSunsetCountDownMin(0);
				}
			}
		});
	}

	private void initViewData() {
		// Default when the device has none: activated, both ends enabled, all offsets zero. It
		// loads as sunset "exactly", end type sunrise, sunrise "exactly".
		if (sunTimerOffset == null) {
			sunTimerOffset = new SunTimerOffset();
			sunTimerOffset.setbActivated(1);
			sunTimerOffset.setSunriseEnable(1);
			sunTimerOffset.setSunsetEnable(1);
			sunTimerOffset.setSunriseOffsetType(0);
			sunTimerOffset.setSunriseOffsetHour(0);
			sunTimerOffset.setSunriseOffsetMin(0);
			sunTimerOffset.setSunsetOffsetType(0);
			sunTimerOffset.setSunsetOffsetHour(0);
			sunTimerOffset.setSunsetOffsetMin(0);
			sunTimerOffset.setSunsetCountDownHour(0);
			sunTimerOffset.setSunsetCountDownMin(0);
		}

		// Both checkboxes mirror the single bActivated flag.
		sunsetCheckbox.setChecked(sunTimerOffset.getbActivated() == 1 ? true : false);
		sunriseCheckbox.setChecked(sunTimerOffset.getbActivated() == 1 ? true : false);

		// The type picks row 0 or 2, but a zero offset overrides it with row 1; e.g. type 1 with 0
		// h 0 min gives row 1 and a hidden time wheel.
		if (sunTimerOffset.getSunsetOffsetType() == 0) {
			sunsetOffsetRow = 0;
		} else if (sunTimerOffset.getSunsetOffsetType() == 1) {
			sunsetOffsetRow = 2;
		}
		if (sunTimerOffset.getSunsetOffsetHour() == 0 && sunTimerOffset.getSunsetOffsetMin() == 0) {
			sunsetOffsetRow = 1;
			sunsetTimeWheel.setVisibility(View.GONE);
		} else {
			sunsetTimeWheel.setVisibility(View.VISIBLE);
		}
		sunsetOffsetWheel.setSelectedItemPosition(sunsetOffsetRow);
		// Only the five exact pairs match; any other value leaves sunsetTimeRow at its previous
		// value.
		if (sunTimerOffset.getSunsetOffsetHour() == 0 && sunTimerOffset.getSunsetOffsetMin() == 5) {
			sunsetTimeRow = 0;
		} else if (sunTimerOffset.getSunsetOffsetHour() == 0 && sunTimerOffset.getSunsetOffsetMin() == 10) {
			sunsetTimeRow = 1;
		} else if (sunTimerOffset.getSunsetOffsetHour() == 0 && sunTimerOffset.getSunsetOffsetMin() == 30) {
			sunsetTimeRow = 2;
		} else if (sunTimerOffset.getSunsetOffsetHour() == 1 && sunTimerOffset.getSunsetOffsetMin() == 0) {
			sunsetTimeRow = 3;
		} else if (sunTimerOffset.getSunsetOffsetHour() == 2 && sunTimerOffset.getSunsetOffsetMin() == 0) {
			sunsetTimeRow = 4;
		}
		sunsetTimeWheel.setSelectedItemPosition(sunsetTimeRow);

		// sunriseEnable 1 selects the sunrise end. Otherwise a zero countdown still shows the
		// sunrise end, and a nonzero countdown selects row 1 and shows the countdown wheel.
		if (sunTimerOffset.getSunriseEnable() == 1) {
			closeRow = 0;
			sunriseOffsetWheel.setVisibility(View.VISIBLE);
			sunriseTimeWheel.setVisibility(View.VISIBLE);
			countDownTimeWheel.setVisibility(View.GONE);
		} else {
			if (sunTimerOffset.getSunsetCountDownHour() == 0 && sunTimerOffset.getSunsetCountDownMin() == 0) {
				closeRow = 0;
				sunriseOffsetWheel.setVisibility(View.VISIBLE);
				sunriseTimeWheel.setVisibility(View.GONE);
				countDownTimeWheel.setVisibility(View.GONE);
			} else {
				closeRow = 1;
				sunriseOffsetWheel.setVisibility(View.GONE);
				sunriseTimeWheel.setVisibility(View.GONE);
				countDownTimeWheel.setVisibility(View.VISIBLE);
			}
		}
		closeTypeWheel.setSelectedItemPosition(closeRow);

		if (sunTimerOffset.getSunriseOffsetType() == 0) {
			sunriseOffsetRow = 0;
		} else if (sunTimerOffset.getSunriseOffsetType() == 1) {
			sunriseOffsetRow = 2;
		}
		if (sunTimerOffset.getSunriseOffsetHour() == 0 && sunTimerOffset.getSunriseOffsetMin() == 0) {
			sunriseOffsetRow = 1;
			sunriseTimeWheel.setVisibility(View.GONE);
		}
		sunriseOffsetWheel.setSelectedItemPosition(sunriseOffsetRow);
		if (sunTimerOffset.getSunriseOffsetHour() == 0 && sunTimerOffset.getSunriseOffsetMin() == 5) {
			sunriseTimeRow = 0;
		} else if (sunTimerOffset.getSunriseOffsetHour() == 0 && sunTimerOffset.getSunriseOffsetMin() == 10) {
			sunriseTimeRow = 1;
		} else if (sunTimerOffset.getSunriseOffsetHour() == 0 && sunTimerOffset.getSunriseOffsetMin() == 30) {
			sunriseTimeRow = 2;
		} else if (sunTimerOffset.getSunriseOffsetHour() == 1 && sunTimerOffset.getSunriseOffsetMin() == 0) {
			sunriseTimeRow = 3;
		} else if (sunTimerOffset.getSunriseOffsetHour() == 2 && sunTimerOffset.getSunriseOffsetMin() == 0) {
			sunriseTimeRow = 4;
		}
		sunriseTimeWheel.setSelectedItemPosition(sunriseTimeRow);

		// Countdowns outside the five listed hour values leave countDownTimeRow unchanged.
		if (sunTimerOffset.getSunsetCountDownHour() == 1 && sunTimerOffset.getSunsetCountDownMin() == 0) {
			countDownTimeRow = 0;
		} else if (sunTimerOffset.getSunsetCountDownHour() == 2 && sunTimerOffset.getSunsetCountDownMin() == 0) {
			countDownTimeRow = 1;
		} else if (sunTimerOffset.getSunsetCountDownHour() == 4 && sunTimerOffset.getSunsetCountDownMin() == 0) {
			countDownTimeRow = 2;
		} else if (sunTimerOffset.getSunsetCountDownHour() == 6 && sunTimerOffset.getSunsetCountDownMin() == 0) {
			countDownTimeRow = 3;
		} else if (sunTimerOffset.getSunsetCountDownHour() == 8 && sunTimerOffset.getSunsetCountDownMin() == 0) {
			countDownTimeRow = 4;
		}
		countDownTimeWheel.setSelectedItemPosition(countDownTimeRow);
	}

	/**
	 * Both buttons toggle the same flag. On reactivation, sunrise is re-enabled only when the end
	 * wheel shows sunrise and its offset wheel shows "exactly".
	 */
	@OnClick({R.id.sunsetCheckButton, R.id.sunriseCheckButton})
	public void onSunriseSunsetButtonClicked() {
		if (sunTimerOffset.getbActivated() == 1) {
			sunTimerOffset.setbActivated(0);
			sunriseCheckbox.setChecked(false);
			sunsetCheckbox.setChecked(false);
		} else {
			sunTimerOffset.setbActivated(1);
			if (closeTypeWheel.getSelectedItemPosition() == 0 && sunriseOffsetWheel.getSelectedItemPosition() == 1) {
				sunTimerOffset.setSunriseEnable(1);
			}
			sunriseCheckbox.setChecked(true);
			sunsetCheckbox.setChecked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Callbacks reach this activity from its first resume until it is destroyed.
		UIListenerMananger.getInstance().registerAlarmListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIListenerMananger.getInstance().unRegisterAlarmListener(this);
	}

	@OnClick(R.id.btn_save)
	public void saveAction() {
		// The sunset end follows the overall activated flag at save time.
		sunTimerOffset.setSunsetEnable(sunTimerOffset.getbActivated());
		// Reversed D5 devices swap the sunrise and sunset switch states
		if ("D5".equals(device.getDeviceType()) && device.getReverseDirection() == 1) {
			sunTimerOffset.setSunriseSwitch(1);
			sunTimerOffset.setSunsetSwitch(0);
		} else {
			sunTimerOffset.setSunriseSwitch(0);
			sunTimerOffset.setSunsetSwitch(1);
		}
		// The dialog is closed either by SET_TIMER_RESULT or by the CLOSE_DIALOG timeout posted
		// below.
		showProgressDialog(R.string.label_request);
		NetLibApi.getInstance().setSunAlarmOffset(device, pinIndex, sunTimerOffset);
		mHandler.sendEmptyMessageDelayed(CLOSE_DIALOG, 10000);
	}

	@Override
	public void setAlarm(String mac, int result) {
		if (device.getMacAddr().equals(mac)) {
			// Callbacks for other devices are ignored; a matching result is handled one second
			// later on the handler.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SET_TIMER_RESULT, result), 1000);
		}
	}

	@Override
	public void queryAlarm(String mac) {
		if (device.getMacAddr().equals(mac)) {
			// Takes the updated device from the cache and re-reads its offset, then moves the UI
			// refresh to the handler because this callback may not run on the main thread.
			device = DeviceCache.getInstance().getDevice(mac);
			sunTimerOffset = device.getSunTimerOffset();
			mHandler.sendEmptyMessage(UPDATE_SUN_TIMER);
		}
	}
}
