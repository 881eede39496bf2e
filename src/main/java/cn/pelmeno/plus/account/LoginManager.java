/*
 * Manages the account session for the login screens and other callers. It fetches an image captcha
 * and keeps its sign, sends SMS codes and submits logins through ApiClient, and stores the results
 * in SpHelper preferences. Static fields and the stored keys are shared state: a successful login
 * writes the token, user id, phone, password, status 0 and time, which the getters,
 * isLoginExpired, isLoginRequired and CookieHelper read back later. The status key holds 0 after
 * success, 1 after a failed attempt and 3 after logout; logout clears the session and returns to
 * LoginActivity.
 */
package cn.pelmeno.plus.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.a.a.ActivityNavigator;
import cn.a.a.a.ResourceHelper;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.GoPlusApplication;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.bean.LoginBean;
import cn.pelmeno.plus.model.bean.SignBean;
import cn.pelmeno.plus.model.bean.SmsSignBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.widget.CaptchaCountDownTimer;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class LoginManager {

  /**
   * Sign returned by system/reg_sign, shared statically; it is the value that identifies the
   * captcha image loaded with it.
   */
  public static String captchaSign;

  /**
   * Last mobile_code_sign returned when an SMS code was sent; it is kept unchanged when the
   * response data parses to null.
   */
  public static String mobileCodeSign;

  /**
   * Shared by every password field: it starts false, so the first toggle hides the text.
   */
  private static boolean passwordHidden;

  public static int loginStatusDefault = 3;

  /**
   * Reads the phone saved by a successful login; logout never clears this key, so the value
   * survives logout.
   */
  public static String getLastLoginPhone() {
    return SpHelper.get("KEY_LAST_LOGIN_PHONE_NO", (String) null);
  }

  /**
   * Posts an empty form to get a new sign, then loads system/code_image for that sign into
   * captchaImage with Glide. Call it again to refresh the captcha, since each call replaces
   * captchaSign.
   */
  public static void loadCaptchaImage(final Activity activity, final ImageView captchaImage) {
    Map<String, String> params = new HashMap<>();
    ApiClient.postForm("system/reg_sign", params, new ResponseCallback<BaseResponse>() {
      @Override
      public void onSuccess(Response<BaseResponse> result) {
        // The data object is serialised and parsed again with Gson so that it maps onto SignBean.
        String json = new Gson().toJson(result.body().getData());
        captchaSign = new Gson().fromJson(json, SignBean.class).getSign();
        if (captchaSign != null) {
          Logger.logWarning("Activity 是否被杀 = " + activity.isFinishing());
          // The reply can arrive after the screen has begun closing; Glide is not started for an
          // activity that is finishing.
          if (activity.isFinishing()) {
            return;
          }
          com.bumptech.glide.Glide.with(activity).load(ApiClient.baseUrl + "system/code_image?sign=" + captchaSign)
              .into(captchaImage);
        }
      }

      @Override
      public void onError(String errMsg) {
        Toast.makeText(GoPlusApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Switches the field between visible and masked text and sets the toggle label to the opposite
   * action, for example masked text shows account_display.
   */
  public static void togglePasswordVisibility(EditText passwordView, TextView displayToggle) {
    if (passwordHidden) {
      passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      passwordHidden = false;
      displayToggle.setText(ResourceHelper.getString(R.string.account_hide));
    } else {
      passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
      passwordHidden = true;
      displayToggle.setText(ResourceHelper.getString(R.string.account_display));
    }
    // Changing the transformation method resets the cursor, so it is put back after the last
    // character.
    passwordView.setSelection(passwordView.getText().toString().length());
  }

  /**
   * Password-only login: withImage is false, so the empty sign and captcha are never sent.
   */
  public static void login(String account, String password, LoginCallback callback) {
    loginWithImage(account, password, false, "", "", callback);
  }

  /**
   * Sends an SMS code after the user has solved the image captcha; sign should be the one that
   * loaded the image the captcha was read from.
   */
  public static void sendSmsCode(String account, String sign, String captcha, final TextView smsButton,
      final Activity activity, final ImageView captchaImage) {
    Map<String, String> params = new HashMap<>();
    params.put("mobile", account);
    params.put("sign", sign);
    params.put("image_code", captcha);
    ApiClient.postForm("common/sms/send_with_image",
        params,
        new ResponseCallback<BaseResponse>() {
          @Override
          public void onSuccess(Response<BaseResponse> result) {
            String json = new Gson().toJson(result.body().getData());
            SmsSignBean bean = new Gson().fromJson(json, SmsSignBean.class);
            if (bean != null) {
              mobileCodeSign = bean.getMobile_code_sign();
            }
            // The countdown starts only after the server has accepted the request, and it receives
            // the button and captcha views.
            CaptchaCountDownTimer countDownTimer = new CaptchaCountDownTimer(activity, captchaImage, smsButton);
            countDownTimer.start();
          }

          @Override
          public void onError(String errMsg) {
            Toast.makeText(GoPlusApplication.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
            // After a failure a new captcha is fetched, so the user retries with a fresh image and
            // sign.
            loadCaptchaImage(activity, captchaImage);
          }
        });
  }

  /**
   * Submits the login, adding sign and image_code only when withImage is true, and always adding
   * the fixed source value. callback may be null.
   */
  public static void loginWithImage(String account, String password, boolean withImage,
      String sign, String captcha, LoginCallback callback) {
    Map<String, String> params = new HashMap<>();
    params.put("account", account);
    params.put("password", password);
    if (withImage) {
      params.put("sign", sign);
      params.put("image_code", captcha);
    }
    params.put("source", AppConstants.source);
    ApiClient.postForm("common/user/login_with_image",
        params,
        new ResponseCallback<BaseResponse>() {
          @Override
          public void onSuccess(Response<BaseResponse> result) {
            String json = new Gson().toJson(result.body().getData());
            LoginBean response = new Gson().fromJson(json, LoginBean.class);

            // save token and related info
            SpHelper.put("KEY_LAST_TOKEN", response.getAccess_token());
            // These keys are what the getters, isLoginExpired and CookieHelper read; the time is
            // what the 12-hour expiry is measured from.
            SpHelper.put("KEY_LAST_LOGIN_USER_ID", response.getUser_id());
            SpHelper.put("KEY_LAST_LOGIN_PHONE_NO", account);
            SpHelper.put("KEY_LAST_LOGIN_PASSWORD", password);
            SpHelper.put("KEY_LAST_LOGIN_STATUS", 0);
            SpHelper.put("KEY_LAST_LOGIN_TIME", System.currentTimeMillis());

            if (callback != null) {
              callback.onSuccess();
            }
          }

          @Override
          public void onError(String errMsg) {
            // Status 1 makes isLoginRequired return true until a later login succeeds.
            SpHelper.put("KEY_LAST_LOGIN_STATUS", 1);
            if (callback != null) {
              callback.onFailure(errMsg);
            }
          }
        });
  }

  public static String getLastLoginPassword() {
    return SpHelper.get("KEY_LAST_LOGIN_PASSWORD", (String) null);
  }

  public static String getLastLoginUserId() {
    return SpHelper.get("KEY_LAST_LOGIN_USER_ID", (String) null);
  }

  public static String getLastToken() {
    return SpHelper.get("KEY_LAST_TOKEN", (String) null);
  }

  /**
   * True only if a user id is stored, the status is 0 or 2, and more than loginValidPeriodMillis
   * has passed. For example, a login 13 hours ago gives 46,800,000 > 43,200,000, so it has
   * expired. If no time is stored, the default 0 makes any stored session count as expired.
   */
  public static boolean isLoginExpired() {
    if (NumberFormatUtils.isEmpty(getLastLoginUserId())) {
      return false;
    }
    long lastLoginTime = SpHelper.get("KEY_LAST_LOGIN_TIME", 0L);
    long nowTime = System.currentTimeMillis();
    boolean isExpiredTime = nowTime - lastLoginTime > AppConstants.loginValidPeriodMillis;

    // only status 0 or 2 can expire; a failed login (1) or a logout (3) is skipped
    int status = SpHelper.get("KEY_LAST_LOGIN_STATUS", 0);
    if (status == 0 || status == 2) {
      if (isExpiredTime) {
        return true;
      }
    }
    return false;
  }

  /**
   * Opens LoginActivity from the application context, with a flag that asks it to log in
   * automatically.
   */
  public static void startAutoLogin() {
    Bundle bundle = new Bundle();
    bundle.putBoolean("LoginActivity.ACTION_AUTO_LOGIN", true);
    ActivityNavigator.startActivityWithExtras(GoPlusApplication.getInstance(), LoginActivity.class, bundle);
  }

  public static boolean isLoginRequired() {
    // The default of 3 means that a fresh install with no stored status requires a login; only 0
    // and 2 let the user through.
    int status = SpHelper.get("KEY_LAST_LOGIN_STATUS", 3);
    if (status == 1 || status == 3) {
      return true;
    }
    return false;
  }

  /**
   * Clears the chosen room, lease and house, the token, the user id and the password, and marks
   * the status as logged out. It then closes every activity and opens LoginActivity. The phone and
   * the login time are kept.
   */
  public static void logout() {
    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "");
    SpHelper.put("SHARED_CHOSEN_LEASE_ID", "");
    SpHelper.put("SHARED_CHOSEN_HOUSE_CODE", "");
    SpHelper.put("KEY_LAST_TOKEN", "");
    SpHelper.put("KEY_LAST_LOGIN_USER_ID", "");
    SpHelper.put("KEY_LAST_LOGIN_PASSWORD", "");
    SpHelper.put("KEY_LAST_LOGIN_STATUS", 3);
    ActivityNavigator.finishAll();
    ActivityNavigator.startActivity(GoPlusApplication.getInstance(), LoginActivity.class);
  }

  /**
   * Tells the caller the result of loginWithImage: onSuccess runs after the session has been
   * saved, and onFailure receives the server's error message.
   */
  public interface LoginCallback {

    void onSuccess();

    void onFailure(String errMsg);
  }
}
