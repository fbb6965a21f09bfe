/*
 * Shows a strip of square media thumbnails, optionally capped at maxCount thumbnails plus one
 * counter cell. getItemCount and the checks in bindMedia together decide which cell shows "+N".
 * For example, with maxCount 5 and 8 items, positions 0 to 5 are bound and position 5 shows its
 * thumbnail with "+3". Each cell's size is set in code from mediaSize in dp. Taps are forwarded as
 * the adapter position to the optional OnMediaClickListener.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MyApplication;

import java.util.ArrayList;

import app.model.ClinicMedia;

public class HospitalMediaAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList<ClinicMedia> mediaItems = new ArrayList<>();
    /**
     * Edge length of a cell in dp, converted to pixels on every bind.
     */
    int mediaSize = 48;
    /**
     * A value of 0 means no cap, which is what the one-argument constructor keeps.
     */
    int maxCount = 0;

    public interface OnMediaClickListener {
        public void onItemClick(int position);
    }
    OnMediaClickListener listener;

    public HospitalMediaAdapter(Activity activity) {
        this.activity = activity;
    }

    public HospitalMediaAdapter(Activity activity, int maxCount) {
        this.activity = activity;
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {
        // one extra cell shows the "+N" counter for the hidden items
        if (this.maxCount > 0 && this.mediaItems.size() > this.maxCount) {
            return this.maxCount + 1;
        }

        return this.mediaItems.size();
    }

    public MediaViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hospital_media, parent, false);
        return new MediaViewHolder(view);
    }

    public void setListener(OnMediaClickListener listener) {
        this.listener = listener;
    }

    public void bindMedia(MediaViewHolder holder, final int position) {
        float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.0, 48 * 2 + 0.5 = 96.5, which truncates to
        // 96; at density 2.75, 132.5 becomes 132.
        int pixels = (int) (mediaSize * scale + 0.5f);
        holder.container.getLayoutParams().height = pixels;
        holder.container.getLayoutParams().width = pixels;

        // Never true while getItemCount() caps positions at maxCount; it only matters if the count and this
        // check drift apart.
        if (position > this.maxCount && this.maxCount > 0) {
            holder.container.setVisibility(View.GONE);
        }
        else {
            holder.container.setVisibility(View.VISIBLE);

            com.bumptech.glide.Glide.with(this.activity)
                    .load(this.mediaItems.get(position).getMediaThumb())
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_clinic_24))
                    .into(holder.imageView);

            // The counter cell is the one at index maxCount. size - position counts that cell's
            // item and every item after it, for example 8 - 5 = 3.
            if(this.maxCount != 0 && position == this.maxCount) {
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText("+" + (this.mediaItems.size() - position));
            } else {
                // Hidden on every other cell, so a recycled view does not keep its counter.
                holder.countView.setVisibility(View.GONE);
            }
        }

        // The listener receives the raw position, so a tap on the counter cell reports maxCount.
        // The listener field is read at click time, so a setListener call after binding still
        // takes effect.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMedia((MediaViewHolder) holder, position);
    }

    public void setMediaItems(ArrayList<ClinicMedia> mediaItems) {
        // No null guard here, unlike the other setters, so a null list would fail in getItemCount().
        this.mediaItems = mediaItems;
    }

    /**
     * Sets the data and the listener in one call, for callers that know the listener when they
     * supply the data. Like setMediaItems, it does not notify the view.
     */
    public void setMediaItemsWithListener(ArrayList<ClinicMedia> mediaItems, OnMediaClickListener listener) {
        this.mediaItems = mediaItems;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView imageView;
        TextView countView;

        public MediaViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.lyt_hospital_media);
            imageView = itemView.findViewById(R.id.hosp_media);
            countView = itemView.findViewById(R.id.hosp_media_count);
        }
    }
}
