/*
 * Shows one month's leave requests from the server in a list and lets the user approve or reject
 * each one. The month and year start at the current date and can be changed through a month-year
 * sheet. Every load is scheduled by posting the one shared LeavesLoader runnable to a main-thread
 * handler 200 ms ahead; it checks connectivity and then calls getLeaves, which fills a fresh
 * adapter or shows a failure sheet. The approve and reject buttons call updateLeaveApproval, and
 * after a success the list reloads through the same runnable. The view fields are set by the
 * generated binding in onCreateView and cleared in onDestroyView.
 */
package com.e.parinsales.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.Model.LeavesResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.MonthYearSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Preferences;
import com.e.parinsales.utils.SuccessSheet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveApproveRejectFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * Bound to the main looper, so the loader and every view change it causes run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every load trigger posts this same instance, so one removeCallbacks call drops every pending
     * post of it.
     */
    private LeavesLoader leavesLoader = new LeavesLoader();
    /**
     * Strings sent to the server unchanged: a zero-padded month such as "07" and a four-digit
     * year, or whatever the month-year sheet returns.
     */
    private String selectedMonth, selectedYear;
    private LeavesAdapter leavesAdapter;

    /**
     * Built in onCreateView and reused by both requests; it is shown before each call and hidden
     * in each callback.
     */
    private LoadingSheet loadingSheet;

    /** The list load in flight, cancelled in onDestroyView. */
    private Call<LeavesResponse> leavesCall;

    /**
     * Package-private so the generated binding class can assign it; this field and the two below
     * are null before binding and after unbind.
     */
    AppCompatTextView textShowingData;

    RecyclerView leavesRecyclerView;

    AppCompatTextView textNoDataAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_approve_reject, container, false);
        // Binding must run before the view fields below are touched; the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(LeaveApproveRejectFragment.this, view);

        // The loading sheet and the default month and year are set only while the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            leavesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            leavesRecyclerView.setNestedScrollingEnabled(false);

            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());

            // Locale.US keeps the digits ASCII whatever the device locale is, since the server
            // receives these strings.
            selectedMonth = new SimpleDateFormat("MM", Locale.US).format(new Date());
            selectedYear = new SimpleDateFormat("yyyy", Locale.US).format(new Date());

            textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
        }

        return view;
    }

    /**
     * Each time the host marks this page visible, a load is scheduled, so the list refreshes on
     * every visit rather than once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            handler.postDelayed(leavesLoader, 200);
        }
    }


    /**
     * Both clickable controls lead to the same picker.
     */
    public void onChangeDisplayPreference() {
        showMonthYearPicker();
    }

    public void onChangeDisplayPreferenceByImage() {
        showMonthYearPicker();
    }

    /**
     * A selection replaces month and year, updates the header text and schedules a reload; the new
     * values are read when LeavesLoader runs.
     */
    private void showMonthYearPicker() {
        if (getActivity() != null) {
            MonthYearSheet monthYearSheet = new MonthYearSheet((AppCompatActivity) getActivity());
            monthYearSheet.setOnMonthYearSelectedListener(new MonthYearSheet.OnMonthYearSelectedListener() {
                @Override
                public void onSelected(BottomSheetDialog monthYearSheet, String month, String year) {
                    // This parameter hides the local of the same name, so the dialog passed back
                    // by the sheet is the one dismissed.
                    monthYearSheet.dismiss();

                    selectedMonth = month;
                    selectedYear = year;

                    textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));

                    handler.postDelayed(leavesLoader, 200);
                }
            });
            monthYearSheet.show();
        }
    }

    /**
     * Drops a load still waiting on the handler; a request already sent is not affected here.
     * onStop repeats this for the case where a post lands between the two.
     */
    @Override
    public void onPause() {
        handler.removeCallbacks(leavesLoader);
        super.onPause();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(leavesLoader);
        super.onStop();
    }

    /**
     * Runs on the main thread 200 ms after being posted; it does nothing once the fragment is
     * detached or the activity is finishing, and shows the offline sheet instead of calling the
     * server when there is no connection.
     */
    private class LeavesLoader implements Runnable {
        @Override
        public void run() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (Internet.isConnected(getActivity()))
                    getLeaves(selectedMonth, selectedYear);
                else
                    showNoInternet();
            }
        }
    }

    /**
     * Retry closes the sheet only if the connection is back, then schedules a load; while offline,
     * taps leave the sheet open.
     */
    private void showNoInternet() {
        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog noInternetSheet) {
                    if (getActivity() != null) {
                        if (Internet.isConnected(getActivity())) {
                            noInternetSheet.dismiss();
                            handler.postDelayed(leavesLoader, 200);
                        }
                    }
                }
            });
            noInternetSheet.show((AppCompatActivity) getActivity());
        }
    }

    /**
     * Hides the list and shows the loading sheet before the request, so a failure never leaves a
     * stale list showing. The engineer id comes from the stored preference "id".
     */
    private void getLeaves(String month, String year) {
        leavesRecyclerView.setVisibility(View.GONE);

        loadingSheet.show("Getting leave(s)");

        if (getActivity() != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("engineer_id", Preferences.getStringPreference(getActivity(), "id"));
            params.put("month", month);
            params.put("year", year);

            // Kept in a field so onDestroyView can cancel it; each load overwrites it with the
            // newest call.
            leavesCall = ApiClient.getClient().create(ApiService.class).getApprovalsLeaves(params);
            leavesCall.enqueue(new Callback<LeavesResponse>() {
                @Override
                public void onResponse(Call<LeavesResponse> call, Response<LeavesResponse> response) {
                    loadingSheet.hide();

                    // Retrofit gives a null body for a non-2xx status or an empty body, which
                    // takes the generic error branch with no month-year hint.
                    LeavesResponse leavesResponse = response.body();
                    if (leavesResponse != null) {
                        if (leavesResponse.isSuccess()) {
                            // A success with a null or empty list is handled as no data, and the
                            // failure sheet then offers the picker.
                            if (leavesResponse.getLeaves() != null && leavesResponse.getLeaves().size() > 0) {
                                textNoDataAvailable.setVisibility(View.GONE);

                                // A new adapter per load replaces the previous list in full.
                                leavesAdapter = new LeavesAdapter(leavesResponse.getLeaves());
                                leavesRecyclerView.setAdapter(leavesAdapter);

                                leavesRecyclerView.setVisibility(View.VISIBLE);
                            } else
                                showFailureSheet("Leave data not available, try changing month and year of display preference.", true);
                        } else
                            showFailureSheet(leavesResponse.getMessage() + ", try changing month and year of display preference.", true);
                    } else
                        showFailureSheet("The server encountered an error", false);
                }

                @Override
                public void onFailure(Call<LeavesResponse> call, Throwable t) {
                    // Cancelled in onDestroyView: the views are gone.
                    if (call.isCanceled()) return;
                    loadingSheet.hide();
                    showFailureSheet("The server encountered an error", false);
                }
            });
        }
    }

    /**
     * Shows the no-data text even when detached; when suggestMonthYearChange is true, the sheet's
     * OKAY button reopens the month-year picker.
     */
    private void showFailureSheet(String message, boolean suggestMonthYearChange) {
        textNoDataAvailable.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog failureSheet) {
                    failureSheet.dismiss();

                    if (suggestMonthYearChange)
                        showMonthYearPicker();
                }
            });
            failureSheet.show();
        }
    }

    /**
     * Keeps the list reference it is given and reads from it at each bind and each click.
     */
    private class LeavesAdapter extends RecyclerView.Adapter<LeavesAdapter.LeaveViewHolder> {

        List<LeavesResponse.Leave> leaves;

        LeavesAdapter(List<LeavesResponse.Leave> leaves) {
            this.leaves = leaves;
        }

        @Override
        public int getItemCount() {
            return leaves.size();
        }

        @Override
        public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LeaveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_leave_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(final LeaveViewHolder holder, int position) {
            // The leave line is "from To to", with "(half day)" after each end the half-day status
            // marks and "N/A" for a missing date. Example: from "A", to "B", status "3", empty
            // remark gives "A(half day) To B(half day)\nN/A".
            String leave = "";

            // Half day status: "1" marks the from date, "2" the to date, "3" both
            if (leaves.get(holder.getAdapterPosition()).getFromDate() != null && !leaves.get(holder.getAdapterPosition()).getFromDate().trim().isEmpty()) {
                // Any status other than "1" or "3", such as "0" or "2", adds no suffix to the from
                // date.
                if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() != null && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty()) {
                    if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("1") || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("3"))
                        leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate().concat("(half day)"));
                    else
                        leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate());
                } else
                    leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate());
            } else
                leave = leave.concat("N/A");

            // Status "2" gives "A To B(half day)", with the suffix on the to date only.
            if (leaves.get(holder.getAdapterPosition()).getToDate() != null && !leaves.get(holder.getAdapterPosition()).getToDate().trim().isEmpty()) {
                if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() != null && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty()) {
                    if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("2") || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("3"))
                        leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate()
                                .concat("(half day)"));
                    else
                        leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate());
                } else
                    leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate());
            } else
                leave = leave.concat(" To ").concat("N/A");

            // The remark line is added for any non-empty status except "0"; an unknown code such
            // as "5" still adds it.
            if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() != null && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty()
                    && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("0")) {
                if (leaves.get(holder.getAdapterPosition()).getHalfDayRemark() != null && !leaves.get(holder.getAdapterPosition()).getHalfDayRemark().trim().isEmpty())
                    leave = leave.concat("\n".concat(leaves.get(holder.getAdapterPosition()).getHalfDayRemark()));
                else
                    leave = leave.concat("\n".concat("N/A"));
            }

            holder.textLeave.setText(leave);


            // Every ".0" is removed from the day count, so "3.0" becomes "3" and "2.5" stays as it
            // is. One Sunday gives "3 (1 sunday excluded)", and any other non-zero count uses
            // "sundays".
            String total = "";
            if (leaves.get(holder.getAdapterPosition()).getTotalDays() != null && !leaves.get(holder.getAdapterPosition()).getTotalDays().trim().isEmpty()) {
                if (leaves.get(holder.getAdapterPosition()).getSundays() != null && !leaves.get(holder.getAdapterPosition()).getSundays().trim().isEmpty()) {
                    if (!leaves.get(holder.getAdapterPosition()).getSundays().equals("0")) {
                        if (leaves.get(holder.getAdapterPosition()).getSundays().equals("1"))
                            total = total.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""))
                                    .concat(" (").concat(leaves.get(holder.getAdapterPosition()).getSundays()).concat(" sunday excluded)");
                        else
                            total = total.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""))
                                    .concat(" (").concat(leaves.get(holder.getAdapterPosition()).getSundays()).concat(" sundays excluded)");
                    } else
                        total = total.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""));
                } else
                    total = total.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""));
            } else
                total = total.concat("N/A");
            holder.textTotalDays.setText(total);


            if (leaves.get(holder.getAdapterPosition()).getLeaveReason() != null && !leaves.get(holder.getAdapterPosition()).getLeaveReason().trim().isEmpty())
                holder.textReason.setText(leaves.get(holder.getAdapterPosition()).getLeaveReason());
            else
                holder.textReason.setText("N/A");


            // Codes "1", "2" and "0" choose the label and its colour resource. Any other non-empty
            // code leaves the label empty and the text colour as it was, and an action-by name
            // then yields " (by X)".
            String status = "";
            if (leaves.get(holder.getAdapterPosition()).getStatus() != null && !leaves.get(holder.getAdapterPosition()).getStatus().trim().isEmpty()) {
                switch (leaves.get(holder.getAdapterPosition()).getStatus()) {
                    case "1": {
                        status = status.concat("Approved");
                        if (getActivity() != null)
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorLow));

                        break;
                    }
                    case "2": {
                        status = status.concat("Rejected");
                        if (getActivity() != null)
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorCritical));

                        break;
                    }
                    case "0": {
                        status = status.concat("Pending");
                        if (getActivity() != null)
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorImportant));

                        break;
                    }
                }

                // The actor is added after any known status, for example "Approved (by X)".
                if (leaves.get(holder.getAdapterPosition()).getActionBy() != null && !leaves.get(holder.getAdapterPosition()).getActionBy().trim().isEmpty()) {
                    status = status.concat(" (by ".concat(leaves.get(holder.getAdapterPosition()).getActionBy()).concat(")"));
                }
            } else
                status = status.concat("N/A");
            holder.textStatus.setText(status);


            if (leaves.get(holder.getAdapterPosition()).getSubmittedOn() != null && !leaves.get(holder.getAdapterPosition()).getSubmittedOn().trim().isEmpty())
                holder.textSubmittedOn.setText(leaves.get(holder.getAdapterPosition()).getSubmittedOn());
            else
                holder.textSubmittedOn.setText("N/A");


            // The position is read at click time, so the id sent belongs to the row the holder
            // shows now. "1" approves and "2" rejects, the same codes the status switch shows.
            holder.buttonApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateLeaveApproval("1", leaves.get(holder.getAdapterPosition()).getId());
                }
            });

            holder.buttonReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateLeaveApproval("2", leaves.get(holder.getAdapterPosition()).getId());
                }
            });
        }

        /**
         * Looks up the row views once, when the holder is created; rebinding only sets their text,
         * colour and listeners.
         */
        class LeaveViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textLeave;
            AppCompatTextView textTotalDays;
            AppCompatTextView textReason;
            AppCompatTextView textStatus;
            AppCompatTextView textSubmittedOn;

            AppCompatButton buttonApprove;
            AppCompatButton buttonReject;

            LeaveViewHolder(View leaveView) {
                super(leaveView);
                textLeave = leaveView.findViewById(R.id.text_leave);
                textTotalDays = leaveView.findViewById(R.id.text_total_days);
                textReason = leaveView.findViewById(R.id.text_reason);
                textStatus = leaveView.findViewById(R.id.text_status);
                textSubmittedOn = leaveView.findViewById(R.id.text_submitted);

                buttonApprove = leaveView.findViewById(R.id.button_approve);
                buttonReject = leaveView.findViewById(R.id.button_reject);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list load still in flight would fill views that are gone, so it is cancelled, and its
        // sheet closes; the page loads again when it is next shown. Clears the bound view fields.
        if (leavesCall != null) leavesCall.cancel();
        loadingSheet.hide();
        unbinder.unbind();
    }

    /**
     * Sends the status code and the leave id. A success shows the server's message, and OKAY
     * reloads the list; a refusal or an error shows the one-argument failure sheet.
     */
    private void updateLeaveApproval(String status, String id) {
        loadingSheet.show("Processing leave");
        ApiClient.getClient().create(ApiService.class).updateLeaveStatus(status, id).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                loadingSheet.hide();

                GeneralResponse generalResponse = response.body();
                if (generalResponse != null) {
                    if (generalResponse.isSuccess()) {
                        // The activity is read only when the response arrives; it is gone when
                        // the screen closed first, and the page reloads when shown again.
                        if (getActivity() != null) {
                            SuccessSheet successSheet = new SuccessSheet((AppCompatActivity) getActivity());
                            successSheet.setActionText("OKAY");
                            successSheet.setSuccessMessage(generalResponse.getMessage());
                            successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                @Override
                                public void onAction(BottomSheetDialog successSheet) {
                                    successSheet.dismiss();

                                    // Clearing the adapter empties the list at once, before the
                                    // reload scheduled next brings the updated rows.
                                    leavesRecyclerView.setAdapter(null);
                                    handler.postDelayed(leavesLoader, 200);
                                }
                            });
                            successSheet.show();
                        }
                    } else
                        showFailureSheet(generalResponse.getMessage());
                } else
                    showFailureSheet("The server encountered an error");
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                loadingSheet.hide();
                showFailureSheet("The server encountered an error");
            }
        });
    }

    /**
     * Unlike the two-argument form, this one leaves the no-data text and the list as they are and
     * never reopens the picker.
     */
    private void showFailureSheet(String message) {
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog failureSheet) {
                    failureSheet.dismiss();
                }
            });
            failureSheet.show();
        }
    }
}
