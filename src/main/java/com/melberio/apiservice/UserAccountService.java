/*
 * Retrofit interface that reads the user's profile into a UserProfile and updates its name and
 * email as form fields, both using the Authorization header.
 */
package com.melberio.apiservice;

import com.melberio.model.UserProfile;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface UserAccountService {
    @GET("profile/get")
    Call<UserProfile> getUserProfile(
            @Header("Authorization") String UserApiToken
    );

    /**
     * Retrofit drops a null name or email from the form rather than sending an empty value.
     */
    @FormUrlEncoded
    @POST("profile/update")
    Call<ResponseBody> updateUserProfile(@Header("Authorization") String UserApiToken,
                                         @Field("name") String Name,
                                         @Field("email") String email
    );
}
