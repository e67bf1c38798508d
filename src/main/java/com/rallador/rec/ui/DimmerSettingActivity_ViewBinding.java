/*
 * Connects DimmerSettingActivity to its layout: the constructor looks up the progress bar, seek
 * bar and three buttons in source, writes them into the activity's fields and gives each button a
 * debounced listener that calls one of the activity's handlers. unbind() nulls those fields and
 * detaches the listeners.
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
import com.rallador.rec.custom.verticalprogressbar.VerticalProgressBar;
import com.rallador.rec.ui.widget.RangeSeekBar;

/**
 * Binds the views of DimmerSettingActivity and routes their clicks to it. unbind() reverses all of
 * it and may run only once.
 */
public class DimmerSettingActivity_ViewBinding implements Unbinder {
  private DimmerSettingActivity target;

  /**
   * The buttons are kept here as well, because unbind nulls the activity's fields before it
   * detaches the listeners.
   */
  private View viewTvReset;
  private View viewBtnCancel;
  private View viewBtnSave;

  /**
   * Searches the window's decor view, so setContentView must have run first or the required
   * lookups throw.
   */
  @UiThread
  public DimmerSettingActivity_ViewBinding(DimmerSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DimmerSettingActivity_ViewBinding(final DimmerSettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view is of another class, so a layout mismatch fails at
    // bind time.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.verticalProgressBar, "field 'mProgressBar'", VerticalProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.rangeSeekbar, "field 'mSeekBar'", RangeSeekBar.class);
    // Each of the three buttons has its own handler, none of which receives the view.
    view = Utils.findRequiredView(source, R.id.tv_reset, "field 'tvReset' and method 'resetClicked'");
    target.tvReset = Utils.castView(view, R.id.tv_reset, "field 'tvReset'", TextView.class);
    viewTvReset = view;
    // Each listener holds the final target, which is why unbind has to detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'cancelClicked'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'saveClicked'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DimmerSettingActivity target = this.target;
    // A null target means unbind already ran; the target is cleared next, so this check catches
    // every repeat call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mProgressBar = null;
    target.mSeekBar = null;
    target.tvReset = null;
    target.btnCancel = null;
    target.btnSave = null;

    // Removing the listeners drops the views' references to the activity.
    viewTvReset.setOnClickListener(null);
    viewTvReset = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
