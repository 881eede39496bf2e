/*
 * Shows the repair requests of one room, whose id arrives in the intent extras, in a list that
 * marks where this month's requests end and older ones begin. loadData shows a progress dialog and
 * requests the first page of up to 100 requests filtered by status, and the swipe gesture repeats
 * that same request. Each response is parsed into RepairOrderBean and handed to showRepairs, which
 * refills the shared rows list and passes two section indexes to the adapter.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.RepairHistoryAdapter;
import cn.pelmeno.plus.model.bean.RepairOrderBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.util.DateUtils;
import cn.pelmeno.plus.util.Logger;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepairsHistoryActivity extends BaseActivity {

    @ViewInject(R.id.life_service_close_history_page)
    private ImageView closeButton;
    @ViewInject(R.id.repair_history_list_view)
    private ListView historyListView;
    @ViewInject(R.id.repair_empty_view)
    private TextView emptyView;

    @ViewInject(R.id.repair_history_swipe_layout)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.repair_history_scrollview)
    private ScrollView scrollView;

    private RepairHistoryAdapter historyAdapter;
    private String roomId;

    /**
     * The same list object is given to the adapter in initData and refilled in place by
     * showRepairs.
     */
    private List<RepairOrderBean.Row> rows;

    private void showRepairs(RepairOrderBean entity) {
        // A null or empty response returns early, so the list keeps showing the previous load.
        if (entity == null || entity.getRows() == null || entity.getRows().size() <= 0) {
            return;
        }
        rows.clear();
        rows.addAll(entity.getRows());
        // index of the first row created before the current month start, -1 if there is none
        int earlierMonthsStartIndex = -1, currentMonthStartIndex = -1;
        // The scan stops at the first older row, so rows must arrive newest first for the split to
        // hold. Example: this month, this month, last month gives earlier=2, current=0. If the first
        // row is already older, earlier=0 and current=-1. If no row is older, earlier stays -1 and
        // current is 0.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getCreated_time() < DateUtils.getCurrentMonthStart()) {
                earlierMonthsStartIndex = i;
                break;
            }
        }
        if (earlierMonthsStartIndex != 0) {
            currentMonthStartIndex = 0;
        }

        // Logging only; nothing here changes the indexes or the rows.
        for (RepairOrderBean.Row bean : rows) {
            Logger.log((Object) ("bean.title = " + bean.getStatus() + " -- isThis = " + (bean.getCreated_time() > DateUtils.getCurrentMonthStart())));
        }
        Logger.logWarning("list.size = " + rows.size());
        historyAdapter.setRows(rows);
        // The current-month start goes first and the earlier-months start second; either may be
        // -1, as set above.
        historyAdapter.setHighlight(currentMonthStartIndex, earlierMonthsStartIndex);
        historyAdapter.notifyDataSetChanged();
    }

    private void loadRepairHistory() {
        Map<String, String> params = new HashMap<>();
        // One fixed request covers page 1 with up to 100 rows for this room and the listed status
        // codes. A refresh repeats it and replaces the rows.
        params.put("current_page", "1");
        params.put("page_size", "100");
        params.put("room_id", roomId);
        params.put("status", "5,8");
        ApiClient.postForm("app/repair/list_apply.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Both callbacks close the progress dialog and stop the swipe spinner, so the
                // first load and a refresh end in the same state.
                dismissProgress();
                String json = new Gson().toJson(response.body().getData());
                RepairOrderBean entity = new Gson().fromJson(json, RepairOrderBean.class);
                showRepairs(entity);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                refreshLayout.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_repairs_history;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (rows == null) {
            rows = new ArrayList<>();
        }
        // roomId comes from the extras under BUNDLE_ROOM_ID and is used by every request.
        roomId = getExtras().getString("BUNDLE_ROOM_ID");
        historyAdapter = new RepairHistoryAdapter(this, rows);
    }

    @Override
    protected void loadData() {
        Logger.log((Object) (" @@@ times = " + DateUtils.getCurrentMonthStart() + " -- format = " + DateUtils.formatDate(DateUtils.getCurrentMonthStart())));
        // The dialog opened here is closed in either callback of loadRepairHistory.
        showProgressDialog(true);
        loadRepairHistory();
    }

    @Override
    protected void initViews() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView.smoothScrollTo(0, 0);
        historyListView.setAdapter(historyAdapter);
        // The empty view is shown while the adapter has no rows, for example when the first load
        // returned none.
        historyListView.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRepairHistory();
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.life_service;
    }
}
