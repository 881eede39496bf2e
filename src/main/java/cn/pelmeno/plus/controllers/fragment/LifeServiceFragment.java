/*
 * Shows the life-service tab: the electric meters bound to the chosen lease and the open repair
 * orders of the chosen room, with buttons that open the charging, new repair and repair history
 * screens. The room and lease ids are read in initData, and read again when the hidden tab is
 * shown with needsRefresh set; every request uses them. loadData and pull-to-refresh both fire the
 * meter list request and the repair list request back to back without waiting. The meter list then
 * fires one degree request per meter, and each degree reply fills its text and recomputes which
 * electric panel is visible. Scroll callbacks show a floating copy of the new-repair button and
 * allow pull-to-refresh only at the top, using swipeTop captured in onResume.
 */
package cn.pelmeno.plus.controllers.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.BaseActivity;
import cn.a.a.BaseFragment;
import cn.a.a.ActivityNavigator;
import cn.a.a.ViewInject;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.RepairOrderAdapter;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.controllers.activity.lifeservice.ElectricChargeActivity;
import cn.pelmeno.plus.controllers.activity.lifeservice.NewRepairsActivity;
import cn.pelmeno.plus.controllers.activity.lifeservice.RepairsHistoryActivity;
import cn.pelmeno.plus.model.bean.ElectricDegreeBean;
import cn.pelmeno.plus.model.bean.RepairOrderBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.widget.GoPlusScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活服务
 */
public class LifeServiceFragment extends BaseFragment implements View.OnClickListener, GoPlusScrollView.ScrollViewListener {


