/*
 * Binds the views of ReverseSwitchDetailActivity into its fields, and ties four guide buttons to
 * its click methods. The constructor looks up each view by id inside a root view, which is the
 * window's decor view if none is given. It keeps the four clickable views so that unbind can
 * detach their listeners. unbind then sets every bound field to null, and it may run only once.
 */
package com.rallador.rec.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rallador.rec.R;
import com.rallador.rec.sdk.widget.CustomViewPager;
import com.rallador.rec.ui.widget.AddView;
import com.rallador.rec.ui.widget.DeleteView;

public class ReverseSwitchDetailActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a second unbind call is detected.
   */
  private ReverseSwitchDetailActivity target;

  /**
   * Kept only so that unbind can remove the click listeners it set.
   */
  private View guideCancelView;
  private View guideConfirmView;
  private View guideCloseView;
  private View guideOpenView;

  @UiThread
  public ReverseSwitchDetailActivity_ViewBinding(ReverseSwitchDetailActivity target) {
    // Uses the whole window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReverseSwitchDetailActivity_ViewBinding(final ReverseSwitchDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type; the quoted text
    // names the field in that error.
    target.guideImage = Utils.findRequiredViewAsType(source, R.id.guideImage, "field 'guideImage'", ImageView.class);
    target.leftFinger = Utils.findRequiredViewAsType(source, R.id.leftFinger, "field 'leftFinger'", ImageView.class);
    target.leftGuideLabel = Utils.findRequiredViewAsType(source, R.id.leftGuideLabel, "field 'leftGuideLabel'", TextView.class);
    target.rightFinger = Utils.findRequiredViewAsType(source, R.id.rightFinger, "field 'rightFinger'", ImageView.class);
    target.rightGuideLabel = Utils.findRequiredViewAsType(source, R.id.rightGuideLabel, "field 'rightGuideLabel'", TextView.class);
    // Found as a plain View first, so the same view can be cast into the field and also get the
    // click listener.
    view = Utils.findRequiredView(source, R.id.guideCancel, "field 'guideCancel' and method 'onGuideCancelClick'");
    target.guideCancel = Utils.castView(view, R.id.guideCancel, "field 'guideCancel'", Button.class);
    guideCancelView = view;
    // DebouncingOnClickListener drops repeated taps that come in quick succession, and passes the
    // rest to the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.guideConfirm, "field 'guideConfirm' and method 'onGuideDoneClick'");
    target.guideConfirm = Utils.castView(view, R.id.guideConfirm, "field 'guideConfirm'", Button.class);
    guideConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideDoneClick();
      }
    });
    // Close and open both call showGuideStep1 and pass the tapped view, so the method can tell the
    // two buttons apart.
    view = Utils.findRequiredView(source, R.id.guideClose, "field 'guideClose' and method 'showGuideStep1'");
    target.guideClose = Utils.castView(view, R.id.guideClose, "field 'guideClose'", Button.class);
    guideCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGuideStep1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.guideOpen, "field 'guideOpen' and method 'showGuideStep1'");
    target.guideOpen = Utils.castView(view, R.id.guideOpen, "field 'guideOpen'", Button.class);
    guideOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showGuideStep1(p0);
      }
    });
    target.switchBackImage = Utils.findRequiredViewAsType(source, R.id.switchBackImage, "field 'switchBackImage'", ImageView.class);
    target.guideBg = Utils.findRequiredViewAsType(source, R.id.guideBg, "field 'guideBg'", ImageView.class);
    target.upBtn = Utils.findRequiredViewAsType(source, R.id.upBtn, "field 'upBtn'", Button.class);
    target.downBtn = Utils.findRequiredViewAsType(source, R.id.downBtn, "field 'downBtn'", Button.class);
    target.upBtnGuide = Utils.findRequiredViewAsType(source, R.id.upBtnGuide, "field 'upBtnGuide'", Button.class);
    target.downBtnGuide = Utils.findRequiredViewAsType(source, R.id.downBtnGuide, "field 'downBtnGuide'", Button.class);
    target.guideLayout = Utils.findRequiredViewAsType(source, R.id.guideLayout, "field 'guideLayout'", RelativeLayout.class);
    target.operateLayout = Utils.findRequiredViewAsType(source, R.id.operateLayout, "field 'operateLayout'", RelativeLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.deleteLayout, "field 'deleteLayout'", DeleteView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'checkBox'", CheckBox.class);
    target.addLabel = Utils.findRequiredViewAsType(source, R.id.addLabel, "field 'addLabel'", TextView.class);
    target.addLayout = Utils.findRequiredViewAsType(source, R.id.addLayout, "field 'addLayout'", AddView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager_main, "field 'mViewPager'", CustomViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReverseSwitchDetailActivity target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the activity no longer holds its views after unbind.
    target.guideImage = null;
    target.leftFinger = null;
    target.leftGuideLabel = null;
    target.rightFinger = null;
    target.rightGuideLabel = null;
    target.guideCancel = null;
    target.guideConfirm = null;
    target.guideClose = null;
    target.guideOpen = null;
    target.switchBackImage = null;
    target.guideBg = null;
    target.upBtn = null;
    target.downBtn = null;
    target.upBtnGuide = null;
    target.downBtnGuide = null;
    target.guideLayout = null;
    target.operateLayout = null;
    target.deleteLayout = null;
    target.checkBox = null;
    target.addLabel = null;
    target.addLayout = null;
    target.mTabLayout = null;
    target.mViewPager = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    guideCancelView.setOnClickListener(null);
    guideCancelView = null;
    guideConfirmView.setOnClickListener(null);
    guideConfirmView = null;
    guideCloseView.setOnClickListener(null);
    guideCloseView = null;
    guideOpenView.setOnClickListener(null);
    guideOpenView = null;
  }
}
