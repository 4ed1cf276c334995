/*
 * Shows the user's diaries with income, expense and balance totals. onCreate reads the token and
 * currency symbol, registers a connectivity receiver that onDestroy removes, builds the list and
 * its adapter, and sets a dirty flag in Preferences. onResume shows cached data when offline, or
 * fetches from the server through Retrofit when the flag is set. Unfiltered fetches also refresh
 * the cache that offline mode reads. Both paths end in updateDiaryList, which rewrites the totals
 * and the list the adapter shows. Search submit reloads with a query, collapsing the search
 * reloads everything, a row tap opens that diary, a menu item opens the create form, and a button
 * starts a PDF download.
 */
package com.melberio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiresponsemodel.SiteListResponse;
import com.melberio.apiservice.DiaryService;
import com.melberio.apputils.AppCommonUtils;
import com.melberio.apputils.AppRater;
import com.melberio.apputils.NetworkStateReceiver;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Diary;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DiariesActivity extends BaseActivity
        implements NetworkStateReceiver.NetworkStateReceiverListener,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        MenuItem.OnActionExpandListener {

    private static final String TAG = "DiariesActivity";
    /**
     * Formats with grouping and exactly two decimals, e.g. 1234.5 -> "1,234.50" and 0.5 -> "0.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    private ListView diaryListView;
    private DiaryListAdapter diaryListAdapter;
    private ArrayList<Diary> diaryArrayList;

    private TextView totalIncome;
    private TextView totalExpense;
    private TextView totalBalance;
    private Button downloadBalance;
    private View mProgressView;
    private View mLoginFormView;
    private NetworkStateReceiver networkStateReceiver;
    private String xAuthToken = "";
    private String currency = "";
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_diaries_list, contentFrame);
        getSupportActionBar().setTitle("Diaries");

        xAuthToken = Preferences.getInstance(this).getString("api_token");

        currency = Preferences.getInstance(this).getString("currency_symbol");

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        initializeViewControls();

        // The flag is set here so the onResume that follows onCreate fetches from the server when
        // online.
        Preferences.getInstance(this).putBoolean("is_diary_list_dirty", true);
        AppRater.app_launched(this);

    }

    private void initializeViewControls() {
        mLoginFormView = findViewById(R.id.login_form);
        mProgressView = findViewById(R.id.login_progress);
        diaryListView = findViewById(R.id.diaries_list);
        totalIncome = findViewById(R.id.total_income);
        totalExpense = findViewById(R.id.total_expense);
        totalBalance = findViewById(R.id.total_balance);
        downloadBalance = findViewById(R.id.download_balance_btn);

        diaryArrayList = new ArrayList<>();
        // The adapter keeps this same list. updateDiaryList changes it in place and notifies the
        // adapter, so the field must not be pointed at a new list.
        diaryListAdapter = new DiaryListAdapter(this, R.layout.diary_listview_item, diaryArrayList, currency);
        diaryListView.setAdapter(diaryListAdapter);
        diaryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes diaryArrayList directly because the adapter displays that same
                // list.
                Diary diaryObj = diaryArrayList.get(position);
                Intent diaryEntriesIntent = new Intent(DiariesActivity.this, TabbedActivity.class);
                diaryEntriesIntent.putExtra("diary_id", diaryObj.getDiaryId());
                diaryEntriesIntent.putExtra("diary_name", diaryObj.getDiaryName());
                startActivity(diaryEntriesIntent);
            }
        });

        downloadBalance.setOnClickListener(downloadBalanceClickListener);
    }

    protected View.OnClickListener downloadBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The token is sent as a query parameter here, whereas loadDiaries sends it as a
            // Bearer header.
            String downloadUrl = "https://ledger-app.example/api/diaries/download-diaries-summary?token=" + xAuthToken;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setDescription("Downloading file");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The system DownloadManager performs the download and saves it under a fixed file
            // name in the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Balance_Report.pdf");
            DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            manager.enqueue(request);
            Toast.makeText(DiariesActivity.this, "Downloading File", Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // Being offline takes priority: the cache is shown on every resume whatever the flag says.
        // When online, the server is asked only if the flag is set. The flag is cleared before the
        // request, so a failed fetch is not retried on the next resume.
        boolean isDiaryListDirty = Preferences.getInstance(this).getBoolean("is_diary_list_dirty");
        if (!AppCommonUtils.isNetworkAvailable(this)) {
            loadDiariesFromOfflineData();
        } else if (isDiaryListDirty){
            Preferences.getInstance(this).putBoolean("is_diary_list_dirty", false);
            loadDiaries("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the listener and receiver registration made in onCreate.
        networkStateReceiver.removeListener(this);
        this.unregisterReceiver(networkStateReceiver);
    }

    /*  Load diaries from server
    */
    private void loadDiaries(String searchQuery) {

        showProgress(true);
        Retrofit retrofit = RetrofitClientInstance.getRetrofitInstance(this);
        DiaryService diaryService = retrofit.create(DiaryService.class);
        // Passing an empty string asks for the full list, which is how onResume and the collapse
        // handler call this.
        Call<SiteListResponse> call = diaryService.getDiaryList(searchQuery, "Bearer " + xAuthToken);
        call.enqueue(new Callback<SiteListResponse>() {
            @Override
            public void onResponse(Call<SiteListResponse> call, Response<SiteListResponse> response) {
                // The spinner is hidden before the success check, so it goes away for both
                // outcomes.
                showProgress(false);
                if (response.isSuccessful()) {
                    // Inside this callback, searchQuery is the method parameter, which hides the
                    // field. The cast needs getSites to return an ArrayList instance; otherwise a
                    // ClassCastException is thrown.
                    ArrayList<Diary> list = (ArrayList<Diary>) response.body().getSites();
                    Gson gson = new Gson();
                    String strDiaryList = gson.toJson(list);
                    // Only the unfiltered list and its totals replace the offline cache; a search
                    // result is shown but not cached, so offline mode still shows every diary.
                    if (searchQuery.isEmpty()) {
                        Preferences.getInstance(DiariesActivity.this).putString("diary_list", strDiaryList);
                    }

                    double parsedTotalIncome = response.body().getTotalIncome();
                    double parsedTotalExpense = response.body().getTotalExpense();
                    double parsedTotalBalance = response.body().getTotalBalance();

                    if (searchQuery.isEmpty()) {
                        // Totals are cached as floats, which keep about seven significant digits.
                        // For example, 1234567.89 is stored as 1234567.875 and shows offline as
                        // 1,234,567.88.
                        Preferences.getInstance(DiariesActivity.this).putFloat("total_income", (float) parsedTotalIncome);
                        Preferences.getInstance(DiariesActivity.this).putFloat("total_expense", (float) parsedTotalExpense);
                        Preferences.getInstance(DiariesActivity.this).putFloat("total_balance", (float) parsedTotalBalance);
                    }

                    updateDiaryList(parsedTotalIncome, parsedTotalExpense, parsedTotalBalance, list);

                    Log.d(TAG, "Diaries parsed successfully");
                } else {
                    // On a non-2xx response the list and totals keep their current values and only
                    // the parsed error is reported.
                    APIError error = ErrorUtils.parseError(response, DiariesActivity.this);
                    Log.d(TAG, "Error while fetching diaries list:" + error.errors());
                    Toast.makeText(DiariesActivity.this, "Error while fetching diaries. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SiteListResponse> call, Throwable throwable) {
                showProgress(false);
                Log.d(TAG, "Error while fetching diaries list:" + throwable.getMessage());
                Toast.makeText(DiariesActivity.this, "Error while fetching diaries. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadDiariesFromOfflineData() {
        double cachedTotalIncome = Preferences.getInstance(this).getFloat("total_income");
        double cachedTotalExpense = Preferences.getInstance(this).getFloat("total_expense");
        double cachedTotalBalance = Preferences.getInstance(this).getFloat("total_balance");

        String strDiaryList = Preferences.getInstance(this).getString("diary_list");
        Gson gson = new Gson();

        // An empty cached string is treated as nothing cached, and the list is not touched.
        if (strDiaryList.isEmpty()) {
            Toast.makeText(this, "There is something error", Toast.LENGTH_LONG).show();
        } else {
            // The TypeToken keeps the element type that erasure would lose. Gson builds an
            // ArrayList for a List target, which the assignment relies on.
            ArrayList<Diary> diaries = gson.fromJson(strDiaryList, new TypeToken<List<Diary>>() {
            }.getType());
            updateDiaryList(cachedTotalIncome, cachedTotalExpense, cachedTotalBalance, diaries);
        }
    }

    /**
     * Each total is prefixed with the currency symbol, e.g. "$" and 1234.5 give "$1,234.50". The
     * shared list is cleared, refilled item by item, and the adapter is then told to redraw.
     */
    private void updateDiaryList(double parsedTotalIncome, double parsedTotalExpense, double parsedTotalBalance, ArrayList<Diary> list) {
        totalIncome.setText(currency + decimalFormat.format(parsedTotalIncome));
        totalExpense.setText(currency + decimalFormat.format(parsedTotalExpense));
        totalBalance.setText(currency + decimalFormat.format(parsedTotalBalance));

        diaryArrayList.clear();
        for (int i = 0; i < list.size(); i++) {
            Diary diaryObject = list.get(i);
            diaryArrayList.add(diaryObject);
        }
        diaryListAdapter.notifyDataSetChanged();
    }

    /*  Search action
    */
    @Override
    public boolean onQueryTextSubmit(String s) {
        searchQuery = s;
        loadDiaries(searchQuery);
        // Returning false lets SearchView do its default handling of a submitted query.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing does not filter the list; only a submitted query triggers a reload.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false leaves closing to SearchView's default behavior.
        return false;
    }

    @Override
    public void networkAvailable() {
        Log.d(TAG, "Network available");
    }

    @Override
    public void networkUnavailable() {
        Log.d(TAG, "Network unavailable");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_diary, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setOnActionExpandListener(this);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // getActionView may return null, in which case no search listeners are attached.
        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_new_diary) {
            Intent createDiaryIntent = new Intent(this, DiaryFormActivity.class);
            // The extra tells DiaryFormActivity to open in create mode.
            createDiaryIntent.putExtra("diary_form_action", "diary_form_action_create");
            startActivity(createDiaryIntent);
            return true;
        }

        // Any other item, including one BaseActivity may handle, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        Log.d("*******", "onMenuItemActionExpand");
        // Returning true allows the search item to expand.
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        Log.d("*******", "onMenuItemActionCollapse");
        SearchView searchView = (SearchView) menuItem.getActionView();
        // Collapsing records the current query. If the box still holds one, the list may be
        // showing a search result, so the unfiltered list is loaded again.
        searchQuery = searchView.getQuery().toString();
        if (searchQuery.length() > 0) {
            Log.d("*******", "Search query has result");
            loadDiaries("");
        }
        // Returning true allows the item to collapse.
        return true;
    }

    /**
     * Sets each view's final visibility at once, then fades its alpha over the platform's short
     * animation time and repeats that visibility when the fade ends. true hides the list form and
     * shows the spinner; false does the reverse.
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
