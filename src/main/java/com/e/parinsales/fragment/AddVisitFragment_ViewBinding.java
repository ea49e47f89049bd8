/*
 * Connects an AddVisitFragment to views inside a given root view. The constructor looks up each
 * required view by id and stores it in the fragment's fields. It also attaches click listeners
 * that forward to the fragment's start-visit, end-visit, follow-up-date and submit handlers. The
 * four clickable views are also kept in this object's own fields so unbind can detach their
 * listeners later. unbind works once; it nulls the fragment's view fields and this object's
 * references, and a second call throws.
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

public class AddVisitFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so it also serves as the flag that bindings were already cleared.
   */
  private AddVisitFragment target;

  /**
   * This and the next three fields are held only so unbind can remove the click listeners from the
   * same views.
   */
  private View startVisitView;

  private View endVisitView;

  private View followUpDateView;

  private View submitVisitView;

  public AddVisitFragment_ViewBinding(final AddVisitFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source; the description string names the
    // field and method for that error.
    view = Utils.findRequiredView(source, R.id.card_start_visit, "field 'cardStartVisit' and method 'onStartVisit'");
    // castView checks that the found view is a CardView before it is assigned to the fragment's
    // field.
    target.cardStartVisit = Utils.castView(view, R.id.card_start_visit, "field 'cardStartVisit'", CardView.class);
    startVisitView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap reaches
    // onStartVisit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_end_visit, "field 'cardEndVisit' and method 'onEndVisit'");
    target.cardEndVisit = Utils.castView(view, R.id.card_end_visit, "field 'cardEndVisit'", CardView.class);
    endVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndVisit();
      }
    });
    // The views from here to the follow-up date get no listeners; findRequiredViewAsType does the
    // lookup and type check in one call.
    target.textVisitStartDateTime = Utils.findRequiredViewAsType(source, R.id.text_visit_start_date_time, "field 'textVisitStartDateTime'", AppCompatTextView.class);
    target.textVisitStartAddress = Utils.findRequiredViewAsType(source, R.id.text_visit_start_address, "field 'textVisitStartAddress'", AppCompatTextView.class);
    target.cardVisitStarted = Utils.findRequiredViewAsType(source, R.id.card_visit_started, "field 'cardVisitStarted'", CardView.class);
    target.textVisitEndDateTime = Utils.findRequiredViewAsType(source, R.id.text_visit_end_date_time, "field 'textVisitEndDateTime'", AppCompatTextView.class);
    target.textVisitEndAddress = Utils.findRequiredViewAsType(source, R.id.text_visit_end_address, "field 'textVisitEndAddress'", AppCompatTextView.class);
    target.cardVisitEnded = Utils.findRequiredViewAsType(source, R.id.card_visit_ended, "field 'cardVisitEnded'", CardView.class);
    target.cardVisitDetail = Utils.findRequiredViewAsType(source, R.id.card_visit_detail, "field 'cardVisitDetail'", CardView.class);
    target.cardSubmitVisit = Utils.findRequiredViewAsType(source, R.id.card_submit_visit, "field 'cardSubmitVisit'", CardView.class);
    target.inputPartyName = Utils.findRequiredViewAsType(source, R.id.input_party_name, "field 'inputPartyName'", AppCompatEditText.class);
    target.inputMobilePhone = Utils.findRequiredViewAsType(source, R.id.input_mobile_phone, "field 'inputMobilePhone'", AppCompatEditText.class);
    // The follow-up date text is both a fragment field and a click target, so it goes through the
    // same two-step lookup as the cards.
    view = Utils.findRequiredView(source, R.id.text_follow_up_date, "field 'textFollowUpDate' and method 'onFollowUpDateSelection'");
    target.textFollowUpDate = Utils.castView(view, R.id.text_follow_up_date, "field 'textFollowUpDate'", AppCompatTextView.class);
    followUpDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowUpDateSelection();
      }
    });
    target.inputDescription = Utils.findRequiredViewAsType(source, R.id.input_visit_description, "field 'inputDescription'", AppCompatEditText.class);
    target.inputReference = Utils.findRequiredViewAsType(source, R.id.input_reference, "field 'inputReference'", AppCompatEditText.class);
    target.inputRemarks = Utils.findRequiredViewAsType(source, R.id.input_remarks, "field 'inputRemarks'", AppCompatEditText.class);
    target.inputBuilding = Utils.findRequiredViewAsType(source, R.id.input_building, "field 'inputBuilding'", AppCompatEditText.class);
    // The submit button has no fragment field, so submitVisitView is the only reference that lets
    // unbind detach its listener.
    view = Utils.findRequiredView(source, R.id.button_submit_visit, "method 'onSubmitVisit'");
    submitVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitVisit();
      }
    });
  }

  @Override
  public void unbind() {
    AddVisitFragment target = this.target;
    // A second unbind finds target already null and throws rather than touching the fragment
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardStartVisit = null;
    target.cardEndVisit = null;
    target.textVisitStartDateTime = null;
    target.textVisitStartAddress = null;
    target.cardVisitStarted = null;
    target.textVisitEndDateTime = null;
    target.textVisitEndAddress = null;
    target.cardVisitEnded = null;
    target.cardVisitDetail = null;
    target.cardSubmitVisit = null;
    target.inputPartyName = null;
    target.inputMobilePhone = null;
    target.textFollowUpDate = null;
    target.inputDescription = null;
    target.inputReference = null;
    target.inputRemarks = null;
    target.inputBuilding = null;

    // The anonymous listeners capture target, so removing them stops these views from keeping the
    // fragment reachable after unbind.
    startVisitView.setOnClickListener(null);
    startVisitView = null;
    endVisitView.setOnClickListener(null);
    endVisitView = null;
    followUpDateView.setOnClickListener(null);
    followUpDateView = null;
    submitVisitView.setOnClickListener(null);
    submitVisitView = null;
  }
}
