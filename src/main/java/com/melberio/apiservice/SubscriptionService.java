/*
 * Retrofit interface for subscription plans: fetching the plan list as a SubscriptionResponse, and
 * subscribing or unsubscribing by plan id, each with the user token header.
 */
package com.melberio.apiservice;

import com.melberio.model.SubscriptionResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface SubscriptionService {
    @GET("melberio/subscription-plans")
    Call<SubscriptionResponse> getSubscriptionPlans(@Header("Authorization") String UserApiToken);

    /**
     * Subscribe and unsubscribe send the same plan_id field and return the raw body, which the
     * caller must read itself.
     */
    @FormUrlEncoded
    @POST("melberio/subscribe")
    Call<ResponseBody> assignPlanRequest(@Header("Authorization") String UserApiToken,
                                         @Field("plan_id") int planId
    );

    @FormUrlEncoded
    @POST("melberio/unsubscribe")
    Call<ResponseBody> unsubscribePlanRequest(@Header("Authorization") String UserApiToken,
                                         @Field("plan_id") int planId
    );
}
