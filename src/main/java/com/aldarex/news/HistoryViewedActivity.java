/*
 * Shows the stored list of viewed articles, newest click first, and lets the user delete one
 * entry, a checked selection, or every entry. Rows come from the ReviewedArticle table into the
 * shared articles list, which the adapter displays. The adapter reports per-row deletes and check
 * changes back through the two listener callbacks. The isNotEditing and isEmpty flags decide which
 * toolbar items onPrepareOptionsMenu shows, so every path that changes the list recomputes them
 * and calls invalidateOptionsMenu. initData uses the toolbar and RecyclerView found in
 * initListeners, so initListeners must run first.
 */
package com.aldarex.news;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.aldarex.news.adapter.HistoryViewedAdapter;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.utils.StatusBarUtil;

import listener.ItemDeleteListener;
import listener.ArticleChangeListener;
import prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.BottomMenuFragment;
import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.MenuItemOnClickListener;
import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.PopMenuItem;

public class HistoryViewedActivity extends BaseActivity implements ItemDeleteListener, ArticleChangeListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    List<ReviewedArticle> articles;
    HistoryViewedAdapter adapter;
    /**
     * When false, onPrepareOptionsMenu shows the cancel-edit item and hides the edit item.
     */
    boolean isNotEditing = true;
    boolean isEmpty = true;
    TextView countText;
    LinearLayout deleteLayout;
    Button deleteButton;
    /**
     * Filled in pairs with selectedPositions by onArticleChanged and read together by the delete
     * button; both lists are replaced with fresh empty lists after any bulk delete.
     */
    List<ReviewedArticle> selectedArticles;
    List<Integer> selectedPositions;
    private View maskView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_history_viewed);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // toolbar is assigned in initListeners; if initData ran earlier, setSupportActionBar would
        // receive null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Loads every stored row, sorted so the most recently clicked article comes first.
        articles = new Select()
                .from(ReviewedArticle.class)
                .orderBy("click_time desc")
                .execute();
        selectedArticles = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        // Computed from the initial query, updated by the deletes, and read by initPresenter and
        // onPrepareOptionsMenu.
        if (articles != null && articles.size() > 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }
        // The adapter is given the same list instance, so later removals from articles change what
        // it shows once notified.
        adapter = new HistoryViewedAdapter(context, articles);
        recyclerView.setAdapter(adapter);
        setSwipeBackEnabled(true);
    }

    @Override
    protected void initListeners() {
        toolbar = findViewById(R.id.toolbar_history_viewed);
        recyclerView = findView(R.id.history_viewed_recyclerview);
        countText = findView(R.id.textView_history_viewed);
        deleteLayout = findView(R.id.history_viewed_delte_layout);
        deleteButton = findView(R.id.history_viewed_delete_button);
        maskView = findViewById(R.id.history_zhezhao);
    }

    @Override
    protected void initPresenter() {
        if (isEmpty) {
            showToast("浏览记录为空");
        }
        adapter.setDeleteListener(this);
        adapter.setArticleListener(this);
        // Deletes the checked articles inside one transaction, then leaves edit mode and rebuilds
        // the adapter.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database deletes are committed only if setTransactionSuccessful is reached;
                // endTransaction in finally always closes the transaction, even when a delete
                // throws.
                ActiveAndroid.beginTransaction();
                try {
                    for (int i = 0; i < selectedArticles.size(); i++) {
                        ReviewedArticle selectedArticle = selectedArticles.get(i);
                        selectedArticle.delete();
                        // Removes by equality, so the row's index in articles does not matter.
                        articles.remove(selectedArticles.get(i));
                        adapter.notifyItemRemoved(selectedPositions.get(i));
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                isNotEditing = true;
                // Recomputed so the edit item is hidden by onPrepareOptionsMenu once the last row
                // is gone.
                isEmpty = articles.isEmpty();
                countText.setText("我看过的");
                deleteLayout.setVisibility(View.GONE);
                adapter.setMode(1);
                selectedArticles = new ArrayList<>();
                selectedPositions = new ArrayList<>();
                invalidateOptionsMenu();

                // Every remaining article gets its type field set to 100 before the new adapter is
                // built.
                for (int i = 0; i < articles.size(); i++) {
                    articles.get(i).type = 100;
                }
                // A new adapter has no listeners, so both are attached again; without this, later
                // row deletes and check changes would not reach this activity.
                adapter = new HistoryViewedAdapter(context, articles);
                recyclerView.setAdapter(adapter);
                adapter.setDeleteListener(HistoryViewedActivity.this);
                adapter.setArticleListener(HistoryViewedActivity.this);

            }
        });
    }

    @Override
    public void onDelete(int index) {
        ReviewedArticle deletedArticle = articles.get(index);
        deletedArticle.delete();
        articles.remove(index);
        adapter.notifyItemRemoved(index);
        // Deleting the only row sets isEmpty to true, and the menu refresh then hides the edit
        // item.
        isEmpty = articles.isEmpty();
        invalidateOptionsMenu();
        for (int i = 0; i < articles.size(); i++) {
            articles.get(i).type = 100;
        }
        adapter = new HistoryViewedAdapter(context, articles);
        recyclerView.setAdapter(adapter);
        adapter.setDeleteListener(HistoryViewedActivity.this);
        adapter.setArticleListener(HistoryViewedActivity.this);
    }

    @Override
    public void onArticleChanged(int position, int checkedStatus) {
        // Any status other than 1 counts as unchecked. For example, checking rows 2 and 5 gives a
        // count of 2, and unchecking row 2 leaves 1.
        if (checkedStatus == 1) {
            selectedArticles.add(articles.get(position));
            selectedPositions.add(position);
        } else {
            selectedArticles.remove(articles.get(position));
            // Remove the stored position value, not the element at that index
            selectedPositions.remove(Integer.valueOf(position));
        }
        // The count comes from selectedArticles, so it reflects the check history rather than a
        // fresh scan of the rows.
        countText.setText("已选择"+ selectedArticles.size() + "条");
    }

    @Override
    protected void loadData() {
        // A missing preference defaults to "0", which takes the else branch.
        String memoryday_flag = PreferenceStore.getString("memoryday_flag", "0");
        if (memoryday_flag.startsWith("1")) {
            StatusBarUtil.setTranslucent(this, 160);
            maskView.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtil.hideFakeStatusBarView(this);
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_viewed_toolbar_menus, menu);
        final MenuItem editItem = menu.findItem(R.id.history_viewed_toolbar_edit);
        editItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(editItem);
            }
        });
        final MenuItem cancelItem = menu.findItem(R.id.history_viewed_toolbar_canceledit);
        cancelItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(cancelItem);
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
        } else if (item.getItemId() == R.id.history_viewed_toolbar_edit) {
            // The edit item opens a confirmation sheet with a title row and a confirm row; only
            // the confirm row has a click handler.
            final BottomMenuFragment bottomMenuFragment =  new BottomMenuFragment();
            List<PopMenuItem> popMenuItems = new ArrayList<>();
            PopMenuItem titleItem = new PopMenuItem();
            titleItem.setText("确定要删除所有浏览记录吗？");
            titleItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);
            PopMenuItem okItem = new PopMenuItem();
            okItem.setText("确定");
            okItem.setMenuItemOnClickListener(new MenuItemOnClickListener(bottomMenuFragment, okItem) {
                @Override
                public void onClickMenuItem(View v, PopMenuItem menuItem) {
                    // Confirming with no rows does nothing; the sheet's own dismissal is left to
                    // MenuItemOnClickListener.
                    if (articles == null || articles.size() <= 0) {
                        return;
                    }
                    ActiveAndroid.beginTransaction();
                    try {
                        // The where clause matches every row, so the whole table is cleared.
                        new Delete()
                                .from(ReviewedArticle.class)
                                .where("1 = 1")
                                .execute();
                        ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }


                    isNotEditing = true;
                    isEmpty = true;
                    countText.setText("我看过的");
                    deleteLayout.setVisibility(View.GONE);
                    adapter.setMode(1);
                    selectedArticles = new ArrayList<>();
                    selectedPositions = new ArrayList<>();
                    invalidateOptionsMenu();


                    // The list is cleared in place because the old and new adapters share this
                    // instance; the new adapter then gets both listeners again.
                    articles.clear();
                    adapter = new HistoryViewedAdapter(context, articles);
                    recyclerView.setAdapter(adapter);
                    adapter.setDeleteListener(HistoryViewedActivity.this);
                    adapter.setArticleListener(HistoryViewedActivity.this);
                }
            });
            popMenuItems.add(titleItem);
            popMenuItems.add(okItem);
            bottomMenuFragment.setMenuItems(popMenuItems);
            bottomMenuFragment.show(getFragmentManager(), "BottomMenuFragment");

            return true;
        } else if (item.getItemId() == R.id.history_viewed_toolbar_canceledit) {
            // Leaves edit mode without deleting anything, but selectedArticles and
            // selectedPositions are left as they are.
            isNotEditing = true;
            countText.setText("我看过的");
            deleteLayout.setVisibility(View.GONE);
            adapter.setMode(1);
            invalidateOptionsMenu();

            if (articles.size() > 0) {
                for (int i = 0; i < articles.size(); i++) {
                    articles.get(i).type = 100;
                }
                // Redraws every row so the reset type values are shown; this is skipped when the
                // list is empty.
                adapter.notifyItemRangeChanged(0, articles.size());
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no rows and not editing, both items are hidden; with rows, only edit is shown;
        // while editing, only cancel is shown.
        if (isNotEditing) {
            menu.findItem(R.id.history_viewed_toolbar_canceledit).setVisible(false);
            if (isEmpty) {
                menu.findItem(R.id.history_viewed_toolbar_edit).setVisible(false);
            } else {
                menu.findItem(R.id.history_viewed_toolbar_edit).setVisible(true);
            }
        } else {
            menu.findItem(R.id.history_viewed_toolbar_canceledit).setVisible(true);
            menu.findItem(R.id.history_viewed_toolbar_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
