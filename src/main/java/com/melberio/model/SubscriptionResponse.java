/*
 * Models a response carrying a message and a list of subscription plans, with fields named exactly
 * like their snake_case JSON keys instead of using @SerializedName. Each nested SubscriptionPlan
 * adds a selection flag with its own setter, while its other fields have only getters.
 */
package com.melberio.model;

import java.util.ArrayList;

public class SubscriptionResponse {

    private String message;

    /**
     * getSubscription_plans hands out this list itself, so changes made by callers affect this
     * response.
     */
    private ArrayList<SubscriptionPlan> subscription_plans;

    public String getMessage() {
        return message;
    }

    public ArrayList<SubscriptionPlan> getSubscription_plans() {
        return subscription_plans;
    }

    public static class SubscriptionPlan {

        private int amount_in_inr;
        private int duration_in_month;
        private int id;
        private int is_free;
        private String plan_name;
        private int total_diaries;
        private String visibility;

        /**
         * Starts false and, unlike the other fields, is package-private and has a setter, so it
         * can track which plan is chosen.
         */
        boolean isPlanSelected = false;

        public int getAmount_in_inr() {
            return amount_in_inr;
        }

        public int getDuration_in_month() {
            return duration_in_month;
        }

        public int getId() {
            return id;
        }

        public int getIs_free() {
            return is_free;
        }

        public String getPlan_name() {
            return plan_name;
        }

        public int getTotal_diaries() {
            return total_diaries;
        }

        public String getVisibility() {
            return visibility;
        }

        public boolean isPlanSelected() {
            return isPlanSelected;
        }

        public void setPlanSelected(boolean planSelected) {
            isPlanSelected = planSelected;
        }
    }
}
