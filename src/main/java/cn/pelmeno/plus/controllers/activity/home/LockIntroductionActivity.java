/*
 * Shows a fixed lock-instructions web page in a WebView with JavaScript enabled. It needs no
 * launch extras, and initData and loadData do nothing.
 */
package cn.pelmeno.plus.controllers.activity.home;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;

public class LockIntroductionActivity extends BaseActivity {

    @ViewInject(R.id.wb_lock_introduce)
    private WebView introWebView;

    @Override
    protected void initViews() {
        setToolbarColor(R.color.white);
        introWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than opening an
        // external browser.
        introWebView.setWebViewClient(new WebViewClient());
        introWebView.loadUrl("https://app.example/h5_lockInstruction.html");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_introduction;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.home_lock_introduce;
    }
}
