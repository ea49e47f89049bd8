/*
 * Connects ExpenseActivity to its layout. The expense tab strip and view pager go into the
 * activity's fields, and a debounced listener on the back image calls onBackClick. unbind may run
 * once. It nulls both fields and removes that listener.
 */
package com.e.parinsales;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExpenseActivity_ViewBinding implements Unbinder {
  private ExpenseActivity target;

  private View view7f090025;

  public ExpenseActivity_ViewBinding(ExpenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing or wrongly typed view throws an IllegalStateException naming the field or method it
   * was needed for.
   */
  public ExpenseActivity_ViewBinding(final ExpenseActivity target, View source) {
    this.target = target;

    View view;
    target.tabsExpense = Utils.findRequiredViewAsType(source, R.id.tabs_expense, "field 'tabsExpense'", TabLayout.class);
    target.viewPagerExpense = Utils.findRequiredViewAsType(source, R.id.viewpager_expense, "field 'viewPagerExpense'", ViewPager.class);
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
    ExpenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsExpense = null;
    target.viewPagerExpense = null;

    // Removing the listener drops its captured reference to the activity.
    view7f090025.setOnClickListener(null);
    view7f090025 = null;
  }
}
