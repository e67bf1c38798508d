/*
 * Wraps a ProgressDialog that is shown in the constructor and then has its window content replaced
 * by a custom layout with a message view, which setMessage fills.
 */
package com.rallador.rec.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rallador.rec.sdk.R;

/**
 * 带滚动圈和消息的等待对话框
 */
public class MProgressDialog {

    private ProgressDialog dialog;
    private TextView messageView;

    public MProgressDialog(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before setContentView so the custom layout replaces the dialog's own content
        // instead of being overwritten by it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.progress_dialog);

        messageView = (TextView) window.findViewById(R.id.message);
    }

    public void setMessage(int textResource) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(textResource);
    }

    public void setMessage(String title) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(title);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void dismiss() {
        // Returns early when the dialog is already hidden, so repeated calls do nothing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * 设置返回键监听
     *
     * @param listener
     */
    public void setCancleListener(DialogInterface.OnCancelListener listener) {
        // Makes the dialog cancelable so the back key triggers the listener.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(listener);
    }
}
