/*
 * Runs the form for creating, editing and deleting one transaction, leaving the network calls to
 * subclasses through four abstract hooks. onCreate reads the token, the edit flag, the diary id
 * and the transaction id, keying the intent extras by the type string given to the constructor. In
 * edit mode it fetches the record and fills the fields; in new mode it stamps the current date and
 * time. Save and delete both go through ChangeCallback, which on success marks the diary list
 * dirty and closes the screen. The tag field opens TagManagerDialog, which reports the chosen
 * names back through onSelectedTagsUpdated.
 */
package com.melberio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The screen ExpenseFormActivity and IncomeFormActivity share; T is the reply of the edit-mode
 * fetch.
 */
public abstract class TransactionFormActivity<T> extends BaseActivity implements TagEventListener {

    /**
     * The type string, e.g. "expense", keys the intent extras and the edit-action value, and
     * appears in the title and the error text.
     */
    private final String type;
    private EditText partyName;
    private EditText description;
    private EditText amount;
    private EditText date;
    private EditText time;
    private TextView tagsView;
    private View mProgressView;
    private View mLoginFormView;
    /**
     * Replaced wholesale by onSelectedTagsUpdated, and handed to the tag dialog so it opens with
     * these names checked.
     */
    protected ArrayList<String> selectedTags = new ArrayList<>();
    protected String xAuthToken = "";
    protected boolean isEdit;
    protected int diaryId;
    protected int transactionId;

    protected TransactionFormActivity(String type) {
        this.type = type;
    }

    /**
     * Called only in edit mode, from loadTransaction, after the id fields are set.
     */
    protected abstract Call<T> getTransaction();

    protected abstract void fillForm(T body);

    /**
     * Receives the validated party, the raw description, the parsed amount and the date and time
     * text exactly as shown in the fields.
     */
    protected abstract Call<ResponseBody> saveTransaction(String party, String detail, double amount, String date, String time);

    protected abstract Call<ResponseBody> deleteTransaction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_transaction_form, contentFrame);

        partyName = findViewById(R.id.party_name);
        description = findViewById(R.id.description);
        amount = findViewById(R.id.amount);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        tagsView = findViewById(R.id.tags);
        tagsView.setOnClickListener(tagsClickListener);
        findViewById(R.id.save_transaction).setOnClickListener(saveClickListener);
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);

        xAuthToken = Preferences.getInstance(this).getString("api_token");
        // With type "expense", edit mode needs the "transaction_form_action" extra to equal
        // "expense_form_action_edit"; any other value, or none, means a new entry. The id is then
        // read from "expense_id", defaulting to 0.
        isEdit = (type + "_form_action_edit").equals(getIntent().getStringExtra("transaction_form_action"));
        diaryId = getIntent().getIntExtra("diary_id", 0);
        transactionId = getIntent().getIntExtra(type + "_id", 0);
        getSupportActionBar().setTitle((isEdit ? "Edit " : "New ") + type);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("diary_name"));

        if (isEdit) {
            loadTransaction();
        } else {
            // One Date feeds both formats so the date and time agree. Locale.US keeps the digits
            // ASCII whatever the device locale.
            Date now = new Date();
            date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            time.setText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
        }
    }

    private void loadTransaction() {
        showProgress(true);
        // Progress stays up until the reply arrives; both outcomes hide it before filling the form
        // or reporting.
        getTransaction().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                showProgress(false);
                if (response.isSuccessful()) {
                    fillForm(response.body());
                } else {
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                showFailure(throwable);
            }
        });
    }

    /**
     * createdAt is "date time"; tags are the names the dialog pre-checks.
     */
    protected void fillForm(String party, String detail, double value, String createdAt, List<String> tags) {
        partyName.setText(party);
        description.setText(detail);
        amount.setText(String.valueOf(value));
        // The first space-separated piece becomes the date and the second the time. createdAt
        // needs at least one space, and any pieces after the second are dropped.
        String[] dateTime = createdAt.split(" ");
        date.setText(dateTime[0]);
        time.setText(dateTime[1]);
        // A copy is passed, so later changes to the caller's list don't reach selectedTags.
        onSelectedTagsUpdated(new ArrayList<>(tags));
    }

    protected View.OnClickListener tagsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TagManagerDialog tagManagerDialog = new TagManagerDialog();
            // Any type other than "expense" opens the income tag set.
            tagManagerDialog.setTagType("expense".equals(type) ? TagManagerDialog.EXPENSE_TAG_TYPE : TagManagerDialog.INCOME_TAG_TYPE);
            tagManagerDialog.setSelectedTags(selectedTags);
            tagManagerDialog.setTagEventListener(TransactionFormActivity.this);
            tagManagerDialog.show(getSupportFragmentManager(), "TagManagerDialog");
        }
    };

    @Override
    public void onSelectedTagsUpdated(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
        // Names are shown comma-joined, e.g. [food, travel] gives "food, travel"; an empty list
        // clears the text.
        tagsView.setText(TextUtils.join(", ", selectedTags));
    }

    protected View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String party = partyName.getText().toString();
            if (TextUtils.isEmpty(party)) {
                partyName.setError("Party name is required");
                return;
            }
            // Emptiness is checked here; the text is then parsed with Double.parseDouble, e.g.
            // "12.5" becomes 12.5.
            if (TextUtils.isEmpty(amount.getText().toString())) {
                amount.setError("Amount is required");
                return;
            }

            // Progress goes up before the request and comes down in ChangeCallback or showFailure.
            showProgress(true);
            saveTransaction(party, description.getText().toString(), Double.parseDouble(amount.getText().toString()),
                    date.getText().toString(), time.getText().toString())
                    .enqueue(new ChangeCallback("Saved successfully."));
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete action is inflated only in edit mode, since a new entry has nothing to
        // delete.
        if (isEdit) {
            getMenuInflater().inflate(R.menu.menu_transaction_form, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_transaction) {
            showProgress(true);
            deleteTransaction().enqueue(new ChangeCallback("Deleted successfully."));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ChangeCallback implements Callback<ResponseBody> {
        private final String message;

        ChangeCallback(String message) {
            this.message = message;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            showProgress(false);
            if (response.isSuccessful()) {
                // The body is closed unread to release the underlying response.
                response.body().close();
                // Balances change, so the diaries list reloads on resume.
                Preferences.getInstance(TransactionFormActivity.this).putBoolean("is_diary_list_dirty", true);
                Toast.makeText(TransactionFormActivity.this, message, Toast.LENGTH_SHORT).show();
                // finish runs only on success; on error the form stays filled so the user can try
                // again.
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
     * Parses the server's error body through ErrorUtils and shows it in a long toast. Callers hide
     * progress before calling this.
     */
    private void showError(Response<?> response) {
        APIError error = ErrorUtils.parseError(response, this);
        Toast.makeText(this, "Error while saving " + type + ". Reason:" + error.errors(), Toast.LENGTH_LONG).show();
    }

    /**
     * Transport failures from every request land here, and progress is hidden here rather than by
     * the caller.
     */
    private void showFailure(Throwable throwable) {
        showProgress(false);
        Toast.makeText(this, "Error while saving " + type + ". Reason:" + throwable.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void showProgress(boolean show) {
        AppCommonUtils.showProgress(mLoginFormView, mProgressView, show);
    }
}
