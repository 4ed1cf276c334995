/*
 * Robolectric tests of the diaries screen against the backend reached through
 * RetrofitClientInstance. Each test signs in through TestSupport and may create two diaries with
 * fixtures. It then opens DiariesActivity and waits with TestSupport.pump until the list holds the
 * expected number of rows, before driving the screen. Offline cases clear the active network
 * through the ConnectivityManager shadow and rely on what an earlier online open left behind.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.melberio.apiservice.DiaryService;
import com.melberio.apiservice.ExpenseService;
import com.melberio.apiservice.IncomeService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiariesActivityTest {
    private Context ctx = RuntimeEnvironment.getApplication();
    /**
     * cur is the currency symbol read from Preferences after sign-in. Expected amounts are
     * prefixed with it, so the assertions do not depend on its value.
     */
    private String token, cur;

    @Before
    public void setUp() {
        token = TestSupport.signIn();
        cur = Preferences.getInstance(ctx).getString("currency_symbol");
    }

    /**
     * Alpha gets one expense of 250 and one income of 1000.5, so its balance is 1000.5 - 250 =
     * 750.5. Beta gets no entries, so the overall totals equal Alpha's.
     */
    private List<Diary> fixtures() {
        String b = "Bearer " + token;
        DiaryService ds = RetrofitClientInstance.getRetrofitInstance(ctx).create(DiaryService.class);
        TestSupport.call(ds.createDiary(b, "Alpha", "home", 0));
        TestSupport.call(ds.createDiary(b, "Beta", "work", 0));
        List<Diary> d = TestSupport.call(ds.getDiaryList("", b)).getSites();
        // Relies on the server listing Alpha first, the order of creation.
        int alpha = d.get(0).getDiaryId();
        TestSupport.call(RetrofitClientInstance.getRetrofitInstance(ctx).create(ExpenseService.class)
                .createExpense(b, alpha, "Shop", "food", 250, "2024-01-02", "10:00", new ArrayList<String>()));
        TestSupport.call(RetrofitClientInstance.getRetrofitInstance(ctx).create(IncomeService.class)
                .createIncome(b, alpha, "Boss", "pay", 1000.5, "2024-01-03", "10:00", new ArrayList<String>()));
        return d;
    }

    private DiariesActivity open(int rows) {
        DiariesActivity a = Robolectric.buildActivity(DiariesActivity.class).setup().get();
        // Waits for both the visible form and the expected row count, because the list is filled
        // asynchronously.
        TestSupport.pump(() -> a.findViewById(R.id.login_form).getVisibility() == View.VISIBLE
                && list(a).getAdapter().getCount() == rows);
        return a;
    }

    private ListView list(DiariesActivity a) {
        return a.findViewById(R.id.diaries_list);
    }

    private String text(DiariesActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void assertTotals(DiariesActivity a) {
        // Amounts show two decimals with grouping: 1000.5 shows as "1,000.50" and 750.5 as
        // "750.50".
        assertEquals(cur + "1,000.50", text(a, R.id.total_income));
        assertEquals(cur + "250.00", text(a, R.id.total_expense));
        assertEquals(cur + "750.50", text(a, R.id.total_balance));
    }

    private void setOnline(NetworkInfo info) {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void listsDiariesWithTotals() {
        fixtures();
        DiariesActivity a = open(2);
        assertTotals(a);
        // Alpha's row balance equals the overall balance because Beta adds nothing.
        TextView row = shadowOf(list(a)).findItemContainingText("Alpha").findViewById(R.id.diary_balance);
        assertEquals(cur + "750.50", row.getText().toString());
    }

    @Test
    public void searchNarrowsList() {
        fixtures();
        DiariesActivity a = open(2);
        Toolbar tb = a.findViewById(R.id.toolbar);
        ((SearchView) tb.getMenu().findItem(R.id.action_search).getActionView()).setQuery("Bet", true);
        TestSupport.pump(() -> list(a).getAdapter().getCount() == 1);
        assertEquals(0, shadowOf(list(a)).findIndexOfItemContainingText("Beta"));
        // With the network cleared, the second activity must still show the totals that the first,
        // online activity left behind.
        setOnline(null);
        assertTotals(open(2));
    }

    @Test
    public void offlineShowsCacheOrToast() {
        // Saves the current network info so it can be restored after the offline part.
        NetworkInfo online = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setOnline(null);
        // With nothing stored and no network, the list stays empty and a toast reports the error.
        open(0);
        assertEquals("There is something error", ShadowToast.getTextOfLatestToast());
        setOnline(online);
        fixtures();
        // This online open stores the data that the next, offline open must show.
        open(2);
        setOnline(null);
        assertTotals(open(2));
    }

    @Test
    public void tapOpensDiary() {
        Diary beta = fixtures().get(1);
        DiariesActivity a = open(2);
        shadowOf(list(a)).clickFirstItemContainingText("Beta");
        // getNextStartedActivity returns the intent the click started, without launching that
        // activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(TabbedActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(beta.getDiaryId(), i.getIntExtra("diary_id", -1));
        assertEquals("Beta", i.getStringExtra("diary_name"));
    }

    @Test
    public void downloadsBalanceSummary() {
        DiariesActivity a = open(0);
        a.findViewById(R.id.download_balance_btn).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(dm.getRequest(0));
        // The token travels as a query parameter of the download URL.
        assertEquals("https://ledger-app.example/api/diaries/download-diaries-summary?token=" + token, r.getUri().toString());
    }

    @Test
    public void ratingPromptAfterSevenLaunches() {
        // Starts at 5 launches, with the first launch 4 days back. The first open makes the count
        // 6, below 7, so no dialog appears. The second makes it 7, and with 4 days past the 3-day
        // wait the prompt shows. commit writes synchronously, so the values are in place before
        // the activity reads them.
        ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().putLong("launch_count", 5)
                .putLong("date_first_launch", System.currentTimeMillis() - 4 * 86400000L).commit();
        open(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open(0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void drawerOpensEachScreen() {
        DiariesActivity a = open(0);
        NavigationView nav = a.findViewById(R.id.nav_view);
        // ids and screens are parallel arrays: tapping item i must start screens[i].
        int[] ids = {R.id.nav_diaries, R.id.nav_tags, R.id.nav_profile, R.id.nav_change_password, R.id.nav_subscription};
        Class<?>[] screens = {DiariesActivity.class, TagsActivity.class, ProfileActivity.class,
                ChangePasswordActivity.class, SubscriptionActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // performIdentifierAction fires the item's selection handling as a tap would.
            nav.getMenu().performIdentifierAction(ids[i], 0);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
