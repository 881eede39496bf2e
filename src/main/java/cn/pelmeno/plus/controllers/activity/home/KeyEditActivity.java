/*
 * Shows the locks of one lease as ViewPager tabs, each tab an OuterDoorLockFragment. initData
 * reads the lock list as JSON from the launch extras and parses it with Gson into LockBean
 * objects. It also picks the title from the community or house name by room kind. initViews then
 * builds one or two fragments from that list, ordered by lock type "2", and hands them to
 * HomeLockPagerAdapter. setTabMargins then reshapes the tab strip so the tabs share its width
 * evenly.
 */
package cn.pelmeno.plus.controllers.activity.home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.HomeLockPagerAdapter;
import cn.pelmeno.plus.controllers.lock.OuterDoorLockFragment;
import cn.pelmeno.plus.model.bean.LockBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class KeyEditActivity extends BaseActivity {

    /**
     * Number of parsed locks; stays 0 when the lock list extra is absent, which leaves the pager
     * without an adapter.
     */
    private int lockCount;
    private String lockListJson;
    private List<LockBean> lockBeans = new ArrayList<>();
    /**
     * primaryFragment fills the adapter's first slot and secondaryFragment its second; with a
     * single lock one of them stays null.
     */
    private OuterDoorLockFragment primaryFragment;
    private OuterDoorLockFragment secondaryFragment;
    private String roomKind;
    private String houseName;
    private String communityName;
    private String leaseId;
    private HomeLockPagerAdapter pagerAdapter;

    @ViewInject(R.id.tab_layout)
    private TabLayout tabLayout;

    @ViewInject(R.id.view_pager)
    private ViewPager viewPager;
    /**
     * Title text, taken in initData from communityName when roomKind is "1" and from houseName
     * otherwise; null if the lock list extra is missing.
     */
    private String displayName;

    @Override
    protected void initViews() {
        setTitle(displayName);
        // With one lock, only one adapter slot is filled and the other is null: type "2" fills the
        // first slot, any other type fills the second. Two or more read entries 0 and 1; with none
        // the pager stays empty.
        if (lockCount == 1) {
            LockBean lockBean = lockBeans.get(0);
            String lockNo = lockBean.getLock_no();
            int power = lockBean.getPower();
            String status = lockBean.getComu_status();
            String lockType = lockBean.getLock_type();
            if ("2".equals(lockType)) {
                primaryFragment = OuterDoorLockFragment.newInstance(lockNo, power, status, lockType, leaseId);
                viewPager.setOffscreenPageLimit(1);
                pagerAdapter = new HomeLockPagerAdapter(getSupportFragmentManager(), this,
                        primaryFragment, null);
            } else {
                secondaryFragment = OuterDoorLockFragment.newInstance(lockNo, power, status, lockType, leaseId);
                viewPager.setOffscreenPageLimit(1);
                pagerAdapter = new HomeLockPagerAdapter(getSupportFragmentManager(), this,
                        null, secondaryFragment);
            }
        } else if (lockCount > 1) {
            LockBean outerDoorBean = lockBeans.get(0);
            LockBean roomDoorBean = lockBeans.get(1);
            // If entry 0 has type "2" the order is kept; otherwise the two entries swap, so entry
            // 1 fills the first slot whatever its type. With [type "1", type "2"] the type "2"
            // lock still ends up first. Entries past index 1 are ignored.
            if ("2".equals(outerDoorBean.getLock_type())) {
                primaryFragment = OuterDoorLockFragment.newInstance(outerDoorBean.getLock_no(),
                        outerDoorBean.getPower(), outerDoorBean.getComu_status(), outerDoorBean.getLock_type(), leaseId);
                secondaryFragment = OuterDoorLockFragment.newInstance(roomDoorBean.getLock_no(),
                        roomDoorBean.getPower(), roomDoorBean.getComu_status(), roomDoorBean.getLock_type(), leaseId);
            } else {
                primaryFragment = OuterDoorLockFragment.newInstance(roomDoorBean.getLock_no(),
                        roomDoorBean.getPower(), roomDoorBean.getComu_status(), roomDoorBean.getLock_type(), leaseId);
                secondaryFragment = OuterDoorLockFragment.newInstance(outerDoorBean.getLock_no(),
                        outerDoorBean.getPower(), outerDoorBean.getComu_status(), outerDoorBean.getLock_type(), leaseId);
            }
            // Keeps both pages alive off screen so neither fragment is rebuilt when the user
            // swipes between them.
            viewPager.setOffscreenPageLimit(2);
            pagerAdapter = new HomeLockPagerAdapter(getSupportFragmentManager(), this,
                    primaryFragment, secondaryFragment);
        }
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter, so it must follow setAdapter, and
        // setTabMargins must come after it so the tab views exist to be resized.
        tabLayout.setupWithViewPager(viewPager);
        setTabMargins(tabLayout, 16, 16);
    }

    // Reaches the TabLayout's internal tab strip by reflection to give every tab equal weight and margins (in dp).
    public void setTabMargins(TabLayout tabs, final int leftDip, final int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // The field is looked up by name on the runtime class of tabs and read after
            // setAccessible, giving the LinearLayout that holds the individual tab views.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // dp become pixels by multiplying by the display density and truncating: 16 dp at density
        // 2.75 is 44 px.
        int left = (int) (getResources().getDisplayMetrics().density * leftDip);
        int right = (int) (getResources().getDisplayMetrics().density * rightDip);

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip; with two tabs
            // each gets half the width, less its left and right margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_key_edit;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extras = getExtras();
        lockListJson = extras.getString("BUNDLE_LOCK_LIST");
        // Without the lock list only a toast is shown; the other fields keep their defaults, so
        // initViews builds no adapter and the pager stays empty.
        if (lockListJson == null) {
            showToast(R.string.home_data_abnormal);
        } else {
            roomKind = extras.getString("BUNDLE_ROOM_KIND");
            houseName = extras.getString("BUNDLE_HOUSE_NAME");
            communityName = extras.getString("BUNDLE_COMMUNITY_NAME");
            if ("1".equals(roomKind)) {
                displayName = communityName;
            } else {
                displayName = houseName;
            }
            leaseId = extras.getString("BUNDLE_LEASE_ID");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<LockBean> element type, so Gson
            // builds LockBean objects rather than generic maps.
            lockBeans = gson.fromJson(lockListJson, new TypeToken<List<LockBean>>() {
            }.getType());
            // lockCount mirrors the parsed list size and drives the branch in initViews.
            lockCount = lockBeans.size();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.home_edit_key;
    }
}
