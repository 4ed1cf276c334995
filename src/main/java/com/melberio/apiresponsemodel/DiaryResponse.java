package com.melberio.apiresponsemodel;

import com.google.gson.annotations.SerializedName;
import com.melberio.model.Diary;

/**
 * Reply of DiaryService.getDiary: one diary under the "site" key.
 */
public class DiaryResponse {

    @SerializedName("site")
    private Diary diary;

    public Diary getDiary() {
        return diary;
    }
}
