/*
 * Collects a local expense claim made of a location, an optional site picked from a server list, a
 * date, one or more described amounts and up to five compressed receipt images, and posts it as
 * one multipart request. onCreate resets the shared image state and starts getSites, whose
 * successful response makes initializeSitesDialog build the site dialog; that dialog's search box
 * waits for typing to pause, using a Timer, before calling the search endpoint. Camera and gallery
 * results arrive in onActivityResult, which passes a file path to CompressImageTask; the task
 * fills the slot chosen by imageCounter and shows the thumbnail. Items entered in the bottom sheet
 * go into expenses, which ExpensesAdapter lists and calculateGrandTotal sums. onSubmitExpenseClick
 * validates the form, sends everything and resets the form when the server reports success.
 */
package com.e.parinsales;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.google.gson.Gson;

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
 * imageCounter, the five expenseFile slots and loadingSheet are static, so every instance of this
 * screen shares them with CompressImageTask. onCreate clears the counter and slots and replaces
 * the sheet, so the newest instance decides their starting state.
 */
public class AddLocalExpenseActivity extends AppCompatActivity {
    /**
     * onActivityResult compares against these request codes to tell a camera result from a gallery
     * result; the two values only need to differ.
     */
    private static final int SELECT_PICTURE = 102;
    private static final int REQUEST_TAKE_PHOTO = 101;

    /**
     * Set true only at the end of initializeSitesDialog. handleSiteSelection reopens
     * siteSelectionDialog only while both this flag and isSiteListLoaded are true.
     */
    private boolean isSiteSelectionDialogInitialized;
    /**
     * Cleared at the start of every getSites call and on any failed or empty response, and set
     * true only once the site dialog is built. While it is false, a tap on the site field fetches
     * the list again.
     */
    private boolean isSiteListLoaded = false;
    /**
     * Replaced by a new dialog on every successful getSites. A tap on a site row dismisses it, and
     * handleSiteSelection shows the same dialog again later.
     */
    private AlertDialog siteSelectionDialog;

    /**
     * "0" stands for no chosen site. getSites and a successful submit set it back to "0", and it
     * is sent as site_id, so a claim submitted without a picked site carries "0".
     */
    private String selectedSiteId;
    /**
     * Written by the search TimerTask on the Timer's own thread and read by searchSitesLoader on
     * the main thread, which the handler post moves it to.
     */
    private String searchKeyword;
    private Typeface typeface;
    /**
     * Holds the most recent search timer. onTextChanged cancels it, so only the timer started
     * after the last change is still pending when its delay ends.
     */
    private Timer timer;
    /**
     * The count of attached images. It selects which expenseFile slot and which image view the next
     * image fills, and it returns to 0 when the screen is created and after a successful submit.
     */
    private static int imageCounter;
    /**
     * Sum of all item amounts, recomputed by calculateGrandTotal while the list is non-empty,
     * shown with a rupee sign and sent as grand_total.
     */
    private int grandTotal;

    /**
     * The five attachments are static so CompressImageTask, a static nested class, can fill them.
     * Each new screen starts with them empty, and a successful submit clears them.
     */
    private static File expenseFile1;
    private static File expenseFile2;
    private static File expenseFile3;
    private static File expenseFile4;
    private static File expenseFile5;

    /**
     * Holds "file:" plus the absolute path of the file the camera app is asked to write into.
     * onSaveInstanceState and onCreate carry it across a recreated screen.
     */
    private String mCurrentPhotoPath;
    /**
     * ExpensesAdapter reads this list directly, with no copy of its own. Each add or remove is
     * followed by an adapter notification and a call to calculateGrandTotal, so the rows and the
     * total match the list.
     */
    private List<Expense> expenses;
    private Notus notus;
    /**
     * Static so CompressImageTask, which has no reference to the activity's fields, can show and
     * hide it. It is reassigned in every onCreate.
     */
    private static LoadingSheet loadingSheet;
    private ExpensesAdapter expensesAdapter;
    /**
     * Holds the add-item sheet only while it is open; its dismiss listener sets it back to null.
     */
    private BottomSheetDialog addExpenseItemSheet;

    /**
     * ButterKnife.bind in onCreate fills all the bound views, so none of them may be used before
     * that call.
     */
    @BindView(R.id.input_location) AppCompatEditText inputLocation;
    @BindView(R.id.text_date) AppCompatTextView textExpenseDate;
    @BindView(R.id.text_grand_total) AppCompatTextView textGrandTotal;
    @BindView(R.id.image_site_drop_down) AppCompatImageView imageSiteDropDown;
    @BindView(R.id.image_expense_1) AppCompatImageView expenseImage1;
    @BindView(R.id.image_expense_2) AppCompatImageView expenseImage2;
    @BindView(R.id.image_expense_3) AppCompatImageView expenseImage3;
    @BindView(R.id.image_expense_4) AppCompatImageView expenseImage4;
    @BindView(R.id.image_expense_5) AppCompatImageView expenseImage5;
    @BindView(R.id.progress_bar_state) ProgressBar progressBarSite;
    @BindView(R.id.text_site) AppCompatTextView textSite;
    @BindView(R.id.expenses_recycler_view) RecyclerView expensesRecyclerView;
    @BindView(R.id.card_expense_detail) CardView cardExpenseDetail;
    @BindView(R.id.card_submit_expense) CardView cardSubmitExpense;

