/*
 * Finds the Wi-Fi setup screen's views in a source view and stores seven of them in the activity.
 * The remember check box and the three buttons also get a debounced listener and a private
 * reference. unbind nulls all seven activity fields and then uses the four private references to
 * detach their listeners. A second unbind throws, since the first one clears target.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Binds the views of SmartWifiMessageActivity and routes clicks on the remember box and the three
 * buttons to target.onClick, which tells them apart by id. unbind reverses both.
 */
public class SmartWifiMessageActivity_ViewBinding implements Unbinder {
  private SmartWifiMessageActivity target;

  /**
   * These four hold the views that have listeners; unbind needs them after it has nulled the
   * activity's fields.
   */
  private View rememberPasswordView;

  private View btnEspTouchSearchView;

  private View btnSmartLinkSearchView;

  private View btnChooseWifiView;

  @UiThread
  public SmartWifiMessageActivity_ViewBinding(SmartWifiMessageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SmartWifiMessageActivity_ViewBinding(final SmartWifiMessageActivity target,
      View source) {
    this.target = target;

    View view;
    // textSSID and editPassword get no listener and are bound by type only.
    target.textSSID = Utils.findRequiredViewAsType(source, R.id.label_wifi, "field 'textSSID'", TextView.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.remember_password, "field 'rememberPassword' and method 'onClick'");
    // rememberPassword is a CheckBox, so its checked state has already toggled by the time the
    // listener forwards the click.
    target.rememberPassword = Utils.castView(view, R.id.remember_password, "field 'rememberPassword'", CheckBox.class);
    rememberPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // showPassword gets no listener here, unlike rememberPassword, so any reaction to it has to be
    // set up elsewhere.
    target.showPassword = Utils.findRequiredViewAsType(source, R.id.show_password, "field 'showPassword'", CheckBox.class);
    // The three buttons below follow the check box's pattern: found, cast to Button, kept in a
    // private field and given a forwarding debounced listener.
    view = Utils.findRequiredView(source, R.id.btn_esptouch_search, "field 'btnEspTouchSearch' and method 'onClick'");
    target.btnEspTouchSearch = Utils.castView(view, R.id.btn_esptouch_search, "field 'btnEspTouchSearch'", Button.class);
    btnEspTouchSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_smartlink_search, "field 'btnSmartLinkSearch' and method 'onClick'");
    target.btnSmartLinkSearch = Utils.castView(view, R.id.btn_smartlink_search, "field 'btnSmartLinkSearch'", Button.class);
    btnSmartLinkSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_choose_wifi, "field 'btnChooseWifi' and method 'onClick'");
    target.btnChooseWifi = Utils.castView(view, R.id.btn_choose_wifi, "field 'btnChooseWifi'", Button.class);
    btnChooseWifiView = view;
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
    SmartWifiMessageActivity target = this.target;
    // The null check runs before anything is cleared, so a repeated call changes nothing and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textSSID = null;
    target.editPassword = null;
    target.rememberPassword = null;
    target.showPassword = null;
    target.btnEspTouchSearch = null;
    target.btnSmartLinkSearch = null;
    target.btnChooseWifi = null;

    // Both steps read only the private references and the local target, so nulling the activity
    // fields first does not stop the listeners from being detached.
    rememberPasswordView.setOnClickListener(null);
    rememberPasswordView = null;
    btnEspTouchSearchView.setOnClickListener(null);
    btnEspTouchSearchView = null;
    btnSmartLinkSearchView.setOnClickListener(null);
    btnSmartLinkSearchView = null;
    btnChooseWifiView.setOnClickListener(null);
    btnChooseWifiView = null;
  }
}
