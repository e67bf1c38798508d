/*
 * Builds the binding for LoginActivity in one pass over the view tree. The username, password and
 * show-password views are only assigned, while the four clickable views also get listeners that
 * forward the clicked view to a single onClick. Each clickable view is remembered separately, so
 * unbind() can clear the activity's fields first and detach the listeners afterwards; a second
 * unbind() throws.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;

/**
 * Connects the views in layout_login to LoginActivity's fields and routes the auto login box,
 * the forget password and sign up links and the login button to onClick().
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Remembered only to take their listeners off in unbind().
   */
  private View tvForgetPasswordView;
  private View autoLoginView;
  private View btnLoginView;
  private View btnSignUpView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.editUserName = Utils.findRequiredViewAsType(source, R.id.username, "field 'editUserName'", MaterialEditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'editPassword'", MaterialEditText.class);
    // No listener is set on the show-password box here, so unbind() just nulls it.
    target.showPassword = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'showPassword'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.forgetPassword, "field 'tvForgetPassword' and method 'onClick'");
    target.tvForgetPassword = Utils.castView(view, R.id.forgetPassword, "field 'tvForgetPassword'", TextView.class);
    tvForgetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.autoLogin, "field 'autoLogin' and method 'onClick'");
    // A CheckBox toggles itself before its click listener runs, so onClick sees the new checked
    // state.
    target.autoLogin = Utils.castView(view, R.id.autoLogin, "field 'autoLogin'", CheckBox.class);
    autoLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every forwarded call passes the view, letting onClick branch on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'btnLogin' and method 'onClick'");
    target.btnLogin = Utils.castView(view, R.id.login, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register, "field 'btnSignUp' and method 'onClick'");
    // The sign-up link is a TextView, not a Button, though it is routed the same way.
    target.btnSignUp = Utils.castView(view, R.id.register, "field 'btnSignUp'", TextView.class);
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
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field before the work below makes any later call fail at the check above.
    this.target = null;

    target.editUserName = null;
    target.editPassword = null;
    target.showPassword = null;
    target.tvForgetPassword = null;
    target.autoLogin = null;
    target.btnLogin = null;
    target.btnSignUp = null;

    // Detaching the listeners breaks their link to the cleared activity.
    tvForgetPasswordView.setOnClickListener(null);
    tvForgetPasswordView = null;
    autoLoginView.setOnClickListener(null);
    autoLoginView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    btnSignUpView.setOnClickListener(null);
    btnSignUpView = null;
  }
}
