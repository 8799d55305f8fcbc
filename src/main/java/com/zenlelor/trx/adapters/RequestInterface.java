/*
 * Declares the Retrofit endpoints: a multipart image upload, and a ServerRequest post sent either
 * to the fixed base path or to a path segment the caller gives.
 */
package com.zenlelor.trx.adapters;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RequestInterface {
    @Multipart
    @POST("conanco/upload.php")
    Call<ServerResponse> uploadImage(@Part MultipartBody.Part file);

    @POST("conanco/")
    Call<ServerResponse> operation(@Body ServerRequest request);

    @POST("conanco/{api}")
    Call<ServerResponse> operation(@Body ServerRequest request, @Path(value = "api", encoded = true) String api);
}
