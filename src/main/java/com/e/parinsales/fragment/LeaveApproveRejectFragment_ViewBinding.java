/*
 * Links the fragment to its inflated layout: it assigns three views found by id to the fragment's
 * fields and wires two clickable views to its display-preference methods through debouncing
 * listeners. unbind undoes both, and a second call throws.
 */
package com.e.parinsales.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class LeaveApproveRejectFragment_ViewBinding implements Unbinder {
    private LeaveApproveRejectFragment target;

    /**
     * Kept only so unbind can remove the click listeners it set.
     */
    private View textChangeDisplayPreferenceView;
    private View imageChangeDisplayPreferenceView;

    public LeaveApproveRejectFragment_ViewBinding(final LeaveApproveRejectFragment target, View source) {
        this.target = target;

        View view;
        // Throws when the id is missing or the view has another type; the quoted text names the
        // field in that message.
        target.textShowingData = Utils.findRequiredViewAsType(source, R.id.text_showing_data, "field 'textShowingData'", AppCompatTextView.class);
        target.leavesRecyclerView = Utils.findRequiredViewAsType(source, R.id.leaves_recycler_view, "field 'leavesRecyclerView'", RecyclerView.class);
        target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.text_change_display_preference, "method 'onChangeDisplayPreference'");
        textChangeDisplayPreferenceView = view;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap opens one picker rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onChangeDisplayPreference();
            }
        });
        view = Utils.findRequiredView(source, R.id.image_change_display_preference, "method 'onChangeDisplayPreferenceByImage'");
        imageChangeDisplayPreferenceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onChangeDisplayPreferenceByImage();
            }
        });
    }

    @Override
    public void unbind() {
        LeaveApproveRejectFragment target = this.target;
        // A null target means unbind has already run once; the fragment calls it once per view,
        // from onDestroyView.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textShowingData = null;
        target.leavesRecyclerView = null;
        target.textNoDataAvailable = null;

        textChangeDisplayPreferenceView.setOnClickListener(null);
        textChangeDisplayPreferenceView = null;
        imageChangeDisplayPreferenceView.setOnClickListener(null);
        imageChangeDisplayPreferenceView = null;
    }
}
