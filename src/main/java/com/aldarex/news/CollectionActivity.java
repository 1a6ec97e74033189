/*
 * Shows the signed-in user's saved articles in a pull-to-refresh list and lets each one be
 * cancelled. A refresh runs FetchCollectTask, which posts a signed form request for page 1 with 50
 * entries, turns the JSON reply into CollectArticle objects and appends only article_id values not
 * seen before. Deleting a row runs DeleteCollectTask; a successful cancel posts a Notice of type
 * 3000 with the collection id, and the subscription made in initPresenter removes that row on the
 * main thread. The setup hooks depend on each other: initListeners finds the views that initData
 * uses, and initPresenter needs the adapter that initData creates.
 */
package com.aldarex.news;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.aldarex.news.adapter.CollectionAdapter;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.CollectArticle;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;

import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.utils.UserInfoUtil;

import listener.ItemDeleteListener;
import listener.ArticleChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import prefs.PreferenceStore;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * @描述 我的收藏
 */

public class CollectionActivity extends BaseActivity implements ItemDeleteListener, ArticleChangeListener {

    Toolbar toolbar;

    /**
     * Backing list shared with every CollectionAdapter built here, so each add or remove on it
     * must be followed by a notify call or an adapter rebuild.
     */
    List<CollectArticle> articles;

    /**
     * Read in step with selectedPositions by the delete button: entry i of one matches entry i of
     * the other; both lists are replaced after a delete.
     */
    List<CollectArticle> selectedArticles;

    List<Integer> selectedPositions;

    private XRecyclerView recyclerView;
    CollectionAdapter adapter;

    TextView titleView;

    LinearLayout deleteLayout;
    Button deleteButton;

    /**
     * True outside edit mode; the edit menu actions and the delete button set it, and
     * invalidateOptionsMenu then calls onPrepareOptionsMenu, which reads it.
     */
    boolean normalMode = true;

    // 列表模式：1 普通，2 编辑
    private int mode = 1;

    /**
     * List index of the row currently treated as expanded; its adapter position is this value plus
     * one.
     */
    private int selectedIndex = 0;

    /**
     * article_id values already appended to articles; this class only adds to it, so a later
     * refresh appends only entries whose article_id is new.
     */
    private List<String> articleIds = new ArrayList<>();

    /**
     * Made visible or invisible by loadData according to a stored preference flag.
     */
    private View maskView;

