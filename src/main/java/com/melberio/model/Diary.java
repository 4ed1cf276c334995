/*
 * Holds one diary as exchanged in JSON, with @SerializedName binding each field to a key whose
 * name differs from the field, such as site_name to diaryName and site_address to
 * diaryDescription. Getters and setters only read and write the fields; nothing is computed or
 * checked.
 */
package com.melberio.model;

import com.google.gson.annotations.SerializedName;

public class Diary {

    @SerializedName("id")
    private int diaryId;

    @SerializedName("user_id")
    private int userId;

    @SerializedName("site_name")
    private String diaryName;

    @SerializedName("site_address")
    private String diaryDescription;

    @SerializedName("balance")
    private double diaryBalance;

    @SerializedName("show_monthwise_entries")
    private int showMonthWiseEntries;

    /**
     * Sets only the id and name; userId, description, balance and the month-wise setting keep
     * their defaults of 0, null, 0.0 and 0 until they are set.
     */
    public Diary(int diaryId, String diaryName) {
        this.diaryId = diaryId;
        this.diaryName = diaryName;
    }

    public double getDiaryBalance() {
        return diaryBalance;
    }

    public String getDiaryDescription() {
        return diaryDescription;
    }

    public int getDiaryId() {
        return diaryId;
    }

    public String getDiaryName() {
        return diaryName;
    }

    public int getUserId() {
        return userId;
    }

    public int getShowMonthWiseEntries() {
        return showMonthWiseEntries;
    }

    public void setDiaryBalance(double diaryBalance) {
        this.diaryBalance = diaryBalance;
    }

    public void setDiaryDescription(String diaryDescription) {
        this.diaryDescription = diaryDescription;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public void setDiaryName(String diaryName) {
        this.diaryName = diaryName;
    }

    public void setShowMonthWiseEntries(int showMonthWiseEntries) {
        this.showMonthWiseEntries = showMonthWiseEntries;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
