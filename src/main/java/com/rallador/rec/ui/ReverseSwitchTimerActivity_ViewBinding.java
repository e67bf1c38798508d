/*
 * ButterKnife binding for ReverseSwitchTimerActivity. It finds each annotated view by id in the
 * given root, assigns it to the matching field, and wires the check box, add and delete clicks to
 * their methods. unbind reverses this: it nulls the fields and detaches the listeners, and it can
 * run only once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;

public class ReverseSwitchTimerActivity_ViewBinding implements Unbinder {
  private ReverseSwitchTimerActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View view2131296423;

  private View view2131296691;

  private View view2131296301;

  @UiThread
  public ReverseSwitchTimerActivity_ViewBinding(ReverseSwitchTimerActivity target) {
    // With no root given, views are looked up from the activity's window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReverseSwitchTimerActivity_ViewBinding(final ReverseSwitchTimerActivity target,
      View source) {
    this.target = target;

    View view;
    // The findRequired calls fail if a view is missing or has the wrong type; the quoted text
    // names the field in that error.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.operateLayout = Utils.findRequiredViewAsType(source, R.id.operateLayout, "field 'operateLayout'", RelativeLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", DeleteView.class);
    view = Utils.findRequiredView(source, R.id.mCheckBox, "field 'checkBox' and method 'CheckBoxAction'");
    target.checkBox = Utils.castView(view, R.id.mCheckBox, "field 'checkBox'", CheckBox.class);
    view2131296691 = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a quick double
    // tap runs the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CheckBoxAction();
      }
    });
    target.addLabel = Utils.findRequiredViewAsType(source, R.id.addLabel, "field 'addLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.addLayout, "field 'addLayout' and method 'addTimer'");
    target.addLayout = Utils.castView(view, R.id.addLayout, "field 'addLayout'", AddView.class);
    view2131296301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addTimer();
      }
    });
    // The delete button has no field and is bound only for its click.
    view = Utils.findRequiredView(source, R.id.delete, "method 'deleteAction'");
    view2131296423 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteAction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReverseSwitchTimerActivity target = this.target;
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the activity holding no references to the views.
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.operateLayout = null;
    target.deleteLayout = null;
    target.checkBox = null;
    target.addLabel = null;
    target.addLayout = null;

    view2131296691.setOnClickListener(null);
    view2131296691 = null;
    view2131296301.setOnClickListener(null);
    view2131296301 = null;
    view2131296423.setOnClickListener(null);
    view2131296423 = null;
  }
}
