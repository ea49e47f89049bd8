/*
 * Connects an AddAttendanceFragment to its inflated layout. The constructor looks up each view by
 * id in source, stores it in the fragment's fields, and routes clicks on the check-in card, the
 * check-out card and the submit view to onCheckIn, onCheckOut and onSubmitAttendance. unbind
 * undoes this by nulling those fields and removing the three listeners, and it may run once per
 * binding. The constructor needs the full layout in place, because every lookup is required.
 */
package com.e.parinsales.fragment;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class AddAttendanceFragment_ViewBinding implements Unbinder {
  private AddAttendanceFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view, whose field on the fragment
   * is nulled separately.
   */
  private View checkInView;

  private View checkOutView;

  private View submitAttendanceView;

  public AddAttendanceFragment_ViewBinding(final AddAttendanceFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException when the id is absent, and the quoted
    // description names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.card_check_in, "field 'cardCheckIn' and method 'onCheckIn'");
    // castView throws if the view found is not a CardView, so a layout change of type fails here
    // and not later in the fragment.
    target.cardCheckIn = Utils.castView(view, R.id.card_check_in, "field 'cardCheckIn'", CardView.class);
    checkInView = view;
    // DebouncingOnClickListener ignores a tap that arrives before the main thread runs its posted
    // re-enable, so a fast double tap calls onCheckIn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_out, "field 'cardCheckout' and method 'onCheckOut'");
    target.cardCheckout = Utils.castView(view, R.id.card_out, "field 'cardCheckout'", CardView.class);
    checkOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckOut();
      }
    });
    target.cardCheckedIn = Utils.findRequiredViewAsType(source, R.id.card_checked_in, "field 'cardCheckedIn'", CardView.class);
    target.cardCheckedOut = Utils.findRequiredViewAsType(source, R.id.card_checked_out, "field 'cardCheckedOut'", CardView.class);
    target.textInfoMessage = Utils.findRequiredViewAsType(source, R.id.text_info_message, "field 'textInfoMessage'", AppCompatTextView.class);
    target.textCheckedInDateTime = Utils.findRequiredViewAsType(source, R.id.text_checked_in_date_time, "field 'textCheckedInDateTime'", AppCompatTextView.class);
    target.textCheckedInAddress = Utils.findRequiredViewAsType(source, R.id.text_checked_in_address, "field 'textCheckedInAddress'", AppCompatTextView.class);
    target.textCheckedOutDateTime = Utils.findRequiredViewAsType(source, R.id.text_checked_out_date_time, "field 'textCheckedOutDateTime'", AppCompatTextView.class);
    target.textCheckedOutAddress = Utils.findRequiredViewAsType(source, R.id.text_checked_out_address, "field 'textCheckedOutAddress'", AppCompatTextView.class);
    target.cardAttendanceDetail = Utils.findRequiredViewAsType(source, R.id.card_attendance_detail, "field 'cardAttendanceDetail'", CardView.class);
    target.inputWorkDescription = Utils.findRequiredViewAsType(source, R.id.input_work_description, "field 'inputWorkDescription'", AppCompatEditText.class);
    target.cardSubmitAttendance = Utils.findRequiredViewAsType(source, R.id.card_submit_attendance, "field 'cardSubmitAttendance'", CardView.class);
    // submit_attendance is bound only for its click; it has no field on the fragment, unlike
    // card_submit_attendance above.
    view = Utils.findRequiredView(source, R.id.submit_attendance, "method 'onSubmitAttendance'");
    submitAttendanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitAttendance();
      }
    });
  }

  @Override
  public void unbind() {
    AddAttendanceFragment target = this.target;
    // target is the marker of a live binding, so a second unbind call fails here instead of
    // touching views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardCheckIn = null;
    target.cardCheckout = null;
    target.cardCheckedIn = null;
    target.cardCheckedOut = null;
    target.textInfoMessage = null;
    target.textCheckedInDateTime = null;
    target.textCheckedInAddress = null;
    target.textCheckedOutDateTime = null;
    target.textCheckedOutAddress = null;
    target.cardAttendanceDetail = null;
    target.inputWorkDescription = null;
    target.cardSubmitAttendance = null;

    // Removing the listeners drops the hold that the anonymous listeners, through the views, keep
    // on the fragment.
    checkInView.setOnClickListener(null);
    checkInView = null;
    checkOutView.setOnClickListener(null);
    checkOutView = null;
    submitAttendanceView.setOnClickListener(null);
    submitAttendanceView = null;
  }
}
