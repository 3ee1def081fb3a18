/*
 * Shows project entries from a HomeConfig list. Each row has a Glide-loaded image with the logo as
 * placeholder, a title, a price and an after-price value. Clicks work as in MenuAdapter, except
 * that the adapter registers itself on the row at every bind instead of at creation. onClick reads
 * the position tag back and forwards it to an optional OnProjectItemClickListener.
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

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> implements View.OnClickListener {

    private Context context;
    private List<HomeConfig> items;
    private OnProjectItemClickListener itemClickListener;

    public ProjectAdapter(Context context, List<HomeConfig> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_project, viewGroup, false);
        return new ProjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {
        // Loads the item's image URL; the placeholder must be set before into(), which starts the
        // request.
        RequestBuilder<Drawable> with = Glide.with(context).load(items.get(position).getImgUrl());
        with.placeholder(R.mipmap.ic_logo);
        with.into(holder.projectImage);
        holder.titleText.setText(items.get(position).getTitle());
        holder.priceText.setText(items.get(position).getPrice());
        holder.priceAfterText.setText(items.get(position).getPriceAfter());
        // The tag and listener are set on every bind, so a recycled row always reports its current
        // position. Setting the same listener again just replaces it.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnProjectItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnProjectItemClickListener {
        public void onItemClick(View view, int position);
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // The cast unboxes the Integer tag from onBindViewHolder; a click before any listener
            // is set does nothing.
            itemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    /**
     * Caches the image, title and both price views, so binding does no lookups.
     */
    class ProjectViewHolder extends RecyclerView.ViewHolder {

        ImageView projectImage;
        TextView titleText;
        TextView priceText;
        TextView priceAfterText;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.item_project_tv_title);
            TextView descText = (TextView) itemView.findViewById(R.id.item_project_tv_desc);
            priceText = (TextView) itemView.findViewById(R.id.item_project_tv_money);
            priceAfterText = (TextView) itemView.findViewById(R.id.item_project_tv_priceAfter);
            projectImage = (ImageView) itemView.findViewById(R.id.item_project_iv_img);
        }

    }
}
