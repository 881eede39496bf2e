package cn.pelmeno.plus.controllers.activity.me;

import android.os.Bundle;
import android.webkit.WebView;

import cn.appbase.core.BaseActivity;
import cn.appbase.core.ViewInject;
import cn.pelmeno.plus.R;

/**
 * 下载界面
 */
public class DownloadActivity extends BaseActivity {

    @ViewInject(id = R.id.web_view)
    private WebView webView;

    private String downloadUrl;

    @Override
    protected void initView(Bundle savedInstanceState) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(downloadUrl);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntentExtras();
        downloadUrl = bundle.getString("BUNDLE_DOWNLOAD_URL");
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected int getTitleResId() {
        return R.string.me_about_go_plus;
    }
}
