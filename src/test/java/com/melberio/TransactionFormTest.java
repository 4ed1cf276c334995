/*
 * Tests the expense and income forms end to end against the in-process backend. setUp signs a
 * fresh user in, creates one diary through the API and seeds two cached tags per group, with A at
 * row 0 and B at row 1. roundTrip creates an entry with both tags, finds its id on the server and
 * reopens it for editing. It then drops tag B, changes the amount and finally deletes the entry
 * from the menu, checking the diary balance after each save.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melberio.apiservice.DiaryService;
import com.melberio.apiservice.ExpenseService;
import com.melberio.apiservice.IncomeService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.IntFunction;

import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class TransactionFormTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private String b;
    /**
     * Id of the fresh user's only diary, read back from the list because the createDiary reply is
     * discarded.
     */
    private int diary;

    @Before
    public void setUp() {
        b = "Bearer " + TestSupport.signIn();
        TestSupport.call(svc(DiaryService.class).createDiary(b, "Home", "", 0));
        diary = TestSupport.call(svc(DiaryService.class).getDiaryList("", b)).getSites().get(0).getDiaryId();
        for (String g : new String[]{"expense", "income"}) {
            Preferences.getInstance(ctx).putString(g + "_tags_list",
                    "[{\"id\":1,\"name\":\"" + g + "A\"},{\"id\":2,\"name\":\"" + g + "B\"}]");
        }
    }

    private <S> S svc(Class<S> c) {
        return RetrofitClientInstance.getRetrofitInstance(ctx).create(c);
    }

    private AppCompatActivity open(Class<? extends AppCompatActivity> c, String type, int id) {
        // Id 0 selects create mode and any other id edit mode. Type "expense" with id 0 gives
        // "expense_form_action_create"; with id 4 it gives "expense_form_action_edit" and
        // expense_id 4.
        Intent i = new Intent(ctx, c).putExtra("transaction_form_action", type + (id == 0 ? "_form_action_create" : "_form_action_edit"))
                .putExtra("diary_id", diary).putExtra(type + "_id", id);
        AppCompatActivity a = Robolectric.buildActivity(c, i).setup().get();
        // The form is ready for input once login_form is visible, so wait for that.
        TestSupport.pump(() -> a.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return a;
    }

    private TextView view(AppCompatActivity a, int id) {
        return a.findViewById(id);
    }

    private void pickTags(AppCompatActivity a, int... rows) {
        a.findViewById(R.id.tags).performClick();
        // The tag sheet is added by a fragment transaction, so wait until it can be found by its
        // tag.
        TestSupport.pump(() -> a.getSupportFragmentManager().findFragmentByTag("TagManagerDialog") != null);
        View sheet = a.getSupportFragmentManager().findFragmentByTag("TagManagerDialog").getView();
        ListView list = sheet.findViewById(R.id.tags_list);
        for (int r : rows) {
            list.performItemClick(null, r, r);
        }
        sheet.findViewById(R.id.done_button).performClick();
    }

    private void save(AppCompatActivity a, String amount) {
        view(a, R.id.amount).setText(amount);
        a.findViewById(R.id.save_transaction).performClick();
    }

    private void changed(AppCompatActivity a, double balance) {
        // Saving finishes the activity; the dirty flag is then checked and cleared so the next
        // step proves its own change.
        TestSupport.pump(a::isFinishing);
        assertTrue(Preferences.getInstance(ctx).getBoolean("is_diary_list_dirty"));
        Preferences.getInstance(ctx).putBoolean("is_diary_list_dirty", false);
        // The backend's balance is income minus expense, so an expense of 250 gives -250.
        assertEquals(balance, TestSupport.call(svc(DiaryService.class).getDiaryList("", b)).getSites().get(0).getDiaryBalance(), 0.001);
    }

    private void roundTrip(Class<? extends AppCompatActivity> c, String type, IntFunction<Call<?>> get, int sign) throws Exception {
        AppCompatActivity a = open(c, type, 0);
        view(a, R.id.party_name).setText("Shop");
        pickTags(a, 0, 1);
        save(a, "250");
        changed(a, sign * 250);
        int id = 1;
        // Probes ids from 1 upward. The backend answers other users' entries with an error, so the
        // first success is this user's new entry.
        while (!get.apply(id).execute().isSuccessful()) {
            id++;
        }
        a = open(c, type, id);
        assertEquals("Shop", view(a, R.id.party_name).getText().toString());
        assertEquals(type + "A, " + type + "B", view(a, R.id.tags).getText().toString());
        // Clicking row 1 again drops tag B, leaving only A, as checked below.
        pickTags(a, 1);
        save(a, "300");
        changed(a, sign * 300);
        a = open(c, type, id);
        assertEquals(type + "A", view(a, R.id.tags).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_delete_transaction);
        changed(a, 0);
    }

    @Test
    public void expenseCreateEditDelete() throws Exception {
        // Sign -1 because an expense lowers the diary balance.
        roundTrip(ExpenseFormActivity.class, "expense", id -> svc(ExpenseService.class).getExpense(id, b), -1);
    }

    @Test
    public void incomeCreateEditDelete() throws Exception {
        roundTrip(IncomeFormActivity.class, "income", id -> svc(IncomeService.class).getIncome(id, b), 1);
    }

    @Test
    public void emptyAmountIsRefused() {
        AppCompatActivity a = open(ExpenseFormActivity.class, "expense", 0);
        view(a, R.id.party_name).setText("Shop");
        save(a, "");
        assertEquals("Amount is required", view(a, R.id.amount).getError().toString());
        // The form stays shown after the refused save.
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_form).getVisibility());
    }
}
