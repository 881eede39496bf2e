/*
 * Builds a Retrofit service and sends form or multipart POSTs to a path the caller gives, handing
 * results to a ResponseCallback. Each request sent this way passes through
 * CommonParamsInterceptor. Only the latest form post is kept, so that it can be cancelled.
 */
package cn.pelmeno.plus.model.network;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApiClient {

    /**
     * Read from a system property with a built-in default. createApi reads it on each call, so a
     * change applies only to services created afterwards.
     */
    public static String baseUrl = System.getProperty("goplus.api.url", "https://app.rental.example/api/");
    private static Call<BaseResponse> currentCall;

    public static ApiService createApi() {
        // Logs full bodies, but into a logger that discards each message.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Each call builds a new client and Retrofit instance; nothing is cached between requests.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(15L, TimeUnit.SECONDS);
        // Added before the logger, so the logger sees the request already carrying the common
        // parameters.
        httpClient.addInterceptor(new CommonParamsInterceptor());
        httpClient.addInterceptor(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        return retrofit.create(ApiService.class);
    }

    public static void postMultipart(String url, List<MultipartBody.Part> parts,
                                     ResponseCallback<BaseResponse> callback) {
        ApiService api = createApi();
        api.multipartPost(url, parts).enqueue(callback);
    }

    public static void postForm(String url, Map<String, String> map, ResponseCallback<BaseResponse> callback) {
        ApiService api = createApi();
        // Replaces any earlier stored call, so cancelRequest reaches only the latest form post.
        // Multipart posts are never stored.
        currentCall = api.formPost(url, map);
        currentCall.enqueue(callback);
    }

    /**
     * A cancelled call reaches ResponseCallback.onFailure, which then reports nothing.
     */
    public static void cancelRequest() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

}
