/*
 * Presents a bottom popup with one 24-hour picker that edits only the start time of an existing
 * Timer. setTime loads the timer and fills the picker. Done builds a new Timer from the picked
 * start plus the loaded timer's stop time, repeat, index, activation flag and pin index, passes it
 * to the OnDoneListener and dismisses. setTime must therefore be called before done is pressed.
 */
package com.rallador.rec.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.R;
import com.rallador.rec.entity.Timer;
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

public class TimeRestartPopupWindow extends PopupWindow {

    private TextView tv_cancel;
    private TextView tv_done;
    private CustomTimePicker timePicker;
    /**
     * Source of every field except the start time; done fails if setTime was never called.
     */
    private Timer mTimer;

    private View mMenuView;

    /**
     * The listener is final because the anonymous done handler captures it.
     */
    public TimeRestartPopupWindow(Activity context, final OnDoneListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_window_time_restart, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timePicker = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off);
        timePicker.setIs24HourView(true);
        // Scrolling is ignored; the picked time is read only when done is pressed.
        timePicker.setOnTimeChangedListener(new CustomTimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(CustomTimePicker view, int hourOfDay, int minute) {

            }
        });
        //取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Timer is built instead of editing mTimer, so the object passed to
                // setTime is left unchanged.
                Timer timer = new Timer();
                timer.setStartHour(timePicker.getCurrentHour());
                timer.setStartMinute(timePicker.getCurrentMinute());
                // Stop time and repeat are not edited here and are copied as loaded.
                timer.setStopHour(mTimer.getStopHour());
                timer.setStopMinute(mTimer.getStopMinute());
                timer.setRepeat(mTimer.getRepeat());
                timer.setIndex(mTimer.getIndex());
                timer.setbActivated(mTimer.getbActivated());
                timer.setPinIndex(mTimer.getPinIndex());
                listener.onDone(timer);
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获得焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Touchable and outside-touchable let a tap beyond the popup reach it, which with a
        // background set lets the window close on outside taps.
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 允许点击弹出窗体以外的地方
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // update() only applies these flags to a window that is already showing; before the first
        // show it does nothing.
        update();
    }

    public interface OnDoneListener {
        void onDone(Timer timer);
    }

    /**
     * Only the start hour and minute are shown; the rest of the timer is kept for the done handler
     * to copy.
     */
    public void setTime(Timer timer) {
        this.mTimer = timer;
        timePicker.setCurrentHour(timer.getStartHour());
        timePicker.setCurrentMinute(timer.getStartMinute());
    }
}
