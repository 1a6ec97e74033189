/*
 * Drives MainActivity and its channel fragments under Robolectric against the server from
 * ServerTest. It checks which channels become tabs, how the article list pages and refreshes, what
 * a tap opens and records as history, and how stored flags change the header and masks. Setup
 * writes PreferenceStore keys or saves ActiveAndroid rows before launch, because launching is when
 * they take effect. Results that depend on the server are awaited with TestSupport.waitUntil on
 * the shown texts, and the main looper is idled after clicks and scrolls. Two tests build
 * LatestArticleAdapter and RotationImageAdapter directly.
 */
package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;
import com.aldarex.news.adapter.LatestArticleAdapter;
import com.aldarex.news.adapter.RotationImageAdapter;
import com.aldarex.news.fragment.LatestArticleFragment;
import com.aldarex.news.model.NewsColumn;
import com.aldarex.news.model.ReviewedArticle;
import com.aldarex.news.model.RotationItem;
import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zhpan.viewpager.view.CircleViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import prefs.PreferenceStore;

/** J2 to J6: channels, article lists, opening articles, the 独家 and 北京 tabs, header flags. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends ServerTest {
    /**
     * Reads the tab texts in order; String.valueOf turns a missing text into the word null instead
     * of failing.
     */
    private static List<String> tabTitles(MainActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The list of the first channel page of a tab's fragment, once it shows the given title. */
    private static XRecyclerView listShowing(Fragment tab, String title) {
        // The first child fragment is taken as the channel page. waitUntil polls the shown texts
        // because the rows come from the server asynchronously.
        final XRecyclerView list = tab.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rcv_article_latest);
        TestSupport.waitUntil(() -> TestSupport.shownTexts(list).contains(title));
        return list;
    }

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null until that tab's fragment has been added, so tests click the matching bottom
     * button before looking up anything other than mainFragment.
     */
    private static Fragment tab(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void channelTabsComeFromStoredColumnsFirst() {
        // A saved NewsColumn row takes precedence over cached or built-in channel lists, so this
        // single column becomes the only tab.
        NewsColumn column = new NewsColumn();
        column.column_id = 2;
        column.column_name = "北京";
        // The colour is saved with surrounding spaces, yet the selected-channel JSON must hold it
        // trimmed, so it is trimmed before being stored.
        column.column_color = " #0000FF ";
        column.save();
        MainActivity activity = launch();
        assertEquals(List.of("北京"), tabTitles(activity));
        assertTrue(PreferenceStore.getString("explore_title_selected", "").contains("\"indicator_color\":\"#0000FF\""));
        // The same title reappears in the Beijing tab's list in a later test, which shows that
        // this tab loads the column's own articles.
        listShowing(tab(activity, "mainFragment"), "北京地铁新线开通试运营");
    }

    @Test
    public void withoutColumnsCachedChannelsNeedBothListsElseTheBuiltInArraysAreUsed() {
        // Only the selected list is cached, so the cache is ignored and the five built-in channels
        // appear instead.
        PreferenceStore.putString("explore_title_selected", "[{\"Title\":\"独家\",\"TitleCode\":\"6\"}]");
        assertEquals(List.of("推荐", "要闻", "财经", "科技", "体育"), tabTitles(launch()));

        PreferenceStore.putString("explore_title_selected", "[{\"Title\":\"独家\",\"TitleCode\":\"6\"}]");
        // With both lists cached, the selected list alone supplies the tabs; the unselected entry
        // never becomes a tab.
        PreferenceStore.putString("explore_title_unselected", "[{\"Title\":\"体育\",\"TitleCode\":\"7\"}]");
        assertEquals(List.of("独家"), tabTitles(launch()));
    }

    @Test
    public void refreshShowsServerRowsAndLoadMoreAppendsTheNextPageOnce() {
        MainActivity activity = launch();
        XRecyclerView list = listShowing(tab(activity, "mainFragment"), "城市副中心新一批公共服务设施投入使用");
        RecyclerView.Adapter adapter = list.getAdapter();
        // the top list, the focus banner and the ten rows of page 1
        assertEquals(12, adapter.getItemCount());
        // In adapter positions, the top list is item 0 with type 55 and the focus banner is item 1
        // with type 1; the article rows follow.
        assertEquals(55, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));

        // The target index runs past the last row to reach the footer. Calling
        // onScrollStateChanged with IDLE by hand triggers the XRecyclerView's load-more check,
        // which runs on the idle state.
        list.scrollToPosition(adapter.getItemCount() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Page 2 adds three rows (12 to 15). Waiting for isLoadingData to clear ensures the load
        // has fully ended before the second attempt.
        TestSupport.waitUntil(() -> adapter.getItemCount() == 15 && !list.isLoadingData);

        // A second load-more finds no further page: the count stays at 15 and the no-more toast
        // shows, so page 2 was not appended twice.
        list.scrollToPosition(adapter.getItemCount() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        TestSupport.waitUntil(() -> !list.isLoadingData);
        assertEquals(15, adapter.getItemCount());
        assertEquals("没有更多的内容了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChannelWithoutArticlesToastsNoData() {
        // Column 99 is expected to come back empty from the server, so the list's no-data toast is
        // the only outcome to wait for.
        NewsColumn column = new NewsColumn();
        column.column_id = 99;
        column.column_name = "空";
        column.column_color = "#c80b15";
        column.save();
        MainActivity activity = launch();
        TestSupport.waitUntil(() -> activity.getString(R.string.list_no_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingARowTheTopListOrTheBannerStoresHistoryAndOpensTheArticle() {
        MainActivity activity = launch();
        XRecyclerView list = listShowing(tab(activity, "mainFragment"), "城市副中心新一批公共服务设施投入使用");
        // Article URLs are built from the api_host preference, so the expected links use the same
        // base.
        String base = PreferenceStore.getString("api_host", "");

        // XRecyclerView positions count the refresh header at 0, then the top list and the banner,
        // so position 4 is the second article row. It is scrolled to and laid out first, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent row = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(base + "/article/1002", row.getStringExtra("article_url"));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Because of that header, the top list (adapter item 0) is at holder position 1 here, and
        // the focus banner is at 2.
        RecyclerView topList = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.toplist_recycleview);
        topList.getChildAt(0).performClick();
        assertEquals(base + "/article/1014", shadowOf(activity).getNextStartedActivity().getStringExtra("article_url"));

        // The banner's ViewPager keeps neighbouring pages as children too, so the test clicks only
        // the page whose left edge equals the scroll offset, which is the one on screen.
        ViewPager banner = ((CircleViewPager) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vp_hottest)).getViewPager();
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(base + "/article/1015", page.getStringExtra("article_url"));

        // History sorted by click_time must follow the tap order: row, then top list, then banner,
        // with one record each.
        List<ReviewedArticle> history = new Select().from(ReviewedArticle.class).orderBy("click_time").execute();
        assertEquals(3, history.size());
        assertEquals(1002, history.get(0).aid);
        assertEquals(1014, history.get(1).aid);
        assertEquals(1015, history.get(2).aid);

        // Starting DetailActivity with the banner's own intent shows that its article_url loads in
        // the WebView and that its title reaches the action bar.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, page).setup().get();
        WebView webView = detail.findViewById(R.id.webview_detail);
        assertEquals(base + "/article/1015", shadowOf(webView).getLastLoadedUrl());
        assertEquals("焦点:春运首日铁路发送旅客超千万人次", String.valueOf(detail.getSupportActionBar().getTitle()));
    }

    @Test
    public void detailFallsBackToLinkThenTopicUrl() {
        // When link and topic_url are both present, link wins. With only topic_url, that URL loads
        // and topic_title becomes the action bar title.
        Intent intent = new Intent().putExtra("link", "http://127.0.0.1/a").putExtra("topic_url", "http://127.0.0.1/b");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/a", shadowOf((WebView) detail.findViewById(R.id.webview_detail)).getLastLoadedUrl());
        intent = new Intent().putExtra("topic_url", "http://127.0.0.1/b").putExtra("topic_title", "专题");
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/b", shadowOf((WebView) detail.findViewById(R.id.webview_detail)).getLastLoadedUrl());
        assertEquals("专题", String.valueOf(detail.getSupportActionBar().getTitle()));
    }

    @Test
    public void exclusiveAndBeijingTabsListTheirChannelAndTheLogoScrollsToTop() {
        MainActivity activity = launch();
        // tv_dynamic opens dynamicFragment, whose first channel page should list the exclusive
        // interview.
        activity.findViewById(R.id.tv_dynamic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment exclusive = tab(activity, "dynamicFragment");
        XRecyclerView list = listShowing(exclusive, "独家专访:一位老匠人的五十年");

        // The list is scrolled down and checked to have left the top, so the logo tap afterwards
        // has something to undo.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        ((ImageView) exclusive.getView().findViewById(R.id.imageView)).performClick();
        // The logo tap starts a smooth scroll. The loop advances the clock by 100 ms fifty times,
        // 5 s in total, so the animation can run to its end.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // position 0 is the refresh header, which has no height once the refresh is done
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() <= 1);

        // tv_message opens messageFragment, whose list must show the same title the stored column
        // 2 produced in the first test.
        activity.findViewById(R.id.tv_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        listShowing(tab(activity, "messageFragment"), "北京地铁新线开通试运营");
    }

    @Test
    public void bannerFlagShowsTheBannerOnEveryTabAndItsTapOpensTheLink() {
        // banner_flag is split on @@ into an on switch, the link opened on tap, and an image. All
        // three fields are needed, as the next test shows.
        PreferenceStore.putString("banner_flag", "1@@http://127.0.0.1/promo@@http://127.0.0.1/img/c0392b.png");
        MainActivity activity = launch();
        // The other two tabs are opened so that all three fragments exist before their headers are
        // checked.
        activity.findViewById(R.id.tv_dynamic).performClick();
        activity.findViewById(R.id.tv_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String tag : new String[]{"mainFragment", "dynamicFragment", "personFragment"}) {
            View header = tab(activity, tag).getView();
            // With the banner applied, the logo turns INVISIBLE, which keeps its space, while the
            // banner view and the translucent bar view both show.
            assertEquals(View.INVISIBLE, header.findViewById(R.id.imageView).getVisibility());
            View banner = header.findViewById(R.id.fakeview);
            assertEquals(View.VISIBLE, banner.getVisibility());
            // Every tab's banner opens DetailActivity with the flag's link passed as the link
            // extra.
            banner.performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("http://127.0.0.1/promo", intent.getStringExtra("link"));
            assertEquals(View.VISIBLE, header.findViewById(R.id.actionbarutil_translucent_view).getVisibility());
        }
        // The banner flag does not show the full-screen mask, which stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_container_zhezhao).getVisibility());
    }

    @Test
    public void aBannerFlagWithTooFewFieldsKeepsTheLogoOnTheChannelTabs() {
        // Only two fields are given, so the banner is not applied and both channel tabs keep their
        // logo visible.
        PreferenceStore.putString("banner_flag", "1@@http://127.0.0.1/promo");
        MainActivity activity = launch();
        activity.findViewById(R.id.tv_dynamic).performClick();
        activity.findViewById(R.id.tv_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String tag : new String[]{"dynamicFragment", "messageFragment"}) {
            assertEquals(View.VISIBLE, tab(activity, tag).getView().findViewById(R.id.imageView).getVisibility());
        }
    }

    @Test
    public void memoryDayFlagWinsOverTheOthersAndMasksTheScreens() {
        // With memoryday_flag set alongside festival_flag, the memory-day result wins: both masks
        // show and the banner view stays GONE.
        PreferenceStore.putString("memoryday_flag", "1");
        PreferenceStore.putString("festival_flag", "1_http://127.0.0.1/img/c0392b.png");
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container_zhezhao).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container_outer_bottom_zhezhao).getVisibility());
        assertEquals(View.GONE, tab(activity, "mainFragment").getView().findViewById(R.id.fakeview).getVisibility());
        // A screen started later, HistoryViewedActivity, shows its own mask as well.
        HistoryViewedActivity history = Robolectric.buildActivity(HistoryViewedActivity.class).setup().get();
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_zhezhao).getVisibility());
    }

    @Test
    public void contentFlagColoursTheToolbarAndItsSlimImageOpensTheLink() {
        // content_flag is split on ## into on, link and image. Unlike the banner, it keeps the
        // logo visible and puts the tap on the slim image view.
        PreferenceStore.putString("content_flag", "1##http://127.0.0.1/slim##http://127.0.0.1/img/2980b9.png");
        MainActivity activity = launch();
        View header = tab(activity, "mainFragment").getView();
        assertEquals(View.VISIBLE, header.findViewById(R.id.imageView).getVisibility());
        header.findViewById(R.id.fakeviewnew).performClick();
        // The slim image's tap passes the flag's link as the link extra, just as the banner does.
        assertEquals("http://127.0.0.1/slim", shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void rowViewTypeFollowsTypeArtypeAndPictures() {
        List<com.aldarex.news.model.SimpleArticleItem> items = new ArrayList<>();
        items.add(item("1", "0", 0, ""));
        // With artype 8, types 4 and 3 map to 80 plus the type (84 and 83), and artype 8.0 counts
        // the same, so artype is compared numerically.
        items.add(item("4", "8", 1, ""));
        items.add(item("3", "8.0", 1, ""));
        // Types 1 and 55 keep their own number as the view type regardless of the other fields.
        items.add(item("55", "0", 0, ""));
        // For type 2, artype 1 gives view type 0 even with three pictures, and zero pictures also
        // gives 0.
        items.add(item("2", "1", 3, ""));
        items.add(item("2", "0", 0, ""));
        // Type 2 with three pictures gives view type 3.
        items.add(item("2", "0", 3, ""));
        // With one picture, a video value gives 7, while the literal text null counts as no video
        // and gives the one-picture type 2.
        items.add(item("2", "0", 1, "mp4"));
        items.add(item("2", "0", 1, "null"));
        MainActivity activity = launch();
        LatestArticleAdapter adapter = new LatestArticleAdapter(activity, items);
        int[] expected = {1, 84, 83, 55, 0, 0, 3, 7, 2};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], adapter.getItemViewType(i));
        }

        // a video row shows its title and opens like a one-picture row
        items.get(7).setId("1063");
        // The test fills in what binding reads: the title, the link that the click turns into
        // article_url, one picture and an upload time.
        items.get(7).setTitle("马拉松赛事报名火热");
        items.get(7).setLink("http://127.0.0.1/article/1063");
        items.get(7).setPictures(new String[]{"http://127.0.0.1/img/f39c12.png"});
        items.get(7).setUploadtime("2026-12-16 08:00:00");
        // The holder is created and bound directly with a throwaway parent, so the video row can
        // be checked without attaching a RecyclerView.
        RecyclerView.ViewHolder video = adapter.createViewHolder(new FrameLayout(activity), 7);
        adapter.bindViewHolder(video, 7);
        assertEquals("马拉松赛事报名火热", ((TextView) video.itemView.findViewById(R.id.rcv_article_title)).getText().toString());
        video.itemView.performClick();
        assertEquals("http://127.0.0.1/article/1063", shadowOf(activity).getNextStartedActivity().getStringExtra("article_url"));

        // Removing item 0 shifts every row up: the old row 1, type 84, becomes row 0, and the
        // count drops from 9 to 8.
        adapter.removeItem(0);
        assertEquals(8, adapter.getItemCount());
        assertEquals(84, adapter.getItemViewType(0));
    }

    @Test
    public void rotationPagesKeepTheViewTheyShareWithAPageLeftBehind() {
        // Three items share one image URL. AboutUsActivity serves only as a window to host the
        // bare ViewPager.
        List<RotationItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            RotationItem item = new RotationItem();
            item.setImageUrl("http://127.0.0.1/img/2980b9.png");
            items.add(item);
        }
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new RotationImageAdapter(activity, items));
        shadowOf(Looper.getMainLooper()).idle();
        // page 3 shares its view with page 0, which is left behind by the jump
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Had destroying page 0 detached the view that page 3 shares with it, fewer than three
        // children would remain.
        assertEquals(3, pager.getChildCount());
    }

    /**
     * Sets only the fields getItemViewType reads; pictures becomes an array of that many null
     * entries, which fixes the count without any URLs.
     */
    private static com.aldarex.news.model.SimpleArticleItem item(String type, String artype, int pictures, String video) {
        com.aldarex.news.model.SimpleArticleItem item = new com.aldarex.news.model.SimpleArticleItem();
        item.setType(type);
        item.setArtype(artype);
        item.setPictures(new String[pictures]);
        item.setVideo_info(video);
        return item;
    }

    @Test
    public void aSecondRefreshAddsNoDuplicateRowsAndKeepsTheTopListAndFocusFirst() {
        MainActivity activity = launch();
        XRecyclerView list = listShowing(tab(activity, "mainFragment"), "城市副中心新一批公共服务设施投入使用");
        LatestArticleFragment page = (LatestArticleFragment) tab(activity, "mainFragment").getChildFragmentManager().getFragments().get(0);
        // refresh() reloads page 1. The test waits until a top-list label shows and the
        // refresh-in-progress text is gone, which marks the end of the reload.
        list.refresh();
        TestSupport.waitUntil(() -> TestSupport.shownTexts(list).contains("置顶") && !TestSupport.shownTexts(list).contains("正在刷新..."));
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(55, adapter.getItemViewType(0));
        // The first page's leading title must appear exactly once, so the refresh replaced the
        // rows rather than appending them.
        int titles = 0;
        for (String text : TestSupport.shownTexts(list)) {
            titles += text.equals("城市副中心新一批公共服务设施投入使用") ? 1 : 0;
        }
        assertEquals(1, titles);
        assertEquals(1, adapter.getItemViewType(1));
        // The count is back at its first-load value and the channel page fragment is still
        // attached, so the refresh neither grew the list nor rebuilt the page.
        assertEquals(12, adapter.getItemCount());
        assertTrue(page.isAdded());
    }
}
