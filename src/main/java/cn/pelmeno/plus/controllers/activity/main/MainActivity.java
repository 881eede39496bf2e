/*
 * Hosts three bottom tabs, each showing one fragment in the R.id.fragment container. A tab's
 * fragment is created by reflection from fragmentClasses the first time the tab is chosen, then
 * kept in the fragments map under its tab index. A switch hides every tracked fragment and shows
 * or adds the chosen one in a single transaction. Each fragment's class name is its tag, which
 * lets initData find fragments the system restored. loadData opens tab 0, and currentTab decides
 * which tab view is marked selected.
 */
package cn.pelmeno.plus.controllers.activity.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.a.a.BaseActivity;
import cn.a.a.BaseFragment;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.controllers.fragment.HomeFragment;
import cn.pelmeno.plus.controllers.fragment.LifeServiceFragment;
import cn.pelmeno.plus.controllers.fragment.MeFragment;

import java.util.HashMap;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_title_home)
    private View homeTab;

    @ViewInject(R.id.main_title_life_service)
    private View lifeServiceTab;

    @ViewInject(R.id.main_title_me)
    private View meTab;

    /**
     * Maps each tab view id to a tab index; indices 0, 1 and 2 must match the order of
     * fragmentClasses.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.main_title_home:
                    switchTab(0);
                    break;
                case R.id.main_title_life_service:
                    switchTab(1);
                    break;
                case R.id.main_title_me:
                    switchTab(2);
                    break;
            }
        }
    };

    /**
     * -1 means no tab has been shown yet, so the first switchTab(0) always runs and updateTabState
     * does nothing before then.
     */
    private int currentTab = -1;
    /**
     * The array index is the tab position used by switchTab, the fragments map and updateTabState.
     */
    Class<? extends BaseFragment> [] fragmentClasses = new Class[]{HomeFragment.class,LifeServiceFragment.class,MeFragment.class};

    HashMap<Integer,BaseFragment> fragments= new HashMap<>();


    /**
     * 切换底部tab
     */
    private void switchTab(int position){
        // Choosing the tab that is already current does nothing, so no empty transaction is
        // committed.
        if(currentTab != position){
            try {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                for(int i=0;i<fragmentClasses.length;i++){
                    // The target fragment is hidden here along with the others, but it is shown
                    // again in the same transaction below, so it ends up visible.
                    if(fragments.get(i) != null){
                        fragmentTransaction.hide(fragments.get(i));
                    }
                }

                BaseFragment fragment = fragments.get(position);

                if(fragment == null){
                    // newInstance needs a public no-argument constructor; if it throws, the catch
                    // below leaves currentTab and the tab highlight unchanged.
                    fragment = fragmentClasses[position].newInstance();
                    // The class name is the tag so that the same fragment can be found again after
                    // the activity is recreated.
                    fragmentTransaction.add(R.id.fragment,fragment,fragmentClasses[position].getName());
                }else{
                    fragmentTransaction.show(fragment);
                }
                fragmentTransaction.commit();
                // Keeping the instance makes later switches show it instead of adding another, so
                // each tab has at most one fragment.
                fragments.put(position,fragment);

                currentTab = position;
                updateTabState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void updateTabState(){
        if(currentTab != -1){
            // All three tabs are cleared first so that only the current tab stays selected.
            homeTab.setSelected(false);
            lifeServiceTab.setSelected(false);
            meTab.setSelected(false);
            switch (currentTab){
                case 0:
                    homeTab.setSelected(true);
                    break;
                case 1:
                    lifeServiceTab.setSelected(true);
                    break;
                case 2:
                    meTab.setSelected(true);
                    break;
                default:
                    lifeServiceTab.setSelected(true);
                    break;
            }
        }
    }

    @Override
    protected void initViews() {
        homeTab.setOnClickListener(tabClickListener);
        lifeServiceTab.setOnClickListener(tabClickListener);
        meTab.setOnClickListener(tabClickListener);
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After a recreation the system has restored the tabs' fragments; they are tracked again,
        // so switchTab hides or shows them instead of adding new ones.
        for(int i=0;i<fragmentClasses.length;i++){
            BaseFragment restored = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentClasses[i].getName());
            if(restored != null){
                fragments.put(i,restored);
            }
        }
    }

    @Override
    protected void loadData() {
        switchTab(0);
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_name;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            for(int i=0;i<fragmentClasses.length;i++){
                // Every tracked fragment except the one at currentTab is hidden in a single
                // transaction, so restored fragments are not left visible on top of each other.
                if(currentTab != i && fragments.get(i) != null){
                    fragmentTransaction.hide(fragments.get(i));
                }
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
