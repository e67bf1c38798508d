/*
 * Builds a fixed-width device menu window whose optional rows and height depend on the given
 * device. All seven action items share one click listener, which is attached only when it is
 * non-null, and the window does not dismiss itself on a click. The dimmer, reverse-setting and
 * sun-timer rows are shown or hidden based on the device type and its stored coordinates. Each
 * shown row adds to the height before that height is passed through AppUtil.dip2px and applied.
 */
package com.rallador.rec.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Device;
import com.rallador.rec.utils.AppUtil;

public class DevicePopuWindow extends PopupWindow {
	private View mMenuView;
	private TextView edit;
	private TextView dimmer;
	private TextView push;
	private TextView sunTimer;
	private TextView firmware;
	private TextView reset;
	private TextView reverseSetting;


	private LinearLayout dimmerLayout;
	private LinearLayout sunTimerLayout;
	private LinearLayout reverseLayout;
	private Context context;
	
	/**
	 * device is read directly for its type and coordinates, so it must not be null; context is
	 * kept in a field and used for the size conversion calls.
	 */
	public DevicePopuWindow(Context context, View.OnClickListener itemsOnClick, Device device) {
		super();
		LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_socket_detail_window, null);
		this.context = context;
		dimmerLayout = (LinearLayout) mMenuView.findViewById(R.id.dimmerLayout);
		sunTimerLayout = (LinearLayout) mMenuView.findViewById(R.id.sunTimerLayout);
		reverseLayout = (LinearLayout) mMenuView.findViewById(R.id.reverseLayout);
		dimmer = (TextView) mMenuView.findViewById(R.id.dimmer);
		edit = (TextView) mMenuView.findViewById(R.id.edit);
		push = (TextView) mMenuView.findViewById(R.id.push);
		firmware = (TextView) mMenuView.findViewById(R.id.firmware);
		reset = (TextView) mMenuView.findViewById(R.id.reset);
		sunTimer = (TextView) mMenuView.findViewById(R.id.sunTimer);
		reverseSetting = (TextView) mMenuView.findViewById(R.id.reverseSetting);

		if (itemsOnClick != null){
			dimmer.setOnClickListener(itemsOnClick);
			edit.setOnClickListener(itemsOnClick);
			push.setOnClickListener(itemsOnClick);
			firmware.setOnClickListener(itemsOnClick);
			reset.setOnClickListener(itemsOnClick);
			sunTimer.setOnClickListener(itemsOnClick);
			reverseSetting.setOnClickListener(itemsOnClick);
		}
		this.setContentView(mMenuView);
		// Height starts at 200 and gains 50 for each visible optional row; for example, a D5
		// device with non-zero coordinates gets 200 + 50 + 50 = 300 before conversion.
		int height = 200;
		if("D8".equals(device.getDeviceType())||"A3".equals(device.getDeviceType())||"D4".equals(device.getDeviceType())) {
			dimmerLayout.setVisibility(View.VISIBLE);
			height += 50;
		}else {
			dimmerLayout.setVisibility(View.GONE);
		}

		if("D5".equals(device.getDeviceType())){
			reverseLayout.setVisibility(View.VISIBLE);
			height+=50;
		}else {
			reverseLayout.setVisibility(View.GONE);
		}

		boolean isShowSunTimer = false;
		// Both coordinates equal to zero is treated as having no location, which hides the sun
		// timer row.
		if(device.getLongtitude()==0&&device.getLatitude()==0){
			isShowSunTimer = false;
		}else {
			isShowSunTimer = true;
		}

		// CF and CE devices never show the sun timer row, even when they have a location.
		if(isShowSunTimer&&(!"CF".equals(device.getDeviceType()))&&(!"CE".equals(device.getDeviceType()))) {
			height+=50;
			sunTimerLayout.setVisibility(View.VISIBLE);
		}else {
			sunTimerLayout.setVisibility(View.GONE);
		}
		
		//设置弹出窗体的宽
		this.setWidth(AppUtil.dip2px(context, 180));
		//设置弹出窗体的高
		this.setHeight(AppUtil.dip2px(context, height));
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimTools);
		//实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
	

}
