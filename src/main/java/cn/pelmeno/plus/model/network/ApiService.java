/*
 * Declares two POST calls whose path the caller supplies through @Url, resolved against the
 * Retrofit base URL. Both are decoded into BaseResponse.
 */
package cn.pelmeno.plus.model.network;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface ApiService {

    @Multipart
    @POST
    Call<BaseResponse> multipartPost(@Url String url, @Part List<MultipartBody.Part> parts);

    /**
     * These fields reach OkHttp as a FormBody, which CommonParamsInterceptor extends with its
     * common fields.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponse> formPost(@Url String url, @FieldMap Map<String, String> params);

}
