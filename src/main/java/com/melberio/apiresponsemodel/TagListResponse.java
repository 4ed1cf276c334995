/*
 * Gson-mapped body of the combined tag list call, with expense and income tags kept as separate
 * lists of Tag models.
 */
package com.melberio.apiresponsemodel;

import com.google.gson.annotations.SerializedName;
import com.melberio.model.Tag;

import java.util.List;

public class TagListResponse {

    @SerializedName("expense_tags")
    private List<Tag> expenseTags;
    /**
     * Either list stays null if its key is absent from the JSON.
     */
    @SerializedName("income_tags")
    private List<Tag> incomeTags;

    public List<Tag> getExpenseTags() {
        return expenseTags;
    }

    public List<Tag> getIncomeTags() {
        return incomeTags;
    }

    public void setExpenseTags(List<Tag> expenseTags) {
        this.expenseTags = expenseTags;
    }

    public void setIncomeTags(List<Tag> incomeTags) {
        this.incomeTags = incomeTags;
    }

}
