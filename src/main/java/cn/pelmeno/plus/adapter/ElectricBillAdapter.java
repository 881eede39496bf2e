/*
 * RecyclerView adapter for meter bills. Each row shows usage, worked out as the difference between
 * two meter readings, along with the fee name, a paid or unpaid status, an amount and a date.
 * Status "2" rows show the actual amount and the actual payment time. All other rows show the
 * billed amount and the creation time. The adapter keeps its own copy of the bill list, which
 * setBills replaces. onCreateViewHolder and onBindViewHolder only pass their work on to
 * newViewHolder and bindItem.
 */
package cn.pelmeno.plus.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.bean.MeterBillBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ElectricBillAdapter extends RecyclerView.Adapter {

    /**
     * This is the adapter's own list; setBills copies the caller's elements into it, so later
     * changes to the caller's list show only after setBills is called again.
     */
    private List<MeterBillBean> bills = new ArrayList<>();

    private Context context;

    public ElectricBillAdapter(Context context, List<MeterBillBean> bills) {
        this.context = context;
        setBills(bills);
    }

    public ElectricBillViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bill_electric_item, parent, false);
        return new ElectricBillViewHolder(view);
    }

    public void bindItem(ElectricBillViewHolder holder, int position) {
        MeterBillBean bean = bills.get(position);

        // Both times are formatted as year, month and day joined by dots, though each row shows
        // only one of them, chosen by status below.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy.MM.dd");
        String factTime = sdf.format(new Date(bean.getFact_time()));
        String createdTime = sdf.format(new Date(bean.getCreated_time()));

        // Usage is the current reading minus the previous one, both parsed from strings; for
        // example "1250.5" and "1200" give 50.5 before formatFloat. A null reading makes
        // parseFloat throw NullPointerException, and a non-numeric one makes it throw
        // NumberFormatException.
        String sumStr = NumberFormatUtils.formatFloat(
                Float.parseFloat(bean.getCurrent_watch_no()) - Float.parseFloat(bean.getPre_watch_no()));
        holder.sumText.setText(sumStr);
        String feeName = bean.getFee_name();
        holder.feeTypeText.setText(feeName);
        // Only the exact string "2" counts as paid; any other value, null included, takes the
        // unpaid branch.
        if ("2".equals(bean.getStatus())) {
            holder.statusText.setText("已支付");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.home_text_color));
            String fee = NumberFormatUtils.formatMoney(bean.getFact_amount());
            holder.moneyText.setText("¥" + fee);
            holder.dateText.setText(factTime);
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.account_text_color_orange));
            holder.statusText.setText("待支付");
            String fee = NumberFormatUtils.formatMoney(bean.getAmount());
            holder.moneyText.setText("¥" + fee);
            holder.dateText.setText(createdTime);
        }
    }

    /**
     * Clears and refills the list, then redraws every row; a null argument makes addAll throw, and
     * the constructor passes its argument straight through to here.
     */
    public void setBills(List<MeterBillBean> bills) {
        this.bills.clear();
        this.bills.addAll(bills);
        notifyDataSetChanged();
    }

    /**
     * Looks up the five text views once per inflated row, so binding only has to set text and
     * colour.
     */
    static class ElectricBillViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, moneyText, sumText, statusText, feeTypeText;

        public ElectricBillViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_electric_bill_item_date);
            moneyText = (TextView) itemView.findViewById(R.id.tv_electric_bill_item_money);
            sumText = (TextView) itemView.findViewById(R.id.tv_electric_bill_item_sum);
            statusText = (TextView) itemView.findViewById(R.id.tv_electric_bill_item_status);
            feeTypeText = (TextView) itemView.findViewById(R.id.tv_electric_fee_type);
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ElectricBillViewHolder
        // instances.
        bindItem((ElectricBillViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
