/*
 * ListView adapter for past repair orders that reuses row views through a holder stored in each
 * view's tag. setHighlight marks up to two positions whose rows show a month header, one reading
 * "now" and the other "ago". A status of "8" shows the closed text, and every other status shows
 * the done text. Each row also shows the creation date, the repair item and the applicant's
 * description.
 */
package cn.pelmeno.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.DateUtils;
import cn.pelmeno.plus.model.bean.RepairOrderBean;

import java.util.ArrayList;
import java.util.List;

public class RepairHistoryAdapter extends BaseAdapter {
    private List<RepairOrderBean.Row> rows;
    private Context context;
    /**
     * -1 matches no position, so no header shows until setHighlight sets real positions.
     */
    private int currentPosition = -1;
    private int agoPosition = -1;

    public RepairHistoryAdapter(Context context, List<RepairOrderBean.Row> rows) {
        this.context = context;
        // The field has no initializer, so the list is always created here.
        if(this.rows == null){
            this.rows = new ArrayList<>();
        }
        this.rows.clear();
        // A null list leaves the adapter empty; unlike setRows, the constructor does not call
        // notifyDataSetChanged.
        if(rows != null && rows.size() >= 0) {
            this.rows.addAll(rows);
        }
    }

    /**
     * Only stores the positions. Headers change only when rows are redrawn, for example after
     * setRows or notifyDataSetChanged.
     */
    public void setHighlight(int currentPosition, int agoPosition){
        this.currentPosition = currentPosition;
        this.agoPosition = agoPosition;
    }

    /**
     * Null or empty input clears the list, and the redraw happens either way.
     */
    public void setRows(List<RepairOrderBean.Row> rows) {
        this.rows.clear();
        if (rows != null && rows.size() > 0) {
            this.rows.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RepairHistoryViewHolder holder;

        if (convertView == null) {
            holder = new RepairHistoryViewHolder();
            // Inflated with no parent, so any layout_ attributes on the layout's root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_repair_history_item, null);

            holder.monthLayout = convertView.findViewById(R.id.repair_month_layout);
            holder.monthText = (TextView) convertView.findViewById(R.id.repair_month_tv);

            holder.imageView = (ImageView) convertView.findViewById(R.id.repair_iv_img);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_repairs_status);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_repairs_date);
            holder.itemOneText = (TextView) convertView.findViewById(R.id.tv_repairs_item_1);
            holder.itemTwoText = (TextView) convertView.findViewById(R.id.tv_repairs_item_2);

            convertView.setTag(holder);
        } else {
            holder = (RepairHistoryViewHolder) convertView.getTag();
        }

        RepairOrderBean.Row item = rows.get(position);

        // For example, setHighlight(0, 3) gives row 0 the "now" header and row 3 the "ago" header.
        // If both positions are equal, "now" wins. INVISIBLE rather than GONE keeps the header's
        // space, so every row keeps the same layout height.
        if(position == currentPosition || position == agoPosition){
            holder.monthLayout.setVisibility(View.VISIBLE);
            if(position == currentPosition){
                holder.monthText.setText(R.string.repair_history_time_now);
            } else {
                holder.monthText.setText(R.string.repair_history_time_ago);
            }
        } else {
            holder.monthLayout.setVisibility(View.INVISIBLE);
        }

        int stateType = -1;
        // A switch on a String throws NullPointerException if the status is null. "5" maps to 0,
        // "8" maps to 1, and everything else maps to -1.
        switch (item.getStatus()) {
            case "5":
                stateType = 0;
                break;
            case "8":
                stateType = 1;
                break;
            default:
                stateType = -1;
                break;
        }
        String typeState;
        // Both -1 and 0 give the done text, so only status "8" shows the closed text.
        switch (stateType) {
            default:
                typeState = context.getString(R.string.life_service_repairs_done);
                break;
            case 0:
                typeState = context.getString(R.string.life_service_repairs_done);
                break;
            case 1:
                typeState = context.getString(R.string.life_service_repairs_closed);
                break;
        }

        holder.statusText.setText(typeState);
        holder.dateText.setText(DateUtils.formatDate(item.getCreated_time()));
        holder.itemOneText.setText(item.getRepair_item());
        holder.itemTwoText.setText(item.getApply_description());

        return convertView;
    }

    class RepairHistoryViewHolder {
        private View monthLayout;
        private TextView monthText;

        private ImageView imageView;//报修项目图片
        private TextView statusText;//报修处理情况
        private TextView dateText;//报修申请时间

        private TextView itemOneText;//维修项目在上
        private TextView itemTwoText;//详细描述在下
    }
}
