/*
 * Must be built after the activity's content view is set, since every id is required and a missing
 * one makes construction throw. The two buttons share one handler that receives the clicked view,
 * and unbind() undoes the wiring exactly once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Connects the views in layout_forget_password to ForgetPasswordActivity's fields and routes
 * both buttons to onClick().
 */
public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  private ForgetPasswordActivity target;

  /**
   * Held apart from the activity's fields so their listeners can still be removed after those
   * fields are cleared.
   */
  private View btn_confirmView;
  private View tv_password_macView;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(final ForgetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.edit_username = Utils.findRequiredViewAsType(source, R.id.username, "field 'edit_username'", EditText.class);
    // The quoted description only appears in the exception thrown when the id is not found.
    view = Utils.findRequiredView(source, R.id.forget, "field 'btn_confirm' and method 'onClick'");
    target.btn_confirm = Utils.castView(view, R.id.forget, "field 'btn_confirm'", Button.class);
    btn_confirmView = view;
    // The debouncing listener turns a burst of quick taps into one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the view lets onClick tell the two buttons apart by id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mac, "field 'tv_password_mac' and method 'onClick'");
    target.tv_password_mac = Utils.castView(view, R.id.mac, "field 'tv_password_mac'", Button.class);
    tv_password_macView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    // A repeated unbind() stops here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edit_username = null;
    target.btn_confirm = null;
    target.tv_password_mac = null;

    btn_confirmView.setOnClickListener(null);
    btn_confirmView = null;
    tv_password_macView.setOnClickListener(null);
    tv_password_macView = null;
  }
}
