/*
 * Shows a splash screen with an animated logo and, when a network connection exists, asks the
 * server for the required app version before moving on. getAppVersion sends the request
 * asynchronously. If the reply succeeds and its version parses to 8, it opens LoginActivity and
 * finishes. Any other number brings up a dialog whose OK button closes the splash and opens the
 * app's Play Store page. Every other outcome, including a failed call, shows the same message
 * through Notus and leaves the splash showing. With no connection nothing is requested, so the
 * screen stays up with no message.
 */
package com.e.parinsales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.e.parinsales.Model.VersionResponse;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.Notus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    ImageView logo;
    Animation animFadein;
    Notus notus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo = (ImageView) this.findViewById(R.id.logo);
        notus = new Notus(this);

        // The animation starts before the version check, so the logo keeps playing while the
        // request is pending.
        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.togather);
        logo.startAnimation(animFadein);

        if (Internet.isConnected(getApplicationContext())) {
            getAppVersion();
        }
    }

    void getAppVersion() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        service.getAppVersion().enqueue(new Callback<VersionResponse>() {
            @Override
            public void onResponse(Call<VersionResponse> call, Response<VersionResponse> response) {
                // Retrofit gives a null body for non-2xx responses, which falls through to the
                // final else branch.
                VersionResponse versionResponse = response.body();

                if (versionResponse != null) {
                    if (versionResponse.isSuccess()) {
                        if (versionResponse.getVersion() != null && !versionResponse.getVersion().isEmpty()) {
                            // Integer.parseInt needs a decimal integer string; for example "8"
                            // proceeds to login, while "9" or "7" goes to the update dialog.
                            if (Integer.parseInt(versionResponse.getVersion()) == 8) {
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                try {
                                                    // The splash is finished before the store page
                                                    // opens, so going back from the store does not
                                                    // return here.
                                                    finish();
                                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                                                    SplashActivity.this.startActivity(intent);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                                builder.setMessage("To continuously use this application you must need to update application.")
                                        .setPositiveButton("OK", dialogClickListener).show();
                            }
                        } else {
                            notus.show("Unable to verify application. Please try again later.");
                        }
                    } else {
                        notus.show("Unable to verify application. Please try again later.");
                    }
                } else {
                    notus.show("Unable to verify application. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<VersionResponse> call, Throwable t) {
                // Reached on network or conversion errors, and it shows the same text as a
                // rejected or empty response.
                notus.show("Unable to verify application. Please try again later.");
            }
        });
    }
}
