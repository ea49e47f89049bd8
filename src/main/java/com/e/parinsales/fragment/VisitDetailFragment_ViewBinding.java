/*
 * Connects VisitDetailFragment's twelve view fields to the views in a given tree and later
 * disconnects them. The constructor looks up each id in source and assigns the matching field on
 * the target. unbind sets those fields to null and drops the target, so one instance serves a
 * single bind and unbind cycle.
 */
package com.e.parinsales.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class VisitDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null after that marks the bindings as
   * cleared.
   */
  private VisitDetailFragment target;

  @UiThread
  public VisitDetailFragment_ViewBinding(VisitDetailFragment target, View source) {
    this.target = target;

    // The string names the field for the error that ButterKnife's Utils raises when the id is
    // absent from source or has the wrong type. That makes a layout that is missing any of these
    // twelve views fail right here.
    target.textVisitStartDateTime = Utils.findRequiredViewAsType(source, R.id.text_visit_start_date_time, "field 'textVisitStartDateTime'", AppCompatTextView.class);
    target.textVisitStartAddress = Utils.findRequiredViewAsType(source, R.id.text_visit_start_address, "field 'textVisitStartAddress'", AppCompatTextView.class);
    target.textVisitEndDateTime = Utils.findRequiredViewAsType(source, R.id.text_visit_end_date_time, "field 'textVisitEndDateTime'", AppCompatTextView.class);
    target.textVisitEndAddress = Utils.findRequiredViewAsType(source, R.id.text_visit_end_address, "field 'textVisitEndAddress'", AppCompatTextView.class);
    target.textPartyName = Utils.findRequiredViewAsType(source, R.id.text_party_name, "field 'textPartyName'", AppCompatTextView.class);
    target.textMobilePhone = Utils.findRequiredViewAsType(source, R.id.text_mobile_phone, "field 'textMobilePhone'", AppCompatTextView.class);
    target.textFollowUpDate = Utils.findRequiredViewAsType(source, R.id.text_follow_up_date, "field 'textFollowUpDate'", AppCompatTextView.class);
    target.textVisitDescription = Utils.findRequiredViewAsType(source, R.id.text_visit_description, "field 'textVisitDescription'", AppCompatTextView.class);
    target.textReference = Utils.findRequiredViewAsType(source, R.id.text_reference, "field 'textReference'", AppCompatTextView.class);
    target.textRemarks = Utils.findRequiredViewAsType(source, R.id.text_remarks, "field 'textRemarks'", AppCompatTextView.class);
    target.textStatus = Utils.findRequiredViewAsType(source, R.id.text_status, "field 'textStatus'", AppCompatTextView.class);
    target.textBuilding = Utils.findRequiredViewAsType(source, R.id.text_building, "field 'textBuilding'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VisitDetailFragment target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields so that any later call hits the guard above.
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed view hierarchy while the
    // fragment instance itself lives on.
    target.textVisitStartDateTime = null;
    target.textVisitStartAddress = null;
    target.textVisitEndDateTime = null;
    target.textVisitEndAddress = null;
    target.textPartyName = null;
    target.textMobilePhone = null;
    target.textFollowUpDate = null;
    target.textVisitDescription = null;
    target.textReference = null;
    target.textRemarks = null;
    target.textStatus = null;
    target.textBuilding = null;
  }
}
