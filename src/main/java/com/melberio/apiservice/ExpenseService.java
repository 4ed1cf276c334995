/*
 * Retrofit interface for creating, updating, fetching and deleting one expense, each authorized by
 * the user key in the Authorization header. Create and update post form fields including a list of
 * tag names; only getExpense is converted, into an ExpenseResponse, and the rest return the raw
 * body.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.ExpenseResponse;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ExpenseService {
    /**
     * Retrofit writes one tags[] field per list element, e.g. [a, b] becomes tags[]=a&tags[]=b,
     * and sends the double amount as its string form, e.g. 12.5 as amount=12.5.
     */
    @FormUrlEncoded
    @POST("expenses/create")
    Call<ResponseBody> createExpense(@Header("Authorization") String userApiKey,
                               @Field("diary_id") int siteId,
                               @Field("party_name") String partyName,
                               @Field("description") String description,
                               @Field("amount") double amount,
                               @Field("date") String date,
                               @Field("time") String time,
                               @Field("tags[]")ArrayList<String> exTags
                               );

    /**
     * Same fields as create plus expense_id, the int id of the expense being changed.
     */
    @FormUrlEncoded
    @POST("expenses/update")
    Call<ResponseBody> updateExpense(@Header("Authorization") String userApiKey,
                               @Field("diary_id") int diaryId,
                               @Field("expense_id") int expenseId,
                               @Field("party_name") String partyName,
                               @Field("description") String description,
                               @Field("amount") double amount,
                               @Field("date") String date,
                               @Field("time") String time,
                               @Field("tags[]")ArrayList<String> exTags
                               );

    /**
     * The id fills the {expenseId} path segment, e.g. 42 gives expenses/edit/42.
     */
    @GET("expenses/edit/{expenseId}")
    Call<ExpenseResponse> getExpense(@Path("expenseId")int expenseId,
                                     @Header("Authorization") String userApiKey
    );

    @GET("expenses/delete/{expenseId}")
    Call<ResponseBody> deleteExpense(@Header("Authorization") String userApiKey,
                               @Path("expenseId")int expenseId
    );
}
