/*
 * Copies the stored session into the WebView cookie store, so that pages opened in a WebView carry
 * the same user id and token as LoginManager.
 */
package cn.pelmeno.plus.util.helper;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.pelmeno.plus.account.LoginManager;

import java.util.HashMap;
import java.util.Map;

public class CookieHelper {

  /**
   * Values come straight from LoginManager's stored user id and token.
   */
  public static Map<String, String> getCookieParams() {
    Map<String, String> params = new HashMap<>();
    params.put("gj_uid", LoginManager.getLastLoginUserId());
    params.put("gj_token", LoginManager.getLastToken());

    return params;
  }

  public static void syncCookies(Context context, String url) {
    Map<String, String> params = getCookieParams();
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    // All existing cookies are removed first, so afterwards only the gj_uid and gj_token pairs
    // exist.
    cookieManager.removeAllCookie();
    for (String key : params.keySet()) {
      String cookie = key + "=" + params.get(key) + ";";
      cookieManager.setCookie(url, cookie);
    }
    CookieSyncManager.getInstance().sync();
  }
}
