/*
 * The profile is fetched once in onCreate and fills the three fields, and the save button sends
 * the name and email back. Both requests carry the stored Bearer token and report problems through
 * the debug log and a toast. Neither request uses a progress view, so the form stays editable
 * while a request runs.
 */
package com.melberio;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiservice.UserAccountService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.UserProfile;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the user's profile and saves a changed name and email. The mobile number is shown only.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * This is the log tag for the debug messages below.
     */
    private static final String TAG = "ProfileActivity";
    private EditText name;
    private EditText email;
    private TextView mobileNo;
    private UserAccountService userAccountService;
    private String xAuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_profile, contentFrame);
        getSupportActionBar().setTitle("Profile");

        name = findViewById(R.id.profile_name);
        email = findViewById(R.id.profile_email);
        mobileNo = findViewById(R.id.profile_mobileno);
        Button saveProfile = findViewById(R.id.save_profile);
        saveProfile.setOnClickListener(saveProfileClickListener);

        // This reads the token that LoginActivity saved at sign-in.
        xAuthToken = Preferences.getInstance(this).getString("api_token");
        userAccountService = RetrofitClientInstance.getRetrofitInstance(this).create(UserAccountService.class);
        loadProfile();
    }

    private void loadProfile() {
        // The fields are filled only on a successful reply, and on failure they keep their layout
        // contents.
        userAccountService.getUserProfile("Bearer " + xAuthToken).enqueue(new Callback<UserProfile>() {
            @Override
            public void onResponse(Call<UserProfile> call, Response<UserProfile> response) {
                if (response.isSuccessful()) {
                    name.setText(response.body().getName());
                    email.setText(response.body().getEmail());
                    // The mobile number goes into a TextView and is not part of the save request.
                    mobileNo.setText(response.body().getMobileno());
                } else {
                    APIError error = ErrorUtils.parseError(response, ProfileActivity.this);
                    Log.d(TAG, "Error while fetching profile:" + error.errors());
                    Toast.makeText(ProfileActivity.this, "Error while fetching profile. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserProfile> call, Throwable throwable) {
                Log.d(TAG, "Error while fetching profile:" + throwable.getMessage());
                Toast.makeText(ProfileActivity.this, "Error while fetching profile. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected View.OnClickListener saveProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the name is required, and the email is sent as typed, even when empty.
            if (TextUtils.isEmpty(name.getText().toString())) {
                name.setError("Name is required");
                return;
            }
            // The fields are read again when the request is sent, so the values sent are the ones
            // on screen at the moment of the tap.
            userAccountService.updateUserProfile("Bearer " + xAuthToken, name.getText().toString(), email.getText().toString())
                    .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        Toast.makeText(ProfileActivity.this, "Profile updated successfully.", Toast.LENGTH_SHORT).show();
                    } else {
                        APIError error = ErrorUtils.parseError(response, ProfileActivity.this);
                        Log.d(TAG, "Error while updating profile:" + error.errors());
                        // Here the toast shows the parsed error text alone, without the prefix
                        // used for load errors.
                        Toast.makeText(ProfileActivity.this, error.errors(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    Log.d(TAG, "Error while updating profile:" + throwable.getMessage());
                    Toast.makeText(ProfileActivity.this, "Error while updating profile. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    };
}
