/*
 * Binds the password form. The checkbox and three password fields are only assigned, and the
 * confirm button alone gets a listener, which passes the clicked view to onClick. unbind() works
 * once, nulling the five fields and removing that one listener.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;

/**
 * Connects the views in layout_change_password to ModifyPasswordActivity's fields and routes
 * confirm clicks to onClick().
 */
public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  /**
   * The single clickable view, kept so its listener can be detached in unbind().
   */
  private View btnConfirmView;

  @UiThread
  public ModifyPasswordActivity_ViewBinding(ModifyPasswordActivity target) {
    // Needs the content view already set, since the lookup starts at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    // No listener is attached to the checkbox here.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    btnConfirmView = view;
    // Debouncing folds quick repeat taps on confirm into one onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The new-password field is editNewPassword in the layout but editPassword in the activity.
    target.editOldPassword = Utils.findRequiredViewAsType(source, R.id.editOldPassword, "field 'editOldPassword'", MaterialEditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.editNewPassword, "field 'editPassword'", MaterialEditText.class);
    target.editRePassword = Utils.findRequiredViewAsType(source, R.id.editConfirmPassword, "field 'editRePassword'", MaterialEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    // Throws on a second call, since target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.btnConfirm = null;
    target.editOldPassword = null;
    target.editPassword = null;
    target.editRePassword = null;

    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;
  }
}
