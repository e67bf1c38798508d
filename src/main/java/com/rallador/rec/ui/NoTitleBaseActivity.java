/*
 * Base activity without a title bar that gives subclasses a translucent status bar, registration
 * with AppManager, and foreground tracking that sets NetLibApi's phone-sleep value to 0 or 1. It
 * also offers progress, alert and select dialogs, a bottom delete-confirm popup and toasts. Every
 * show helper does nothing once the activity is finishing. Boolean flags keep a second call from
 * stacking a new dialog over one already up. The exception is the plain progress variant, which
 * replaces its dialog instead.
 */
package com.rallador.rec.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.sdk.widget.MAlertDialog;
import com.rallador.rec.sdk.widget.MProgressDialog;
import com.rallador.rec.utils.AppManager;
import com.rallador.rec.utils.StringUtil;
import com.rallador.rec.utils.SystemBarTintManager;

public abstract class NoTitleBaseActivity extends AppCompatActivity {
    /**
     * Shared by both progress variants. The plain one dismisses and replaces it; the listener one
     * only creates it when progressIsShow is false.
     */
    private MProgressDialog progressDialog;
    private MAlertDialog alertDialog;
    private PopupWindow mConfirmDeleteWindow;
    /**
     * Set only by the listener variant of showProgressDialog and cleared on cancel or in
     * dismissProgressDialog. The plain variant ignores it.
     */
    private boolean progressIsShow = false;
    /**
     * Shared by both showConfirmDialog variants and the View-based showSelectDialog, so only one
     * of them is up at a time. It is cleared only by their button handlers.
     */
    private boolean alertDialogIsShow = false;
    /**
     * The text select dialog has its own flag, so it can open while a confirm dialog is up. It
     * holds its own dialog reference, so it does not replace alertDialog.
     */
    private boolean selectedDialogIsShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        // FLAG_TRANSLUCENT_STATUS exists from API 19 on, so older releases keep the opaque bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(android.R.color.transparent);
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the layout extends under the status bar and the bar's icons turn dark,
            // so they stay visible on the transparent tint.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only this bit and leaves other window flags unchanged. With on false,
            // the mask ~bits zeroes just FLAG_TRANSLUCENT_STATUS.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed params take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first activity resumed after the app was marked inactive sends
        // setPhoneSleep(0). Later resumes find the app already active.
        if (!MApplication.getInstance().isAppActive()){
            MApplication.getInstance().setAppActive(true);
            NetLibApi.getInstance().setPhoneSleep(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean isForeground = MApplication.getInstance().isAppOnForeground();
        // Stopping one activity while the app is still in the foreground leaves the state alone.
        // Only leaving the foreground marks the app inactive and sends setPhoneSleep(1).
        if (!isForeground){
            MApplication.getInstance().setAppActive(false);
            NetLibApi.getInstance().setPhoneSleep(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().finishActivity(this);
        // While finishing, isFinishing() is true and dismissProgressDialog skips its body. In that
        // case the direct dismiss below is what closes the dialog.
        dismissProgressDialog();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Closes the delete popup before the activity's window goes away.
        dismissConfirmDeleteWindow();
    }

    public void showProgressDialog(int resId) {
        if(!this.isFinishing()) {
            String msg = this.getString(resId);
            this.showProgressDialog(msg);
        }
    }

    public void showProgressDialog(String msg) {
        if(!this.isFinishing()) {
            // Any earlier progress dialog is dismissed first, so repeated calls leave one dialog
            // holding the newest message.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = new MProgressDialog(this);
            progressDialog.setMessage(msg);
        }
    }

    public void showProgressDialog(int resId, final DialogInterface.OnCancelListener listener) {
        if(!this.isFinishing()) {
            String msg = this.getString(resId);
            this.showProgressDialog(msg, listener);
        }
    }

    public void showProgressDialog(String msg, final DialogInterface.OnCancelListener listener) {
        if(!this.isFinishing()) {
            // While a dialog is up, a second call is dropped, new message included.
            if (!progressIsShow) {
                progressIsShow = true;
                progressDialog = new MProgressDialog(this);
                progressDialog.setCancleListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // The flag is cleared before the caller's listener runs, so that listener
                        // can open a new progress dialog.
                        progressIsShow = false;
                        if (listener != null) {
                            listener.onCancel(dialogInterface);
                        }
                    }
                });
                progressDialog.setMessage(msg);
            }
        }
    }

