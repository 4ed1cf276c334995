/*
 * Creates an account. The register button checks that the mobile number, name, email and password
 * are all filled, then posts them through RegistrationService while the progress view covers the
 * form. On success it toasts the server's message and finishes without storing anything. Errors
 * are toasted with either the parsed reason or the failure message.
 */
package com.melberio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiresponsemodel.RegistrationResponse;
import com.melberio.apiservice.RegistrationService;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {

    private EditText mobileNo;
    private EditText name;
    private EditText email;
    private EditText password;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mobileNo = findViewById(R.id.mobile_no);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        findViewById(R.id.register_button).setOnClickListener(registerClickListener);
    }

    protected View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checks run in screen order and stop at the first empty field, which gets an
            // inline error. No request is made until all four fields pass.
            if (TextUtils.isEmpty(mobileNo.getText().toString())) {
                mobileNo.setError("Mobile number is required");
                return;
            }
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setError("Name is required");
                return;
            }
            if (TextUtils.isEmpty(email.getText().toString())) {
                email.setError("Email is required");
                return;
            }
            if (TextUtils.isEmpty(password.getText().toString())) {
                password.setError("Password is required");
                return;
            }

            showProgress(true);
            // Each click creates a new service proxy.
            RegistrationService registrationService = RetrofitClientInstance.getRetrofitInstance(RegistrationActivity.this).create(RegistrationService.class);
            Call<RegistrationResponse> call = registrationService.register(mobileNo.getText().toString(),
                    name.getText().toString(), email.getText().toString(), password.getText().toString());
            call.enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    showProgress(false);
                    if (response.isSuccessful()) {
                        Toast.makeText(RegistrationActivity.this, response.body().getMessage(), Toast.LENGTH_LONG).show();
                        // Finishing returns to the screen below, which is LoginActivity when
                        // registration was opened from its link.
                        finish();
                    } else {
                        // A non-2xx reply is parsed into an APIError, and its errors text is
                        // shown.
                        APIError error = ErrorUtils.parseError(response, RegistrationActivity.this);
                        Toast.makeText(RegistrationActivity.this, "Registration failed. Reason:" + error.errors(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable throwable) {
                    // Hiding the progress view lets the user correct the form and try again.
                    showProgress(false);
                    Toast.makeText(RegistrationActivity.this, "Error while registering. Reason:" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    private void showProgress(boolean show) {
        AppCommonUtils.showProgress(mLoginFormView, mProgressView, show);
    }
}
