/*
 * Retrofit interface for tags: create and update post a name and group, the list call returns
 * expense and income tags together, and delete removes one tag by id.
 */
package com.melberio.apiservice;

import com.melberio.apiresponsemodel.TagListResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface TagService {
    @FormUrlEncoded
    @POST("tags/create")
    Call<ResponseBody> createTag(@Header("Authorization") String userApiToken,
                               @Field("tag_name") String TagName,
                               @Field("tag_group") String TagGroup
    );

    /**
     * The tag id travels in the URL path while the name and group go as form fields in the same
     * POST.
     */
    @FormUrlEncoded
    @POST("tags/update/{tagId}")
    Call<ResponseBody> updateTag(@Path("tagId") int tagId,
                               @Header("Authorization") String userApiToken,
                               @Field("tag_name") String TagName,
                               @Field("tag_group") String TagGroup
    );

    /**
     * This list sits under the diaries/ path rather than tags/ and needs only the token.
     */
    @GET("diaries/expense-income-tag-list")
    Call<TagListResponse> getTagList(@Header("Authorization") String userApiToken
    );

    @GET("tags/delete/{tagId}")
    Call<ResponseBody> deleteTag(@Path("tagId") int tagId,
                                @Header("Authorization") String userApiToken
    );
}
