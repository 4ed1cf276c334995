/*
 * Lets a signed-in user set a new password. onCreate inflates the form into the content frame it
 * inherits from BaseActivity and reads the stored API token once. A button tap checks that both
 * fields are non-empty, then posts them as a multipart form with the token in the query string.
 * While the request runs, showProgress swaps the form for a spinner, and each overridden response
 * callback swaps them back and shows a toast.
 */
package com.melberio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melberio.apputils.APIRestClient;
import com.melberio.apputils.Preferences;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = "ChangePasswordActivity";
    private Button changePassword;
    private EditText newPassword;
    private EditText confirmPassword;

    private View mProgressView;
    private View mLoginFormView;
    private String xAuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // contentFrame is not declared here, so it comes from BaseActivity; the layout is added
        // into it rather than replacing the whole screen.
        getLayoutInflater().inflate(R.layout.activity_change_password, contentFrame);

        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);

        changePassword = findViewById(R.id.change_password);
        changePassword.setOnClickListener(changePasswordClickListener);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        // The token is read only here, so a token changed while this screen is open is not picked
        // up until it is created again.
        xAuthToken = Preferences.getInstance(this).getString("api_token");
    }

    protected View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each check flags its field and returns before any request starts. If both fields are
            // empty, only the new password field gets an error on that tap.
            if (TextUtils.isEmpty(newPassword.getText().toString())) {
                newPassword.setError("New Password is required");
                return;
            }
            if (TextUtils.isEmpty(confirmPassword.getText().toString())) {
                confirmPassword.setError("Confirm Password is required");
                return;
            }

            // The spinner is shown before the asynchronous post, so the form is hidden while the
            // request is in flight.
            showProgress(true);

            RequestParams params = new RequestParams();
            params.add("password", newPassword.getText().toString());
            params.add("password_confirmation", confirmPassword.getText().toString());
            // Forces a multipart/form-data body even though the request carries no files.
            params.setForceMultipartEntityContentType(true);
            // The path is resolved by APIRestClient, and the token travels as the X-Auth-Token
            // query parameter rather than as a header.
            APIRestClient.post("/profileWv/change-password?X-Auth-Token="+xAuthToken, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The fields keep their text and the screen stays open after success; only the
                    // spinner and a toast change.
                    showProgress(false);
                    Toast.makeText(ChangePasswordActivity.this, "Password changed successfully.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    // The error body is read as message.error_msg. If either key is absent, or no
                    // body came back at all (errorResponse is null, as when the request could not
                    // be sent), the generic toast is shown instead. Both branches hide the spinner
                    // so the form becomes usable again.
                    try {
                        JSONObject messageObj = (errorResponse != null ? errorResponse : new JSONObject()).getJSONObject("message");
                        String errorMessage = messageObj.getString("error_msg");
                        Toast.makeText(ChangePasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        showProgress(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Error while parsing profile json object, reason:" + e.getMessage());

                        Toast.makeText(ChangePasswordActivity.this, "Error while updating password.", Toast.LENGTH_SHORT).show();
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Toast.makeText(ChangePasswordActivity.this, "Error while updating profile.", Toast.LENGTH_LONG).show();
                    showProgress(false);
                }

            });
        }
    };

    /**
     * Sets each view's final visibility at once, then fades its alpha over the platform's short
     * animation time and sets the same visibility again when the fade ends. With true the form is
     * hidden and the spinner shown; with false the reverse.
     */
    private void showProgress(final boolean show) {
        // Fade between the form and the progress spinner
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoginFormView.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
