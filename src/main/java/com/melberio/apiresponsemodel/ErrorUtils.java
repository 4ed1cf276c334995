/*
 * Converts a failed Retrofit response's error body into an APIError, using the converters
 * registered on the app's Retrofit instance.
 */
package com.melberio.apiresponsemodel;

import android.content.Context;

import com.melberio.apputils.RetrofitClientInstance;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    public static APIError parseError(Response<?> response, Context context) {
        Converter<ResponseBody, APIError> converter = RetrofitClientInstance.getRetrofitInstance(context).responseBodyConverter(APIError.class, new Annotation[0]);
        try {
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            // On an IOException the caller gets an empty APIError whose errors() is null, instead
            // of an exception.
            return new APIError();
        }
    }
}
