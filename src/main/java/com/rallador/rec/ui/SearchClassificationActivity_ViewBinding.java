/*
 * Finds the classification screen's RecyclerView under a source view and stores it in the
 * activity's mRecyclerView field. unbind nulls that field and clears target, so a second call
 * throws. The single-argument constructor searches the activity's decor view, so the content view
 * must already be set.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallador.rec.R;

/**
 * Binds the classification list of SearchClassificationActivity; unbind reverses it.
 */
public class SearchClassificationActivity_ViewBinding implements Unbinder {
  private SearchClassificationActivity target;

  @UiThread
  public SearchClassificationActivity_ViewBinding(SearchClassificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchClassificationActivity_ViewBinding(SearchClassificationActivity target,
      View source) {
    this.target = target;

    // Throws if the recyclerView id is absent or the view it names is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchClassificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
