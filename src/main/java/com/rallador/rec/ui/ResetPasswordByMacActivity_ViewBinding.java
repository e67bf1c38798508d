/*
 * Binds the form: the editUserName, editMac and editPassword fields are only assigned. btnConfirm
 * and tvByUserName each get a debouncing listener that forwards the clicked view to onClick, which
 * can branch on its id. unbind() clears the five fields, then removes both listeners, and throws
 * if called again.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Connects the views in layout_change_password_by_mac to ResetPasswordByMacActivity's fields
 * and routes the confirm button and the back-to-username link to onClick().
 */
public class ResetPasswordByMacActivity_ViewBinding implements Unbinder {
  private ResetPasswordByMacActivity target;

  /**
   * Held so unbind() can reach these views after the activity's fields are nulled.
   */
  private View btnConfirmView;
  private View tvByUserNameView;

  @UiThread
  public ResetPasswordByMacActivity_ViewBinding(ResetPasswordByMacActivity target) {
    // Lookups run from the decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordByMacActivity_ViewBinding(final ResetPasswordByMacActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if its id is missing from the inflated layout.
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'editUserName'", EditText.class);
    target.editMac = Utils.findRequiredViewAsType(source, R.id.et_mac, "field 'editMac'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'editPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The view argument is what lets one handler serve both clickable views.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_by_username, "field 'tvByUserName' and method 'onClick'");
    target.tvByUserName = Utils.castView(view, R.id.tv_by_username, "field 'tvByUserName'", TextView.class);
    tvByUserNameView = view;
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
    ResetPasswordByMacActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here makes the check above fail on any second call.
    this.target = null;

    target.editUserName = null;
    target.editMac = null;
    target.editPassword = null;
    target.btnConfirm = null;
    target.tvByUserName = null;

    // Removing the listeners releases the activity they capture.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
    tvByUserNameView.setOnClickListener(null);
    tvByUserNameView = null;
  }
}
