/*
 * Ties ViewAttendanceFragment to its inflated layout: the constructor fills the fragment's three
 * view fields and sets debounced click listeners on two views that call its display-preference
 * handlers, and unbind undoes both.
 */
package com.e.parinsales.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class ViewAttendanceFragment_ViewBinding implements Unbinder {
  private ViewAttendanceFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View view2131231076;

  private View view2131230887;

  public ViewAttendanceFragment_ViewBinding(final ViewAttendanceFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the view is absent, naming the field in the message.
    target.attendanceRecyclerView = Utils.findRequiredViewAsType(source, R.id.attendance_recycler_view, "field 'attendanceRecyclerView'", RecyclerView.class);
    target.textShowingData = Utils.findRequiredViewAsType(source, R.id.text_showing_data, "field 'textShowingData'", AppCompatTextView.class);
    target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.text_change_display_preference, "method 'onChangeDisplayPreference'");
    view2131231076 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDisplayPreference();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_change_display_preference, "method 'onChangeDisplayPreferenceByImage'");
    view2131230887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDisplayPreferenceByImage();
      }
    });
  }

  @Override
  public void unbind() {
    ViewAttendanceFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, any later view access in the fragment hits null.
    target.attendanceRecyclerView = null;
    target.textShowingData = null;
    target.textNoDataAvailable = null;

    view2131231076.setOnClickListener(null);
    view2131231076 = null;
    view2131230887.setOnClickListener(null);
    view2131230887 = null;
  }
}
