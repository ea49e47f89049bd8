/*
 * Connects LeaveActivity to its layout. The tab strip and view pager are looked up by id,
 * type-checked and written into the activity's fields, and the back image is wired to onBackClick
 * through a debouncing listener. unbind nulls both fields, removes the listener and throws if
 * called twice.
 */
package com.e.parinsales;

import android.support.annotation.CallSuper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LeaveActivity_ViewBinding implements Unbinder {

    private LeaveActivity target;

    private View imageBack;

    /**
     * Searches from the window's decor view, so the whole activity layout is the lookup root.
     */
    public LeaveActivity_ViewBinding(LeaveActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public LeaveActivity_ViewBinding(final LeaveActivity target, View source) {
        this.target = target;

        target.tabsLeave = Utils.findRequiredViewAsType(source, R.id.tabs_leave, "field 'tabsLeave'",
                TabLayout.class);
        target.viewPagerLeave = Utils.findRequiredViewAsType(source, R.id.viewpager_leave,
                "field 'viewPagerLeave'", ViewPager.class);

        View view;
        view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
        imageBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {

        LeaveActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabsLeave = null;
        target.viewPagerLeave = null;

        // Clearing the listener stops the back view from keeping the activity reachable.
        imageBack.setOnClickListener(null);
        imageBack = null;
    }
}
