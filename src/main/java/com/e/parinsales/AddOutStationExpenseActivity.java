/*
 * Records an out-station trip as a check-in and a check-out, then collects expense details for
 * that trip and posts everything to the server in one multipart request. Each check-in or
 * check-out connects the Play services client, checks the location settings, takes one location
 * fix, turns it into an address with the geocoder and stores the date, time, coordinates and
 * address in Preferences. Because that state is stored, proceedAfterResume can rebuild the screen
 * on every creation and decide which cards to show. Once checked out, the user picks a site, types
 * a location, adds dated expense items and attaches up to five images, which CompressImageTask
 * shrinks into the static expenseFile slots in imageCounter order. A successful submit clears
 * every stored trip key and in-memory list, then returns the screen to the not-checked-in state.
 */
package com.e.parinsales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.e.parinsales.Model.Expense;
import com.e.parinsales.Model.GeneralResponse;
import com.e.parinsales.Model.SitesResponse;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.ExpenseHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.ImageCompressor;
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own connection and location listener, so the GoogleApiClient built in
 * onCreate calls back into onConnected, onConnectionSuspended, onConnectionFailed and
 * onLocationChanged here, and the fused location updates requested in getLocation also arrive in
 * onLocationChanged.
 */
public class AddOutStationExpenseActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * The check-in and check-out cards are dimmed to the divider color once their step is done or
     * not yet available, while the result, expense detail and submit cards are shown or hidden by
     * proceedAfterResume, checkIn and checkOut according to the stored trip state.
     */
    CardView cardCheckIn, cardCheckedIn, cardCheckout, cardCheckedOut, cardExpenseDetail, cardSubmitExpense;

    AppCompatTextView textCheckedInDateTime, textCheckedInAddress, textCheckedOutDateTime, textCheckedOutAddress, textGrandTotal, textSite;
    AppCompatImageView imageSiteDropDown;
    ProgressBar progressBarSite;
    RecyclerView expensesRecyclerView;
    AppCompatEditText inputLocation;
    /**
     * Preview slots for the attached images, filled strictly in order: the slot for an image is
     * picked from imageCounter when its CompressImageTask starts, and all five are cleared and
     * hidden after a successful submit.
     */
    AppCompatImageView expenseImage1, expenseImage2, expenseImage3, expenseImage4, expenseImage5;

    /**
     * The count of attached images. It and the expenseFile fields return to their empty state when
     * the screen is created and after a successful submit.
     */
    private static int imageCounter = 0;
    /**
     * Request codes matched in onActivityResult; they stay apart from 1000, used for the location
     * settings resolution, and from 100 and 200, used for the permission requests.
     */
    private static final int REQUEST_TAKE_PHOTO = 101, SELECT_PICTURE = 102;
    /**
     * mCurrentPhotoPath holds "file:" plus the absolute path of the camera's target file and is
     * saved across recreation; searchKeyword is written by the search Timer's thread just before
     * the search runnable is posted; selectedSiteId is "0" while no site is chosen and is sent as
     * site_id.
     */
    private String mCurrentPhotoPath, searchKeyword, selectedSiteId;
    /**
     * These are static so CompressImageTask, a static nested class, can fill them, and are read at
     * submit time: each non-null slot is uploaded as image_1 to image_5.
     */
    private static File expenseFile1, expenseFile2, expenseFile3, expenseFile4, expenseFile5;

    /**
     * isCheckedIn and isCheckedOut mirror the stored preference flags and are re-read from
     * Preferences after each write; isLocationFoundFirst keeps onLocationChanged from running
     * check-in twice, and onCheckOut resets it before asking for a new fix.
     */
    private boolean isCheckedIn, isCheckedOut, isLocationFoundFirst;
    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;
    /**
     * The last fix received; onCheckOut nulls it so getLocation waits for a fresh fix instead of
     * reusing the check-in position.
     */
    private Location location;
    /**
     * Static so the static CompressImageTask can show and hide it; onCreate replaces it for each
     * new instance of the screen.
     */
    private static LoadingSheet loadingSheet;
    private Notus notus;

    /**
     * Both flags must be true before handleSiteSelection reopens the existing dialog; getSites
     * clears isSiteListLoaded and initializeSitesDialog sets both once a non-empty list arrives.
     */
    private boolean isSiteListLoaded = false, isSiteSelectionDialogInitialized;
    private Typeface typeface;
    private AlertDialog siteSelectionDialog;
    /**
     * Debounce timer for the site search field; every keystroke cancels the pending one, so at
     * most one delayed search is waiting at a time.
     */
    private Timer timer;
    private BottomSheetDialog addExpenseItemSheet;
    private ExpensesAdapter expensesAdapter;
    private List<Expense> expenses;
    /**
     * Sum of the item amounts, recomputed by calculateGrandTotal whenever the list has items and
     * sent as grand_total on submit.
     */
    private int grandTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before binding so the views the binder looks up already exist.
        setContentView(R.layout.activity_add_out_station_expense);
        ButterKnife.bind(this);

        expenses = new ArrayList<>();
        // imageCounter and the file slots are static, so without this reset a new instance of the
        // screen would start with images and a counter left over from an earlier one.
        imageCounter = 0;
        expenseFile1 = expenseFile2 = expenseFile3 = expenseFile4 = expenseFile5 = null;
        // Restores the camera target path when the screen was recreated while the camera app was
        // open, so onActivityResult can still find the photo.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        notus = new Notus(this);
        loadingSheet = new LoadingSheet(this);
        // The client is only built here; it connects when the user asks to check in or check out,
        // and onStop disconnects it.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        expensesAdapter = new ExpensesAdapter();
        // With nested scrolling off, the expense list does not scroll on its own and moves
        // together with its scrolling parent.
        expensesRecyclerView.setNestedScrollingEnabled(false);
        expensesRecyclerView.setAdapter(expensesAdapter);

        // "0" marks that no site is selected yet; proceedAfterResume then reads the stored trip
        // and, if the trip is already checked out, starts loading the site list.
        selectedSiteId = "0";
        proceedAfterResume();
    }

    /** Keeps the camera file's path for a screen that is recreated while the camera app is open. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    /**
     * Both the site text and its drop-down icon route to handleSiteSelection, so either tap
     * behaves the same.
     */
    public void onSite() {
        handleSiteSelection();
    }

    public void onSiteDropDown() {
        handleSiteSelection();
    }

    /**
     * Three cases: list not loaded fetches it; loaded with a built dialog shows that dialog;
     * loaded without a dialog fetches again. A fetch only builds the dialog through
     * initializeSitesDialog and does not show it, so the list opens on the next tap.
     */
    public void handleSiteSelection() {
        if (!isSiteListLoaded) {
            getSites();
        } else {
            if (isSiteSelectionDialogInitialized) {
                siteSelectionDialog.show();
            } else {
                getSites();
            }
        }
    }

    /**
     * Clearing the selection first keeps a reload from leaving an old site id behind while the
     * name field is empty; the progress bar replaces the drop-down icon until the request answers.
     */
    private void getSites() {
        isSiteListLoaded = false;
        selectedSiteId = "0";
        textSite.setText(null);
        imageSiteDropDown.setVisibility(View.INVISIBLE);
        progressBarSite.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The request is posted 800 ms later on the main looper, and Retrofit delivers its
        // callbacks on the main thread on Android, so the view updates inside them run on the UI
        // thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiClient.getClient().create(ApiService.class).getGeneralSites().enqueue(new Callback<SitesResponse>() {
                    @Override
                    public void onResponse(Call<SitesResponse> call, Response<SitesResponse> response) {
                        // A null body, an unsuccessful response or an empty or missing list all
                        // leave isSiteListLoaded false and switch to the info icon, so the next
                        // tap fetches again; only a non-empty list builds the dialog and shows the
                        // edit icon.
                        progressBarSite.setVisibility(View.INVISIBLE);
                        SitesResponse sitesResponse = response.body();
                        if (sitesResponse != null) {
                            if (sitesResponse.isSuccess()) {
                                if (sitesResponse.getSites() != null && sitesResponse.getSites().size() > 0) {
                                    initializeSitesDialog(sitesResponse.getSites());
                                    imageSiteDropDown.setImageResource(R.drawable.ic_edit);
                                } else {
                                    isSiteListLoaded = false;
                                    imageSiteDropDown.setImageResource(R.drawable.ic_info);
                                }
                            } else {
                                isSiteListLoaded = false;
                                imageSiteDropDown.setImageResource(R.drawable.ic_info);
                            }
                        } else {
                            isSiteListLoaded = false;
                            imageSiteDropDown.setImageResource(R.drawable.ic_info);
                        }
                        imageSiteDropDown.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(Call<SitesResponse> call, Throwable t) {
                        // A network failure is treated like an empty result: the spinner stops,
                        // the info icon appears and the next tap retries.
                        isSiteListLoaded = false;
                        progressBarSite.setVisibility(View.INVISIBLE);
                        imageSiteDropDown.setImageResource(R.drawable.ic_info);
                        imageSiteDropDown.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 800);
    }

    /**
     * Builds a new dialog on each successful load, replacing siteSelectionDialog; it starts with
     * the loaded list and later swaps in search results from the server.
     */
    private void initializeSitesDialog(final List<SitesResponse.Site> sites) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Passing a non-null root attaches the inflated layout to the new FrameLayout and returns
        // that FrameLayout, so sitesDialogView is the wrapper and the findViewById calls below
        // search through it to reach the children.
        View sitesDialogView = LayoutInflater.from(this).inflate(R.layout.layout_site_dialog, new FrameLayout(this));
        builder.setView(sitesDialogView);
        siteSelectionDialog = builder.create();
        if (siteSelectionDialog.getWindow() != null) {
            // A transparent window background lets the layout's own background show; the keyboard
            // starts hidden and the window resizes when it opens so the list is not covered.
            siteSelectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            siteSelectionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        final AppCompatTextView textNoResult = sitesDialogView.findViewById(R.id.text_no_result_found);
        textNoResult.setTypeface(typeface);

        final EditText inputSearch = sitesDialogView.findViewById(R.id.input_search);
        inputSearch.setTypeface(typeface);

        final AppCompatImageView imageSearch = sitesDialogView.findViewById(R.id.image_search);
        final ProgressBar progressBarSearch = sitesDialogView.findViewById(R.id.progress_bar_search);

        RecyclerView sitesRecyclerView = sitesDialogView.findViewById(R.id.recycler_view);
        sitesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        sitesRecyclerView.setAdapter(new SitesAdapter(sites));

        // The Timer runs its task on a background thread, so the search is posted to this
        // main-looper handler before it touches views or enqueues the request.
        final Handler handlerSearch = new Handler(Looper.getMainLooper());
        final Runnable runnableSearch = new Runnable() {
            @Override
            public void run() {
                // Skips the search if the screen is finishing or there is no connection; offline,
                // the list and the no-result text stay as they were.
                if (!AddOutStationExpenseActivity.this.isFinishing() && Internet.isConnected(getApplicationContext())) {
                    textNoResult.setVisibility(View.GONE);
                    imageSearch.setVisibility(View.INVISIBLE);
                    progressBarSearch.setVisibility(View.VISIBLE);
                    // searchKeyword is read when the runnable runs, so it holds the text captured
                    // by the latest Timer task that fired.
                    ApiClient.getClient().create(ApiService.class).searchGeneralSites(searchKeyword).enqueue(new Callback<SitesResponse>() {
                        @Override
                        public void onResponse(Call<SitesResponse> call, Response<SitesResponse> response) {
                            progressBarSearch.setVisibility(View.INVISIBLE);
                            imageSearch.setVisibility(View.VISIBLE);
                            SitesResponse sitesResponse = response.body();
                            // Any reply without a non-empty list, and any failure below, hides the
                            // list and shows the no-result text; a non-empty list gets a new
                            // adapter so row clicks use the new sites.
                            if (sitesResponse != null) {
                                if (sitesResponse.isSuccess()) {
                                    if (sitesResponse.getSites() != null && sitesResponse.getSites().size() > 0) {
                                        sitesRecyclerView.setAdapter(new SitesAdapter(sitesResponse.getSites()));
                                        sitesRecyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        sitesRecyclerView.setVisibility(View.GONE);
                                        textNoResult.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    sitesRecyclerView.setVisibility(View.GONE);
                                    textNoResult.setVisibility(View.VISIBLE);
                                }
                            } else {
                                sitesRecyclerView.setVisibility(View.GONE);
                                textNoResult.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<SitesResponse> call, Throwable t) {
                            progressBarSearch.setVisibility(View.INVISIBLE);
                            imageSearch.setVisibility(View.VISIBLE);
                            textNoResult.setVisibility(View.VISIBLE);
                            sitesRecyclerView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

        // Debounce: onTextChanged cancels the pending search and afterTextChanged schedules a new
        // one 600 ms later. Typing "a" then "b" within 600 ms cancels the "a" task, so only "ab"
        // is searched, 600 ms after the last key.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The text is read here, on the main thread, while the user may still be typing.
                final String keyword = s.toString();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Written from the Timer's thread just before posting, so the posted
                        // runnable reads this keyword.
                        searchKeyword = keyword;
                        handlerSearch.post(runnableSearch);
                    }
                }, 600);
            }
        };

        // Each dialog build has a new search field and a new watcher, so each field ends up with
        // one watcher attached.
        inputSearch.removeTextChangedListener(textWatcher);
        inputSearch.addTextChangedListener(textWatcher);
        inputSearch.setEnabled(true);
        // Both flags are set last, after the dialog is fully built, so handleSiteSelection only
        // reopens a dialog that is ready.
        isSiteSelectionDialogInitialized = true;
        isSiteListLoaded = true;
    }

    /**
     * Lists sites with name, landmark and address, showing "N/A" for any field that is null or
     * blank; a row tap selects that site and closes the dialog.
     */
    private class SitesAdapter extends RecyclerView.Adapter<SitesAdapter.SiteViewHolder> {
        List<SitesResponse.Site> sites;

        SitesAdapter(List<SitesResponse.Site> sites) {
            this.sites = sites;
        }

        @Override
        public int getItemCount() {
            return sites.size();
        }

        @NonNull
        @Override
        public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SiteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.site_selection_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final SiteViewHolder siteViewHolder, int position) {
            // Trimming before the empty check means a name of only spaces also shows as "N/A".
            if (sites.get(siteViewHolder.getAdapterPosition()).getName() != null && !sites.get(siteViewHolder.getAdapterPosition()).getName().trim().isEmpty()) {
                siteViewHolder.textSiteName.setText(sites.get(siteViewHolder.getAdapterPosition()).getName());
            } else {
                siteViewHolder.textSiteName.setText("N/A");
            }

            if (sites.get(siteViewHolder.getAdapterPosition()).getLandmark() != null && !sites.get(siteViewHolder.getAdapterPosition()).getLandmark().trim().isEmpty()) {
                // The landmark line always carries the "Landmark: " prefix, with "N/A" after it
                // when no landmark is given.
                siteViewHolder.textLandmark.setText(String.format("Landmark: %s", sites.get(siteViewHolder.getAdapterPosition()).getLandmark()));
            } else {
                siteViewHolder.textLandmark.setText(String.format("Landmark: %s", "N/A"));
            }

            if (sites.get(siteViewHolder.getAdapterPosition()).getAddress() != null && !sites.get(siteViewHolder.getAdapterPosition()).getAddress().trim().isEmpty()) {
                siteViewHolder.textAddress.setText(sites.get(siteViewHolder.getAdapterPosition()).getAddress());
            } else {
                siteViewHolder.textAddress.setText("N/A");
            }

            // The position is read at click time, so a row rebound for another site selects the
            // site it now shows.
            siteViewHolder.layoutSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    // The raw name is shown, not the "N/A" fallback, so a site with a blank name
                    // leaves the site text blank while its id is still kept.
                    textSite.setText(sites.get(siteViewHolder.getAdapterPosition()).getName());
                    // This id is what the submit sends as site_id.
                    selectedSiteId = sites.get(siteViewHolder.getAdapterPosition()).getId();
                    siteSelectionDialog.dismiss();
                }
            });
        }

        /**
         * Looks up the row's views once so binding only sets their text and click listener.
         */
        class SiteViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textSiteName, textLandmark, textAddress;
            LinearLayout layoutSite;

            SiteViewHolder(@NonNull View itemView) {
                super(itemView);
                textSiteName = itemView.findViewById(R.id.text_site_name);
                textLandmark = itemView.findViewById(R.id.text_landmark);
                textAddress = itemView.findViewById(R.id.text_address);
                layoutSite = itemView.findViewById(R.id.layout_site_item);
            }
        }
    }

    /**
     * When not checked in, either the fine or the coarse location permission is enough to
     * continue; connecting leads to onConnected, then settingRequest, then getLocation, and the
     * loading sheet stays up until checkIn, checkOut or a failure callback hides it.
     */
    public void onCheckIn() {
        if (!isCheckedIn) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                askForPermission();
            } else {
                if(googleApiClient!=null){
                    googleApiClient.connect();
                    loadingSheet.show("Processing location services");
                }
            }
        } else {
            // Already checked in: the message depends on whether the trip has also been checked
            // out.
            if (isCheckedOut) {
                if (notus != null) {
                    notus.show("You are already checked out");
                }
            } else {
                notus.show("You are already checked in");
            }
        }
    }

    /**
     * Check-out is allowed only between a check-in and a check-out; clearing the flag and the
     * previous fix makes getLocation request new updates, so the check-out records where the user
     * is now.
     */
    public void onCheckOut() {
        if (isCheckedIn && !isCheckedOut) {
            isLocationFoundFirst = false;
            location = null;
            googleApiClient.connect();
            loadingSheet.show("Processing location services");
        } else {
            // Both flags true means already checked out; otherwise the trip has not been checked
            // in yet.
            if (isCheckedOut && isCheckedIn) {
                if (notus != null) {
                    notus.show("You are already checked out");
                }
            } else {
                if (notus != null) {
                    notus.show("You are not checked in");
                }
            }
        }
    }

    /**
     * Disconnects the location client whenever the screen stops, so location updates end while it
     * is in the background; the next check-in or check-out connects again.
     */
    @Override
    public void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Shows the reason for the location permission first; only after the user acts on the sheet is
     * the system request made, and on versions before M no request is made since those versions
     * grant permissions at install.
     */
    public void askForPermission() {
        PermissionSheet permissionSheet = new PermissionSheet(this);
        permissionSheet.setPermissionMessage("We need to know your location in order to complete your out station expense. Kindly grant this location permission in next dialog.");
        permissionSheet.setOnActionListener(new PermissionSheet.OnActionListener() {
            @Override
            public void onAction(@NonNull BottomSheetDialog permissionSheet) {
                permissionSheet.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 100 is matched in onRequestPermissionsResult, which reads two
                    // results, one for each permission asked here.
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
                }
            }
        });
        permissionSheet.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 continues only if both location permissions are granted; if the fine one is
        // granted and the coarse one denied, "Permission denied" is shown and nothing connects.
        if (requestCode == 100 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if(googleApiClient!=null){
                    googleApiClient.connect();
                    loadingSheet.show("Processing location services");
                }
            } else {
                if (notus != null) {
                    notus.show("Permission denied");
                }
            }
        } else if (requestCode == 200 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                addExpenseImage();
            } else {
                if (notus != null) {
                    notus.show("Permission denied");
                }
            }
        }
    }

    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Each connect leads here; the location settings are checked before any fix is requested.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        settingRequest();
    }

    /**
     * Hiding the loading sheet lets the user tap check-in or check-out again after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (notus != null) {
            notus.show("Connection suspended!");
            loadingSheet.hide();
        }
    }

    /**
     * The loading sheet is hidden whatever the result so the screen is not left blocked.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (notus != null) {
            notus.show("Connection failed!");
        }
        loadingSheet.hide();
    }

    /**
     * The first non-null fix checks in when not yet checked in; once checked in, a fix checks out.
     * After any non-null fix the client is disconnected, which ends the updates, so each tap
     * produces one recorded position.
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (location != null) {
            if (!isLocationFoundFirst) {
                if (!isCheckedIn) {
                    isLocationFoundFirst = true;
                    checkIn();
                } else {
                    checkOut();
                }
            }

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
    }

    /**
     * Handles three request codes: 1000 is the location settings resolution started in
     * settingRequest, while REQUEST_TAKE_PHOTO and SELECT_PICTURE bring back an image for the next
     * free slot.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000) {
            switch (resultCode) {
                // Settings turned on by the user: continue to the fix as if the check had passed.
                case Activity.RESULT_OK:
                    getLocation();
                    break;
                // Settings left off: the client is disconnected and the sheet hidden so a later
                // tap starts the flow again from connect.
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
                    loadingSheet.hide();
                    break;
            }
        }

        // For a camera result, mCurrentPhotoPath such as "file:/storage/x.jpg" parses to the path
        // "/storage/x.jpg". The target slot follows imageCounter, which only grows in
        // CompressImageTask.onPostExecute, so at 5 no branch runs and nothing is attached.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                final String imagePath = Uri.parse(mCurrentPhotoPath).getPath();
                if (imageCounter == 0) {
                    new CompressImageTask(expenseImage1, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                } else if (imageCounter == 1) {
                    new CompressImageTask(expenseImage2, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                } else if (imageCounter == 2) {
                    new CompressImageTask(expenseImage3, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                } else if (imageCounter == 3) {
                    new CompressImageTask(expenseImage4, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                } else if (imageCounter == 4) {
                    new CompressImageTask(expenseImage5, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                }
            } catch (Exception e) {
                // Any error here, such as a missing stored path, is only reported as a message and
                // no image is attached.
                notus.show(e.getMessage());
            }
        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // Gallery results from that one content authority are decoded from a stream and
            // written to a local JPEG by saveBitmap, because CompressImageTask needs a file path;
            // every other URI is resolved to a path through the MediaStore data column.
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                    try {
                        InputStream is = getContentResolver().openInputStream(selectedImageUri);
                        if (is != null) {
                            final Bitmap pictureBitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (pictureBitmap != null) {
                                if (imageCounter == 0) {
                                    new CompressImageTask(expenseImage1, AddOutStationExpenseActivity.this).execute(new String[]{saveBitmap(pictureBitmap)});
                                } else if (imageCounter == 1) {
                                    new CompressImageTask(expenseImage2, AddOutStationExpenseActivity.this).execute(new String[]{saveBitmap(pictureBitmap)});
                                } else if (imageCounter == 2) {
                                    new CompressImageTask(expenseImage3, AddOutStationExpenseActivity.this).execute(new String[]{saveBitmap(pictureBitmap)});
                                } else if (imageCounter == 3) {
                                    new CompressImageTask(expenseImage4, AddOutStationExpenseActivity.this).execute(new String[]{saveBitmap(pictureBitmap)});
                                } else if (imageCounter == 4) {
                                    new CompressImageTask(expenseImage5, AddOutStationExpenseActivity.this).execute(new String[]{saveBitmap(pictureBitmap)});
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // getPathFromURI returns null when the query gives no row; CompressImageTask
                    // then returns null and no image is attached.
                    String imagePath = getPathFromURI(selectedImageUri);
                    if (imageCounter == 0) {
                        new CompressImageTask(expenseImage1, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                    } else if (imageCounter == 1) {
                        new CompressImageTask(expenseImage2, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                    } else if (imageCounter == 2) {
                        new CompressImageTask(expenseImage3, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                    } else if (imageCounter == 3) {
                        new CompressImageTask(expenseImage4, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                    } else if (imageCounter == 4) {
                        new CompressImageTask(expenseImage5, AddOutStationExpenseActivity.this).execute(new String[]{imagePath});
                    }
                }
            }
        }
    }

    /**
     * Queries the single MediaStore data column for the URI and returns its first row's value; it
     * returns null when the cursor is null or empty, and the cursor is closed in both cases.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    /**
     * Compresses an image off the main thread and then, on the main thread, records the result in
     * the next expenseFile slot, increments imageCounter and shows the preview. It is static and
     * holds its view and activity through weak references, and reaches the activity's state only
     * through the static fields.
     */
    private static class CompressImageTask extends AsyncTask<String, Void, String> {

        WeakReference<AppCompatImageView> capturedImage;
        WeakReference<AppCompatActivity> appCompatActivity;

        CompressImageTask(AppCompatImageView capturedImage, AppCompatActivity appCompatActivity) {
            this.capturedImage = new WeakReference<>(capturedImage);
            this.appCompatActivity = new WeakReference<>(appCompatActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the work starts, so the loading sheet blocks the
            // screen during compression.
            loadingSheet.show("Processing image");
        }

        @Override
        protected String doInBackground(String... path) {
            if (path.length == 0 || path[0] == null)
                return null;

            // Returns the compressor's output path; onPostExecute treats a null result as an image
            // that was not attached.
            return ImageCompressor.compress(path[0]);
        }

        @Override
        protected void onPostExecute(final String imagePath) {
            super.onPostExecute(imagePath);
            // An image with no file path, or one the compressor could not write, is not attached.
            if (imagePath == null) {
                loadingSheet.hide();
                return;
            }
            // The preview is decoded from the compressed file, so what is shown matches what will
            // be uploaded.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // The slot is chosen from imageCounter at completion, while the preview view was
            // chosen when the task was created; both use the same counter value when tasks run one
            // at a time.
            if (imageCounter == 0) {
                expenseFile1 = new File(imagePath);
                imageCounter++;
            } else if (imageCounter == 1) {
                expenseFile2 = new File(imagePath);
                imageCounter++;
            } else if (imageCounter == 2) {
                expenseFile3 = new File(imagePath);
                imageCounter++;
            } else if (imageCounter == 3) {
                expenseFile4 = new File(imagePath);
                imageCounter++;
            } else if (imageCounter == 4) {
                expenseFile5 = new File(imagePath);
                imageCounter++;
            }
            // Tapping the preview opens the compressed file full screen; "type" set to "path" goes
            // with the file path passed as imageUrl.
            capturedImage.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(appCompatActivity.get(), FullScreenImageActivity.class);
                    intent.putExtra("imageUrl", imagePath);
                    intent.putExtra("type", "path");
                    appCompatActivity.get().startActivity(intent);
                }
            });
            capturedImage.get().setImageBitmap(bitmap);
            capturedImage.get().setVisibility(View.VISIBLE);
            loadingSheet.hide();
        }
    }

    /**
     * Asks for high-accuracy fixes every 10 s, at most one per second, and checks that the device
     * settings allow them. SUCCESS goes on to getLocation; RESOLUTION_REQUIRED opens the system
     * dialog, whose answer returns to onActivityResult with request code 1000.
     */
    private void settingRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(AddOutStationExpenseActivity.this, 1000);
                        } catch (IntentSender.SendIntentException e) {

                        }
                        break;
                }
            }
        });
    }

    /**
     * A fix already held is used at once for check-in or check-out and the client disconnected;
     * otherwise, while connected and permitted, updates are requested and the first usable one
     * arrives in onLocationChanged.
     */
    public void getLocation() {
        if (location != null) {
            if (!isCheckedIn) {
                checkIn();
            } else {
                checkOut();
            }

            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        } else if (googleApiClient.isConnected()) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission, so no updates are requested
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
    }

    /**
     * Geocodes the fix and only proceeds with a non-blank address: the six check-in keys are
     * stored, the flag is re-read from Preferences and the check-in result card is shown. With no
     * address nothing is stored, yet the sheet is hidden, so the user can tap check-in again.
     */
    private void checkIn() {
        String address = getAddressFromLatLong(location.getLatitude(), location.getLongitude());
        if (address != null && !address.trim().isEmpty()) {
            Preferences.setBooleanPreference(getApplicationContext(), "expense_is_checked_in", true);
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_latitude", String.valueOf(location.getLatitude()));
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_longitude", String.valueOf(location.getLongitude()));
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_start_date", getCurrentDate());
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_time", getCurrentTime());
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_address", address);

            // Re-reading the stored flag rather than setting true keeps the field equal to what
            // proceedAfterResume will read later.
            isCheckedIn = Preferences.getBooleanPreference(getApplicationContext(), "expense_is_checked_in");
            cardCheckIn.setCardBackgroundColor(getResources().getColor(R.color.colorDivider));
            cardCheckout.setCardBackgroundColor(getResources().getColor(R.color.colorWhite));

            textCheckedInDateTime.setText(String.format("on %s at %s", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_time")));
            textCheckedInAddress.setText(address);
            cardCheckedIn.setVisibility(View.VISIBLE);
        }
        loadingSheet.hide();
    }

    /**
     * Same as checkIn for the check-out keys, and additionally opens the expense detail and submit
     * cards and loads the site list, or offers a retry sheet when offline.
     */
    private void checkOut() {
        String address = getAddressFromLatLong(location.getLatitude(), location.getLongitude());
        if (address != null && !address.trim().isEmpty()) {
            Preferences.setBooleanPreference(getApplicationContext(), "expense_is_checked_out", true);
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_latitude", String.valueOf(location.getLatitude()));
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_longitude", String.valueOf(location.getLongitude()));
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_date", getCurrentDate());
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_time", getCurrentTime());
            Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_address", address);

            isCheckedOut = Preferences.getBooleanPreference(getApplicationContext(), "expense_is_checked_out");
            cardCheckIn.setCardBackgroundColor(getResources().getColor(R.color.colorDivider));
            cardCheckout.setCardBackgroundColor(getResources().getColor(R.color.colorDivider));

            textCheckedOutDateTime.setText(String.format("on %s at %s", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_date"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_time")));
            textCheckedOutAddress.setText(address);
            cardCheckedOut.setVisibility(View.VISIBLE);
            cardExpenseDetail.setVisibility(View.VISIBLE);
            // The retry sheet only closes once a connection exists at the moment of the tap; until
            // then each retry leaves it open.
            if (Internet.isConnected(getApplicationContext())) {
                getSites();
            } else {
                NoInternetSheet noInternetSheet = new NoInternetSheet();
                noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                    @Override
                    public void onRetry(@NonNull BottomSheetDialog noInternetSheet) {
                        if (Internet.isConnected(getApplicationContext())) {
                            noInternetSheet.dismiss();
                            getSites();
                        }
                    }
                });
                noInternetSheet.show(this);
            }
            cardSubmitExpense.setVisibility(View.VISIBLE);
        }
        loadingSheet.hide();
    }

    /**
     * Returns the first address line of the first geocoder result; any exception, including an
     * empty result list where get(0) throws IndexOutOfBoundsException, gives an empty string and a
     * message, which checkIn and checkOut treat as no address.
     */
    private String getAddressFromLatLong(double latitude, double longitude) {
        String address = "";
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            Address addressObj = geocoder.getFromLocation(latitude, longitude, 1).get(0);
            address = addressObj.getAddressLine(0);
        } catch (Exception e) {
            if (notus != null) {
                notus.show("There was a problem while getting your address");
            }
            address = "";
        }
        return address;
    }

    /**
     * This uses dd-MM-yyyy in Latin digits, as the server reads them, whatever the device's locale.
     * The expense date picker parses the stored check-in and check-out dates with the same pattern,
     * so the two must stay in step.
     */
    private String getCurrentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Uses 24-hour time in Latin digits, so 2:05:09 pm is stored as 14:05:09.
     */
    private String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        return dateFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Rebuilds the screen from the two stored flags. Both true shows both results, the expense
     * area and loads the sites; checked in only shows the check-in result with the check-out card
     * active; any other combination shows the fresh state with the check-in card active and
     * everything else hidden.
     */
    private void proceedAfterResume() {
        isCheckedIn = Preferences.getBooleanPreference(getApplicationContext(), "expense_is_checked_in");
        isCheckedOut = Preferences.getBooleanPreference(getApplicationContext(), "expense_is_checked_out");
        // It also runs after a successful submit, when both flags have been cleared, so that call
        // lands in the fresh state below.
        if (isCheckedIn && isCheckedOut) {
            cardCheckIn.setCardBackgroundColor(getResources().getColor(R.color.colorDivider));
            cardCheckout.setCardBackgroundColor(getResources().getColor(R.color.colorDivider));

            textCheckedInDateTime.setText(String.format("on %s at %s", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_time")));
            textCheckedInAddress.setText(Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_address"));
            cardCheckedIn.setVisibility(View.VISIBLE);

            textCheckedOutDateTime.setText(String.format("on %s at %s", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_date"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_time")));
            textCheckedOutAddress.setText(Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_address"));
            cardCheckedOut.setVisibility(View.VISIBLE);
            cardExpenseDetail.setVisibility(View.VISIBLE);
            if (Internet.isConnected(getApplicationContext())) {
                getSites();
            } else {
                NoInternetSheet noInternetSheet = new NoInternetSheet();
                noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                    @Override
                    public void onRetry(@NonNull BottomSheetDialog noInternetSheet) {
                        if (Internet.isConnected(getApplicationContext())) {
                            noInternetSheet.dismiss();
                            getSites();
                        }
                    }
                });
                noInternetSheet.show(this);
            }
            cardSubmitExpense.setVisibility(View.VISIBLE);
        } else {
            if (!isCheckedOut && isCheckedIn) {
                cardCheckIn.setCardBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorDivider));
                cardCheckout.setCardBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));

                textCheckedInDateTime.setText(String.format("on %s at %s", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_time")));
                textCheckedInAddress.setText(Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_address"));
                cardCheckedIn.setVisibility(View.VISIBLE);

                cardCheckedOut.setVisibility(View.GONE);
                cardExpenseDetail.setVisibility(View.GONE);
                cardSubmitExpense.setVisibility(View.GONE);
            } else {
                cardCheckIn.setCardBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                cardCheckout.setCardBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorDivider));

                cardCheckedIn.setVisibility(View.GONE);

                cardCheckedOut.setVisibility(View.GONE);
                cardExpenseDetail.setVisibility(View.GONE);
                cardSubmitExpense.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is refreshed here; the trip state is restored in onCreate and again after a submit.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The cap of five matches the five file slots and preview views; the storage permission is
     * asked for before the camera or gallery choice appears.
     */
    void onAddExpenseImageClick() {
        if (imageCounter < 5) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                askForStoragePermission();
            } else {
                addExpenseImage();
            }
        } else {
            notus.show("Maximum 5 images are allowed");
        }
    }

    /**
     * Item index 0 is the camera and any other index the gallery.
     */
    private void addExpenseImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expense Image");
        builder.setItems(new CharSequence[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dispatchTakePictureIntent();
                } else {
                    dispatchSelectPictureIntent();
                }
            }
        });
        builder.create().show();
    }

    /**
     * The target file is created before the camera starts and passed as a FileProvider content URI
     * so the camera app can write to it; if the file cannot be created the method returns without
     * launching anything.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
                if (photoFile == null)
                    return;
            } catch (IOException ex) {
                return;
            }
            Uri photoUri = FileProvider.getUriForFile(this, "com.e.parinsales.provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    /**
     * Picks from the external images collection; the result arrives in onActivityResult as
     * SELECT_PICTURE.
     */
    private void dispatchSelectPictureIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PICTURE);
    }


    /**
     * Creates a uniquely named JPEG under DCIM/Camera, named from the pattern yyyy_MM_dd_HH_mm_ss
     * plus the random part createTempFile adds. If the directory cannot be made a message is shown
     * and createTempFile then throws, which dispatchTakePictureIntent catches.
     */
    private File createImageFile() throws IOException {

        File photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

        if (!photoDirectory.exists()) {
            boolean dirMade = photoDirectory.mkdirs();
            if (!dirMade) {
                notus.show("Failed to create directory");
            }
        }

        Calendar timestamp = Calendar.getInstance();
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(timestamp.getTime()) + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The "file:" prefix lets onActivityResult get the plain path back with
        // Uri.parse(...).getPath().
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Same pattern as askForPermission; request code 200 leads to addExpenseImage once granted.
     */
    public void askForStoragePermission() {
        PermissionSheet permissionSheet = new PermissionSheet(this);
        permissionSheet.setPermissionMessage("Allow this app to access your storage in order to store and access pictures on your phone and its SD card. Kindly grant this storage permission in next dialog.");
        permissionSheet.setOnActionListener(new PermissionSheet.OnActionListener() {
            @Override
            public void onAction(@NonNull BottomSheetDialog permissionSheet) {
                permissionSheet.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                }
            }
        });
        permissionSheet.show();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder under Pictures, named IMG_ plus the
     * current time in milliseconds, and returns its absolute path for CompressImageTask to
     * compress.
     */
    private String saveBitmap(Bitmap bitmap) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Sample Labs/Images/Originals");
        File file = null;
        try {
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Sample Labs/Images/Originals";
        file = new File(path, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        try (OutputStream fOut = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Builds a new item sheet on every tap. The date defaults to the check-out date; the picker
     * opens on today but is limited to the stored check-in to check-out range, and Add validates
     * the fields before the item joins the list.
     */
    void onAddExpenseItemClick() {
        addExpenseItemSheet = new BottomSheetDialog(this);
        View addExpenseItemSheetView = LayoutInflater.from(this).inflate(R.layout.layout_add_expense_item, new FrameLayout(this));
        addExpenseItemSheet.setContentView(addExpenseItemSheetView);
        if (addExpenseItemSheet.getWindow() != null) {
            // Clearing the bottom sheet container's background lets the inflated layout's own
            // background show.
            addExpenseItemSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        }

        final AppCompatEditText inputDescription = addExpenseItemSheetView.findViewById(R.id.input_description);
        final AppCompatEditText inputAmount = addExpenseItemSheetView.findViewById(R.id.input_amount);
        final AppCompatTextView textDate = addExpenseItemSheetView.findViewById(R.id.text_date);
        textDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The same dd-MM-yyyy pattern getCurrentDate stores; any parse failure lands
                    // in the catch below and its message is shown instead of a picker.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                    Date checkInDate = sdf.parse(Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date"));
                    Calendar checkInCalendar = Calendar.getInstance();
                    checkInCalendar.setTimeInMillis(checkInDate.getTime());

                    Date checkOutDate = sdf.parse(Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_date"));
                    Calendar checkOutCalendar = Calendar.getInstance();
                    checkOutCalendar.setTimeInMillis(checkOutDate.getTime());
                    // Both dates parse to midnight, so moving the upper bound one day past the
                    // check-out date's midnight keeps the whole check-out day inside the range.
                    checkOutCalendar.add(Calendar.DATE, 1);

                    Calendar calendar = Calendar.getInstance();
                    int mYear = calendar.get(Calendar.YEAR); // current year
                    int mMonth = calendar.get(Calendar.MONTH); // current month
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH); // current day
                    DatePickerDialog mDatePicker = new DatePickerDialog(AddOutStationExpenseActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String expense_date;
                            // show the picked date as dd-MM-yyyy in the date text
                            String months = String.valueOf(monthOfYear + 1);
                            // monthOfYear is zero-based: month index 2 and day 5 give "3" and "5",
                            // padded to "03" and "05", so the text reads 05-03 followed by the
                            // year.
                            String days = String.valueOf(dayOfMonth);
                            String monthsConcat = months;
                            if (months.length() == 1)
                                monthsConcat = "0" + months;
                            String daysConcat = days;
                            if (days.length() == 1)
                                daysConcat = "0" + days;
                            expense_date = daysConcat + "-" + monthsConcat + "-" + year;
                            textDate.setText(expense_date);
                        }
                    }, mYear, mMonth, mDay);
                    mDatePicker.getDatePicker().setMinDate(checkInCalendar.getTimeInMillis());
                    mDatePicker.getDatePicker().setMaxDate(checkOutCalendar.getTimeInMillis());
                    mDatePicker.show();
                } catch (Exception e) {
                    notus.show(e.getMessage());
                }
            }
        });

        final AppCompatButton button = addExpenseItemSheetView.findViewById(R.id.button_add_expense);

        // The stored check-out date is the default, so an item can be added without opening the
        // picker.
        textDate.setText(Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_date"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount that is not a whole number within the int range counts as 0, an
                // invalid amount.
                int amount;
                try {
                    amount = Integer.parseInt(inputAmount.getText().toString());
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                // Checks run in order: description, then an empty amount, then an amount that
                // parsed to 0. An amount of " 50" is not empty after trimming but fails parseInt,
                // so it is reported as invalid.
                if (inputDescription.getText() != null && inputDescription.getText().toString().trim().isEmpty()) {
                    notus.show("Enter description");
                } else {
                    if (inputAmount.getText() != null && inputAmount.getText().toString().trim().isEmpty()) {
                        notus.show("Enter amount");
                    } else {
                        // The amount must be a whole number; decimals, other non-digit text and
                        // a zero amount are rejected.
                        if (inputAmount.getText() != null && amount == 0) {
                            notus.show("Enter valid amount");
                        } else {
                            Expense expense = new Expense();
                            expense.setDescription(inputDescription.getText().toString());
                            // The amount is kept as the typed text; it passed parseInt above, so
                            // calculateGrandTotal can parse it again.
                            expense.setAmount(inputAmount.getText().toString());
                            expense.setDate(textDate.getText().toString());
                            expenses.add(expense);
                            addExpenseItemSheet.dismiss();
                            expensesAdapter.notifyDataSetChanged();
                            // Shows the items section; calculateGrandTotal hides it again whenever
                            // the list becomes empty.
                            findViewById(R.id.layout_expense_items).setVisibility(View.VISIBLE);
                            calculateGrandTotal();
                        }
                    }
                }
            }
        });

        // Drops the reference on dismiss; the next tap builds a new sheet.
        addExpenseItemSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addExpenseItemSheet = null;
            }
        });
        addExpenseItemSheet.show();
    }

    /**
     * Reads the activity's expenses list directly; every change to that list is followed by a
     * notify call so the rows stay in step.
     */
    private class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ExpenseViewHolder> {

        @Override
        public int getItemCount() {
            return expenses.size();
        }

        @NonNull
        @Override
        public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ExpenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_item_container, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ExpenseViewHolder expenseViewHolder, final int position) {
            // Each row shows the date and amount as "<date> | ₹<amount>", so an item of 250 reads
            // "<date> | ₹250", with the description below.
            expenseViewHolder.textDateAmount.setText(expenses.get(expenseViewHolder.getAdapterPosition()).getDate().concat(" | ₹".concat(expenses.get(expenseViewHolder.getAdapterPosition()).getAmount())));

            expenseViewHolder.textDescription.setText(expenses.get(expenseViewHolder.getAdapterPosition()).getDescription());

            expenseViewHolder.textAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read once, before the removal: afterwards the holder reports
                    // no position.
                    int removed = expenseViewHolder.getAdapterPosition();
                    expenses.remove(removed);
                    notifyItemRemoved(removed);
                    // Rebinds the rows from the removed index on, so their remove clicks and
                    // divider visibility reflect their new positions; the total is then
                    // recomputed, which hides the section once the list is empty.
                    notifyItemRangeChanged(removed, expenses.size());
                    calculateGrandTotal();
                }
            });

            // Only the last row hides its divider.
            if(position==expenses.size()-1){
                expenseViewHolder.expenseDivider.setVisibility(View.INVISIBLE);
            }else{
                expenseViewHolder.expenseDivider.setVisibility(View.VISIBLE);
            }
        }

        class ExpenseViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView textDateAmount, textDescription, textAction;
            View expenseDivider;
            ExpenseViewHolder(@NonNull View itemView) {
                super(itemView);
                textDateAmount = itemView.findViewById(R.id.text_date_amount);
                textDescription = itemView.findViewById(R.id.text_description);
                textAction = itemView.findViewById(R.id.text_action);
                textAction.setPaintFlags(textAction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                expenseDivider = itemView.findViewById(R.id.expense_divider);
            }
        }
    }

    /**
     * Adds up the item amounts from zero each time: "120" and "80" give 200, shown as ₹200. With
     * no items it hides the items section instead.
     */
    private void calculateGrandTotal() {
        if (expenses.size() > 0) {
            grandTotal = 0;
            for (int i = 0; i < expenses.size(); i++) {
                grandTotal = grandTotal + Integer.parseInt(expenses.get(i).getAmount());
            }
            textGrandTotal.setText(String.format("₹%s", String.valueOf(grandTotal)));
        } else {
            findViewById(R.id.layout_expense_items).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the window's keyboard mode to always hidden before the site dialog closes.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Requires a location text and at least one item, then, when online, sends the stored trip,
     * the form fields and any attached images; a failure leaves everything in place for another
     * try.
     */
    void onSubmitExpenseClick() {
        if (inputLocation.getText() != null && inputLocation.getText().toString().trim().isEmpty()) {
            notus.show("Enter location/area/city");
        } else {
            if (expenses.size() == 0) {
                notus.show("At least one expense is necessary");
            } else {
                if (Internet.isConnected(getApplicationContext())) {
                    loadingSheet.show("Submitting out station expense");
                    HashMap<String, RequestBody> data = new HashMap<>();

                    // The check-in and check-out objects are built from the stored keys and sent
                    // as JSON text parts.
                    JsonObject checkIn = new JsonObject();
                    checkIn.addProperty("start_date", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date"));
                    checkIn.addProperty("start_time", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_time"));
                    checkIn.addProperty("start_latitude", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_latitude"));
                    checkIn.addProperty("start_longitude", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_longitude"));
                    checkIn.addProperty("start_address", Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_address"));

                    JsonObject checkOut = new JsonObject();
                    checkOut.addProperty("end_date", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_date"));
                    checkOut.addProperty("end_time", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_time"));
                    checkOut.addProperty("end_latitude", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_latitude"));
                    checkOut.addProperty("end_longitude", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_longitude"));
                    checkOut.addProperty("end_address", Preferences.getStringPreference(getApplicationContext(), "expense_checked_out_address"));

                    // Every form field goes as a text/plain part: the user id from Preferences,
                    // the typed location, the site id ("0" if none picked), a fixed type value,
                    // the items as Gson JSON, the total and the check-in date as the expense date.
                    data.put("user_id", RequestBody.create(MediaType.parse("text/plain"), Preferences.getStringPreference(getApplicationContext(), "id")));
                    data.put("location", RequestBody.create(MediaType.parse("text/plain"), inputLocation.getText().toString()));
                    data.put("site_id", RequestBody.create(MediaType.parse("text/plain"), selectedSiteId));
                    data.put("type", RequestBody.create(MediaType.parse("text/plain"), "1"));
                    data.put("expense_item", RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(expenses)));
                    data.put("grand_total", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(grandTotal)));
                    data.put("expense_date", RequestBody.create(MediaType.parse("text/plain"), Preferences.getStringPreference(getApplicationContext(), "expense_checked_in_start_date")));
                    data.put("check_in_data", RequestBody.create(MediaType.parse("text/plain"), checkIn.toString()));
                    data.put("check_out_data", RequestBody.create(MediaType.parse("text/plain"), checkOut.toString()));

                    // Slots without a file stay null; each filled slot goes as image_1 to image_5
                    // under its own file name.
                    MultipartBody.Part image1 = null, image2 = null, image3 = null, image4 = null, image5 = null;
                    if (expenseFile1 != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), expenseFile1);
                        image1 = MultipartBody.Part.createFormData("image_1", expenseFile1.getName(), body);
                    }

                    if (expenseFile2 != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), expenseFile2);
                        image2 = MultipartBody.Part.createFormData("image_2", expenseFile2.getName(), body);
                    }

                    if (expenseFile3 != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), expenseFile3);
                        image3 = MultipartBody.Part.createFormData("image_3", expenseFile3.getName(), body);
                    }

                    if (expenseFile4 != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), expenseFile4);
                        image4 = MultipartBody.Part.createFormData("image_4", expenseFile4.getName(), body);
                    }

                    if (expenseFile5 != null) {
                        RequestBody body = RequestBody.create(MediaType.parse("*/*"), expenseFile5);
                        image5 = MultipartBody.Part.createFormData("image_5", expenseFile5.getName(), body);
                    }

                    ApiClient.getClient().create(ApiService.class).submitExpense(data, image1, image2, image3, image4, image5).enqueue(new Callback<GeneralResponse>() {
                        @Override
                        public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                            // The loading sheet is hidden first in both callbacks, so a success,
                            // failure or error sheet appears over an unblocked screen.
                            loadingSheet.hide();
                            GeneralResponse apiResponse = response.body();
                            if (apiResponse != null) {
                                if (apiResponse.isSuccess()) {

                                    // Success clears every stored trip key so that a later
                                    // proceedAfterResume, on this or a new screen, starts a fresh
                                    // trip.
                                    Preferences.setBooleanPreference(getApplicationContext(), "expense_is_checked_in", false);
                                    Preferences.setBooleanPreference(getApplicationContext(), "expense_is_checked_out", false);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_latitude", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_longitude", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_start_date", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_time", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_in_address", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_latitude", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_longitude", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_date", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_time", null);
                                    Preferences.setStringPreference(getApplicationContext(), "expense_checked_out_address", null);

                                    inputLocation.setText(null);
                                    selectedSiteId = "0";

                                    // Sets the shared flag on ExpenseHolder after a successful
                                    // submit.
                                    ExpenseHolder.isNewExpenseAdded = true;

                                    expenses.clear();
                                    expensesAdapter.notifyDataSetChanged();
                                    // With the list now empty, this hides the items section.
                                    calculateGrandTotal();
                                    expenseFile1 = null;
                                    expenseFile2 = null;
                                    expenseFile3 = null;
                                    expenseFile4 = null;
                                    expenseFile5 = null;
                                    imageCounter = 0;

                                    expenseImage1.setImageBitmap(null);
                                    expenseImage1.setVisibility(View.GONE);
                                    expenseImage2.setImageBitmap(null);
                                    expenseImage2.setVisibility(View.GONE);
                                    expenseImage3.setImageBitmap(null);
                                    expenseImage3.setVisibility(View.GONE);
                                    expenseImage4.setImageBitmap(null);
                                    expenseImage4.setVisibility(View.GONE);
                                    expenseImage5.setImageBitmap(null);
                                    expenseImage5.setVisibility(View.GONE);

                                    textSite.setText(null);

                                    // Runs after the stored flags are cleared, so the screen
                                    // returns to the not-checked-in state.
                                    proceedAfterResume();

                                    SuccessSheet successSheet = new SuccessSheet(AddOutStationExpenseActivity.this);
                                    successSheet.setActionText("OKAY");
                                    successSheet.setSuccessMessage(apiResponse.getMessage());
                                    successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                        @Override
                                        public void onAction(@NonNull BottomSheetDialog successSheet) {
                                            successSheet.dismiss();
                                        }
                                    });
                                    successSheet.show();

                                } else {
                                    // The server's own message is shown and all entered data
                                    // stays, so the user can submit again.
                                    showFailureSheet(apiResponse.getMessage());
                                }
                            } else {
                                showFailureSheet("The server encountered an error");
                            }
                        }

                        @Override
                        public void onFailure(Call<GeneralResponse> call, Throwable throwable) {
                            loadingSheet.hide();
                            showFailureSheet("The server encountered an error");
                        }
                    });

                } else {
                    // Offline, the retry sheet calls onSubmitExpenseClick again once connected,
                    // which repeats the validation before sending.
                    NoInternetSheet noInternetSheet = new NoInternetSheet();
                    noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                        @Override
                        public void onRetry(@NonNull BottomSheetDialog noInternetSheet) {
                            if (Internet.isConnected(getApplicationContext())) {
                                noInternetSheet.dismiss();
                                onSubmitExpenseClick();
                            }
                        }
                    });
                    noInternetSheet.show(this);
                }
            }
        }
    }

    /**
     * Shows the message on a failure sheet whose only action dismisses it; the screen's data is
     * left untouched.
     */
    private void showFailureSheet(String failureMessage) {
        FailureSheet failureSheet = new FailureSheet(AddOutStationExpenseActivity.this);
        failureSheet.setActionText("OKAY");
        failureSheet.setFailureMessage(failureMessage);
        failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
            @Override
            public void onAction(@NonNull BottomSheetDialog failureSheet) {
                failureSheet.dismiss();
            }
        });
        failureSheet.show();
    }
}
