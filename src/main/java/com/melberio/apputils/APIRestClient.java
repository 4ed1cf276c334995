/*
 * Sends POST requests through one shared AsyncHttpClient, joining each relative path onto the base
 * URL from RetrofitClientInstance.
 */
package com.melberio.apputils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class APIRestClient {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String relativeUrl, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.post(getAbsoluteUrl(relativeUrl), params, responseHandler);
    }

    /**
     * Drops one slash where both sides have one, e.g. "base/" plus "/login" gives "base/login". If
     * neither side has a slash, none is added.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String baseUrl = RetrofitClientInstance.getBaseUrl();
        if (baseUrl.endsWith("/") && relativeUrl.startsWith("/")) {
            relativeUrl = relativeUrl.substring(1);
        }
        return baseUrl + relativeUrl;
    }
}
