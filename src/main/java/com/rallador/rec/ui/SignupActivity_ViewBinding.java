/*
 * Binds the sign-up screen's four MaterialEditText fields and its register button from a source
 * view into the activity. The button's clicks pass through a debounced listener. unbind nulls the
 * five fields, detaches that listener and clears target, so it can run only once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;

/**
 * Connects the views in layout_signup to SignupActivity's fields and routes register clicks to
 * onClick().
 */
public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  /**
   * Kept so unbind can still reach the button after it has nulled target.btnSignUp.
   */
  private View btnSignUpView;

  @UiThread
  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignupActivity_ViewBinding(final SignupActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing or the view is not a MaterialEditText, so a layout
    // that lacks one of these inputs fails at bind time.
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.username, "field 'editUserName'", MaterialEditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'editPassword'", MaterialEditText.class);
    target.editEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'editEmail'", MaterialEditText.class);
    target.editPasswordAgain = Utils.findRequiredViewAsType(source, R.id.password2, "field 'editPasswordAgain'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.register, "field 'btnSignUp' and method 'onClick'");
    target.btnSignUp = Utils.castView(view, R.id.register, "field 'btnSignUp'", Button.class);
    btnSignUpView = view;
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
    SignupActivity target = this.target;
    // Throws on a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editUserName = null;
    target.editPassword = null;
    target.editEmail = null;
    target.editPasswordAgain = null;
    target.btnSignUp = null;

    btnSignUpView.setOnClickListener(null);
    btnSignUpView = null;
  }
}
