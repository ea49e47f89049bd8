/*
 * Fetches one user's visits for a month and year from the server and shows them as a searchable
 * list of cards. Lifecycle callbacks and the month-year picker post the shared VisitsLoader to a
 * main-thread handler with a 200 ms delay. The loader calls getVisits, whose reply either builds a
 * new VisitsAdapter or opens a failure sheet. The hasLoadedOnce flag is set when a load is posted,
 * so repeated visibility and resume events do not load again until something clears it. Typing in
 * the search box filters the last loaded list in place, and tapping a card opens the detail
 * screen.
 */
package com.e.parinsales.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.Model.ViewVisitsResponse;
import com.e.parinsales.R;
import com.e.parinsales.VisitDetailActivity;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.VisitHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.MonthYearSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists one user's visits for a chosen month and year. Loading is lazy: it runs only when the page
 * is visible to the user, and it runs again only after hasLoadedOnce is cleared by a failure, by
 * a new visit being added elsewhere, by a pause before the first list came, or with the view.
 */
public class ViewVisitFragment extends Fragment {
    private Unbinder unbinder;
    /**
     * Holds the last value passed to setUserVisibleHint. It is distinct from Fragment.isVisible(),
     * which setUserVisibleHint also calls.
     */
    private boolean isVisible;
    /**
     * Set when a load is posted rather than when it finishes, so a second visibility or resume
     * event while a request is in flight does not post another.
     */
    private boolean hasLoadedOnce;
    /**
     * Bound to the main looper, so VisitsLoader and everything it calls run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, which lets removeCallbacks in onPause and onStop cancel
     * whichever delayed post is pending.
     */
    private VisitsLoader visitsLoader = new VisitsLoader();
    RecyclerView visitsRecyclerView;
    AppCompatTextView textShowingData;
    AppCompatEditText inputSearch;
    AppCompatTextView textNoDataAvailable;
    /**
     * Null until the first non-empty list arrives. After a failed reload it still holds the
     * previous list, though the RecyclerView no longer shows it.
     */
    VisitsAdapter visitsAdapter;
    private LoadingSheet loadingSheet;
    /**
     * A two-digit month and a four-digit year, sent as they are in the request body. They start at
     * the current date and are replaced by the picker.
     */
    private String selectedMonth;
    private String selectedYear;
    /**
     * The load in flight, cancelled in onDestroyView so that its reply does not reach unbound
     * views.
     */
    private Call<ViewVisitsResponse> visitsCall;

