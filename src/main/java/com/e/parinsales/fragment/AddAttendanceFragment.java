/*
 * Runs one day's attendance on a single screen: check in, check out, then submit the day with a
 * work description. A tap on the check-in or check-out card passes permission and GPS checks,
 * connects the Google API client, checks location settings and waits for a fix, then ends in
 * checkIn or checkOut, which geocode the fix and store it in preferences. Check-in also posts the
 * start data to the server and starts LocationService, while check-out is only stored locally.
 * Submitting first uploads any stored live-location points, then posts start data, end data, work
 * description and the database track in one request. The two state flags and the visible cards are
 * rebuilt from preferences whenever the fragment resumes or its stored state is reset.
 */
package com.e.parinsales.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.Model.LocationModel;
import com.e.parinsales.R;
import com.e.parinsales.androidservice.LocationService;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.AttendanceHolder;
import com.e.parinsales.utils.DatabaseHandler;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the client's connection callbacks and the fused-location listener itself, so this one
 * object receives the connect, suspend, fail and fix events of both check-in and check-out. Which
 * of the two a fix serves is decided from isCheckedIn at the moment the fix is handled, not from
 * which card was tapped.
 */
public class AddAttendanceFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The views bound below are set by ButterKnife.bind in onCreateView and released by unbind in
     * onDestroyView, so code that runs from a network or location callback outside that span
     * cannot rely on them.
     */
    @BindView(R.id.card_check_in)
    CardView cardCheckIn;

    @BindView(R.id.card_out)
    CardView cardCheckout;

    @BindView(R.id.card_checked_in)
    CardView cardCheckedIn;

    @BindView(R.id.card_checked_out)
    CardView cardCheckedOut;

    /**
     * Shown only for the leave state that proceedAfterResume reads from the "todayStatus"
     * preference, and hidden in every other state.
     */
    @BindView(R.id.text_info_message)
    AppCompatTextView textInfoMessage;

    @BindView(R.id.text_checked_in_date_time)
    AppCompatTextView textCheckedInDateTime;

    @BindView(R.id.text_checked_in_address)
    AppCompatTextView textCheckedInAddress;

    @BindView(R.id.text_checked_out_date_time)
    AppCompatTextView textCheckedOutDateTime;

    @BindView(R.id.text_checked_out_address)
    AppCompatTextView textCheckedOutAddress;

    /**
     * Holds the work description input. It becomes visible, together with the submit card, only
     * once both a check-in and a check-out are stored.
     */
    @BindView(R.id.card_attendance_detail)
    CardView cardAttendanceDetail;

    /**
     * Its trimmed text must be non-empty for onSubmitAttendance to go on, but submitAttendance
     * sends the text untrimmed, spaces and all.
     */
    @BindView(R.id.input_work_description)
    AppCompatEditText inputWorkDescription;

    @BindView(R.id.card_submit_attendance)
    CardView cardSubmitAttendance;

    /**
     * Opened when a location or network step starts and hidden by whichever callback ends that
     * step: checkIn, checkOut, a connection or settings failure, or one of the server callbacks.
     */
    private LoadingSheet loadingSheet;
    private Notus notus;
    /**
     * Last fix received. getLocation uses a held value at once instead of requesting a new one, so
     * onCheckOut, a successful submit and the clearing failure path set it to null to force a
     * fresh fix.
     */
    private Location location;
    /**
     * Mirrors the "is_checked_in" preference, and isCheckedOut below mirrors "is_checked_out".
     * proceedAfterResume reloads both, and checkIn and checkOut reread each one right after
     * writing it. Together they give three screen states: neither, in only, and in and out.
     */
    private boolean isCheckedIn;
    private boolean isCheckedOut;
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult compares against them
     * to tell whether a grant resumes a check-in (100) or a check-out (101).
     */
    private int checkInPermission = 100;
    private int checkOutPermission = 101;
    /**
     * Connected anew for each check-in or check-out attempt. It is disconnected once a fix has
     * been handled, when the settings dialog is declined or cannot be shown, and in onStop.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set once the first fix of a check-in has been acted on, so a further fix delivered before
     * the client disconnects does not run checkIn again. onCheckOut and the clearing failure path
     * reset it to false.
     */
    private boolean isLocationFoundFirst;
    /**
     * Built in settingRequest on every connection and used both for the settings check and for
     * requestLocationUpdates in getLocation, so getLocation must run after settingRequest has set
     * it.
     */
    private LocationRequest locationRequest;
    /**
     * Returned by ButterKnife.bind and used in onDestroyView to release the bound views.
     */
    private Unbinder unbinder;

    public AddAttendanceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_attendance, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The detail card starts hidden. onResume then runs proceedAfterResume, which sets every
        // card from the stored state.
        cardAttendanceDetail.setVisibility(View.GONE);
        // Notus, the loading sheet and the API client are created only for an AppCompatActivity
        // host. With any other host all three stay null together.
        if (getActivity() != null && getActivity() instanceof AppCompatActivity) {
            notus = new Notus((AppCompatActivity)getActivity());
            loadingSheet = new LoadingSheet((AppCompatActivity) getActivity());
            // The client is registered with this fragment for callbacks but not connected here.
            // connect is called only when a check-in or check-out needs a location.
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        return view;
    }

    @OnClick(R.id.submit_attendance)
    public void onSubmitAttendance() {
        // Checks run in order: description not blank, activity attached, network connected. Only
        // then does the loading sheet open, and it stays up until the callbacks of
        // submitAttendance hide it.
        if (inputWorkDescription.getText() != null) {
            if (inputWorkDescription.getText().toString().trim().isEmpty()) {
                if (notus != null)
                    notus.show("Enter work description");
            } else if (getActivity() != null) {
                if (Internet.isConnected(getActivity())) {
                    loadingSheet.show("Submitting attendance");
                    // Stored live-location points are uploaded first. sendLiveLocation calls
                    // submitAttendance from both its success and failure callbacks, so each branch
                    // leads to the same submit.
                    List<LocationModel> locationModels = new DatabaseHandler(getActivity()).getAllLiveLocation();
                    if (locationModels.size() > 0)
                        sendLiveLocation(locationModels);
                    else submitAttendance();
                } else notus.show(getString(R.string.no_internet_title));
            }
        }
    }

    void sendLiveLocation(List<LocationModel> locationModels) {
        if (getActivity() == null) return;
        // Each stored live point becomes an object with latitude, longitude, time and a
        // reverse-geocoded address. The whole list is posted as one JSON string under
        // location_history, together with the user id.
        JSONArray locationHistory = new JSONArray();
        for (int i = 0; i < locationModels.size(); i++) {
            JSONObject locationObj = new JSONObject();
            try {
                // Coordinates are stored as strings and sent as such. They are parsed to doubles
                // only for the address lookup, and a failed lookup gives an empty address rather
                // than dropping the point.
                locationObj.put("latitude", locationModels.get(i).getLatitude());
                locationObj.put("longitude", locationModels.get(i).getLongitude());
                locationObj.put("time", locationModels.get(i).getDateTime());
                String address = getAddressFromLatLong(Double.parseDouble(locationModels.get(i).getLatitude()), Double.parseDouble(locationModels.get(i).getLongitude()));
                locationObj.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is appended even when a put threw JSONException, and it keeps whatever
            // keys were set before the failure.
            locationHistory.put(locationObj);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
        params.put("location_history", locationHistory.toString());
        // Opened now: getActivity() may be null by the time the response arrives, for instance if
        // the fragment was detached. submitAttendance then sends nothing and the day stays stored.
        final DatabaseHandler db = new DatabaseHandler(getActivity());
        ApiClient.getClient().create(ApiService.class)
                .sendMultipleLiveLocation(params)
                .enqueue(new Callback<GeneralResponse>() {
                    @Override
                    public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                        // The live points are deleted whatever the server replied, including an
                        // error status code, and the day is submitted next. onFailure below does
                        // the same after a network failure, so these points are not sent twice.
                        db.deleteAllLiveLocation();
                        submitAttendance();
                    }

                    @Override
                    public void onFailure(Call<GeneralResponse> call, Throwable t) {
                        db.deleteAllLiveLocation();
                        submitAttendance();
                    }
                });
    }

    /**
     * Sends the full day in one request: start data, end data and the stored track, all drawn from
     * preferences and the database. Local state is cleared only when the server replies with
     * success, also when the screen is gone by then. Any other outcome keeps everything so the
     * user can retry.
     */
    void submitAttendance() {
        if (getActivity() != null) {
            // The database handle and the application context are captured here so the success
            // callback can clear stored state without an attached activity.
            final DatabaseHandler db = new DatabaseHandler(getActivity());
            final Context context = getActivity().getApplicationContext();
            // getAllLocations reads the full track through a different call from the
            // getAllLiveLocation points sent by sendLiveLocation. Each point here carries
            // latitude, longitude and time but no address.
            List<LocationModel> locationModels = db.getAllLocations();
            JSONArray locationHistory = new JSONArray();
            for (int i = 0; i < locationModels.size(); i++) {
                JSONObject locationObj = new JSONObject();
                try {
                    locationObj.put("latitude", locationModels.get(i).getLatitude());
                    locationObj.put("longitude", locationModels.get(i).getLongitude());
                    locationObj.put("time", locationModels.get(i).getDateTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                locationHistory.put(locationObj);
            }

            // Both objects are filled from the preferences written by checkIn and checkOut. If a
            // lookup returns null, JSONObject.put leaves that key out of the object instead of
            // writing a null value.
            JSONObject startDataObj = new JSONObject();
            JSONObject endDataObj = new JSONObject();
            try {
                startDataObj.put("start_date", Preferences.getStringPreference(getActivity(), "checked_in_start_date"));
                startDataObj.put("start_time", Preferences.getStringPreference(getActivity(), "checked_in_time"));
                startDataObj.put("start_latitude", Preferences.getStringPreference(getActivity(), "checked_in_latitude"));
                startDataObj.put("start_longitude", Preferences.getStringPreference(getActivity(), "checked_in_longitude"));
                startDataObj.put("start_address", Preferences.getStringPreference(getActivity(), "checked_in_address"));
                endDataObj.put("end_date", Preferences.getStringPreference(getActivity(), "checked_out_date"));
                endDataObj.put("end_time", Preferences.getStringPreference(getActivity(), "checked_out_time"));
                endDataObj.put("end_latitude", Preferences.getStringPreference(getActivity(), "checked_out_latitude"));
                endDataObj.put("end_longitude", Preferences.getStringPreference(getActivity(), "checked_out_longitude"));
                endDataObj.put("end_address", Preferences.getStringPreference(getActivity(), "checked_out_address"));
            } catch (Exception e) {
                //ignore
            }

            // The IMEI is read only while READ_PHONE_STATE is granted, through getImei from
            // Android O on and getDeviceId before it. Without the permission, or when either call
            // throws, it is sent as an empty string.
            String imei = "";
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = telephonyManager.getImei();
                    } else {
                        imei = telephonyManager.getDeviceId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The Settings.Secure ANDROID_ID value is sent as device_id next to the IMEI.
            String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The body is built by concatenation. Only work_description goes through
            // JSONObject.quote, which adds the surrounding quotes and escapes its content; for
            // example, He said "hi" becomes "He said \"hi\"". user_id, imei, device_id and
            // user_type are placed between literal quotes as read, and the three nested values are
            // inserted as serialized JSON.
            String json = "{\"user_id\": \"" + Preferences.getStringPreference(getActivity(), "id") +
                    "\",\"imei\": \"" + imei + "\",\"device_id\": \""+ deviceId+ "\",\"work_description\": " + JSONObject.quote(inputWorkDescription.getText().toString()) +
                    ",\"user_type\": \"" + Preferences.getStringPreference(getActivity(), "type") +
                    "\",\"start_data\":" + startDataObj.toString() +
                    ",\"end_data\":" + endDataObj.toString() +
                    ",\"location_history\":" + locationHistory.toString() +
                    "}";

            // The assembled string is sent as a JSON request body declared as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            ApiClient.getClient().create(ApiService.class)
                    .submitAttendance(body)
                    .enqueue(new Callback<GeneralResponse>() {
                        @Override
                        public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                            // The loading sheet opened in onSubmitAttendance is hidden first,
                            // whatever the outcome.
                            loadingSheet.hide();
                            GeneralResponse generalResponse = response.body();
                            // A null body, which Retrofit returns for an error status code, is
                            // reported as a server error and clears nothing.
                            if (generalResponse != null) {
                                if (generalResponse.isSuccess()) {
                                    // These resets bring the preferences back to the state that
                                    // proceedAfterResume draws as not checked in, with only the
                                    // check-in card active.
                                    db.deleteAll();
                                    Preferences.setBooleanPreference(context, "is_checked_in", false);
                                    Preferences.setBooleanPreference(context, "is_checked_out", false);
                                    Preferences.setStringPreference(context, "checked_in_latitude", null);
                                    Preferences.setStringPreference(context, "checked_in_longitude", null);
                                    Preferences.setStringPreference(context, "checked_in_start_date", null);
                                    Preferences.setStringPreference(context, "checked_in_time", null);
                                    Preferences.setStringPreference(context, "checked_in_address", null);
                                    Preferences.setStringPreference(context, "checked_out_latitude", null);
                                    Preferences.setStringPreference(context, "checked_out_longitude", null);
                                    Preferences.setStringPreference(context, "checked_out_date", null);
                                    Preferences.setStringPreference(context, "checked_out_time", null);
                                    Preferences.setStringPreference(context, "checked_out_address", null);
                                    Preferences.setStringPreference(context,"out", null);
                                    // Raises the static flag
                                    // AttendanceHolder.isNewAttendanceAdded, which this fragment
                                    // does not read itself.
                                    AttendanceHolder.isNewAttendanceAdded = true;
                                    // The next check-in takes a new fix, as the check-out does.
                                    location = null;
                                    // What is left only updates the screen, which may be gone.
                                    if (getView() == null) return;
                                    inputWorkDescription.setText(null);
                                    // Rereads the preferences that were just cleared, so both
                                    // flags become false and the screen is redrawn for a new
                                    // check-in.
                                    proceedAfterResume();
                                    SuccessSheet successSheet = new SuccessSheet((AppCompatActivity) getActivity());
                                    successSheet.setActionText("OKAY");
                                    successSheet.setSuccessMessage(generalResponse.getMessage());
                                    successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                        @Override
                                        public void onAction(BottomSheetDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    successSheet.show();
                                } else {
                                    // This one server message, matched exactly, means the day is
                                    // already on the server, and the failure sheet then clears
                                    // local state when OKAY is pressed. A reply with any other
                                    // text keeps everything for a retry.
                                    if(generalResponse.getMessage().equals("Attendance for given date was already been submitted"))
                                        showFailureSheet(generalResponse.getMessage(), true);
                                    else showFailureSheet(generalResponse.getMessage(), false);
                                }
                            } else showFailureSheet("The server encountered an error", false);
                        }

                        @Override
                        public void onFailure(Call<GeneralResponse> call, Throwable t) {
                            loadingSheet.hide();
                            // A network failure keeps all stored state, so the same submit can be
                            // retried.
                            showFailureSheet("The server encountered an error", false);
                        }
                    });

        }
    }

    /**
     * shouldClearData wipes the check-in and check-out preferences, the "out" preference and the
     * database track when OKAY is pressed, resetting the screen as a successful submit does.
     */
    private void showFailureSheet(String failureMessage, final boolean shouldClearData) {
        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet((AppCompatActivity) getActivity());
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(failureMessage);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog dialog) {
                    // Clearing happens only through this listener, when OKAY is pressed, not when
                    // the sheet opens.
                    if(shouldClearData){
                        if(getActivity() != null) {
                            Preferences.setBooleanPreference(getActivity(), "is_checked_in", false);
                            Preferences.setBooleanPreference(getActivity(), "is_checked_out", false);
                            Preferences.setStringPreference(getActivity(), "checked_in_latitude", null);
                            Preferences.setStringPreference(getActivity(), "checked_in_longitude", null);
                            Preferences.setStringPreference(getActivity(), "checked_in_start_date", null);
                            Preferences.setStringPreference(getActivity(), "checked_in_time", null);
                            Preferences.setStringPreference(getActivity(), "checked_in_address", null);
                            Preferences.setStringPreference(getActivity(), "checked_out_latitude", null);
                            Preferences.setStringPreference(getActivity(), "checked_out_longitude", null);
                            Preferences.setStringPreference(getActivity(), "checked_out_date", null);
                            Preferences.setStringPreference(getActivity(), "checked_out_time", null);
                            Preferences.setStringPreference(getActivity(), "checked_out_address", null);
                            Preferences.setStringPreference(getActivity(), "out", null);
                            // The same resets as a successful submit, made here through the
                            // activity and only while it is attached.
                            new DatabaseHandler(getActivity()).deleteAll();
                        }
                        // The next check-in takes a new fix, as the check-out does.
                        isLocationFoundFirst = false;
                        location = null;
                        inputWorkDescription.setText(null);
                        // Reloads the now cleared flags and redraws the not-checked-in screen.
                        proceedAfterResume();
                    }
                    dialog.dismiss();
                }
            });
            failureSheet.show();
        }
    }

    @OnClick(R.id.card_check_in)
    public void onCheckIn() {
        // Order of checks: activity attached, network connected, not yet checked in, location
        // permission, GPS provider on. Only then does the loading sheet open and the client
        // connect. Either fine or coarse permission counts as granted here.
        if (getActivity() != null) {
            if (Internet.isConnected(getActivity())) {
                if (isCheckedIn == false) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        // location permission is granted, now check if GPS is enabled
                        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        // With GPS off the user gets the GPS dialog and nothing else happens. A
                        // later tap starts again from the top.
                        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            buildAlertMessageNoGps();
                        }else{
                            loadingSheet.show("Processing location");
                            if(googleApiClient != null){
                                // Connecting leads on to onConnected, settingRequest and
                                // getLocation. The location field is not reset here, so a fix kept
                                // from an earlier attempt whose address lookup failed is reused as
                                // it is.
                                googleApiClient.connect();
                            }
                        }
                    } else {
                        // Without either permission, the explanatory sheet asks for both, and the
                        // grant returns to onRequestPermissionsResult with code 100.
                        askForPermission(checkInPermission);
                    }
                } else {
                    // Already checked in: the message depends on whether a check-out is stored
                    // too.
                    if(isCheckedOut){
                        if(notus != null){
                            notus.show("You are already checked out");
                        }

                    }else notus.show("You are already checked in");
                }
            } else notus.show(getString(R.string.no_internet_title));
        }
    }

    @OnClick(R.id.card_out)
    public void onCheckOut() {
        if (getActivity() != null) {
            if (Internet.isConnected(getActivity())) {
                // Unlike check-in, the permission and GPS checks come before the state check, so a
                // user who has not checked in may still be asked for permission or to turn GPS on.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // location permission is granted, now check if GPS is enabled
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        buildAlertMessageNoGps();
                    } else {
                        // Cases: checked in and not out requests a location; in and out says
                        // already checked out; not in says not checked in. The fix and the flag
                        // are reset first, so checkOut works on a new location instead of the
                        // check-in one.
                        if (isCheckedIn == true && isCheckedOut == false) {
                            isLocationFoundFirst = false;
                            location = null;
                            googleApiClient.connect();
                            loadingSheet.show("Processing location services");
                        }else if(isCheckedOut && isCheckedIn){
                            if(notus != null){
                                notus.show("You are already checked out");
                            }
                        }else{
                            if(notus != null){
                                notus.show("You are not checked in");
                            }
                        }
                    }
                } else {
                    askForPermission(checkOutPermission);
                }
            } else notus.show(getString(R.string.no_internet_title));
        }
    }

    @Override
    public void onStop() {
        // A connection left from an unfinished attempt is closed here. A later check-in or
        // check-out connects again from the start.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Shows an explanatory sheet first and asks the system only after its action is pressed. Both
     * fine and coarse permissions are requested under the given code, which
     * onRequestPermissionsResult uses to resume the right flow.
     */
    public void askForPermission(final int requestType) {
        if (getActivity() instanceof AppCompatActivity) {
            PermissionSheet permissionSheet = new PermissionSheet((AppCompatActivity) getActivity());
            permissionSheet.setPermissionMessage("We need to know your location in order to complete your attendance. Kindly grant this location permission in next dialog.");
            permissionSheet.setOnActionListener(new PermissionSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog dialog) {
                    dialog.dismiss();
                    // Fragment.requestPermissions sends the result to this fragment's
                    // onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, requestType);
                }
            });
            permissionSheet.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults matches neither branch, and nothing happens. A grant counts only
        // if every requested permission was granted, so granting coarse while denying fine shows
        // "Permission denied".
        if (requestCode == checkInPermission && grantResults.length > 0) {
            boolean hasPermForLocation = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    hasPermForLocation = false;
                }
            }
            if(hasPermForLocation && getActivity()!= null){
                // all requested permissions are granted, now check if GPS is enabled
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();
                } else {
                    // Resumes the check-in by connecting, and the flow goes on in onConnected.
                    if (googleApiClient != null) {
                        googleApiClient.connect();
                    }
                }
            }else{
                if (notus != null) {
                    notus.show("Permission denied");
                }
            }
        } else if (requestCode == checkOutPermission && grantResults.length > 0) {
            // The check-out branch repeats the GPS and state checks of onCheckOut after the grant.
            boolean hasPermForLocation = true;
            for (int i : grantResults) {
                if (i != PackageManager.PERMISSION_GRANTED) {
                    hasPermForLocation = false;
                }
            }
            if(hasPermForLocation && getActivity()!=null){
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();
                } else {
                    if (isCheckedIn == true && isCheckedOut == false) {
                        isLocationFoundFirst = false;
                        location = null;
                        googleApiClient.connect();
                        loadingSheet.show("Processing location services");

                    }else if(isCheckedOut && isCheckedIn){
                        if(notus != null){
                            notus.show("You are already checked out");
                        }
                    }else{
                        if(notus != null){
                            notus.show("You are not checked in");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Each successful connection first checks the device location settings. A location is
        // requested only after that check passes.
        settingRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The loading sheet is hidden inside the notus check. Both are created in the same branch
        // of onCreateView, so they are null or set together.
        if (notus != null) {
            notus.show("Connection suspended!");
            loadingSheet.hide();

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Ends the attempt: a message is shown and the loading sheet closes, with no retry.
        if (notus != null) {
            notus.show("Connection failed!");
        }
        loadingSheet.hide();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored first because checkIn and checkOut read it from this field.
        this.location = location;
        if (location != null) {
            // For check-in the flag is set before checkIn runs, so a later fix arriving before the
            // disconnect is ignored. For check-out the flag stays false, and the disconnect below
            // ends the connection after this fix.
            if(isLocationFoundFirst == false){
                if(isCheckedIn==false){
                    isLocationFoundFirst = true;
                    checkIn();
                }else{
                    checkOut();
                }

            }
            // One fix is enough, so the client is disconnected right after it has been handled.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1000 is the one settingRequest passes to startResolutionForResult. settingRequest
        // also calls this method directly with RESULT_CANCELED when the settings cannot be fixed.
        if (requestCode == 1000) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // All required changes were successfully made
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    if (notus != null) {
                        notus.show("Location Services not enabled");
                    }
                    if (googleApiClient != null) {
                        // Declining ends the attempt: the client disconnects and the loading sheet
                        // closes, so a later tap starts over.
                        googleApiClient.disconnect();
                    }
                    loadingSheet.hide();
                    break;
                default:
                    loadingSheet.hide();
                    break;
            }
        }
    }

    private void settingRequest() {
        // Asks for high accuracy, with updates every 10,000 ms but accepted as often as every
        // 1,000 ms. The client disconnects after handling the first fix, so the interval matters
        // only until then.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The settings check runs against this request. Its status decides whether to fetch a
        // location, show the system resolution dialog, or end as if the user declined.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            status.startResolutionForResult(getActivity(), 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // The dialog cannot be shown: ends as if the user declined it.
                            onActivityResult(1000, Activity.RESULT_CANCELED, null);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog, and end as if
                        // the user declined it.
                        onActivityResult(1000, Activity.RESULT_CANCELED, null);
                        break;
                }
            }
        });
    }

    private void proceedAfterResume() {
        // Rebuilds the screen from preferences and refreshes both flags. It is called on resume
        // and after each reset, so the view and the flags match the stored state.
        if(getActivity() != null) {
            isCheckedIn = Preferences.getBooleanPreference(getActivity(), "is_checked_in");
            isCheckedOut = Preferences.getBooleanPreference(getActivity(), "is_checked_out");
            // Three states: in and out shows both records, greys both cards and shows the
            // description and submit cards. In only shows the check-in record with the check-out
            // card active. Anything else, including out without in, shows only the check-in card
            // as active.
            if (isCheckedIn && isCheckedOut) {
                cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                String checkedInDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "checked_in_start_date")
                        , Preferences.getStringPreference(getActivity(), "checked_in_time"));
                textCheckedInDateTime.setText(checkedInDateTime);
                textCheckedInAddress.setText(Preferences.getStringPreference(getActivity(), "checked_in_address"));
                cardCheckedIn.setVisibility(View.VISIBLE);
                String checkedOutDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "checked_out_date"),
                        Preferences.getStringPreference(getActivity(), "checked_out_time"));
                textCheckedOutDateTime.setText(checkedOutDateTime);
                textCheckedOutAddress.setText(Preferences.getStringPreference(getActivity(), "checked_out_address"));
                cardCheckedOut.setVisibility(View.VISIBLE);
                cardAttendanceDetail.setVisibility(View.VISIBLE);
                cardSubmitAttendance.setVisibility(View.VISIBLE);
            } else if (isCheckedOut == false && isCheckedIn) {
                cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                String checkedInDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "checked_in_start_date")
                        , Preferences.getStringPreference(getActivity(), "checked_in_time"));
                textCheckedInDateTime.setText(checkedInDateTime);
                textCheckedInAddress.setText(Preferences.getStringPreference(getActivity(), "checked_in_address"));
                cardCheckedIn.setVisibility(View.VISIBLE);
                cardCheckedOut.setVisibility(View.GONE);
                cardAttendanceDetail.setVisibility(View.GONE);
                cardSubmitAttendance.setVisibility(View.GONE);
            } else {
                cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
                cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardCheckedIn.setVisibility(View.GONE);
                cardCheckedOut.setVisibility(View.GONE);
                cardAttendanceDetail.setVisibility(View.GONE);
                cardSubmitAttendance.setVisibility(View.GONE);
            }
            // A todayStatus of "2" overrides the colours set above: both cards are disabled and
            // greyed and the leave message is shown. Any other value only hides the message.
            if (Preferences.getStringPreference(getActivity(), "todayStatus").equals("2")) {
                cardCheckIn.setEnabled(false);
                cardCheckout.setEnabled(false);
                cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                textInfoMessage.setText(getString(R.string.you_are_on_leave_today));
                textInfoMessage.setVisibility(View.VISIBLE);
            } else {
                textInfoMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming is where the stored state first reaches the screen, including after a return
        // from the location settings screen opened by the GPS dialog.
        proceedAfterResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding releases the bound views. The submit success callback checks getView before it
        // touches them.
        unbinder.unbind();
    }

    public void getLocation(){
        // Two routes: a fix already held is used at once, with check-in or check-out chosen from
        // isCheckedIn. Otherwise, if connected, updates are requested with the request built in
        // settingRequest, and onLocationChanged takes over when a fix arrives.
        if(location != null) {
            if(isCheckedIn == false) {
                checkIn();
            }else {
                checkOut();
            }
            if(googleApiClient.isConnected()){
                googleApiClient.disconnect();
            }
        }else if(googleApiClient.isConnected()) {
            if(getActivity() == null)
                return;
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            } else
                //noinspection MissingPermission
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void checkIn() {
        // The fix is geocoded first. A blank address, which getAddressFromLatLong returns on any
        // lookup failure, stores nothing, and the method only closes the loading sheet.
        String address = getAddressFromLatLong(location.getLatitude(), location.getLongitude());
        if (getActivity() != null && address != null && !address.trim().isEmpty()){
            // The check-in is written to preferences and shown before the server is asked, so a
            // failed request still leaves the device checked in. Only the already-submitted reply
            // clears it, through showFailureSheet.
            Preferences.setBooleanPreference(getActivity(), "is_checked_in", true);
            Preferences.setStringPreference(getActivity(), "checked_in_latitude", String.valueOf(location.getLatitude()));
            Preferences.setStringPreference(getActivity(), "checked_in_longitude", String.valueOf(location.getLongitude()));
            // Date and time come from the device clock when the fix is handled, not from the fix
            // itself.
            Preferences.setStringPreference(getActivity(), "checked_in_start_date", getCurrentDate());
            Preferences.setStringPreference(getActivity(), "checked_in_time", getCurrentTime());
            Preferences.setStringPreference(getActivity(), "checked_in_address", address);
            // Reread from preferences so the field matches what was stored.
            isCheckedIn = Preferences.getBooleanPreference(getActivity(), "is_checked_in");
            cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
            cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorWhite));
            String checkedInDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "checked_in_start_date")
                    , Preferences.getStringPreference(getActivity(), "checked_in_time"));
            textCheckedInDateTime.setText(checkedInDateTime);
            textCheckedInAddress.setText(address);
            cardCheckedIn.setVisibility(View.VISIBLE);
            if(getActivity() != null) {
                if (Internet.isConnected(getActivity())) {
                    // The loading sheet opened for the location step stays up with a new message
                    // until a server callback hides it.
                    loadingSheet.show("Processing attendance");
                    JSONObject checkInObject = new JSONObject();
                        try {
                            checkInObject.put("start_date", Preferences.getStringPreference(getActivity(), "checked_in_start_date"));
                            checkInObject.put("start_time", Preferences.getStringPreference(getActivity(), "checked_in_time"));
                            checkInObject.put("start_latitude", Preferences.getStringPreference(getActivity(), "checked_in_latitude"));
                            checkInObject.put("start_longitude", Preferences.getStringPreference(getActivity(), "checked_in_longitude"));
                            checkInObject.put("start_address", Preferences.getStringPreference(getActivity(), "checked_in_address"));
                        }catch (Exception e){

                        }
                        String imei = "";
                        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    imei = telephonyManager.getImei();
                                } else {
                                    imei = telephonyManager.getDeviceId();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // A start-only body: work_description is empty, location_history is an
                        // empty array and end_data is absent. submitAttendance later sends the
                        // same start data together with the rest of the day.
                        String json = "{\"user_id\": \"" + Preferences.getStringPreference(getActivity(), "id") +
                                "\",\"imei\": \"" + imei + "\",\"device_id\": \""+ deviceId+ "\",\"work_description\": \""+ "" +
                                "\",\"user_type\": \"" + Preferences.getStringPreference(getActivity(), "type") +
                                "\",\"start_data\":" + checkInObject.toString() +
                                ",\"location_history\":[]}";

                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    ApiClient.getClient().create(ApiService.class)
                            .submitAttendance(body)
                            .enqueue(new Callback<GeneralResponse>() {
                                @Override
                                public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                                    loadingSheet.hide();
                                    GeneralResponse generalResponse = response.body();
                                    if (generalResponse != null) {
                                        if (generalResponse.isSuccess()) {
                                            notus.show("Attendance started");
                                            // The tracking service is started only when it is not
                                            // already running in the foreground. "out" is set to
                                            // "in" at the same moment, and checkOut or a reset
                                            // clears it again.
                                            if(getActivity() != null && !isServiceRunningInForeground(getActivity())) {
                                                Preferences.setStringPreference(getActivity(), "out", "in");
                                                getActivity().startService(new Intent(getActivity(), LocationService.class));
                                            }
                                        } else {
                                            // The same exact-message rule as the submit: an
                                            // already-submitted day clears local state when OKAY
                                            // is pressed, and any other failure keeps it.
                                            if(generalResponse.getMessage().equals("Attendance for given date was already been submitted"))
                                                showFailureSheet(generalResponse.getMessage(), true);
                                            else showFailureSheet(generalResponse.getMessage(), false);
                                        }
                                    } else showFailureSheet("The server encountered an error", false);
                                }

                                @Override
                                public void onFailure(Call<GeneralResponse> call, Throwable t) {
                                    loadingSheet.hide();
                                    showFailureSheet("The server encountered an error", false);
                                }
                            });
                    // The sheet stays up until the callbacks hide it.
                    return;
                } else notus.show(getString(R.string.no_internet_title));
            }
        }
        // Reached when nothing was sent: no address, or no connection.
        loadingSheet.hide();
    }

    private void checkOut(){
        // No request is sent at check-out. The end data waits in preferences until
        // submitAttendance sends the whole day.
        String address =  getAddressFromLatLong(location.getLatitude(), location.getLongitude());
        if(getActivity() != null){
            // The "out" value is cleared even when geocoding fails and nothing else is stored.
            Preferences.setStringPreference(getActivity(),"out", null);
            // With a blank address is_checked_out stays false, so the next check-out tap runs the
            // whole location flow again.
            if (address != null && !address.trim().isEmpty()) {
                Preferences.setBooleanPreference(getActivity(), "is_checked_out", true);
                Preferences.setStringPreference(getActivity(), "checked_out_latitude", String.valueOf(location.getLatitude()));
                Preferences.setStringPreference(getActivity(), "checked_out_longitude", String.valueOf(location.getLongitude()));
                Preferences.setStringPreference(getActivity(), "checked_out_date", getCurrentDate());
                Preferences.setStringPreference(getActivity(), "checked_out_time", getCurrentTime());
                Preferences.setStringPreference(getActivity(), "checked_out_address", address);
                isCheckedOut = Preferences.getBooleanPreference(getActivity(), "is_checked_out");
                cardCheckIn.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                cardCheckout.setCardBackgroundColor(getActivity().getResources().getColor(R.color.colorDivider));
                String checkedOutDateTime = String.format("on %s at %s", Preferences.getStringPreference(getActivity(), "checked_out_date"),
                        Preferences.getStringPreference(getActivity(), "checked_out_time"));
                textCheckedOutDateTime.setText(checkedOutDateTime);
                textCheckedOutAddress.setText(address);
                cardCheckedOut.setVisibility(View.VISIBLE);
                cardAttendanceDetail.setVisibility(View.VISIBLE);
                cardSubmitAttendance.setVisibility(View.VISIBLE);
                if(getActivity() != null){
                    // Stops the tracking service started at check-in and cancels the notification
                    // with id 1001.
                    getActivity().stopService(new Intent(getActivity(), LocationService.class));
                    NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(1001);
                    }
                }
            }
        }
        // Closes the loading sheet opened by the check-out flow, whether or not anything was
        // stored.
        loadingSheet.hide();
    }

    private String getAddressFromLatLong(final double latitude, final double longitude) {
        // Returns the first address line of the first Geocoder match in the device locale, or an
        // empty string when the lookup throws or finds nothing (get(0) then throws). Each failure
        // also shows a message. getFromLocation blocks the calling thread while it looks up the
        // address.
        String result = "";
        try {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Address addressObj = addresses.get(0);
            result = addressObj.getAddressLine(0);
        } catch (Exception e) {
            if (notus != null) {
                notus.show("There was a problem while getting your address");
            }
        }
        return result;
    }

    private String getCurrentDate() {
        // Dates are dd-MM-yyyy and times are HH:mm:ss, both on the device clock, in Latin digits
        // whatever the device's locale. For example, 5 March 2024 at 2:07:09 pm gives "05-03-2024"
        // and "14:07:09". Both the server payload and the "on %s at %s" labels use these strings.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    private String getCurrentTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    private boolean isServiceRunningInForeground(Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if(manager != null) {
            // Scans the running services for LocationService by class name and returns true only
            // when it is found running in the foreground. A started instance that is not in the
            // foreground counts as not running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LocationService.class.getName().equals(service.service.getClassName())) {
                    if (service.foreground) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void buildAlertMessageNoGps() {
        if (getActivity() != null) {
            final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Rechecks the provider so the dialog is skipped if GPS was turned on in between. OKAY
            // opens the system location settings, and the user must tap the card again after
            // returning.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.gps_not_found_title)
                        .setMessage(R.string.gps_not_found_message)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    }
                                }
                        ).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
