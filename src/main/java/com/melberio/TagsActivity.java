/*
 * Manages the user's tags against the server through a TagService client and keeps a local copy
 * for the tag dialogs to read. onCreate reads the saved API token, builds the service, wires one
 * list per group and starts loadTags, whose reply refills both adapters and writes the cache.
 * Adding a tag posts it and then refetches the whole list. Renaming and deleting are chosen from a
 * dialog on a tapped row; they patch the local entry and rewrite the cache without a refetch.
 * Every request passes the token prefixed with "Bearer ", and every change runs its local update
 * only after a successful reply.
 */
package com.melberio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiresponsemodel.TagListResponse;
import com.melberio.apiservice.TagService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.Tag;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists, adds, renames and deletes the expense and income tags. Every change is written back to
 * the "expense_tags_list" / "income_tags_list" cache that the tag dialogs read.
 */
public class TagsActivity extends BaseActivity {

    private static final String TAG = "TagsActivity";
    private EditText newTagName;
    private RadioGroup newTagGroup;
    private TagListAdapter expenseTagAdapter;
    private TagListAdapter incomeTagAdapter;
    /**
     * These are the two lists the adapters are built on. saveTags serializes these same lists, so
     * the cache holds whatever they contain at that moment.
     */
    private final ArrayList<Tag> expenseTags = new ArrayList<>();
    private final ArrayList<Tag> incomeTags = new ArrayList<>();
    private TagService tagService;
    private String xAuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_tags, contentFrame);
        getSupportActionBar().setTitle("Tags");

        // The token is read once here. Every request below reuses this value as "Bearer " plus the
        // token.
        xAuthToken = Preferences.getInstance(this).getString("api_token");
        tagService = RetrofitClientInstance.getRetrofitInstance(this).create(TagService.class);

        newTagName = findViewById(R.id.new_tag_name);
        newTagGroup = findViewById(R.id.new_tag_group);
        Button addTag = findViewById(R.id.add_tag);
        addTag.setOnClickListener(addTagClickListener);

        expenseTagAdapter = new TagListAdapter(this, R.layout.tag_list_item, expenseTags);
        incomeTagAdapter = new TagListAdapter(this, R.layout.tag_list_item, incomeTags);
        // The group string given here travels with each tapped tag into openTagDialog and becomes
        // the group sent with a rename.
        setUpTagList(findViewById(R.id.expense_tags), expenseTagAdapter, "expense");
        setUpTagList(findViewById(R.id.income_tags), incomeTagAdapter, "income");

        // Both lists start empty and are filled only when this asynchronous fetch succeeds.
        loadTags();
    }

    /**
     * Ties a list view to its adapter and opens the rename/delete dialog for the tapped row's tag,
     * with the group fixed at setup time.
     */
    private void setUpTagList(ListView listView, final TagListAdapter adapter, final String tagGroup) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTagDialog(adapter, adapter.getItem(position), tagGroup);
            }
        });
    }

    protected View.OnClickListener addTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String tagName = newTagName.getText().toString();
            // An empty name stops here with an inline error and no request. Whitespace-only text
            // still passes, since only null or zero length is checked.
            if (TextUtils.isEmpty(tagName)) {
                newTagName.setError("Tag name is required");
                return;
            }
            // Only the income button maps to "income". Any other checked id, including -1 when
            // nothing is checked, falls to "expense".
            String tagGroup = newTagGroup.getCheckedRadioButtonId() == R.id.income_group ? "income" : "expense";
            tagService.createTag("Bearer " + xAuthToken, tagName, tagGroup).enqueue(new TagChangeCallback() {
                @Override
                void onChanged() {
                    // The field is cleared and the list refetched only after the server accepts
                    // the tag, so the new row comes from the server's list rather than a local
                    // guess.
                    newTagName.setText("");
                    loadTags();
                }
            });
        }
    };

    /**
     * Renames the tapped tag, or deletes it.
     */
    private void openTagDialog(final TagListAdapter adapter, final Tag tag, final String tagGroup) {
        // The input starts with the current name, and Rename sends the field's text as it stands
        // when pressed.
        final EditText nameInput = new EditText(this);
        nameInput.setText(tag.getTagName());
        new AlertDialog.Builder(this)
                .setTitle("Tag")
                .setView(nameInput)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String newName = nameInput.getText().toString();
                        tagService.updateTag(tag.getTagId(), "Bearer " + xAuthToken, newName, tagGroup).enqueue(new TagChangeCallback() {
                            @Override
                            void onChanged() {
                                // The Tag object is changed in place only after success, so a
                                // failed rename leaves the list and cache as they were.
                                tag.setTagName(newName);
                                adapter.update(tag);
                                saveTags();
                            }
                        });
                    }
                })
                .setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tagService.deleteTag(tag.getTagId(), "Bearer " + xAuthToken).enqueue(new TagChangeCallback() {
                            @Override
                            void onChanged() {
                                // saveTags runs after the removal, so the rewritten cache reflects
                                // the delete.
                                adapter.remove(tag);
                                saveTags();
                            }
                        });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Shared reply handling for create, rename and delete. A 2xx reply runs the subclass's
     * onChanged; any other reply is parsed into an APIError and shown as a long toast; a transport
     * failure shows its message.
     */
    private abstract class TagChangeCallback implements Callback<ResponseBody> {
        abstract void onChanged();

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                onChanged();
            } else {
                APIError error = ErrorUtils.parseError(response, TagsActivity.this);
                Log.d(TAG, "Error while saving tag:" + error.errors());
                Toast.makeText(TagsActivity.this, error.errors(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            Log.d(TAG, "Error while saving tag:" + throwable.getMessage());
            Toast.makeText(TagsActivity.this, "Error while saving tag. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces both lists wholesale from one reply and then saves, so the cache mirrors the server
     * after each successful fetch. On error or failure, the lists and cache keep their previous
     * contents.
     */
    private void loadTags() {
        tagService.getTagList("Bearer " + xAuthToken).enqueue(new Callback<TagListResponse>() {
            @Override
            public void onResponse(Call<TagListResponse> call, Response<TagListResponse> response) {
                if (response.isSuccessful()) {
                    expenseTagAdapter.clear();
                    expenseTagAdapter.addAll(response.body().getExpenseTags());
                    incomeTagAdapter.clear();
                    incomeTagAdapter.addAll(response.body().getIncomeTags());
                    saveTags();
                } else {
                    APIError error = ErrorUtils.parseError(response, TagsActivity.this);
                    Log.d(TAG, "Error while fetching tag list:" + error.errors());
                    Toast.makeText(TagsActivity.this, "Error while fetching tags. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TagListResponse> call, Throwable throwable) {
                Log.d(TAG, "Error while fetching tag list:" + throwable.getMessage());
                Toast.makeText(TagsActivity.this, "Error while fetching tags. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores each group as a JSON array under its own key, overwriting the previous value, in two
     * separate writes.
     */
    private void saveTags() {
        Gson gson = new Gson();
        Preferences.getInstance(this).putString("expense_tags_list", gson.toJson(expenseTags));
        Preferences.getInstance(this).putString("income_tags_list", gson.toJson(incomeTags));
    }
}
