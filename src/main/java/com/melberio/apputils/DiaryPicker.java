/*
 * Single-choice dialog fragment that lists the diaries stored as a JSON array under "diary_list"
 * in Preferences. newInstance puts a title and the current diary id into the arguments.
 * onCreateDialog decodes the list, pre-checks the row whose id matches, and reports each tap to
 * the listener given through setListener, which must be set before the user taps.
 */
package com.melberio.apputils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melberio.model.Diary;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the diaries cached by DiariesActivity in "diary_list", with the current one checked. The
 * listener gets the tapped diary; the caller dismisses the picker.
 */
public class DiaryPicker extends DialogFragment {
    /**
     * A plain field, not part of the arguments Bundle, so a fragment instance rebuilt by the
     * system starts without it.
     */
    private DiaryPickerListener listener;

    public static DiaryPicker newInstance(String title, int diaryId) {
        DiaryPicker diaryPicker = new DiaryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("diary_id", diaryId);
        diaryPicker.setArguments(args);
        return diaryPicker;
    }

    public void setListener(DiaryPickerListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String strDiaryList = Preferences.getInstance(getContext()).getString("diary_list");
        // An absent key gives "" from Preferences.getString, and Gson returns null for empty
        // input, hence the null check below.
        ArrayList<Diary> list = new Gson().fromJson(strDiaryList, new TypeToken<List<Diary>>() {
        }.getType());
        final ArrayList<Diary> diaries = list == null ? new ArrayList<Diary>() : list;

        String[] diaryNames = new String[diaries.size()];
        // Stays -1, meaning no row is checked, when no diary has the argument id. If several rows
        // match, the last one wins.
        int checkedItem = -1;
        for (int i = 0; i < diaries.size(); i++) {
            diaryNames[i] = diaries.get(i).getDiaryName();
            if (diaries.get(i).getDiaryId() == getArguments().getInt("diary_id")) {
                checkedItem = i;
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setSingleChoiceItems(diaryNames, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which is the row index, and diaryNames was filled in the same order as
                        // diaries.
                        Diary diary = diaries.get(which);
                        listener.onSelectDiary(diary.getDiaryId(), diary.getDiaryName());
                    }
                })
                .create();
    }
}
