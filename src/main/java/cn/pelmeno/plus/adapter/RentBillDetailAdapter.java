/*
 * Lists the fee lines of one bill, each as its fee name followed by a full-width colon, then a yen
 * amount. The mode given at construction picks both the row layout and how the amount is
 * formatted. The adapter keeps its own copy of the details, which setDetails replaces.
 */
package cn.pelmeno.plus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.bean.RentBillDetailBean;

import java.util.ArrayList;
import java.util.List;

public class RentBillDetailAdapter extends RecyclerView.Adapter {

    /**
     * Any mode other than MODE_RENT uses the current-bill layout and shows the amount through
     * stripTrailingZeros instead of formatMoney.
     */
    public static final int MODE_RENT = 0;

    private ArrayList<RentBillDetailBean> details = new ArrayList<>();

    /**
     * Fixed at construction; only MODE_RENT is compared against, so every other value behaves the
     * same way.
     */
    private int mode;

    public RentBillDetailAdapter(List<RentBillDetailBean> details, int mode) {
        this.mode = mode;
        setDetails(details);
    }

    public RentBillDetailViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (mode == MODE_RENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rent_bill_details_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.current_rent_bill_details_item, parent, false);
        }
        return new RentBillDetailViewHolder(view);
    }

    public void bindItem(RentBillDetailViewHolder holder, int position) {
        holder.feeTypeText.setText(details.get(position).getFee_name() + "：");
        if (mode == MODE_RENT) {
            holder.accountText.setText("¥" + NumberFormatUtils.formatMoney(details.get(position).getAccount()));
        } else {
            // The account value is turned into text with String.valueOf before stripTrailingZeros,
            // rather than being passed on as it is.
            holder.accountText.setText("¥" + NumberFormatUtils.stripTrailingZeros(
                    String.valueOf(details.get(position).getAccount())));
        }
        holder.itemView.setTag(position);
    }

    /**
     * Clears and refills the list, then redraws; a null argument makes addAll throw.
     */
    public void setDetails(List<RentBillDetailBean> details) {
        this.details.clear();
        this.details.addAll(details);
        notifyDataSetChanged();
    }

    static class RentBillDetailViewHolder extends RecyclerView.ViewHolder {
        TextView feeTypeText;
        TextView accountText;

        public RentBillDetailViewHolder(View view) {
            super(view);
            feeTypeText = (TextView) view.findViewById(R.id.tv_home_fee_type);
            accountText = (TextView) view.findViewById(R.id.tv_home_fee_account);
        }
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       bindItem((RentBillDetailViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
