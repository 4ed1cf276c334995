/*
 * Signs the user in with a mobile number and password. The click listener checks both fields, then
 * posts them through LoginService while the progress view covers the form. On success it stores
 * the returned token, currency symbol and name in Preferences and moves to the diary list.
 * Otherwise it toasts either the parsed server error or the failure message. A link opens
 * registration.
 */
package com.melberio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiresponsemodel.SignInResponse;
import com.melberio.apiresponsemodel.Token;
import com.melberio.apiservice.LoginService;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText mobileNo;
    private EditText password;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mobileNo = findViewById(R.id.mobile_no);
        password = findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        findViewById(R.id.sign_in_button).setOnClickListener(signInClickListener);
        findViewById(R.id.register_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration opens on top of this screen, so finishing it returns here.
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });
    }

    protected View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The fields are checked in order, and the first empty one gets an inline error.
            // Nothing is sent until both are filled.
            if (TextUtils.isEmpty(mobileNo.getText().toString())) {
                mobileNo.setError("Mobile number is required");
                return;
            }
            if (TextUtils.isEmpty(password.getText().toString())) {
                password.setError("Password is required");
                return;
            }

            showProgress(true);
            LoginService loginService = RetrofitClientInstance.getRetrofitInstance(LoginActivity.this).create(LoginService.class);
            Call<SignInResponse> call = loginService.signin(mobileNo.getText().toString(), password.getText().toString());
            call.enqueue(new Callback<SignInResponse>() {
                @Override
                public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                    showProgress(false);
                    if (response.isSuccessful()) {
                        Token token = response.body().getToken();
                        Preferences preferences = Preferences.getInstance(LoginActivity.this);
                        // DiaryFormActivity, ProfileActivity and SubscriptionActivity read
                        // api_token and send it as their Bearer token.
                        preferences.putString("api_token", token.getApi_token());
                        preferences.putString("currency_symbol", token.getCurrency());
                        preferences.putString("name", token.getName());
                        startActivity(new Intent(LoginActivity.this, DiariesActivity.class));
                        // Finishing removes the sign-in screen from the back stack, so Back from
                        // the diary list does not return to it.
                        finish();
                    } else {
                        // A non-2xx reply is parsed into an APIError, and its errors text becomes
                        // part of the toast.
                        APIError error = ErrorUtils.parseError(response, LoginActivity.this);
                        Toast.makeText(LoginActivity.this, "Sign in failed. Reason:" + error.errors(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<SignInResponse> call, Throwable throwable) {
                    // Hiding the progress view makes the form usable again so the user can retry.
                    showProgress(false);
                    Toast.makeText(LoginActivity.this, "Error while signing in. Reason:" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * AppCommonUtils switches between the form and the progress view.
     */
    private void showProgress(boolean show) {
        AppCommonUtils.showProgress(mLoginFormView, mProgressView, show);
    }
}
