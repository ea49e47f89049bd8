/*
 * Wires VisitActivity's tab strip, view pager and back button. The two fields are filled from the
 * layout, and the image_back view gets a debounced click listener that calls onBackClick. unbind()
 * nulls the fields, detaches the listener and drops the stored view; calling it twice throws
 * IllegalStateException.
 */
package com.e.parinsales;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class VisitActivity_ViewBinding implements Unbinder {
  private VisitActivity target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View view7f0800a5;

  public VisitActivity_ViewBinding(VisitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VisitActivity_ViewBinding(final VisitActivity target, View source) {
    this.target = target;

    View view;
    target.tabsVisit = Utils.findRequiredViewAsType(source, R.id.tabs_visit, "field 'tabsVisit'", TabLayout.class);
    target.viewPagerVisit = Utils.findRequiredViewAsType(source, R.id.viewpager_visit, "field 'viewPagerVisit'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
    view7f0800a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    VisitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsVisit = null;
    target.viewPagerVisit = null;

    view7f0800a5.setOnClickListener(null);
    view7f0800a5 = null;
  }
}
