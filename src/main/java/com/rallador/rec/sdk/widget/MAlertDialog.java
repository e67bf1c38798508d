/*
 * Wraps an AlertDialog whose window content is swapped for a custom layout. The layout holds a
 * title, a view container, an edit box with a show-password checkbox, a progress row, and two
 * bottom buttons with dividers. The constructor builds, shows and inflates the dialog at once, so
 * every setter afterwards edits a dialog already on screen, and each setter makes its own section
 * visible before filling it. The button setters cooperate through visibility: the vertical divider
 * between the buttons appears once both are visible, whichever is set first.
 */
package com.rallador.rec.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallador.rec.sdk.R;

/**
 * 包含标题、编辑框、进度条、按钮的弹出对话框
 */
public class MAlertDialog {

    /**
     * Created in initView and not replaced afterwards; show and dismiss reuse this same instance.
     */
    private AlertDialog dialog;
    private RelativeLayout editLayout, progressLayout;
    private EditText editName;
    private CheckBox showPassword;
    private ProgressBar mProgressBar;
    private TextView titleView, tvOK, tvCancel, mPercent;
    private View view_line, view_line_vertical;

    private LinearLayout mLinear;

    public MAlertDialog(Context context) {
        initView(context, false);
    }

    public MAlertDialog(Context context, boolean cancelable) {
        initView(context, cancelable);
    }

    private void initView(Context context, boolean cancelable) {
        // Back-key cancel follows the constructor argument, which is false for the one-argument
        // constructor; touches outside never cancel.
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        // show() runs before setContentView so the AlertDialog installs its own content first and
        // the custom layout then replaces it; in the reverse order show() would overwrite the
        // layout.
        dialog.show();
        // After show(), getWindow() returns the live window; its FLAG_ALT_FOCUSABLE_IM is cleared
        // so the edit box can bring up the soft keyboard.
        Window window = dialog.getWindow();
        //清除dialog的输入法焦点
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.alertdialog);

