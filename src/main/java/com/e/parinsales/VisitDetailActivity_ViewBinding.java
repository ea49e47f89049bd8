/*
 * Wires VisitDetailActivity's tab strip, view pager and back button. The tab and pager fields are
 * filled by id from the layout, and the image_back view gets a debounced click listener that calls
 * onBackClick. unbind() clears both fields, removes the listener and drops the stored view; a
 * second call throws.
 */
package com.e.parinsales;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisitDetailActivity_ViewBinding implements Unbinder {
  private VisitDetailActivity target;

  /**
   * Holds the back view so that unbind can detach its listener.
   */
  private View view7f0800a5;

  public VisitDetailActivity_ViewBinding(VisitDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitDetailActivity_ViewBinding(final VisitDetailActivity target, View source) {
    this.target = target;

    View view;
    target.tabsVisitDetail = Utils.findRequiredViewAsType(source, R.id.tabs_visit_detail, "field 'tabsVisitDetail'", TabLayout.class);
    target.viewPagerVisitDetail = Utils.findRequiredViewAsType(source, R.id.viewpager_visit_detail, "field 'viewPagerVisitDetail'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
    view7f0800a5 = view;
    // Butter Knife's DebouncingOnClickListener ignores a click that arrives too soon after the
    // previous one, so a quick double tap calls onBackClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    VisitDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsVisitDetail = null;
    target.viewPagerVisitDetail = null;

    view7f0800a5.setOnClickListener(null);
    view7f0800a5 = null;
  }
}
