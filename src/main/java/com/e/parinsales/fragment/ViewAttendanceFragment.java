/*
 * Shows the attendance records of the user whose id is stored in preferences, for one month and
 * year, in a list fetched from the server. Month and year start at today and change through a
 * bottom-sheet picker, and the label and the request use the same two strings. Loads are posted to
 * the main thread as one shared runnable with a 200 ms delay, from a visibility hint, resume, a
 * picker choice or a retry. The runnable checks connectivity and then either calls the API or
 * shows the no-internet sheet. hasLoadedOnce and the static AttendanceHolder.isNewAttendanceAdded
 * flag decide whether a resume or hint posts a load, and replies either fill the list through the
 * nested adapter or show a failure sheet that may reopen the picker.
 */
package com.e.parinsales.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.Model.ViewAttendanceResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.AttendanceHolder;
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

/**
 * Must be hosted in an AppCompatActivity, since every sheet it opens casts getActivity() to that
 * type.
 */
public class ViewAttendanceFragment extends Fragment {

    // Bound in ViewAttendanceFragment_ViewBinding
    RecyclerView attendanceRecyclerView;

    AppCompatTextView textShowingData;

    AppCompatTextView textNoDataAvailable;

    private Unbinder unbinder;
    private LoadingSheet loadingSheet;

    /**
     * Built on the main looper, so the loader and every view update it leads to run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused for every post, which lets removeCallbacks in onPause and onStop drop
     * all pending runs at once; two posts made before it runs queue two fetches.
     */
    private AttendanceLoader attendanceLoader = new AttendanceLoader();

    /**
     * Guards against repeated fetches; it is set as soon as a load is posted and cleared by any
     * failure or when the view goes, so a failed month is retried on the next resume or visibility
     * change.
     */
    private boolean hasLoadedOnce;
    /**
     * Last value passed to setUserVisibleHint; it starts false, so onResume posts a load only
     * after a hint has reported the page as visible.
     */
    private boolean isVisible;

    /**
     * Sent unchanged as the request's month value and shown in the label; a picker choice replaces
     * it exactly as the picker gives it.
     */
    private String selectedMonth;
    private String selectedYear;
    /** The load in flight, cancelled when the view goes so that its reply touches no view. */
    private Call<ViewAttendanceResponse> attendanceCall;

