/*
 * Adds a device serial to each request through this interceptor, plus a user id and access token
 * when LoginManager has them. A form body gets them as leading form fields. Any other request,
 * with no body or a non-form body, gets them as query parameters and keeps its body unchanged.
 * Both paths log the URL, and the query path also logs the original query parameters.
 */
package cn.pelmeno.plus.model.network;

import cn.a.a.AppContext;
import cn.a.a.a.DeviceUtils;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.util.NumberFormatUtils;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数配置拦截器
 */
public class CommonParamsInterceptor implements Interceptor {

    /**
     * The common fields go in first, then the original fields are copied with addEncoded so
     * encoded names and values are not encoded twice. If the caller already sent its own user_id,
     * it stays as a second field.
     */
    private FormBody addCommonParams(FormBody body) {
        FormBody.Builder paramsBuilder = new FormBody.Builder();
        paramsBuilder.add("phone_sn", DeviceUtils.getPhoneSn(AppContext.getInstance()));
        if (!NumberFormatUtils.isEmpty(LoginManager.getLastLoginUserId())) {
            paramsBuilder.add("user_id", LoginManager.getLastLoginUserId());
        }
        if (!NumberFormatUtils.isEmpty(LoginManager.getLastToken())) {
            paramsBuilder.add("access_token", LoginManager.getLastToken());
        }
        for (int i = 0; i < body.size(); i++) {
            paramsBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
        }

        return paramsBuilder.build();
    }

    /**
     * Splits on ? then & then =. For "a?x=1&y" it logs {x=1, y=}, and for "k=v=w" only v is kept.
     * Values stay URL-encoded, a repeated key keeps its last value, and any exception is only
     * printed.
     */
    private void logParams(String url){
        try {
            String[] urlParts = url.split("\\?");
            if (urlParts.length > 1) {
                String query = urlParts[1];
                Map<String, String> paramsMap = new HashMap<>();
                String[] keyValuesArray = query.split("&");
                for (int i = 0; i < keyValuesArray.length; i ++){
                    String[] keyValues = keyValuesArray[i].split("=");
                    if (keyValues.length > 1) {
                        paramsMap.put(keyValues[0], keyValues[1]);
                    } else if (keyValues.length > 0){
                        paramsMap.put(keyValues[0], "");
                    }
                }
                Logger.log((Object) ("params : " + paramsMap.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        RequestBody oldBody = originalRequest.body();
        RequestBody newBody = null;
        if (null != oldBody) {
            if (oldBody instanceof FormBody) {
                Logger.log("url : " + originalRequest.url().newBuilder());
                // addCommonParams never returns null, so a form body always leaves through the
                // return below.
                newBody = addCommonParams((FormBody) oldBody);
            }
            if (null != newBody) {
                return chain.proceed(originalRequest.newBuilder()
                        .url(originalRequest.url())
                        .method(originalRequest.method(), newBody)
                        .build());
            }
        }

        // Reached by bodyless requests and by non-form bodies such as multipart, whose common
        // values go into the URL instead.
        HttpUrl.Builder newBuilder = originalRequest.url().newBuilder();
        newBuilder.addQueryParameter("phone_sn", DeviceUtils.getPhoneSn(AppContext.getInstance()));
        if (!NumberFormatUtils.isEmpty(LoginManager.getLastLoginUserId())) {
            newBuilder.addQueryParameter("user_id", LoginManager.getLastLoginUserId());
        }
        if (!NumberFormatUtils.isEmpty(LoginManager.getLastToken())) {
            newBuilder.addQueryParameter("access_token", LoginManager.getLastToken());
        }
        Logger.log("url : " + originalRequest.url().newBuilder());
        // Parses the original URL, so the added common parameters do not appear in this log.
        logParams(originalRequest.url().toString());
        HttpUrl url = newBuilder.build();
        return chain.proceed(originalRequest.newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .url(url).build());
    }
}
