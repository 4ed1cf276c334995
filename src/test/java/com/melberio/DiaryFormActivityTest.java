/*
 * Robolectric tests of the diary form against the backend. Each test signs in and builds
 * DiaryFormActivity with an action extra and a diary id. It then drives the name field, the
 * monthwise checkbox and the save or delete controls, and waits with TestSupport.pump until the
 * form finishes. Results are read back through DiaryService rather than the UI.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melberio.apiservice.DiaryService;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Diary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiaryFormActivityTest {
    private String bearer;
    private DiaryService ds;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        bearer = "Bearer " + TestSupport.signIn();
        ds = RetrofitClientInstance.getRetrofitInstance(ctx).create(DiaryService.class);
    }

    /**
     * action is "diary_form_action_create" or "diary_form_action_edit"; the create test passes id
     * 0.
     */
    private DiaryFormActivity form(String action, int id) {
        Intent i = new Intent(ctx, DiaryFormActivity.class)
                .putExtra("diary_form_action", action).putExtra("diary_id", id);
        return Robolectric.buildActivity(DiaryFormActivity.class, i).setup().get();
    }

    private EditText name(DiaryFormActivity f) {
        return f.findViewById(R.id.diary_name);
    }

    private CheckBox monthwise(DiaryFormActivity f) {
        return f.findViewById(R.id.show_monthwise_entries);
    }

    private List<Diary> diaries() {
        return TestSupport.call(ds.getDiaryList(null, bearer)).getSites();
    }

    @Test
    public void createsDiaryNotWithEmptyName() {
        // A DiariesActivity is opened and paused first. Resuming it after the form finishes checks
        // that it reloads and shows the new diary.
        ActivityController<DiariesActivity> c = Robolectric.buildActivity(DiariesActivity.class).setup();
        ListView list = c.get().findViewById(R.id.diaries_list);
        TestSupport.pump(() -> c.get().findViewById(R.id.login_form).isShown());
        c.pause();
        DiaryFormActivity f = form("diary_form_action_create", 0);
        // Saving with an empty name must set a field error instead of creating a diary.
        f.findViewById(R.id.save_diary).performClick();
        assertEquals("Diary name is required", name(f).getError());
        name(f).setText("Trip");
        // A checked box must be stored as 1 in showMonthWiseEntries, which is asserted at the end.
        monthwise(f).setChecked(true);
        f.findViewById(R.id.save_diary).performClick();
        TestSupport.pump(f::isFinishing);
        c.resume();
        TestSupport.pump(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, diaries().get(0).getShowMonthWiseEntries());
    }

    @Test
    public void editsNameThenDeletes() {
        // The last argument 1 makes the edit form start with monthwise checked.
        TestSupport.call(ds.createDiary(bearer, "Old", "d", 1));
        int id = diaries().get(0).getDiaryId();
        DiaryFormActivity f = form("diary_form_action_edit", id);
        // The form loads the diary asynchronously, so this waits until the name field holds it.
        TestSupport.pump(() -> name(f).getText().toString().equals("Old"));
        assertTrue(monthwise(f).isChecked());
        name(f).setText("New");
        f.findViewById(R.id.save_diary).performClick();
        TestSupport.pump(f::isFinishing);
        assertEquals("New", TestSupport.call(ds.getDiary(id, bearer)).getDiary().getDiaryName());

        DiaryFormActivity d = form("diary_form_action_edit", id);
        // Deleting from the edit form must return to DiariesActivity and leave no diaries on the
        // server.
        shadowOf(d).clickMenuItem(R.id.action_delete_diary);
        TestSupport.pump(d::isFinishing);
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(DiariesActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality means CLEAR_TOP is the only flag set on the intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(diaries().isEmpty());
    }
}
