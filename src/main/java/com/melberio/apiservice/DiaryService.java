/*
 * Retrofit interface for diary endpoints: create, update, list, fetch one and delete, each
 * carrying the user's API token in the Authorization header. Create, update and delete return the
 * raw ResponseBody, while the list and single-diary calls are converted into response models.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.DiaryResponse;
import com.melberio.apiresponsemodel.SiteListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DiaryService {

    /**
     * The int show_monthwise_entries is written as decimal text, so 1 becomes
     * show_monthwise_entries=1 in the form body.
     */
    @FormUrlEncoded
    @POST("diaries/create")
    Call<ResponseBody> createDiary(@Header("Authorization") String UserApiToken,
                               @Field("diary_name") String diaryName,
                               @Field("diary_detail") String diaryDetail,
                               @Field("show_monthwise_entries") int show_monthwise_entries
    );

    @FormUrlEncoded
    @POST("diaries/update")
    Call<ResponseBody> updateDiary(@Header("Authorization") String UserApiToken,
                               @Field("diary_id") int diaryId,
                               @Field("diary_name") String diaryName,
                               @Field("diary_detail") String diaryDetail,
                               @Field("show_monthwise_entries") int show_monthwise_entries
    );

    @GET("diaries/site-list")
    Call<SiteListResponse> getDiaryList(@Query("search_query")String searchKey,
                                        @Header("Authorization") String UserApiToken
    );

    @GET("diaries/edit-diary/{siteId}")
    Call<DiaryResponse> getDiary(@Path("siteId") int siteId,
                                 @Header("Authorization") String UserApiToken
    );

    /**
     * Here the header comes before the path id, unlike getDiary; Retrofit binds by annotation, so
     * callers just follow each signature's order.
     */
    @GET("diaries/delete/{diaryId}")
    Call<ResponseBody> deleteDiary(@Header("Authorization") String UserApiToken,
                               @Path("diaryId") int diaryId
    );

}
