/*
 * Builds and submits a leave request from one form. The user picks a from date, then a to date no
 * earlier than it. Picking the to date runs calculateTotalDays, which counts the days inclusively
 * and takes off any Sundays in the range. Each half-day box then moves that total by half a day
 * through its listener. The fields totalDays, sundays and selectedEngineerId carry the form's
 * state into onSubmitLeaveClick, which checks the inputs, posts them with Retrofit and clears the
 * form on success. For two stored user types an engineer must also be chosen from a dialog whose
 * list is fetched from the server.
 */
package com.e.parinsales.fragment;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.e.parinsales.Model.EngineersResponse;
import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.LeaveHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Notus;
import com.e.parinsales.utils.Preferences;
import com.e.parinsales.utils.SuccessSheet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"CodeBlock2Expr", "ConstantConditions", "ResultOfMethodCallIgnored"})
public class AddLeaveFragment extends Fragment {

    @BindView(R.id.text_from_date)
    AppCompatTextView textFromDate;

    @BindView(R.id.text_to_date)
    AppCompatTextView textToDate;

    @BindView(R.id.text_total_days)
    AppCompatTextView textTotalDays;

    @BindView(R.id.text_total_days_note)
    AppCompatTextView textTotalDaysNote;

    @BindView(R.id.checkbox_from_half_date)
    AppCompatCheckBox checkBoxFromHalfDate;

    @BindView(R.id.checkbox_to_half_date)
    AppCompatCheckBox checkBoxToHalfDate;

    @BindView(R.id.text_remark_for_half_day_label)
    AppCompatTextView textRemarkForHalfDayLabel;

    @BindView(R.id.input_remark_for_half_day)
    AppCompatEditText inputRemarkForHalfDay;

    @BindView(R.id.input_reason_for_leave)
    AppCompatEditText inputReason;

    @BindView(R.id.divider_remarks)
    View dividerRemarks;

    @BindView(R.id.divider_reason_edit_text)
    View dividerReason;

    @BindView(R.id.text_send_approval_to_label)
    AppCompatTextView textSendApprovalToLabel;

    @BindView(R.id.image_user)
    AppCompatImageView imageUser;

    @BindView(R.id.text_send_approval_to)
    AppCompatTextView textSendApprovalTo;

    @BindView(R.id.image_remark_for_half_day)
    AppCompatImageView imageRemarkForHalfDay;

    private Unbinder unbinder;
    private LoadingSheet loadingSheet;

    // Parts of the chosen from date exactly as the picker gave them, so the month is zero-based;
    // onToDateClick uses them as the to picker's starting and earliest date.
    private int fromDate, fromMonth, fromYear;
    private Notus notus;
    private AlertDialog engineerDialog;
    // Leave days shown and sent: the inclusive day count, less Sundays, less half a day for each
    // checked half-day box.
    float totalDays = 0f;
    // Sundays found in the range by the last calculateTotalDays run; sent as its own field on
    // submit.
    int sundays = 0;
    // The text "0" marks that no engineer is picked; submit is refused while it holds and the
    // approval row is visible.
    String selectedEngineerId = "0";

