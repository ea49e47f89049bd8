/*
 * Shows the follow-up history of the visit held in VisitHolder.visit and lets the user submit a
 * new follow-up for it. A delayed loader, posted once the fragment is both resumed and visible,
 * builds the adapter on the visit's shared history list and shows an empty-state text and sheet
 * when that list is empty. The add button opens a reused bottom sheet with a date picker and a
 * description field. Submitting sends the entry to the server through Retrofit, and on success
 * updates the visit's status and inserts the new entry at the top of the same list the adapter
 * shows.
 */
package com.e.parinsales.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.Model.ViewVisitsResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.VisitHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Notus;
import com.e.parinsales.utils.Preferences;
import com.e.parinsales.utils.SuccessSheet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitFollowUpFragment extends Fragment {

    @BindView(R.id.visit_follow_up_recycler_view)
    RecyclerView visitFollowUpRecyclerView;

    @BindView(R.id.image_add_follow_up)
    AppCompatImageView imageAddFollowUp;

    @BindView(R.id.text_no_data_available)
    AppCompatTextView textNoDataAvailable;

    private Unbinder unbinder;
    /**
     * Bound to the main looper so the loader touches views on the UI thread; onPause and onStop
     * remove any pending post.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Notus notus;
    /**
     * One instance is kept so that removeCallbacks matches the exact runnable that was posted.
     */
    private VisitFollowUpLoader visitFollowUpLoader = new VisitFollowUpLoader();
    private LoadingSheet loadingSheet;
    /**
     * Built on the first tap and shown again on later taps, so its date and description keep their
     * values between openings until a successful submit clears them.
     */
    private BottomSheetDialog addFollowUpSheet;
    /**
     * Created on the first date tap and reused, so reopening it starts from the last date picked
     * rather than today.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Guards against posting the loader twice; the loader clears it again when the history is
     * empty, so the next visibility or resume reloads and the empty-state sheet shows again, and
     * onPause clears it when it removes the loader before it ran.
     */
    private boolean hasLoadedOnce;
    /**
     * The last value passed to setUserVisibleHint, which onResume reads because the hint can
     * arrive while the fragment is not yet resumed.
     */
    private boolean isVisible;
    /**
     * Null until the loader has run; onPause and the success handler test it for that reason.
     */
    VisitFollowUpAdapter visitFollowUpAdapter;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (getActivity() != null) {
            // isVisible() is the Fragment method (added, not hidden, attached to a window), which
            // is a different check from the isVisible field.
            if (isVisible() && isVisibleToUser && !hasLoadedOnce) {
                // The 200 ms delay lets the page settle before the list and any empty-state sheet
                // appear.
                handler.postDelayed(visitFollowUpLoader, 200);
                hasLoadedOnce = true;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only the stored hint is checked here, so a fragment resumed while off screen does not
        // load until its hint turns true.
        if (isVisible && !hasLoadedOnce) {
            handler.postDelayed(visitFollowUpLoader, 200);
            hasLoadedOnce = true;
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(visitFollowUpLoader);
        // A loader removed before it ran is posted again by onResume.
        if (visitFollowUpAdapter == null) {
            hasLoadedOnce = false;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removed again in case a post was made between pause and stop.
        handler.removeCallbacks(visitFollowUpLoader);
        super.onStop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_follow_up, container, false);
        // The returned unbinder is released in onDestroyView, which nulls the bound view fields.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            visitFollowUpRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            visitFollowUpRecyclerView.setNestedScrollingEnabled(false);
            notus = new Notus((AppCompatActivity) getActivity());
            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
            // Status "1" is the value the submit handler sets when no next follow-up date is
            // given; the add button is hidden for such a visit.
            if (VisitHolder.visit.getStatus().equals("1")) {
                imageAddFollowUp.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @OnClick(R.id.image_add_follow_up)
    public void onAddFollowUp() {
        if (getActivity() != null) {
            if (addFollowUpSheet == null) {
                addFollowUpSheet = new BottomSheetDialog(getActivity());
                // With a root and no attach flag the layout is attached to the new FrameLayout and
                // that frame is returned, so the findViewById calls below search its children.
                View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_visit_follow_up_sheet, new FrameLayout(getActivity()));
                addFollowUpSheet.setContentView(sheetView);
                if (addFollowUpSheet.getWindow() != null) {
                    // Clears the background of the dialog's own sheet container so that only the
                    // inflated layout's background shows.
                    addFollowUpSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
                }
                AppCompatTextView textFollowUpDate = sheetView.findViewById(R.id.text_follow_up_date);
                AppCompatEditText inputVisitDescription = sheetView.findViewById(R.id.input_visit_description);
                AppCompatButton buttonSubmitVisitFollowUp = sheetView.findViewById(R.id.button_submit_visit_follow_up);

                textFollowUpDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            if (datePickerDialog != null) {
                                datePickerDialog.show();
                            } else {
                                Calendar calendar = Calendar.getInstance();
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH);
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                // The listener's parameters shadow the outer year, month and day,
                                // so the text is built from the picked date, not from today.
                                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // DatePicker months are zero-based. For example, 5 March
                                        // 2024 arrives as year 2024, month 2, day 5, and is padded
                                        // to "05-03-2024", the same dd-MM-yyyy form that
                                        // getCurrentDate sends.
                                        String strMonth = String.valueOf(month + 1);
                                        String strDay = String.valueOf(day);
                                        if (strMonth.length() == 1) {
                                            strMonth = "0".concat(strMonth);
                                        }
                                        if (strDay.length() == 1) {
                                            strDay = "0".concat(strDay);
                                        }
                                        String strDate = strDay.concat("-").concat(strMonth).concat("-").concat(String.valueOf(year));
                                        textFollowUpDate.setText(strDate);
                                    }
                                }, year, month, day);
                                // The neutral button writes the no-follow-up string into the date
                                // field; submitting with that text marks the visit with status
                                // "1".
                                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No Follow Up", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        textFollowUpDate.setText(getString(R.string.no_follow_up));
                                    }
                                });

                                // Days before today are disabled, while today itself stays
                                // selectable.
                                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                                datePickerDialog.show();
                            }
                        }
                    }
                });

                buttonSubmitVisitFollowUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing description shows a message and keeps the sheet open. If
                        // getText() returns null, this check fails and the submit goes ahead.
                        if (inputVisitDescription.getText() != null && inputVisitDescription.getText().toString().trim().isEmpty()) {
                            if (notus != null) {
                                notus.show("Enter visit description");
                            }
                        } else {
                            if (getActivity() != null) {
                                // The sheet is dismissed before the connection check, but its
                                // fields keep their text, which the retry path below relies on.
                                addFollowUpSheet.dismiss();

                                if (Internet.isConnected(getActivity())) {
                                    loadingSheet.show("Submitting visit follow up");
                                    HashMap<String, String> parameters = new HashMap<>();
                                    parameters.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
                                    parameters.put("visit_id", VisitHolder.visit.getId());
                                    // The follow-up date and time are read from the device clock
                                    // at the moment of submitting.
                                    parameters.put("follow_up_date", getCurrentDate());
                                    parameters.put("follow_up_time", getCurrentTime());
                                    // Sent as shown: empty, a dd-MM-yyyy date, or the no-follow-up
                                    // string.
                                    parameters.put("next_follow_up_date", textFollowUpDate.getText().toString());
                                    parameters.put("description", inputVisitDescription.getText().toString());

                                    // No next date, either empty or the no-follow-up string, gives
                                    // visit_status "1"; any picked date gives "0". For example,
                                    // "05-03-2024" sends "0".
                                    if (textFollowUpDate.getText().toString().trim().isEmpty() || textFollowUpDate.getText().toString().equals(getString(R.string.no_follow_up))) {
                                        parameters.put("visit_status", "1");
                                    } else {
                                        parameters.put("visit_status", "0");
                                    }
                                    // Retrofit runs the request off the main thread and, on
                                    // Android, delivers these callbacks on the main thread, so
                                    // views are touched here directly.
                                    ApiClient.getClient().create(ApiService.class).submitVisitFollowUp(parameters).enqueue(new Callback<GeneralResponse>() {
                                        @Override
                                        public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                                            loadingSheet.hide();
                                            GeneralResponse body = response.body();
                                            if (body != null) {
                                                if (body.isSuccess()) {
                                                    // The same rule as the visit_status parameter,
                                                    // applied to the visit held locally, reading the
                                                    // date field again at response time.
                                                    if (textFollowUpDate.getText().toString().trim().isEmpty() || textFollowUpDate.getText().toString().equals(getString(R.string.no_follow_up))) {
                                                        VisitHolder.visit.setStatus("1");
                                                        if (getView() != null) {
                                                            imageAddFollowUp.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        VisitHolder.visit.setStatus("0");
                                                    }
                                                    // Cleared so that the next opening of the reused
                                                    // sheet starts empty.
                                                    inputVisitDescription.setText(null);
                                                    textFollowUpDate.setText(null);
                                                    // With the view gone (the user has left the
                                                    // screen) only the status above is kept.
                                                    if (getView() == null) {
                                                        return;
                                                    }
                                                    // The hidden empty-state text is shown again by
                                                    // showFailureSheet only while the history is empty.
                                                    textNoDataAvailable.setVisibility(View.GONE);
                                                    SuccessSheet successSheet = new SuccessSheet((AppCompatActivity) getActivity());
                                                    successSheet.setActionText("OKAY");
                                                    successSheet.setSuccessMessage(body.getMessage());
                                                    successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                                        @Override
                                                        public void onAction(BottomSheetDialog bottomSheet) {
                                                            bottomSheet.dismiss();
                                                            ViewVisitsResponse.FollowUpHistory followUpHistory = new ViewVisitsResponse.FollowUpHistory();
                                                            // Rebuilt from the parameters that were sent. For
                                                            // example, "05-03-2024" and "14:30:00" become
                                                            // "05-03-2024, 14:30:00".
                                                            followUpHistory.setDateTime(parameters.get("follow_up_date") + ", " + parameters.get("follow_up_time"));
                                                            followUpHistory.setDescription(parameters.get("description"));
                                                            followUpHistory.setNextFollowUpDate(parameters.get("next_follow_up_date"));
                                                            // The new entry is added at the top of the shared
                                                            // list only when the success sheet's action is
                                                            // pressed, using the values sent. The adapter holds
                                                            // the same list object, so notifyItemInserted(0)
                                                            // stays consistent with it. visitFollowUpAdapter is
                                                            // null if the loader has not run yet; it then
                                                            // shows the entry when it runs.
                                                            VisitHolder.visit.getFollowUpHistory().add(0, followUpHistory);
                                                            if (visitFollowUpAdapter != null) {
                                                                visitFollowUpAdapter.notifyItemInserted(0);
                                                            }
                                                            // Posted so the scroll runs after the RecyclerView
                                                            // has laid out the inserted row.
                                                            visitFollowUpRecyclerView.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    visitFollowUpRecyclerView.smoothScrollToPosition(0);
                                                                }
                                                            });
                                                        }
                                                    });
                                                    successSheet.show();
                                                } else {
                                                    // The server answered but reported failure; its own
                                                    // message is shown.
                                                    showFailureSheet(body.getMessage());
                                                }
                                            } else {
                                                // A null body, as for an error HTTP status, gets a
                                                // generic message.
                                                showFailureSheet("The server encountered an error");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<GeneralResponse> call, Throwable t) {
                                            loadingSheet.hide();
                                            // A network or conversion error leaves no response to
                                            // read.
                                            showFailureSheet("The server encountered an error");
                                        }
                                    });
                                } else {
                                    if (getActivity() != null) {
                                        // The retry sheet closes only once a connection is found,
                                        // then re-runs the submit listener with the text still in
                                        // the fields; while offline, retrying leaves it open.
                                        NoInternetSheet noInternetSheet = new NoInternetSheet();
                                        noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                                            @Override
                                            public void onRetry(BottomSheetDialog bottomSheet) {
                                                if (Internet.isConnected(getActivity())) {
                                                    bottomSheet.dismiss();
                                                    // performClick runs the listener even though its
                                                    // sheet is dismissed, repeating validation and
                                                    // submission.
                                                    buttonSubmitVisitFollowUp.performClick();
                                                }
                                            }
                                        });
                                        noInternetSheet.show((AppCompatActivity) getActivity());
                                    }
                                }
                            }
                        }
                    }
                });
                addFollowUpSheet.show();
            } else {
                addFollowUpSheet.show();
            }
        }
    }

    /**
     * Uses the device clock, in Latin digits whatever the device's language, as the server reads
     * it. For example, 5 March 2024 gives "05-03-2024".
     */
    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Uses a 24-hour clock in Latin digits. For example, 2:05:09 pm gives "14:05:09".
     */
    private String getCurrentTime() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        return timeFormat.format(calendar.getTime());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound view fields are null. Callbacks that run later check getView()
        // before using them.
        unbinder.unbind();
    }

    /**
     * Runs once per load: it binds the visit's history to the list and, for an empty history,
     * shows the empty-state text and a failure sheet.
     */
    private class VisitFollowUpLoader implements Runnable {

        @Override
        public void run() {
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    if (VisitHolder.visit != null) {
                        // The adapter holds the very list object from the visit, not a copy, so
                        // inserts made through VisitHolder.visit show up in it.
                        visitFollowUpAdapter = new VisitFollowUpAdapter(VisitHolder.visit.getFollowUpHistory());
                        visitFollowUpRecyclerView.setAdapter(visitFollowUpAdapter);
                        // For a non-empty history the empty-state text is left as it is.
                        if (VisitHolder.visit.getFollowUpHistory().size() == 0) {
                            textNoDataAvailable.setVisibility(View.VISIBLE);
                            if (getActivity() != null) {
                                FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
                                failureSheet.setActionText("OKAY");
                                failureSheet.setFailureMessage("No visit follow up available");
                                failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                                    @Override
                                    public void onAction(BottomSheetDialog bottomSheet) {
                                        bottomSheet.dismiss();
                                    }
                                });
                                failureSheet.show();
                                // Reset so the next visibility or resume posts the loader again.
                                hasLoadedOnce = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds each FollowUpHistory entry to a row with its date-time, next follow-up date and
     * description.
     */
    private class VisitFollowUpAdapter extends RecyclerView.Adapter<VisitFollowUpAdapter.VisitFollowUpViewHolder> {
        List<ViewVisitsResponse.FollowUpHistory> followUpHistory;

        VisitFollowUpAdapter(List<ViewVisitsResponse.FollowUpHistory> followUpHistory) {
            this.followUpHistory = followUpHistory;
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size each time, so entries added through VisitHolder.visit
            // count once notified.
            return followUpHistory.size();
        }

        @NonNull
        @Override
        public VisitFollowUpAdapter.VisitFollowUpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VisitFollowUpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.visit_follow_up_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VisitFollowUpAdapter.VisitFollowUpViewHolder holder, int position) {
            // Reads the row through holder.getAdapterPosition() instead of the position argument;
            // a missing or blank date-time is shown as "N/A".
            if (followUpHistory.get(holder.getAdapterPosition()).getDateTime() != null && !followUpHistory.get(holder.getAdapterPosition()).getDateTime().trim().isEmpty()) {
                holder.textFollowUpDateTime.setText(followUpHistory.get(holder.getAdapterPosition()).getDateTime());
            } else {
                holder.textFollowUpDateTime.setText("N/A");
            }
            if (followUpHistory.get(holder.getAdapterPosition()).getNextFollowUpDate() != null && !followUpHistory.get(holder.getAdapterPosition()).getNextFollowUpDate().trim().isEmpty()) {
                // A next date of "01-01-1970" is shown as the no-follow-up string, the same as a
                // missing or blank one.
                if (followUpHistory.get(holder.getAdapterPosition()).getNextFollowUpDate().equals("01-01-1970")) {
                    holder.textNextFollowUpDate.setText(getString(R.string.no_follow_up));
                } else {
                    holder.textNextFollowUpDate.setText(followUpHistory.get(holder.getAdapterPosition()).getNextFollowUpDate());
                }
            } else {
                holder.textNextFollowUpDate.setText(getString(R.string.no_follow_up));
            }
            // A blank description is shown as "N/A".
            if (followUpHistory.get(holder.getAdapterPosition()).getDescription() != null && !followUpHistory.get(holder.getAdapterPosition()).getDescription().trim().isEmpty()) {
                holder.textDescription.setText(followUpHistory.get(holder.getAdapterPosition()).getDescription());
            } else {
                holder.textDescription.setText("N/A");
            }
        }

        /**
         * Caches the three text views of one row so that binding does not look them up again.
         */
        class VisitFollowUpViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textFollowUpDateTime;
            AppCompatTextView textNextFollowUpDate;
            AppCompatTextView textDescription;

            VisitFollowUpViewHolder(@NonNull View itemView) {
                super(itemView);
                textFollowUpDateTime = itemView.findViewById(R.id.text_follow_up_date_time);
                // The next follow-up date is shown in the row's view with id text_follow_up_date.
                textNextFollowUpDate = itemView.findViewById(R.id.text_follow_up_date);
                textDescription = itemView.findViewById(R.id.text_description);
            }
        }
    }

    /**
     * Shows the sheet, and the empty-state text while the view is there and the history is empty.
     */
    private void showFailureSheet(String failureMessage) {
        // The check reads the visit's current history, so after entries have been added the
        // empty-state text is left hidden.
        if (getView() != null && VisitHolder.visit.getFollowUpHistory().isEmpty()) {
            textNoDataAvailable.setVisibility(View.VISIBLE);
        }
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(failureMessage);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog bottomSheet) {
                    bottomSheet.dismiss();
                }
            });
            failureSheet.show();
        }
    }
}
