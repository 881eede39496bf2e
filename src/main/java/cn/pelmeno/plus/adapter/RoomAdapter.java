/*
 * Lists rooms by address in a RecyclerView and marks the room whose id equals the id stored under
 * SHARED_CHOSEN_ROOM_ID through SpHelper. The marked row shows the select icon on the selection
 * background colour; other rows hide the icon on white. Taps are passed to an optional listener
 * together with the row's position.
 */
package cn.pelmeno.plus.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.model.bean.RoomBean;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {
    private OnItemClickListener listener = null;
    /**
     * The adapter's own copy of the rooms; setRooms replaces its contents instead of keeping the
     * caller's list.
     */
    private ArrayList<RoomBean> rooms = new ArrayList<>();

    public RoomAdapter(List<RoomBean> rooms) {
        setRooms(rooms);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView address;
        ImageView selectIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.tv_home_room_item);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_home_select);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);

        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(@NonNull ViewHolder holder, final int position) {
        holder.address.setText(rooms.get(position).getAddress());
        // The position is stored as the row's tag and read back in the click handler. A new click
        // listener is set on every bind.
        holder.itemView.setTag(position);
        // The chosen id is read from preferences on each bind, so after it changes the mark only
        // moves once rows are bound again, for example through setRooms.
        String chosenRoomId = SpHelper.get("SHARED_CHOSEN_ROOM_ID", "");

        // getRoom_id must not return null here, or the equals call throws.
        if (rooms.get(position).getRoom_id().equals(chosenRoomId)) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.popup_select_color);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.color.white);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    // 注意这里使用getTag方法获取数据
                    listener.onItemClick(v, (int) v.getTag());
                }
            }
        });
    }

    public void setRooms(List<RoomBean> rooms) {
        // Clears the list, then copies the new rooms in; the argument must not be null, since
        // addAll would throw. Every call redraws the whole list.
        this.rooms.clear();
        this.rooms.addAll(rooms);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RoomAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public RoomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
