/*
 * Reads a username and password, checks that neither is blank and that there is a connection, then
 * posts them to the login call through the shared Retrofit client. On success the user's fields
 * are written to Preferences, where the dashboard reads them, and the app moves to MainActivity.
 * Otherwise a Notus message shows the server's text or a generic failure. The LoadingSheet is
 * shown while the call runs and is hidden on every outcome.
 */
package com.e.parinsales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.e.parinsales.Model.LoginResponse;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.Notus;
import com.e.parinsales.utils.Preferences;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the username and password with the server, keeps the returned user in the session and
 * moves on to the dashboard.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * These fields are looked up with findViewById in onCreate rather than bound by ButterKnife,
     * and they are null until then.
     */
    AppCompatEditText inputUsername;
    AppCompatEditText inputPassword;
    AppCompatButton buttonLogin;
    Notus notus;
    LoadingSheet loadingSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        inputUsername = (AppCompatEditText) this.findViewById(R.id.input_username);
        inputPassword = (AppCompatEditText) this.findViewById(R.id.input_password);
        buttonLogin = (AppCompatButton) this.findViewById(R.id.button_login);
        notus = new Notus(this);
        loadingSheet = new LoadingSheet(this);

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first one that fails: a blank or
                // whitespace-only username, then the password, then the connection. For example, a
                // username of "  " shows "Enter username" and never touches the network.
                if (inputUsername.getText().toString().trim().isEmpty()) {
                    notus.show("Enter username");
                } else if (inputPassword.getText().toString().trim().isEmpty()) {
                    notus.show("Enter password");
                } else if (Internet.isConnected(getApplicationContext())) {
                    login();
                } else notus.show(getString(R.string.no_internet_title));
            }
        });
    }

    void login() {
        HashMap<String, String> params = new HashMap<>();
        // The values are sent exactly as typed. The trim above only serves the blank check, so
        // surrounding spaces reach the server.
        params.put("username", inputUsername.getText().toString());
        params.put("password", inputPassword.getText().toString());

        loadingSheet.show("Logging in");
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // enqueue runs the call off the main thread, and ApiClient posts the callbacks to the main
        // looper, so they may touch views.
        service.login(params).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                loadingSheet.hide();
                // body() is null for a non-2xx status, and that case falls through to the generic
                // message below.
                LoginResponse loginResponse = response.body();

                if (loginResponse != null) {
                    if (loginResponse.isSuccess()) {
                        // The six keys written here form the session that MainActivity reads and
                        // that its log-out row clears.
                        LoginResponse.User user = loginResponse.getUser();
                        Preferences.setStringPreference(getApplicationContext(), "id", user.getId());
                        Preferences.setStringPreference(getApplicationContext(), "name", user.getName());
                        Preferences.setStringPreference(getApplicationContext(), "type", user.getType());
                        Preferences.setStringPreference(getApplicationContext(), "todayStatus", user.getTodayStatus());
                        Preferences.setStringPreference(getApplicationContext(), "designation", user.getDesignation());
                        Preferences.setStringPreference(getApplicationContext(), "mobile", user.getMobile());

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish takes the login screen off the back stack, so pressing Back on
                        // the dashboard does not return here.
                        finish();
                    } else {
                        notus.show(loginResponse.getMessage());
                    }
                } else {
                    notus.show("Unable to login. Please try again later.");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                loadingSheet.hide();
                // Network errors and conversion failures arrive here. The sheet has to be hidden
                // on this path as well, or it would stay on screen.
                notus.show("Unable to login. Please try again later.");
            }
        });
    }
}