        editLayout = (RelativeLayout) window.findViewById(R.id.layout_edit);
        editName = (EditText) window.findViewById(R.id.name);
        showPassword = (CheckBox) window.findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 隐藏密码
                    editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = editName.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                Selection.setSelection(etable, etable.length());
            }
        });
        titleView = (TextView) window.findViewById(R.id.title);
        tvOK = (TextView) window.findViewById(R.id.tv_ok);
        tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        view_line = window.findViewById(R.id.view_line);
        view_line_vertical = window.findViewById(R.id.line_vertical);
        mLinear = (LinearLayout) window.findViewById(R.id.view);
        progressLayout = (RelativeLayout) window.findViewById(R.id.layout_progress);
        mProgressBar = (ProgressBar) window.findViewById(R.id.progress_bar);
        mPercent = (TextView) window.findViewById(R.id.progress_percent);
    }

    public void setTitle(int textResource) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(textResource);
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setView(View view) {
        mLinear.setVisibility(View.VISIBLE);
        // addView appends, so repeated calls stack views in the container rather than replacing
        // the previous one.
        mLinear.addView(view);
    }

    /**
     * Returns the container, not the last view passed to setView.
     */
    public View getView() {
        return mLinear;
    }

    public void setTitleGravity(int gravity) {
        titleView.setGravity(gravity);
    }

    public void setEdit(int textResource) {
        editLayout.setVisibility(View.VISIBLE);
        // Unlike the String overload, does not move the cursor to the end.
        editName.setText(textResource);
    }

    public void setEdit(String text) {
        editLayout.setVisibility(View.VISIBLE);
        editName.setText(text);
        Editable etable = editName.getText();
        Selection.setSelection(etable, etable.length());
    }

    public void setEditHint(int textResource) {
        editLayout.setVisibility(View.VISIBLE);
        editName.setHint(textResource);
    }

    public void setEditHint(String hintText) {
        editLayout.setVisibility(View.VISIBLE);
        editName.setHint(hintText);
    }

    public void setEditPassword() {
        editLayout.setVisibility(View.VISIBLE);
        showPassword.setVisibility(View.VISIBLE);
        // Starts masked; the checkbox listener set in initView switches between masked and visible
        // text.
        editName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public String getEdit() {
        return editName.getText().toString();
    }

    public void setProgress(int progress) {
        progressLayout.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        // The label shows the raw value, for example 42 gives "42%", whatever the bar's maximum.
        mPercent.setText(progress + "%");
    }

    public int getProgress() {
        return mProgressBar.getProgress();
    }

    /**
     * Leaves the cancelable flag unchanged, so on a dialog built non-cancelable this listener
     * fires only on an explicit cancel, unlike setCancleListener.
     */
    public void setOnCancleListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    public void setPositiveButtonMargin(int margin) {
        // Casts to LinearLayout.LayoutParams, so tvOK's parent in the layout must be a
        // LinearLayout; the same margin goes on all four sides.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvOK.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        tvOK.setLayoutParams(params);
    }

    /**
     * 右边按钮
     *
     * @param text
     * @param backgroundRes
     * @param l
     */
    public void setPositiveButton(String text, int backgroundRes, View.OnClickListener l) {
        view_line.setVisibility(View.VISIBLE);
        // The vertical divider appears only when the other button is already visible;
        // setNegativeButton does the mirror check, so whichever of the two is called second shows
        // it.
        if (tvCancel.getVisibility() == View.VISIBLE) {
            view_line_vertical.setVisibility(View.VISIBLE);
        }
        tvOK.setVisibility(View.VISIBLE);
        tvOK.setText(text);
        tvOK.setBackgroundResource(backgroundRes);
        tvOK.setOnClickListener(l);
    }

    /**
     * 设置底部灰色分割线显示
     *
     * @param visibility
     */
    public void setDiverVisible(int visibility) {
        view_line.setVisibility(visibility);
    }

    /**
     * 右边按钮设置颜色
     *
     * @param text
     * @param backgroundRes
     * @param textColor
     * @param l
     */
    public void setPositiveButton(String text, int backgroundRes, int textColor, View.OnClickListener l) {
        view_line.setVisibility(View.VISIBLE);
        if (tvCancel.getVisibility() == View.VISIBLE) {
            view_line_vertical.setVisibility(View.VISIBLE);
        }
        tvOK.setVisibility(View.VISIBLE);
        tvOK.setText(text);
        // textColor is a color value, not a resource id.
        tvOK.setTextColor(textColor);
        tvOK.setBackgroundResource(backgroundRes);
        tvOK.setOnClickListener(l);
    }

    /**
     * 左边按钮
     *
     * @param text
     * @param backgroundRes
     * @param l
     */
    public void setNegativeButton(String text, int backgroundRes, View.OnClickListener l) {
        view_line.setVisibility(View.VISIBLE);
        if (tvOK.getVisibility() == View.VISIBLE) {
            view_line_vertical.setVisibility(View.VISIBLE);
        }
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText(text);
        tvCancel.setBackgroundResource(backgroundRes);
        tvCancel.setOnClickListener(l);
    }

    /**
     * 左边按钮设置背景和颜色
     *
     * @param text
     * @param backgroundRes
     * @param textColor
     * @param l
     */
    public void setNegativeButton(String text, int backgroundRes, int textColor, View.OnClickListener l) {
        view_line.setVisibility(View.VISIBLE);
        if (tvOK.getVisibility() == View.VISIBLE) {
            view_line_vertical.setVisibility(View.VISIBLE);
        }
        tvCancel.setVisibility(View.VISIBLE);
        tvCancel.setText(text);
        tvCancel.setTextColor(textColor);
        tvCancel.setBackgroundResource(backgroundRes);
        tvCancel.setOnClickListener(l);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Re-displays the same dialog after dismiss, keeping all settings made so far.
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    /**
     * 设置返回键监听
     *
     * @param listener
     */
    public void setCancleListener(DialogInterface.OnCancelListener listener) {
        // Forces the dialog cancelable, overriding the constructor argument, so the back key can
        // reach the listener.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
    }

    /**
     * 设置是否可按返回键取消
     *
     * @param cancleable
     */
    public void setCancleable(boolean cancleable) {
        dialog.setCancelable(cancleable);
    }

}
