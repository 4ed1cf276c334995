/*
 * Shows subscription plans in a list backed by the plans field and sends subscribe or unsubscribe
 * requests for the selected plan. loadPlans fetches the message and plans and refills the adapter,
 * which also rewrites plans because ArrayAdapter keeps the list it was given. Tapping a row sets
 * exactly one plan's selected flag. After either plan request gets a reply, one shared callback
 * toasts the result and reloads the plans, so the selection then comes from the newly loaded data.
 */
package com.melberio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melberio.apiresponsemodel.APIError;
import com.melberio.apiresponsemodel.ErrorUtils;
import com.melberio.apiservice.SubscriptionService;
import com.melberio.apputils.Preferences;
import com.melberio.apputils.RetrofitClientInstance;
import com.melberio.model.SubscriptionResponse;
import com.melberio.model.SubscriptionResponse.SubscriptionPlan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the subscription plans with the current plan's message. A tapped plan becomes the selected
 * one, which Subscribe and Unsubscribe send.
 */
public class SubscriptionActivity extends BaseActivity {

    private static final String TAG = "SubscriptionActivity";
    private TextView subscriptionMessage;
    /**
     * This is the backing list of planAdapter. The adapter's clear and addAll change this same
     * list, so getSelectedPlan and the row click handler see what the adapter shows.
     */
    private final ArrayList<SubscriptionPlan> plans = new ArrayList<>();
    private ArrayAdapter<SubscriptionPlan> planAdapter;
    private SubscriptionService subscriptionService;
    private String xAuthToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_subscription, contentFrame);
        getSupportActionBar().setTitle("Subscription");

        xAuthToken = Preferences.getInstance(this).getString("api_token");
        subscriptionService = RetrofitClientInstance.getRetrofitInstance(this).create(SubscriptionService.class);

        subscriptionMessage = findViewById(R.id.subscription_message);
        ListView plansList = findViewById(R.id.plans_list);
        // Each row is inflated new for its position. A plan with amount 499, duration 12 and 5
        // diaries reads "₹499 for 12 months, 5 diaries", and a selected plan gets the accent
        // colour.
        planAdapter = new ArrayAdapter<SubscriptionPlan>(this, R.layout.plan_list_item, plans) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View rowView = inflater.inflate(R.layout.plan_list_item, parent, false);
                SubscriptionPlan plan = plans.get(position);
                ((TextView) rowView.findViewById(R.id.plan_name)).setText(plan.getPlan_name());
                ((TextView) rowView.findViewById(R.id.plan_details)).setText("₹" + plan.getAmount_in_inr()
                        + " for " + plan.getDuration_in_month() + " months, " + plan.getTotal_diaries() + " diaries");
                rowView.setBackgroundColor(plan.isPlanSelected()
                        ? ContextCompat.getColor(SubscriptionActivity.this, R.color.colorAccent) : Color.TRANSPARENT);
                return rowView;
            }
        };
        plansList.setAdapter(planAdapter);
        plansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting one row clears every other row, so exactly one plan is flagged after a
                // tap.
                for (int i = 0; i < plans.size(); i++) {
                    plans.get(i).setPlanSelected(i == position);
                }
                // Redrawing the rows moves the highlight to the tapped plan.
                planAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null means no plan is selected. getSelectedPlan has already shown a prompt, so
                // the click does nothing more.
                SubscriptionPlan plan = getSelectedPlan();
                if (plan != null) {
                    subscriptionService.assignPlanRequest("Bearer " + xAuthToken, plan.getId()).enqueue(planRequestCallback);
                }
            }
        });
        findViewById(R.id.unsubscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubscriptionPlan plan = getSelectedPlan();
                if (plan != null) {
                    subscriptionService.unsubscribePlanRequest("Bearer " + xAuthToken, plan.getId()).enqueue(planRequestCallback);
                }
            }
        });

        loadPlans();
    }

    /**
     * Returns the first flagged plan, or toasts a prompt and returns null when none is flagged.
     * Until a row is tapped, the flag is whatever the loaded plan carries.
     */
    private SubscriptionPlan getSelectedPlan() {
        for (SubscriptionPlan plan : plans) {
            if (plan.isPlanSelected()) {
                return plan;
            }
        }
        Toast.makeText(this, "Please select a plan.", Toast.LENGTH_SHORT).show();
        return null;
    }

    private void loadPlans() {
        subscriptionService.getSubscriptionPlans("Bearer " + xAuthToken).enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                if (response.isSuccessful()) {
                    subscriptionMessage.setText(response.body().getMessage());
                    // Clearing and adding through the adapter updates plans and redraws the list.
                    // A failed load leaves the previous list in place.
                    planAdapter.clear();
                    planAdapter.addAll(response.body().getSubscription_plans());
                } else {
                    APIError error = ErrorUtils.parseError(response, SubscriptionActivity.this);
                    Log.d(TAG, "Error while fetching plans:" + error.errors());
                    Toast.makeText(SubscriptionActivity.this, "Error while fetching plans. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable throwable) {
                Log.d(TAG, "Error while fetching plans:" + throwable.getMessage());
                Toast.makeText(SubscriptionActivity.this, "Error while fetching plans. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Subscribe and unsubscribe share this callback. A success body is read as JSON for its
     * message field, and a body that cannot be read or parsed is only logged. Any reply, success
     * or error, triggers loadPlans, but a network failure does not reload.
     */
    private final Callback<ResponseBody> planRequestCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String message = new JSONObject(response.body().string()).getString("message");
                    Toast.makeText(SubscriptionActivity.this, message, Toast.LENGTH_LONG).show();
                } catch (IOException | JSONException e) {
                    Log.d(TAG, "Error while parsing plan reply, reason:" + e.getMessage());
                }
            } else {
                APIError error = ErrorUtils.parseError(response, SubscriptionActivity.this);
                Log.d(TAG, "Error while changing plan:" + error.errors());
                Toast.makeText(SubscriptionActivity.this, error.errors(), Toast.LENGTH_LONG).show();
            }
            loadPlans();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            Log.d(TAG, "Error while changing plan:" + throwable.getMessage());
            Toast.makeText(SubscriptionActivity.this, "Error while changing plan. Reason:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };
}
