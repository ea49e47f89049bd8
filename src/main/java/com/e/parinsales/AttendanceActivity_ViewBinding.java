/*
 * Connects AttendanceActivity to its layout. The tab strip and view pager go into the activity's
 * fields, and a debounced listener on the back image calls onBackClick. unbind may run once. It
 * nulls both fields and removes that listener.
 */
package com.e.parinsales;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AttendanceActivity_ViewBinding implements Unbinder {
  private AttendanceActivity target;

  private View view7f090025;

  /**
   * The decor view is the search root, so the content view must be set before this runs. A missing
   * id throws.
   */
  public AttendanceActivity_ViewBinding(AttendanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AttendanceActivity_ViewBinding(final AttendanceActivity target, View source) {
    this.target = target;

    View view;
    target.tabsAttendance = Utils.findRequiredViewAsType(source, R.id.tabs_attendance, "field 'tabsAttendance'", TabLayout.class);
    target.viewPagerAttendance = Utils.findRequiredViewAsType(source, R.id.viewpager_attendance, "field 'viewPagerAttendance'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
    view7f090025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Nulling this.target first makes any second unbind throw.
    AttendanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsAttendance = null;
    target.viewPagerAttendance = null;

    view7f090025.setOnClickListener(null);
    view7f090025 = null;
  }
}
