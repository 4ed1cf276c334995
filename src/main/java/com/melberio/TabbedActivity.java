/*
 * Shows one diary's transactions in a two-page pager, Expense then Income, with toolbar actions
 * around them. onCreate copies the "diary_id" and "diary_name" extras into static fields, which
 * the static page adapter reads when it builds pages. It then links the tabs to the pager, reads
 * the API token from Preferences and starts an asynchronous fetch of the tag lists, which are
 * cached as JSON for the filter dialogs. Menu actions open the create forms, filter dialogs, the
 * diary edit form and PDF downloads, choosing expense or income by the selected tab. The filter
 * dialogs and the diary switcher reach the fragments through static references set by the adapter,
 * and they share searchString, which the downloads also put in their URLs.
 */
package com.melberio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiresponsemodel.TagListResponse;
import com.melberio.apiservice.TagService;
import com.melberio.apputils.DiaryPicker;
import com.melberio.apputils.DiaryPickerListener;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabbedActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout diaryNameContainer;
    private TextView diaryNameTxtView;
    private ImageButton diarySwitchArrow;

    // We need these variable accross our application
    private static int diaryId;
    /**
     * Static, like diaryId, so the static TabsDemoPageAdapter can pass both to newInstance.
     * onCreate sets them from the intent, and the diary switcher overwrites them, so later page
     * builds, forms and downloads use the new diary.
     */
    private static String diaryName = "";
    private static final String TAG = "TabbedActivity";
    /**
     * Read from Preferences in onCreate. loadTags sends it as a "Bearer " header, and the three
     * downloads put it in the URL's token query parameter.
     */
    private String xAuthToken = "";
    /**
     * Holds the last search text, shared by the expense and income dialogs. A search in one dialog
     * prefills the other, each download sends it, and either dialog's clear button resets it to
     * "".
     */
    private String searchString = "";
    /**
     * Holds the expense dialog's spinner position, not a tag id; 0 is the "--Select Tag--"
     * placeholder. setSelection restores it when the dialog reopens, and the tag id is looked up
     * from the position on each search.
     */
    private int selectedTagId = 0;
    /**
     * Holds the income dialog's spinner position, kept apart from the expense one because the two
     * spinners list different tags.
     */
    private int selectedIncomeTagId = 0;
    /**
     * Set by the page adapter each time the pager takes a page, whether newly created or restored
     * after a rotation or process restore. The search dialogs and the diary switcher call the
     * fragments through these references, so those calls only work after the pager has built both
     * pages.
     */
    private static TabExpenseFragment tabExpenseFragment;
    private static TabIncomeFragment tabIncomeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);

        // Setup custom toolbar title
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        diaryNameTxtView = findViewById(R.id.diary_title);
        diarySwitchArrow = findViewById(R.id.diary_switch_arrow);


        // Diary id and name is required to fetch transactions corresponding to each diary
        Intent intent = getIntent();
        // Falls back to 0 when the extra is absent.
        diaryId = intent.getIntExtra("diary_id",0);
        diaryName = intent.getStringExtra("diary_name");

        // When a name is given it goes into the custom diary_title view. The action bar's own
        // title is blanked in both branches, so only the custom view shows a name.
        if(!diaryName.isEmpty()) {
            updateDiaryTitle();
            getSupportActionBar().setTitle("");
        } else {
            getSupportActionBar().setTitle("");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup Tab Layout component
        viewPager = findViewById(R.id.tabs_view_pager);
        // The adapter's getItem reads the static diaryId and diaryName, so both are assigned above
        // before any page can be built.
        viewPager.setAdapter(new TabsDemoPageAdapter(getSupportFragmentManager()));

        tabLayout = findViewById(R.id.tabs);
        // Builds the tabs from getPageTitle and keeps the selected tab in step with the page.
        // onOptionsItemSelected reads that selection through getSelectedTabPosition.
        tabLayout.setupWithViewPager(viewPager);
        // End Tab Layout code

        diaryNameContainer = findViewById(R.id.diary_name_container);
        // The name container and the arrow share one listener, so tapping either opens the diary
        // picker.
        diaryNameContainer.setOnClickListener(changeDiaryClickListener);
        diarySwitchArrow.setOnClickListener(changeDiaryClickListener);

        // Shared Preference of the user
        xAuthToken = Preferences.getInstance(this).getString("api_token");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after xAuthToken is read because the request header uses it. The call is
        // asynchronous, so the tags are cached some time after onCreate returns; a dialog opened
        // earlier reads whatever lists were stored before.
        loadTags();
    }

    /**
     * Shortens long names for the toolbar. Names of up to 15 characters are shown whole. Longer
     * ones keep their first 14 characters plus "...", so a 19-character name is shown as 17
     * characters. The stored diaryName itself is not changed.
     */
    private void updateDiaryTitle() {
       String title = diaryName;
       if(title.length() > 15) {
           title = title.substring(0, 14) + "...";
       }

       diaryNameTxtView.setText(title);
    }

    /**
     * Static nested class, so it has no activity reference and reads the static diaryId, diaryName
     * and fragment fields instead. It always serves exactly two pages.
     */
    public static class TabsDemoPageAdapter extends FragmentPagerAdapter {

        public TabsDemoPageAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Records the fragment when the pager builds a new page. instantiateItem below
                    // also covers pages restored without this call.
                    tabExpenseFragment = TabExpenseFragment.newInstance(diaryId, diaryName);
                    return tabExpenseFragment;
                case 1:
                    tabIncomeFragment  = TabIncomeFragment.newInstance(diaryId, diaryName);
                    return tabIncomeFragment;
                default:
                    // Not reached through the pager, since getCount returns 2.
                    return null;
            }
        }

        /**
         * A page restored by the fragment manager comes back here without a getItem call, so the
         * static references are taken from every page the pager is handed.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment already held by the FragmentManager for
            // this position, or calls getItem to create one. Position 0 is cast to the expense
            // fragment and every other position to the income fragment.
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                tabExpenseFragment = (TabExpenseFragment) page;
            } else {
                tabIncomeFragment = (TabIncomeFragment) page;
            }
            return page;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These strings become the tab labels through setupWithViewPager.
            switch (position) {
                case 0:
                    return "Expense";
                case 1:
                    return "Income";
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public void loadTags() {
        TagService service = RetrofitClientInstance.getRetrofitInstance(this).create(TagService.class);

        // The token is sent as a bearer token in the request header. The callback runs after the
        // response arrives or the call fails.
        service.getTagList("Bearer " + this.xAuthToken).enqueue(new Callback<TagListResponse>() {
            @Override
            public void onResponse(@NonNull Call<TagListResponse> call, @NonNull Response<TagListResponse> response) {
                // On success, both lists are serialized with Gson and overwrite the cached JSON
                // under "expense_tags_list" and "income_tags_list". The filter dialogs and
                // TagManagerDialog read each element's "name" key, and the filter dialogs also
                // read its "id" key.
                if(response.isSuccessful()) {
                    ArrayList<Tag> expenseTags = (ArrayList<Tag>) response.body().getExpenseTags();
                    ArrayList<Tag> incomeTags = (ArrayList<Tag>) response.body().getIncomeTags();

                    Gson gson = new Gson();
                    String expenseTagListJson = gson.toJson(expenseTags);
                    String incomeTagListJson = gson.toJson(incomeTags);

                    Preferences.getInstance(TabbedActivity.this).putString("expense_tags_list", expenseTagListJson);
                    Preferences.getInstance(TabbedActivity.this).putString("income_tags_list", incomeTagListJson);
                    Log.d(TAG,"Tag List saved successfully");

                } else {
                    // On an error status the cached lists are left as they were, so the dialogs
                    // keep using any earlier lists. The parsed reason is logged and shown in a
                    // toast.
                    APIError error = ErrorUtils.parseError(response, TabbedActivity.this);
                    Log.d(TAG, error.errors());
                    Log.d(TAG,"Error while fetching tag list:" + error.errors());
                    Toast.makeText(TabbedActivity.this,"Error while fetching tags. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<TagListResponse> call, @NonNull Throwable t) {
                // Covers network and conversion failures. As with an error response, nothing is
                // written to Preferences.
                Log.d(TAG,"Error while parsing tags  object, reason:" + t.getMessage());
                Toast.makeText(TabbedActivity.this,"Error while fetching tags.reason:" + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tabbed_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        // Any tab other than position 0 is treated as Income.
        switch(item.getItemId()){
            case R.id.action_new_transaction:
                // Position 0 is the Expense tab, so any other position opens the income form.
                if(tabLayout.getSelectedTabPosition() == 0) {
                    addNewExpense();
                } else {
                    addNewIncome();
                }
                return true;
            case R.id.action_transaction_search:
                // The same tab test picks which filter dialog opens and therefore which fragment
                // its search reaches.
                if(tabLayout.getSelectedTabPosition() == 0) {
                    openExpenseSearchDialog();
                } else {
                    openIncomeSearchDialog();
                }
                return true;
            case R.id.action_edit_diary:
                // Only the diary id and an edit-action marker are passed; the form gets no diary
                // name.
                Intent diaryFormIntent = new Intent(this, DiaryFormActivity.class);
                diaryFormIntent.putExtra("diary_id", diaryId);
                diaryFormIntent.putExtra("diary_form_action", "diary_form_action_edit");
                startActivity(diaryFormIntent);
                return true;
            case R.id.download_expense:
                downloadExpensePDF();
                return true;
            case R.id.download_income:
                downloadIncomePDF();
                return true;
            case R.id.download_balance:
                downloadDiaryBalancePDF();
                return true;
            // The toolbar's Up arrow, enabled in onCreate, is handled exactly like the back
            // button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the system DownloadManager to fetch the server-rendered expense PDF for this diary. The
     * token and the current search text kept by the filter dialogs (searchString, URL-encoded as
     * the fragments do) go in the URL; the tag is left empty. The file is saved to the public
     * Downloads folder as "<diary name> expense.pdf", and a notification stays visible after it
     * completes.
     */
    private void downloadExpensePDF() {
        String url = "https://ledger-diary.example/api/expenses/download-expense-list/" + diaryId
                + "?token=" + xAuthToken
                + "&search_query="+ Uri.encode(searchString)
                + "&tag=";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading file");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, diaryName+" expense.pdf");
        DownloadManager dm = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is not kept, so progress is shown only through the system
        // notification set above.
        dm.enqueue(request);
        Toast.makeText(TabbedActivity.this,"Downloading File", Toast.LENGTH_LONG).show();
    }

    /**
     * Same as downloadExpensePDF except for the income endpoint and the " income.pdf" file name.
     * The search text it sends may come from either dialog, because searchString is shared.
     */
    private void downloadIncomePDF() {
        String url = "https://ledger-diary.example/api/income/download-income-list/" + diaryId
                + "?token=" + xAuthToken
                + "&search_query="+ Uri.encode(searchString)
                + "&tag=";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading file");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, diaryName+" income.pdf");
        DownloadManager dm = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(TabbedActivity.this,"Downloading File", Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the diary balance endpoint and saves "<diary name> balance.pdf". It still sends the
     * shared searchString and an empty tag, like the other two downloads.
     */
    private void downloadDiaryBalancePDF() {
        String url = "https://ledger-diary.example/api/diaries/download-diary-balance/" + diaryId
                + "?token=" + xAuthToken
                + "&search_query="+ Uri.encode(searchString)
                + "&tag=";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("Downloading file");
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, diaryName+" balance.pdf");
        DownloadManager dm = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        Toast.makeText(TabbedActivity.this,"Downloading File", Toast.LENGTH_LONG).show();
    }

    /**
     * The form receives a create-action marker plus the current diary id and name. Those reflect
     * any switch made with the diary picker, because the fields are updated there.
     */
    private void addNewIncome() {
        Intent incomeFormIntent = new Intent(this, IncomeFormActivity.class);
        incomeFormIntent.putExtra("transaction_form_action", "income_form_action_create");
        incomeFormIntent.putExtra("diary_id", diaryId);
        incomeFormIntent.putExtra("diary_name", diaryName);
        startActivity(incomeFormIntent);
    }

    private void addNewExpense() {
        Intent expenseFormIntent = new Intent(this, ExpenseFormActivity.class);
        expenseFormIntent.putExtra("transaction_form_action", "expense_form_action_create");
        expenseFormIntent.putExtra("diary_id", diaryId);
        expenseFormIntent.putExtra("diary_name", diaryName);
        startActivity(expenseFormIntent);
    }

    private void openExpenseSearchDialog() {
        LayoutInflater inflater = getLayoutInflater();

        // The buttons are given null listeners so the dialog creates them. Their real handlers are
        // attached in onShow, because getButton returns them only once the dialog is shown, and
        // those handlers dismiss the dialog themselves. In this dialog Positive is Clear and
        // Neutral is Search, the reverse of the income dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.search_transaction_dialog, null))
                .setTitle("Filter Expense")
                .setPositiveButton(R.string.clear_search, null)
                .setNeutralButton(R.string.search, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;

                final SearchView searchView = dialog.findViewById(R.id.search_text);
                final Spinner tagListDropDown = dialog.findViewById(R.id.tag_list);

                final ArrayList<String> tagListName = new ArrayList<String>();
                final ArrayList<Integer> tagListId  = new ArrayList<Integer>();
                // The placeholder takes index 0 in both lists, with id 0, so a spinner position is
                // also an index into tagListId.
                tagListName.add("--Select Tag--");
                tagListId.add(0);

                try {
                    // Prepare the expense tags list for the drop down list
                    String tagListJson = Preferences.getInstance(TabbedActivity.this).getString("expense_tags_list");
                    // For example, a stored [{"id":7,"name":"Food"},{"id":9,"name":"Rent"}] gives
                    // names [--Select Tag--, Food, Rent] and ids [0, 7, 9].
                    JSONArray tagListObjects = new JSONArray(tagListJson);

                    for(int i = 0; i < tagListObjects.length(); i++) {
                        JSONObject jsonObject = tagListObjects.getJSONObject(i);
                        String tagName        = jsonObject.getString("name");
                        int tagId             = jsonObject.getInt("id");

                        tagListName.add(tagName);
                        tagListId.add(tagId);
                    }

                } catch (JSONException e) {
                    // After a parse error the dropdown keeps the placeholder plus any tags read
                    // before the failing element.
                    Log.d(TAG,"Error while parsing expense tags json object, reason:" + e.getMessage());
                }

                // Set an adapter to the tag list dropdown
                ArrayAdapter<String> tagListDropDownAdapter = new ArrayAdapter<String>(TabbedActivity.this,
                        R.layout.spinner_item, R.id.spinner_item, tagListName);
                tagListDropDown.setAdapter(tagListDropDownAdapter);

                // Set previously entered search string
                searchView.setQuery(searchString,false);
                // Restores the position saved by the last search here, and the text from whichever
                // dialog searched or cleared last.
                tagListDropDown.setSelection(selectedTagId);

                // If user presses the search button search the expense tab & close the dialog
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This local selectedTagId holds the tag id sent to the fragment, while
                        // the field of the same name stores the spinner position.
                        String searchKeyword = searchView.getQuery().toString();
                        int selectedItemPosition = tagListDropDown.getSelectedItemPosition();
                        int selectedTagId = 0;

                        // Position 0 is the placeholder and sends tag id 0. With the example lists
                        // above, choosing "Rent" at position 2 sends tag id 9.
                        if(selectedItemPosition!=0) {
                            selectedTagId = tagListId.get(selectedItemPosition);
                        }

                        // Set the field to the global search field variables
                        searchString    = searchKeyword;
                        TabbedActivity.this.selectedTagId   = selectedItemPosition;
                        // This works only after the pager has built the expense page, since
                        // tabExpenseFragment is set by the adapter.
                        tabExpenseFragment.searchExpense(searchKeyword, selectedTagId);
                        alertDialog.dismiss();
                    }
                });

                // If user presses clear button clear the search field and fetch all expenses
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchString = "";
                        // Resets the shared search text and this dialog's tag position, and reloads
                        // the expense list unfiltered.
                        selectedTagId = 0;
                        tabExpenseFragment.searchExpense("", 0);
                        alertDialog.dismiss();
                    }
                });

            }
        });

        // Window attributes are changed before show, which places the dialog at the top-left,
        // offset 40 by 10 pixels.
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.x = 40;
        params.y = 10;

        alertDialog.show();
    }

    /**
     * Mirrors openExpenseSearchDialog, but it reads "income_tags_list", stores its position in
     * selectedIncomeTagId and calls tabIncomeFragment.
     */
    private void openIncomeSearchDialog() {
        LayoutInflater inflater = getLayoutInflater();

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.search_transaction_dialog, null))
                .setTitle("Filter Income")
                .setPositiveButton(R.string.search, null)
                .setNeutralButton(R.string.clear_search, null)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                final SearchView searchView = dialog.findViewById(R.id.search_text);
                Spinner tagListDropDown = dialog.findViewById(R.id.tag_list);

                final ArrayList<String> tagListName = new ArrayList<String>();
                final ArrayList<Integer> tagListId  = new ArrayList<Integer>();
                tagListName.add("--Select Tag--");
                // The same index alignment as the expense dialog: the placeholder at position 0
                // maps to tag id 0.
                tagListId.add(0);

                try {
                    // Prepare the income tags list for the drop down list
                    String tagListJson = Preferences.getInstance(TabbedActivity.this).getString("income_tags_list");
                    JSONArray tagListObjects = new JSONArray(tagListJson);

                    for(int i = 0; i < tagListObjects.length(); i++) {
                        JSONObject jsonObject = tagListObjects.getJSONObject(i);
                        String tagName        = jsonObject.getString("name");
                        int tagId             = jsonObject.getInt("id");

                        tagListId.add(tagId);
                        tagListName.add(tagName);
                    }

                } catch (JSONException e) {
                    Log.d(TAG,"Error while parsing expense tags json object, reason:" + e.getMessage());
                }

                ArrayAdapter<String> tagListDropDownAdapter = new ArrayAdapter<String>(TabbedActivity.this,
                        R.layout.spinner_item, R.id.spinner_item, tagListName);

                tagListDropDown.setAdapter(tagListDropDownAdapter);
                searchView.setQuery(searchString,false);
                // Restores the spinner position saved by this dialog; the expense dialog keeps its own.
                tagListDropDown.setSelection(selectedIncomeTagId);

                // If user presses the clear search button fetch all income
                alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchString = "";
                        selectedIncomeTagId = 0;
                        // searchString was just reset to "", so this reloads the income list
                        // without text or tag filters.
                        tabIncomeFragment.searchIncome(searchString, 0);
                        alertDialog.dismiss();
                    }
                });

                // Search Button Click listener
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String searchKeyword = searchView.getQuery().toString();
                        // A non-zero position is looked up in tagListId; position 0 sends tag id
                        // 0.
                        int selectedItemPosition = tagListDropDown.getSelectedItemPosition();
                        int selectedTagId = 0;

                        if(selectedItemPosition!=0) {
                            selectedTagId = tagListId.get(selectedItemPosition);
                        }

                        searchString    = searchKeyword;
                        // Stores the position in this dialog's own field, as the expense dialog does.
                        selectedIncomeTagId = selectedItemPosition;
                        tabIncomeFragment.searchIncome(searchKeyword, selectedTagId);
                        alertDialog.dismiss();
                    }
                });
            }
        });

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP|Gravity.LEFT;
        params.x = 40;
        params.y = 10;

        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     *
     * Show the Dialog fragment & allow user to switch between diaries
     *
     */
    protected View.OnClickListener changeDiaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker receives the current diaryId along with its title.
            final DiaryPicker diaryPicker = DiaryPicker.newInstance("Change Diary", diaryId);
            diaryPicker.setListener(new DiaryPickerListener() {
                @Override
                public void onSelectDiary(int did, String dName) {
                    // Updating the static fields makes later page builds, forms, edits and
                    // downloads use the chosen diary.
                    diaryId = did;
                    diaryName = dName;
                    // Both fragments are reloaded through the static references, so both pages
                    // must already exist when a diary is picked.
                    tabExpenseFragment.reloadExpenseTab(did, dName);
                    tabIncomeFragment.reloadIncomeTab(did, dName);
                    updateDiaryTitle();
                    // The picker is dismissed from inside its own selection callback, after the
                    // title has been updated.
                    diaryPicker.dismiss();
                }
            });
            // "DIARY_PICKER" is the tag the picker fragment is added under.
            diaryPicker.show(getSupportFragmentManager(), "DIARY_PICKER");
        }
    };
}
