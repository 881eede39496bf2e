/*
 * Shows the installed version and, when the button is pressed, asks the server for the latest
 * release for this app id. The response data is turned back into JSON with Gson and parsed into
 * AppVersionBean. If the server version is higher than the installed version code, a dialog offers
 * the update, and its positive button opens DownloadActivity with the stored download URL.
 * Otherwise a toast says the app is up to date. currentVersionCode is set in initData, which must
 * run before any comparison.
 */
package cn.pelmeno.plus.controllers.activity.me;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.a.a.a.AppUtils;
import cn.a.a.a.Dialog;
import cn.a.a.a.DialogAction;
import cn.a.a.a.DialogHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.model.bean.AppVersionBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 果加+关于
 */
public class AboutGoPlusActivity extends BaseActivity {

    @ViewInject(R.id.tv_me_version_name)
    private TextView versionText;

    @ViewInject(R.id.btn_me_update_check)
    private Button checkUpdateButton;

    //当前版本号
    private int currentVersionCode;

    //最新版本号
    private int latestVersionCode;

    //下载地址
    private String downloadUrl;

    /**
     * 版本检测
     */
    private void checkForUpdate() {
        // The progress dialog opened here is dismissed in both the success and the error callback.
        showProgressDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", "cn.pelmeno.plus");
        params.put("app_os", "1");

        ApiClient.postForm("system/app/latest_version", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // The body's data is untyped, so it is written back to JSON and read again as the
                // bean type.
                String dataJson = new Gson().toJson(response.body().getData());
                if(dataJson != null){
                    AppVersionBean appVersionBean = new Gson().fromJson(dataJson,AppVersionBean.class);
                    if(appVersionBean != null){
                        // The version and URL stay in fields across checks; if the bean is null,
                        // the previous latestVersionCode (0 at first) is used for the comparison.
                        latestVersionCode = appVersionBean.getVersion();
                        downloadUrl = appVersionBean.getDonwload_url();
                    }
                    // For example, installed 12 and server 13 shows the update dialog, while
                    // server 12 shows the up-to-date toast.
                    if(latestVersionCode > currentVersionCode){
                        DialogHelper.show(AboutGoPlusActivity.this, getString(R.string.me_update_check_title),
                                getString(R.string.me_update_check_content),
                                getString(R.string.me_update_ok),
                                getString(R.string.me_update_cancel), new DialogHelper.OnButtonClickListener() {
                                    @Override
                                    public boolean onButtonClick(@NonNull Dialog dialog, @NonNull DialogAction which) {
                                        // Only the positive button opens the download page; either
                                        // button closes the dialog.
                                        if(which.equals(DialogAction.POSITIVE)){
                                            openDownloadPage();
                                        }
                                        dialog.dismiss();
                                        return false;
                                    }
                                },true);

                    }else{
                        showToast(R.string.me_update_check_latest_new);
                    }
                }else{
                    showToast(R.string.me_update_check_latest_new);
                }
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                showToast(msg);
            }
        });
    }

    /**
     * 打开下载页面
     */
    private void openDownloadPage(){
        Bundle bundle = new Bundle();
        // The key must match the one DownloadActivity reads in its initData.
        bundle.putString("BUNDLE_DOWNLOAD_URL",downloadUrl);
        ActivityNavigator.startActivityWithExtras(this,DownloadActivity.class,bundle);
    }

    @Override
    protected void initViews() {
        // The label is a fixed prefix followed by the version name that AppUtils reports.
        versionText.setText("\u679c\u52a0V" + AppUtils.getVersionName(this));
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_go_plus;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        currentVersionCode = AppUtils.getVersionCode(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.me_about_go_plus;
    }
}