    @ViewInject(R.id.life_service_swipe_layout)
    private SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.scroll_view)
    private GoPlusScrollView scrollView;
    @ViewInject(R.id.suspend_repair_layout)
    private View suspendRepairLayout;
    @ViewInject(R.id.repair_null)
    private View repairNull;
    @ViewInject(R.id.iv_life_service_new_repairs)
    private ImageView newRepairsIcon;
    /**
     * Second new-repair icon; onClick sends it to the same screen as newRepairsIcon.
     */
    @ViewInject(R.id.suspend_iv_life_service_new_repairs)
    private ImageView suspendNewRepairsIcon;
    @ViewInject(R.id.iv_life_service_repairs_history)
    private ImageView repairsHistoryIcon;
    @ViewInject(R.id.repair_recycle_view)
    private RecyclerView repairRecyclerView;
    @ViewInject(R.id.electric_no_bind)
    private TextView electricNoBind;
    @ViewInject(R.id.electric_bind_layout)
    private View electricBindLayout;
    @ViewInject(R.id.electric_text_my_home)
    private TextView electricTextMyHome;
    @ViewInject(R.id.electric_text_public_area)
    private TextView electricTextPublicArea;
    @ViewInject(R.id.electric_layout_my_home)
    private View electricLayoutMyHome;
    @ViewInject(R.id.electric_layout_public_area)
    private View electricLayoutPublicArea;

    /**
     * 标示是否需要刷新报修记录
     */
    public static boolean needsRefresh = false;

    /**
     * The same list instance is given to the adapter in initData and refilled in place by
     * showRepairs.
     */
    private List<RepairOrderBean.Row> repairRows;
    private RepairOrderAdapter repairAdapter;
    /**
     * Both ids come from SpHelper with an empty-string default, so an unset choice is still sent
     * to the server, as an empty parameter.
     */
    private String roomId;
    private String leaseId;
    private List<ElectricDegreeBean> electricDegrees;
    /**
     * Set from the meter list; when several meters share a type, the last one in the list wins.
     * Null means no meter of that type, and onClick then blocks the charge screen.
     */
    private ElectricDegreeBean myHomeElectric;
    private ElectricDegreeBean publicAreaElectric;
    private Gson gson;
    /**
     * Window y of the swipe layout, captured in onResume; onScrolled measures the new-repair icon
     * against it, and it stays 0 until the first resume.
     */
    private int swipeTop = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_life_service;
    }

    @Override
    protected void initViews() {
        // repairAdapter is built in initData; if this ran before initData, a null adapter would be
        // attached.
        repairRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        repairRecyclerView.setAdapter(repairAdapter);
        // With nested scrolling off, the list moves with the outer GoPlusScrollView instead of
        // scrolling on its own.
        repairRecyclerView.setNestedScrollingEnabled(false);

        newRepairsIcon.setOnClickListener(this);
        suspendNewRepairsIcon.setOnClickListener(this);
        repairsHistoryIcon.setOnClickListener(this);
        electricLayoutMyHome.setOnClickListener(this);
        electricLayoutPublicArea.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        // A pull reloads both lists without the progress dialog; only the repair callbacks stop
        // the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadElectricList();
                loadRepairList();
            }
        });
        // No meter has arrived yet, so the unbound hint shows until the meter list answers.
        updateElectricViews();
    }

    @Override
    public void onScrolled(GoPlusScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Example: swipeTop 200 and an icon top of 150 give -50, so the icon has scrolled above
        // the swipe area and the floating copy shows; at 250 it hides again.
        int[] location = new int[2];
        newRepairsIcon.getLocationInWindow(location);
        if (location[1] - swipeTop < 0) {
            suspendRepairLayout.setVisibility(View.VISIBLE);
        } else {
            suspendRepairLayout.setVisibility(View.GONE);
        }
        // Pull-to-refresh is enabled only when the scroll view is at its top; further down it is
        // disabled, so a downward drag scrolls the content instead.
        if (t <= 0) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        repairRows = new ArrayList<>();
        repairAdapter = new RepairOrderAdapter(repairRows);
        electricDegrees = new ArrayList<>();
        gson = new Gson();

        loadChosenIds();
    }

    @Override
    protected void loadData() {
        // Only the repair list callbacks dismiss this dialog; the electric callbacks never do.
        showProgressDialog(true);
        loadElectricList();
        loadRepairList();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.life_service);
    }

    /**
     * 获取选中的房间和租约ID
     */
    private void loadChosenIds() {
        roomId = SpHelper.get("SHARED_CHOSEN_ROOM_ID", "");
        leaseId = SpHelper.get("SHARED_CHOSEN_LEASE_ID", "");
        Logger.log("*** roomId = " + roomId + " -- mLeaseId = " + leaseId);
    }

    /**
     * 获取租约的电表列表
     */
    private void loadElectricList() {
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);

        // leaseId is sent even when empty; on error only a toast shows, and the previous meters
        // and texts stay as they were.
        ApiClient.postForm("app/watch/list.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // getData gives an untyped object; writing it back to JSON and parsing it with a
                // TypeToken turns it into a typed list.
                List<ElectricDegreeBean> electricDegreeBeans = gson.fromJson(gson.toJson(response.body().getData()), new TypeToken<List<ElectricDegreeBean>>() {
                }.getType());
                // Each answer replaces the previous lease's meters and readings; a null or empty
                // list shows the unbound hint.
                electricDegrees.clear();
                myHomeElectric = null;
                publicAreaElectric = null;
                electricTextMyHome.setText("");
                electricTextPublicArea.setText("");
                if (electricDegreeBeans != null && electricDegreeBeans.size() > 0) {

                    electricDegrees.addAll(electricDegreeBeans);
                    // Every meter gets its own degree request, even one of neither type; its reply
                    // sets no text but still refreshes visibility.
                    for (ElectricDegreeBean degreeBean : electricDegreeBeans) {
                        if (ElectricDegreeBean.HOME_TYPE_MY.equals(degreeBean.getType())) {
                            myHomeElectric = degreeBean;
                        } else if (ElectricDegreeBean.HOME_TYPE_PUBLIC.equals(degreeBean.getType())) {
                            publicAreaElectric = degreeBean;
                        }
                        loadDegree(degreeBean);
                    }
                } else {
                    // With no meters there is no degree reply to update the panel, so visibility
                    // is recomputed here.
                    updateElectricViews();
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * 获取电表详情剩余电量，设置显示
     */
    private void loadDegree(final ElectricDegreeBean electricDegreeBean) {
        Map<String, String> params = new HashMap<>();
        params.put("watch_no", electricDegreeBean.getWatch_no());

        // Replies can arrive in any order. Each one picks its text view from the type of the
        // captured bean, not of the reply.
        ApiClient.postForm("app/watch/degree.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                ElectricDegreeBean degreeBean = gson.fromJson(gson.toJson(response.body().getData()), ElectricDegreeBean.class);
                if (ElectricDegreeBean.HOME_TYPE_MY.equals(electricDegreeBean.getType())) {
                    electricTextMyHome.setText(degreeBean.getDegree());
                } else if (ElectricDegreeBean.HOME_TYPE_PUBLIC.equals(electricDegreeBean.getType())) {
                    electricTextPublicArea.setText(degreeBean.getDegree());
                }
                updateElectricViews();
            }

            @Override
            public void onError(String errorMsg) {
                // A failed reading leaves the text blank, but panel visibility is still refreshed.
                updateElectricViews();
            }
        });
    }

    /**
     * 根据电表配置信息，设置显示
     */
    private void updateElectricViews() {
        // Only the my-home meter decides the panel, so a lease with just a public-area meter still
        // shows the unbound hint.
        if (myHomeElectric == null) {
            electricNoBind.setVisibility(View.VISIBLE);
            electricBindLayout.setVisibility(View.GONE);
        } else {
            electricNoBind.setVisibility(View.GONE);
            electricBindLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载维修记录
     */
    private void loadRepairList() {
        Map<String, String> params = new HashMap<>();
        // Only the first page of up to 100 orders is fetched, filtered to the listed status codes.
        params.put("current_page", "1");
        params.put("page_size", "100");
        params.put("room_id", roomId);
        params.put("status", "1,2,3,4,6,7");

        ApiClient.postForm("app/repair/list_apply.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Both outcomes close the progress dialog and the refresh spinner, which covers
                // the loads started from loadData, onResume and pull-to-refresh.
                dismissProgress();
                swipeRefreshLayout.setRefreshing(false);
                RepairOrderBean repairOrderBean = gson.fromJson(gson.toJson(response.body().getData()), RepairOrderBean.class);
                showRepairs(repairOrderBean);
                // Cleared only on success, so after a failed load the flag stays set and the next
                // resume or show tries again.
                needsRefresh = false;
            }

            @Override
            public void onError(String errorMsg) {
                dismissProgress();
                swipeRefreshLayout.setRefreshing(false);
                showToast(errorMsg);
            }
        });
    }

    /**
     * 展示维修订单
     */
    private void showRepairs(RepairOrderBean repairOrderBean) {
        // An empty answer only hides the list; the old rows stay in repairRows and the adapter,
        // out of sight.
        if (repairOrderBean == null || repairOrderBean.getRows() == null || repairOrderBean.getRows().size() <= 0) {
            repairNull.setVisibility(View.VISIBLE);
            repairRecyclerView.setVisibility(View.GONE);
        } else {
            repairNull.setVisibility(View.GONE);
            repairRecyclerView.setVisibility(View.VISIBLE);
            repairRows.clear();
            repairRows.addAll(repairOrderBean.getRows());
            repairAdapter.setRows(repairRows);
            repairAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // Shared by all branches; each case puts in its own keys before navigating.
        Bundle extras = new Bundle();
        switch (view.getId()) {
            case R.id.electric_layout_my_home:
                // Null until the meter list returns a my-home meter, so an early tap only shows a
                // toast.
                if (myHomeElectric == null) {
                    ((BaseActivity) getActivity()).showToast(R.string.electric_not_get_info);
                    return;
                } else {
                    extras.putSerializable("BUNDLE_ELECTRIC_BEAN", myHomeElectric);
                    extras.putString("BUNDLE_LEASE_ID", leaseId);
                    ActivityNavigator.startActivityWithExtras(getActivity(), ElectricChargeActivity.class, extras);
                }
                break;
            case R.id.electric_layout_public_area:
                if (publicAreaElectric == null) {
                    ((BaseActivity) getActivity()).showToast(R.string.electric_not_get_info);
                    return;
                } else {
                    extras.putSerializable("BUNDLE_ELECTRIC_BEAN", publicAreaElectric);
                    extras.putString("BUNDLE_LEASE_ID", leaseId);
                    ActivityNavigator.startActivityWithExtras(getActivity(), ElectricChargeActivity.class, extras);
                }
                break;
            // Both new-repair icons open the same screen with the room id.
            case R.id.iv_life_service_new_repairs:
            case R.id.suspend_iv_life_service_new_repairs: //跳转到新报修
                extras.putString("BUNDLE_ROOM_ID", roomId);
                ActivityNavigator.startActivityWithExtras(getActivity(), NewRepairsActivity.class, extras);
                break;
            case R.id.iv_life_service_repairs_history:
                extras.putString("BUNDLE_ROOM_ID", roomId);
                ActivityNavigator.startActivityWithExtras(getActivity(), RepairsHistoryActivity.class, extras);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks ApiClient to cancel its pending requests once the fragment is destroyed.
        ApiClient.cancelRequest();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Checks isHidden rather than the parameter. When the tab is shown with the flag set, it
        // rereads both ids before the full load, so the requests use the currently stored room and
        // lease.
        if (!isHidden() && needsRefresh) {
            loadChosenIds();
            loadData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume only the repair list is reloaded; the meters and ids are left as they are.
        if (!isHidden() && needsRefresh) {
            showProgressDialog(true);
            loadRepairList();
        }
        // Measured on every resume, so onScrolled works against the swipe layout's current
        // position.
        int[] location = new int[2];
        swipeRefreshLayout.getLocationInWindow(location);
        swipeTop = location[1];
    }
}
