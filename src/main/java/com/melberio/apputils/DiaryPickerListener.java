/*
 * Callback through which DiaryPicker reports the id and name of the diary that was tapped.
 */
package com.melberio.apputils;

public interface DiaryPickerListener {
    void onSelectDiary(int diaryId, String diaryName);
}
