/*
 * Opens the download URL from the "BUNDLE_DOWNLOAD_URL" extra in a WebView. initData must store
 * the URL before initViews loads it.
 */
package cn.pelmeno.plus.controllers.activity.me;

import android.os.Bundle;
import android.webkit.WebView;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;

/**
 * 下载界面
 */
public class DownloadActivity extends BaseActivity {

    @ViewInject(R.id.web_view)
    private WebView webView;

    private String downloadUrl;

    @Override
    protected void initViews() {

        // JavaScript is enabled before the load so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(downloadUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getExtras();
        downloadUrl = bundle.getString("BUNDLE_DOWNLOAD_URL");
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.me_about_go_plus;
    }
}
