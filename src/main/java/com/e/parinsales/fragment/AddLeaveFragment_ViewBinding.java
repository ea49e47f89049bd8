/*
 * Connects an AddLeaveFragment to its inflated layout. The constructor first stores fifteen views
 * into the fragment's fields: the date texts, half-day checkboxes, inputs, dividers and the
 * approval row. It then wires four click targets to onFromDateClick, onToDateClick,
 * onSubmitLeaveClick and onSendApprovalToClick. unbind nulls every field and removes the four
 * listeners, and it may run once per binding. Every lookup is required, so the constructor fails
 * on a layout missing any of these ids.
 */
package com.e.parinsales.fragment;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class AddLeaveFragment_ViewBinding implements Unbinder {
  private AddLeaveFragment target;

  /**
   * The four View fields exist only so unbind can take the listeners off; these views are bound
   * for clicks alone and have no fragment field.
   */
  private View fromDatePickerView;

  private View toDatePickerView;

  private View submitLeaveView;

  private View sendApprovalToView;

  public AddLeaveFragment_ViewBinding(final AddLeaveFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType combines the required lookup and the type check, so a missing id or a
    // wrong view class throws IllegalStateException naming the quoted field.
    target.textFromDate = Utils.findRequiredViewAsType(source, R.id.text_from_date, "field 'textFromDate'", AppCompatTextView.class);
    target.textToDate = Utils.findRequiredViewAsType(source, R.id.text_to_date, "field 'textToDate'", AppCompatTextView.class);
    target.textTotalDays = Utils.findRequiredViewAsType(source, R.id.text_total_days, "field 'textTotalDays'", AppCompatTextView.class);
    target.textTotalDaysNote = Utils.findRequiredViewAsType(source, R.id.text_total_days_note, "field 'textTotalDaysNote'", AppCompatTextView.class);
    target.checkBoxFromHalfDate = Utils.findRequiredViewAsType(source, R.id.checkbox_from_half_date, "field 'checkBoxFromHalfDate'", AppCompatCheckBox.class);
    target.checkBoxToHalfDate = Utils.findRequiredViewAsType(source, R.id.checkbox_to_half_date, "field 'checkBoxToHalfDate'", AppCompatCheckBox.class);
    target.textRemarkForHalfDayLabel = Utils.findRequiredViewAsType(source, R.id.text_remark_for_half_day_label, "field 'textRemarkForHalfDayLabel'", AppCompatTextView.class);
    target.inputRemarkForHalfDay = Utils.findRequiredViewAsType(source, R.id.input_remark_for_half_day, "field 'inputRemarkForHalfDay'", AppCompatEditText.class);
    target.inputReason = Utils.findRequiredViewAsType(source, R.id.input_reason_for_leave, "field 'inputReason'", AppCompatEditText.class);
    // Both dividers are taken as plain View with no cast, so any view class under these ids
    // satisfies the binding.
    target.dividerRemarks = Utils.findRequiredView(source, R.id.divider_remarks, "field 'dividerRemarks'");
    target.dividerReason = Utils.findRequiredView(source, R.id.divider_reason_edit_text, "field 'dividerReason'");
    target.textSendApprovalToLabel = Utils.findRequiredViewAsType(source, R.id.text_send_approval_to_label, "field 'textSendApprovalToLabel'", AppCompatTextView.class);
    target.imageUser = Utils.findRequiredViewAsType(source, R.id.image_user, "field 'imageUser'", AppCompatImageView.class);
    target.textSendApprovalTo = Utils.findRequiredViewAsType(source, R.id.text_send_approval_to, "field 'textSendApprovalTo'", AppCompatTextView.class);
    target.imageRemarkForHalfDay = Utils.findRequiredViewAsType(source, R.id.image_remark_for_half_day, "field 'imageRemarkForHalfDay'", AppCompatImageView.class);
    // The click targets are looked up after all fields are set, and view is reused for each one.
    view = Utils.findRequiredView(source, R.id.from_date_picker, "method 'onFromDateClick'");
    fromDatePickerView = view;
    // Debounced: a tap that arrives before the main thread re-enables clicks is dropped, so a
    // double tap on a date picker calls onFromDateClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFromDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_date_picker, "method 'onToDateClick'");
    toDatePickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit_leave, "method 'onSubmitLeaveClick'");
    submitLeaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitLeaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_send_approval_to, "method 'onSendApprovalToClick'");
    sendApprovalToView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendApprovalToClick();
      }
    });
  }

  @Override
  public void unbind() {
    AddLeaveFragment target = this.target;
    // this.target being null means unbind already ran, and a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textFromDate = null;
    target.textToDate = null;
    target.textTotalDays = null;
    target.textTotalDaysNote = null;
    target.checkBoxFromHalfDate = null;
    target.checkBoxToHalfDate = null;
    target.textRemarkForHalfDayLabel = null;
    target.inputRemarkForHalfDay = null;
    target.inputReason = null;
    target.dividerRemarks = null;
    target.dividerReason = null;
    target.textSendApprovalToLabel = null;
    target.imageUser = null;
    target.textSendApprovalTo = null;
    target.imageRemarkForHalfDay = null;

    // Each listener is cleared before its View reference is dropped, since afterwards unbind has
    // no way to reach that view.
    fromDatePickerView.setOnClickListener(null);
    fromDatePickerView = null;
    toDatePickerView.setOnClickListener(null);
    toDatePickerView = null;
    submitLeaveView.setOnClickListener(null);
    submitLeaveView = null;
    sendApprovalToView.setOnClickListener(null);
    sendApprovalToView = null;
  }
}
