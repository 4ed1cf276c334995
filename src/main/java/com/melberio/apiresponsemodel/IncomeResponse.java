/*
 * Gson-mapped model of one income entry and its tag names, the body that getIncome returns from
 * the income edit path.
 */
package com.melberio.apiresponsemodel;

import com.google.gson.annotations.SerializedName;
import com.melberio.model.Income;

import java.util.List;

public class IncomeResponse {

    @SerializedName("income")
    private Income income;
    /**
     * The income_tags JSON key maps to a list of plain tag-name strings, not Tag models.
     */
    @SerializedName("income_tags")
    private List<String> incomeTags;

    public Income getIncome() {
        return income;
    }

    public List<String> getIncomeTags() {
        return incomeTags;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public void setIncomeTags(List<String> incomeTags) {
        this.incomeTags = incomeTags;
    }
}
