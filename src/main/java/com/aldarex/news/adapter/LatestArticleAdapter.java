/*
 * Feeds a RecyclerView of news rows from a list of SimpleArticleItem, choosing one of several row
 * layouts per item and filling it. getItemViewType classifies each item by its type, artype,
 * picture count and video info. onCreateViewHolder maps that code to a holder class, and
 * onBindViewHolder branches on the holder class to fill the views. Most holders store the bound
 * item id as a view tag and skip the whole bind when it matches, so a reused holder showing the
 * same id keeps its earlier content and click listener. Article clicks record a ReviewedArticle
 * and open DetailActivity with the same five extras, and the carousel row is wired through
 * setupRotation.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.R;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.RotationItem;
import com.aldarex.news.model.SimpleArticleItem;
import com.aldarex.news.utils.GetTimeAgo;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.utils.DensityUtils;
import com.zhpan.viewpager.view.CircleViewPager;

import listener.ArticleChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The view-type codes below are the values getItemViewType returns and onCreateViewHolder switches
 * on. TYPE_ZERO and TYPE_DEFAULT share 0, and getItemViewType never returns TYPE_FOUR.
 */
public class LatestArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ZERO = 0;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_MULTI_IMAGES = 3;
    public static final int TYPE_FOUR = 4;
    private static final int TYPE_ONE = 1;// 1、轮播图；
    private static final int TYPE_SEVEN = 7;//视频；
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_TOP_LIST = 55;//Type==55
    private static final int TYPE_AD_MULTI_IMAGES = 83;//广告1
    private static final int TYPE_AD_BIG_IMAGE = 84;//广告2
    private static final int TYPE_AD_NORMAL = 85;//广告3
    private static final int TYPE_AD_OTHER = 86;//其他广告
    /**
     * Index of the carousel page last selected, written by the page-change listener in
     * setupRotation.
     */
    private int currentPosition = 0;
    /**
     * Written by setFocusPosition and returned by getFocusPosition; no other method in the adapter
     * reads or changes it.
     */
    private int focusPosition = 0;
    private ArticleChangeListener clickListener;
    /**
     * The constructor keeps the caller's list itself, not a copy, so removeItem changes that same
     * list. Callers that change the list must notify the adapter themselves.
     */
    private List<SimpleArticleItem> articles;
    private Context context;
    private LayoutInflater inflater;
    private ImageView[] indicatorViews;

    public LatestArticleAdapter(Context context, List<SimpleArticleItem> data) {
        this.context = context;

        // A null list becomes an empty ArrayList, so getItemCount returns 0 instead of failing.
        if (data == null) {
            articles = new ArrayList<SimpleArticleItem>();
        } else {
            articles = data;
        }
        inflater = LayoutInflater.from(context);
    }

    public int getFocusPosition() {

        return focusPosition;

    }

    /**
     * 删除item;
     *
     * @param index:删除的item下标;
     */
    public void removeItem(int index) {
        // The item is removed from the backing list first, so size() below is already the new
        // count. With 10 items and index 3, the list drops to 9 and positions 3 to 8 (count 6) are
        // marked changed. Rebinding those rows still skips any holder whose tag id matches. An
        // index out of range makes List.remove throw IndexOutOfBoundsException.
        articles.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, articles.size() - index);

    }

    public void setClickListener(ArticleChangeListener l) {
        clickListener = l;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins. A type of "1" gives the carousel row
        // even when the artype marks an ad, and an ad artype wins over type "55". item.getType()
        // is dereferenced directly, so it must be non-null.
        SimpleArticleItem item = articles.get(position);
        if (item.getType().equals("1")) {
            return TYPE_ONE;
        } else if ("8".equals(item.getArtype()) || "8.0".equals(item.getArtype())) {
            //广告
            if ("4".equals(item.getType())) {
                return TYPE_AD_BIG_IMAGE;
            } else if ("5".equals(item.getType())) {
                return TYPE_AD_NORMAL;
            } else if ("6".equals(item.getType())) {
                return TYPE_AD_OTHER;
            } else {
                return TYPE_AD_MULTI_IMAGES;
            }
        } else if (item.getType().equals("55")) {
            return TYPE_TOP_LIST;
        } else if ("1".equals(item.getArtype()) || item.getPictures().length == 0) {
            return TYPE_ZERO;
        } else if (item.getPictures().length >= 3) {
            return TYPE_MULTI_IMAGES;
        } else if ((item.getVideo_info().length() > 0 && !item.getVideo_info().equals("null"))
                || "7".equals(item.getArtype())) {
            return TYPE_SEVEN;
        } else {
            return TYPE_TWO;
        }
    }

    public void setFocusPosition(int position) {
        focusPosition = position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // imgs is read for every holder kind, but only the article branches use it.
        final SimpleArticleItem item = articles.get(position);
        String[] imgs = item.getPictures();
        if (holder instanceof NormalArticleViewHolder) {
            final NormalArticleViewHolder h = (NormalArticleViewHolder) holder;
            // The id tag on the title works as a bind guard. When the holder already shows this
            // id, nothing below runs, including the click listener setup. Changing an item's
            // fields without changing its id therefore leaves the old content on screen.
            Object t = h.titleView.getTag();
            if (t == null || !t.equals(item.getId())) {
                h.titleView.setTag(item.getId());
                // One-picture and video rows only come from items with one or two pictures, so
                // this check always passes for them; only the first picture is shown.
                if (imgs.length != 0) {
                    // A second tag on the image view holds the URL last loaded, so a new
                    // controller is built only when the picture differs. setAutoPlayAnimations
                    // lets animated images start by themselves once loaded.
                    Object c = h.photoView.getTag();
                    if (c == null || !c.equals(item.getPictures()[0])) {
                        h.photoView.setTag(item.getPictures()[0]);
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setAutoPlayAnimations(true).setUri(Uri.parse(imgs[0]))
                                .build();
                        h.photoView.setController(controller);
                    }
                }
                h.titleView.setText(item.getTitle());

                try {
                    // uploadtime must match "yyyy-MM-dd HH:mm:ss" in the device's default time
                    // zone. On ParseException the time-ago text is cleared. A new formatter is
                    // made on every bind.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(item.getUploadtime());
                    h.readCountView.setText(GetTimeAgo.getTimeAgo(date.getTime()));
                } catch (ParseException e) {
                    h.readCountView.setText("");
                    e.printStackTrace();
                }
                // dateView shows the source title, and the time-ago text from the upload time goes
                // into readCountView.
                h.dateView.setText(item.getSourceLinkTitle());
                // The listener captures this item, so a click opens the article bound here. It is
                // replaced only when a different id is bound to the holder.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visit is recorded before navigating. The id must be decimal text, or
                        // Integer.parseInt throws NumberFormatException. This row kind stores type
                        // 100, while the multi-image and no-picture rows store 1.
                        ReviewedArticle reviewedArticle = new ReviewedArticle();
                        reviewedArticle.aid = Integer.parseInt(item.getId());
                        reviewedArticle.clickTime = System.currentTimeMillis();
                        reviewedArticle.title = item.getTitle();
                        reviewedArticle.linkurl = item.getLink();
                        reviewedArticle.photoKey = item.getSourceLinkTitle();
                        reviewedArticle.type = 100;
                        reviewedArticle.save();
                        // DetailActivity receives the url, title, source, id and first image.
                        // Prefixing "" turns a null title, source or id into the text "null"
                        // instead of a null extra.
                        Intent i = new Intent(context, DetailActivity.class);
                        i.putExtra("article_url", item.getLink());
                        i.putExtra("article_title", "" + item.getTitle());
                        i.putExtra("article_source", "" + item.getSourceLinkTitle());
                        i.putExtra("article_id", "" + item.getId());

                        if (item.getPictures().length == 0) {
                            i.putExtra("article_image", "");
                        } else {
                            i.putExtra("article_image", item.getPictures()[0]);
                        }
                        // The cast below requires the adapter's context to be an Activity.
                        // overridePendingTransition comes right after startActivity so that the
                        // slide animation applies to this launch.
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
            }
        } else if (holder instanceof AdNormalViewHolder) {
            // The three ad branches only tag their layout with the id. No title, picture or click
            // handler is bound to ad rows here.
            final AdNormalViewHolder h = (AdNormalViewHolder) holder;
            Object t = h.layout.getTag();
            if (t == null || !t.equals(item.getId())) {
                h.layout.setTag(item.getId());
            }
        } else if (holder instanceof AdBigImageViewHolder) {
            AdBigImageViewHolder h = (AdBigImageViewHolder) holder;
            Object t = h.layout.getTag();
            if (t == null || !t.equals(item.getId())) {
                h.layout.setTag(item.getId());
            }
        } else if (holder instanceof AdMultiImagesViewHolder) {
            AdMultiImagesViewHolder h = (AdMultiImagesViewHolder) holder;
            Object t = h.layout.getTag();
            if (t == null || !t.equals(item.getId())) {
                h.layout.setTag(item.getId());
            }
        } else if (holder instanceof TopListViewHolder) {
            TopListViewHolder h = (TopListViewHolder) holder;
            // The nested list is built once per holder. After the "top" tag is set, later binds of
            // this holder, even for another item, keep the first adapter and its list.
            if (h.listView.getTag() == null) {
                h.listView.setTag("top");

                // TopListArticleAdapter gets the item's top list directly, and the inner
                // RecyclerView gets a vertical LinearLayoutManager.
                List<RotationItem> top = item.getTop();
                TopListArticleAdapter adapter = new TopListArticleAdapter(context, top);
                h.listView.setLayoutManager(new LinearLayoutManager(context));
                h.listView.setAdapter(adapter);
            }
        } else if (holder instanceof MultiImageArticleViewHolder) {
            final MultiImageArticleViewHolder h = (MultiImageArticleViewHolder) holder;
            Object t = h.titleView.getTag();
            if (t == null || !t.equals(item.getId())) {
                h.titleView.setTag(item.getId());

                CharSequence cs = item.getTitle();
                h.titleView.setText(cs);

                // imgs has at least three entries here because only such items map to
                // TYPE_MULTI_IMAGES. Each picture view reloads only when its URL tag differs from
                // the new picture.
                Object c = h.pic1View.getTag();
                if (c == null || !c.equals(imgs[0])) {
                    h.pic1View.setTag(imgs[0]);
                    AbstractDraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                                    .setUri(Uri.parse(imgs[0]))
                                    .build();
                    h.pic1View.setController(controller);
                }


                Object c2 = h.pic2View.getTag();
                if (c2 == null || !c2.equals(imgs[1])) {
                    h.pic2View.setTag(imgs[1]);
                    AbstractDraweeController controller2 =
                            Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                                    .setUri(Uri.parse(imgs[1]))
                                    .build();
                    h.pic2View.setController(controller2);
                }


                Object c3 = h.pic3View.getTag();
                if (c3 == null || !c3.equals(imgs[2])) {
                    h.pic3View.setTag(imgs[2]);
                    AbstractDraweeController controller3 =
                            Fresco.newDraweeControllerBuilder()
                                    .setAutoPlayAnimations(true)
                                    .setUri(Uri.parse(imgs[2]))
                                    .build();
                    h.pic3View.setController(controller3);
                }

                // picCountView shows the source title of the article.
                h.picCountView.setText(item.getSourceLinkTitle());

                // Uses the same parse rule as the one-picture row: an upload time not in
                // yyyy-MM-dd HH:mm:ss leaves blank text.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(item.getUploadtime());

                    h.readCountView.setText(GetTimeAgo.getTimeAgo(date.getTime()));
                } catch (ParseException e) {
                    h.readCountView.setText("");
                    e.printStackTrace();
                }


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Records the visit and builds the same extras as the one-picture row,
                        // except that type is 1.
                        ReviewedArticle reviewedArticle = new ReviewedArticle();
                        reviewedArticle.aid = Integer.parseInt(item.getId());
                        reviewedArticle.clickTime = System.currentTimeMillis();
                        reviewedArticle.title = item.getTitle();
                        reviewedArticle.linkurl = item.getLink();
                        reviewedArticle.photoKey = item.getSourceLinkTitle();
                        reviewedArticle.type = 1;
                        reviewedArticle.save();

                        Intent i = new Intent(context, DetailActivity.class);
                        i.putExtra("article_url", item.getLink());
                        i.putExtra("article_title", "" + item.getTitle());
                        i.putExtra("article_source", "" + item.getSourceLinkTitle());
                        i.putExtra("article_id", "" + item.getId());
                        if (item.getPictures().length == 0) {
                            i.putExtra("article_image", "");
                        } else {
                            i.putExtra("article_image", item.getPictures()[0]);
                        }
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

                    }
                });
            }
        } else if (holder instanceof NoPicArticleViewHolder) {
            // Text-only row: it uses the same id guard, title, source and time-ago text, but has
            // no image view.
            NoPicArticleViewHolder h = (NoPicArticleViewHolder) holder;
            Object t = h.titleView.getTag();
            if (t == null || !t.equals(item.getId())) {

                h.titleView.setTag(item.getId());

                CharSequence cs = item.getTitle();
                h.titleView.setText(cs);
                h.dateView.setText(item.getSourceLinkTitle());
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = sdf.parse(item.getUploadtime());
                    h.readCountView.setText(GetTimeAgo.getTimeAgo(date.getTime()));
                } catch (ParseException e) {
                    h.readCountView.setText("");
                    e.printStackTrace();
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReviewedArticle reviewedArticle = new ReviewedArticle();
                        reviewedArticle.aid = Integer.parseInt(item.getId());
                        reviewedArticle.clickTime = System.currentTimeMillis();
                        reviewedArticle.title = item.getTitle();
                        reviewedArticle.linkurl = item.getLink();
                        reviewedArticle.photoKey = item.getSourceLinkTitle();
                        reviewedArticle.type = 1;
                        reviewedArticle.save();

                        Intent i = new Intent(context, DetailActivity.class);
                        i.putExtra("article_url", item.getLink());
                        i.putExtra("article_title", "" + item.getTitle());
                        i.putExtra("article_source", "" + item.getSourceLinkTitle());
                        i.putExtra("article_id", "" + item.getId());


                        // An artype "1" item can still carry pictures, so its first picture is
                        // passed on even though the row shows none.
                        if (item.getPictures().length == 0) {
                            i.putExtra("article_image", "");
                        } else {
                            i.putExtra("article_image", item.getPictures()[0]);
                        }
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                });
            }

        } else if (holder instanceof RotationViewHolder) {
            // The carousel binds once per holder. The "rotation" tag is never cleared or compared
            // to an id, so a reused holder keeps its first focus list and listeners.
            final RotationViewHolder h = (RotationViewHolder) holder;

            Object t = h.titleView.getTag();
            if (t == null) {
                h.titleView.setTag("rotation");
                // getFocus() must return a non-empty list because its first title is read at once.
                // After that, the title view follows the pager through setupRotation.
                final List<RotationItem> focus = articles.get(position).getFocus();
                h.titleView.setText(focus.get(0).getTitle());

                // A click on the whole row opens the focus item whose title equals the text the
                // title view shows now. The loop does not stop on a match, so each focus item
                // sharing that title starts its own DetailActivity.
                h.rotationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < focus.size(); i++) {
                            if (focus.get(i).getTitle().equals(h.titleView.getText())) {

                                ReviewedArticle reviewedArticle = new ReviewedArticle();
                                reviewedArticle.aid = focus.get(i).getId();
                                reviewedArticle.clickTime = System.currentTimeMillis();
                                reviewedArticle.title = focus.get(i).getTitle();
                                reviewedArticle.linkurl = focus.get(i).getLink();
                                reviewedArticle.photoKey = focus.get(i).getSource();
                                reviewedArticle.type = 100;
                                reviewedArticle.save();

                                Intent intent = new Intent(context, DetailActivity.class);
                                intent.putExtra("article_url", focus.get(i).getLink());
                                intent.putExtra("article_title", "" + focus.get(i).getTitle());
                                intent.putExtra("article_source", "" + focus.get(i).getSource());
                                intent.putExtra("article_id", "" + focus.get(i).getId());
                                // The image extra comes from the row item's own pictures, not from
                                // the matched focus item.
                                if (item.getPictures().length == 0) {
                                    intent.putExtra("article_image", "");
                                } else {
                                    intent.putExtra("article_image", item.getPictures()[0]);
                                }
                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }
                    }
                });
                // setupRotation gets the same focus list as the click handler above, so page
                // titles and list indexes line up.
                setupRotation(h.pager, h.indicatorLayout, focus, h.titleView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Video rows (TYPE_SEVEN) share the one-picture layout. View types without their own case,
        // such as TYPE_AD_OTHER, fall to default and get the big-image ad layout.
        switch (viewType) {
            case TYPE_ONE:
                return new RotationViewHolder(this.inflater.inflate(R.layout.item_article_rotations, parent, false));
            case TYPE_ZERO:
                return new NoPicArticleViewHolder(this.inflater.inflate(R.layout.item_article_no_images, parent, false));
            case TYPE_TWO:
            case TYPE_SEVEN:
                return new NormalArticleViewHolder(this.inflater.inflate(R.layout.item_article_normal, parent, false));
            case TYPE_MULTI_IMAGES:
                return new MultiImageArticleViewHolder(this.inflater.inflate(R.layout.item_article_multi_images, parent, false));
            case TYPE_TOP_LIST:
                return new TopListViewHolder(this.inflater.inflate(R.layout.item_article_toprecycle, parent, false));
            case TYPE_AD_MULTI_IMAGES:
            case TYPE_AD_BIG_IMAGE:
                return new AdMultiImagesViewHolder(this.inflater.inflate(R.layout.item_ad_multi_images_, parent, false));
            case TYPE_AD_NORMAL:
                return new AdNormalViewHolder(this.inflater.inflate(R.layout.item_ad_normal, parent, false));
            default:
                return new AdBigImageViewHolder(this.inflater.inflate(R.layout.item_ad_big_image, parent, false));
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);


    }

    public int getLeadingCount() {
        return 0;
    }

    //文章1.         图文混排有标题，右侧三张小图片。
    class MultiImageArticleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        SimpleDraweeView pic1View;
        SimpleDraweeView pic2View;
        SimpleDraweeView pic3View;
        TextView picCountView;
        TextView readCountView;

        /**
         * Looks up the child views once per inflated row so that every bind reuses them. An id
         * missing from the layout leaves its field null.
         */
        public MultiImageArticleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.article_title);
            pic1View = view.findViewById(R.id.article_pic1);
            pic2View = view.findViewById(R.id.article_pic2);
            pic3View = view.findViewById(R.id.article_pic3);
            picCountView = view.findViewById(R.id.count_pics);
            readCountView = view.findViewById(R.id.count_read);
        }
    }

    //文章2：    图文混排有标题，左侧一张图片。
    class NormalArticleViewHolder extends RecyclerView.ViewHolder {


        SimpleDraweeView photoView;

        TextView titleView;
        TextView dateView;
        TextView readCountView;


        /**
         * The bind uses only these four views, and the photo is filled only when the item has a
         * picture.
         */
        public NormalArticleViewHolder(View view) {
            super(view);
            photoView = view.findViewById(R.id.rcv_article_photo);
            titleView = view.findViewById(R.id.rcv_article_title);
            dateView = view.findViewById(R.id.rcv_article_date);
            readCountView = view.findViewById(R.id.rcv_article_readtimes);
        }
    }


    //文章1.         图文混排有标题，右侧三张小图片。
    class AdMultiImagesViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView titleView;
        SimpleDraweeView pic1View;
        SimpleDraweeView pic2View;
        SimpleDraweeView pic3View;
        TextView picCountView;
        TextView readCountView;

        /**
         * Only layout is used by the bind, which tags it with the item id; the other views are
         * looked up but not filled.
         */
        public AdMultiImagesViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.ad_muti_images_layout);
            titleView = view.findViewById(R.id.ad_title);
            pic1View = view.findViewById(R.id.ad_pic1);
            pic2View = view.findViewById(R.id.ad_pic2);
            pic3View = view.findViewById(R.id.ad_pic3);
            picCountView = view.findViewById(R.id.ad_count_pics);
            readCountView = view.findViewById(R.id.ad_count_read);
        }
    }

    //文章2：    图文混排有标题，左侧一张图片。
    class AdNormalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        SimpleDraweeView photoView;
        TextView titleView;
        TextView dateView;
        TextView readCountView;

        public AdNormalViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.ad_normal_layout);
            photoView = view.findViewById(R.id.ad_article_photo);
            titleView = view.findViewById(R.id.ad_article_title);
            dateView = view.findViewById(R.id.ad_article_date);
            readCountView = view.findViewById(R.id.ad_article_readtimes);
        }
    }

    class AdBigImageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView titleView;
        SimpleDraweeView picView;
        TextView picCountView;
        TextView readCountView;

        public AdBigImageViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.ad_big_image_layout);
            titleView = view.findViewById(R.id.ad_big_pic_title);
            picView = view.findViewById(R.id.ad_big_pic_pic1);
            picCountView = view.findViewById(R.id.ad_big_pic_count_pics);
            readCountView = view.findViewById(R.id.ad_big_pic_count_read);
        }
    }

    /**
     * Holder for text-only rows, with title, source and time-ago views and no picture.
     */
    class NoPicArticleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView readCountView;

        public NoPicArticleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.rcvNoPicTitle);
            dateView = view.findViewById(R.id.rcvNoPicDate);
            readCountView = view.findViewById(R.id.rcvNoPicReadtimes);
        }
    }


    //列表轮播图；
    public class RotationViewHolder extends RecyclerView.ViewHolder {
        public CircleViewPager pager;
        LinearLayout indicatorLayout;
        TextView titleView;
        LinearLayout rotationLayout;

        public RotationViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.vp_hottest);
            indicatorLayout = view.findViewById(R.id.ll_hottest_indicator);
            titleView = view.findViewById(R.id.rcv_lunbotu_title);
            rotationLayout = view.findViewById(R.id.rotations_linearLayout);
            // Reads the first article while it is built, so the list must be non-empty whenever a
            // carousel holder is created.
            if ("55".equals(articles.get(0).getType())) {
                int count = articles.get(0).getTop().size();
            }
        }
    }

    class TopListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView listView;

        public TopListViewHolder(View view) {
            super(view);
            // The inner RecyclerView gets its adapter and layout manager on the first bind, not
            // here.
            listView = view.findViewById(R.id.toplist_recycleview);
        }
    }

    /**
     * 轮播图;
     */
    class BannerViewHolder implements ViewHolder<Object> {
        /**
         * Set by createView and read by onBind, so the pager must call them in that order on the
         * same instance.
         */
        private SimpleDraweeView imageView;

        /**
         * Inflates banner_item with a null parent, so the pager, not the layout's root params,
         * decides the page size.
         */
        @Override
        public View createView(Context context, int position) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            imageView = view.findViewById(R.id.banner_image);
            return view;
        }

        /**
         * data is an element of the list passed to setPages, so it must be a RotationItem, or the
         * cast throws ClassCastException.
         */
        @Override
        public void onBind(Context context, Object data, int position, int size) {
            // 数据绑定
            RotationItem suit = (RotationItem) data;

            // setImageURI hands loading of the item's image URL to Fresco.
            imageView.setImageURI(Uri.parse(suit.getImageUrl()));
        }
    }

    /**
     * Configures a looping carousel that advances every 3000 ms, with click handling, pages and a
     * hand-built dot row in llIndicator. The pager's own indicator is turned off, and tv is kept
     * in step with the selected page.
     */
    private void setupRotation(CircleViewPager viewPager, LinearLayout llIndicator, final List<RotationItem> files, final TextView tv) {
        viewPager.isShowIndicator(false);
        viewPager.setIndicatorGravity(2);
        viewPager.setInterval(3000);
        viewPager.setCanLoop(true);
        viewPager.setAutoPlay(true);
        viewPager.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // The looping pager can report positions beyond the list, so the modulo maps them
                // back: with 3 items, position 4 gives item 1. files must be non-empty, or this
                // divides by zero.
                int realPosition = position % files.size();
                ReviewedArticle reviewedArticle = new ReviewedArticle();
                reviewedArticle.aid = files.get(realPosition).getId();
                reviewedArticle.clickTime = System.currentTimeMillis();
                reviewedArticle.title = files.get(realPosition).getTitle();
                reviewedArticle.linkurl = files.get(realPosition).getLink();
                reviewedArticle.photoKey = files.get(realPosition).getSource();
                reviewedArticle.type = 100;
                reviewedArticle.save();

                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("article_url", files.get(realPosition).getLink());
                intent.putExtra("article_title", "" + files.get(realPosition).getTitle());
                intent.putExtra("article_source", "" + files.get(realPosition).getSource());
                intent.putExtra("article_id", "" + files.get(realPosition).getId());
                // Carousel page clicks always pass an empty article_image.
                intent.putExtra("article_image", "");
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        // Each page gets a new BannerViewHolder, whose onBind loads that RotationItem's image.
        viewPager.setPages(files, new HolderCreator<ViewHolder>() {
            @Override
            public ViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });

        //添加指示器
        int count = files.size();
        // The dots are kept in this array for the page listener. The first starts selected at 8 dp
        // and the others at 6 dp, each with 5 px side margins, since setMargins takes pixels.
        final ImageView[] indicators = new ImageView[count];
        // Clearing the layout first keeps dots from an earlier call from piling up in it.
        llIndicator.removeAllViews();
        LinearLayout.LayoutParams margin;
        int width = 8;
        int w = (int) DensityUtils.dp2px(context, width);
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                ImageView imageView = new ImageView(context);
                margin = new LinearLayout.LayoutParams(w * 1, w * 1);
                margin.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(margin);
                imageView.setBackgroundResource(R.drawable.indicator_select);
                indicators[i] = imageView;
            } else {
                // width is set to 6 on every later pass, so only index 0 starts large.
                width = 6;
                w = (int) DensityUtils.dp2px(context, width);
                ImageView imageView = new ImageView(context);
                margin = new LinearLayout.LayoutParams(w * 1, w * 1);
                margin.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(margin);
                imageView.setBackgroundResource(R.drawable.indicator_not_select);
                indicators[i] = imageView;
            }
            llIndicator.addView(indicators[i]);
        }
        // Listens to the inner ViewPager returned by getViewPager, so positions here are that
        // pager's own indexes.
        viewPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                // 获取实际的位置--当前位置-1
                int realPosition = (position - 1) % files.size();
                int l = files.size();
                for (int i = 0; i < l; i++) {
                    // Every dot is resized on each change, so the selected one is 8 dp and the
                    // rest are 6 dp, and the title view takes the selected item's title.
                    if (i == realPosition) {
                        indicators[i].setBackgroundResource(R.drawable.indicator_select);
                        int width = 8;
                        int w = (int) DensityUtils.dp2px(context, width);
                        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(w * 1, w * 1);
                        margin.setMargins(5, 0, 5, 0);
                        indicators[i].setLayoutParams(margin);
                        tv.setText(files.get(realPosition).getTitle());
                    } else {
                        int width = 6;
                        int w = (int) DensityUtils.dp2px(context, width);
                        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(w * 1, w * 1);
                        margin.setMargins(5, 0, 5, 0);
                        indicators[i].setLayoutParams(margin);
                        indicators[i].setBackgroundResource(R.drawable.indicator_not_select);
                    }
                }
                // Stored in the adapter-wide field, so when several carousels are bound, the last
                // page change of any of them is the value kept.
                currentPosition = realPosition;
            }

            // The interface requires the other two callbacks, and both do nothing here.
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
