/*
 * Turns Retrofit results into two hooks, onSuccess and onError, plus an optional onBusinessError.
 * A 200 reply is sorted by its rlt_code. Any other HTTP status, or a transport failure, becomes a
 * localized network message. A cancelled call stays silent.
 */
package cn.pelmeno.plus.model.network;

import cn.pelmeno.plus.GoPlusApplication;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.util.Logger;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.SocketTimeoutException;

public abstract class ResponseCallback<T extends BaseResponse> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Logger.log("onResponse code = " + response.raw().code());
        // Only exactly 200 counts; a 201 or 204 takes the network exception path.
        if (response.raw().code() == 200) {
            BaseResponse baseResponse = response.body();
            Logger.log(new Gson().toJson(response.body()));
            // A 200 reply with a null body calls no hook at all.
            if (baseResponse != null) {
                if ("HH0000".equals(baseResponse.getRlt_code())) {
                    onSuccess(response);
                } else if ("CM0003".equals(baseResponse.getRlt_code())) {
                    onError(baseResponse.getRlt_msg());
                    LoginManager.logout();
                } else if ("CM0001".equals(baseResponse.getRlt_code())) {
                    onError(baseResponse.getRlt_msg());
                    LoginManager.logout();
                } else {
                    // Other codes call onError and then onBusinessError, so a subclass receives
                    // both for the same reply.
                    onError(baseResponse.getRlt_msg());
                    onBusinessError(baseResponse.getRlt_code(), baseResponse.getRlt_msg());
                }
            }
        } else {
            onError(GoPlusApplication.getInstance().getResources().getString(R.string.network_exception));
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // When call.isCanceled() is true, nothing is reported at all.
        if (call != null) {
            if (call.isCanceled()) {
                return;
            }
        }
        String errorMsg = GoPlusApplication.getInstance().getResources().getString(R.string.network_exception);
        // A timeout swaps in the time-out message; any other failure keeps the generic one.
        if (t instanceof SocketTimeoutException) {
            errorMsg = GoPlusApplication.getInstance().getResources().getString(R.string.network_time_out);
        }
        onError(errorMsg);
    }

    public void onBusinessError(String code, String msg) {

    }

    public abstract void onSuccess(Response<T> response);

    public abstract void onError(String msg);

}
