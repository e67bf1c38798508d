/*
 * Builds a focusable popup menu of five items from popu_window_edit, all wired to one click
 * listener, so the listener tells items apart by the clicked view. The push-list item and the
 * dimmer item, each with its divider, are hidden by the two flags, and the same flags pick the
 * popup width and root height. dip2px converts these dp sizes to pixels for the device.
 */
package com.rallador.rec.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallador.rec.sdk.R;

/**
 * description：右上角窗口
 */
public class RightPopWindow extends PopupWindow {
    Context context;
    private LinearLayout rootLayout;
    private TextView btn_edit, btn_restore, btn_firmware, btn_pushlist, btn_dimmer;


    private View mMenuView;

    public RightPopWindow(final Activity context, View.OnClickListener itemsOnClick, boolean notSupportPush, boolean notSupportTimer) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mMenuView = inflater.inflate(R.layout.popu_window_edit, null);
        rootLayout = (LinearLayout) mMenuView.findViewById(R.id.rootLayout);
        btn_edit = (TextView) mMenuView.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(itemsOnClick);
        btn_firmware = (TextView) mMenuView.findViewById(R.id.btn_firmware_upgrade);
        btn_firmware.setOnClickListener(itemsOnClick);
        btn_restore = (TextView) mMenuView.findViewById(R.id.btn_reset_factory);
        btn_restore.setOnClickListener(itemsOnClick);
        btn_pushlist = (TextView) mMenuView.findViewById(R.id.btn_pushlist);
        btn_pushlist.setOnClickListener(itemsOnClick);
        btn_dimmer = (TextView) mMenuView.findViewById(R.id.btn_dimmer);
        btn_dimmer.setOnClickListener(itemsOnClick);
        View pushDiver = mMenuView.findViewById(R.id.pushDiver);
        View dimmerDiver = mMenuView.findViewById(R.id.dimmerDiver);
        // Hidden items use GONE so they take no space in the menu.
        if (notSupportPush) {
            btn_pushlist.setVisibility(View.GONE);
            pushDiver.setVisibility(View.GONE);
        } else {
            btn_pushlist.setVisibility(View.VISIBLE);
            pushDiver.setVisibility(View.VISIBLE);
        }
        if (notSupportTimer) {
            btn_dimmer.setVisibility(View.GONE);
            dimmerDiver.setVisibility(View.GONE);
        } else {
            btn_dimmer.setVisibility(View.VISIBLE);
            dimmerDiver.setVisibility(View.VISIBLE);
        }
        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        //设置PopupWindow的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow的宽度
        if (notSupportTimer) {
            // Width is 240dp when the dimmer item is hidden and 280dp otherwise; with both
            // optional items hidden the root is also fixed at 150dp high.
            this.setWidth(dip2px(context, 240));
            if (notSupportPush) {
                // The cast requires rootLayout's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
                params.height = dip2px(context, 150);
                rootLayout.setLayoutParams(params);
            }
        } else {
            this.setWidth(dip2px(context, 280));
        }
        //设置PopupWindow可获得焦点
        this.setFocusable(true);
        //设置PopupWindow的背景颜色
        ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
        // A non-null background lets a focusable PopupWindow close on outside touches and the back
        // key.
        this.setBackgroundDrawable(dw);

        //设置PopupWindow显示和隐藏时的动画
        this.setAnimationStyle(R.style.AnimTools);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Delegates unchanged to PopupWindow.
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 关闭窗口
     */
    public void closePopupWindow() {
        this.dismiss();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 240dp at
        // density 1.5 gives 360.0 + 0.5, cast to 360; 150dp at density 1.75 gives 262.5 + 0.5,
        // cast to 263.
        return (int) (dpValue * scale + 0.5f);
    }
}
