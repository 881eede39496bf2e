/*
 * Hosts three guide fragments in a ViewPager and slides two views as the user pages. loadData
 * builds the fragments, wraps them in a FragmentAdapter on the support fragment manager, and
 * attaches a PageChangeListener. On each page selection, the listener scrolls startPageImg and
 * dotView to per-page offsets read from dimension resources. initViews, initData and onClick do
 * nothing, so the bound views are first used in setupPages.
 */
package cn.pelmeno.plus.controllers.activity.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.FragmentAdapter;
import cn.pelmeno.plus.controllers.guide.GuideOneFragment;
import cn.pelmeno.plus.controllers.guide.GuideThreeFragment;
import cn.pelmeno.plus.controllers.guide.GuideTwoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class StartPageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled through the ViewInject annotation from activity_start_page. setupPages and the
     * listener use these views without null checks.
     */
    @ViewInject(R.id.viewPager_start_page)
    private ViewPager viewPager;
    @ViewInject(R.id.start_page_img)
    private View startPageImg;
    @ViewInject(R.id.start_page_dot_show)
    private View dotView;

    private GuideOneFragment firstPage;
    private GuideTwoFragment secondPage;
    private GuideThreeFragment thirdPage;
    private List<Fragment> fragments;
    private FragmentAdapter adapter;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_page;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        setupPages();
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    /**
     * The listener is added before the adapter is set. List order fixes page positions 0, 1 and 2,
     * which onPageSelected switches on.
     */
    public void setupPages() {
        firstPage = GuideOneFragment.newInstance();
        secondPage = GuideTwoFragment.newInstance();
        thirdPage = GuideThreeFragment.newInstance();

        viewPager.addOnPageChangeListener(new PageChangeListener());
        fragments = new ArrayList<>();
        fragments.add(firstPage);
        fragments.add(secondPage);
        fragments.add(thirdPage);

        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Page 0 needs no scrolling because views start at scroll position (0, 0).
        viewPager.setCurrentItem(0);
        viewPager.getCurrentItem();
    }

    @Override
    public void onClick(View v) {

    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // scrollTo moves a view's content, not the view itself. A positive x shifts
            // startPageImg's content left, for example by 100 px if page_two_computer resolves to
            // 100 px. The negated dot offsets shift dotView's content right. Any other position
            // leaves both views where they are.
            switch (position) {
                case 0:
                    startPageImg.scrollTo(0, 0);
                    dotView.scrollTo(0, 0);
                    break;
                case 1:
                    // getDimensionPixelSize turns the dimen into whole pixels for the current
                    // density, so the offsets scale with the screen.
                    startPageImg.scrollTo(getResources().getDimensionPixelSize(R.dimen.page_two_computer), 0);
                    dotView.scrollTo(-getResources().getDimensionPixelSize(R.dimen.page_two_dot), 0);
                    break;
                case 2:
                    startPageImg.scrollTo(getResources().getDimensionPixelSize(R.dimen.page_three_computer), 0);
                    dotView.scrollTo(-getResources().getDimensionPixelSize(R.dimen.page_three_dot), 0);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
