/*
 * Creates, edits or deletes one diary through DiaryService. onCreate reads the saved token and the
 * intent extras that choose edit mode and the diary id. In edit mode it fetches the diary to
 * prefill the form and adds a delete menu. Save and delete both finish in ChangeCallback, which on
 * success records the change in preferences, shows a toast and closes the screen, optionally
 * opening another screen first. A progress view replaces the form while a request runs.
 */
package com.melberio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.DiaryResponse;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiservice.DiaryService;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Diary;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiaryFormActivity extends BaseActivity {

    private EditText diaryName;
    private EditText diaryDetail;
    private CheckBox showMonthWiseEntries;
    private View mProgressView;
    private View mLoginFormView;
    private DiaryService diaryService;
    /**
     * This holds the token saved at sign-in, and every request sends it with a "Bearer " prefix.
     */
    private String xAuthToken = "";
    private boolean isEdit;
    private int diaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentFrame exists only after super.onCreate has run.
        getLayoutInflater().inflate(R.layout.activity_diary_form, contentFrame);

        diaryName = findViewById(R.id.diary_name);
        diaryDetail = findViewById(R.id.diary_detail);
        showMonthWiseEntries = findViewById(R.id.show_monthwise_entries);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        findViewById(R.id.save_diary).setOnClickListener(saveClickListener);

        xAuthToken = Preferences.getInstance(this).getString("api_token");
        diaryService = RetrofitClientInstance.getRetrofitInstance(this).create(DiaryService.class);
        // Edit mode applies only when the action extra equals the edit value exactly. A missing
        // extra gives create mode, and a missing id gives 0.
        isEdit = "diary_form_action_edit".equals(getIntent().getStringExtra("diary_form_action"));
        diaryId = getIntent().getIntExtra("diary_id", 0);
        getSupportActionBar().setTitle(isEdit ? "Edit diary" : "New diary");
        if (isEdit) {
            loadDiary();
        }
    }

    private void loadDiary() {
        showProgress(true);
        // getDiary takes the id before the token, which is the reverse of the update and delete
        // calls.
        diaryService.getDiary(diaryId, "Bearer " + xAuthToken).enqueue(new Callback<DiaryResponse>() {
            @Override
            public void onResponse(Call<DiaryResponse> call, Response<DiaryResponse> response) {
                showProgress(false);
                if (response.isSuccessful()) {
                    Diary diary = response.body().getDiary();
                    diaryName.setText(diary.getDiaryName());
                    diaryDetail.setText(diary.getDiaryDescription());
                    // The month-wise flag arrives as a number, and only 1 checks the box; any
                    // other value leaves it unchecked.
                    showMonthWiseEntries.setChecked(diary.getShowMonthWiseEntries() == 1);
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<DiaryResponse> call, Throwable throwable) {
                showFailure(throwable);
            }
        });
    }

    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = diaryName.getText().toString();
            // An empty name stops here with an inline error and sends no request. The detail field
            // may be empty.
            if (TextUtils.isEmpty(name)) {
                diaryName.setError("Diary name is required");
                return;
            }
            String detail = diaryDetail.getText().toString();
            int monthWise = showMonthWiseEntries.isChecked() ? 1 : 0;

            showProgress(true);
            // The edit flag set in onCreate chooses between update, which also sends the diary id,
            // and create. Both return a plain body that the same callback handles.
            Call<ResponseBody> call = isEdit
                    ? diaryService.updateDiary("Bearer " + xAuthToken, diaryId, name, detail, monthWise)
                    : diaryService.createDiary("Bearer " + xAuthToken, name, detail, monthWise);
            call.enqueue(new ChangeCallback("Diary saved successfully.", null));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a saved diary can be deleted, so create mode shows no menu items.
        if (isEdit) {
            getMenuInflater().inflate(R.menu.menu_diary_form, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_diary) {
            showProgress(true);
            Intent diariesIntent = new Intent(this, DiariesActivity.class);
            // CLEAR_TOP returns to an existing diary list and removes the screens above it,
            // instead of stacking a new list.
            diariesIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            diaryService.deleteDiary("Bearer " + xAuthToken, diaryId).enqueue(new ChangeCallback("Diary deleted successfully.", diariesIntent));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save and delete share this callback. message is the success toast, and next, when it is not
     * null, is started just before this screen finishes.
     */
    private class ChangeCallback implements Callback<ResponseBody> {
        private final String message;
        private final Intent next;

        ChangeCallback(String message, Intent next) {
            this.message = message;
            this.next = next;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            showProgress(false);
            if (response.isSuccessful()) {
                // The body is not needed, so it is closed to release its connection.
                response.body().close();
                // Records in preferences, under is_diary_list_dirty, that diary data has changed.
                Preferences.getInstance(DiaryFormActivity.this).putBoolean("is_diary_list_dirty", true);
                Toast.makeText(DiaryFormActivity.this, message, Toast.LENGTH_SHORT).show();
                if (next != null) {
                    startActivity(next);
                }
                finish();
            } else {
                showError(response);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            showFailure(throwable);
        }
    }

    /**
     * Turns an error response into a toast that shows the message parsed by ErrorUtils. Callers
     * hide the progress view before calling this.
     */
    private void showError(Response<?> response) {
        APIError error = ErrorUtils.parseError(response, this);
        Toast.makeText(this, "Error while saving diary. Reason:" + error.errors(), Toast.LENGTH_LONG).show();
    }

    /**
     * Network and conversion failures end up here. Unlike showError, this method also hides the
     * progress view.
     */
    private void showFailure(Throwable throwable) {
        showProgress(false);
        Toast.makeText(this, "Error while saving diary. Reason:" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void showProgress(boolean show) {
        AppCommonUtils.showProgress(mLoginFormView, mProgressView, show);
    }
}
