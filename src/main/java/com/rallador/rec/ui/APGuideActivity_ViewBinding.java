/*
 * Looks up the next button and the FAQ text of an APGuideActivity in a given view and stores them
 * in the activity's fields. Both views get click listeners that call onNextClick and onFAQClick.
 * The binding keeps the target and both views so that unbind can clear the fields and remove the
 * listeners. A second unbind throws.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Binds next and tvFAQ of APGuideActivity and routes their clicks to onNextClick and onFAQClick;
 * unbind reverses both.
 */
public class APGuideActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private APGuideActivity target;

  /**
   * Kept so that unbind can remove the listener it set.
   */
  private View nextView;

  private View tvFAQView;

  @UiThread
  public APGuideActivity_ViewBinding(APGuideActivity target) {
    // The decor view holds the whole window, so both ids are searched across the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public APGuideActivity_ViewBinding(final APGuideActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, with this field description in the message.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onNextClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", Button.class);
    nextView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeat clicks before doClick runs.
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
  }

  @Override
  @CallSuper
  public void unbind() {
    APGuideActivity target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.next = null;
    target.tvFAQ = null;

    // Removing the listeners stops the views from holding callbacks into the cleared target.
    nextView.setOnClickListener(null);
    nextView = null;
    tvFAQView.setOnClickListener(null);
    tvFAQView = null;
  }
}
