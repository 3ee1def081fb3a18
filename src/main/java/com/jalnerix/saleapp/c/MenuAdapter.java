/*
 * Shows home menu entries from a HomeConfig list in a RecyclerView. Each row gets either a fixed
 * "more" icon or a Glide-loaded image, a title, and its position stored as a view tag. The adapter
 * is the click listener for every row and passes that tag to an optional OnMenuItemClickListener.
 * For the entry whose id equals repairMenuId and whose message state is "1", the badge ImageView
 * is handed to an optional MenuBadgeListener.
 */
package com.jalnerix.saleapp.c;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.jalnerix.saleapp.R;
import com.jalnerix.saleapp.entity.HomeConfig;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> implements View.OnClickListener {

    private Context context;
    private List<HomeConfig> items;
    private OnMenuItemClickListener itemClickListener;
    /**
     * Matched against each item's getId() with equals, so the id must match this string exactly.
     */
    private String repairMenuId = "112";

    private MenuBadgeListener badgeListener;

    public MenuAdapter(Context context, List<HomeConfig> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_list_menu, viewGroup, false);
        // Registered once per inflated row; one onClick serves all rows and tells them apart only
        // by the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        // Only the entry titled exactly "更多" gets the bundled icon; every other title, null
        // included, goes through Glide.
        if ("更多".equals(items.get(position).getTitle())) {
            holder.iconImage.setImageResource(R.mipmap.list_more);
        } else {
            RequestBuilder<Drawable> with = Glide.with(context).load(items.get(position).getImgUrl());
            // The placeholder is set before into(), because into() starts the load and shows the
            // placeholder until the image arrives.
            with.placeholder(R.mipmap.ic_logo);
            with.into(holder.iconImage);
        }
        holder.nameText.setText(items.get(position).getTitle());
        // The position is boxed into an Integer tag. Recycled rows are re-tagged on every bind, so
        // a click reports the position the row shows now.
        holder.itemView.setTag(position);
        // The repair entry with message state "1" hands its badge view to the listener
        if (this.repairMenuId.equals(items.get(position).getId()) && "1".equals(items.get(position).getMessageState())) {
            if(badgeListener != null){
                badgeListener.onBadgeBound(holder.repairImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setBadgeListener(MenuBadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    public interface OnMenuItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface MenuBadgeListener {
        public void onBadgeBound(ImageView targetView);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The cast unboxes the Integer tag written in onBindViewHolder; a click with no
            // listener set is ignored.
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Finds the badge, icon and title views once per inflated row, so binding does no lookups.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {

        ImageView repairImage;
        ImageView iconImage;
        TextView nameText;

        public MenuViewHolder(View itemView) {
            super(itemView);
            repairImage = (ImageView) itemView.findViewById(R.id.item_menu_repair_img);
            iconImage = (ImageView) itemView.findViewById(R.id.item_menu_iv_img);
            nameText = (TextView) itemView.findViewById(R.id.item_menu_tv_name);
        }

    }
}
