/*
 * Renders diaries as list rows. For each position, getView builds a new row from the given row
 * layout and fills its name, description and balance from diaryList.
 */
package com.melberio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melberio.model.Diary;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DiaryListAdapter extends ArrayAdapter<Diary> {
    private final Context context;
    /**
     * This is the same list object that was given to ArrayAdapter, so changes made through the
     * adapter appear here too.
     */
    private ArrayList<Diary> diaryList;
    private final int rowResourceId;
    private final String currency;

    public DiaryListAdapter(Context context, int resource, ArrayList<Diary> diaryList, String currency) {
        super(context, resource, diaryList);
        this.context = context;
        this.diaryList = diaryList;
        this.rowResourceId = resource;
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(rowResourceId, parent, false);

        TextView diaryName = rowView.findViewById(R.id.diary_name);
        TextView diaryDescription = rowView.findViewById(R.id.diary_description);
        TextView diaryBalance = rowView.findViewById(R.id.diary_balance);

        Diary diary = diaryList.get(position);
        diaryName.setText(diary.getDiaryName());
        diaryDescription.setText(diary.getDiaryDescription());
        // The balance is shown with two decimals and digit grouping, prefixed by the currency
        // string. For example, 1234.5 with "$" shows "$1,234.50" under a locale that groups digits
        // with commas.
        diaryBalance.setText(currency + new DecimalFormat("#,##0.00").format(diary.getDiaryBalance()));

        return rowView;
    }
}