    public void dismissProgressDialog() {
        // Does nothing while finishing, flag included. onDestroy dismisses directly for that case.
        if(!this.isFinishing()) {
            progressIsShow = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public void showConfirmDialog(int msg,final View.OnClickListener listener) {
        if(!this.isFinishing()) {
            String content = this.getString(msg);
            showConfirmDialog(content,listener);
        }
    }

    public void showConfirmDialog(String content,final View.OnClickListener listener) {
        if(!this.isFinishing()) {
            // A call made while any dialog tied to alertDialogIsShow is up is dropped, not queued.
            if (!alertDialogIsShow) {
                alertDialogIsShow = true;
                alertDialog = new MAlertDialog(this);
                alertDialog.setTitle(content);
                // The single OK action sits in the negative slot with the single-button drawable.
                alertDialog.setNegativeButton(getString(R.string.label_ok), R.drawable.dialog_single_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        alertDialogIsShow = false;
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
            }
        }
    }

    public void showConfirmDialog(View view, int addId, int color, int horMargin, final View.OnClickListener listener) {
        if (!this.isFinishing()) {
            if (!alertDialogIsShow){
                alertDialogIsShow = true;
                alertDialog = new MAlertDialog(this);
                alertDialog.setView(view);
                // horMargin is applied to the positive button before the button is added.
                alertDialog.setPositiveButtonMargin(horMargin);
                alertDialog.setPositiveButton(getString(R.string.label_ok), addId, color, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        alertDialogIsShow = false;
                        if (listener != null){
                            listener.onClick(view);
                        }
                    }
                });
                alertDialog.setDiverVisible(View.GONE);
            }
        }
    }

    public void showSelectDialog(int msg, final View.OnClickListener listener1, final View.OnClickListener listener2) {
        if(!this.isFinishing()) {
            String content = this.getString(msg);
            String option1 = this.getString(R.string.label_ok);
            String option2 = this.getString(R.string.label_cancel);
            showSelectDialog(content, option1, option2, listener1, listener2);
        }
    }

    public void showSelectDialog(String msg, final View.OnClickListener listener1, final View.OnClickListener listener2) {
        if (!this.isFinishing()) {
            String option1 = this.getString(R.string.label_ok);
            String option2 = this.getString(R.string.label_cancel);
            showSelectDialog(msg, option1, option2, listener1, listener2);
        }
    }

    public void showSelectDialog(int msg, int option1, int option2, final View.OnClickListener listener1, final View.OnClickListener listener2) {
        if(!this.isFinishing()) {
            String content = this.getString(msg);
            String option1Con = this.getString(option1);
            String option2Con = this.getString(option2);

            showSelectDialog(content, option1Con, option2Con, listener1, listener2);
        }
    }

    public void showSelectDialog(View view,String option1,String option2,final View.OnClickListener listener1,final View.OnClickListener listener2){
        if (!this.isFinishing()) {
            // Shares alertDialogIsShow with the confirm dialogs, unlike the text variant below,
            // which has its own flag.
            if (!alertDialogIsShow) {
                alertDialogIsShow = true;
                alertDialog = new MAlertDialog(this);
                alertDialog.setView(view);
                // Here option1 goes in the negative slot with the OK drawable and option2 in the
                // positive slot with the cancel drawable. This is the reverse of the slots used by
                // the text variant.
                alertDialog.setNegativeButton(option1, R.drawable.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        alertDialogIsShow = false;
                        if (listener1 != null) {
                            listener1.onClick(view);
                        }
                    }
                });
                alertDialog.setPositiveButton(option2, R.drawable.dialog_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        alertDialogIsShow = false;
                        if (listener2 != null) {
                            listener2.onClick(view);
                        }
                    }
                });
            }
        }
    }

    public void showSelectDialog(String msg, String option1, String option2, final View.OnClickListener listener1, final View.OnClickListener listener2) {
        if (!this.isFinishing()) {
            if (!selectedDialogIsShow) {
                selectedDialogIsShow = true;
                final MAlertDialog selectDialog = new MAlertDialog(this);
                selectDialog.setTitle(msg);
                // option1 and listener1 take the positive slot, option2 and listener2 the negative
                // slot. The three overloads above all end here, with OK and cancel labels unless
                // they are given others.
                selectDialog.setPositiveButton(option1, R.drawable.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectDialog.dismiss();
                        selectedDialogIsShow = false;
                        if (listener1 != null) {
                            listener1.onClick(view);
                        }
                    }
                });
                selectDialog.setNegativeButton(option2, R.drawable.dialog_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectDialog.dismiss();
                        selectedDialogIsShow = false;
                        if (listener2 != null) {
                            listener2.onClick(view);
                        }
                    }
                });
            }
        }
    }

    /**
     * Bottom bar over the anchor asking to confirm a delete. The listeners close it with
     * dismissConfirmDeleteWindow.
     */
    public void showConfirmDeleteDialog(View anchor, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        if (!this.isFinishing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.popu_window_confirm_delete, null);
            view.findViewById(R.id.btn_confirm_delete).setOnClickListener(okListener);
            view.findViewById(R.id.btn_cancel_delete).setOnClickListener(cancelListener);
            // Each call builds a new window and overwrites the field, so
            // dismissConfirmDeleteWindow reaches only the newest one. The window is full width and
            // wraps its height, shown at the bottom of the anchor's window.
            mConfirmDeleteWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mConfirmDeleteWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            mConfirmDeleteWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismissConfirmDeleteWindow() {
        // Does nothing if no popup has been shown yet.
        if (mConfirmDeleteWindow != null) {
            mConfirmDeleteWindow.dismiss();
        }
    }

    public void showShortToast(int pResId) {
        if(!this.isFinishing()) {
            this.showShortToast(this.getString(pResId));
        }
    }

    public void showShortToast(String pMsg) {
        if(!this.isFinishing()) {
            // Messages that StringUtil.isEmpty rejects make no toast, so an empty resource string
            // shows nothing.
            if (!StringUtil.isEmpty(pMsg)) {
                Toast.makeText(this, pMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showLongToast(String pMsg) {
        if(!this.isFinishing()) {
            if (!StringUtil.isEmpty(pMsg)) {
                Toast.makeText(this, pMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void showLongToast(int pResId) {
        if(!this.isFinishing()) {
            this.showLongToast(this.getString(pResId));
        }
    }
}
