/*
 * Binds the three views of VisitFollowUpFragment by id into its fields and routes taps on the add
 * button to onAddFollowUp. The constructor fails with an exception if any of these views is
 * missing from the layout. unbind nulls the fields and removes the click listener.
 */
package com.e.parinsales.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class VisitFollowUpFragment_ViewBinding implements Unbinder {
  private VisitFollowUpFragment target;

  private View viewImageAddFollowUp;

  @UiThread
  public VisitFollowUpFragment_ViewBinding(final VisitFollowUpFragment target, View source) {
    this.target = target;

    View view;
    target.visitFollowUpRecyclerView = Utils.findRequiredViewAsType(source, R.id.visit_follow_up_recycler_view, "field 'visitFollowUpRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.image_add_follow_up, "field 'imageAddFollowUp' and method 'onAddFollowUp'");
    target.imageAddFollowUp = Utils.castView(view, R.id.image_add_follow_up, "field 'imageAddFollowUp'", AppCompatImageView.class);
    viewImageAddFollowUp = view;
    // The debouncing listener ignores repeated taps that come in quick succession, so a double tap
    // calls onAddFollowUp only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFollowUp();
      }
    });
    target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    VisitFollowUpFragment target = this.target;
    // A second unbind throws, because the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visitFollowUpRecyclerView = null;
    target.imageAddFollowUp = null;
    target.textNoDataAvailable = null;

    viewImageAddFollowUp.setOnClickListener(null);
    viewImageAddFollowUp = null;
  }
}