    /**
     * The order of steps matters: the layout must be set and bound before any view is used, and
     * the shared image state must be reset before an image can be picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_local_expense);
        ButterKnife.bind(this);

        notus = new Notus(this);
        expenses = new ArrayList<>();
        // The counter and slots are static and outlive a destroyed screen. This reset runs on
        // every creation, including a recreation with saved state, so images attached before the
        // recreation are not kept while mCurrentPhotoPath is.
        imageCounter = 0;
        expenseFile1 = expenseFile2 = expenseFile3 = expenseFile4 = expenseFile5 = null;
        // Restores the camera file path, so a photo taken while the system recreated this screen
        // can still be found in onActivityResult.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("photoPath");
        selectedSiteId = "0";

        expensesAdapter = new ExpensesAdapter();
        // With nested scrolling off, the expense list does not scroll on its own and moves with
        // the layout around it.
        expensesRecyclerView.setNestedScrollingEnabled(false);
        expensesRecyclerView.setAdapter(expensesAdapter);

        // With a connection the sites load at once. Without one, a retry sheet appears; its retry
        // button only closes the sheet and loads the sites once a connection is found, so a tap
        // while still offline leaves the sheet open.
        if (Internet.isConnected(getApplicationContext())) {
            getSites();
        } else {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog bottomSheetDialog) {
                    if (Internet.isConnected(getApplicationContext())) {
                        bottomSheetDialog.dismiss();
                        getSites();
                    }
                }
            });
            noInternetSheet.show(this);
        }

        loadingSheet = new LoadingSheet(this);
    }

    /** Keeps the camera file's path for a screen that is recreated while the camera app is open. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", mCurrentPhotoPath);
    }

    public void onBackClick() {
        onBackPressed();
    }

    /**
     * The count is checked before the permission, so a sixth image is refused without any prompt.
     * imageCounter runs from 0 to 5, and any value below 5 leaves a free slot. Without write
     * permission the explanation sheet is shown, and addExpenseImage runs later from
     * onRequestPermissionsResult once the permission is granted.
     */
    void onAddExpenseImageClick() {
        if (imageCounter < 5) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // REQUEST THE PERMISSION IF NOT ALREADY GRANTED
                askForStoragePermission();
            } else addExpenseImage();
        } else {
            notus.show("Maximum 5 images are allowed");
        }
    }

    /* REQUEST STORAGE PERMISSION FOR ANDROID 6 AND ABOVE */
    public void askForStoragePermission() {
        // The sheet explains the request first. Only its action button opens the system dialog,
        // and only on Android 6 and later, where runtime permissions exist.
        PermissionSheet permissionSheet = new PermissionSheet(this);
        permissionSheet.setPermissionMessage("Allow this app to access your storage in order to store and access pictures on your phone and its SD card. Kindly grant this storage permission in next dialog.");
        permissionSheet.setOnActionListener(new PermissionSheet.OnActionListener() {
            @Override
            public void onAction(BottomSheetDialog bottomSheetDialog) {
                bottomSheetDialog.dismiss();
                //REQUEST THE PERMISSION
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
        });

        permissionSheet.show();
    }

    private void addExpenseImage() {
        // The position of each entry in imageSources is what the click listener receives, so index
        // 0 starts the camera and any other index opens the gallery.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Expense Image");
        String[] imageSources = {"Camera", "Gallery"};
        builder.setItems(imageSources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) dispatchTakePictureIntent();
                else dispatchSelectPictureIntent();
            }
        });
        builder.create().show();
    }

    /// Dispatches an Intent to take a photo using a third-party camera application
    private void dispatchTakePictureIntent() {
        // The check for a camera activity runs before the file is created, so no empty file is
        // left behind when no app can take the photo.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile;
            try {
                // createImageFile also stores the path in mCurrentPhotoPath. If it fails, the
                // method returns without a message and the camera is not started.
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File..
                return;
            }
            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(this, "com.e.parinsales.provider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The photo is written to the given file and not returned in the result Intent, which
            // is why onActivityResult reads mCurrentPhotoPath instead of data.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        }
    }

    /// HANDLE RESULT OF THE PERMISSION GRANTED BY THE USER
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A single permission was requested, so only the first result matters. An empty result
        // array, which Android sends when the request is interrupted, is ignored.
        if (requestCode == 200 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                addExpenseImage();
            else {
                if (notus != null) notus.show("Permission denied");
            }
        }
    }

    /// A callback method which is called once an Intent has a response
    @Override
    @SuppressWarnings("IfCanBeSwitch")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // imageCounter picks the view that CompressImageTask will fill. For example, with two
        // images already attached it is 2, so expenseImage3 is passed, and the task later stores
        // the file in expenseFile3. If the counter is 5, no branch matches and the photo is not
        // used.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            try {
                // mCurrentPhotoPath holds a "file:" URI, so getPath() returns the plain file path.
                // It is saved with the instance state, so it survives a recreated activity.
                Uri myUri = Uri.parse(mCurrentPhotoPath);
                String path = myUri.getPath();
                if (imageCounter == 0) new CompressImageTask(expenseImage1, this).execute(path);
                else if (imageCounter == 1) new CompressImageTask(expenseImage2, this).execute(path);
                else if (imageCounter == 2) new CompressImageTask(expenseImage3, this).execute(path);
                else if (imageCounter == 3) new CompressImageTask(expenseImage4, this).execute(path);
                else if (imageCounter == 4) new CompressImageTask(expenseImage5, this).execute(path);
            } catch (Exception exception) {
                // Any exception from parsing the path or starting the task is shown to the user as
                // its message.
                notus.show(exception.getMessage());
            }
        } else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
            // For a gallery result, the returned Intent carries a content URI, which is turned
            // into a file path in one of two ways.
            Uri selectedImageUri = data.getData();
            if (selectedImageUri != null) {
                // A URI that starts with this fixed prefix is read as a stream, decoded and saved
                // again as a local JPEG by saveBitmap, so the task gets a real file path. Any
                // other URI is resolved to a path through the media store query in getPathFromURI.
                if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                    try {
                        InputStream is = getContentResolver().openInputStream(selectedImageUri);
                        if (is != null) {
                            Bitmap pictureBitmap = BitmapFactory.decodeStream(is);    // Get the Image from data
                            is.close();
                            if (pictureBitmap != null) {
                                // saveBitmap is called only inside the branch that matches, so
                                // exactly one copy of the image is written to storage.
                                if (imageCounter == 0)
                                    new CompressImageTask(expenseImage1, this).execute(saveBitmap(pictureBitmap));
                                else if (imageCounter == 1)
                                    new CompressImageTask(expenseImage2, this).execute(saveBitmap(pictureBitmap));
                                else if (imageCounter == 2)
                                    new CompressImageTask(expenseImage3, this).execute(saveBitmap(pictureBitmap));
                                else if (imageCounter == 3)
                                    new CompressImageTask(expenseImage4, this).execute(saveBitmap(pictureBitmap));
                                else if (imageCounter == 4)
                                    new CompressImageTask(expenseImage5, this).execute(saveBitmap(pictureBitmap));
                            }
                        }
                    } catch (IOException e) {
                        // A read failure is only printed, so no image is attached and the user
                        // sees no message.
                        e.printStackTrace();
                    }
                } else {
                    // getPathFromURI returns null when the media store has no row for the URI.
                    // CompressImageTask then returns null from doInBackground, and onPostExecute
                    // attaches nothing.
                    String selectedImagePath = getPathFromURI(selectedImageUri);
                    if (imageCounter == 0) new CompressImageTask(expenseImage1, this).execute(selectedImagePath);
                    else if (imageCounter == 1) new CompressImageTask(expenseImage2, this).execute(selectedImagePath);
                    else if (imageCounter == 2) new CompressImageTask(expenseImage3, this).execute(selectedImagePath);
                    else if (imageCounter == 3) new CompressImageTask(expenseImage4, this).execute(selectedImagePath);
                    else if (imageCounter == 4) new CompressImageTask(expenseImage5, this).execute(selectedImagePath);
                }
            }
        }
    }

    // Resolve a content URI to its file path on the device
    public String getPathFromURI(Uri contentUri) {
        // Asks only for the DATA column, which holds a media row's file path. The result stays
        // null when the query gives no cursor or no rows, and the cursor is closed whenever one
        // was returned.
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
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

    /// Dispatches an Intent to pick an image from the gallery
    private void dispatchSelectPictureIntent() {
        // The chosen image returns to onActivityResult under SELECT_PICTURE, with its content URI
        // in the result Intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    /*
     * CREATE A UNIQUELY NAMED IMAGE FILE IN THE PUBLIC DCIM/CAMERA DIRECTORY
     * FOR THE DEVICE'S CAMERA APP TO WRITE THE PHOTO INTO
     */
    private File createImageFile() throws IOException {
        // If mkdirs fails, a message is shown but the method carries on. createTempFile then
        // throws IOException for the missing directory, and dispatchTakePictureIntent catches it
        // and stops.
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!root.exists()) {
            if (!root.mkdirs()) {
                notus.show("Failed to create directory");
            }
        }
        /* CREATE A TIMESTAMP AND USE IT TO CREATE A UNIQUE NAME FOR THIS IMAGE TO STORE THIS IMAGE */
        Calendar calendar = Calendar.getInstance();
        // The timestamp only goes down to seconds. createTempFile adds its own random digits
        // between the prefix and the ".jpg" suffix, so two photos taken within one second still
        // get different names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String timeStamp = simpleDateFormat.format(calendar.getTime());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File imageFile = File.createTempFile(imageFileName, ".jpg", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
        mCurrentPhotoPath = "file:" + imageFile.getAbsolutePath(); // Read back in onActivityResult
        return imageFile;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a fixed subfolder of the public Pictures
     * directory, naming it "IMG_" plus the current time in milliseconds. The same path is returned
     * whether or not the write worked; errors are only printed.
     */
    private String saveBitmap(@NonNull Bitmap finalBitmap) {
        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Parin Co/Images/Originals");
        try {
            // The result of mkdirs is not checked. If the directory is missing, the
            // FileOutputStream below fails with FileNotFoundException, which is caught and
            // printed.
            if (!root.exists()) root.mkdirs();
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Parin Co/Images/Originals";
        File myFile = new File(path, "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // try-with-resources closes the stream after the flush, on success and on failure alike.
        try (OutputStream out = new FileOutputStream(myFile)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return myFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myFile.getAbsolutePath();
    }

    /**
     * The site text and the drop-down icon both open the same site selection.
     */
    @OnClick(R.id.text_site)
    public void onSite() {
        handleSiteSelection();
    }

    @OnClick(R.id.image_site_drop_down)
    public void onSiteDropDown() {
        handleSiteSelection();
    }

    /**
     * The dialog built earlier is reused only when the list is loaded and the dialog exists.
     * Otherwise getSites runs again, which also clears any site already chosen.
     */
    public void handleSiteSelection() {
        if (!isSiteListLoaded)
            getSites();
        else {
            if (isSiteSelectionDialogInitialized)
                siteSelectionDialog.show();
            else
                getSites();
        }
    }

    /**
     * The picker opens on today's date and rejects later dates.
     */
    @OnClick(R.id.text_date)
    public void onDateSelection() {
        // THE CURRENT DATE IS THE INITIAL AND THE LATEST SELECTABLE DATE
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int chosenYear, int chosenMonth, int chosenDay) {
                // For example, picking day 5 of the third month gives chosenMonth 2, so monthS is
                // "3" and becomes "03", dayS becomes "05", and the text reads "05-03-" followed by
                // the four-digit year.
                String monthS = String.valueOf(chosenMonth + 1); // JANUARY is 0, FEBRUARY is 1,...
                String dayS = String.valueOf(chosenDay);
                if (monthS.length() == 1) monthS = "0".concat(monthS);
                if (dayS.length() == 1) dayS = "0".concat(dayS);
                String expenseDate = dayS.concat("-").concat(monthS).concat("-").concat(String.valueOf(chosenYear));
                textExpenseDate.setText(expenseDate);
            }
        }, year, month, day);
        // currentDate keeps the present time of day. One second before now is still today except
        // in the first second after midnight, so today stays the latest day that can be picked.
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Clears the current choice and shows the spinner at once, then posts the request to run 800
     * ms later on the main thread. A non-empty successful response builds the dialog and shows the
     * edit icon. Every other outcome shows the info icon and leaves isSiteListLoaded false, so the
     * next tap on the site field tries again.
     */
    private void getSites() {
        isSiteListLoaded = false;
        selectedSiteId = "0";
        textSite.setText(null);
        imageSiteDropDown.setVisibility(View.INVISIBLE);
        progressBarSite.setVisibility(View.VISIBLE);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new ApiService is created from ApiClient's client for each request.
                ApiService apiService = ApiClient.getClient().create(ApiService.class);
                apiService.getGeneralSites().enqueue(new Callback<SitesResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<SitesResponse> call, @NonNull Response<SitesResponse> response) {
                        progressBarSite.setVisibility(View.INVISIBLE);
                        SitesResponse sitesResponse = response.body();
                        if (sitesResponse != null) {
                            if (sitesResponse.isSuccess()) {
                                // A successful response with a missing or empty site list is
                                // handled the same way as a failure.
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
                    public void onFailure(@NonNull Call<SitesResponse> call, @NonNull Throwable throwable) {
                        // A network failure shows no message; only the info icon tells the user
                        // that loading failed.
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
     * A new dialog is built on every successful load, replacing the one held in
     * siteSelectionDialog.
     */
    @SuppressLint("InflateParams")
    private void initializeSitesDialog(List<SitesResponse.Site> sites) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // With a root and no attach flag, inflate adds the layout to the new FrameLayout and
        // returns the FrameLayout, so alertDialogView wraps the layout and the lookups below
        // search inside it.
        View alertDialogView = LayoutInflater.from(this)
                .inflate(R.layout.layout_site_dialog, new FrameLayout(this));
        alertDialogBuilder.setView(alertDialogView);
        siteSelectionDialog = alertDialogBuilder.create();
        // The transparent window background lets the layout's own shape show. The input mode keeps
        // the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears.
        if (siteSelectionDialog.getWindow() != null) {
            siteSelectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            siteSelectionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        final AppCompatTextView textNoResult = alertDialogView.findViewById(R.id.text_no_result_found);
        // typeface is never assigned, so null is passed here.
        textNoResult.setTypeface(typeface);
        final EditText inputSearch = alertDialogView.findViewById(R.id.input_search);
        inputSearch.setTypeface(typeface);
        final AppCompatImageView imageSearch = alertDialogView.findViewById(R.id.image_search);
        final ProgressBar progressBarSearch = alertDialogView.findViewById(R.id.progress_bar_search);
        final RecyclerView sitesRecyclerView = alertDialogView.findViewById(R.id.recycler_view);
        sitesRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The first adapter shows the list from getSites. Each search installs a new adapter
        // instead of changing this one.
        SitesAdapter sitesAdapter = new SitesAdapter(sites);
        sitesRecyclerView.setAdapter(sitesAdapter);

        // The TimerTask runs on the Timer's thread, so it posts to this main-looper handler,
        // because views may only be changed on the main thread.
        final Handler handlerSearch = new Handler(Looper.getMainLooper());
        final Runnable searchSitesLoader = new Runnable() {
            @Override
            public void run() {
                // The search is skipped once the activity is finishing. When offline, nothing
                // happens and the current results stay on screen.
                if (!AddLocalExpenseActivity.this.isFinishing()) {
                    if (Internet.isConnected(getApplicationContext())) {
                        textNoResult.setVisibility(View.GONE);
                        imageSearch.setVisibility(View.INVISIBLE);
                        progressBarSearch.setVisibility(View.VISIBLE);
                        // searchKeyword is read when the request starts, so it is the value
                        // written by the most recent timer that fired.
                        ApiClient.getClient().create(ApiService.class).searchGeneralSites(searchKeyword)
                                .enqueue(new Callback<SitesResponse>() {
                                    @Override
                                    public void onResponse(@NonNull Call<SitesResponse> call, @NonNull Response<SitesResponse> response) {
                                        progressBarSearch.setVisibility(View.INVISIBLE);
                                        imageSearch.setVisibility(View.VISIBLE);
                                        SitesResponse sitesResponse = response.body();
                                        if (sitesResponse != null) {
                                            if (sitesResponse.isSuccess()) {
                                                // An empty result, a server failure and a null body
                                                // all hide the list and show the no-result text.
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
                                    public void onFailure(@NonNull Call<SitesResponse> call, @NonNull Throwable throwable) {
                                        // A network failure on a search has the same effect on
                                        // screen as a search that found nothing.
                                        progressBarSearch.setVisibility(View.INVISIBLE);
                                        imageSearch.setVisibility(View.VISIBLE);
                                        textNoResult.setVisibility(View.VISIBLE);
                                        sitesRecyclerView.setVisibility(View.GONE);
                                    }
                                });
                    }
                }
            }
        };

        // Every change cancels the pending timer in onTextChanged and starts a new one in
        // afterTextChanged, so a search runs only after 600 ms pass with no further change. For
        // example, typing "a" then "b" quickly cancels the timer for "a" and sends one search for
        // "ab" 600 ms after the "b". Clearing the box also sends a search, with an empty keyword.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) timer.cancel();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // The text is read here, on the main thread, while the user may still be typing.
                final String keyword = editable.toString();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer's thread, so the request is posted to the
                        // main-thread handler instead of being started here.
                        searchKeyword = keyword;
                        handlerSearch.post(searchSitesLoader);
                    }
                }, 600);
            }

        };
        inputSearch.removeTextChangedListener(textWatcher);
        inputSearch.addTextChangedListener(textWatcher);
        inputSearch.setEnabled(true);

        // Both flags are set only after the dialog is fully built, so handleSiteSelection never
        // shows a dialog that is only partly set up.
        isSiteSelectionDialogInitialized = true;
        isSiteListLoaded = true;
    }

    /**
     * Changes the input mode of the activity's own window, not the dialog's. It is called just
     * before the site dialog is dismissed, so the keyboard stays hidden when the form gets focus
     * back.
     */
    private void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * A date must be chosen first because each item copies the form's date into its own date
     * field. Changing the form's date later does not change items already added.
     */
    @SuppressLint("InflateParams")
    @OnClick(R.id.text_add_expense_item)
    void onAddExpenseItemClick() {
        if (!textExpenseDate.getText().toString().trim().isEmpty()) {
            addExpenseItemSheet = new BottomSheetDialog(this);
            View addExpenseItemSheetView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_add_expense_item, new FrameLayout(this));
            addExpenseItemSheet.setContentView(addExpenseItemSheetView);
            // design_bottom_sheet is the support library's id for the sheet's container. Making
            // its background transparent lets the inflated layout's own background show.
            if (addExpenseItemSheet.getWindow() != null)
                addExpenseItemSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                        .setBackgroundResource(android.R.color.transparent);
            final AppCompatEditText inputDescription = addExpenseItemSheetView.findViewById(R.id.input_description);
            final AppCompatEditText inputAmount = addExpenseItemSheetView.findViewById(R.id.input_amount);
            final AppCompatTextView textDate = addExpenseItemSheetView.findViewById(R.id.text_date);
            textDate.setText(textExpenseDate.getText().toString());
            AppCompatButton buttonAddExpense = addExpenseItemSheetView.findViewById(R.id.button_add_expense);
            buttonAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Description and amount are only checked for empty text. An amount that is
                    // not a whole number within the int range counts as 0, an invalid amount.
                    int amount;
                    try {
                        amount = Integer.parseInt(inputAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                    // Checks run in this order: empty description, empty amount, then an amount
                    // that parsed to 0. For example, "abc" fails to parse and becomes 0, and so
                    // does "00", and both show "Enter valid amount".
                    if (inputDescription.getText() != null && inputDescription.getText().toString().trim().isEmpty()) {
                        notus.show("Enter description");
                    } else if (inputAmount.getText() != null && inputAmount.getText().toString().trim().isEmpty()) {
                        notus.show("Enter amount");
                    } else if (inputAmount.getText() != null && amount == 0) {
                        notus.show("Enter valid amount");
                    } else {
                        Expense expense = new Expense();
                        expense.setDescription(inputDescription.getText().toString());
                        // The amount is stored as the text that was typed. That text has just
                        // parsed without error, so calculateGrandTotal can parse it again safely.
                        expense.setAmount(inputAmount.getText().toString());
                        expense.setDate(textDate.getText().toString());

                        expenses.add(expense);
                        // Rebinding every row reapplies the rule that hides the divider on the
                        // last row, which moves to the new item.
                        expensesAdapter.notifyDataSetChanged();

                        addExpenseItemSheet.dismiss();

                        // The item section is shown once an item exists; calculateGrandTotal hides
                        // it again when the list becomes empty.
                        findViewById(R.id.layout_expense_items).setVisibility(View.VISIBLE);

                        calculateGrandTotal();
                    }
                }
            });

            addExpenseItemSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The sheet can be closed by the add button, a swipe or a tap outside, and
                    // each of these clears the field.
                    addExpenseItemSheet = null;
                }
            });
            addExpenseItemSheet.show();
        } else notus.show("Select expense date");
    }

    /**
     * Sums from scratch on every call. For example, items "120" and "80" give 200, shown as
     * "₹200". When the list is empty, it only hides the item section and leaves grandTotal and the
     * total text as they were.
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
     * The checks run in this order: location, date, at least one item. The site and the images are
     * optional. A retry from the no-internet sheet runs this whole method again, checks included.
     */
    @OnClick(R.id.button_submit_expense)
    void onSubmitExpenseClick() {
        if (inputLocation.getText() != null && inputLocation.getText().toString().trim().isEmpty()) {
            notus.show("Enter location/area/city");
        } else if (textExpenseDate.getText() != null && textExpenseDate.getText().toString().trim().isEmpty()) {
            notus.show("Select expense date");
        } else if (expenses.size() == 0) {
            notus.show("At least one expense is necessary");
        } else {
            if (Internet.isConnected(getApplicationContext())) {
                loadingSheet.show("Submitting local expense");

                HashMap<String, RequestBody> expenseDetail = new HashMap<>();
                // Every text field is sent as a text/plain part. The user id is read from the
                // preference stored under "id".
                expenseDetail.put("user_id", RequestBody.create(MediaType.parse("text/plain"), Preferences.getStringPreference(getApplicationContext(), "id")));
                expenseDetail.put("location", RequestBody.create(MediaType.parse("text/plain"), inputLocation.getText().toString()));
                expenseDetail.put("site_id", RequestBody.create(MediaType.parse("text/plain"), selectedSiteId));
                expenseDetail.put("type", RequestBody.create(MediaType.parse("text/plain"), "0"));
                // Gson turns the item list into a JSON array of Expense objects, each with its own
                // description, amount and date.
                expenseDetail.put("expense_item", RequestBody.create(MediaType.parse("text/plain"), new Gson().toJson(expenses)));
                // Every add and every remove calls calculateGrandTotal, and the list is not empty
                // at this point, so this value matches the items being sent.
                expenseDetail.put("grand_total", RequestBody.create(MediaType.parse("text/plain"), String.valueOf(grandTotal)));
                expenseDetail.put("expense_date", RequestBody.create(MediaType.parse("text/plain"), textExpenseDate.getText().toString()));

                RequestBody requestImageFile;
                MultipartBody.Part expensePart1, expensePart2, expensePart3, expensePart4, expensePart5;
                ApiService apiService;
                // Slots fill in order from the first, so the filled ones always form a run image_1
                // to image_k, and null is passed for each slot after them.
                if (expenseFile1 != null) {
                    requestImageFile = RequestBody.create(MediaType.parse("*/*"), expenseFile1);
                    expensePart1 = MultipartBody.Part.createFormData("image_1", expenseFile1.getName(), requestImageFile);
                } else expensePart1 = null;
                if (expenseFile2 != null) {
                    requestImageFile = RequestBody.create(MediaType.parse("*/*"), expenseFile2);
                    expensePart2 = MultipartBody.Part.createFormData("image_2", expenseFile2.getName(), requestImageFile);
                } else expensePart2 = null;
                if (expenseFile3 != null) {
                    requestImageFile = RequestBody.create(MediaType.parse("*/*"), expenseFile3);
                    expensePart3 = MultipartBody.Part.createFormData("image_3", expenseFile3.getName(), requestImageFile);
                } else expensePart3 = null;
                if (expenseFile4 != null) {
                    requestImageFile = RequestBody.create(MediaType.parse("*/*"), expenseFile4);
                    expensePart4 = MultipartBody.Part.createFormData("image_4", expenseFile4.getName(), requestImageFile);
                } else expensePart4 = null;
                if (expenseFile5 != null) {
                    requestImageFile = RequestBody.create(MediaType.parse("*/*"), expenseFile5);
                    expensePart5 = MultipartBody.Part.createFormData("image_5", expenseFile5.getName(), requestImageFile);
                } else expensePart5 = null;
                apiService = ApiClient.getClient().create(ApiService.class);
                apiService.submitExpense(expenseDetail, expensePart1, expensePart2, expensePart3, expensePart4, expensePart5)
                        .enqueue(new Callback<GeneralResponse>() {
                            @Override
                            public void onResponse(@NonNull Call<GeneralResponse> call, @NonNull Response<GeneralResponse> response) {
                                // The loading sheet is hidden before the response is read, so it
                                // closes whatever the outcome.
                                loadingSheet.hide();
                                GeneralResponse generalResponse = response.body();
                                if (generalResponse != null) {
                                    // On success the whole form is reset: location, site, items,
                                    // images, date and the image counter. The empty list makes
                                    // calculateGrandTotal hide the item section.
                                    if (generalResponse.isSuccess()) {
                                        inputLocation.setText(null);
                                        selectedSiteId = "0";
                                        // A static flag on ExpenseHolder, set only here and only
                                        // after a successful submit.
                                        ExpenseHolder.isNewExpenseAdded = true;
                                        expenses.clear();
                                        expensesAdapter.notifyDataSetChanged();
                                        calculateGrandTotal();

                                        //RESET IMAGES
                                        expenseFile1 = null;
                                        expenseFile2 = null;
                                        expenseFile3 = null;
                                        expenseFile4 = null;
                                        expenseFile5 = null;
                                        // With the counter back at 0, the next image goes into
                                        // expenseFile1 and expenseImage1.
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
                                        textExpenseDate.setText(null);

                                        SuccessSheet successSheet = new SuccessSheet(AddLocalExpenseActivity.this);
                                        successSheet.setActionText("OKAY");
                                        successSheet.setSuccessMessage(generalResponse.getMessage());
                                        successSheet.setOnActionListener(new SuccessSheet.OnActionListener() {
                                            @Override
                                            public void onAction(BottomSheetDialog bottomSheetDialog) {
                                                bottomSheetDialog.dismiss();
                                            }
                                        });
                                        successSheet.show();
                                    } else showFailureSheet(generalResponse.getMessage());
                                } else showFailureSheet("The server encountered an error");
                            }

                            @Override
                            public void onFailure(@NonNull Call<GeneralResponse> call, @NonNull Throwable throwable) {
                                // On a network failure the form is left as it is, so the user can
                                // submit again without entering anything twice.
                                loadingSheet.hide();
                                showFailureSheet("The server encountered an error");
                            }
                        });
            } else {
                // When offline, retry sends the claim again only after a connection is found;
                // until then the sheet stays open.
                NoInternetSheet noInternetSheet = new NoInternetSheet();
                noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                    @Override
                    public void onRetry(BottomSheetDialog bottomSheetDialog) {
                        if (Internet.isConnected(getApplicationContext())) {
                            bottomSheetDialog.dismiss();
                            onSubmitExpenseClick();
                        }
                    }
                });
                noInternetSheet.show(this);
            }
        }
    }

    /**
     * Shows the given message in a failure sheet whose OKAY button only closes it.
     */
    private void showFailureSheet(String message) {
        FailureSheet failureSheet = new FailureSheet(AddLocalExpenseActivity.this);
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

    /**
     * Static, so it reaches the view and the activity only through weak references, and it uses
     * the static loadingSheet, imageCounter and file slots. onPreExecute shows the loading sheet,
     * doInBackground compresses the image off the main thread and returns the path of the result,
     * and onPostExecute stores that file and shows it on the main thread.
     */
    private static class CompressImageTask extends AsyncTask<String, Void, String> {
        WeakReference<AppCompatImageView> capturedImage;
        WeakReference<AppCompatActivity> appCompatActivity;

        CompressImageTask(AppCompatImageView expenseImage, AppCompatActivity appCompatActivity) {
            this.capturedImage = new WeakReference<>(expenseImage);
            this.appCompatActivity = new WeakReference<>(appCompatActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSheet.show("Processing image");
        }

        @Override
        protected String doInBackground(String... params) {
            // A null path, for example from getPathFromURI, skips compression and makes
            // onPostExecute attach nothing.
            if (params.length == 0 || params[0] == null) return null;
            return ImageCompressor.compress(params[0]);
        }

        @Override
        protected void onPostExecute(final String path) {
            super.onPostExecute(path);
            // An image with no file path, or one the compressor could not write, is not attached.
            if (path == null) {
                loadingSheet.hide();
                return;
            }
            // Decodes the compressed file for the thumbnail. decodeFile returns null for a file it
            // cannot read, and the view then stays blank.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // The slot is chosen by imageCounter when the task finishes, while the view was chosen
            // when it started. For example, with the counter at 1 the file goes to expenseFile2
            // and the counter becomes 2.
            if (imageCounter == 0) {
                expenseFile1 = new File(path);
                imageCounter = imageCounter + 1;
            } else if (imageCounter == 1) {
                expenseFile2 = new File(path);
                imageCounter = imageCounter + 1;
            } else if (imageCounter == 2) {
                expenseFile3 = new File(path);
                imageCounter = imageCounter + 1;
            } else if (imageCounter == 3) {
                expenseFile4 = new File(path);
                imageCounter = imageCounter + 1;
            } else if (imageCounter == 4) {
                expenseFile5 = new File(path);
                imageCounter = imageCounter + 1;
            }
            // Tapping the thumbnail opens FullScreenImageActivity with the compressed file's path
            // and the type "path".
            capturedImage.get().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent fullScreenImage = new Intent(appCompatActivity.get(), FullScreenImageActivity.class);
                    fullScreenImage.putExtra("imageUrl", path);
                    fullScreenImage.putExtra("type", "path");
                    appCompatActivity.get().startActivity(fullScreenImage);
                }
            });
            capturedImage.get().setImageBitmap(bitmap);
            capturedImage.get().setVisibility(View.VISIBLE);
            loadingSheet.hide();
        }
    }

    /**
     * An inner class, so it reads the activity's expenses list directly and keeps no copy of it.
     */
    private class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ExpenseViewHolder> {

        @Override
        public int getItemCount() {
            return expenses.size();
        }

        @NonNull
        @Override
        public ExpenseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ExpenseViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.expense_item_container, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ExpenseViewHolder expenseViewHolder, int i) {
            // The row reads the date, a bar and the amount, for example "05-03-yyyy | ₹120".
            expenseViewHolder.textDateAmount.setText(
                    expenses.get(expenseViewHolder.getAdapterPosition()).getDate()
                            .concat(" | ₹").concat(expenses.get(expenseViewHolder.getAdapterPosition()).getAmount()));
            expenseViewHolder.textDescription.setText(expenses.get(expenseViewHolder.getAdapterPosition()).getDescription());
            expenseViewHolder.textAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read once, before the removal: afterwards the holder reports
                    // no position.
                    int removed = expenseViewHolder.getAdapterPosition();
                    expenses.remove(removed);
                    notifyItemRemoved(removed);
                    // Rebinds the rows from the removed position onward, so their remove buttons
                    // and the last-row divider match the shorter list.
                    notifyItemRangeChanged(removed, expenses.size());
                    calculateGrandTotal();
                }
            });
            // Uses the bind position to hide the divider on the last row only.
            if (i == expenses.size() - 1) expenseViewHolder.expenseDivider.setVisibility(View.INVISIBLE);
            else expenseViewHolder.expenseDivider.setVisibility(View.VISIBLE);
        }

        class ExpenseViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textDateAmount, textDescription, textAction;
            View expenseDivider;

            ExpenseViewHolder(@NonNull View itemView) {
                super(itemView);
                textDateAmount = itemView.findViewById(R.id.text_date_amount);
                textDescription = itemView.findViewById(R.id.text_description);
                textAction = itemView.findViewById(R.id.text_action);
                // Adds underlining to the paint flags already set, so the other text flags stay as
                // they were.
                textAction.setPaintFlags(textAction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                expenseDivider = itemView.findViewById(R.id.expense_divider);
            }
        }
    }

    /* BIND SITES TO INSERT INTO RECYCLERVIEW */
    private class SitesAdapter extends RecyclerView.Adapter<SitesAdapter.SiteViewHolder> {

        /**
         * Holds the list it was given; each search result gets a new adapter rather than changing
         * this list.
         */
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
        public SiteViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SiteViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.site_selection_item_container, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final SiteViewHolder siteViewHolder, int i) {
            // A null or blank name, landmark or address is shown as "N/A", and the landmark is
            // always shown after "Landmark: ".
            if (sites.get(siteViewHolder.getAdapterPosition()).getName() != null
                    && !sites.get(siteViewHolder.getAdapterPosition()).getName().trim().isEmpty())
                siteViewHolder.textSiteName.setText(sites.get(siteViewHolder.getAdapterPosition()).getName());
            else siteViewHolder.textSiteName.setText("N/A");
            if (sites.get(siteViewHolder.getAdapterPosition()).getLandmark() != null
                    && !sites.get(siteViewHolder.getAdapterPosition()).getLandmark().trim().isEmpty())
                siteViewHolder.textLandmark.setText(String.format("Landmark: %s",
                        sites.get(siteViewHolder.getAdapterPosition()).getLandmark()));
            else siteViewHolder.textLandmark.setText(String.format("Landmark: %s", "N/A"));
            if (sites.get(siteViewHolder.getAdapterPosition()).getAddress() != null
                    && !sites.get(siteViewHolder.getAdapterPosition()).getAddress().trim().isEmpty())
                siteViewHolder.textAddress.setText(sites.get(siteViewHolder.getAdapterPosition()).getAddress());
            else siteViewHolder.textAddress.setText("N/A");
            // A tap hides the keyboard, shows the site's name, stores its id for submission and
            // closes the dialog. The dialog is kept, so handleSiteSelection can open it again.
            siteViewHolder.layoutSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard();
                    textSite.setText(sites.get(siteViewHolder.getAdapterPosition()).getName());
                    selectedSiteId = sites.get(siteViewHolder.getAdapterPosition()).getId();
                    siteSelectionDialog.dismiss();
                }
            });
        }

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
}
