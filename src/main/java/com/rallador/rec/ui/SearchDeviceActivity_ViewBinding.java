/*
 * Looks up the views of the device-search screen inside a root view and assigns them to the
 * activity's fields, then wires the stop image and stop button so their clicks reach the
 * activity's onClick. The two stop views are also kept here so unbind can detach their listeners
 * later. The binding must be created after the activity's layout is set, and unbind may run only
 * once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class SearchDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private SearchDeviceActivity target;

  /**
   * Held only so unbind can remove the click listeners, because the matching target fields are
   * nulled before that step.
   */
  private View stopImageView;
  private View stopBtnView;

  @UiThread
  public SearchDeviceActivity_ViewBinding(SearchDeviceActivity target) {
    // With no explicit root, the whole window's decor view is searched, so the content view must
    // already be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDeviceActivity_ViewBinding(final SearchDeviceActivity target, View source) {
    this.target = target;

    // Each required lookup throws when the id is absent from the source or the view has another
    // type, so a layout change shows up here rather than as a null field later.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", RelativeLayout.class);
    target.stopLayout = Utils.findRequiredViewAsType(source, R.id.stopLayout, "field 'stopLayout'", LinearLayout.class);
    target.findProgress = Utils.findRequiredViewAsType(source, R.id.findProgress, "field 'findProgress'", CircularProgressBar.class);
    target.mSpaceView = Utils.findRequiredView(source, R.id.spaceView, "field 'mSpaceView'");
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressText'", TextView.class);
    View view;
    // One lookup serves both the stopImage field and its click binding, which is why the
    // description names both for the error message.
    view = Utils.findRequiredView(source, R.id.stopImage, "field 'stopImage' and method 'onClick'");
    target.stopImage = Utils.castView(view, R.id.stopImage, "field 'stopImage'", ImageView.class);
    stopImageView = view;
    // The debouncing listener suppresses rapid repeat clicks; both stop views forward to the same
    // target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.stopBtn, "field 'stopBtn' and method 'onClick'");
    target.stopBtn = Utils.castView(view, R.id.stopBtn, "field 'stopBtn'", Button.class);
    stopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.descripeText = Utils.findRequiredViewAsType(source, R.id.descripeText, "field 'descripeText'", TextView.class);
    target.descripeExtra = Utils.findRequiredViewAsType(source, R.id.descripeExtra, "field 'descripeExtra'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDeviceActivity target = this.target;
    // Without this check a second call would reach the listener views below after they were set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.stopLayout = null;
    target.findProgress = null;
    target.mSpaceView = null;
    target.progressText = null;
    target.stopImage = null;
    target.stopBtn = null;
    target.mRecyclerView = null;
    target.descripeText = null;
    target.descripeExtra = null;

    // Removing the listeners stops the anonymous classes, which capture target, from keeping the
    // activity reachable through these views.
    stopImageView.setOnClickListener(null);
    stopImageView = null;
    stopBtnView.setOnClickListener(null);
    stopBtnView = null;
  }
}
