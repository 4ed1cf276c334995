/*
 * Exercises TagsActivity under Robolectric against the in-process backend. add() types a name,
 * clicks a group view and the add button, then pumps the main looper until the chosen list shows a
 * row with that name. tap() clicks a row and returns the dialog it opened. Each change is checked
 * in the list view and in the JSON tag list cached in Preferences.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melberio.apputils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest {
    private TagsActivity a;

    @Before
    public void setUp() {
        // Sign-in must come first so the API token is already in Preferences when the activity
        // starts.
        TestSupport.signIn();
        a = Robolectric.buildActivity(TagsActivity.class).setup().get();
    }

    private int row(int list, String name) {
        // Gives -1 when no row contains the text, which the rename and delete checks rely on.
        return shadowOf((ListView) a.findViewById(list)).findIndexOfItemContainingText(name);
    }

    private String cache(String key) {
        return Preferences.getInstance(a).getString(key);
    }

    private void add(String name, int group, int list) {
        ((EditText) a.findViewById(R.id.new_tag_name)).setText(name);
        a.findViewById(group).performClick();
        a.findViewById(R.id.add_tag).performClick();
        // Adding goes through the backend asynchronously, so wait for the row; pump fails after 10
        // seconds.
        TestSupport.pump(() -> row(list, name) >= 0);
    }

    private AlertDialog tap(int list, String name) {
        shadowOf((ListView) a.findViewById(list)).clickFirstItemContainingText(name);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void addRenameDelete() {
        add("Fuel", R.id.expense_group, R.id.expense_tags);
        add("Salary", R.id.income_group, R.id.income_tags);
        // Quoting the name matches a whole JSON string value, not a longer name that merely
        // contains it.
        assertTrue(cache("expense_tags_list").contains("\"Fuel\""));
        assertTrue(cache("income_tags_list").contains("\"Salary\""));

        AlertDialog d = tap(R.id.expense_tags, "Fuel");
        ((EditText) shadowOf(d).getView()).setText("Petrol");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.pump(() -> row(R.id.expense_tags, "Petrol") >= 0);
        assertEquals(-1, row(R.id.expense_tags, "Fuel"));
        assertTrue(cache("expense_tags_list").contains("\"Petrol\""));

        tap(R.id.income_tags, "Salary").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.pump(() -> row(R.id.income_tags, "Salary") < 0);
        assertFalse(cache("income_tags_list").contains("Salary"));
    }

    @Test
    public void emptyNameRefused() {
        a.findViewById(R.id.add_tag).performClick();
        assertNotNull(((EditText) a.findViewById(R.id.new_tag_name)).getError());
    }
}