    public AddLeaveFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_add_leave, container, false);
        // Binding must come first: every BindView field stays unset until here, and onDestroyView
        // releases the binding again.
        unbinder = ButterKnife.bind(this, v);
        // Both helpers take the hosting activity, so they are only made while one is attached.
        if (getActivity() != null) {
            notus = new Notus((AppCompatActivity) getActivity());
            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
        }

        // Each tick moves the shown total by half a day: checking takes 0.5 off and unchecking
        // adds it back, so both boxes on a three-day range give 2. Without a from date there is no
        // total yet, so nothing changes. The listener also fires for setChecked calls made in
        // code, which is why callers reset totals after unchecking.
        checkBoxFromHalfDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!textFromDate.getText().toString().trim().isEmpty()) {
                    if (checkBoxFromHalfDate.isChecked()) {
                        totalDays -= 0.5f;
                        // Dropping ".0" shows whole totals as integers, so 3.0 reads 3 while 2.5
                        // stays as it is.
                        textTotalDays.setText(String.valueOf(totalDays).replace(".0", ""));
                    } else {
                        totalDays += 0.5f;
                        textTotalDays.setText(String.valueOf(totalDays).replace(".0", ""));
                    }
                    setRemarkForHalfDayVisibility();
                }
            }
        });

        // Same half-day rule for the last day, guarded by the to date instead; this box is only
        // enabled when the two dates differ.
        checkBoxToHalfDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!textToDate.getText().toString().trim().isEmpty()) {
                    if (checkBoxToHalfDate.isChecked()) {
                        totalDays -= 0.5f;
                        textTotalDays.setText(String.valueOf(totalDays).replace(".0", ""));
                    } else {
                        totalDays += 0.5f;
                        textTotalDays.setText(String.valueOf(totalDays).replace(".0", ""));
                    }
                    setRemarkForHalfDayVisibility();
                }
            }
        });

        // Only these two stored user types see the approval row, and that row's visibility is what
        // makes submit require an engineer.
        if (Preferences.getStringPreference(getActivity(), "type").equals("6") || Preferences.getStringPreference(getActivity(), "type").equals("7")) {
            dividerRemarks.setVisibility(View.VISIBLE);
            imageUser.setVisibility(View.VISIBLE);
            textSendApprovalToLabel.setVisibility(View.VISIBLE);
            textSendApprovalTo.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A submit still running goes on, but its sheet closes with the view: a reply landing
        // after the screen closed can no longer dismiss it.
        loadingSheet.hide();
        // Unbinding releases the bound views, so no view field may be touched after this.
        unbinder.unbind();
    }

    @SuppressWarnings("ConstantConditions")
    @OnClick(R.id.from_date_picker)
    void onFromDateClick() {
        // The dialog opens on today's date.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        if (getActivity() != null) {
            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int sYear, int sMonth, int sDay) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(sYear, sMonth, sDay);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    // A Sunday is refused: the choice is dropped with a message and the earlier
                    // form state stays.
                    if (dayOfWeek != Calendar.SUNDAY) {

                        // The picker's month is zero-based, so index 2 becomes "03". Day and month
                        // are padded to two digits to match the dd-MM-yyyy pattern that
                        // calculateTotalDays parses.
                        String month = String.valueOf(sMonth + 1);
                        String day = String.valueOf(sDay);

                        if (month.length() == 1) {
                            month = "0".concat(month);
                        }
                        if (day.length() == 1) {
                            day = "0".concat(day);
                        }

                        fromDate = sDay;
                        fromMonth = sMonth;
                        fromYear = sYear;

                        String date = day.concat("-")
                                .concat(month).concat("-").concat(String.valueOf(sYear));

                        // A new from date voids the rest: the to date, total and note are cleared,
                        // and both half-day boxes are disabled until a to date is picked.
                        textFromDate.setText(date);
                        checkBoxFromHalfDate.setEnabled(false);
                        checkBoxToHalfDate.setEnabled(false);
                        // Unchecking fires the listeners above while the from date text is already
                        // set, which can add 0.5 to totalDays; the reset to zero below must come
                        // after these calls.
                        checkBoxFromHalfDate.setChecked(false);
                        checkBoxToHalfDate.setChecked(false);
                        textTotalDaysNote.setText(null);
                        textTotalDaysNote.setVisibility(View.GONE);
                        textToDate.setText(null);
                        textTotalDays.setText(null);
                        totalDays = 0f;
                        sundays = 0;
                    } else {
                        notus.show("Sunday can not be selected");
                    }
                }
            }, year, month, day);

            // The earliest pickable day is today.
            Calendar minCal = Calendar.getInstance();
            minCal.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @OnClick(R.id.to_date_picker)
    void onToDateClick() {

        // The to picker needs fromYear, fromMonth and fromDate, and only the from picker sets
        // them.
        if (textFromDate.getText() == null || textFromDate.getText().toString().isEmpty()) {
            notus.show("Select from date first");
            return;
        }

        if (getActivity() != null) {
            final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int sYear, int sMonth, int sDay) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(sYear, sMonth, sDay);
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    if (dayOfWeek != Calendar.SUNDAY) {

                        String month = String.valueOf(sMonth + 1);
                        String day = String.valueOf(sDay);

                        if (month.length() == 1) {
                            month = "0".concat(month);
                        }
                        if (day.length() == 1) {
                            day = "0".concat(day);
                        }

                        String date = day.concat("-")
                                .concat(month).concat("-").concat(String.valueOf(sYear));

                        textToDate.setText(date);

                        // With both dates known the from box can be used; the to box only when the
                        // dates differ, so a one-day leave can be halved only once.
                        checkBoxFromHalfDate.setEnabled(true);

                        if (!textFromDate.getText().toString().equals(textToDate.getText().toString())) {
                            checkBoxToHalfDate.setEnabled(true);
                        } else {
                            checkBoxToHalfDate.setEnabled(false);
                        }
                        // Unchecking may fire its listener and add 0.5, but calculateTotalDays
                        // right after recomputes totalDays from scratch and reads only the from
                        // box.
                        checkBoxToHalfDate.setChecked(false);
                        calculateTotalDays();
                    } else {
                        notus.show("Sunday can not be selected");
                    }

                }
            }, fromYear, fromMonth, fromDate);

            // The to date may not fall before the from date.
            Calendar minCal = Calendar.getInstance();
            minCal.set(fromYear, fromMonth, fromDate);
            datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
            datePickerDialog.show();
        }

    }

    // Recomputes totalDays and sundays from the two date texts and the from half-day box. The to
    // half-day box is always cleared just before this is called, so it is not read here. If
    // parsing fails, both fields and the shown total keep their previous values.
    private void calculateTotalDays() {
        sundays = 0;
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        try {
            Date from = sdf.parse(textFromDate.getText().toString());
            Date to = sdf.parse(textToDate.getText().toString());
            // Inclusive count: a Monday to the next Monday gives a difference of 7 and so 8 days.
            totalDays = 1 + Math.abs(compareToDay(from, to));
            if (checkBoxFromHalfDate.isChecked()) {
                totalDays -= 0.5f;
            }

            // getDay gives 0 for Sunday; a non-Sunday start is moved forward to the next Sunday,
            // so a Monday (1) moves 6 days.
            int startDayOfWeek = from.getDay();
            if (startDayOfWeek != 0) {
                from.setDate(from.getDate() + 7 - startDayOfWeek);
            }

            int sunCount = 0;
            // Counts each Sunday strictly before the to date, stepping a week at a time. In the
            // Monday example the first Sunday counts, the next lands after the to date and ends
            // the loop, so one Sunday comes off and the total becomes 7.
            while (from.before(to)) {
                sunCount++;
                from.setDate(from.getDate() + 7);
            }

            // A Sunday end date stops the loop without being counted, so it is added here.
            if (to.getDay() == 0) {
                sunCount++;
            }

            // Only a nonzero count changes sundays and shows the note; with none, sundays stays at
            // the zero set at the top.
            if (sunCount > 0) {
                if (sunCount == 1) {
                    textTotalDaysNote.setText(String.valueOf(sunCount).concat(" sunday excluded"));
                } else {
                    textTotalDaysNote.setText(String.valueOf(sunCount).concat(" sundays excluded"));
                }
                sundays = sunCount;
                textTotalDaysNote.setVisibility(View.VISIBLE);
                totalDays -= sunCount;
            } else {
                textTotalDaysNote.setVisibility(View.GONE);
            }

            textTotalDays.setText(String.valueOf(totalDays).replace(".0", ""));
        } catch (Exception e) {
            // leave the shown total unchanged when the dates cannot be read
        }
    }

    // Signed whole days from d1 to d2; if either date is null the result is 0.
    private static long compareToDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return 0;
        }

        long difference = 0;
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        try {
            // Formatting and parsing again through the day pattern drops the time of day, so two
            // moments on the same day compare as equal.
            String date1 = sdf.format(d1.getTime());
            String date2 = sdf.format(d2.getTime());

            Date dateOne = sdf.parse(date1);
            Date dateTwo = sdf.parse(date2);

            // 86400000 is the number of milliseconds in a day; rounding makes a 23- or 25-hour gap
            // across a clock change still count as one day.
            difference = Math.round((dateTwo.getTime() - dateOne.getTime()) / 86400000d);
        } catch (Exception e) {
            // unreadable dates count as no difference
        }
        return difference;
    }

    // Shows the half-day remark row while either box is checked and hides it otherwise; the remark
    // text is cleared on every call, so toggling a box erases any remark typed.
    private void setRemarkForHalfDayVisibility() {
        inputRemarkForHalfDay.setText(null);
        if (checkBoxFromHalfDate.isChecked() || checkBoxToHalfDate.isChecked()) {
            dividerReason.setVisibility(View.VISIBLE);
            imageRemarkForHalfDay.setVisibility(View.VISIBLE);

            textRemarkForHalfDayLabel.setVisibility(View.VISIBLE);
            inputRemarkForHalfDay.setVisibility(View.VISIBLE);
        } else {
            dividerReason.setVisibility(View.GONE);
            imageRemarkForHalfDay.setVisibility(View.GONE);

            textRemarkForHalfDayLabel.setVisibility(View.GONE);
            inputRemarkForHalfDay.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_submit_leave)
    void onSubmitLeaveClick() {

        // Checks run in form order and stop at the first miss, each with its own message.
        if (textFromDate.getText().toString().trim().isEmpty()) {
            notus.show("Select from date");
            return;
        }

        if (textToDate.getText().toString().trim().isEmpty()) {
            notus.show("Select to date");
            return;
        }

        if (inputReason.getText() != null && inputReason.getText().toString().trim().isEmpty()) {
            notus.show("Enter reason");
            return;
        }

        // When any half day is taken, a remark is required as well.
        if (checkBoxToHalfDate.isChecked() || checkBoxFromHalfDate.isChecked()) {
            if (inputRemarkForHalfDay.getText() != null && inputRemarkForHalfDay.getText().toString().trim().isEmpty()) {
                notus.show("Enter remark for half day");
                return;
            }
        }

        // An engineer is only required when the approval row is shown, which depends on the user
        // type read in onCreateView.
        if (textSendApprovalTo.getVisibility() == View.VISIBLE) {
            if (selectedEngineerId.equals("0")) {
                notus.show("Select engineer for leave approval");
                return;
            }
        }

        if (getActivity() != null) {
            if (Internet.isConnected(getActivity())) {
                // The loading sheet stays up until one of the callbacks hides it.
                loadingSheet.show("Submitting leave");
                HashMap<String, String> params = new HashMap<>();
                // User id and name come from stored preferences; the dates are sent as the
                // dd-MM-yyyy text on screen.
                params.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
                params.put("user_name", Preferences.getStringPreference(getActivity(), "name"));
                params.put("from_date", textFromDate.getText().toString());
                params.put("to_date", textToDate.getText().toString());

                // day_status follows the boxes: 1 when only the from box is checked, 2 when only
                // the to box is, 3 for both and 0 for neither.
                if (checkBoxFromHalfDate.isChecked() && checkBoxToHalfDate.isChecked()) {
                    params.put("day_status", "3");
                } else if (checkBoxFromHalfDate.isChecked() && !checkBoxToHalfDate.isChecked()) {
                    params.put("day_status", "1");
                } else if (checkBoxToHalfDate.isChecked() && !checkBoxFromHalfDate.isChecked()) {
                    params.put("day_status", "2");
                } else {
                    params.put("day_status", "0");
                }

                // totalDays goes as a float string, so a whole count is sent as 3.0, unlike the
                // screen text.
                params.put("total_days", String.valueOf(totalDays));
                params.put("sunday", String.valueOf(sundays));
                params.put("remarks_day", inputRemarkForHalfDay.getText().toString());
                params.put("remarks_leave", inputReason.getText().toString());
                // Stays "0" when no engineer was required or picked.
                params.put("engineer_id", selectedEngineerId);

                ApiClient.getClient().create(ApiService.class)
                        .submitLeave(params)
                        .enqueue(new Callback<GeneralResponse>() {
                            @Override
                            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                                // Both callbacks hide the sheet first, so it closes whatever the
                                // outcome.
                                loadingSheet.hide();
                                GeneralResponse generalResponse = response.body();
                                // A null body, as Retrofit gives for an HTTP error status, is
                                // reported with the generic message.
                                if (generalResponse != null) {
                                    if (generalResponse.isSuccess()) {
                                        // The held form state is cleared even when the page's
                                        // view went (paged away or closed) before the reply; only
                                        // the view work below needs the view.
                                        totalDays = 0f;
                                        sundays = 0;
                                        selectedEngineerId = "0";
                                        // The flag on LeaveHolder is set before the view check, so
                                        // it is raised even if this page's view is gone.
                                        LeaveHolder.isNewLeaveAdded = true;
                                        // Clearing each date text before unchecking its box makes
                                        // the listeners skip their half-day step, since they only
                                        // act while the matching date text is set.
                                        if (getView() != null) {
                                            textFromDate.setText(null);
                                            checkBoxFromHalfDate.setChecked(false);
                                            checkBoxFromHalfDate.setEnabled(false);

                                            textToDate.setText(null);
                                            checkBoxToHalfDate.setChecked(false);
                                            checkBoxToHalfDate.setEnabled(false);

                                            textTotalDaysNote.setText(null);
                                            textTotalDays.setText(null);
                                            textTotalDaysNote.setVisibility(View.GONE);
                                            inputReason.setText(null);

                                            inputRemarkForHalfDay.setText(null);

                                            textSendApprovalTo.setText(null);

                                            // Runs last, after both boxes are unchecked, so it
                                            // hides the remark row.
                                            setRemarkForHalfDayVisibility();
                                        }
                                        if (getActivity() != null) {
                                            SuccessSheet successSheet = new SuccessSheet((AppCompatActivity) getActivity());
                                            successSheet.setActionText("OKAY");
                                            successSheet.setSuccessMessage(generalResponse.getMessage());
                                            successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                                @Override
                                                public void onAction(BottomSheetDialog bottomSheetDialog) {
                                                    bottomSheetDialog.dismiss();
                                                }
                                            });
                                            successSheet.show();
                                        }
                                    } else {
                                        // A refusal from the server shows the server's own
                                        // message.
                                        showFailureSheet(generalResponse.getMessage());
                                    }
                                } else {
                                    showFailureSheet("The server encountered an error");
                                }
                            }

                            @Override
                            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                                loadingSheet.hide();
                                showFailureSheet("The server encountered an error");
                            }
                        });


            } else {
                // Offline: the retry button resubmits only once a connection is back, and
                // otherwise leaves the sheet open.
                NoInternetSheet noInternetSheet = new NoInternetSheet();
                noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                    @Override
                    public void onRetry(BottomSheetDialog bottomSheetDialog) {
                        if (getActivity() != null) {
                            if (Internet.isConnected(getActivity())) {
                                bottomSheetDialog.dismiss();
                                onSubmitLeaveClick();
                            }
                        }
                    }
                });
                noInternetSheet.show((AppCompatActivity) getActivity());
            }
        }
    }

    // Shows the message in a failure sheet whose single button just closes it; nothing is shown
    // once the fragment has no activity.
    private void showFailureSheet(String message) {
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog bottomSheetDialog) {
                    bottomSheetDialog.dismiss();
                }
            });
            failureSheet.show();
        }
    }

    @OnClick(R.id.to_send_approval_to)
    void onSendApprovalToClick() {
        showEngineersDialog();
    }

    private void showEngineersDialog() {
        // The dialog and its engineer list are built and loaded again until a load has filled the
        // list. Later clicks reopen that dialog without fetching again.
        if (engineerDialog == null || ((RecyclerView) engineerDialog.findViewById(R.id.technicians_recycler_view)).getAdapter() == null) {
            if (getActivity() != null) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                // With a non-null root, inflate attaches the layout to the new FrameLayout and
                // returns that FrameLayout, so view is the wrapper and the lookups below search
                // inside it.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_technician_dialog, new FrameLayout(getActivity()));
                dialogBuilder.setView(view);
                engineerDialog = dialogBuilder.create();
                if (engineerDialog.getWindow() != null) {
                    engineerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The keyboard stays hidden when the dialog opens, and the window resizes
                    // rather than pans when it does appear.
                    engineerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }

                final ProgressBar progressBarEngineer = view.findViewById(R.id.progress_bar_technician);
                final RecyclerView engineerRecyclerView = view.findViewById(R.id.technicians_recycler_view);
                engineerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                final AppCompatTextView textNoResult = view.findViewById(R.id.text_no_result_found);

                AppCompatTextView textSelectLabel = view.findViewById(R.id.text_select_label);
                textSelectLabel.setText(getString(R.string.send_approval_to_));


                // Fetches the engineer list into this dialog's views. It stops if the activity is
                // gone or finishing, and offline it does nothing, leaving the list without an
                // adapter so the next click rebuilds the dialog and tries again.
                class EngineerLoader implements Runnable {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (Internet.isConnected(getActivity())) {
                            textNoResult.setVisibility(View.GONE);
                            progressBarEngineer.setVisibility(View.VISIBLE);
                            ApiClient.getClient().create(ApiService.class)
                                    .getEngineers()
                                    .enqueue(new Callback<EngineersResponse>() {
                                        @Override
                                        public void onResponse(Call<EngineersResponse> call, Response<EngineersResponse> response) {

                                            progressBarEngineer.setVisibility(View.GONE);
                                            EngineersResponse engineersResponse = response.body();
                                            if (engineersResponse != null) {
                                                if (engineersResponse.success) {
                                                    // The adapter is set only for a successful,
                                                    // non-empty list; every other outcome shows the
                                                    // no-result text and leaves the adapter null, so the
                                                    // next open fetches again.
                                                    if (engineersResponse.engineers != null && engineersResponse.engineers.size() > 0) {
                                                        engineerRecyclerView.setAdapter(new EngineersAdapter(engineersResponse.engineers));
                                                        engineerRecyclerView.setVisibility(View.VISIBLE);
                                                    } else {
                                                        engineerRecyclerView.setVisibility(View.GONE);
                                                        textNoResult.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    engineerRecyclerView.setVisibility(View.GONE);
                                                    textNoResult.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                engineerRecyclerView.setVisibility(View.GONE);
                                                textNoResult.setVisibility(View.VISIBLE);
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<EngineersResponse> call, Throwable t) {
                                            progressBarEngineer.setVisibility(View.GONE);
                                            textNoResult.setVisibility(View.VISIBLE);
                                            engineerRecyclerView.setVisibility(View.GONE);
                                        }
                                    });

                        }

                    }
                }

                // Posted before show() but run at least 500 ms later on the main thread, so the
                // fetch always starts after the dialog is on screen.
                new Handler(Looper.getMainLooper()).postDelayed(new EngineerLoader(), 500);

                engineerDialog.show();
            }
        } else {
            // The list is already loaded, so the same dialog, still holding it, is shown again.
            engineerDialog.show();
        }
    }

    // Lists engineers in the dialog and turns a tap on a row into the chosen approver.
    private class EngineersAdapter extends RecyclerView.Adapter<EngineersAdapter.EngineerViewHolder> {

        List<EngineersResponse.Engineer> engineers;

        EngineersAdapter(List<EngineersResponse.Engineer> engineers) {
            this.engineers = engineers;
        }

        @Override
        public int getItemCount() {
            return engineers.size();
        }

        @NonNull
        @Override
        public EngineerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new EngineerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.technician_item_container, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final EngineerViewHolder engineerViewHolder, int i) {
            // A missing or blank name or mobile shows N/A instead.
            if (engineers.get(engineerViewHolder.getAdapterPosition()).name == null || engineers.get(engineerViewHolder.getAdapterPosition()).name.trim().isEmpty()) {
                engineerViewHolder.textEngineerName.setText("N/A");
            } else {
                engineerViewHolder.textEngineerName.setText(engineers.get(engineerViewHolder.getAdapterPosition()).name);
            }

            if (engineers.get(engineerViewHolder.getAdapterPosition()).mobile == null || engineers.get(engineerViewHolder.getAdapterPosition()).mobile.trim().isEmpty()) {
                engineerViewHolder.textNumber.setText("N/A");
            } else {
                engineerViewHolder.textNumber.setText(engineers.get(engineerViewHolder.getAdapterPosition()).mobile);
            }

            // The row's position is read at tap time, not bind time; the tap stores the engineer's
            // id for submit, shows the name in the approval row and closes the dialog.
            engineerViewHolder.layoutEngineerItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedEngineerId = engineers.get(engineerViewHolder.getAdapterPosition()).id;
                    textSendApprovalTo.setText(engineers.get(engineerViewHolder.getAdapterPosition()).name);
                    engineerDialog.dismiss();
                }
            });
        }

        class EngineerViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textEngineerName, textNumber;
            LinearLayout layoutEngineerItem;

            /**
             * Looks up the name, mobile and clickable row views of one item layout.
             */
            EngineerViewHolder(View itemView) {
                super(itemView);
                textEngineerName = itemView.findViewById(R.id.text_technician_name);
                textNumber = itemView.findViewById(R.id.text_mobile);
                layoutEngineerItem = itemView.findViewById(R.id.layout_technician_item);
            }
        }
    }
}
