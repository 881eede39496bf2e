/*
 * Supplies only the fragment_one layout to BaseFragment; newInstance builds it without arguments,
 * and the view, data and loading hooks are left empty.
 */
package cn.pelmeno.plus.controllers.guide;

import android.os.Bundle;

import cn.a.a.BaseFragment;
import cn.pelmeno.plus.R;

public class GuideOneFragment extends BaseFragment {


    public static GuideOneFragment newInstance(){
        GuideOneFragment fragment = new GuideOneFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {

    }
}
