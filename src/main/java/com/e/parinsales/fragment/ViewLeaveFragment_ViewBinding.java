/*
 * Connects ViewLeaveFragment to its layout. The constructor assigns the three view fields from the
 * inflated view and routes clicks on the text and image preference controls to the fragment's
 * handlers; Utils.findRequired* throws if an id is missing or a view has the wrong type. unbind
 * clears those fields and listeners and works only once; the fragment calls it from onDestroyView.
 */
package com.e.parinsales.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class ViewLeaveFragment_ViewBinding implements Unbinder {

    private ViewLeaveFragment target;

    /**
     * Kept so that unbind can remove these listeners and release the views.
     */
    private View textChangeDisplayPreferenceView;
    private View imageChangeDisplayPreferenceView;

    @UiThread
    public ViewLeaveFragment_ViewBinding(final ViewLeaveFragment target, View source) {
        this.target = target;

        View view;

        target.textShowingData = Utils.findRequiredViewAsType(source, R.id.text_showing_data, "field 'textShowingData'", AppCompatTextView.class);
        target.leavesRecyclerView = Utils.findRequiredViewAsType(source, R.id.leaves_recycler_view, "field 'leavesRecyclerView'", RecyclerView.class);
        target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);

        view = Utils.findRequiredView(source, R.id.text_change_display_preference, "method 'onChangeDisplayPreference'");
        this.textChangeDisplayPreferenceView = view;
        // ButterKnife's debouncing listener ignores a click that arrives before the previous one's
        // posted reset, so a quick double tap opens one picker rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeDisplayPreference();
            }
        });

        view = Utils.findRequiredView(source, R.id.image_change_display_preference, "method 'onChangeDisplayPreferenceByImage'");
        this.imageChangeDisplayPreferenceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeDisplayPreferenceByImage();
            }
        });

    }

    @CallSuper
    @Override
    public void unbind() {
        final ViewLeaveFragment target = this.target;
        // target is set to null by the first unbind, so any second call throws instead of clearing
        // fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.textShowingData = null;
        target.leavesRecyclerView = null;
        target.textNoDataAvailable = null;

        this.textChangeDisplayPreferenceView.setOnClickListener(null);
        this.textChangeDisplayPreferenceView = null;
        this.imageChangeDisplayPreferenceView.setOnClickListener(null);
        this.imageChangeDisplayPreferenceView = null;

    }

}
