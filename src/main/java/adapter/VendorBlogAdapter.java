/*
 * Shows blog articles as rows with the title, the creation time passed through
 * formatRelativeTimeDefault, and the first image when there is one. Tapping a row opens the
 * details activity with the article passed as an extra. setArticles replaces the list and turns
 * null into an empty one.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.docalarm.sanganichildrenhospital.R;
import com.evtaNex.VendorBlogDetailsActivity;

import app.model.Article;
import app.util2.DateUtils;

import java.util.ArrayList;

public class VendorBlogAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * Starts empty, so getItemCount is 0 before setArticles is called.
     */
    ArrayList<Article> articles = new ArrayList<Article>();

    public VendorBlogAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    public BlogViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_vendor_blogs, parent, false);
        return new BlogViewHolder(view);
    }

    public void bindBlog(BlogViewHolder holder, int position) {
        final Article article = articles.get(position);
        holder.title.setText(article.getTitle());
        holder.date.setText(DateUtils.formatRelativeTimeDefault(article.getCreatedAt()));
        // getImages must not return null, and only its first image is shown. Visibility is set in
        // both branches because rows are recycled.
        if (article.getImages().size() > 0) {
            holder.imageContainer.setVisibility(View.VISIBLE);
            // Glide shows the app logo while loading and when the load fails.
            com.bumptech.glide.Glide.with(activity).load(article.getImages().get(0))
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.app_logo).error(R.drawable.app_logo))
                    .into(holder.blogImage);
        } else {
            holder.imageContainer.setVisibility(View.GONE);
        }
        // The listener captures this row's article and is replaced on every bind, so a recycled
        // row opens the article it now shows.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VendorBlogDetailsActivity.class);
                // putExtra with an object requires Article to be Serializable or Parcelable.
                intent.putExtra("blog", article);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on onCreateViewHolder returning a BlogViewHolder.
        bindBlog((BlogViewHolder) holder, position);
    }

    public void setArticles(ArrayList<Article> articles) {
        // The list is kept by reference and the adapter is not notified, so callers must refresh
        // the view themselves.
        this.articles = articles == null ? new ArrayList<Article>() : articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public static class BlogViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView title;
        TextView date;
        LinearLayout imageContainer;
        ImageView blogImage;

        public BlogViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.lyt_blog);
            title = (TextView) view.findViewById(R.id.txt_title);
            date = (TextView) view.findViewById(R.id.txt_date);
            imageContainer = (LinearLayout) view.findViewById(R.id.image_container);
            blogImage = (ImageView) view.findViewById(R.id.blog_image);
        }

    }

}
