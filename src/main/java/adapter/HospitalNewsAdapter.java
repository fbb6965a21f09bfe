/*
 * Lists posts as cards with author, title, body, relative date and an optional strip of media
 * thumbnails. Each card builds its own HospitalMediaAdapter, capped at five thumbnails, and a
 * thumbnail tap opens MediaViewerActivity with the whole media list and the tapped index. For the
 * "BACK_END" user type, an options menu offers removal, which is reported to OnNewsRemoveListener
 * by position; the adapter removes nothing itself. setSelectedId highlights one post by id.
 * setNewsItems and addNewsItems change the data without notifying the view.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.MediaViewerActivity;

import java.util.ArrayList;

import app.model.Post;
import app.util2.DateUtils;
import app.util2.StringUtils;

public class HospitalNewsAdapter extends RecyclerView.Adapter {

    Activity activity;
    String userType;
    ArrayList<Post> newsItems = new ArrayList<>();

    public interface OnNewsRemoveListener {
        public void onItemRemove(int position);
    }
    OnNewsRemoveListener listener;

    /**
     * Id of the highlighted post. Null means no highlight, and bindNews also treats any value of 0
     * or less as no highlight.
     */
    Integer selectedId;

    public HospitalNewsAdapter(Activity activity, String userType, OnNewsRemoveListener listener) {
        this.activity = activity;
        this.userType = userType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.newsItems.size();
    }

    public NewsViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_hospital_news, parent, false);
        return new NewsViewHolder(view);
    }

    public void bindNews(final NewsViewHolder holder, final int position) {
        final Post news = this.newsItems.get(position);

        // The background is set in both branches, so a recycled card that was highlighted goes
        // back to white.
        if(selectedId != null && selectedId > 0 && selectedId.equals(news.getId())) {
            holder.container.setBackgroundColor(this.activity.getResources().getColor(R.color.colorWhiteGrey));
        }
        else {
            holder.container.setBackgroundColor(this.activity.getResources().getColor(R.color.colorWhite));
        }

        // Posts that lack a profile id or a doctor are shown as coming from the app itself, with
        // the app's logo and name.
        if(news.getProfileId() == null || news.getDoctor() == null) {
            com.bumptech.glide.Glide.with(this.activity)
                    .load(R.drawable.app_logo)
                    .into(holder.doctorImage);
            holder.doctorName.setText(StringUtils.getStringRes(R.string.app_name));
        }
        else {
            String imgPath = news.getDoctor().getProfilePic();

            // An empty picture path loads the default drawable instead of a blank path. The same
            // drawable is also used while loading and on failure.
            com.bumptech.glide.Glide.with(this.activity)
                    .load(StringUtils.isEmpty(imgPath) ? R.drawable.doctor_male : imgPath)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.doctor_male).error(R.drawable.doctor_male))
                    .into(holder.doctorImage);

            holder.doctorName.setText(news.getDoctor().getName());
        }

        holder.titleView.setText(news.getTitle());
        holder.messageView.setText(news.getBody());
        holder.dateView.setText(DateUtils.formatRelativeTimeDefault(news.getCreatedAt()));

        // The strip is hidden when there is no media, so a recycled card does not keep the strip
        // of an earlier post.
        if(news.getMedia().size() == 0) {
            holder.imagesView.setVisibility(View.GONE);
        }
        else {
            holder.imagesView.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            holder.imagesView.setLayoutManager(layoutManager);

            // Capped at 5, so a post with 8 media shows five thumbnails and a sixth cell marked
            // "+3".
            HospitalMediaAdapter mediaAdapter = new HospitalMediaAdapter(activity, 5);
            mediaAdapter.setMediaItemsWithListener(news.getMedia(), new HospitalMediaAdapter.OnMediaClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, MediaViewerActivity.class);
                    intent.putExtra("position", position);
                    intent.putParcelableArrayListExtra("hospital_media", news.getMedia());
                    activity.startActivity(intent);
                }
            });
            holder.imagesView.setAdapter(mediaAdapter);
        }

        // equals is called on the field, so userType must be non-null for every bind.
        if(this.userType.equals("BACK_END")) {
            holder.actionsLayout.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind of a BACK_END card, so the menu always acts
            // on the position captured in this bind.
            holder.optionsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(activity, holder.optionsView);
                    popup.inflate(R.menu.menu_news_row);

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_remove:
                                    if(listener != null) {
                                        // Reports the card position captured when this card was
                                        // bound. The listener is left to find the post, for
                                        // example through getNewsItem, and to remove it and notify
                                        // the view.
                                        listener.onItemRemove(position);
                                    }

                                    return true;

                                default:
                                    return false;
                            }
                        }
                    });

                    popup.show();
                }
            });
        }
        else {
            holder.actionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNews((NewsViewHolder) holder, position);
    }

    public void setNewsItems(ArrayList<Post> newsItems) {
        this.newsItems = newsItems == null ? new ArrayList<Post>() : newsItems;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public Post getNewsItem(int position) {
        return this.newsItems.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public void addNewsItems(ArrayList<Post> newsItems) {
        if(this.newsItems == null) {
            this.newsItems = new ArrayList<>();
        }

        // Appends the new posts after the existing ones, in their given order. The caller must
        // then notify the view, for example with notifyItemRangeInserted starting at the old size.
        for(int cnt = 0; cnt < newsItems.size(); cnt++) {
            this.newsItems.add(newsItems.get(cnt));
        }
    }

    /**
     * Takes an int, so once set the field is never null again. Passing 0 clears the highlight,
     * since bindNews ignores values below 1.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        ImageView doctorImage;
        TextView doctorName;
        TextView titleView;
        TextView messageView;
        TextView dateView;
        RecyclerView imagesView;
        LinearLayout actionsLayout;
        TextView optionsView;

        public NewsViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.lyt_news);
            doctorImage = itemView.findViewById(R.id.doc_image);
            doctorName = itemView.findViewById(R.id.txt_doc_name);
            titleView = itemView.findViewById(R.id.txt_title);
            messageView = itemView.findViewById(R.id.txt_message);
            dateView = itemView.findViewById(R.id.txt_date);
            imagesView = itemView.findViewById(R.id.recycle_images);
            actionsLayout = itemView.findViewById(R.id.lyt_actions);
            optionsView = itemView.findViewById(R.id.txt_options);
        }
    }
}
