/*
 * Holds one expense record mapped to its JSON keys by @SerializedName; the class only stores
 * values and has no logic of its own.
 */
package com.melberio.model;

import com.google.gson.annotations.SerializedName;

public class Expense {

    @SerializedName("id")
    private int id;

    /**
     * The JSON key here is site_id, not diary_id, even though the field is named diaryId.
     */
    @SerializedName("site_id")
    private int diaryId;

    @SerializedName("to_name")
    private String toName;

    @SerializedName("description")
    private String description;

    @SerializedName("amount")
    private double amount;

    /**
     * Kept as the raw string from the JSON; this class does no date parsing.
     */
    @SerializedName("created_at")
    private String createdAt;

    public double getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getDiaryId() {
        return diaryId;
    }

    public int getId() {
        return id;
    }

    public String getToName() {
        return toName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiaryId(int diaryId) {
        this.diaryId = diaryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
