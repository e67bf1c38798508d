/*
 * ButterKnife binding for SearchCommonGuideActivity. The constructor finds each view by id under a
 * root view (the window's decor view by default) and stores it in the activity's non-private
 * fields. It also routes clicks on next and tvFAQ to onNextClick and onFAQClick. unbind reverses
 * this and can run only once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

public class SearchCommonGuideActivity_ViewBinding implements Unbinder {
  private SearchCommonGuideActivity target;

  /**
   * Kept so unbind can detach the click listener from this view.
   */
  private View nextView;

  private View tvFAQView;

  @UiThread
  public SearchCommonGuideActivity_ViewBinding(SearchCommonGuideActivity target) {
    // Searches the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchCommonGuideActivity_ViewBinding(final SearchCommonGuideActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.wifiGuide = Utils.findRequiredViewAsType(source, R.id.wifiGuide, "field 'wifiGuide'", ImageView.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifiLayout, "field 'wifiLayout'", LinearLayout.class);
    target.guideIcon = Utils.findRequiredViewAsType(source, R.id.guideIcon, "field 'guideIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start the next
    // page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFAQ, "field 'tvFAQ' and method 'onFAQClick'");
    target.tvFAQ = Utils.castView(view, R.id.tvFAQ, "field 'tvFAQ'", TextView.class);
    tvFAQView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFAQClick();
      }
    });
    target.tvDescripe = Utils.findRequiredViewAsType(source, R.id.tvDescripe, "field 'tvDescripe'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCommonGuideActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiGuide = null;
    target.wifiLayout = null;
    target.guideIcon = null;
    target.next = null;
    target.tvFAQ = null;
    target.tvDescripe = null;

    // Removing the listeners stops the views from keeping the activity reachable through the click
    // callbacks.
    nextView.setOnClickListener(null);
    nextView = null;
    tvFAQView.setOnClickListener(null);
    tvFAQView = null;
  }
}
