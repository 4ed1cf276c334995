/*
 * Gson-mapped body of the diary site-list call: the diaries returned plus overall balance, expense
 * and income totals.
 */
package com.melberio.apiresponsemodel;

import com.google.gson.annotations.SerializedName;
import com.melberio.model.Diary;

import java.util.List;

public class SiteListResponse {

    /**
     * The list holds Diary models under the JSON key sites and stays null if that key is missing
     * from the reply.
     */
    @SerializedName("sites")
    private List<Diary> sites;
    /**
     * The totals are primitive doubles, so a key absent from the JSON leaves its field at 0.0
     * rather than null.
     */
    @SerializedName("total_balance")
    private double totalBalance;
    @SerializedName("total_expense")
    private double totalExpense;
    @SerializedName("total_income")
    private double totalIncome;

    public List<Diary> getSites() {
        return sites;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public double getTotalExpense() {
        return totalExpense;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setSites(List<Diary> sites) {
        this.sites = sites;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    public void setTotalExpense(double totalExpense) {
        this.totalExpense = totalExpense;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

}
