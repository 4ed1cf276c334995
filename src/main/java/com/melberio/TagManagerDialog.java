/*
 * Bottom-sheet dialog for choosing several tags by name. On creation it rebuilds the name list
 * from the cached JSON in Preferences, reading "expense_tags_list" when tagType is
 * EXPENSE_TAG_TYPE and "income_tags_list" otherwise. It shows those names in a multiple-choice
 * list and pre-checks any already in selectedTags. Done collects the checked names, hands them to
 * the TagEventListener and dismisses the sheet. The setters must be called before the view is
 * created, and a listener must be set before Done is pressed.
 */
package com.melberio;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.melberio.apputils.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagManagerDialog extends BottomSheetDialogFragment {

    public static final String EXPENSE_TAG_TYPE = "expense_tag_type";
    public static final String INCOME_TAG_TYPE = "income_tag_type";
    private TagEventListener tagEventListener;
    /**
     * Rebuilt on each onCreateView by prepareTagsList, and checked positions index into it.
     */
    private ArrayList<String> tagMasterList = null;
    /**
     * Supplied through setSelectedTags. It is matched by name only to pre-check rows, and Done
     * builds a new list instead of changing this one.
     */
    private ArrayList<String> selectedTags  = new ArrayList<>();
    private String tagType = "";

    private Button done;
    private ListView tagsListView;
    private TextView tvNoTagsFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tag_selection_dialog, container, false);

        done = v.findViewById(R.id.done_button);
        tagsListView = v.findViewById(R.id.tags_list);
        tvNoTagsFound = v.findViewById(R.id.tvNoTagsFound);

        // Multiple-choice mode is what lets getCheckedItemPositions and setItemChecked track
        // several rows.
        tagsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Must run before the adapter is built, because it creates the tagMasterList the adapter
        // shows. checkSelectedTags needs the adapter set first.
        prepareTagsList();

        ArrayAdapter<String> tagsAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_multiple_choice,
                android.R.id.text1, tagMasterList);

        tagsListView.setAdapter(tagsAdapter);
        checkSelectedTags();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = tagsListView.getCount();
                SparseBooleanArray checked = tagsListView.getCheckedItemPositions();

                ArrayList<String> selectedTags = new ArrayList<String>();

                for(int i=0; i<count; i++)
                {
                    // Positions that were never checked read as false, so only checked names are
                    // collected, in list order.
                    if(checked.get(i) == true)
                    {
                        String selectedTag = tagMasterList.get(i);
                        selectedTags.add(selectedTag);
                    }
                }

                // Done depends on tagEventListener having been set before the click.
                tagEventListener.onSelectedTagsUpdated(selectedTags);

                /**
                 * Close the dialog
                 */
                dismiss();
            }
        });

        return v;
    }

    /**
     * Checks every row whose name appears in selectedTags, so if two tags share a name, both are
     * checked.
     */
    public void checkSelectedTags() {
        for (int i=0; i<tagMasterList.size(); i++) {
            String currentTagName = tagMasterList.get(i);

            if (selectedTags.contains(currentTagName)) {
                tagsListView.setItemChecked(i, true);
            }
        }
    }

    public void prepareTagsList() {
        tagMasterList     = new ArrayList<String>();

        try {
            // Prepare the tags list for the list view
            String tagListJson = "";

            // Any tagType other than EXPENSE_TAG_TYPE, including the default "", reads the income
            // list.
            if(this.tagType.equals(EXPENSE_TAG_TYPE)) {
                tagListJson = Preferences.getInstance(getContext()).getString("expense_tags_list");
            } else {
                tagListJson = Preferences.getInstance(getContext()).getString("income_tags_list");
            }

            JSONArray tagListObjects = new JSONArray(tagListJson);

            for(int i = 0; i < tagListObjects.length(); i++) {
                JSONObject jsonObject = tagListObjects.getJSONObject(i);
                String tagName        = jsonObject.getString("name");

                tagMasterList.add(tagName);
            }

            // Shows the "no tags" text only when parsing succeeded with zero names. After a
            // JSONException its visibility is left as it was.
            if(!tagMasterList.isEmpty()) {
                tvNoTagsFound.setVisibility(View.GONE);
            } else {
                tvNoTagsFound.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            Log.d("DiaryPicker","Error while parsing expense tags json object, reason:" + e.getMessage());
        }
    }

    public void setSelectedTags(ArrayList<String> selectedTags) {
        this.selectedTags = selectedTags;
    }

    public void setTagEventListener(TagEventListener tagEventListener) {
        this.tagEventListener = tagEventListener;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }
}
