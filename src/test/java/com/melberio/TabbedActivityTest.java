/*
 * Robolectric tests of the screen that shows one diary's expenses and income in two WebView tabs.
 * setUp creates two diaries and two tags on the backend, and stores the diary list in Preferences
 * for the diary picker. It then opens the first diary and waits until the income tags are stored.
 * Tests compare each WebView's last loaded URL, or a DownloadManager request, with URLs built from
 * path, diary id, token and query parameters.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.melberio.apiservice.DiaryService;
import com.melberio.apiservice.TagService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabbedActivityTest {
    private String token;
    private List<Diary> diaries;
    private TagService tags;
    private ActivityController<TabbedActivity> controller;
    private TabbedActivity a;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        String bearer = "Bearer " + (token = TestSupport.signIn());
        DiaryService ds = RetrofitClientInstance.getRetrofitInstance(ctx).create(DiaryService.class);
        tags = RetrofitClientInstance.getRetrofitInstance(ctx).create(TagService.class);
        TestSupport.call(ds.createDiary(bearer, "Home", "", 0));
        TestSupport.call(ds.createDiary(bearer, "Shop", "", 0));
        TestSupport.call(tags.createTag(bearer, "Food", "expense"));
        TestSupport.call(tags.createTag(bearer, "Salary", "income"));
        diaries = TestSupport.call(ds.getDiaryList(null, bearer)).getSites();
        // DiaryPicker reads this key, so it must be written before any diary switch.
        Preferences.getInstance(ctx).putString("diary_list", new Gson().toJson(diaries));
        controller = Robolectric.buildActivity(TabbedActivity.class, new Intent(ctx, TabbedActivity.class)
                .putExtra("diary_id", id(0)).putExtra("diary_name", "Home")).setup();
        a = controller.get();
        // Tags arrive asynchronously, and the filter dialogs read them from Preferences, so setUp
        // waits for this key.
        TestSupport.pump(() -> !Preferences.getInstance(ctx).getString("income_tags_list").isEmpty());
    }

    private int id(int i) {
        return diaries.get(i).getDiaryId();
    }

    private String url(int webView) {
        return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * For example, list("income/income-list-wv", 12) ends in "income/income-list-wv/12?token="
     * followed by the token.
     */
    private String list(String path, int diary) {
        return "https://api.example/api/" + path + "/" + diary + "?token=" + token;
    }

    /**
     * Selects the tab first, so the search dialog belongs to that tab's entries.
     */
    private AlertDialog open(int tab) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(a).clickMenuItem(R.id.action_transaction_search);
        TestSupport.pump(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sets the query without submitting it, picks the tag position, then taps the given dialog
     * button.
     */
    private Spinner search(int tab, String query, int tag, int button) {
        AlertDialog d = open(tab);
        ((SearchView) d.findViewById(R.id.search_text)).setQuery(query, false);
        Spinner spinner = d.findViewById(R.id.tag_list);
        spinner.setSelection(tag);
        d.getButton(button).performClick();
        return spinner;
    }

    private void assertTitleAndTabs(String title, int diary) {
        assertEquals(title, ((TextView) a.findViewById(R.id.diary_title)).getText().toString());
        assertEquals(list("expenses/expense-list-wv", diary), url(R.id.expense_webview));
        assertEquals(list("income/income-list-wv", diary), url(R.id.income_webview));
    }

    @Test
    public void opensBothTabsOfTheDiary() {
        assertEquals("Income", ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).getText());
        assertTitleAndTabs("Home", id(0));
    }

    @Test
    public void filterDialogsShowCachedTagsAndFilterAndClear() {
        // Spinner position 1 holds the first tag of the tab's type: Salary for income and Food for
        // expense. The neutral button applies the filter.
        assertEquals("Salary", search(1, "", 0, AlertDialog.BUTTON_NEUTRAL).getItemAtPosition(1));
        assertEquals("Food", search(0, "rice oil", 1, AlertDialog.BUTTON_NEUTRAL).getItemAtPosition(1));
        int food = TestSupport.call(tags.getTagList("Bearer " + token)).getExpenseTags().get(0).getTagId();
        String base = list("expenses/expense-list-wv", id(0));
        // The space in the query is encoded as %20, and tag carries Food's id.
        assertEquals(base + "&search_query=rice%20oil&tag=" + food, url(R.id.expense_webview));
        // A fresh dialog for the other tab starts at position 0, so the tag choice does not carry
        // over.
        assertEquals(0, ((Spinner) open(1).findViewById(R.id.tag_list)).getSelectedItemPosition());
        // The positive button clears the filter, going back to the bare list URL despite the query
        // and tag entered.
        search(0, "x", 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(base, url(R.id.expense_webview));
    }

    private void pickSecondDiary() {
        ShadowAlertDialog.reset();
        a.findViewById(R.id.diary_switch_arrow).performClick();
        TestSupport.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Row 1 is Shop, the second diary in the stored list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
    }

    @Test
    public void switchingDiaryReloadsBothTabsAndTitle() {
        pickSecondDiary();
        assertTitleAndTabs("Shop", id(1));
        // recreate rebuilds from the starting intent, so title and tabs return to Home. The second
        // switch checks that the picker still works after that.
        a = controller.recreate().get();
        assertTitleAndTabs("Home", id(0));
        pickSecondDiary();
        assertTitleAndTabs("Shop", id(1));
    }

    /**
     * Proxy for WebResourceRequest: getUrl returns url, and every other call answers mainFrame,
     * which is what isForMainFrame reads.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void failedPageShowsErrorPageUntilRefreshed() throws Exception {
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "offline"; }
        };
        // mListener is SwipeRefreshLayout's private refresh listener; it is read by reflection to
        // trigger a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        int[] views = {R.id.expense_webview, R.id.income_webview};
        String[] paths = {"expenses/expense-list-wv", "income/income-list-wv"};
        for (int i = 0; i < 2; i++) {
            WebView web = a.findViewById(views[i]);
            String page = list(paths[i], id(0));
            WebViewClient client = shadowOf(web).getWebViewClient();
            // A failed sub-resource, not the main frame, must leave the page as it is.
            client.onReceivedError(web, request("https://api.example/logo.png", false), offline);
            assertEquals(page, web.getUrl());
            // Robolectric's WebView records no history; these are the entries a device keeps for
            // the failed page and the error page shown after it.
            shadowOf(web).pushEntryToHistory(page);
            // A failed main frame must switch the view to the bundled error page.
            client.onReceivedError(web, request(page, true), offline);
            assertEquals("file:///android_asset/error_page.html", web.getUrl());
            shadowOf(web).pushEntryToHistory(web.getUrl());
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(web.getParent())).onRefresh();
            assertEquals(page, web.getUrl());
        }
    }

    @Test
    public void downloadsCarryTheCurrentSearch() {
        // "B&B" checks encoding: & becomes %26, and tag is empty because position 0 selects no
        // tag.
        search(1, "B&B", 0, AlertDialog.BUTTON_POSITIVE);
        int[] items = {R.id.download_expense, R.id.download_income, R.id.download_balance};
        String[] paths = {"expenses/download-expense-list", "income/download-income-list", "diaries/download-diary-balance"};
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 3; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            // Each click adds one request in order, so request i belongs to item i.
            ShadowDownloadManager.ShadowRequest r = Shadow.extract(dm.getRequest(i));
            assertEquals("https://ledger-diary.example/api/" + paths[i] + "/" + id(0) + "?token=" + token
                    + "&search_query=B%26B&tag=", r.getUri().toString());
        }
    }

    @Test
    public void newOpensTheFormOfTheSelectedTab() {
        shadowOf(a).clickMenuItem(R.id.action_new_transaction);
        Intent expense = shadowOf(a).getNextStartedActivity();
        // Tab 0, the expense tab, is selected at start.
        assertEquals("expense_form_action_create", expense.getStringExtra("transaction_form_action"));
        assertEquals(ExpenseFormActivity.class.getName(), expense.getComponent().getClassName());
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(a).clickMenuItem(R.id.action_new_transaction);
        assertEquals(IncomeFormActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageBridgesEditSwitchMonthAndFilterByTag() throws Exception {
        page("Expense", R.id.expense_webview, "expenses/expense-list-wv");
        page("Income", R.id.income_webview, "income/income-list-wv");
    }

    /**
     * Fetches the JavaScript interface the WebView registered under kind and calls its methods by
     * reflection, as page script would. edit<kind>(diaryId, entryId) must start the form,
     * openMonthSwitchDialog must reload with the chosen month, and filter<kind>ByTag must reload
     * with the tag.
     */
    private void page(String kind, int webView, String path) throws Exception {
        String low = kind.toLowerCase();
        Object page = shadowOf((WebView) a.findViewById(webView)).getJavascriptInterface(kind);
        page.getClass().getMethod("edit" + kind, int.class, int.class).invoke(page, id(0), 7);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.melberio." + kind + "FormActivity", intent.getComponent().getClassName());
        assertEquals(low + "_form_action_edit", intent.getStringExtra("transaction_form_action"));
        assertEquals(7, intent.getIntExtra(low + "_id", 0));
        assertEquals(id(0), intent.getIntExtra("diary_id", 0));

        page.getClass().getMethod("openMonthSwitchDialog").invoke(page);
        TestSupport.pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(() -> true);
        // Accepting the month dialog unchanged gives the current month. Calendar.MONTH is
        // zero-based, so +1 is needed; March is 2 + 1 = 3.
        Calendar now = Calendar.getInstance();
        String base = list(path, id(0));
        assertEquals(base + "&selected_month=" + (now.get(Calendar.MONTH) + 1) + "&selected_year=" + now.get(Calendar.YEAR),
                url(webView));
        // Clears the recorded dialogs so the next page call waits for its own month dialog.
        ShadowAlertDialog.reset();

        page.getClass().getMethod("filter" + kind + "ByTag", int.class).invoke(page, 5);
        // The tag filter replaces the month parameters instead of adding to them.
        assertEquals(base + "&tag=5", url(webView));
    }
}
