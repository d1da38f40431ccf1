/*
 * Shows channels as image tiles in a RecyclerView. A small or regular row layout is picked when
 * each holder is created, and each channel's image is loaded with Picasso on bind. Taps are
 * forwarded with the bound position and channel to an optional click listener.
 */
package com.app.radio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.radio.R;
import com.app.radio.models.Channel;
import com.app.radio.sharing.interfaces.RecycleViewClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChannelsHorizontalAdapter extends RecyclerView.Adapter<ChannelsHorizontalAdapter.ViewHolder> {

    /**
     * Read only in onCreateViewHolder, so set it through setSmall before the list first lays out;
     * holders that already exist keep their layout.
     */
    private Boolean isSmall = false;
    private RecycleViewClickListener recycleViewClickListener;
    private Context mContext;
    private List<Channel> channels;

    public void setSmall(Boolean small) {
        isSmall = small;
    }

    public ChannelsHorizontalAdapter(Context context, List<Channel> channels) {
        mContext = context;
        this.channels = channels;
    }

    public void setRecycleViewClickListener(RecycleViewClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (isSmall) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_horizontal_small, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_channel_horizontal, parent, false);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel model = channels.get(position);
        holder.channel = model;
        String imageUrl;
        // Player number 0 means imagename is used as a full address; any other number treats it as
        // a file name under the fixed image host.
        if(model.getPlayerNumber() == 0) {
            imageUrl = model.getImagename();
        } else {
            imageUrl = "https://images.radio.example/images/" + model.getImagename();
        }

        // The lambda captures the position at bind time; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (recycleViewClickListener != null) recycleViewClickListener.onClick(position, model);
        });
        holder.radioImageView.setVisibility(View.VISIBLE);
        // Only strings containing "http" are loaded, so a null or relative name with player number
        // 0 skips loading and leaves the view's current drawable as it is.
        if (imageUrl != null && imageUrl.contains("http")) {
            Picasso.get().load(imageUrl).into(holder.radioImageView);
        }
    }


    @Override
    public long getItemId(int position) {
        return channels.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Channel channel;
        public ImageView radioImageView;


        public ViewHolder(View itemView) {
            super(itemView);
            radioImageView = itemView.findViewById(R.id.radioImage);
        }
    }

}
