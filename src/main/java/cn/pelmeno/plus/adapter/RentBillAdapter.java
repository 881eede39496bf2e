/*
 * Adapter for rent bills whose rows can expand an inline list of fee details. bindItem fills a row
 * from its bill and wires the toggle. The first time a row is opened for a bill, the toggle calls
 * loadDetails. loadDetails posts the bill id and, on success, fills the holder's detail list and
 * its MODE_RENT detail adapter. The two arrow drawables are shared by every row and are swapped to
 * mark whether a row is open or closed.
 */
package cn.pelmeno.plus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.bean.RentBillBean;
import cn.pelmeno.plus.model.bean.RentBillDetailBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentBillAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Shown on the toggle while a row's details are open; arrowDown is shown while they are
     * closed.
     */
    Drawable arrowUp;

    Drawable arrowDown;

    private List<RentBillBean> bills = new ArrayList<>();

    public RentBillAdapter(Context context, List<RentBillBean> bills) {
        this.context = context;
        setBills(bills);

        arrowUp = this.context.getResources().getDrawable(R.mipmap.life_service_select_up);
        // setCompoundDrawables draws with the drawable's own bounds, so each arrow gets bounds of
        // its minimum size here, before any row is bound.
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
        arrowDown = this.context.getResources().getDrawable(R.mipmap.life_service_select_down);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
    }

    public RentBillViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bill_rent_item, parent, false);
        return new RentBillViewHolder(view);
    }

    public void bindItem(final RentBillViewHolder holder, int position) {
        RentBillBean bean = bills.get(position);
        // The id is kept on the holder so that the details request uses the bill currently bound
        // to this row. A holder rebound to another bill starts closed, with no details loaded.
        if (!android.text.TextUtils.equals(holder.billId, bean.getBill_id())) {
            holder.details.clear();
            holder.detailsAdapter.setDetails(holder.details);
            holder.detailsLoaded = false;
            holder.detailsList.setVisibility(View.GONE);
            holder.detailsToggle.setCompoundDrawables(null, null, arrowDown, null);
            holder.collapsed = true;
        }
        // Assigned only after the comparison above, so that check sees the bill the holder showed
        // before.
        holder.billId = bean.getBill_id();
        // The rent number is placed into the home_rent_bill_id string resource as its format
        // argument.
        holder.idText.setText(context.getResources().getString(R.string.home_rent_bill_id, bean.getRent_no()));
        String status;
        // Status "2" shows the actual amount in the normal text colour; any other status shows the
        // billed amount in orange.
        if ("2".equals(bean.getStatus())) {
            status = "已支付";
            holder.statusText.setTextColor(context.getResources().getColor(R.color.home_text_color));
            holder.moneyText.setText("¥" + NumberFormatUtils.formatMoney(bean.getFact_amount()));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.account_text_color_orange));
            status = "待支付";
            holder.moneyText.setText("¥" + NumberFormatUtils.formatMoney(bean.getAmount()));
        }
        holder.statusText.setText(status);
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy.MM.dd");
        String dateStr = sdf.format(new Date(bean.getBill_time()));
        // The row shows the formatted bill date in parentheses, after a full-width colon.
        holder.dateText.setText("：(" + dateStr + ")");

        // Each bind replaces the previous listener. The listener captures the holder rather than
        // the position, so on click it reads the holder's current state and bill id.
        holder.detailsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.collapsed) {
                    // Details are requested only while none are loaded for this bill. The list is
                    // shown at once and fills in when the response arrives. onError leaves
                    // detailsLoaded false, so the next open sends the request again.
                    if (!holder.detailsLoaded) {
                        loadDetails(holder);
                    }
                    holder.detailsList.setVisibility(View.VISIBLE);
                    holder.detailsToggle.setCompoundDrawables(null, null, arrowUp, null);
                    holder.collapsed = false;
                } else {
                    holder.detailsList.setVisibility(View.GONE);
                    holder.detailsToggle.setCompoundDrawables(null, null, arrowDown, null);
                    holder.collapsed = true;
                }

            }
        });

    }

    private void loadDetails(final RentBillViewHolder holder) {
        // The bill id is taken at request time so the response can be matched against whatever
        // bill the holder shows when it comes back.
        final String billId = holder.billId;
        Map<String, String> params = new HashMap<>();
        params.put("bill_id", billId);
        // Sends the bill id as the single form field bill_id.
        ApiClient.postForm("app/bill/rent_detail.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(retrofit2.Response<BaseResponse> response) {
                // A holder rebound to another bill meanwhile keeps its own (not yet loaded) details.
                if (!android.text.TextUtils.equals(billId, holder.billId)) {
                    return;
                }
                // 解析数据
                String jsonStr = new com.google.gson.Gson().toJson(response.body().getData());
                List<RentBillDetailBean> details = new com.google.gson.Gson().fromJson(jsonStr,
                        new com.google.gson.reflect.TypeToken<List<RentBillDetailBean>>(){}.getType());
                // When parsing yields null, the holder keeps its current details, but the row is
                // still marked as loaded below.
                if (details != null) {
                    holder.details.clear();
                    holder.details.addAll(details);
                }

                holder.detailsAdapter.setDetails(holder.details);
                holder.detailsAdapter.notifyDataSetChanged();
                // The detail list gets its layout manager and adapter only here, so it has no
                // adapter until a load succeeds.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                holder.detailsList.setLayoutManager(layoutManager);
                holder.detailsList.setAdapter(holder.detailsAdapter);
                holder.detailsLoaded = true;
            }

            @Override
            public void onError(String msg) {
                // Only a toast is shown; the row stays open and stays unloaded.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the bill list and redraws all rows; a null argument makes addAll throw.
     */
    public void setBills(List<RentBillBean> bills) {
        this.bills.clear();
        this.bills.addAll(bills);
        notifyDataSetChanged();
    }

    /**
     * Each holder owns its detail list and detail adapter, and both are emptied when it is rebound
     * to another bill. True collapsed means the next click on the row's toggle opens its details.
     */
    static class RentBillViewHolder extends RecyclerView.ViewHolder {
        TextView idText, statusText, dateText, moneyText, detailsToggle;
        RecyclerView detailsList;
        /**
         * Passed to detailsAdapter, which copies it on setDetails. Changes to this list therefore
         * show only after setDetails is called again.
         */
        List<RentBillDetailBean> details = new ArrayList<>();
        RentBillDetailAdapter detailsAdapter;
        /**
         * Becomes true only after a successful response for the current bill, and is reset on a
         * rebind to a different bill.
         */
        boolean detailsLoaded;
        boolean collapsed = true;
        /**
         * Starts null, so the first bind runs the reset branch in bindItem unless that bill's id
         * is also null.
         */
        String billId;

        public RentBillViewHolder(View itemView) {
            super(itemView);
            idText = (TextView) itemView.findViewById(R.id.tv_rent_item_id);
            statusText = (TextView) itemView.findViewById(R.id.tv_rent_item_status);
            dateText = (TextView) itemView.findViewById(R.id.tv_rent_item_date);
            moneyText = (TextView) itemView.findViewById(R.id.tv_rent_item_money);
            detailsToggle = (TextView) itemView.findViewById(R.id.tv_rent_item_details);
            detailsList = (RecyclerView) itemView.findViewById(R.id.rv_rent_item_details);
            detailsLoaded = false;
            detailsAdapter = new RentBillDetailAdapter(details, RentBillDetailAdapter.MODE_RENT);
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RentBillViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
