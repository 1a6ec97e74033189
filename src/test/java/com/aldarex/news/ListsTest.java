/*
 * Drives the history and collection screens through Robolectric and checks both what they show and
 * what they store. History rows are written straight into the ActiveAndroid table by view.
 * storedIds reads them back newest first, and titles reads what the RecyclerView has laid out, so
 * the two can be compared. Collection rows come from the stub server that ServerTest starts, for
 * the user that TestSupport.logIn saves. Row taps, swipe deletes and the clear-all dialog post
 * work to the main looper, so every action is followed by an idle or a waitUntil before anything
 * is asserted.
 */
package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.UniformUserInfo;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** J11 history and J12 my collection. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest extends ServerTest {
    /**
     * Saves one viewed-article row. The link is built from aid, so a started intent can be matched
     * back to its row; for example, aid 1 gives a URL ending in /article/1.
     */
    private static void view(int aid, String title, long clickTime) {
        ReviewedArticle article = new ReviewedArticle();
        article.aid = aid;
        article.title = title;
        article.linkurl = "http://127.0.0.1/article/" + aid;
        article.clickTime = clickTime;
        article.type = 100;
        article.save();
    }

    /**
     * Only children currently laid out are read, in child order, and children without the title
     * view are skipped. The result is therefore what is on screen, not the adapter's full
     * contents.
     */
    private static List<String> titles(RecyclerView list, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Ordering by click_time descending matches the screen's order, so the ids can be compared
        // with the shown titles position by position.
        for (Object row : new Select().from(ReviewedArticle.class).orderBy("click_time desc").execute()) {
            ids.add(((ReviewedArticle) row).aid);
        }
        return ids;
    }

    /** Uncovers a row's delete button, as a swipe does, and taps it. */
    private static void swipeDelete(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        ((SwipeLayout) row.findViewById(R.id.history_swipe_layout)).open();
        row.findViewById(R.id.history_swipe_cv_Delete).performClick();
        // Running the main looper lets the deletion and the adapter update finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyListsNewestFirstAndDeletesOneOrAll() {
        long now = System.currentTimeMillis();
        // Rows are saved out of time order, so the shown order can only come from clickTime and
        // not from insertion order: aid 3 is newest at now-1000, then aid 2, then aid 1.
        view(1, "第一篇", now - 3000);
        view(3, "第三篇", now - 1000);
        view(2, "第二篇", now - 2000);
        HistoryViewedActivity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_viewed_recyclerview);
        assertEquals(List.of("第三篇", "第二篇", "第一篇"), titles(list, R.id.history_viewed_title));

        ((SwipeLayout) list.findViewHolderForAdapterPosition(2).itemView).getSurfaceView().performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/article/1", open.getStringExtra("article_url"));

        // Deleting position 1 removes aid 2 from both the table and the list, which leaves 3 then
        // 1.
        swipeDelete(list, 1);
        assertEquals(List.of(3, 1), storedIds());
        assertEquals(List.of("第三篇", "第一篇"), titles(list, R.id.history_viewed_title));

        Menu menu = ((Toolbar) history.findViewById(R.id.toolbar_history_viewed)).getMenu();
        assertTrue(menu.findItem(R.id.history_viewed_toolbar_edit).isVisible());
        // The edit item's action view opens a confirmation dialog, and the dialog only exists
        // after the looper runs.
        menu.findItem(R.id.history_viewed_toolbar_edit).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Confirming empties both the table and the adapter, and the edit item hides again.
        assertTrue(storedIds().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(menu.findItem(R.id.history_viewed_toolbar_edit).isVisible());
    }

    @Test
    public void emptyHistoryToastsAndHidesEdit() {
        // With no saved rows, the screen toasts during setup and leaves the edit item hidden.
        HistoryViewedActivity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
        assertEquals("浏览记录为空", ShadowToast.getTextOfLatestToast());
        Menu menu = ((Toolbar) history.findViewById(R.id.toolbar_history_viewed)).getMenu();
        assertFalse(menu.findItem(R.id.history_viewed_toolbar_edit).isVisible());
    }

    @Test
    public void selectedRowsAreKeptInParallelListsAndDeletedTogether() {
        long now = System.currentTimeMillis();
        view(1, "第一篇", now - 3000);
        view(2, "第二篇", now - 2000);
        view(3, "第三篇", now - 1000);
        HistoryViewedActivity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
        // Rows sort newest first, so position 0 is aid 3 and position 2 is aid 1. Selecting 0 and
        // 2 and then passing 2 for position 0 leaves one selection, which the counter shows, and
        // that selection is aid 1.
        history.onArticleChanged(0, 1);
        history.onArticleChanged(2, 1);
        history.onArticleChanged(0, 2);
        assertEquals("已选择1条", ((TextView) history.findViewById(R.id.textView_history_viewed)).getText().toString());
        // The delete button removes only aid 1, the one remaining selection, and puts the heading
        // text back.
        history.findViewById(R.id.history_viewed_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(3, 2), storedIds());
        assertEquals("我看过的", ((TextView) history.findViewById(R.id.textView_history_viewed)).getText().toString());
    }

    @Test
    public void collectionListsTheServersEntriesAndCancelsOne() throws Exception {
        // The saved user lets the collection screen ask the stub server for this user's entries.
        // They arrive in the background, hence the wait for three laid-out rows.
        UniformUserInfo user = TestSupport.logIn(server, "13800138000");
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        RecyclerView list = collection.findViewById(R.id.my_collect_recyclerview);
        TestSupport.waitUntil(() -> titles(list, R.id.history_viewed_title).size() == 3);
        List<String> titles = titles(list, R.id.history_viewed_title);
        assertEquals("城市副中心新一批公共服务设施投入使用", titles.get(0));

        ((SwipeLayout) list.findViewHolderForAdapterPosition(1).itemView).getSurfaceView().performClick();
        Intent open = shadowOf(collection).getNextStartedActivity();
        // Tapping adapter position 1 opens the server's entry at index 0, so adapter positions run
        // one ahead of the entry indexes here.
        assertEquals(server.collectionOf(user.getUuid()).get(0).get("link").getAsString(), open.getStringExtra("article_url"));

        // Adapter position 2 is the second title. Afterwards, both the screen and the server's
        // list must hold only the first and third titles.
        swipeDelete(list, 2);
        TestSupport.waitUntil(() -> titles(list, R.id.history_viewed_title).size() == 2);
        assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(titles.get(0), titles.get(2)), titles(list, R.id.history_viewed_title));
        List<String> left = new ArrayList<>();
        for (JsonObject entry : server.collectionOf(user.getUuid())) {
            left.add(entry.get("title").getAsString());
        }
        assertEquals(List.of(titles.get(0), titles.get(2)), left);

        ((com.jcodecraeer.xrecyclerview.XRecyclerView) list).refresh();
        TestSupport.waitUntil(() -> !TestSupport.shownTexts(list).contains("正在刷新..."));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCollectionToastsNoData() throws Exception {
        // This phone is expected to have no entries on the stub server, so the screen's no-data
        // toast is the only result to wait for.
        TestSupport.logIn(server, "13900000001");
        CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        TestSupport.waitUntil(() -> collection.getString(R.string.collect_no_data).equals(ShadowToast.getTextOfLatestToast()));
    }
}
