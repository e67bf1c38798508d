/*
 * Connects EditSocketActivity's annotated fields to their views. The constructor looks up each
 * view by id under the given root (or the window's decor view), checks its type, and stores it in
 * the activity. It also puts a debouncing click listener on customImg that forwards to the
 * activity's onClick. unbind nulls those fields and removes that listener; a second call throws.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.custom.MaterialEditText;

public class EditSocketActivity_ViewBinding implements Unbinder {
  private EditSocketActivity target;

  private View customImageView;

  @UiThread
  public EditSocketActivity_ViewBinding(EditSocketActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditSocketActivity_ViewBinding(final EditSocketActivity target, View source) {
    this.target = target;

    View view;
    target.editDeviceName = Utils.findRequiredViewAsType(source, R.id.deviceName, "field 'editDeviceName'", MaterialEditText.class);
    target.rlCanvers = Utils.findRequiredViewAsType(source, R.id.rl_canvers, "field 'rlCanvers'", RelativeLayout.class);
    target.checkedImage = Utils.findRequiredViewAsType(source, R.id.checkedImg, "field 'checkedImage'", ImageView.class);
    // customImg is both bound to a field and given the click handler, so the view is kept here to
    // be able to detach the listener in unbind.
    view = Utils.findRequiredView(source, R.id.customImg, "field 'customImage' and method 'onClick'");
    target.customImage = Utils.castView(view, R.id.customImg, "field 'customImage'", ImageView.class);
    customImageView = view;
    // The debouncing listener drops repeated taps in quick succession, so the popup or permission
    // request is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
    target.firmwareLabel = Utils.findRequiredViewAsType(source, R.id.label_firmware, "field 'firmwareLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSocketActivity target = this.target;
    // A cleared target marks bindings already released, so unbinding twice fails fast instead of
    // silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editDeviceName = null;
    target.rlCanvers = null;
    target.checkedImage = null;
    target.customImage = null;
    target.gridView = null;
    target.firmwareLabel = null;

    customImageView.setOnClickListener(null);
    customImageView = null;
  }
}
