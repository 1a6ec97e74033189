/*
 * Shows one channel's article feed in a list that supports pull-to-refresh and load-more. Pages
 * are fetched from a remote API on background tasks and merged into one shared list that the
 * adapter renders. A refresh runs RefreshTask, which calls fetchTopArticles: a top block, a focus
 * block and the newest list items are spliced in near the head. Load-more runs LoadMoreTask, which
 * calls fetchArticles and appends later pages. Both tasks mutate articles and articleIds only in
 * onPostExecute, on the main thread. recyclerView and adapter must exist (initViews,
 * initListeners) before any refresh runs.
 */
package com.aldarex.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.aldarex.news.R;
import com.aldarex.news.adapter.LatestArticleAdapter;
import com.aldarex.news.base.BaseMvpFragment;
import com.aldarex.news.model.News;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.RotationItem;
import com.aldarex.news.model.SimpleArticleItem;
import com.aldarex.news.presenter.LatestArticlePresenter;
import com.aldarex.news.utils.CommonUtil;

import com.aldarex.news.widget.FastScrollLinearLayoutManager;
import com.aldarex.news.widget.SmartSimpleDraweeView;

import listener.ArticleChangeListener;

import prefs.PreferenceStore;

import ui.ArticleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LatestArticleFragment extends BaseMvpFragment<LatestArticlePresenter> implements ArticleView, ArticleChangeListener {

    private XRecyclerView recyclerView;

    private LatestArticleAdapter adapter;

    /**
     * Last page requested by load-more. It starts at 1 because a refresh always asks for page 1.
     * It is only ever incremented in this class, never reset on refresh.
     */
    private int pageIndex = 1;

    /**
     * Registered in initListeners and unregistered in onDestroyView, both only when fragmentName
     * matches the same fixed string.
     */
    private VideoActivityReceiver videoReceiver = new VideoActivityReceiver();

    /**
     * The very list instance handed to the adapter; every merge mutates it in place so the adapter
     * sees the changes. Reassigning it after the adapter is built would detach the two.
     */
    private List<SimpleArticleItem> articles = new ArrayList<>();

    /**
     * Ids of list items already placed in articles, used by both tasks to skip duplicates. The
     * banner blocks typed "55" and "1" are never added here.
     */
    private List<String> articleIds = new ArrayList<>();

    /**
     * Position passed to the last onArticleChanged call. It is reused as the position when a
     * type-300 notice arrives.
     */
    private int lastPosition = 0;
    /**
     * Rows visible on the first layout; it stays 0 until that layout happens.
     */
    private int visibleItemCount;

    /**
     * Load-more hands every new picture URL to this view in turn, so after a batch it holds only
     * the last URL set.
     */
    private SmartSimpleDraweeView preloadImageView;

    //    launch a new instance of the fragment
    public static LatestArticleFragment newInstance(String fragmentName, int fragmentIndex) {
        LatestArticleFragment homepageFragment = new LatestArticleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentIndex", fragmentIndex);
        bundle.putString("fragmentName", fragmentName);
        homepageFragment.setArguments(bundle);
        return homepageFragment;
    }

    @Override
    protected LatestArticlePresenter createPresenter() {
        return new LatestArticlePresenter(this);
    }

    @Override
    protected void initViews(View parentView) {
        recyclerView = parentView.findViewById(R.id.rcv_article_latest);
        preloadImageView = parentView.findViewById(R.id.fakeviewnosee);
        // Replaced by a FastScrollLinearLayoutManager in initListeners.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // recreate the presenter if it no longer holds its view
        if (presenter.view == null) {
            presenter = createPresenter();
        }
        recyclerView.refresh();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.frag_first_latest, null);
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void showNews(List<News> newsList) {
    }

    /**
     * Undoes what initListeners set up for the same fragmentName. For one name it unregisters the
     * receiver registered there. For another it stops the looping pager in every rotation row
     * still laid out; rows without a laid-out holder give null and fail the instanceof test.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null && "\u89c6\u9891".equals(getArguments().getString("fragmentName"))) {
            activity.unregisterReceiver(videoReceiver);
        } else if (recyclerView != null && "\u63a8\u8350".equals(getArguments().getString("fragmentName"))) {
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    RecyclerView.ViewHolder holder =
                            recyclerView.findViewHolderForLayoutPosition(i);
                    if (holder instanceof LatestArticleAdapter.RotationViewHolder) {
                        LatestArticleAdapter.RotationViewHolder rotationViewHolder =
                                (LatestArticleAdapter.RotationViewHolder) holder;
                        rotationViewHolder.pager.stopLoop();
                    }
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        lazyLoadPending = true;
        // Fresh lists are created before the adapter so the adapter and both tasks share the same
        // instances.
        articles = new ArrayList<>();
        articleIds = new ArrayList<>();
        LinearLayoutManager lm = new FastScrollLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        // One-shot measurement: the listener removes itself on the first layout so later layouts
        // do not recompute. Example: first visible 0, last visible 5 gives visibleItemCount 6.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager m = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = m.findLastVisibleItemPosition() - m.findFirstVisibleItemPosition() + 1;
            }
        });
        adapter = new LatestArticleAdapter(activity, articles);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        // Notices of type 300 carry an integer in content. It is parsed and forwarded with
        // lastPosition on the main thread. A non-numeric content makes Integer.parseInt throw
        // NumberFormatException inside the subscriber.
        this.subscription = observeNotices().observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Notice>() {
                    @Override
                    public void call(Notice notice) {
                        if (notice.type == 300) {
                            onArticleChanged(lastPosition, Integer.parseInt(notice.content.toString()));
                        }
                    }
                });

        // Must stay in step with the matching test in onDestroyView. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (recyclerView != null && "\u89c6\u9891".equals(getArguments().getString("fragmentName"))) {
            IntentFilter intentFilter = new IntentFilter("com.aldarex.news.broadcast.LOCAL_BROADCAST");
            activity.registerReceiver(videoReceiver, intentFilter);
            getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    /**
     * Does nothing while the list is loading. When the first visible row lies beyond one screen,
     * it jumps to row visibleItemCount first so the smooth scroll covers only about one screen.
     * Example: first visible 40 and visibleItemCount 6 means a jump to 6, then a smooth scroll to
     * 0.
     */
    public void scrollToTop() {
        if (!recyclerView.isLoadingData) {
            int fp = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (fp > visibleItemCount) {
                recyclerView.scrollToPosition(visibleItemCount);
            }
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    protected void initData() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // The adapter's leading count becomes fetchTopArticles' articleid. RefreshTask
                // reads only the first argument.
                new RefreshTask().execute(adapter.getLeadingCount(), 1);
            }

            @Override
            public void onLoadMore() {
                // loadingMore is set in onPreExecute and cleared at the end of onPostExecute, so
                // calls arriving while a page is in flight are dropped. The page is computed
                // before the increment: pageIndex 1 requests page 2 and then becomes 2.
                if (!loadingMore) {
                    new LoadMoreTask().execute(pageIndex + 1);
                    pageIndex++;
                }
            }
        });
    }

    @Override
    public void onArticleChanged(int position, int state) {
        recyclerView.findViewHolderForLayoutPosition(lastPosition + 1);
        // Only the position is kept; it is the one a later type-300 notice reuses.
        lastPosition = position;
    }

    /**
     * Waits 200 ms in the background, fetches the head of the channel, then merges the banner
     * blocks and new items into articles on the main thread.
     */
    class RefreshTask extends AsyncTask<Integer, Void, List<SimpleArticleItem>> {
        @Override
        protected List<SimpleArticleItem> doInBackground(Integer... integers) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return fetchTopArticles(integers[0]);
        }

        @Override
        protected void onPostExecute(List<SimpleArticleItem> simpleArticleItems) {
            super.onPostExecute(simpleArticleItems);
            // fetchTopArticles returns null for a non-JSON body and an empty list on failure. Both
            // show a message chosen by network availability, and the refresh ends without touching
            // the list.
            if (simpleArticleItems == null || simpleArticleItems.size() == 0) {
                if (!CommonUtil.isNetworkAvailable(activity)) {
                    showToast("当前网络不可用");
                } else {
                    showToast(activity.getResources().getString(R.string.list_no_data));
                }
                recyclerView.refreshComplete();

            } else {
                int newcount = 0;
                boolean replaced = false;
                boolean needRefresh = false;
                for (int i = 0; i < simpleArticleItems.size(); i++) {
                    // Type "1" is the focus block built by fetchTopArticles. At most one is kept:
                    // an existing one is replaced in place, otherwise a new one is inserted just
                    // after the top block.
                    if (simpleArticleItems.get(i).getType().equals("1")) {
                        if (articles.size() == 0) {
                            articles.add(simpleArticleItems.get(i));
                        } else {
                            // Finds the first "1" item; setting idx to articles.size() is how the
                            // loop exits early.
                            int pos = -1;
                            for (int idx = 0; idx < articles.size(); idx++) {
                                if (articles.get(idx).getType().equals("1")) {
                                    pos = idx;
                                    idx = articles.size();
                                }
                            }

                            if (pos < 0) {
                                // Scans the leading run of "55"/"1" items and stops at the first
                                // other type; topPos ends as the last "55" in that run. Example:
                                // [55, A, B] gives topPos 0, so the focus goes to index 1, giving
                                // [55, 1, A, B]. [A, B] gives -1, so it is appended after B.
                                int topPos = -1;
                                for (int idx = 0; idx < articles.size(); idx++) {
                                    if (articles.get(idx).getType().equals("55")) {
                                        topPos = idx;
                                    }
                                    if (articles.get(idx).getType().equals("55")
                                            || articles.get(idx).getType().equals("1")) {
                                    } else {
                                        idx = articles.size();
                                    }
                                }
                                if (topPos >= 0) {
                                    articles.add(topPos + 1, simpleArticleItems.get(i));
                                } else {
                                    articles.add(simpleArticleItems.get(i));
                                }
                            } else {
                                articles.set(pos, simpleArticleItems.get(i));
                                replaced = true;
                            }
                        }
                    } else if (simpleArticleItems.get(i).getType().equals("55")) {
                        if (articles.size() == 0) {
                            articles.add(simpleArticleItems.get(i));
                        } else {
                            int pos = -1;
                            for (int idx = 0; idx < articles.size(); idx++) {
                                if (articles.get(idx).getType().equals("55")) {
                                    pos = idx;
                                    idx = articles.size();
                                }
                            }
                            if (pos < 0) {
                                articles.add(0, simpleArticleItems.get(i));
                            } else {
                                articles.set(pos, simpleArticleItems.get(i));
                                replaced = true;
                            }
                        }
                    } else {
                        // New list items are inserted below any leading blocks at offset newcount,
                        // so the batch keeps server order above older items. Example: articles
                        // [55, 1, X] with new P, Q puts P at 0+2 and Q at 1+2, giving [55, 1, P,
                        // Q, X].
                        if (!articleIds.contains((simpleArticleItems.get(i).getId()))) {
                            if (articles.size() == 0) {
                                articles.add(newcount, simpleArticleItems.get(i));
                            } else {
                                if (articles.get(0).getType().equals("55")) {
                                    if (articles.size() > 1) {
                                        if (articles.get(1).getType().equals("1")) {
                                            articles.add(newcount + 2, simpleArticleItems.get(i));
                                        } else {
                                            articles.add(newcount + 1, simpleArticleItems.get(i));
                                        }
                                    } else {
                                        articles.add(newcount + 1, simpleArticleItems.get(i));
                                    }
                                } else if (articles.get(0).getType().equals("1")) {
                                    articles.add(newcount + 1, simpleArticleItems.get(i));
                                } else {
                                    articles.add(newcount, simpleArticleItems.get(i));
                                }
                            }
                            articleIds.add(simpleArticleItems.get(i).getId());
                            newcount++;
                            needRefresh = true;
                        }
                    }
                }
                // After a replacement, removes at most one "1" item that the fetched list does not
                // contain. The check relies on SimpleArticleItem's equals, and setting idx to the
                // size ends the loop after the first removal.
                if (replaced) {
                    for (int idx = 0; idx < articles.size(); idx++) {
                        if (articles.get(idx).getType().equals("1") && !simpleArticleItems.contains(articles.get(idx))) {
                            articles.remove(idx);
                            idx = articles.size();
                            needRefresh = true;
                        }
                    }
                }

                // needRefresh is always true when newcount > 0, so new items always trigger a full
                // notify. When there are no new items, a notify happens only if a block was
                // removed.
                if (newcount > 0) {
                    recyclerView.refreshComplete(newcount);
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (needRefresh) {
                        adapter.notifyDataSetChanged();
                    }
                    recyclerView.refreshComplete();
                }
            }
        }
    }

    /**
     * Guard for LoadMoreTask, read by onLoadMore and written in onPreExecute and onPostExecute.
     */
    boolean loadingMore = false;

    /**
     * Waits 200 ms, then fetches the given page of the channel named by the fragmentIndex argument
     * and appends unseen items.
     */
    class LoadMoreTask extends AsyncTask<Integer, Void, List<SimpleArticleItem>> {
        @Override
        protected List<SimpleArticleItem> doInBackground(Integer... integers) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The arguments Bundle is read on the background thread.
            int i = getArguments().getInt("fragmentIndex");
            return fetchArticles(i, integers[0]);
        }

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(List<SimpleArticleItem> simpleArticleItems) {
            super.onPostExecute(simpleArticleItems);
            // fetchArticles never returns null, so addAll is safe here. On an empty list the batch
            // is taken whole, without the dedupe check, and its ids are recorded.
            if (articles.size() == 0) {
                articles.addAll(simpleArticleItems);
                for (SimpleArticleItem item : simpleArticleItems) {
                    articleIds.add(item.getId());
                }
                adapter.notifyDataSetChanged();
                recyclerView.loadMoreComplete();
            } else {
                // Size before appending; it anchors the inserted range below.
                int totalcount = articles.size();
                int newcount = 0;
                for (int i = 0; i < simpleArticleItems.size(); i++) {
                    if (!articleIds.contains((simpleArticleItems.get(i).getId()))) {
                        newcount++;
                        articles.add(simpleArticleItems.get(i));
                        articleIds.add(simpleArticleItems.get(i).getId());
                        // Each new item's pictures are passed through preloadImageView one by one.
                        String[] urls = simpleArticleItems.get(i).getPictures();
                        if (urls != null && urls.length > 0) {
                            for (int j = 0; j < urls.length; j++) {
                                preloadImageView.setImageURI(Uri.parse(urls[j]));
                            }
                        }
                    }
                }
                // No unseen ids shows a message chosen by network availability. Otherwise the
                // appended range is announced, e.g. 20 existing and 10 new gives
                // notifyItemRangeInserted(21, 10).
                if (newcount == 0) {
                    if (!CommonUtil.isNetworkAvailable(activity)) {
                        showToast("当前网络不可用");
                    } else {
                        showToast("没有更多的内容了");
                    }
                } else {
                    adapter.notifyItemRangeInserted(totalcount + 1, newcount);
                }
                recyclerView.loadMoreComplete();
            }
            // Cleared on both branches so the next onLoadMore can start a task.
            loadingMore = false;
        }
    }

    private class VideoActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceStore.putInt("VIDEO_ACTIVTY_BEGIN", 0);
        }
    }

    /**
     * Builds the list URL from channel and page, signs the request and POSTs it synchronously.
     * OkHttp's execute blocks, so this must run off the main thread, as doInBackground does. Any
     * failure returns an empty list, never null.
     */
    public List<SimpleArticleItem> fetchArticles(int channel_id, int page) {
        String url = String.format("https://api.newsfeed.example/index.php?r=v2/article/list&channel_id=%d&page_id=%d&page_size=10&os=android", channel_id, page);
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();
        // Stays 0 if the package lookup fails, and 0 is then both signed and sent.
        int version = 0;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One millisecond timestamp string is shared by the signature and the time field so both
        // carry the same value.
        String t = System.currentTimeMillis() + "";
        String auth = "app_id=YOUR_APP_ID&os=android&time=" + t + "&version=" + version + "&YOUR_APP_SECRET";
        // auth_sign is the lowercase hex of CommonUtil.md5 over the joined app id, os, time and
        // version string.
        auth = CommonUtil.md5(auth).toLowerCase();

        FormBody requestBody = new FormBody.Builder()
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth)
                .add("os", "android")
                .add("time", t)
                .add("version", version + "")
                .build();

        Request request = new Request.Builder().url(CommonUtil.apiUrl(url)).post(requestBody).build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();
            // The whole body is read as a string. Anything not starting with "{" counts as no
            // data.
            if (!result.startsWith("{")) {
                return new ArrayList<>();
            }
            // Gson maps untyped JSON objects to LinkedTreeMap and arrays to ArrayList, hence the
            // casts below.
            Map<String, Object> map = new GsonBuilder().create().fromJson(result, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            List<SimpleArticleItem> simpleArticleItems = new ArrayList<>();
            if (map.get("results") != null && map.get("results") instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> results = (LinkedTreeMap<String, Object>) map.get("results");
                if (results.get("list") != null) {
                    ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) results.get("list");
                    for (int i = 0; i < data.size(); i++) {
                        SimpleArticleItem simpleArticleItem = new SimpleArticleItem();
                        // Fields are read with + "", so a missing key becomes the text "null".
                        // Only sourceLinkTitle is turned back into an empty string.
                        simpleArticleItem.setId(data.get(i).get("id") + "");
                        simpleArticleItem.setLink(data.get(i).get("link") + "");
                        simpleArticleItem.setSourceLink(data.get(i).get("sourceLink") + "");
                        simpleArticleItem.setType(data.get(i).get("type") + "");
                        simpleArticleItem.setArtype(data.get(i).get("artype") + "");
                        simpleArticleItem.setVideo_info(data.get(i).get("video_info") + "");
                        simpleArticleItem.setVideo_dur(data.get(i).get("video_dur") + "");
                        String sourceLinkTitle = data.get(i).get("sourceLinkTitle") + "";
                        if (sourceLinkTitle.equals("null")) {
                            sourceLinkTitle = "";
                        }
                        simpleArticleItem.setSourceLinkTitle(sourceLinkTitle);
                        simpleArticleItem.setTitle(CommonUtil.ToDBC(data.get(i).get("title") + "").trim());
                        simpleArticleItem.setUploadtime(data.get(i).get("uploadtime") + "");
                        simpleArticleItem.setVideo(data.get(i).get("video") + "");
                        ArrayList<Object> pictures = (ArrayList<Object>) data.get(i).get("pictures");
                        if (pictures != null) {
                            // Titles containing "gif" in any case keep only the first picture;
                            // other titles keep all of them in order.
                            if (!simpleArticleItem.getTitle().toLowerCase().contains("gif")) {
                                String[] ss = new String[pictures.size()];
                                for (int j = 0; j < pictures.size(); j++) {
                                    ss[j] = pictures.get(j).toString();
                                }
                                simpleArticleItem.setPictures(ss);
                            } else {
                                simpleArticleItem.setPictures(new String[]{pictures.get(0).toString()});
                            }
                        }
                        simpleArticleItems.add(simpleArticleItem);
                    }
                }
            }
            return simpleArticleItems;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Same signing and request as fetchArticles, but always for page 1 with the given articleid
     * added. The result holds an optional "55" item from results.top, then an optional "1" item
     * from results.focus, then the plain list items, in that order.
     */
    public List<SimpleArticleItem> fetchTopArticles(int articleid) {
        String url = String.format("https://api.newsfeed.example/index.php?r=v2/article/list&channel_id=%d&page_id=1&page_size=10&artical_id=%d&os=android", getArguments().getInt("fragmentIndex"), articleid);
        OkHttpClient mOkHttpClient = new OkHttpClient().newBuilder().build();
        int version = 0;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String t = System.currentTimeMillis() + "";
        String auth = "app_id=YOUR_APP_ID&os=android&time=" + t + "&version=" + version + "&YOUR_APP_SECRET";
        auth = CommonUtil.md5(auth).toLowerCase();

        FormBody requestBody = new FormBody.Builder()
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth)
                .add("os", "android")
                .add("time", t)
                .add("version", version + "")
                .build();
        Request request = new Request.Builder().url(CommonUtil.apiUrl(url)).post(requestBody).build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            String result = response.body().string();
            if (!result.startsWith("{")) {
                // Unlike fetchArticles, a non-JSON body gives null; RefreshTask treats that the
                // same as an empty list.
                return null;
            }
            Map<String, Object> map = new GsonBuilder().create().fromJson(result, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            List<SimpleArticleItem> simpleArticleItems = new ArrayList<>();
            if (map.get("results") != null && map.get("results") instanceof LinkedTreeMap) {
                LinkedTreeMap<String, Object> results = (LinkedTreeMap<String, Object>) map.get("results");
                // The top array becomes a single item of type "55" holding rotation items. Each
                // rotation item gets type 50 when it has no pictures and 51 otherwise.
                if (results.get("top") != null && ((ArrayList<LinkedTreeMap>) results.get("top")).size() > 0) {
                    SimpleArticleItem simpleArticleItem = new SimpleArticleItem();
                    simpleArticleItem.setType("55");
                    List<RotationItem> rotationItems = new ArrayList<>();
                    ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) results.get("top");
                    for (int i = 0; i < data.size(); i++) {
                        RotationItem rotationItem = new RotationItem();
                        rotationItem.setId(Integer.parseInt(data.get(i).get("id").toString()));
                        rotationItem.setLink(data.get(i).get("link") + "");
                        rotationItem.setTitle(CommonUtil.ToDBC(data.get(i).get("title") + "").trim());
                        rotationItem.setSource(data.get(i).get("sourceLinkTitle") + "");
                        rotationItem.setPubtime(data.get(i).get("uploadtime") + "");
                        ArrayList<Object> pictures = (ArrayList<Object>) data.get(i).get("pictures");
                        // setImageUrl is called once per picture, in order.
                        for (int j = 0; j < pictures.size(); j++) {
                            rotationItem.setImageUrl(pictures.get(j).toString());
                        }
                        if (pictures.size() == 0) {
                            rotationItem.setType(50);
                        } else {
                            rotationItem.setType(51);
                        }
                        rotationItems.add(rotationItem);
                    }
                    simpleArticleItem.setTop(rotationItems);
                    simpleArticleItems.add(simpleArticleItem);
                }

                // The focus array becomes a single item of type "1". Each rotation item's type
                // comes from the server's type field.
                if (results.get("focus") != null && ((ArrayList<LinkedTreeMap>) results.get("focus")).size() > 0) {
                    SimpleArticleItem simpleArticleItem = new SimpleArticleItem();
                    simpleArticleItem.setType("1");
                    List<RotationItem> rotationItems = new ArrayList<>();
                    ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) results.get("focus");
                    for (int i = 0; i < data.size(); i++) {
                        RotationItem rotationItem = new RotationItem();
                        rotationItem.setId(Integer.parseInt(data.get(i).get("id").toString()));
                        rotationItem.setLink(data.get(i).get("link") + "");
                        rotationItem.setType(Integer.parseInt(data.get(i).get("type").toString()));
                        rotationItem.setTitle(CommonUtil.ToDBC(data.get(i).get("title") + "").trim());
                        rotationItem.setSource(data.get(i).get("sourceLinkTitle") + "");
                        rotationItem.setPubtime(data.get(i).get("uploadtime") + "");
                        ArrayList<Object> pictures = (ArrayList<Object>) data.get(i).get("pictures");
                        for (int j = 0; j < pictures.size(); j++) {
                            rotationItem.setImageUrl(pictures.get(j).toString());
                        }
                        rotationItems.add(rotationItem);
                    }
                    simpleArticleItem.setFocus(rotationItems);
                    simpleArticleItems.add(simpleArticleItem);
                }

                // Same per-item parsing as fetchArticles, including the "gif" picture rule.
                if (results.get("list") != null) {
                    ArrayList<LinkedTreeMap> data = (ArrayList<LinkedTreeMap>) results.get("list");
                    for (int i = 0; i < data.size(); i++) {
                        SimpleArticleItem simpleArticleItem = new SimpleArticleItem();
                        simpleArticleItem.setId(data.get(i).get("id") + "");
                        simpleArticleItem.setLink(data.get(i).get("link") + "");
                        simpleArticleItem.setSourceLink(data.get(i).get("sourceLink") + "");
                        simpleArticleItem.setType(data.get(i).get("type") + "");
                        simpleArticleItem.setArtype(data.get(i).get("artype") + "");
                        simpleArticleItem.setVideo_info(data.get(i).get("video_info") + "");
                        simpleArticleItem.setVideo_dur(data.get(i).get("video_dur") + "");
                        String sourceLinkTitle = data.get(i).get("sourceLinkTitle") + "";
                        if (sourceLinkTitle.equals("null")) {
                            sourceLinkTitle = "";
                        }
                        simpleArticleItem.setSourceLinkTitle(sourceLinkTitle);
                        simpleArticleItem.setTitle(CommonUtil.ToDBC(data.get(i).get("title") + "").trim());
                        simpleArticleItem.setUploadtime(data.get(i).get("uploadtime") + "");
                        simpleArticleItem.setVideo(data.get(i).get("video") + "");
                        ArrayList<Object> pictures = (ArrayList<Object>) data.get(i).get("pictures");
                        if (pictures != null) {
                            if (!simpleArticleItem.getTitle().toLowerCase().contains("gif")) {
                                String[] ss = new String[pictures.size()];
                                for (int j = 0; j < pictures.size(); j++) {
                                    ss[j] = pictures.get(j).toString();
                                }
                                simpleArticleItem.setPictures(ss);
                            } else {
                                simpleArticleItem.setPictures(new String[]{pictures.get(0).toString()});
                            }
                        }
                        simpleArticleItems.add(simpleArticleItem);
                    }
                }
                // Returned only when results is a map. A missing or non-map results falls through
                // to an empty list.
                return simpleArticleItems;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
