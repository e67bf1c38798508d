/*
 * Connects the activity's views and the name row's click handler to GroupSettingActivity's fields,
 * and clears them again on unbind. The constructor looks up each view by id in the given root,
 * failing if one is missing or has the wrong type. It keeps the clickable row so unbind can detach
 * its listener.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class GroupSettingActivity_ViewBinding implements Unbinder {
  private GroupSettingActivity target;

  private View groupNameLayoutView;

  @UiThread
  public GroupSettingActivity_ViewBinding(GroupSettingActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupSettingActivity_ViewBinding(final GroupSettingActivity target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_recycler_view, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recycler_view_recycler_view, "field 'mRecyclerview'", RecyclerView.class);
    target.groupName = Utils.findRequiredViewAsType(source, R.id.groupName, "field 'groupName'", TextView.class);
    target.rlCanvers = Utils.findRequiredViewAsType(source, R.id.rl_canvers, "field 'rlCanvers'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.groupNameLayout, "field 'groupNameLayout' and method 'onGroupNameClicked'");
    target.groupNameLayout = Utils.castView(view, R.id.groupNameLayout, "field 'groupNameLayout'", RelativeLayout.class);
    groupNameLayoutView = view;
    // The debouncing listener ignores rapid repeat taps before it calls onGroupNameClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupNameClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupSettingActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.mRecyclerview = null;
    target.groupName = null;
    target.rlCanvers = null;
    target.groupNameLayout = null;

    groupNameLayoutView.setOnClickListener(null);
    groupNameLayoutView = null;
  }
}
