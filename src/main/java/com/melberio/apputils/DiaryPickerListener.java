package com.melberio.apputils;

public interface DiaryPickerListener {
    void onSelectCurrency(int diaryId, String diaryName);
}
