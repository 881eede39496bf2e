/*
 * Shows at most three photo items in a RecyclerView. addPhotos enforces the cap, and bindItem
 * loads each item's b() value into the row's image through Glide.
 */
package cn.pelmeno.plus.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelmeno.plus.R;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.f.b_2;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {
    /**
     * Starts empty, so the constructor's addPhotos call fills it from zero up to three entries.
     */
    private List<b_2> photos = new ArrayList<>();
    /**
     * Kept from the constructor and used for Glide.with in bindItem.
     */
    private Context context;

    public PictureAdapter(Context context, List<b_2> photos) {
        this.context = context;
        addPhotos(photos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_life_service_add_img);
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.repairs_picture_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull ViewHolder holder, final int position) {
        b_2 photo = photos.get(position);
        Glide.with(context).load(photo.b()).into(holder.image);
    }

    // 最多保留三张图片
    public void addPhotos(List<b_2> photos) {
        // The room left is 3 minus the current count. With two photos held and four offered, the
        // loop stops after one add; with three held, nothing is added. A null or empty list adds
        // nothing but still triggers a full refresh.
        int num = getItemCount();

        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size() && i < 3 - num; i++) {
                this.photos.add(photos.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos.size();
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
