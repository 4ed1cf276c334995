/*
 * Gson-mapped model of one expense and its tag names, the body that getExpense returns from the
 * expense edit path.
 */
package com.melberio.apiresponsemodel;

import com.google.gson.annotations.SerializedName;
import com.melberio.model.Expense;

import java.util.List;

public class ExpenseResponse {

    @SerializedName("expense")
    private Expense expense;
    /**
     * Tags arrive here as plain name strings, unlike the Tag objects in the tag list response.
     */
    @SerializedName("expense_tags")
    private List<String> expenseTags;

    public Expense getExpense() {
        return expense;
    }

    public List<String> getExpenseTags() {
        return expenseTags;
    }

    public void setExpense(Expense expense) {
        this.expense = expense;
    }

    public void setExpenseTags(List<String> expenseTags) {
        this.expenseTags = expenseTags;
    }
}
