/*
 * Retrofit call that posts mobile number and password as form fields, without any Authorization
 * header, and maps the reply into a SignInResponse.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.SignInResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {
    @FormUrlEncoded
    @POST("auth/authenticate-user")
    Call<SignInResponse> signin(@Field("mobileno") String mobileNo,
                                @Field("password") String password
    );

}
