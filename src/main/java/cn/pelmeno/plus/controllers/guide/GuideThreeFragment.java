package cn.pelmeno.plus.controllers.guide;

import android.os.Bundle;
import android.view.View;

import cn.common.base.ActivityNavigator;
import cn.common.base.BaseFragment;
import cn.common.base.ViewInject;
import cn.common.base.util.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

/**
 * Last guide page. Its button ends the guide and leaves for login or the main screen.
 */
public class GuideThreeFragment extends BaseFragment {


    @ViewInject(value = R.id.start_goplus)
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
    protected void initView(Bundle savedInstanceState) {
        startGoplusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before branching, so it is saved on either path.
                SpHelper.put("is_shown_launcher", true);
                // The login path finishes every activity first. The main path finishes only this
                // activity, after starting main.
                if (LoginManager.isLoginRequired()) {
                    // 跳转用户登录界面
                    ActivityNavigator.finishAll();
                    ActivityNavigator.start(getActivity(), LoginActivity.class);
                } else {
                    // 跳转主页面
                    ActivityNavigator.start(getActivity(), MainActivity.class);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }
}
