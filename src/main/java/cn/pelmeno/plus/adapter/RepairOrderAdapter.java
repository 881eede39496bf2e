/*
 * Shows repair orders as cards. Each card has a status icon, the repair item, the description, the
 * appointment time, the contact number and a message. Status "1" gets the to-do icon, and every
 * other status gets the in-progress icon. The three photo slots are hidden on each bind. Every
 * card except the first gets a top margin. setRows does not redraw, so the caller must notify the
 * adapter after changing rows.
 */
package cn.pelmeno.plus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.a.a.AppContext;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.DateUtils;
import cn.pelmeno.plus.model.bean.RepairOrderBean;
import cn.pelmeno.plus.widget.RepairOrderView;

import java.util.ArrayList;
import java.util.List;

public class RepairOrderAdapter extends RecyclerView.Adapter{
    private OnItemClickListener listener = null;
    private ArrayList<RepairOrderBean.Row> rows = new ArrayList<>();

    public RepairOrderAdapter(List<RepairOrderBean.Row> rows) {
        setRows(rows);
    }

    public RepairOrderViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.life_service_repairs_item, parent, false);
        return new RepairOrderViewHolder(view);
    }

    public void bindItem(final RepairOrderViewHolder holder, int position) {
        RepairOrderBean.Row item = rows.get(position);
        // "1" maps to 0, and "2", "3", "4", "6" and "7" map to 1 through 5. Any other status, such
        // as "5", keeps -1. A null status makes the String switch throw NullPointerException.
        int statusIndex = -1;
        switch (item.getStatus()) {
            case "1":
                statusIndex = 0;
                break;
            case "2":
                statusIndex = 1;
                break;
            case "3":
                statusIndex = 2;
                break;
            case "4":
                statusIndex = 3;
                break;
            case "6":
                statusIndex = 4;
                break;
            case "7":
                statusIndex = 5;
                break;
        }
        // Only index 0 gets the to-do icon; 1 to 5 and the default -1 all get the in-progress
        // icon.
        switch (statusIndex) {
            default:
                holder.statusIcon.setImageResource(R.mipmap.life_service_repair_status_doing);
                break;
            case 0:
                holder.statusIcon.setImageResource(R.mipmap.life_service_repair_status_todo);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                holder.statusIcon.setImageResource(R.mipmap.life_service_repair_status_doing);
                break;
        }

        holder.typeView.setRightText(item.getRepair_item());
        holder.descView.setRightText(item.getApply_description());
        holder.orderTimeView.setRightText(DateUtils.formatDate(item.getAppoint_time()));
        holder.phoneView.setRightText(item.getApply_mobile());
        holder.leaveMsgView.setRightText(item.getDescription());

        // Hidden on every bind; nothing in this adapter makes them visible again.
        holder.photoFirst.setVisibility(View.GONE);
        holder.photoSecond.setVisibility(View.GONE);
        holder.photoThird.setVisibility(View.GONE);

        // Any exception here, such as a failed cast of the layout params, is printed, and the row
        // keeps its current margins.
        try {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.rootLayout.getLayoutParams();
            // Reused holders need the zero margin set again at position 0; otherwise a card last
            // bound lower in the list would keep its gap at the top.
            if(position == 0){
                params.setMargins(0,0,0,0);
            } else{
                // getDimension returns pixels as a float, and the int cast drops the fraction; for
                // example, 12.75 becomes 12.
                params.setMargins(0, (int) AppContext.getInstance().getResources().getDimension(R.dimen.life_service_repair_divider),0,0);
            }
            holder.rootLayout.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input empties the list. There is no notifyDataSetChanged call here, unlike the
     * other adapters' setters.
     */
    public void setRows(List<RepairOrderBean.Row> rows) {
        this.rows.clear();
        if (rows != null && rows.size() > 0) {
            this.rows.addAll(rows);
        }
    }

     /**
      * Holds the views of one card, looked up once when the card is inflated.
      */
     static class RepairOrderViewHolder  extends RecyclerView.ViewHolder{
        private LinearLayout rootLayout;
        private ImageView statusIcon;
        private RepairOrderView typeView;
        private RepairOrderView descView;
        private RepairOrderView orderTimeView;
        private RepairOrderView phoneView;
        private RepairOrderView leaveMsgView;

        private ImageView photoFirst;
        private ImageView photoSecond;
        private ImageView photoThird;

        public RepairOrderViewHolder(View view) {
            super(view);
            this.rootLayout = (LinearLayout)view.findViewById(R.id.repair_root);
            this.statusIcon = (ImageView) view.findViewById(R.id.repair_status);
            this.typeView = (RepairOrderView) view.findViewById(R.id.repair_type);
            this.descView = (RepairOrderView) view.findViewById(R.id.repair_des);
            this.orderTimeView = (RepairOrderView) view.findViewById(R.id.repair_order_time);
            this.phoneView = (RepairOrderView) view.findViewById(R.id.repair_order_phone);
            this.leaveMsgView = (RepairOrderView) view.findViewById(R.id.repair_leave_msg);
            this.photoFirst = (ImageView) view.findViewById(R.id.repair_photos_first);
            this.photoSecond = (ImageView) view.findViewById(R.id.repair_photos_second);
            this.photoThird = (ImageView) view.findViewById(R.id.repair_photos_three);
        }
    }


    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RepairOrderViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

}
