/*
 * Shows the account tab: the last login phone, and items that open the login password, about and
 * phone verification screens, plus logout. All setup happens in initViews; initData and loadData
 * are empty because the one value shown comes from LoginManager. Logout asks for confirmation
 * first, then posts the logout request with AppConstants.source. The local login state is cleared
 * whether the server call succeeds or fails.
 */
package cn.pelmeno.plus.controllers.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseFragment;
import cn.a.a.ViewInject;
import cn.a.a.a.Dialog;
import cn.a.a.a.DialogAction;
import cn.a.a.a.DialogHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.controllers.activity.me.AboutGoPlusActivity;
import cn.pelmeno.plus.controllers.activity.me.LoginPwdEditActivity;
import cn.pelmeno.plus.controllers.activity.me.PhoneNoVerifyActivity;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.widget.CommonItemView;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.tv_me_account)
    private TextView accountText;
    @ViewInject(R.id.civ_me_login_pwd)
    private CommonItemView loginPwdItem;
    @ViewInject(R.id.civ_me_about_go_plus)
    private CommonItemView aboutItem;
    @ViewInject(R.id.civ_me_logout)
    private CommonItemView logoutItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews() {
        // The phone is read once, when the views are set up; nothing in this class updates it
        // later.
        accountText.setText(getString(R.string.me_account, LoginManager.getLastLoginPhone()));
        loginPwdItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        logoutItem.setOnClickListener(this);
        accountText.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.me);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_me_login_pwd:   //登录密码管理
                ActivityNavigator.startActivity(getActivity(), LoginPwdEditActivity.class);
                break;
            case R.id.civ_me_about_go_plus:   //关于GoPlus
                ActivityNavigator.startActivity(getActivity(), AboutGoPlusActivity.class);
                break;
            case R.id.civ_me_logout:   //退出登录
                showLogoutDialog();
                break;
            // Tapping the phone number opens phone verification; this case falls into default,
            // which only breaks.
            case R.id.tv_me_account:   //用户手机号
                ActivityNavigator.startActivity(getActivity(), PhoneNoVerifyActivity.class);
            default:
                break;
        }
    }

    private void showLogoutDialog() {
        DialogHelper.show(getActivity(), getString(R.string.me_logout_dialog), "", getString(R.string.ok), getString(R.string.cancel), new DialogHelper.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(@NonNull Dialog dialog, @NonNull DialogAction which) {
                // Any button closes the dialog, but only the positive one starts the logout
                // request.
                if (DialogAction.POSITIVE.equals(which)) {
                    showProgressDialog(true);
                    Map<String, String> params = new HashMap<>();
                    // The request body carries only the source value.
                    params.put("source", AppConstants.source);
                    ApiClient.postForm("common/user/logout.do", params, new ResponseCallback<BaseResponse>() {
                        @Override
                        public void onSuccess(Response<BaseResponse> response) {
                            dismissProgress();
                            // Local logout runs on success and on error alike, so the user is
                            // signed out even when the server call fails; on error the message
                            // also shows as a toast.
                            LoginManager.logout();
                        }

                        @Override
                        public void onError(String errorMsg) {
                            dismissProgress();
                            LoginManager.logout();
                            showToast(errorMsg);
                        }
                    });
                }
                dialog.dismiss();
                return false;
            }
        }, true);
    }
}
