/*
 * Offers a minute picker in a window: the wheel is filled with labels from 4 to 59 minutes, and
 * tapping done reports the selected value as an int to the OnDoneListener before closing. setTime
 * preselects a value by mapping minutes back to a wheel position. Because of this, the
 * constructor's start value and the two offsets of 4 must stay equal.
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

import com.itheima.wheelpicker.WheelPicker;
import com.rallador.rec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选时间popupwindow
 */
public class TimeCheckPopupWindow  extends PopupWindow{

    private View mMenuView;
    private TextView tv_cancel;
    private TextView tv_done;
    private WheelPicker timeWheel;
    private List<String> timeArr;


    public interface OnDoneListener {
        void onDone(int time);
    }

    /**
     * listener is called without a null check in the done handler, so it must be non-null for done
     * to work.
     */
    public TimeCheckPopupWindow(Activity context , OnDoneListener listener){
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_window_time_check,
                null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        timeWheel = (WheelPicker)mMenuView.findViewById(R.id.timeWheel);
        timeArr = new ArrayList<>();
        // Produces 56 labels, from "4 min" to "59 min", so wheel position p stands for p + 4
        // minutes.
        int startTime = 4;
        for(int i = startTime ; i < 60 ; i ++) {
            timeArr.add(i+" min");
        }
        timeWheel.setData(timeArr);
        // 取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 完成按钮，位置加上起始分钟数即为所选时间
        tv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, position 0 gives 4 and position 55 gives 59.
                int time = timeWheel.getCurrentItemPosition() + 4;
                listener.onDone(time);
                dismiss();
            }
        });
        // 设置弹出窗体的View

        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        this.update();
    }

    /**
     * Values below 4 are ignored and leave the current selection unchanged; for example, 10 maps
     * to position 6, which is the "10 min" entry.
     */
    public void setTime(int time) {

        if(time>=4) {
            int position = time - 4;
            timeWheel.setSelectedItemPosition(position);

        }
    }
}