    /**
     * Blocking network call, run from DeleteCollectTask.doInBackground. Returns true only when the
     * body is a JSON object whose status, as a string, starts with "1"; Gson reads a plain JSON
     * number into a Double, so status 1 becomes "1.0" and still counts as success.
     */
    private Boolean cancelCollection(String id, String userId, String token) {
        // 实例化 okhttpClient
        OkHttpClient ok = new OkHttpClient().newBuilder().build();
        // Stays 0 if the package lookup fails; the signature and the form then both carry 0, so
        // they still agree.
        int versionCode = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Computed once because the same millisecond value must appear in both the signed string
        // and the form body.
        String time = System.currentTimeMillis() + "";
        // 计算签名
        String authSignStr = "access_token=" + token
                + "&app_id=YOUR_APP_ID&id=" + id + "&os=android&time=" + time + "&user_id=" + userId
                + "&version=" + versionCode
                + "&" + "YOUR_APP_SECRET";
        String auth_sign = CommonUtil.md5(authSignStr).toLowerCase();
        RequestBody formBody = new FormBody.Builder().add("access_token", token)
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth_sign)
                .add("id", id)
                .add("os", "android")
                .add("time", time)
                .add("user_id", userId + "")
                .add("version", versionCode + "")
                .build();
        Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/index.php?r=member/collection/cancel")).post(formBody).build();
        try {
            // execute() is synchronous, so this method must stay off the main thread.
            Response response = ok.newCall(request).execute();
            String jsonData = response.body().string();
            // Any body that does not begin with '{' is treated as failure without parsing.
            if (jsonData.startsWith("{")) {
                Gson gson = new GsonBuilder().create();
                HashMap<String, Object> dataMap = gson.fromJson(jsonData, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                // 这里只判断返回结果的 status 值（以 1 开头为成功）
                if (dataMap.get("status")!=null && dataMap.get("status").toString().startsWith("1")) {
                    // The subscriber in initPresenter matches type 3000 and passes this collection
                    // id to removeArticleById, so the row disappears only after the server
                    // confirms.
                    Notice notice = new Notice(3000, id);
                    this.postNotice(notice);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Blocking fetch of one page, run from FetchCollectTask. Returns a list (empty if results or
     * list is absent) for a JSON object body, null for any other body, and an empty list when an
     * exception is thrown; the caller handles null and empty the same way.
     */
    public List<CollectArticle> fetchArticles(int page, int pageSize) {
        // 实例化 okhttpClient
        OkHttpClient ok = new OkHttpClient().newBuilder().build();
        int versionCode = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time = System.currentTimeMillis() + "";
        // Without stored user info the request is still sent, with an empty user id and token.
        UniformUserInfo userInfo = UserInfoUtil.getUniformUserInfo();
        String userId = "";
        String token = "";
        if (userInfo!=null) {
            userId = userInfo.getUuid();
            token = userInfo.getToken();
        }
        // 计算签名
        String authSignStr = "access_token=" + token
                + "&app_id=YOUR_APP_ID&os=android&page_id=" + page + "&page_size="+ pageSize + "&time=" + time +
                "&user_id=" + userId
                + "&version=" + versionCode
                + "&" + "YOUR_APP_SECRET";
        String auth_sign = CommonUtil.md5(authSignStr).toLowerCase();
        RequestBody formBody = new FormBody.Builder().add("access_token", token)
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth_sign)
                .add("page_id", page + "")
                .add("page_size", pageSize + "")
                .add("os", "android")
                .add("time", time)
                .add("user_id", userId)
                .add("version", versionCode + "")
                .build();
        Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/index.php?r=member/collection/list")).post(formBody).build();
        try {
            Response response = ok.newCall(request).execute();
            String jsonData = response.body().string();
            if (jsonData.startsWith("{")) {
                Gson gson = new GsonBuilder().create();
                HashMap<String, Object> dataMap = gson.fromJson(jsonData, new TypeToken<HashMap<String, Object>>() {
                }.getType());
                List<CollectArticle> articleList = new ArrayList<>();
                // With an Object target, Gson stores nested JSON objects as LinkedTreeMap, so this
                // check confirms results is an object before the cast.
                if (dataMap.get("results") != null && dataMap.get("results") instanceof LinkedTreeMap) {
                    LinkedTreeMap<String, Object> results = (LinkedTreeMap<String, Object>) dataMap.get("results");
                    if (results.get("list")!=null) {
                        // Assumes list is a JSON array of objects; any other shape throws
                        // ClassCastException, which the outer catch turns into an empty list.
                        ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) results.get("list");
                        for (int i = 0; i < list.size(); i++) {
                            CollectArticle article = new CollectArticle();
                            // Concatenating with "" turns an absent field into the text "null",
                            // and a numeric id such as 12 into "12.0" because Gson reads numbers
                            // as Double.
                            article.setId(list.get(i).get("id") + "");
                            article.setLink(list.get(i).get("link") + "");
                            article.setSource(list.get(i).get("source") + "");
                            // Every fetched row gets type 100; removeArticleById and the delete
                            // button set the same value again before rebuilding the adapter.
                            article.setType(100);
                            String title = list.get(i).get("title") + "";
                            try {
                                // Percent-decodes the title, e.g. "a%20b" becomes "a b".
                                title = Uri.decode(title);
                            } catch (Exception e) {
                                // 解码失败时保留原标题
                            }
                            article.setTitle(title);
                            article.setArticle_id(list.get(i).get("article_id") + "");
                            article.setCollect_date(list.get(i).get("collect_date") + "");
                            articleList.add(article);
                        }
                    }
                }

                return articleList;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Finds the first row whose id (the collection id, not article_id) matches and removes it; an
     * unknown id or an unloaded list leaves everything unchanged.
     */
    public void removeArticleById(String articleId) {
        if (articles == null) return;
        int position = -1;
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).id.equals(articleId)) {
                position = i;
                break;
            }
        }
        if (position < 0) return;
        articles.remove(position);
        adapter.notifyItemRemoved(position);
        //重新设置type;
        for (int i = 0; i < articles.size(); i++) {
            articles.get(i).type = 100;
        }
        // The fresh adapter carries no mode or listeners, so the current mode and both listeners
        // must be set again or edit mode and row callbacks would be lost.
        adapter = new CollectionAdapter(context, articles);
        recyclerView.setAdapter(adapter);
        adapter.setMode(mode);
        adapter.setDeleteListener(this);
        adapter.setArticleListener(this);
    }

    /**
     * position is an index into articles. Nothing is removed locally here; removal waits for the
     * success Notice, and without stored user info no request is sent at all.
     */
    @Override
    public void onDelete(int position) {
        String collect_id = articles.get(position).getId();
        UniformUserInfo uniformUserInfo = UserInfoUtil.getUniformUserInfo();
        if (uniformUserInfo!=null) {
            new DeleteCollectTask().execute(collect_id, uniformUserInfo.getUuid(), uniformUserInfo.getToken());
        }
    }

    @Override
    protected void initListeners() {
        toolbar = findViewById(R.id.toolbar_my_collect);
        titleView = findView(R.id.textView_my_collect);
        deleteLayout = findView(R.id.my_collect_delete_layout);
        deleteButton = findView(R.id.my_collect_delete_button);
        maskView = findViewById(R.id.collect_zhezhao);

        recyclerView = findViewById(R.id.my_collect_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(7);

    }

    @Override
    public void onArticleChanged(int position, int checkboxState) {
        if (selectedIndex == position) return;
        // Adapter positions sit one above list indexes, hence +1. A previously expanded row with no
        // attached holder is collapsed when it is bound again.
        if (recyclerView.findViewHolderForAdapterPosition(selectedIndex + 1) instanceof CollectionAdapter.MyCollectHolder) {
            ((CollectionAdapter.MyCollectHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex + 1)).expanded = false;
        }
        adapter.notifyItemChanged(selectedIndex + 1);
        selectedIndex = position;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_my_collect);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.my_collect_toolbar_menus, menu);
        final MenuItem editItem = menu.findItem(R.id.my_collect_toolbar_edit);
        editItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(editItem);
            }
        });
        final MenuItem exitEditItem = menu.findItem(R.id.my_collect_toolbar_canceledit);

        exitEditItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(exitEditItem);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        } else if (item.getItemId() == R.id.my_collect_toolbar_edit) {
            showToast("进入编辑模式，点击确认删除");
            normalMode = false;
            adapter.setMode(2);
            mode = 2;
            // Reset so onArticleChanged treats list index 0 as the currently expanded row.
            selectedIndex = 0;
            if (adapter.getItemCount() >= 1) {
                boolean firstChecked = true;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (recyclerView.findViewHolderForAdapterPosition(i) instanceof CollectionAdapter.MyCollectHolder) {
                        if (firstChecked) {
                            ((CollectionAdapter.MyCollectHolder) recyclerView.findViewHolderForAdapterPosition(i)).expanded = true;
                            firstChecked = false;
                        } else {
                            ((CollectionAdapter.MyCollectHolder) recyclerView.findViewHolderForAdapterPosition(i)).expanded = false;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.my_collect_toolbar_canceledit) {
            normalMode = true;
            mode = 1;
            adapter.setMode(1);

            selectedIndex = 0;
            if (adapter.getItemCount() >= 1) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (recyclerView.findViewHolderForAdapterPosition(i) instanceof CollectionAdapter.MyCollectHolder) {
                        ((CollectionAdapter.MyCollectHolder) recyclerView.findViewHolderForAdapterPosition(i)).expanded = false;
                    }
                }


            }
            adapter.notifyDataSetChanged();
            invalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (normalMode) {
            menu.findItem(R.id.my_collect_toolbar_canceledit).setVisible(false);
            menu.findItem(R.id.my_collect_toolbar_edit).setVisible(false);
        } else {
            menu.findItem(R.id.my_collect_toolbar_canceledit).setVisible(false);
            menu.findItem(R.id.my_collect_toolbar_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        articles = new ArrayList<>();
        selectedArticles = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        adapter = new CollectionAdapter(context, articles);
        recyclerView.setAdapter(adapter);
        setSwipeBackEnabled(true);
        recyclerView.refresh();
    }

    @Override
    protected void initPresenter() {
        adapter.setDeleteListener(this);//设置点击事件监听
        adapter.setArticleListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // endTransaction sits in finally so the transaction is closed even if a removal
                // throws.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < selectedArticles.size(); i++) {
                        articles.remove(selectedArticles.get(i));
                        // Pairs each selected article with the position stored at the same index.
                        adapter.notifyItemRemoved(selectedPositions.get(i));
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                //初始化选中的item 和 item的position！
                normalMode = true;
                mode = 1;
                titleView.setText("我的收藏");
                deleteLayout.setVisibility(View.GONE);
                adapter.setMode(1);
                selectedArticles = new ArrayList<>();
                selectedPositions = new ArrayList<>();
                invalidateOptionsMenu();

                //重新设置type;
                for (int i = 0; i < articles.size(); i++) {
                    articles.get(i).type = 100;
                }
                // Rebuilt adapter needs both listeners set again, as in removeArticleById.
                adapter = new CollectionAdapter(CollectionActivity.this.context, articles);
                recyclerView.setAdapter(adapter);//刷新数据
                adapter.setDeleteListener(CollectionActivity.this);//设置点击事件监听
                adapter.setArticleListener(CollectionActivity.this);
            }

        });


        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Each refresh asks for page 1 with 50 entries; duplicates are filtered in
                // onPostExecute.
                new FetchCollectTask().execute(1, 50);
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Called after the loading listener is attached, so this refresh goes through onRefresh
        // and starts a fetch.
        recyclerView.refresh();
        subscription = observeNotices().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Notice>() {
            @Override
            public void call(Notice notice) {
                // Only type 3000, posted by cancelCollection after a successful cancel, removes a
                // row.
                if (notice.type == 3000) {
                    removeArticleById("" + notice.content);
                }
            }
        });
    }


    @Override
    protected void loadData() {
        // A stored value starting with "1" makes the status bar translucent and shows the mask;
        // otherwise the mask is INVISIBLE, so it keeps its layout space.
        if (PreferenceStore.getString("memoryday_flag", "0").startsWith("1")) {
            StatusBarUtil.setTranslucent(this, 160);
            maskView.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtil.hideFakeStatusBarView(this);
            maskView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Arguments are collection id, user uuid and token, in the order onDelete passes them; only
     * the toast is shown here, because the row removal arrives through the Notice.
     */
    class DeleteCollectTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            return cancelCollection(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            if (isSuccess) {
                showToast("删除收藏成功");
            } else {
                showToast("删除收藏失败");
            }
        }
    }


    /**
     * Arguments are page and page size; the result is merged into the activity's list on the main
     * thread.
     */
    class FetchCollectTask extends AsyncTask<Integer, Void, List<CollectArticle>> {
        @Override
        protected List<CollectArticle> doInBackground(Integer... params) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return fetchArticles(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(List<CollectArticle> articles) {
            super.onPostExecute(articles);

            if (articles != null && articles.size() != 0) {
                int i = 0;
                for (int k = 0; k < articles.size(); k++) {
                    if (!articleIds.contains(articles.get(k).article_id)) {
                        CollectionActivity.this.articles.add(articles.get(k));
                        articleIds.add(articles.get(k).article_id);
                        i++;
                    }
                }
                if (i > 0) {
                    recyclerView.refreshComplete();
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.refreshComplete();
                }

            } else {
                // A null or empty result shows the offline message when there is no network, and
                // the no-data message otherwise.
                if (!CommonUtil.isNetworkAvailable(context)) {
                    showToast("当前网络不可用");
                } else {
                    showToast(context.getResources().getString(R.string.collect_no_data));
                }
                recyclerView.refreshComplete();
            }
        }
    }
}
