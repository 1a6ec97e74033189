/*
 * Shows a list of RotationItem entries in a RecyclerView. Every row comes from one layout that
 * holds both a text block and a photo view, and the item's type decides which of the two is
 * visible. Article rows get a title, a relative publish time and a source. Photo rows load an
 * image URL. Tapping either kind saves a ReviewedArticle record and then opens DetailActivity with
 * the item's link, title, source and id. For that reason the context passed in must be an
 * Activity. selectedIndex is only stored and returned; binding never reads it.
 */
package com.aldarex.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.RotationItem;
import com.aldarex.news.utils.GetTimeAgo;

import listener.ArticleChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TopListArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are compared with RotationItem.getType(). An item whose type matches neither value
     * still gets a holder, but both the text layout and the photo end up GONE.
     */
    public static final int TYPE_ARTICLE = 50;
    public static final int TYPE_PHOTO = 51;
    private int selectedIndex = 0;
    private List<RotationItem> items;

    private Context context;
    private LayoutInflater inflater;
    private ArticleChangeListener presenter;
    private ImageView[] imageViews;

    public TopListArticleAdapter(Context context, List<RotationItem> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount returns 0 instead of throwing. A
        // non-null list is kept as the same reference, so the caller's later edits show up here
        // after a notify call.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }

        // The inflater is built once from the constructor's context and reused by every
        // onCreateViewHolder call.
        this.inflater = LayoutInflater.from(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is returned, but onCreateViewHolder ignores it, so both types share
        // one holder class and one layout.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder polymorphicHolder, int position) {
        RotationItem rotationItem = items.get(position);
        // onCreateViewHolder only ever creates ArticleViewHolder, so this check passes for every
        // row it builds.
        if (polymorphicHolder instanceof ArticleViewHolder) {
            ArticleViewHolder holder = (ArticleViewHolder) polymorphicHolder;
            // The flags record which branch ran so that visibility can be set for both parts at
            // the end. A recycled holder may still carry the visibility from its previous item.
            boolean isArticle = false;
            boolean isPhoto = false;

            if (rotationItem.getType() == TYPE_ARTICLE) {
                holder.titleView.setText(rotationItem.getTitle());
                // The position is kept on the holder so the click listener looks up the item when
                // it is tapped. The listener is not tied to the bind call, and each rebind
                // replaces both the listener and this position.
                holder.boundPosition = position;


                // pubtime must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default
                // time zone. If parsing fails, the exception is printed and readTimesView is
                // cleared.
                try {
                    // The parsed time in milliseconds goes to GetTimeAgo for display. A new
                    // formatter is built on every bind and uses the device's default locale.
                    long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rotationItem.getPubtime()).getTime();

                    holder.readTimesView.setText(GetTimeAgo.getTimeAgo(time));
                } catch (ParseException e) {
                    holder.readTimesView.setText("");
                    e.printStackTrace();
                }
                // A source equal to the text "null" in any letter case, such as "NULL", is shown
                // as an empty string.
                holder.dateView.setText("null".equalsIgnoreCase(rotationItem.getSource()) ? "" : rotationItem.getSource());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tap is saved as a ReviewedArticle before navigating. photoKey
                        // receives the source string, not an image value.
                        ReviewedArticle article = new ReviewedArticle();
                        article.aid = items.get(holder.boundPosition).getId();
                        article.clickTime = System.currentTimeMillis();
                        article.title = items.get(holder.boundPosition).getTitle();
                        article.linkurl = items.get(holder.boundPosition).getLink();
                        article.photoKey = items.get(holder.boundPosition).getSource();
                        article.type = 100;
                        article.save();

                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("article_url", items.get(holder.boundPosition).getLink());
                        intent.putExtra("article_title", items.get(holder.boundPosition).getTitle());
                        intent.putExtra("article_source", items.get(holder.boundPosition).getSource());
                        // The id is joined to an empty string so it travels as a String extra.
                        intent.putExtra("article_id", "" + items.get(holder.boundPosition).getId());
                        // After the activity starts, the context is cast to Activity to set the
                        // slide transition. A non-Activity context would throw here.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
                isArticle = true;
            }

            if (rotationItem.getType() == TYPE_PHOTO) {
                holder.boundPosition = position;
                // The SimpleDraweeView loads the URI through Fresco, which is set up in the
                // application's onCreate.
                holder.photoView.setImageURI(Uri.parse(rotationItem.getImageUrl()));

                // The listener sits on the photo view alone, so a photo row reacts only to taps on
                // the image.
                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ReviewedArticle article = new ReviewedArticle();
                        article.aid = items.get(holder.boundPosition).getId();
                        article.clickTime = System.currentTimeMillis();
                        article.title = items.get(holder.boundPosition).getTitle();
                        article.linkurl = items.get(holder.boundPosition).getLink();
                        article.photoKey = items.get(holder.boundPosition).getSource();
                        article.type = 100;
                        article.save();

                        Intent intent = new Intent(context, DetailActivity.class);
                        intent.putExtra("article_url", items.get(holder.boundPosition).getLink());
                        intent.putExtra("article_title", items.get(holder.boundPosition).getTitle());
                        intent.putExtra("article_source", items.get(holder.boundPosition).getSource());
                        intent.putExtra("article_id", "" + items.get(holder.boundPosition).getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
                isPhoto = true;
            }


            // Both views are always given an explicit visibility, so a reused row cannot keep the
            // part shown for its previous type.
            if (isArticle) {
                holder.layoutView.setVisibility(View.VISIBLE);
            } else {
                holder.layoutView.setVisibility(View.GONE);
            }

            if (isPhoto) {
                holder.photoView.setVisibility(View.VISIBLE);
            } else {
                holder.photoView.setVisibility(View.GONE);
            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All view types inflate the same layout. Passing false lets RecyclerView attach the row
        // itself.
        View view = inflater.inflate(R.layout.item_article_top, parent, false);
        return new ArticleViewHolder(view);
    }

    /**
     * Caches the child views of the shared layout. boundPosition starts at 0 until the first bind.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView photoView;
        TextView titleView;
        TextView dateView;

        TextView readTimesView;

        LinearLayout layoutView;

        int boundPosition = 0;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.top_article_photo);
            titleView = itemView.findViewById(R.id.top_article_title);
            dateView = itemView.findViewById(R.id.top_article_date);
            readTimesView = itemView.findViewById(R.id.top_article_readtimes);
            layoutView = itemView.findViewById(R.id.top_article_layout);
        }
    }
}
