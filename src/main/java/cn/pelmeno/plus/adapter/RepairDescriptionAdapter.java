/*
 * RecyclerView adapter that keeps its own copy of the repair items, inflates one repairs_item row
 * per item and, on every bind, sets the name, the selected look and a click handler. Whether a row
 * looks selected comes from comparing its name with the passed TextView, so the adapter holds no
 * selection state of its own. A click only reports the row's position to the listener; changing
 * the selection is up to that listener.
 */
package cn.pelmeno.plus.adapter;

import android.support.annotation.NonNull;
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

/**
 * Shows repair item names and marks every row whose name equals the current text of selectedText,
 * so rows with duplicate names are all marked.
 */
public class RepairDescriptionAdapter extends RecyclerView.Adapter<RepairDescriptionAdapter.ViewHolder> {
    /**
     * While this is null, clicks on rows do nothing.
     */
    private OnItemClickListener listener = null;
    /**
     * Owned by the adapter and filled only through setItems.
     */
    private ArrayList<RepairItemBean> items = new ArrayList<>();
    /**
     * Read on every bind, so after its text changes the list must be rebound, for example through
     * setItems, before the marks move.
     */
    private TextView selectedText;

    /**
     * The field is assigned before setItems, because setItems notifies a change and later binds
     * read selectedText.
     */
    public RepairDescriptionAdapter(List<RepairItemBean> items, TextView selectedText) {
        this.selectedText = selectedText;
        setItems(items);
    }

    /**
     * Looks the two row views up once per inflated row, so binds don't search the view hierarchy
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_life_service_repair_item);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_life_service_select);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView attaches the row itself.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.repairs_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Rows read this field at click time, so a new listener takes effect without rebinding.
        this.listener = listener;
    }

    /**
     * Icon and background are set in both branches because holders are recycled and would
     * otherwise keep the previous row's look.
     */
    public void bindItem(@NonNull ViewHolder holder, final int position) {
        holder.title.setText(items.get(position).getName());
        // The click handler reads the position from this tag instead of the captured parameter, so
        // it always reports the position of the latest bind.
        holder.itemView.setTag(position);
        // Compared by exact string equality, with no trimming and case sensitive.
        if (items.get(position).getName().equals(selectedText.getText().toString())) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.popup_select_color);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.color.white);
        }

        // A new handler is made on every bind and replaces the one the recycled view had before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 注意这里使用getTag方法获取数据
                    listener.onItemClick(v, (int) v.getTag());
                }
            }
        });

    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until this is called again. A null list throws from addAll.
     */
    public void setItems(List<RepairItemBean> items) {
        this.items.clear();
        this.items.addAll(items);
        // Marks every row as changed, so all visible rows rebind and recompute their selected
        // look.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