    public ViewAttendanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_attendance, container, false);
        // Fills the three view fields and wires the two click handlers; the unbinder is kept so
        // onDestroyView can undo both.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            attendanceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            attendanceRecyclerView.setNestedScrollingEnabled(false);

            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());

            // Month and year start at today, e.g. "03" and "2024", and are sent to the server as
            // these strings, so they are written in Latin digits whatever the device's locale.
            selectedMonth = new SimpleDateFormat("MM", Locale.US).format(new Date());
            selectedYear = new SimpleDateFormat("yyyy", Locale.US).format(new Date());

            textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
        }

        return view;
    }

    /**
     * Can be called before the view exists; in that case only the flag is stored here, and
     * onResume does the loading later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        // isVisible() is Fragment's own method (added, not hidden, view attached and shown), not
        // the field, so both it and the hint must be true before anything loads.
        if (getActivity() != null && isVisible()) {
            // A pending new-attendance flag forces a reload and is consumed here, so whichever of
            // this method and onResume sees it first clears it.
            if (AttendanceHolder.isNewAttendanceAdded) {
                hasLoadedOnce = false;
                AttendanceHolder.isNewAttendanceAdded = false;
            }

            if (isVisible && !hasLoadedOnce) {
                // hasLoadedOnce is set when the load is posted, not when it succeeds, so further
                // hints while the post is pending add no second load.
                handler.postDelayed(attendanceLoader, 200);
                hasLoadedOnce = true;
            }
        }
    }

    /**
     * Wired by the binding class to the text view; the image view's handler below opens the same
     * picker.
     */
    public void onChangeDisplayPreference() {
        showMonthYearPicker();
    }

    public void onChangeDisplayPreferenceByImage() {
        showMonthYearPicker();
    }

    /**
     * Each call builds a new sheet; a choice replaces month and year, updates the label and posts
     * a load for the new values.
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

                    handler.postDelayed(attendanceLoader, 200);

                    // Marking the page loaded here stops the next onResume or visibility hint from
                    // posting a second fetch for the same choice.
                    hasLoadedOnce = true;
                }
            });
            monthYearSheet.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the static flag the same way setUserVisibleHint does.
        if (AttendanceHolder.isNewAttendanceAdded) {
            hasLoadedOnce = false;
            AttendanceHolder.isNewAttendanceAdded = false;
        }

        if (isVisible && !hasLoadedOnce) {
            handler.postDelayed(attendanceLoader, 200);
            hasLoadedOnce = true;
        }
    }

    /**
     * Shows the loading sheet and clears the list first, so the previous month's rows do not stay
     * on screen during the new load. The reply then either fills the list or goes to
     * showFailureSheet. It uses the bound views without a check and is reached only through the
     * loader.
     */
    private void getAttendance(String month, String year) {
        loadingSheet.show("Getting attendance(s)");

        attendanceRecyclerView.setAdapter(null);

        if (getActivity() != null) {
            HashMap<String, String> map = new HashMap<>();
            // The user id is read from the preference stored under the key "id".
            map.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
            map.put("month", month);
            map.put("year", year);

            // Kept so onDestroyView can cancel it; each new load overwrites the reference.
            attendanceCall = ApiClient.getClient().create(ApiService.class).getAttendance(map);
            attendanceCall.enqueue(new Callback<ViewAttendanceResponse>() {
                @Override
                public void onResponse(Call<ViewAttendanceResponse> call, Response<ViewAttendanceResponse> response) {
                    loadingSheet.hide();

                    // Retrofit gives a null body for a non-2xx reply or a missing body, which
                    // leads to the generic error with no offer to change the month.
                    ViewAttendanceResponse viewAttendanceResponse = response.body();

                    if (viewAttendanceResponse != null) {
                        if (viewAttendanceResponse.isSuccess()) {
                            // A success with a null or empty list counts as no data and offers the
                            // picker, as does a refused request, whose server message is shown
                            // first.
                            if (viewAttendanceResponse.getAttendances() != null && viewAttendanceResponse.getAttendances().size() > 0) {
                                attendanceRecyclerView.setAdapter(new AttendanceAdapter(viewAttendanceResponse.getAttendances()));
                                textNoDataAvailable.setVisibility(View.GONE);
                            } else {
                                showFailureSheet("Attendance data not available, try changing month and year of display preference.", true);
                            }
                        } else {
                            showFailureSheet(viewAttendanceResponse.getMessage() + ", try changing month and year of display preference.", true);
                        }
                    } else {
                        showFailureSheet("The server encountered an error", false);
                    }
                }

                @Override
                public void onFailure(Call<ViewAttendanceResponse> call, Throwable t) {
                    // Cancelled in onDestroyView: the view is gone, so there is nothing to show.
                    if (call.isCanceled()) return;
                    loadingSheet.hide();

                    showFailureSheet("The server encountered an error", false);
                }
            });
        }
    }

    /**
     * Rows read the list given at construction, which the caller has already checked to be
     * non-null and non-empty.
     */
    private class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

        List<ViewAttendanceResponse.Attendance> attendances;

        AttendanceAdapter(List<ViewAttendanceResponse.Attendance> attendances) {
            this.attendances = attendances;
        }

        @Override
        public int getItemCount() {
            return attendances.size();
        }

        @Override
        public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AttendanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.attendance_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceViewHolder holder, final int position) {
            // Each field is shown only when it is non-null and not blank after trimming, otherwise
            // "N/A"; the row is read at holder.getAdapterPosition() rather than the position
            // argument.
            if (attendances.get(holder.getAdapterPosition()).getStartData().getDate() != null && !attendances.get(holder.getAdapterPosition()).getStartData().getDate().trim().isEmpty()) {
                holder.textDate.setText(attendances.get(holder.getAdapterPosition()).getStartData().getDate());
            } else {
                holder.textDate.setText("N/A");
            }

            // This line needs both a date and a time, e.g. date D and time T give "on D at T"; if
            // either is missing, the whole line becomes "N/A".
            if (attendances.get(holder.getAdapterPosition()).getStartData().getDate() != null && !attendances.get(holder.getAdapterPosition()).getStartData().getDate().trim().isEmpty() && attendances.get(holder.getAdapterPosition()).getStartData().getTime() != null && !attendances.get(holder.getAdapterPosition()).getStartData().getTime().trim().isEmpty()) {
                holder.textCheckedInDateTime.setText(String.format("on %s at %s", attendances.get(holder.getAdapterPosition()).getStartData().getDate(), attendances.get(holder.getAdapterPosition()).getStartData().getTime()));
            } else {
                holder.textCheckedInDateTime.setText("N/A");
            }

            if (attendances.get(holder.getAdapterPosition()).getStartData().getAddress() != null && !attendances.get(holder.getAdapterPosition()).getStartData().getAddress().trim().isEmpty()) {
                holder.textCheckedInAddress.setText(attendances.get(holder.getAdapterPosition()).getStartData().getAddress());
            } else {
                holder.textCheckedInAddress.setText("N/A");
            }

            // The check-out side reads getEndData with the same rules as the check-in side.
            if (attendances.get(holder.getAdapterPosition()).getEndData().getDate() != null && !attendances.get(holder.getAdapterPosition()).getEndData().getDate().trim().isEmpty() && attendances.get(holder.getAdapterPosition()).getEndData().getTime() != null && !attendances.get(holder.getAdapterPosition()).getEndData().getTime().trim().isEmpty()) {
                holder.textCheckedOutDateTime.setText(String.format("on %s at %s", attendances.get(holder.getAdapterPosition()).getEndData().getDate(), attendances.get(holder.getAdapterPosition()).getEndData().getTime()));
            } else {
                holder.textCheckedOutDateTime.setText("N/A");
            }

            if (attendances.get(holder.getAdapterPosition()).getEndData().getAddress() != null && !attendances.get(holder.getAdapterPosition()).getEndData().getAddress().trim().isEmpty()) {
                holder.textCheckedOutAddress.setText(attendances.get(holder.getAdapterPosition()).getEndData().getAddress());
            } else {
                holder.textCheckedOutAddress.setText("N/A");
            }

            if (attendances.get(holder.getAdapterPosition()).getDescription() != null && !attendances.get(holder.getAdapterPosition()).getDescription().trim().isEmpty()) {
                holder.textWorkDescription.setText(attendances.get(holder.getAdapterPosition()).getDescription());
            } else {
                holder.textWorkDescription.setText("N/A");
            }
        }

        /**
         * Looks up the six text views once per inflated row, so each rebind reuses them without
         * searching again.
         */
        class AttendanceViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textDate;
            AppCompatTextView textCheckedInDateTime;
            AppCompatTextView textCheckedOutDateTime;
            AppCompatTextView textCheckedInAddress;
            AppCompatTextView textCheckedOutAddress;
            AppCompatTextView textWorkDescription;


            AttendanceViewHolder(View itemView) {
                super(itemView);
                textDate = itemView.findViewById(R.id.text_attendance_date);
                textCheckedInDateTime = itemView.findViewById(R.id.text_checked_in_date_time);
                textCheckedOutDateTime = itemView.findViewById(R.id.text_checked_out_date_time);
                textCheckedInAddress = itemView.findViewById(R.id.text_checked_in_address);
                textCheckedOutAddress = itemView.findViewById(R.id.text_checked_out_address);
                textWorkDescription = itemView.findViewById(R.id.text_work_description);
            }
        }
    }

    /**
     * Clearing hasLoadedOnce makes the next resume or visibility hint fetch again, and the no-data
     * text is shown on every failure path.
     */
    private void showFailureSheet(String message, final boolean suggestChangeSelectedMonthYear) {
        hasLoadedOnce = false;

        textNoDataAvailable.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog sheet) {
                    sheet.dismiss();
                    // Only the no-data and refused-request paths pass true, so OKAY reopens the
                    // picker; on a transport or server error it just closes the sheet.
                    if (suggestChangeSelectedMonthYear) {
                        showMonthYearPicker();
                    }
                }
            });
            failureSheet.show();
        }
    }

    @Override
    public void onPause() {
        // Drops any pending loader so no fetch starts while the fragment is paused; hasLoadedOnce
        // is left as it was.
        handler.removeCallbacks(attendanceLoader);
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removes the pending loader again on stop, in case one was posted after onPause.
        handler.removeCallbacks(attendanceLoader);
        super.onStop();
    }

    private class AttendanceLoader implements Runnable {
        @Override
        public void run() {
            // Skips the load when the host is gone or finishing, since the sheets and preferences
            // need a live activity.
            if (getActivity() != null && !getActivity().isFinishing()) {
                // When offline, the no-internet sheet takes the place of the fetch and neither
                // flag changes.
                if (Internet.isConnected(getActivity())) {
                    getAttendance(selectedMonth, selectedYear);
                } else {
                    showNoInternet();
                }
            }
        }
    }

    /**
     * Retry closes the sheet and posts the loader only when the device is connected; otherwise the
     * sheet stays open for another try.
     */
    private void showNoInternet() {
        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog sheet) {
                    if (getActivity() != null && Internet.isConnected(getActivity())) {
                        sheet.dismiss();
                        handler.postDelayed(attendanceLoader, 200);
                    }
                }
            });
            noInternetSheet.show((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; a loader posted before this and still pending would then hit null
        // fields. A load in flight is cancelled so its reply does not reach them either, and the
        // page loads again when its view comes back.
        unbinder.unbind();
        if (attendanceCall != null) attendanceCall.cancel();
        hasLoadedOnce = false;
    }
}
