/*
 * Selectable list of repair item names. A row is marked selected when its name equals the current
 * text of the TextView passed in, and it then shows the tick icon on a highlight background.
 * Clicks report the row's position to an optional listener. Because the selection is read from
 * that TextView at bind time, the caller must change its text and redraw the rows to move the
 * mark.
 */
package cn.pelmeno.plus.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.model.bean.RepairItemBean;

import java.util.ArrayList;
import java.util.List;

public class RepairItemAdapter extends RecyclerView.Adapter{

    private OnItemClickListener listener = null;
    private ArrayList<RepairItemBean> items = new ArrayList<>();
    /**
     * Read only in bindItem; its text is the name that counts as selected.
     */
    private TextView selectedView;

    public RepairItemAdapter(List<RepairItemBean> items, TextView selectedView) {
        this.selectedView = selectedView;
        setItems(items);
    }

    public RepairItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.repairs_item, parent, false);
        return new RepairItemViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(final RepairItemViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());
        // The click listener reads this tag back, so the position it reports is the one from the
        // last bind of that row.
        holder.itemView.setTag(position);

        // Exact string match; a null item name makes equals throw.
        if (items.get(position).getName().equals(selectedView.getText().toString())) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.popup_select_color);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.color.white);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, clicks are ignored.
                if(listener != null){
                    listener.onItemClick(view, (int) view.getTag());
                }
            }
        });
    }

    /**
     * Replaces the items and redraws; a null argument makes addAll throw.
     */
    public void setItems(List<RepairItemBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    static class RepairItemViewHolder  extends RecyclerView.ViewHolder{
       TextView nameText;
       ImageView selectIcon;

        public RepairItemViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_life_service_repair_item);
            selectIcon = (ImageView) view.findViewById(R.id.iv_life_service_select);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RepairItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }



}
