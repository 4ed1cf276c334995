/*
 * Holds one income record mapped to JSON keys by @SerializedName, with the same shape as Expense
 * except that from_name takes the place of to_name; it has only plain getters and setters.
 */
package com.melberio.model;

import com.google.gson.annotations.SerializedName;

public class Income {

    @SerializedName("id")
    private int id;

    /**
     * Read from the site_id key, the same key Expense uses for its diaryId.
     */
    @SerializedName("site_id")
    private int diaryId;

    // Name of the payer, carried in the "from_name" field
    @SerializedName("from_name")
    private String fromName;

    @SerializedName("description")
    private String description;

    @SerializedName("amount")
    private double amount;

    /**
     * Stored as the unparsed JSON string, so any sorting or formatting by date happens outside
     * this class.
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

    public String getFromName() {
        return fromName;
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

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
}
