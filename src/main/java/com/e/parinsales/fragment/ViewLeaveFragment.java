/*
 * Shows one user's leave records for a chosen month and year in a list, starting from the current
 * month. Every load is posted to the main-thread handler as LeavesLoader with a 200 ms delay.
 * LeavesLoader checks connectivity and then either calls getLeaves or opens a retry sheet. A tab
 * becoming visible, the month/year picker and that retry sheet all start loads this way. getLeaves
 * sends the stored user id, month and year to the leaves API, then fills LeavesAdapter or shows a
 * failure sheet that can reopen the picker. The hasLoadedOnce and firstLoadWaiting flags, read
 * together with the static LeaveHolder.isNewLeaveAdded, decide when showing the tab fetches again;
 * onPause, onStop and onDestroyView drop pending or in-flight work.
 */
package com.e.parinsales.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.e.parinsales.Model.LeavesResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.LeaveHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.MonthYearSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLeaveFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * Bound to the main looper, so LeavesLoader runs on the UI thread where it may touch views and
     * sheets.
     */
    private Handler handler;

    @BindView(R.id.text_showing_data) AppCompatTextView textShowingData;
    @BindView(R.id.leaves_recycler_view) RecyclerView leavesRecyclerView;
    @BindView(R.id.text_no_data_available) AppCompatTextView textNoDataAvailable;

    /**
     * Two-digit month and four-digit year strings, sent unchanged in the request and shown in the
     * label. They are set from the current date in onCreateView and replaced by the picker.
     */
    private String selectedMonth;
    private String selectedYear;

    /**
     * Adapter from the last load that returned rows; it stays null until one does, which is why
     * onResume checks it before notifying.
     */
    private LeavesAdapter leavesAdapter;
    private LoadingSheet loadingSheet;

    /**
     * Guards setUserVisibleHint so a tab swipe only fetches once; showFailureSheet and
     * onDestroyView clear it so the next time the tab is shown the fetch runs again.
     */
    private boolean hasLoadedOnce;

    /**
     * Set while the load posted for the newly visible tab waits its 200 ms, so that onResume posts
     * it again if onPause dropped it.
     */
    private boolean firstLoadWaiting;

    /** The load in flight, cancelled in onDestroyView. */
    private Call<LeavesResponse> leavesCall;

    /**
     * One shared instance for every post, so a single removeCallbacks(leavesLoader) drops a
     * pending load whichever path posted it.
     */
    private LeavesLoader leavesLoader;

    private class LeavesLoader implements Runnable {

        @Override
        public void run() {
            // Cleared first so that onResume does not post again once the delayed first load has
            // run, whatever its outcome.
            firstLoadWaiting = false;
            // The fragment may have been detached, or its activity may be closing, during the 200
            // ms delay; then nothing is fetched.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (Internet.isConnected(getActivity())) {
                getLeaves(selectedMonth, selectedYear);
            } else {
                showNoInternet();
            }
        }

    }

    /**
     * The handler and loader exist from construction, before any view, because setUserVisibleHint
     * can be called before onCreateView.
     */
    public ViewLeaveFragment() {
        this.handler = new Handler(Looper.getMainLooper());
        this.leavesLoader = new LeavesLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_leave, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Only with an attached activity are the list, the loading sheet and the default month and
        // year set up; without one, selectedMonth and selectedYear stay null.
        if (getActivity() != null) {
            leavesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            leavesRecyclerView.setNestedScrollingEnabled(false);
            // getLeaves and onDestroyView both call this sheet without a null check, so they rely
            // on it having been created here.
            this.loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
            this.selectedMonth = (new SimpleDateFormat("MM", Locale.US)).format(new Date());
            this.selectedYear = (new SimpleDateFormat("yyyy", Locale.US)).format(new Date());
            // Label reads "Showing data of MM/yyyy" with the two strings above filled in; the
            // picker rewrites it the same way.
            textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null) return;
        // isVisible() is false until the view is attached and shown, so a hint that arrives
        // earlier posts nothing and the load waits for a later hint.
        if (isVisible()) {
            // A leave recorded elsewhere sets this static flag; clearing hasLoadedOnce makes this
            // visible hint fetch again even if the tab loaded before.
            if (LeaveHolder.isNewLeaveAdded) {
                hasLoadedOnce = false;
                LeaveHolder.isNewLeaveAdded = false;
            }
            // Posts only when the tab is shown to the user and has not loaded yet. It marks the
            // load as done at once, so repeated hints during the delay post nothing more.
            if (isVisibleToUser && !hasLoadedOnce) {
                handler.postDelayed(leavesLoader, 200);
                hasLoadedOnce = true;
                firstLoadWaiting = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current rows from the data already held and clears the flag. No new request
        // is made on this path.
        if (LeaveHolder.isNewLeaveAdded) {
            if (leavesAdapter != null) {
                leavesAdapter.notifyDataSetChanged();
            }
            LeaveHolder.isNewLeaveAdded = false;
        }
        // Re-posts a first load that onPause removed while it was still in its delay.
        if (firstLoadWaiting) {
            handler.postDelayed(leavesLoader, 200);
        }
    }

    @OnClick(R.id.text_change_display_preference)
    public void onChangeDisplayPreference() {
        showMonthYearPicker();
    }

    @OnClick(R.id.image_change_display_preference)
    public void onChangeDisplayPreferenceByImage() {
        showMonthYearPicker();
    }

    /**
     * Shared by both click targets and by the failure sheet's action. A selection closes the
     * sheet, updates the label and posts a load with the same delay. It also sets hasLoadedOnce,
     * so a tab show right after does not post a second load.
     */
    private void showMonthYearPicker() {
        if (getActivity() != null) {
            MonthYearSheet monthYearSheet = new MonthYearSheet((AppCompatActivity) getActivity());
            monthYearSheet.setOnMonthYearSelectedListener(new MonthYearSheet.OnMonthYearSelectedListener() {
                @Override
                public void onSelected(BottomSheetDialog sheet, String month, String year) {
                    sheet.dismiss();
                    selectedMonth = month;
                    selectedYear = year;
                    textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
                    handler.postDelayed(leavesLoader, 200);
                    hasLoadedOnce = true;
                }
            });
            monthYearSheet.show();
        }
    }

    @Override
    public void onPause() {
        // Drops a load still waiting in its 200 ms delay, so no request starts for a paused
        // screen; onResume posts a dropped first load again.
        handler.removeCallbacks(leavesLoader);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Second removal drops any load posted after onPause, for example from a sheet callback,
        // so none runs while the fragment is stopped.
        handler.removeCallbacks(leavesLoader);
        super.onStop();
    }

    /**
     * The retry tap only closes the sheet and posts a new load when connectivity is back;
     * otherwise the sheet stays open and the tap has no effect.
     */
    private void showNoInternet() {
        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog sheet) {
                    if (getActivity() != null && Internet.isConnected(getActivity())) {
                        sheet.dismiss();
                        handler.postDelayed(leavesLoader, 200);
                    }
                }
            });
            noInternetSheet.show((AppCompatActivity) getActivity());
        }
    }

    /**
     * Hides the list and shows the loading sheet before the request. The callback then either
     * shows the list again or routes to showFailureSheet, which keeps the list hidden. Callers
     * pass the fields of the same names.
     */
    private void getLeaves(String selectedMonth, String selectedYear) {
        leavesRecyclerView.setVisibility(View.GONE);
        loadingSheet.show("Getting leave(s)");
        if (getActivity() != null) {
            HashMap<String, String> data = new HashMap<>();
            // User id is read from preferences under the key "id" and goes in one form map
            // together with month and year.
            data.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
            data.put("month", selectedMonth);
            data.put("year", selectedYear);
            // Kept in leavesCall so that onDestroyView can cancel it; Retrofit on Android delivers
            // the callbacks on the main thread, where the views are updated.
            leavesCall = ApiClient.getClient().create(ApiService.class).getLeaves(data);
            leavesCall.enqueue(new Callback<LeavesResponse>() {
                @Override
                public void onResponse(Call<LeavesResponse> call, Response<LeavesResponse> response) {
                    loadingSheet.hide();
                    // body() is null for a non-2xx response, which falls to the generic
                    // server-error branch with no month/year suggestion.
                    LeavesResponse leavesResponse = response.body();
                    if (leavesResponse != null) {
                        if (leavesResponse.isSuccess()) {
                            // Only a non-empty list replaces the adapter. A successful reply with
                            // a null or empty list is handled as a failure that suggests another
                            // month and year.
                            if (leavesResponse.getLeaves() != null && leavesResponse.getLeaves().size() > 0) {
                                textNoDataAvailable.setVisibility(View.GONE);
                                leavesAdapter = new LeavesAdapter(leavesResponse.getLeaves());
                                leavesRecyclerView.setAdapter(leavesAdapter);
                                leavesRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                showFailureSheet("Leave data not available, try changing month and year of display preference.", true);
                            }
                        } else {
                            // The server's own message gets the same month/year suggestion
                            // appended.
                            showFailureSheet(leavesResponse.getMessage() + ", try changing month and year of display preference.", true);
                        }
                    } else {
                        showFailureSheet("The server encountered an error", false);
                    }
                }

                @Override
                public void onFailure(Call<LeavesResponse> call, Throwable throwable) {
                    // Cancelled in onDestroyView: the views are gone.
                    if (call.isCanceled()) return;
                    loadingSheet.hide();
                    showFailureSheet("The server encountered an error", false);
                }
            });
        }
    }

    /**
     * Clears hasLoadedOnce so that the next tab show fetches again, and reveals the empty-state
     * text. When suggestMonthYearChange is true the OKAY action opens the picker; when it is
     * false, as for server and network errors, OKAY only closes the sheet.
     */
    private void showFailureSheet(String failureMessage, final boolean suggestMonthYearChange) {
        hasLoadedOnce = false;
        textNoDataAvailable.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(failureMessage);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog sheet) {
                    sheet.dismiss();
                    if (suggestMonthYearChange) {
                        showMonthYearPicker();
                    }
                }
            });
            failureSheet.show();
        }
    }

    /**
     * Adapter over one response's list, building each row's text from nullable string fields and
     * using "N/A" for null or blank values.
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

        @NonNull
        @Override
        public LeaveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
            return new LeaveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.leave_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LeaveViewHolder holder, int i) {
            // Builds the "from To to" line. halfDayStatus "1" marks the from date as a half day,
            // "2" the to date and "3" both; a blank or other value leaves both dates plain. With
            // from A, to B and status "3" the line is "A(half day) To B(half day)".
            String leave = "";
            if (leaves.get(holder.getAdapterPosition()).getFromDate() == null || leaves.get(holder.getAdapterPosition()).getFromDate().trim().isEmpty()) {
                leave = leave.concat("N/A");
            } else {
                if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() == null || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty()) {
                    leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate());
                } else {
                    if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("1") || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("3")) {
                        leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate().concat("(half day)"));
                    } else {
                        leave = leave.concat(leaves.get(holder.getAdapterPosition()).getFromDate());
                    }
                }
            }
            if (leaves.get(holder.getAdapterPosition()).getToDate() == null || leaves.get(holder.getAdapterPosition()).getToDate().trim().isEmpty()) {
                leave = leave.concat(" To ").concat("N/A");
            } else {
                if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() == null || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty()) {
                    leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate());
                } else {
                    if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("2") || leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("3")) {
                        leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate().concat("(half day)"));
                    } else {
                        leave = leave.concat(" To ").concat(leaves.get(holder.getAdapterPosition()).getToDate());
                    }
                }
            }

            // A second line with the half-day remark is added whenever halfDayStatus is non-blank
            // and not "0". It reads "N/A" when the remark is blank.
            if (leaves.get(holder.getAdapterPosition()).getHalfDayStatus() != null && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().trim().isEmpty() && !leaves.get(holder.getAdapterPosition()).getHalfDayStatus().equals("0")) {
                if (leaves.get(holder.getAdapterPosition()).getHalfDayRemark() == null || leaves.get(holder.getAdapterPosition()).getHalfDayRemark().trim().isEmpty()) {
                    leave = leave.concat("\n".concat("N/A"));
                } else {
                    leave = leave.concat("\n".concat(leaves.get(holder.getAdapterPosition()).getHalfDayRemark()));
                }
            }

            holder.textLeave.setText(leave);

            // Each ".0" in totalDays is removed, so "5.0" shows as "5" and "2.5" stays as it is. A
            // sundays value of "1" gets the singular wording and any other non-blank value except
            // "0" gets the plural. For example, "5.0" with sundays "2" gives "5 (2 sundays
            // excluded)".
            String totalDays = "";
            if (leaves.get(holder.getAdapterPosition()).getTotalDays() == null || leaves.get(holder.getAdapterPosition()).getTotalDays().trim().isEmpty()) {
                totalDays = totalDays.concat("N/A");
            } else {
                if (leaves.get(holder.getAdapterPosition()).getSundays() == null || leaves.get(holder.getAdapterPosition()).getSundays().trim().isEmpty()) {
                    totalDays = totalDays.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""));
                } else {
                    if (leaves.get(holder.getAdapterPosition()).getSundays().equals("0")) {
                        totalDays = totalDays.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", ""));
                    } else if (leaves.get(holder.getAdapterPosition()).getSundays().equals("1")) {
                        totalDays = totalDays.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", "")).concat(" (").concat(leaves.get(holder.getAdapterPosition()).getSundays()).concat(" sunday excluded)");
                    } else {
                        totalDays = totalDays.concat(leaves.get(holder.getAdapterPosition()).getTotalDays().replace(".0", "")).concat(" (").concat(leaves.get(holder.getAdapterPosition()).getSundays()).concat(" sundays excluded)");
                    }
                }
            }

            holder.textTotalDays.setText(totalDays);

            if (leaves.get(holder.getAdapterPosition()).getLeaveReason() == null || leaves.get(holder.getAdapterPosition()).getLeaveReason().trim().isEmpty()) {
                holder.textReason.setText("N/A");
            } else {
                holder.textReason.setText(leaves.get(holder.getAdapterPosition()).getLeaveReason());
            }

            // Status codes "0", "1" and "2" map to Pending, Approved and Rejected, each with its
            // own color; any other code adds no label and sets no color. The " (by name)" suffix
            // is added whenever actionBy is non-blank.
            String status = "";
            if (leaves.get(holder.getAdapterPosition()).getStatus() == null || leaves.get(holder.getAdapterPosition()).getStatus().trim().isEmpty()) {
                status = status.concat("N/A");
            } else {
                switch (leaves.get(holder.getAdapterPosition()).getStatus()) {
                    case "0":
                        status = status.concat("Pending");
                        if (getActivity() != null) {
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorImportant));
                        }
                        break;

                    case "1":
                        status = status.concat("Approved");
                        if (getActivity() != null) {
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorLow));
                        }
                        break;

                    case "2":
                        status = status.concat("Rejected");
                        if (getActivity() != null) {
                            holder.textStatus.setTextColor(getActivity().getResources().getColor(R.color.colorCritical));
                        }
                        break;
                }
                if (leaves.get(holder.getAdapterPosition()).getActionBy() != null && !leaves.get(holder.getAdapterPosition()).getActionBy().trim().isEmpty()) {
                    status = status.concat(" (by ".concat(leaves.get(holder.getAdapterPosition()).getActionBy()).concat(")"));
                }
            }

            holder.textStatus.setText(status);

            if (leaves.get(holder.getAdapterPosition()).getSubmittedOn() == null || leaves.get(holder.getAdapterPosition()).getSubmittedOn().trim().isEmpty()) {
                holder.textSubmittedOn.setText("N/A");
            } else {
                holder.textSubmittedOn.setText(leaves.get(holder.getAdapterPosition()).getSubmittedOn());
            }
        }

        /**
         * Finds the five text views once per inflated row, so binding a recycled row does no
         * lookups.
         */
        class LeaveViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView textLeave;
            AppCompatTextView textTotalDays;
            AppCompatTextView textReason;
            AppCompatTextView textStatus;
            AppCompatTextView textSubmittedOn;

            LeaveViewHolder(View itemView) {
                super(itemView);
                textLeave = itemView.findViewById(R.id.text_leave);
                textTotalDays = itemView.findViewById(R.id.text_total_days);
                textReason = itemView.findViewById(R.id.text_reason);
                textStatus = itemView.findViewById(R.id.text_status);
                textSubmittedOn = itemView.findViewById(R.id.text_submitted);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still in flight would fill views that are gone, so it is cancelled, its sheet
        // closes, and the guard is cleared so the tab loads again when next shown.
        if (leavesCall != null) leavesCall.cancel();
        loadingSheet.hide();
        hasLoadedOnce = false;
        unbinder.unbind();
    }

}