    public ViewVisitFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_visit, container, false);
        // Binding fills the view fields through ViewVisitFragment_ViewBinding. They are null again
        // after onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() != null) {
            visitsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            visitsRecyclerView.setNestedScrollingEnabled(false);
            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
            // The month is taken as two digits, for example "03", and sent to the server as it is,
            // in Latin digits like the picker's values whatever the device's language.
            selectedMonth = new SimpleDateFormat("MM", Locale.US).format(new Date());
            selectedYear = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
            textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //Unused
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //Unused
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The adapter exists only after a successful load, so text typed before that
                    // filters nothing.
                    if (visitsAdapter != null) {
                        visitsAdapter.searchVisits(editable.toString());
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // isVisible() here is the Fragment method (added, not hidden, view attached and shown),
        // not the field just set. Both must hold, so a hint that arrives before the view exists
        // posts nothing, and onResume loads instead.
        if (getActivity() != null && isVisible()) {
            // A visit added elsewhere forces a reload even if this page already loaded. The flag
            // is consumed here, so only one of this method and onResume acts on it.
            if (VisitHolder.isNewVisitAdded) {
                hasLoadedOnce = false;
                VisitHolder.isNewVisitAdded = false;
            }
            if (isVisible && !hasLoadedOnce) {
                handler.postDelayed(visitsLoader, 200);
                hasLoadedOnce = true;
            }
        }
    }

    /**
     * The text and the image targets both open the same picker.
     */
    public void onChangeDisplayPreference() {
        showMonthYearPicker();
    }

    public void onChangeDisplayPreferenceByImage() {
        showMonthYearPicker();
    }

    private void showMonthYearPicker() {
        if (getActivity() != null) {
            MonthYearSheet monthYearSheet = new MonthYearSheet((AppCompatActivity) getActivity());
            monthYearSheet.setOnMonthYearSelectedListener(new MonthYearSheet.OnMonthYearSelectedListener() {
                @Override
                public void onSelected(BottomSheetDialog monthYearSheet, String month, String year) {
                    // Choosing a month reloads regardless of hasLoadedOnce. It also marks the page
                    // loaded, so a following resume does not load it a second time.
                    monthYearSheet.dismiss();
                    selectedMonth = month;
                    selectedYear = year;
                    textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));
                    handler.postDelayed(visitsLoader, 200);
                    hasLoadedOnce = true;
                }
            });
            monthYearSheet.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (VisitHolder.isNewVisitAdded) {
            hasLoadedOnce = false;
            VisitHolder.isNewVisitAdded = false;
        }

        // Only the stored hint is checked, so a page marked visible before its view existed loads
        // here.
        if (isVisible && !hasLoadedOnce) {
            handler.postDelayed(visitsLoader, 200);
            hasLoadedOnce = true;
        }
    }

    @Override
    public void onPause() {
        // This cancels a pending load so that it cannot run against a paused screen. onStop
        // repeats the call in case a load was posted after the pause. A first load removed before
        // it could list anything is posted again by onResume.
        handler.removeCallbacks(visitsLoader);
        if (visitsAdapter == null) {
            hasLoadedOnce = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(visitsLoader);
        super.onStop();
    }

    private class VisitsLoader implements Runnable {
        @Override
        public void run() {
            // The delayed post may run after the activity has started finishing, in which case
            // nothing is requested.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (Internet.isConnected(getActivity())) {
                    getVisits(selectedMonth, selectedYear);
                } else {
                    // Without a connection only a toast appears. hasLoadedOnce stays true, so no
                    // reload happens until something clears it.
                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens a retry sheet that stays open until a retry finds a connection. It then posts the
     * loader again without touching hasLoadedOnce.
     */
    private void showNoInternet() {
        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog noInternetSheet) {
                    if (getActivity() != null && Internet.isConnected(getActivity())) {
                        noInternetSheet.dismiss();
                        handler.postDelayed(visitsLoader, 200);
                    }
                }
            });
            noInternetSheet.show((AppCompatActivity) getActivity());
        }
    }

    private void getVisits(String month, String year) {
        loadingSheet.show("Getting visit(s)");
        // Removing the adapter empties the list while the request runs, so the previous month's
        // rows do not sit under the new heading.
        visitsRecyclerView.setAdapter(null);
        if (getActivity() != null) {
            HashMap<String, String> body = new HashMap<>();
            // The body keys are user_id, month and year. The user id is the string preference
            // stored under "id".
            body.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
            body.put("month", month);
            body.put("year", year);
            visitsCall = ApiClient.getClient().create(ApiService.class).getVisits(body);
            visitsCall.enqueue(new Callback<ViewVisitsResponse>() {
                @Override
                public void onResponse(Call<ViewVisitsResponse> call, Response<ViewVisitsResponse> response) {
                    loadingSheet.hide();
                    // body() is null when the HTTP status is not a success or the reply had no
                    // body. That case gets the generic error without the month suggestion.
                    ViewVisitsResponse visitsResponse = response.body();
                    if (visitsResponse != null) {
                        if (visitsResponse.isSuccess()) {
                            // A successful reply with a null or empty list is treated as a failure
                            // that suggests another month.
                            if (visitsResponse.getVisits() != null && visitsResponse.getVisits().size() > 0) {
                                textNoDataAvailable.setVisibility(View.GONE);
                                // A search that matched nothing left the list invisible.
                                visitsRecyclerView.setVisibility(View.VISIBLE);
                                // A fresh adapter replaces the old one, so search text still in
                                // the box is not applied to the new list until it is edited.
                                visitsAdapter = new VisitsAdapter(visitsResponse.getVisits());
                                visitsRecyclerView.setAdapter(visitsAdapter);
                                inputSearch.setEnabled(true);
                            } else {
                                showFailureSheet("Visit data not available, try changing month and year of display preference.", true);
                            }
                        } else {
                            // The server's own message is shown, followed by the month-year
                            // suggestion.
                            showFailureSheet(visitsResponse.getMessage() + ", try changing month and year of display preference.", true);
                        }
                    } else {
                        showFailureSheet("The server encountered an error", false);
                    }
                }

                @Override
                public void onFailure(Call<ViewVisitsResponse> call, Throwable t) {
                    // A load cancelled with its view has nothing left to show.
                    if (call.isCanceled()) {
                        return;
                    }
                    loadingSheet.hide();
                    showFailureSheet("The server encountered an error", false);
                }
            });
        }
    }

    /**
     * Every failure path ends here. Clearing hasLoadedOnce lets the next visibility or resume
     * event retry, and the search box is disabled because the list was emptied when the load
     * began.
     */
    private void showFailureSheet(String message, final boolean suggestMonthYearChange) {
        hasLoadedOnce = false;
        inputSearch.setEnabled(false);
        textNoDataAvailable.setVisibility(View.VISIBLE);
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog failureSheet) {
                    failureSheet.dismiss();
                    // With suggestMonthYearChange, OKAY leads straight into the picker, whose
                    // selection starts a new load.
                    if (suggestMonthYearChange) {
                        showMonthYearPicker();
                    }
                }
            });
            failureSheet.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancelling makes Retrofit deliver the pending callback to onFailure with isCanceled()
        // true. That method then returns before touching the now-null views.
        if (visitsCall != null) {
            visitsCall.cancel();
        }
        // A view that returns loads its list again.
        hasLoadedOnce = false;
    }

    private class VisitsAdapter extends RecyclerView.Adapter<VisitsAdapter.VisitViewHolder> {
        boolean isSearch;
        String searchKeyword;
        /**
         * originalVisits is the full server list. visits is what is displayed: either the same
         * list or the result of the last search.
         */
        List<ViewVisitsResponse.Visit> originalVisits;
        List<ViewVisitsResponse.Visit> visits;

        VisitsAdapter(List<ViewVisitsResponse.Visit> visits) {
            this.originalVisits = visits;
            this.visits = originalVisits;
        }

        @Override
        public int getItemCount() {
            return visits.size();
        }

        @Override
        public VisitsAdapter.VisitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.visit_item_container, viewGroup, false);
            return new VisitViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VisitViewHolder visitViewHolder, int i) {
            // Each text field shows N/A when its value is null or only whitespace.
            if (visits.get(visitViewHolder.getAdapterPosition()).getPartyName() != null && !visits.get(visitViewHolder.getAdapterPosition()).getPartyName().trim().isEmpty()) {
                visitViewHolder.textPartyName.setText(visits.get(visitViewHolder.getAdapterPosition()).getPartyName());
            } else {
                visitViewHolder.textPartyName.setText("N/A");
            }

            if (visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate() != null && !visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate().trim().isEmpty()) {
                // A follow-up date equal to this fixed string shows the no-follow-up text instead
                // of a date.
                if (visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate().equals("01-01-1970")) {
                    visitViewHolder.textFollowUpDate.setText(getString(R.string.no_follow_up));
                } else {
                    // Both dates use the same dd-MM-yyyy pattern. Today is formatted and then
                    // parsed back, so it too falls at midnight, which makes equals() a same-day
                    // test.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                    visitViewHolder.textFollowUpDate.setText(visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate());
                    // Any parse failure drops into the empty catch and leaves the plain date set
                    // just above.
                    try {
                        Date followUpDate = simpleDateFormat.parse(visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate());
                        Date today = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().getTime()));
                        simpleDateFormat.format(today);
                        if (today.after(followUpDate)) {
                            visitViewHolder.textFollowUpDate.setText(String.format("%s (Missed)", visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate()));
                            // The suffix is found in the lower-cased text, and end adds its
                            // length. "(Missed)" has 8 characters, so the span covers exactly the
                            // suffix.
                            int start = visitViewHolder.textFollowUpDate.getText().toString().toLowerCase().indexOf("(Missed)".toLowerCase());
                            int end = start + 8;
                            Spannable spannableMissed = Spannable.Factory.getInstance().newSpannable(visitViewHolder.textFollowUpDate.getText());
                            spannableMissed.setSpan(new ForegroundColorSpan(Color.parseColor("#D50000")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            visitViewHolder.textFollowUpDate.setText(spannableMissed);
                        } else if (today.equals(followUpDate)) {
                            visitViewHolder.textFollowUpDate.setText(String.format("%s (Today)", visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate()));
                            // The same span rule applies here with length 7 for "(Today)".
                            int start = visitViewHolder.textFollowUpDate.getText().toString().toLowerCase().indexOf("(Today)".toLowerCase());
                            int end = start + 7;
                            Spannable spannableToday = Spannable.Factory.getInstance().newSpannable(visitViewHolder.textFollowUpDate.getText());
                            spannableToday.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6D00")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            visitViewHolder.textFollowUpDate.setText(spannableToday);
                        } else if (today.before(followUpDate)) {
                            // Today is before the follow-up date here, so the difference is
                            // positive. One day shows Tomorrow, two shows The day after tomorrow,
                            // and more shows the plain date.
                            long daysInAdvance = Math.abs(compareToDay(today, followUpDate));
                            if (daysInAdvance == 1) {
                                visitViewHolder.textFollowUpDate.setText(String.format("%s (Tomorrow)", visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate()));
                                int start = visitViewHolder.textFollowUpDate.getText().toString().toLowerCase().indexOf("(Tomorrow)".toLowerCase());
                                // "(Tomorrow)" has 10 characters.
                                int end = start + 10;
                                Spannable spannableTomorrow = Spannable.Factory.getInstance().newSpannable(visitViewHolder.textFollowUpDate.getText());
                                spannableTomorrow.setSpan(new ForegroundColorSpan(Color.parseColor("#1E88E5")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                visitViewHolder.textFollowUpDate.setText(spannableTomorrow);
                            } else if (daysInAdvance == 2) {
                                visitViewHolder.textFollowUpDate.setText(String.format("%s (The day after tomorrow)", visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate()));
                                int start = visitViewHolder.textFollowUpDate.getText().toString().toLowerCase().indexOf("(The day after tomorrow)".toLowerCase());
                                // "(The day after tomorrow)" has 24 characters.
                                int end = start + 24;
                                Spannable spannableDayAfterTomorrow = Spannable.Factory.getInstance().newSpannable(visitViewHolder.textFollowUpDate.getText());
                                spannableDayAfterTomorrow.setSpan(new ForegroundColorSpan(Color.parseColor("#43A047")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                visitViewHolder.textFollowUpDate.setText(spannableDayAfterTomorrow);
                            } else {
                                visitViewHolder.textFollowUpDate.setText(visits.get(visitViewHolder.getAdapterPosition()).getFollowUpDate());
                            }
                        }
                    } catch (Exception e) {
                        //Unused
                    }
                }
            } else {
                visitViewHolder.textFollowUpDate.setText("N/A");
            }

            if (visits.get(visitViewHolder.getAdapterPosition()).getStatus() != null && !visits.get(visitViewHolder.getAdapterPosition()).getStatus().trim().isEmpty()) {
                // Status "0" is shown as follow-up. Any other non-blank value is shown as
                // completed.
                if (visits.get(visitViewHolder.getAdapterPosition()).getStatus().equals("0")) {
                    visitViewHolder.textStatus.setText(getString(R.string.follow_up));
                } else {
                    visitViewHolder.textStatus.setText(getString(R.string.completed));
                }
            } else {
                visitViewHolder.textStatus.setText("N/A");
            }

            if (visits.get(visitViewHolder.getAdapterPosition()).getDescription() != null && !visits.get(visitViewHolder.getAdapterPosition()).getDescription().trim().isEmpty()) {
                visitViewHolder.textDescription.setText(visits.get(visitViewHolder.getAdapterPosition()).getDescription());
            } else {
                visitViewHolder.textDescription.setText("N/A");
            }

            visitViewHolder.cardVisitItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent visitDetailIntent = new Intent(getActivity(), VisitDetailActivity.class);
                    // The chosen visit goes through the static VisitHolder.visit field, not the
                    // intent. It is read at click time by adapter position, so a filtered list
                    // hands over the tapped item.
                    VisitHolder.visit = visits.get(visitViewHolder.getAdapterPosition());
                    startActivity(visitDetailIntent);
                }
            });
        }

        class VisitViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textPartyName;
            AppCompatTextView textFollowUpDate;
            AppCompatTextView textStatus;
            AppCompatTextView textDescription;
            CardView cardVisitItem;

            VisitViewHolder(View itemView) {
                super(itemView);
                textPartyName = itemView.findViewById(R.id.text_party_name);
                textFollowUpDate = itemView.findViewById(R.id.text_follow_up_date);
                textStatus = itemView.findViewById(R.id.text_status);
                textDescription = itemView.findViewById(R.id.text_description);
                cardVisitItem = itemView.findViewById(R.id.card_visit_item);
            }
        }

        /**
         * Filters originalVisits rather than the current list, so each keystroke starts from the
         * full set. Matching is case-insensitive on party name or follow-up date. An empty keyword
         * brings back every visit that has at least one of those two fields.
         */
        void searchVisits(String keyword) {
            isSearch = true;
            searchKeyword = keyword;

            List<ViewVisitsResponse.Visit> searchVisits = new ArrayList<>();
            for (ViewVisitsResponse.Visit visit : originalVisits) {
                if ((visit.getPartyName() != null && visit.getPartyName().toLowerCase().contains(keyword.toLowerCase()))
                        || (visit.getFollowUpDate() != null && visit.getFollowUpDate().toLowerCase().contains(keyword.toLowerCase()))) {
                    searchVisits.add(visit);
                }
            }

            visits = searchVisits;
            // An empty result hides the list and shows the no-data text; INVISIBLE keeps the
            // list's space. A later reload makes the list visible again.
            if (visits.size() > 0) {
                visitsRecyclerView.setVisibility(View.VISIBLE);
                textNoDataAvailable.setVisibility(View.GONE);
            } else {
                visitsRecyclerView.setVisibility(View.INVISIBLE);
                textNoDataAvailable.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns whole days from date1 to date2, negative if date2 is earlier. It returns 0 when
     * either date is null or reformatting fails.
     */
    private static long compareToDay(Date date1, Date date2) {
        long numbersOfDays = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        if (date1 != null && date2 != null) {
            try {
                // Formatting to dd-MM-yyyy and parsing back drops the time of day, so only
                // calendar days are compared.
                String currentTimeDayRemoved = simpleDateFormat.format(date1.getTime());
                String timeRemainingDayRemoved = simpleDateFormat.format(date2.getTime());
                Date currentDay = simpleDateFormat.parse(currentTimeDayRemoved);
                Date remainingDay = simpleDateFormat.parse(timeRemainingDayRemoved);

                // 1000*60*60*24 = 86,400,000, which fits in an int before being widened to long.
                final long MILLI_SECONDS_IN_DAY = 1000 * 60 * 60 * 24;
                long startTime = currentDay.getTime();
                long endTime = remainingDay.getTime();
                // Rounding absorbs days that are not exactly 24 hours long: a 23-hour gap gives
                // 23/24 ≈ 0.96, which rounds to 1 day.
                numbersOfDays = Math.round((endTime - startTime) / (double) MILLI_SECONDS_IN_DAY);

            } catch (Exception e) {
                //Unused
            }
        }
        return numbersOfDays;
    }
}
