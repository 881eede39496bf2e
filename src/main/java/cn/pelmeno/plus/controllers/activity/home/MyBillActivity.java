/*
 * Lists the rent bills and meter bills of one lease in two RecyclerViews under a pull-to-refresh
 * layout. initData reads the lease id and creates both lists and their adapters. initViews
 * attaches the adapters and wires up refresh. loadData shows a progress dialog and fires both
 * requests, and a pull repeats them. Each request posts the lease id as a form, turns the untyped
 * response data back into JSON, reparses it as a typed list, then refills the shared list and its
 * adapter.
 */
package cn.pelmeno.plus.controllers.activity.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.ElectricBillAdapter;
import cn.pelmeno.plus.adapter.RentBillAdapter;
import cn.pelmeno.plus.model.bean.MeterBillBean;
import cn.pelmeno.plus.model.bean.RentBillBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBillActivity extends BaseActivity {

    /**
     * Sent as lease_id in both bill requests.
     */
    private String leaseId;
    /**
     * rentBills and meterBills are the lists both adapters are built on; the load callbacks refill
     * them in place rather than replacing them.
     */
    private List<RentBillBean> rentBills;
    private RentBillAdapter rentBillAdapter;
    private List<MeterBillBean> meterBills;
    private ElectricBillAdapter meterBillAdapter;

    @ViewInject(R.id.my_bill_swipe_layout)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.rv_home_rent_bill_list)
    private RecyclerView rentBillList;

    @ViewInject(R.id.rv_home_electric_bill_list)
    private RecyclerView meterBillList;

    @ViewInject(R.id.home_no_elec_bill)
    private TextView noElecBillView;

    private void loadRentBills() {
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);
        ApiClient.postForm("app/bill/rent_list.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                BaseResponse body = response.body();
                Object data = body.getData();
                Gson gson = new Gson();
                // The response data arrives as a generic object tree, so it is written back to
                // JSON and reparsed with a TypeToken to obtain typed RentBillBean items.
                String dataStr = gson.toJson(data);
                Type billType = new TypeToken<List<RentBillBean>>() {
                }.getType();
                List<RentBillBean> list = gson.fromJson(dataStr, billType);
                // A null list leaves the current rows untouched; an empty list clears them, since
                // nothing is added back after clear.
                if (list != null) {
                    // The list is refilled in place; setBills copies it into the adapter's own list.
                    rentBills.clear();
                    rentBills.addAll(list);
                    rentBillAdapter.setBills(rentBills);
                    rentBillAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                // On failure the progress dialog closes and the message is shown as a toast; the
                // rows already shown stay as they were.
                dismissProgress();
                showToast(error);
            }
        });
    }

    private void loadMeterBills() {
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);
        ApiClient.postForm("app/bill/meter_list.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Success ends both the progress dialog and the pull-to-refresh spinner, whether
                // or not any rows came back.
                dismissProgress();
                refreshLayout.setRefreshing(false);
                BaseResponse body = response.body();
                Object data = body.getData();
                Gson gson = new Gson();
                String dataStr = gson.toJson(data);
                Type billType = new TypeToken<List<MeterBillBean>>() {
                }.getType();
                List<MeterBillBean> list = gson.fromJson(dataStr, billType);
                // An empty or null result clears the rows and shows the no-bill view.
                if (list != null && list.size() > 0) {
                    meterBills.clear();
                    meterBills.addAll(list);
                    meterBillAdapter.setBills(meterBills);
                    meterBillAdapter.notifyDataSetChanged();
                    noElecBillView.setVisibility(View.GONE);
                } else {
                    meterBills.clear();
                    meterBillAdapter.setBills(meterBills);
                    noElecBillView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                refreshLayout.setRefreshing(false);
                // A failed request shows the no-bill view without clearing rows loaded earlier.
                noElecBillView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initViews() {
        LinearLayoutManager rentLayoutManager = new LinearLayoutManager(this);
        rentLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rentBillList.setLayoutManager(rentLayoutManager);
        rentBillList.setAdapter(rentBillAdapter);
        // Nested scrolling is turned off so each list scrolls with the surrounding layout instead
        // of on its own.
        rentBillList.setNestedScrollingEnabled(false);
        LinearLayoutManager meterLayoutManager = new LinearLayoutManager(this);
        meterLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        meterBillList.setLayoutManager(meterLayoutManager);
        meterBillList.setAdapter(meterBillAdapter);
        meterBillList.setNestedScrollingEnabled(false);
        // A pull reloads both bill lists; unlike loadData, it opens no progress dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRentBills();
                loadMeterBills();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bill;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle extras = getExtras();
        leaseId = extras.getString("BUNDLE_LEASE_ID");
        // initViews hands these adapters to the RecyclerViews, so the lists and adapters must exist
        // before initViews runs.
        if (rentBills == null) {
            rentBills = new ArrayList<>();
        }
        if (meterBills == null) {
            meterBills = new ArrayList<>();
        }
        rentBillAdapter = new RentBillAdapter(this, rentBills);
        meterBillAdapter = new ElectricBillAdapter(this, meterBills);
    }

    @Override
    protected void loadData() {
        // The dialog is closed by either of the meter request's callbacks or by a failed rent
        // request.
        showProgressDialog(true);
        loadRentBills();
        loadMeterBills();
    }

    @Override
    protected int getTitleRes() {
        return R.string.home_my_renter_bill;
    }
}
