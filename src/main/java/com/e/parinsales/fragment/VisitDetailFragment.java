/*
 * Fills a detail screen with the visit held in the static VisitHolder.visit. onCreateView inflates
 * the layout, binds twelve text views through ButterKnife, then sets each one from the held visit.
 * Null or whitespace-only text fields show "N/A". When no visit is held, the views keep their
 * layout defaults. The visit is read only when the view is created, so it must be set before then,
 * and later changes to it show only after the view is created again.
 */
package com.e.parinsales.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.R;
import com.e.parinsales.holders.VisitHolder;

public class VisitDetailFragment extends Fragment {

    @BindView(R.id.text_visit_start_date_time)
    AppCompatTextView textVisitStartDateTime;
    @BindView(R.id.text_visit_start_address)
    AppCompatTextView textVisitStartAddress;
    @BindView(R.id.text_visit_end_date_time)
    AppCompatTextView textVisitEndDateTime;
    @BindView(R.id.text_visit_end_address)
    AppCompatTextView textVisitEndAddress;
    @BindView(R.id.text_party_name)
    AppCompatTextView textPartyName;
    @BindView(R.id.text_mobile_phone)
    AppCompatTextView textMobilePhone;
    @BindView(R.id.text_follow_up_date)
    AppCompatTextView textFollowUpDate;
    @BindView(R.id.text_visit_description)
    AppCompatTextView textVisitDescription;
    @BindView(R.id.text_reference)
    AppCompatTextView textReference;
    @BindView(R.id.text_remarks)
    AppCompatTextView textRemarks;
    @BindView(R.id.text_status)
    AppCompatTextView textStatus;
    @BindView(R.id.text_building)
    AppCompatTextView textBuilding;
    /**
     * Handle returned by ButterKnife.bind for the current view, kept so onDestroyView can clear
     * the view fields; each call to onCreateView replaces it.
     */
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_detail, container, false);
        // Binding must come before any setText call because the view fields stay null until bound.
        unbinder = ButterKnife.bind(this, view);
        if (VisitHolder.visit != null) {
            // Start and end times render as "on D at T" from the date D and time T. getStartData
            // and getEndData are used without a null check, unlike the text fields below.
            textVisitStartDateTime.setText(String.format("on %s at %s",
                    VisitHolder.visit.getStartData().getDate(), VisitHolder.visit.getStartData().getTime()));
            textVisitStartAddress.setText(VisitHolder.visit.getStartData().getAddress());
            textVisitEndDateTime.setText(String.format("on %s at %s",
                    VisitHolder.visit.getEndData().getDate(), VisitHolder.visit.getEndData().getTime()));
            textVisitEndAddress.setText(VisitHolder.visit.getEndData().getAddress());
            // Each optional field follows one rule: null or only whitespace gives "N/A", otherwise
            // the value is shown untrimmed. For example "  " shows N/A, while " A " is shown with
            // its spaces.
            if (VisitHolder.visit.getPartyName() != null && !VisitHolder.visit.getPartyName().trim().isEmpty()) {
                textPartyName.setText(VisitHolder.visit.getPartyName());
            } else {
                textPartyName.setText("N/A");
            }
            if (VisitHolder.visit.getMobilePhone() != null && !VisitHolder.visit.getMobilePhone().trim().isEmpty()) {
                textMobilePhone.setText(VisitHolder.visit.getMobilePhone());
            } else {
                textMobilePhone.setText("N/A");
            }
            if (VisitHolder.visit.getBuilding() != null && !VisitHolder.visit.getBuilding().trim().isEmpty()) {
                textBuilding.setText(VisitHolder.visit.getBuilding());
            } else {
                textBuilding.setText("N/A");
            }
            if (VisitHolder.visit.getFollowUpDate() != null && !VisitHolder.visit.getFollowUpDate().trim().isEmpty()) {
                // After the blank check, an exact match with "01-01-1970" shows the no_follow_up
                // string instead of a date; any other value is shown as is.
                if (VisitHolder.visit.getFollowUpDate().equals("01-01-1970")) {
                    textFollowUpDate.setText(getString(R.string.no_follow_up));
                } else {
                    textFollowUpDate.setText(VisitHolder.visit.getFollowUpDate());
                }
            } else {
                textFollowUpDate.setText("N/A");
            }
            if (VisitHolder.visit.getDescription() != null && !VisitHolder.visit.getDescription().trim().isEmpty()) {
                textVisitDescription.setText(VisitHolder.visit.getDescription());
            } else {
                textVisitDescription.setText("N/A");
            }
            if (VisitHolder.visit.getReference() != null && !VisitHolder.visit.getReference().trim().isEmpty()) {
                textReference.setText(VisitHolder.visit.getReference());
            } else {
                textReference.setText("N/A");
            }
            if (VisitHolder.visit.getRemarks() != null && !VisitHolder.visit.getRemarks().trim().isEmpty()) {
                textRemarks.setText(VisitHolder.visit.getRemarks());
            } else {
                textRemarks.setText("N/A");
            }
            if (VisitHolder.visit.getStatus() != null && !VisitHolder.visit.getStatus().trim().isEmpty()) {

                // Status "0" maps to the follow_up string; any other non-blank value, such as "1"
                // or "x", maps to completed.
                if (VisitHolder.visit.getStatus().equals("0")) {
                    textStatus.setText(getString(R.string.follow_up));
                } else
                    textStatus.setText(getString(R.string.completed));
            } else {
                textStatus.setText("N/A");
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding runs after super and sets every bound view field to null, so reading them
        // after this point gives null. The binding's unbind throws IllegalStateException if it is
        // called a second time.
        unbinder.unbind();
    }
}
