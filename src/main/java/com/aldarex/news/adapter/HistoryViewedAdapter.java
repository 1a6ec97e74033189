/*
 * Lists browsing-history entries in a RecyclerView in one of two row styles, chosen by the
 * adapter's mode when a holder is created. Mode 1 makes swipeable rows that open DetailActivity on
 * tap and report delete taps by layout position. Any other mode makes editing rows whose tap flips
 * the article's type between 100 (plain icon) and 101 (red icon) and reports 2 or 1 to the article
 * listener. Binding picks its branch from the holder's class, not from mode, so a row keeps the
 * style its holder was made with.
 */
package com.aldarex.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.utils.GetTimeAgo;

import listener.ArticleChangeListener;
import listener.ItemDeleteListener;
import listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryViewedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows, load icons and start DetailActivity, and cast to Activity for the
     * transition, so it must be an Activity.
     */
    private Context context;
    /**
     * Never null after construction; a non-null list from the caller is kept as the same object.
     */
    private List<ReviewedArticle> articles;
    private LayoutInflater inflater;
    private int mode = 1;  //默认模式为1(浏览模式1 编辑模式2)
    private ItemDeleteListener deleteListener; //删除监听器
    private ArticleChangeListener articleListener; //状态变化监听器
    private ItemEventListener secondListener;

    public HistoryViewedAdapter(Context context, List<ReviewedArticle> data) {
        this.context = context;
        if (data == null) {
            articles = new ArrayList<>();
        } else {
            articles = data;
        }
        inflater = LayoutInflater.from(context);
    }

    //设置模式 1-普通模式 2-编辑模式
    public void setMode(int mode) {
        this.mode = mode;
    }

    //设置删除监听器
    public void setDeleteListener(ItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    //设置浏览模式改变监听器
    public void setArticleListener(ArticleChangeListener listener) {
        this.articleListener = listener;
    }

    @Override
    public int getItemCount() {
        if (articles != null) {
            return articles.size();
        }
        return 0;
    }

    public void setSecondListener(ItemEventListener secondListener) {
        this.secondListener = secondListener;

    }

    /**
     * Caches the views of a browsing row: title, source text, time text, swipe layout and delete
     * card.
     */
    class HistoryViewedHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pictureCountView;
        TextView readCountView;
        SwipeLayout swipeLayout;
        CardView deleteCardView;

        public HistoryViewedHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_viewed_title);
            pictureCountView = itemView.findViewById(R.id.history_viewed_count_pics);
            readCountView = itemView.findViewById(R.id.history_viewed_count_read);
            swipeLayout = itemView.findViewById(R.id.history_swipe_layout);
            deleteCardView = itemView.findViewById(R.id.history_swipe_cv_Delete);
        }
    }

    /**
     * Caches the views of an editing row. jianhaoView carries the mark icon as its left compound
     * drawable.
     */
    class HistoryEditingHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pictureCountView;
        TextView readCountView;
        final TextView jianhaoView;
        LinearLayout container;

        public HistoryEditingHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_viewed_editing_title);
            pictureCountView = itemView.findViewById(R.id.history_viewed_editing_count_pics);
            readCountView = itemView.findViewById(R.id.history_viewed_editing_count_read);
            jianhaoView = itemView.findViewById(R.id.history_viewed_editing_jianhao);
            container = itemView.findViewById(R.id.history_viewed_editing_linearLayout);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = 1 == mode ? R.layout.item_history_viewed : R.layout.item_history_viewed_editding;
        // Any mode other than 1, e.g. 2 or 0, produces an editing holder.
        if (mode == 1) {

            View view = inflater.inflate(layoutId, parent, false);
            return new HistoryViewedHolder(view);
        } else {

            View view = inflater.inflate(R.layout.item_history_viewed_editding, parent, false);
            return new HistoryEditingHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read at bind time for display only. Both click handlers look the list up again by
        // position on each tap.
        final ReviewedArticle article = articles.get(position);
        if (holder instanceof HistoryViewedHolder) {
            final HistoryViewedHolder historyViewedHolder = (HistoryViewedHolder) holder;
            String source = article.photoKey;
            // photoKey is shown as the source text. A null value or the text "null" in any case is
            // blanked.
            if (source == null || "null".equalsIgnoreCase(source)) {
                source = "";
            }
            historyViewedHolder.titleView.setText(article.title);
            historyViewedHolder.pictureCountView.setText(source);
            // clickTime is in milliseconds when the record comes from a carousel tap, which sets
            // it from System.currentTimeMillis().
            long time = article.clickTime;
            historyViewedHolder.readCountView.setText(GetTimeAgo.getTimeAgo(time));

            //设置滑动模式
            historyViewedHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            //设置删除按钮的点击事件
            historyViewedHolder.deleteCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //获取position
                    int position = holder.getLayoutPosition();
                    // Here the layout position itself is the list index, with no offset. An unset
                    // delete listener makes the tap throw NullPointerException.
                    deleteListener.onDelete(position);
                }
            });

            //设置Item点击事件
            historyViewedHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //获取position
                    int position = holder.getLayoutPosition();
					// The "" + prefix sends a null linkurl, aid or photoKey as the text "null".
					// The title goes through unchanged.
					Intent intent=new Intent(context, DetailActivity.class);
					intent.putExtra("article_url",""+articles.get(position).linkurl);
					intent.putExtra("article_id",""+articles.get(position).aid);
					intent.putExtra("article_source",""+articles.get(position).photoKey);
					intent.putExtra("article_title",articles.get(position).title);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            });

        } else {
            final HistoryEditingHolder editingHolder = (HistoryEditingHolder) holder;
            editingHolder.titleView.setText(article.title);
            editingHolder.pictureCountView.setText(article.photoKey);
            editingHolder.readCountView.setText(GetTimeAgo.getTimeAgo(article.clickTime));

            // Type 101 is drawn with the red icon and any other type with the plain one. Bounds
            // must be set by hand because setCompoundDrawables does not size the drawable.
            if (article.type == 101) {
                Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao_red);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
            } else {
                Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
            }

            //设置Item点击监听
            editingHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position is read at tap time, so the article now at this row is the one
                    // changed.
                    int position = holder.getLayoutPosition();

                    ReviewedArticle clickedArticle = articles.get(position);
                    // A type-100 article becomes 101 and reports 1. Any other type becomes 100 and
                    // reports 2. E.g. tapping an unmarked row at position 4 calls
                    // onArticleChanged(4, 1), and a second tap calls onArticleChanged(4, 2).
                    if (clickedArticle.type == 100 || article.type == 1) {
                        // The new type is written into the list entry, so a later rebind draws the
                        // same icon.
                        clickedArticle.type = 101;
                        Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao_red);
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
                        articleListener.onArticleChanged(position, 1);
                    } else {
                        clickedArticle.type = 100;
                        Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao);
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
                        articleListener.onArticleChanged(position, 2);
                    }
                }
            });
        }
    }
}
