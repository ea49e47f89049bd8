/*
 * Runs one field visit through three stages: start, end and submit. Each start or end is stamped
 * with a location fix, its geocoded address and the current date and time. The visit's progress
 * lives in Preferences rather than in the fragment: startVisit and endVisit write the
 * is_visit_started and is_visit_ended flags and the visit_start_* and visit_end_* values,
 * proceedAfterResume reads them back into isVisitStarted, isVisitEnded and the cards, and a
 * successful submit clears them all. A location request goes from onStartVisit or onEndVisit to
 * the GoogleApiClient connect, then to onConnected and settingRequest's settings check (possibly
 * through onActivityResult), then to getLocation and onLocationChanged, and finally to startVisit
 * or endVisit, chosen by isVisitStarted. An ongoing notification with id 1010 marks a visit in
 * progress, and submit cancels it.
 */
package com.e.parinsales.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.VisitHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Notus;
import com.e.parinsales.utils.PermissionSheet;
import com.e.parinsales.utils.Preferences;
import com.e.parinsales.utils.SuccessSheet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment registers itself as the client's connection and failure listener and as the fused
 * location listener, so every location callback below arrives on this same instance and shares its
 * fields.
 */
public class AddVisitFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Kept so onDestroyView can release the ButterKnife bindings made in onCreateView.
     */
    private Unbinder unbinder;

    /**
     * The start and end cards' backgrounds show which step is next: colorWhite on the step now
     * allowed, colorDivider on the others, as set by proceedAfterResume, startVisit and endVisit.
     */
    @BindView(R.id.card_start_visit)
    CardView cardStartVisit;

    @BindView(R.id.card_end_visit)
    CardView cardEndVisit;

    /**
     * Shows the start stamp (date, time, address) and is visible from the moment the visit has
     * started.
     */
    @BindView(R.id.card_visit_started)
    CardView cardVisitStarted;

    /**
     * Shows the end stamp and is visible only once the visit has both started and ended.
     */
    @BindView(R.id.card_visit_ended)
    CardView cardVisitEnded;

    @BindView(R.id.text_visit_start_date_time)
    AppCompatTextView textVisitStartDateTime;

    @BindView(R.id.text_visit_start_address)
    AppCompatTextView textVisitStartAddress;

    @BindView(R.id.text_visit_end_date_time)
    AppCompatTextView textVisitEndDateTime;

    @BindView(R.id.text_visit_end_address)
    AppCompatTextView textVisitEndAddress;

    /**
     * Holds the visit form; it is shown only after both the start and the end have been recorded,
     * together with cardSubmitVisit.
     */
    @BindView(R.id.card_visit_detail)
    CardView cardVisitDetail;

    /**
     * Holds either a dd-MM-yyyy date from the picker, the no_follow_up string from the picker's
     * neutral button, or nothing; onSubmitVisit derives the visit status from it.
     */
    @BindView(R.id.text_follow_up_date)
    AppCompatTextView textFollowUpDate;

    @BindView(R.id.input_party_name)
    AppCompatEditText inputPartyName;

    @BindView(R.id.input_mobile_phone)
    AppCompatEditText inputMobilePhone;

    @BindView(R.id.input_visit_description)
    AppCompatEditText inputDescription;

    @BindView(R.id.input_reference)
    AppCompatEditText inputReference;

    @BindView(R.id.input_remarks)
    AppCompatEditText inputRemarks;

    @BindView(R.id.input_building)
    AppCompatEditText inputBuilding;

    @BindView(R.id.card_submit_visit)
    CardView cardSubmitVisit;

    /**
     * Both sheets are created in onCreateView only when the host is an AppCompatActivity, so they
     * can be null otherwise.
     */
    private LoadingSheet loadingSheet;
    private Notus notus;

    //location
    private Location location;
    /**
     * Built once in onCreateView but connected anew for each start or end request, and
     * disconnected after a fix is used, when location settings are refused, or in onStop.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Recreated by each settingRequest call; getLocation passes it to requestLocationUpdates, so
     * it is only set once a settings check has run.
     */
    private LocationRequest locationRequest;
    /**
     * In-memory copy of the is_visit_started preference, refreshed by proceedAfterResume and by
     * startVisit after writing it.
     */
    private boolean isVisitStarted;
    /**
     * In-memory copy of is_visit_ended, refreshed by proceedAfterResume and by endVisit.
     */
    private boolean isVisitEnded;
    /**
     * Set to true when a fix starts the visit and reset by onEndVisit; while it is true,
     * onLocationChanged only stores the fix and disconnects, so a burst of updates cannot start
     * the visit twice.
     */
    private boolean isLocationFoundFirst;

    /**
     * Created on the first follow-up request and reused afterwards, so reopening it keeps the last
     * chosen date.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * Inflates the form, binds the views and prepares the helpers; the cards' real state is set
     * later by onResume through proceedAfterResume.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_visit, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Hidden until proceedAfterResume finds both the start and end flags set.
        cardVisitDetail.setVisibility(View.GONE);

        // Only with an AppCompatActivity host are notus, loadingSheet and googleApiClient created;
        // several later null checks test exactly these fields.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            notus = new Notus((AppCompatActivity) getActivity());
            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
            // The client is only built here; connect is called when the user starts or ends a
            // visit, and onConnected continues the flow.
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        return v;
    }

    /**
     * Checks the required fields in order (party name, mobile/phone, building) and reports only
     * the first empty one. It then posts the form together with the start and end stamps read back
     * from Preferences. Description, reference, remarks and follow-up date may be empty.
     */
    public void onSubmitVisit() {

        // An EditText's getText can be null; if any field returns null, the method does nothing at
        // all.
        if (inputPartyName.getText() != null && inputMobilePhone.getText() != null &&
                textFollowUpDate.getText() != null && inputDescription.getText() != null &&
                inputReference.getText() != null && inputBuilding.getText() != null &&
                inputRemarks.getText() != null) {

            // Emptiness is tested on trimmed text, but the values put in visitMap below are sent
            // untrimmed.
            if (inputPartyName.getText().toString().trim().isEmpty()) {

                if (notus != null) {
                    notus.show("Enter party name");
                }

            } else if (inputMobilePhone.getText().toString().trim().isEmpty()) {

                if (notus != null) {
                    notus.show("Enter mobile/phone");
                }

            } else if (inputBuilding.getText().toString().trim().isEmpty()) {

                if (notus != null) {
                    notus.show("Enter building/complex name");
                }

            } else {

                if (getActivity() != null) {

                    // Offline, only a toast is shown; the form stays filled so the user can submit
                    // again.
                    if (Internet.isConnected(getActivity())) {

                        // Shown before the call is queued; both callbacks hide it first thing.
                        loadingSheet.show("Submitting visit");

                        HashMap<String, String> visitMap = new HashMap<>();

                        // The user id comes from the "id" preference, not from the form.
                        visitMap.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
                        visitMap.put("party_name", inputPartyName.getText().toString());
                        visitMap.put("mobile_phone", inputMobilePhone.getText().toString());
                        visitMap.put("follow_up_date", textFollowUpDate.getText().toString());
                        visitMap.put("description", inputDescription.getText().toString());
                        visitMap.put("reference", inputReference.getText().toString());
                        visitMap.put("remarks", inputRemarks.getText().toString());
                        visitMap.put("building", inputBuilding.getText().toString());

                        // The stamps come from Preferences, where startVisit and endVisit stored
                        // them, not from the cards on screen. Each group is serialised into a JSON
                        // string and sent as the single start_data or end_data field of the map.
                        JsonObject startVisit = new JsonObject();
                        startVisit.addProperty("start_date", Preferences.getStringPreference(getActivity(), "visit_start_date"));
                        startVisit.addProperty("start_time", Preferences.getStringPreference(getActivity(), "visit_start_time"));
                        startVisit.addProperty("start_latitude", Preferences.getStringPreference(getActivity(), "visit_start_latitude"));
                        startVisit.addProperty("start_longitude", Preferences.getStringPreference(getActivity(), "visit_start_longitude"));
                        startVisit.addProperty("start_address", Preferences.getStringPreference(getActivity(), "visit_start_address"));

                        JsonObject endVisit = new JsonObject();
                        endVisit.addProperty("end_date", Preferences.getStringPreference(getActivity(), "visit_end_date"));
                        endVisit.addProperty("end_time", Preferences.getStringPreference(getActivity(), "visit_end_time"));
                        endVisit.addProperty("end_latitude", Preferences.getStringPreference(getActivity(), "visit_end_latitude"));
                        endVisit.addProperty("end_longitude", Preferences.getStringPreference(getActivity(), "visit_end_longitude"));
                        endVisit.addProperty("end_address", Preferences.getStringPreference(getActivity(), "visit_end_address"));

                        // No follow-up (empty text or the no_follow_up string) gives status "1"; a
                        // picked date gives status "0".
                        if (textFollowUpDate.getText().toString().trim().isEmpty() || textFollowUpDate.getText().toString().equals(getString(R.string.no_follow_up))) {
                            visitMap.put("status", "1");
                        } else {
                            visitMap.put("status", "0");
                        }

                        visitMap.put("start_data", startVisit.toString());
                        visitMap.put("end_data", endVisit.toString());

                        ApiService apiService = ApiClient.getClient().create(ApiService.class);

                        // The reply may land after the user has left the screen; the visit's held
                        // state is then still cleared through the application.
                        final Context context = getActivity().getApplicationContext();

                        // Retrofit runs the request in the background and delivers these callbacks
                        // on the main thread, so they can touch views and sheets directly.
                        apiService.submitVisit(visitMap).enqueue(new Callback<GeneralResponse>() {
                            @Override
                            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                                loadingSheet.hide();

                                // A null body covers error status codes and empty replies; both
                                // get the generic failure message.
                                GeneralResponse submitVisitResponse = response.body();

                                if (submitVisitResponse != null) {

                                    if (submitVisitResponse.isSuccess()) {

                                        // Clearing both flags and all ten stamps returns the
                                        // stored state to "no visit", which proceedAfterResume
                                        // shows as the initial cards.
                                        Preferences.setBooleanPreference(context, "is_visit_started", false);
                                        Preferences.setBooleanPreference(context, "is_visit_ended", false);

                                        Preferences.setStringPreference(context, "visit_start_latitude", null);
                                        Preferences.setStringPreference(context, "visit_start_longitude", null);
                                        Preferences.setStringPreference(context, "visit_start_date", null);
                                        Preferences.setStringPreference(context, "visit_start_time", null);
                                        Preferences.setStringPreference(context, "visit_start_address", null);
                                        Preferences.setStringPreference(context, "visit_end_latitude", null);
                                        Preferences.setStringPreference(context, "visit_end_longitude", null);
                                        Preferences.setStringPreference(context, "visit_end_date", null);
                                        Preferences.setStringPreference(context, "visit_end_time", null);
                                        Preferences.setStringPreference(context, "visit_end_address", null);

                                        // The form is reset only while its view is still there.
                                        if (getView() != null) {
                                            inputPartyName.setText(null);
                                            inputMobilePhone.setText(null);
                                            textFollowUpDate.setText(null);
                                            inputDescription.setText(null);
                                            inputReference.setText(null);
                                            inputRemarks.setText(null);
                                            inputBuilding.setText(null);
                                        }
                                        // The next start takes a new fix, as the end does.
                                        location = null;

                                        // The id 1010 matches the one used by
                                        // showVisitNotification, so this removes the ongoing start
                                        // or end notification.
                                        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
                                        notificationManager.cancel(1010);

                                        VisitHolder.isNewVisitAdded = true;

                                        // With the view gone, onResume rebuilds the cards when a
                                        // view returns, and there is no screen for the sheet.
                                        if (getView() == null) {
                                            return;
                                        }

                                        // Reads the now-cleared preferences so the cards return to
                                        // the not-started layout with only the start step open.
                                        proceedAfterResume();

                                        // Reached only while the view exists, so the fragment is
                                        // attached and getActivity is the AppCompatActivity
                                        // checked at creation.
                                        SuccessSheet successSheet = new SuccessSheet((AppCompatActivity) getActivity());
                                        successSheet.setActionText("OKAY");
                                        successSheet.setSuccessMessage(submitVisitResponse.getMessage());
                                        successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                            @Override
                                            public void onAction(BottomSheetDialog sheetDialog) {
                                                sheetDialog.dismiss();
                                            }
                                        });
                                        successSheet.show();

                                    } else {
                                        // The server answered but reported failure; its own
                                        // message is shown and nothing stored is cleared, so the
                                        // user can submit again.
                                        showFailureSheet(submitVisitResponse.getMessage());
                                    }
                                } else {
                                    showFailureSheet("The server encountered an error");
                                }
                            }

                            @Override
                            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                                loadingSheet.hide();
                                // Covers network errors and replies that cannot be converted into
                                // a GeneralResponse.
                                showFailureSheet("The server encountered an error");
                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_LONG).show();
                    }
                }

            }

        }
    }

    /**
     * Offers a retry that re-runs onSubmitVisit. The sheet closes only once a connection is
     * present, so tapping retry while still offline leaves it open.
     */
    private void showNoInternet() {

        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog sheetDialog) {
                    if (getActivity() != null) {
                        if (Internet.isConnected(getActivity())) {
                            sheetDialog.dismiss();
                            onSubmitVisit();
                        }
                    }
                }
            });
            noInternetSheet.show((AppCompatActivity) getActivity());
        }

    }

    /**
     * The first call builds the picker with today as the starting and minimum date; later calls
     * just show the same dialog again.
     */
    public void onFollowUpDateSelection() {

        if (getActivity() != null) {

            if (datePickerDialog != null) {

                datePickerDialog.show();

            } else {

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        // DatePicker months are zero-based. For example, picking the 5th of March
                        // gives month 2, which becomes "03", and day 5 becomes "05", so the text
                        // reads "05-03-" followed by the year, the same shape getCurrentDate
                        // produces.
                        String sMonth = String.valueOf(month + 1);
                        String sDay = String.valueOf(day);

                        // Pads single digits to two so every date has a fixed dd-MM-yyyy width.
                        if (sMonth.length() == 1) {
                            sMonth = "0".concat(sMonth);
                        }

                        if (sDay.length() == 1) {
                            sDay = "0".concat(sDay);
                        }

                        String followUpDate = sDay
                                .concat("-")
                                .concat(sMonth)
                                .concat("-")
                                .concat(String.valueOf(year));

                        textFollowUpDate.setText(followUpDate);

                    }
                }, year, month, day);

                // The neutral button writes the no_follow_up string, which onSubmitVisit maps to
                // status "1" just like an empty field.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "No Follow Up", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the dialog without firing onDateSet, so only the
                        // no_follow_up text is written.
                        dialog.cancel();
                        textFollowUpDate.setText(getString(R.string.no_follow_up));
                    }
                });

                // Past dates cannot be picked. The minimum is fixed one second before the moment
                // the dialog is first built and is not moved on later shows.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();

            }

        }

    }

    /**
     * Does nothing when the fragment is detached, since the sheet needs the activity.
     */
    private void showFailureSheet(String message) {

        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog sheetDialog) {
                    sheetDialog.dismiss();
                }
            });
            failureSheet.show();
        }

    }


    /**
     * Needs a connection and a visit not yet started. Location permission is requested only when
     * neither fine nor coarse is granted. With a permission, it connects the client and shows the
     * loading sheet until startVisit or a failure callback hides it.
     */
    public void onStartVisit() {

        if (getActivity() != null) {

            if (Internet.isConnected(getActivity())) {

                if (!isVisitStarted) {

                    // Holding either permission is enough; the settings and location steps later
                    // run with whichever one is granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        askForPermission();

                    } else {

                        if (googleApiClient != null) {

                            // connect returns at once; the flow resumes asynchronously in
                            // onConnected or onConnectionFailed.
                            googleApiClient.connect();
                            loadingSheet.show("Processing location services");

                        }

                    }

                } else if (isVisitEnded) {

                    if (notus != null) {
                        notus.show("Visit is already ended");
                    }

                } else {

                    notus.show("Visit is already started");

                }

            } else {

                notus.show(getString(R.string.no_internet_title));

            }
        }

    }

    /**
     * Allowed only between start and end. It clears the stored fix and the first-fix flag before
     * connecting, so the end is stamped from a fresh location.
     */
    public void onEndVisit() {

        if (getActivity() != null) {

            if (Internet.isConnected(getActivity())) {

                if (isVisitStarted && !isVisitEnded) {

                    // Without these two resets, getLocation would reuse the start fix and stamp
                    // the end at the start position, and onLocationChanged would ignore the new
                    // fix.
                    isLocationFoundFirst = false;
                    location = null;
                    googleApiClient.connect();
                    loadingSheet.show("Processing location services");

                } else if (isVisitEnded && isVisitStarted) {

                    if (notus != null) {
                        notus.show("Visit is already ended");
                    }

                } else {

                    if (notus != null) {
                        notus.show("Start your visit first");
                    }

                }

            } else {

                notus.show(getString(R.string.no_internet_title));

            }

        }

    }

    /**
     * Disconnecting on stop ends the location work tied to this client. A start or end still in
     * progress must be requested again when the user returns.
     */
    @Override
    public void onStop() {

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Turns the two stored flags into one of three layouts: both set shows the start and end
     * stamps plus the form; started only shows the start stamp and opens the end step; any other
     * mix, an ended-without-started pair included, shows the initial layout.
     */
    private void proceedAfterResume() {

        if (getActivity() != null) {

            // The flags are re-read from Preferences, so the fields follow whatever startVisit,
            // endVisit or submit last stored.
            isVisitStarted = Preferences.getBooleanPreference(getActivity(), "is_visit_started");
            isVisitEnded = Preferences.getBooleanPreference(getActivity(), "is_visit_ended");

            if (isVisitStarted && isVisitEnded) {

                cardStartVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardEndVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));

                // Stamps are rebuilt from stored values as "on <date> at <time>", the same text
                // startVisit and endVisit set directly.
                String startVisitDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "visit_start_date"), Preferences.getStringPreference(getActivity(), "visit_start_time"));
                textVisitStartDateTime.setText(startVisitDateTime);

                textVisitStartAddress.setText(Preferences.getStringPreference(getActivity(), "visit_start_address"));

                cardVisitStarted.setVisibility(View.VISIBLE);

                String endVisitDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "visit_end_date"), Preferences.getStringPreference(getActivity(), "visit_end_time"));
                textVisitEndDateTime.setText(endVisitDateTime);

                textVisitEndAddress.setText(Preferences.getStringPreference(getActivity(), "visit_end_address"));

                cardVisitEnded.setVisibility(View.VISIBLE);
                cardVisitDetail.setVisibility(View.VISIBLE);
                cardSubmitVisit.setVisibility(View.VISIBLE);

            } else if (!isVisitEnded && isVisitStarted) {

                cardStartVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardEndVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                String startVisitDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "visit_start_date"), Preferences.getStringPreference(getActivity(), "visit_start_time"));
                textVisitStartDateTime.setText(startVisitDateTime);

                textVisitStartAddress.setText(Preferences.getStringPreference(getActivity(), "visit_start_address"));

                cardVisitStarted.setVisibility(View.VISIBLE);
                cardVisitEnded.setVisibility(View.GONE);
                cardVisitDetail.setVisibility(View.GONE);
                cardSubmitVisit.setVisibility(View.GONE);

            } else {

                cardStartVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                cardEndVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardVisitStarted.setVisibility(View.GONE);
                cardVisitEnded.setVisibility(View.GONE);
                cardVisitDetail.setVisibility(View.GONE);
                cardSubmitVisit.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Re-renders from Preferences on every resume, so a visit started earlier, even in an earlier
     * app session, is shown where it left off.
     */
    @Override
    public void onResume() {
        super.onResume();
        proceedAfterResume();
    }

    /**
     * Explains the need first and asks the system only after the user acts on the sheet. Nothing
     * happens if the host is not an AppCompatActivity.
     */
    public void askForPermission() {

        if (getActivity() instanceof AppCompatActivity) {

            PermissionSheet permissionSheet = new PermissionSheet((AppCompatActivity) getActivity());
            permissionSheet.setPermissionMessage("We need to know your location in order to complete your visit. Kindly grant this location permission in next dialog.");
            permissionSheet.setOnActionListener(new PermissionSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog sheetDialog) {
                    sheetDialog.dismiss();
                    // The fragment's own requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult under code 100. Fine location is entry 0 and
                    // coarse is entry 1.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            });
            permissionSheet.show();

        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An interrupted request returns empty arrays, which are ignored here, so neither the
        // start nor a message follows.
        if (requestCode == 100 && grantResults.length > 0) {
            // Either entry granted is enough, as in onStartVisit(): fine first, then coarse (an
            // approximate-only grant).
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                // A grant continues the start flow the same way onStartVisit does when permission
                // is already held.
                if (googleApiClient != null) {
                    googleApiClient.connect();
                    loadingSheet.show("Processing location services");
                }

            } else {
                if (notus != null) {
                    notus.show("Permission denied");
                }
            }
        }

    }

    /**
     * Continues straight into the location-settings check, which needs the connected client.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        settingRequest();
    }

    /**
     * Shows a message and drops the loading sheet; the start or end request is not retried.
     */
    @Override
    public void onConnectionSuspended(int i) {

        if (notus != null) {
            notus.show("Connection suspended!");
            loadingSheet.hide();
        }

    }

    /**
     * Ends the attempt; the user has to tap start or end again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (notus != null) {
            notus.show("Connection failed!");
        }

        loadingSheet.hide();

    }

    /**
     * Receives the updates requested in getLocation. The fix is always stored in the field, then
     * at most one start or end is run from it, and the client is disconnected so updates stop
     * after the first usable fix.
     */
    @Override
    public void onLocationChanged(Location location) {

        this.location = location;

        if (location != null) {

            if (!isLocationFoundFirst) {

                // isVisitStarted decides the path: not started means this fix stamps the start,
                // otherwise it stamps the end.
                if (!isVisitStarted) {

                    isLocationFoundFirst = true;
                    startVisit();

                } else {

                    endVisit();

                }

            }

            // Disconnecting ends the update stream, so each tap records a single fix.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

        }

    }

    /**
     * Code 1000 matches the request passed to startResolutionForResult in settingRequest. OK means
     * the user turned location on and the still-connected client can fetch a fix. Cancel ends the
     * attempt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1000) {

            switch (resultCode) {

                case Activity.RESULT_OK:
                    getLocation();

                    break;
                case Activity.RESULT_CANCELED:
                    if (notus != null) {
                        notus.show("Location Services not enabled");
                    }

                    if (googleApiClient != null) {
                        googleApiClient.disconnect();
                    }

                    loadingSheet.hide();
                    break;
                default:
                    // Any other result only drops the loading sheet; the client stays connected
                    // until onStop.
                    loadingSheet.hide();
                    break;
            }

        }

    }

    /**
     * Unbinding clears the bound views, so late callbacks such as the submit reply check getView
     * before touching them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds a high-accuracy request and asks the settings API whether the device's location
     * settings satisfy it. SUCCESS goes on to getLocation. RESOLUTION_REQUIRED opens the system
     * dialog, whose answer comes back through onActivityResult with code 1000. Other status codes
     * take no branch here.
     */
    private void settingRequest() {

        locationRequest = LocationRequest.create();
        // Updates are wanted every 10000 ms (10 s), but can come as often as every 1000 ms (1 s)
        // when a fix is ready sooner.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                int code = status.getStatusCode();

                switch (code) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), 1000);

                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }

        });

    }

    /**
     * Uses the held fix if one exists, so a start right after an earlier fix needs no new update.
     * Otherwise it asks for updates, but only while the client is connected and either location
     * permission is held, and onLocationChanged continues from there. It depends on settingRequest
     * having created locationRequest.
     */
    public void getLocation() {

        if (location != null) {

            // Like onLocationChanged, the stored flag decides whether this fix stamps the start or
            // the end.
            if (!isVisitStarted) {

                startVisit();

            } else {

                endVisit();

            }

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }

        } else {

            if (googleApiClient.isConnected()) {

                if (getActivity() != null) {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

                    }

                }

            }

        }

    }

    /**
     * Reverse-geocodes the fix and records the start only when an address was found. Otherwise
     * nothing is stored and the user sees the geocoder message. The loading sheet is hidden in
     * every case.
     */
    private void startVisit() {

        String visitAddress = getAddressFromLatLong(location.getLatitude(), location.getLongitude());

        if (getActivity() != null) {

            if (visitAddress != null && !visitAddress.trim().isEmpty()) {

                // The preferences are written before the field is read back from them, so
                // isVisitStarted always matches the stored state.
                Preferences.setBooleanPreference(getActivity(), "is_visit_started", true);

                Preferences.setStringPreference(getActivity(), "visit_start_latitude", String.valueOf(location.getLatitude()));
                Preferences.setStringPreference(getActivity(), "visit_start_longitude", String.valueOf(location.getLongitude()));
                Preferences.setStringPreference(getActivity(), "visit_start_date", getCurrentDate());
                Preferences.setStringPreference(getActivity(), "visit_start_time", getCurrentTime());
                Preferences.setStringPreference(getActivity(), "visit_start_address", visitAddress);

                isVisitStarted = Preferences.getBooleanPreference(getActivity(), "is_visit_started");

                cardStartVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardEndVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));

                String startVisitDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "visit_start_date"), Preferences.getStringPreference(getActivity(), "visit_start_time"));
                textVisitStartDateTime.setText(startVisitDateTime);

                textVisitStartAddress.setText(visitAddress);

                cardVisitStarted.setVisibility(View.VISIBLE);

                // Builds the notification's first line as "on <date> at <time>" from the
                // just-stored values.
                String notificationDateTime = "on "
                        .concat(Preferences.getStringPreference(getActivity(), "visit_start_date"))
                        .concat(" at ")
                        .concat(Preferences.getStringPreference(getActivity(), "visit_start_time"));
                showVisitNotification(notificationDateTime, visitAddress, "Visit Started");

            }

        }
        // Runs whether or not the start was recorded, ending the loading that onStartVisit began.
        loadingSheet.hide();

    }


    /**
     * Mirrors startVisit for the end: with an address it stores the end stamp, greys both steps
     * and reveals the end card, the form and the submit card, then replaces the notification.
     */
    private void endVisit() {

        String visitAddress = getAddressFromLatLong(location.getLatitude(), location.getLongitude());

        if (getActivity() != null) {

            if (visitAddress != null && !visitAddress.trim().isEmpty()) {

                Preferences.setBooleanPreference(getActivity(), "is_visit_ended", true);

                Preferences.setStringPreference(getActivity(), "visit_end_latitude", String.valueOf(location.getLatitude()));
                Preferences.setStringPreference(getActivity(), "visit_end_longitude", String.valueOf(location.getLongitude()));
                Preferences.setStringPreference(getActivity(), "visit_end_date", getCurrentDate());
                Preferences.setStringPreference(getActivity(), "visit_end_time", getCurrentTime());
                Preferences.setStringPreference(getActivity(), "visit_end_address", visitAddress);

                // Read back from Preferences so isVisitEnded matches the stored flag.
                isVisitEnded = Preferences.getBooleanPreference(getActivity(), "is_visit_ended");

                cardStartVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardEndVisit.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));

                String endVisitDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "visit_end_date"), Preferences.getStringPreference(getActivity(), "visit_end_time"));
                textVisitEndDateTime.setText(endVisitDateTime);

                textVisitEndAddress.setText(visitAddress);

                cardVisitEnded.setVisibility(View.VISIBLE);
                cardVisitDetail.setVisibility(View.VISIBLE);
                cardSubmitVisit.setVisibility(View.VISIBLE);

                String notificationDateTime = "on "
                        .concat(Preferences.getStringPreference(getActivity(), "visit_end_date"))
                        .concat(" at ")
                        .concat(Preferences.getStringPreference(getActivity(), "visit_end_time"));
                showVisitNotification(notificationDateTime, visitAddress, "Visit Ended");

            }

        }
        loadingSheet.hide();

    }

    /**
     * Returns the first address line of the first geocoder match. When no address is available, it
     * returns an empty string and shows a message. An empty result list makes get(0) throw, and
     * that is caught here along with geocoder I/O errors. Callers treat null or blank as "do not
     * record".
     */
    private String getAddressFromLatLong(double latitude, double longitude) {

        String visitAddress = "";

        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            Address address = addressList.get(0);
            visitAddress = address.getAddressLine(0);
        } catch (Exception e) {
            if (notus != null) {
                notus.show("There was a problem while getting your address");
            }
        }

        return visitAddress;
    }

    private String getCurrentDate() {

        // Produces day-month-year with two-digit day and month, the same shape as the follow-up
        // date text, for example "05-03-" followed by the year. It is sent to the server, so its
        // digits are Latin whatever the device's language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Taken at the moment of the call, so the start and end stamps each carry their own time.
        Date date = Calendar.getInstance().getTime();

        return dateFormat.format(date);
    }

    private String getCurrentTime() {

        // Produces a 24-hour time such as "14:07:09", in Latin digits like the date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        Date date = Calendar.getInstance().getTime();

        return dateFormat.format(date);
    }

    /**
     * Posts the visit notification: the title, with the date-time and the address as the two lines
     * of the expanded text.
     */
    private void showVisitNotification(String dateTime, String address, String title) {

        // Nothing is posted while the fragment is detached.
        if (getActivity() != null) {

            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            // The same id names both the builder's channel and the channel created below, so they
            // always match.
            String channelId = "cv01";

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getActivity(), channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText("Example Traders")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(dateTime.concat("\n").concat(address)))
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MAX);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not reset it, so this can run on
                // every post.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_visit",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("notification channel for visit");
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Start and end both post under id 1010, so the end notification replaces the start
            // one, and the submit's cancel(1010) removes whichever is showing.
            notificationManager.notify(1010, notificationBuilder.build());

        }

    }

}
