/*
 * Builds a window with three text items whose clicks all go to one caller-supplied listener before
 * the window closes. The constructor inflates the layout, wires the three items, and sets up a
 * full-width, content-height, focusable window with a transparent background. The label setters
 * can be called afterwards to retitle any item. The caller tells the items apart by the clicked
 * view passed to its listener.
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

/**
 * 选择照片
 *
 */
public class CommonPopupWindow  extends PopupWindow{

    private View mMenuView;
    private TextView tv_cancel;
    private TextView tv_local;
    private TextView tv_takePic;

    /**
     * itemListener may be null, in which case each item only dismisses the window. The Activity is
     * passed to the PopupWindow constructor, while inflation uses the application context.
     */
    public CommonPopupWindow(Activity context,View.OnClickListener itemListener){
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null root, so layout parameters on the layout's root
        // element are not applied, and the window size is set explicitly below instead.
        mMenuView = inflater.inflate(R.layout.layout_window_choose_pic,
                null);
        tv_cancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
        tv_local = (TextView) mMenuView.findViewById(R.id.tv_local);
        tv_takePic = (TextView) mMenuView.findViewById(R.id.tv_takePic);


        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before dismiss(), so it can still read the clicked view's id,
                // for example to tell tv_cancel from tv_local.
                if (itemListener != null) {
                    itemListener.onClick(v);
                }
                dismiss();
            }
        });

        tv_local.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onClick(v);
                }
                dismiss();
            }
        });
        tv_takePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onClick(v);
                }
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
    }

    /**
     * 设置第一个item的label
     *
     * @param resId 文字资源id
     */
    public void setFirstItemLabel(int resId) {
        // Takes a string resource id; the String overload below sets literal text on the same
        // view.
        tv_local.setText(resId);
    }

    public void setFirstItemLabel(String label) {
        tv_local.setText(label);
    }

    /**
     * 设置第二个item的label
     *
     * @param resId 文字资源id
     */
    public void setSecondItemLabel(int resId) {
        tv_takePic.setText(resId);
    }

    public void setSecondItemLabel(String label) {
        tv_takePic.setText(label);
    }

    /**
     * 设置确定按钮的label
     *
     * @param resId 文字资源id
     */
    public void setConfirmItemLabel(int resId) {
        // Sets the text of tv_cancel, which forwards its click and dismisses the window exactly
        // like the other two items.
        tv_cancel.setText(resId);
    }

    public void setConfirmItemLabel(String label) {
        tv_cancel.setText(label);
    }


}
