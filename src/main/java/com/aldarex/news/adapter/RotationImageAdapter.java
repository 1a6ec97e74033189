/*
 * Drives an endless image carousel. It reports Integer.MAX_VALUE pages and maps each position onto
 * one of a fixed set of image views by position modulo the item count. The views are built once in
 * the constructor, one per item, so positions with the same remainder share a view, and the view's
 * tag records which position currently owns it. Tapping an image saves a ReviewedArticle of type
 * 100 and opens DetailActivity for that item. With no items the modulo divides by zero, so pages
 * must not be requested then.
 */
package com.aldarex.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.RotationItem;

import java.util.ArrayList;
import java.util.List;

public class RotationImageAdapter extends PagerAdapter {
    private Context context;
    private List<RotationItem> items;
    /**
     * One view per item, in the same order as items, so views.get(i) always shows items.get(i).
     */
    private List<SimpleDraweeView> views = new ArrayList<>();

    public RotationImageAdapter(Context context, List<RotationItem> items) {
        this.context = context;
        if (items == null || items.size() == 0) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        // Each view fills its page, shows the placeholder with focus crop until its image arrives,
        // and starts loading from the item's image URL.
        for (int i = 0; i < this.items.size(); i++) {
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            simpleDraweeView.getHierarchy()
                    .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.jiazai_beiji_b), ScalingUtils.ScaleType.FOCUS_CROP);
            simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            simpleDraweeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            simpleDraweeView.setImageURI(Uri.parse(this.items.get(i).getImageUrl()));
            views.add(simpleDraweeView);
        }
    }


    @Override
    public int getCount() {
        // So large a count means swiping never reaches a last page.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so identity is enough.
        return o == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // With 3 items, positions 1, 4 and 7 all map to index 1.
        int index = position % items.size();
        // The shared view stays while a later position still shows it.
        if (Integer.valueOf(position).equals(views.get(index).getTag())) {
            // E.g. with 3 items, if position 7 was set up after 4, the tag is 7, so destroying 4
            // leaves the shared view on screen.
            container.removeView(views.get(index));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final int index = position % items.size();
        final SimpleDraweeView simpleDraweeView = views.get(index);
        // The listener is replaced on every instantiate. It captures index, so every position
        // sharing this view opens the same item.
        if (simpleDraweeView != null) {
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The history record takes aid from the item id, clickTime as the current time
                    // in milliseconds, and linkurl and photoKey from the link and source. Type 100
                    // is the plain state HistoryViewedAdapter draws. save() runs before the
                    // activity starts.
                    ReviewedArticle article = new ReviewedArticle();
                    article.aid = items.get(index).getId();
                    article.clickTime = System.currentTimeMillis();
                    article.title = items.get(index).getTitle();
                    article.linkurl = items.get(index).getLink();
                    article.photoKey = items.get(index).getSource();
                    article.type = 100;
                    article.save();
					//跳转到详情activity
				Intent intent =new Intent(context,DetailActivity.class);
				// The link is passed as it is, while title, source and id are prefixed with "" so
				// a null becomes the text "null". The image extra is always empty.
				intent.putExtra("article_url", items.get(index).getLink());
				intent.putExtra("article_title", ""+items.get(index).getTitle());
				intent.putExtra("article_source", ""+items.get(index).getSource());
				intent.putExtra("article_id", ""+items.get(index).getId());
				intent.putExtra("article_image", "");
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                }
            });

        }
        // One view serves every position with the same remainder. Its tag holds the position it
        // now shows; a view that still has a parent stays where it is.
        views.get(index).setTag(position);
        // If addView throws, the error is printed and the view is still returned as the page key.
        try {
            // A view still attached from an earlier position with the same remainder is not added
            // again.
            if (views.get(index).getParent() == null) {
                container.addView(views.get(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return views.get(index);
    }


}
