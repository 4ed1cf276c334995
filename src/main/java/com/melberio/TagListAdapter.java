/*
 * Lists Tag objects by name, inflating the given row layout and filling its tag_name text view for
 * each position. update renames, in place, the tags whose id matches a given tag and then asks the
 * list to redraw. The adapter keeps the same list it passes to ArrayAdapter, so edits to it change
 * both the rows drawn and the item count.
 */
package com.melberio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.melberio.model.Tag;

import java.util.ArrayList;

public class TagListAdapter extends ArrayAdapter<Tag> {
    private final Context context;
    private ArrayList<Tag> tagList;
    private final int rowResourceId;
    private Filter filter;

    public TagListAdapter(Context context, int resource, ArrayList<Tag> tagList) {
        super(context, resource, tagList);
        this.context = context;
        this.tagList = tagList;
        this.rowResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and the convertView passed in is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
//                  create the rowView.
        View rowView = inflater.inflate(rowResourceId, parent, false);

//                  Get the tag name text view from the rowView
        TextView tagName = rowView.findViewById(R.id.tag_name);

//                  Set the text for textView
        tagName.setText(tagList.get(position).getTagName());

//                  return the rowView.
        return rowView;
    }

    /**
     * Compares by id and copies the name onto every matching entry; a tag with no match leaves the
     * list unchanged. notifyDataSetChanged then redraws the visible rows.
     */
    public void update(Tag tag) {
        for(int i=0; i<this.tagList.size(); i++) {
            if(tag.getTagId() == this.tagList.get(i).getTagId()) {
                this.tagList.get(i).setTagName(tag.getTagName());
            }
        }
        this.notifyDataSetChanged();
    }
}
