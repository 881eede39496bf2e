/*
 * Shows a contract page in a WebView. initData reads the page address from the launch extras.
 * initViews sets up the WebView with JavaScript on and caching off, copies cookies for that
 * address through CookieHelper, then loads it, so initViews depends on contractUrl already holding
 * the extra's value.
 */
package cn.pelmeno.plus.controllers.activity.home;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.util.helper.CookieHelper;

public class ContractDetailsActivity extends BaseActivity {

    @ViewInject(R.id.wb_contract)
    private WebView webView;

    private String contractUrl;

    @Override
    public void setToolbarColor(int colorId) {
        // Only delegates to the superclass, so toolbar colouring behaves exactly as in
        // BaseActivity.
        super.setToolbarColor(colorId);
    }

    @Override
    protected void initViews() {
        setToolbarColor(R.color.white);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//关闭webview中缓存
        webView.getSettings().setAppCacheEnabled(false);//关闭webview中缓存
        // Drops any back/forward history and saved form data held by this WebView before the
        // contract loads.
        webView.clearHistory();
        webView.clearFormData();
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        // Cookies are synced for the URL before loadUrl so the first request for the page can
        // carry them.
        CookieHelper.syncCookies(this, contractUrl);
        webView.loadUrl(contractUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contract_details;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extras = getExtras();
        // contractUrl is set only here; initViews loads whatever this holds.
        contractUrl = extras.getString("BUNDLE_CONTRACT_DETAILS_URL");
        Logger.logWarning("url = " + contractUrl);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.home_contract_details;
    }
}
