/*
 * Retrofit interface mirroring the expense calls for income entries under the income/ paths, each
 * authorized by the Authorization header. Create and update send form fields with repeated tags[]
 * entries, and getIncome maps its body into an IncomeResponse.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.IncomeResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface IncomeService {


    /**
     * Retrofit leaves a null party_name or description out of the form, and an empty tags list
     * sends no tags[] field at all.
     */
    @FormUrlEncoded
    @POST("income/create")
    Call<ResponseBody> createIncome(@Header("Authorization") String userApiKey,
                               @Field("diary_id") int siteId,
                               @Field("party_name") String partyName,
                               @Field("description") String description,
                               @Field("amount") double amount,
                               @Field("date") String date,
                               @Field("time") String time,
                               @Field("tags[]")ArrayList<String> tags
    );

    /**
     * income_id travels alongside diary_id; both ints are sent as decimal text.
     */
    @FormUrlEncoded
    @POST("income/update")
    Call<ResponseBody> updateIncome(@Header("Authorization") String userApiKey,
                               @Field("diary_id") int diaryId,
                               @Field("income_id") int incomeId,
                               @Field("party_name") String partyName,
                               @Field("description") String description,
                               @Field("amount") double amount,
                               @Field("date") String date,
                               @Field("time") String time,
                               @Field("tags[]")ArrayList<String> tags
    );

    @GET("income/edit/{incomeId}")
    Call<IncomeResponse> getIncome(@Path("incomeId")int incomeId,
                               @Header("Authorization") String userApiKey
    );

    /**
     * Unlike deleteExpense, the path id comes before the header here, so argument order differs
     * between the two delete calls.
     */
    @GET("income/delete/{incomeId}")
    Call<ResponseBody> deleteIncome(@Path("incomeId")int incomeId,
                               @Header("Authorization") String userApiKey
    );
}
