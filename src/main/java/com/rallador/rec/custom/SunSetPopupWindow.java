/*
 * Shows a confirm window for a timer: the caller stores a Timer with setTime, and tapping the done
 * item hands that stored Timer to the OnDoneListener and closes the window. Tapping cancel only
 * closes it. The window is full width, sized to its content, focusable, and accepts touches
 * outside itself.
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

/**
 * 确认定时的popupwindow，点击完成时回传已设置的定时
 */
public class SunSetPopupWindow  extends PopupWindow {

    private View mMenuView;
    private TextView tv_cancel;
    private TextView tv_done;
    private Timer mTimer;

    /**
     * Must be called before the user taps done; otherwise onDone receives null, which is the
     * field's initial value.
     */
    public void setTime(Timer timer) {
        this.mTimer = timer;
    }

    public interface OnDoneListener {
        void onDone(Timer timer);
    }

    public SunSetPopupWindow(Activity context , OnDoneListener listener){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getApplicationContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater
                .inflate(R.layout.layout_window_sunset_delay, null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_done = (TextView) mMenuView.findViewById(R.id.tv_enter);
        // 取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 完成按钮
        tv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called before dismiss() and receives whichever Timer reference
                // was last stored.
                listener.onDone(mTimer);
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
        // Outside touches are delivered to the window, so with a background drawable set, a tap
        // outside dismisses it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // update() applies the properties set above to the window if it is already showing.
        this.update();
    }
}
