/*
 * Shows the fragment_three layout and wires its start button to end the guide. A click records in
 * SpHelper that the launcher has been shown. It then routes by LoginManager.isLoginRequired() to
 * either the login screen or the main screen. No arguments or data are used.
 */
package cn.pelmeno.plus.controllers.guide;

import android.os.Bundle;
import android.view.View;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseFragment;
import cn.a.a.ViewInject;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

public class GuideThreeFragment extends BaseFragment {


    @ViewInject(R.id.start_goplus)
    private View startGoplusButton;

    public static GuideThreeFragment newInstance() {
        GuideThreeFragment fragment = new GuideThreeFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_three;
    }

    @Override
    protected void initViews() {
        startGoplusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the branch, so the flag is set on both paths.
                SpHelper.put("is_shown_launcher", true);
                if (LoginManager.isLoginRequired()) {
                    // 跳转用户登录界面
                    ActivityNavigator.finishAll();
                    ActivityNavigator.startActivity(getActivity(), LoginActivity.class);
                } else {
                    // 跳转主页面
                    ActivityNavigator.startActivity(getActivity(), MainActivity.class);
                    // Finishing the host after starting MainActivity keeps back from returning to
                    // the guide. The login path instead calls finishAll before starting
                    // LoginActivity.
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }
}
