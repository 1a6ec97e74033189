/*
 * Lists collected articles in a RecyclerView, each row a swipe layout showing title, source and
 * how long ago the article was collected. A row tap in mode 1 opens DetailActivity for that
 * article. In any other mode the tap toggles the swipe and reports state 1 to the article
 * listener. Delete taps and swipe-opens go to the delete and article listeners with the holder's
 * layout position minus one, so both listeners must be set before rows are touched. The adapter
 * keeps the caller's list object, so both sides see the same entries.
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

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.model.CollectArticle;
import com.aldarex.news.utils.GetTimeAgo;

import listener.ArticleChangeListener;
import listener.ItemDeleteListener;
import listener.ItemEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and to start DetailActivity, and cast to Activity for the transition,
     * so it must be an Activity.
     */
    private Context context;
    private List<CollectArticle> articles;
    private LayoutInflater inflater;
    private int mode = 1;  //默认模式为1(浏览模式1 编辑模式2)
    private ItemDeleteListener deleteListener; //删除监听器
    private ArticleChangeListener articleListener; //状态变化监听器
    private ItemEventListener secondListener;

    /**
     * A null list becomes an empty one, so counting and binding never see null. A non-null list is
     * kept as the same object, so the caller's later changes appear after a notify call.
     */
    public CollectionAdapter(Context context, List<CollectArticle> data) {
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

    @Override
    public int getItemCount() {
        if (articles != null) {
            return articles.size();
        }
        return 0;
    }

    //文章状态变化监听器
    public void setArticleListener(ArticleChangeListener listener) {
        this.articleListener = listener;
    }

    public void setSecondListener(ItemEventListener secondListener) {
        this.secondListener = secondListener;
    }

    /**
     * Caches the views of one item_history_viewed row so binding does not search the layout again.
     */
    public class MyCollectHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pictureCountView;
        TextView readCountView;
        SwipeLayout swipeLayout;
        CardView deleteCardView;
        /**
         * Tracks whether this holder's swipe is open. It belongs to the holder, not to an article,
         * so a recycled holder brings its last state to whichever row it binds next.
         */
        public boolean expanded = false;

        public MyCollectHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_viewed_title);
            pictureCountView = itemView.findViewById(R.id.history_viewed_count_pics);
            readCountView = itemView.findViewById(R.id.history_viewed_count_read);
            swipeLayout = itemView.findViewById(R.id.history_swipe_layout);
            deleteCardView = itemView.findViewById(R.id.history_swipe_cv_Delete);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Always the same layout and holder type, whatever viewType or mode is.
        int layoutId = R.layout.item_history_viewed;
        View view = inflater.inflate(layoutId, parent, false);
        return new MyCollectHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The article is read at bind time for the displayed text. The click handlers look the
        // list up again on each tap.
        final CollectArticle article = articles.get(position);
        if (holder instanceof MyCollectHolder) {
            final MyCollectHolder myHolder = (MyCollectHolder) holder;

            String source = article.source;
            // A source that is null or the text "null" in any case (e.g. "NULL") is shown as
            // blank.
            if (source == null || "null".equalsIgnoreCase(source)) {
                source = "";
            }
            myHolder.titleView.setText(article.title);
            myHolder.pictureCountView.setText(source);
            try {
                // collect_date must match "yyyy-MM-dd HH:mm:ss" and is read in the device time
                // zone. If parsing fails, the time view is cleared.
                String timeAgo = GetTimeAgo.getTimeAgo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(article.collect_date).getTime());
                myHolder.readCountView.setText(timeAgo);
            } catch (ParseException e) {
                myHolder.readCountView.setText("");
                e.printStackTrace();
            }

            // LayDown keeps the delete card fixed underneath while the surface slides off it.
            myHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            myHolder.deleteCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The index passed on is one below the layout position, e.g. layout position 3
                    // gives articles index 2. An unset delete listener makes this tap throw
                    // NullPointerException.
                    int pos = holder.getLayoutPosition() - 1;
                    deleteListener.onDelete(pos);
                }
            });

            // Holders are rebound many times. Without clearing first, each bind would add another
            // onOpen listener and one swipe would fire several callbacks.
            myHolder.swipeLayout.removeAllSwipeListener();
            myHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    int pos = holder.getLayoutPosition() - 1;
                    // Opening the swipe by hand reports state 1 for the shifted index, the same
                    // code the mode-2 tap sends.
                    articleListener.onArticleChanged(pos, 1);
                }
            });

            //设置Item点击事件
            myHolder.swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //判断状态
                    if (mode == 1) {
                        //获取position
                        int position = holder.getLayoutPosition() - 1;
						// Position is taken at tap time, so the article at the row's current place
						// is opened. The "" + prefix sends a null link, id or source as the text
						// "null", while the title is passed as it is.
						Intent intent=new Intent(context, DetailActivity.class);
						intent.putExtra("article_url",""+articles.get(position).link);
						intent.putExtra("article_id",""+articles.get(position).article_id);
						intent.putExtra("article_source",""+articles.get(position).source);
						intent.putExtra("article_title",articles.get(position).title);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    } else {
                        // Flips the flag and the swipe together so the flag always matches what is
                        // shown. The listener gets state 1 whether the row opened or closed.
                        if (myHolder.expanded) {
                            myHolder.expanded = false;
                            myHolder.swipeLayout.close();
                        } else {
                            myHolder.expanded = true;
                            myHolder.swipeLayout.open();
                        }
                        //获取position
                        int position = holder.getLayoutPosition() - 1;
                        articleListener.onArticleChanged(position, 1);
                    }
                }
            });

            // Reapplies the holder's flag at the end of each bind so a rebound row looks open or
            // closed as the flag says.
            if (myHolder.expanded) {
                myHolder.swipeLayout.open();
            } else {
                myHolder.swipeLayout.close();
            }

        } else {
            final CollectionEditingHolder editingHolder = (CollectionEditingHolder) holder;
            editingHolder.titleView.setText(article.title);
            editingHolder.pictureCountView.setText(article.source);
            try {
                String timeAgo = GetTimeAgo.getTimeAgo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(article.collect_date).getTime());
                editingHolder.readCountView.setText(timeAgo);
            } catch (ParseException e) {
                editingHolder.readCountView.setText("");
                e.printStackTrace();
            }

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
                    int pos = holder.getLayoutPosition() - 1;
                    CollectArticle clickedArticle = articles.get(pos);

                    if (clickedArticle.type == 100 || article.type == 1) {
                        clickedArticle.type = 101;
                        Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao_red);
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
                        articleListener.onArticleChanged(pos, 1);
                    } else {
                        clickedArticle.type = 100;
                        Drawable dr = ContextCompat.getDrawable(context, R.drawable.jianhao);
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                        editingHolder.jianhaoView.setCompoundDrawables(dr, null, null, null);
                        articleListener.onArticleChanged(pos, 2);
                    }
                }
            });

        }
    }

    class CollectionEditingHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pictureCountView;
        TextView readCountView;
        final TextView jianhaoView;
        LinearLayout container;

        public CollectionEditingHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.history_viewed_editing_title);
            pictureCountView = itemView.findViewById(R.id.history_viewed_editing_count_pics);
            readCountView = itemView.findViewById(R.id.history_viewed_editing_count_read);
            jianhaoView = itemView.findViewById(R.id.history_viewed_editing_jianhao);
            container = itemView.findViewById(R.id.history_viewed_editing_linearLayout);
        }
    }
}
