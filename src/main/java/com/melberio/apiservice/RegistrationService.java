/*
 * Retrofit call for new-account registration, posting mobile number, name, email and password as
 * form fields without an Authorization header; the reply is converted to a RegistrationResponse.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.RegistrationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RegistrationService {

    @FormUrlEncoded
    @POST("auth/register-user")
    Call<RegistrationResponse> register(
            @Field("mobileno") String mobileNo,
            @Field("name") String name,
            @Field("email") String email,
            @Field("password") String password);
}
