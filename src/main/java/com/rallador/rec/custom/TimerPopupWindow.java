/*
 * Presents a bottom countdown popup with one 24-hour-style picker for hours and minutes. setTime
 * presets the picker, and done reports the picked hour and minute to the OnDoneListener, then
 * dismisses. Nothing else is stored, so setTime is optional, and any value, including zero hours
 * and zero minutes, is passed on unchecked.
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
import com.rallador.rec.sdk.widget.timepicker.CustomTimePicker;

public class TimerPopupWindow extends PopupWindow {

    private TextView tv_cancel;
    private TextView tv_done;
    private CustomTimePicker timePicker;

    private View mMenuView;

    public TimerPopupWindow(Activity context, final OnDoneListener listener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_countdown_window, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timePicker = (CustomTimePicker) mMenuView.findViewById(R.id.picker_off);
        timePicker.setIs24HourView(true);
        // The picker is explicitly enabled so its values can be changed.
        timePicker.setEnabled(true);
        // Changes are ignored while scrolling; values are read only when done is pressed.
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
        // Done reports the current picker values and closes; cancel closes without calling the
        // listener.
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the values the picker holds at this moment, for example 1
                // and 30 for a picker showing 01:30.
                listener.onDone(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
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
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        // 允许点击弹出窗体以外的地方
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // update() only affects a window already on screen; before showing, the flags above take
        // effect at show time.
        update();
    }

    public interface OnDoneListener {
        /**
         * Hour and minute are passed exactly as the picker reports them, with no conversion to a
         * total duration.
         */
        void onDone(Integer hour, Integer minute);
    }

    /**
     * Presets the picker, for example 0 and 45 shows 00:45; done reports whatever is shown at that
     * time.
     */
    public void setTime(Integer hour, Integer minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }


}
