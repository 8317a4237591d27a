/*
 * Tests ShopListView against CpsStubServer and provides static helpers that BuyTest and
 * ShopLayoutTest reuse. show builds the view from its title and locateType attributes; list,
 * count, text and footer read its RecyclerView; refresh pulls to refresh; requested searches the
 * recorded request lines. For locate type 1, page 1 holds ten goods plus a footer, page 2 adds two
 * and page 3 adds none, so counts of 11 and 13 mark the pages loaded.
 */
package com.ralvifen.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvifen.cpslibrary.R;
import com.ralvifen.stubs.CpsStubServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopListViewTest extends StubServerSupport {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    static ShopListView show(Activity activity, String title, int locateType) {
        // The attributes are given as strings, as a layout file would give them, so locateType
        // reaches the view through its attribute parsing.
        ShopListView view = new ShopListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, title)
                .addAttribute(R.attr.locateType, String.valueOf(locateType)).build());
        activity.setContentView(view);
        return view;
    }

    static RecyclerView list(View view) {
        return view.findViewById(R.id.shoplist_recyclerView);
    }

    static int count(View view) {
        return list(view).getAdapter().getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String footer(View view) {
        RecyclerView list = list(view);
        // The footer is always the last item, and its holder is null while it is scrolled out of
        // view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(count(view) - 1);
        return holder == null ? null : ((TextView) holder.itemView).getText().toString();
    }

    /** A pull-to-refresh, once the last one has settled. */
    static void refresh(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout)).autoRefresh();
    }

    static boolean requested(String part) {
        return CpsStubServer.requests.stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void inflatesInAnActivityWithItsTitle() {
        TextView title = show(activity, "好物推荐", 1).findViewById(R.id.shoplist_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("好物推荐", title.getText().toString());
        // An empty title hides the title view.
        assertEquals(View.GONE, show(activity, "", 1).findViewById(R.id.shoplist_title).getVisibility());
    }

    @Test
    public void listsTheFirstPageInTwoColumns() {
        ShopListView view = show(activity, "好物推荐", 1);
        // Eleven items: ten goods and the footer.
        waitFor(() -> count(view) == 11 && list(view).getChildCount() > 0);
        assertEquals(2, ((GridLayoutManager) list(view).getLayoutManager()).getSpanCount());
        View cell = list(view).getChildAt(0);
        assertEquals("保温杯", text(cell, R.id.tv_goods_name));
        assertEquals("已买120件", text(cell, R.id.tv_free_num));
        assertEquals("￥59.9", text(cell, R.id.tv_price));
        // ItemOffsetDecoration: dp_4 on all four sides.
        int px = activity.getResources().getDimensionPixelSize(R.dimen.dp_4);
        RecyclerView.LayoutManager manager = list(view).getLayoutManager();
        assertEquals(Arrays.asList(px, px, px, px), Arrays.asList(manager.getLeftDecorationWidth(cell),
                manager.getTopDecorationHeight(cell), manager.getRightDecorationWidth(cell), manager.getBottomDecorationHeight(cell)));
        // The first request asks for page 1 with ten items per page.
        assertTrue(requested("\"pageNum\":1,\"pageSize\":10"));
    }

    @Test
    public void loadsNextPagesUntilAnEmptyPageAndRefreshReloadsPageOne() {
        ShopListView view = show(activity, "好物推荐", 1);
        waitFor(() -> count(view) == 11);
        // Bringing the footer into view triggers loading the next page.
        list(view).scrollToPosition(10);
        waitFor(() -> count(view) == 13);
        assertTrue(requested("\"pageNum\":2"));
        list(view).scrollToPosition(12);
        // Page 3 comes back empty, so the footer switches to its no-more text and the count stays
        // at 13.
        waitFor(() -> "没有更多了".equals(footer(view)));
        assertTrue(requested("\"pageNum\":3"));
        assertEquals(13, count(view));

        list(view).scrollToPosition(0);
        // Cleared so the check below only sees the refresh's request.
        CpsStubServer.requests.clear();
        refresh(view);
        // Refresh replaces the list with page 1 instead of appending to it.
        waitFor(() -> count(view) == 11);
        assertTrue(requested("\"pageNum\":1"));
    }

    @Test
    public void aFailedPageIsRetriedFromTheFooterAndAPageWithoutRowsEndsTheList() throws Exception {
        ShopListView view = show(activity, "", 1);
        waitFor(() -> count(view) == 11);
        // With the server down, the load-more fails and a network-error toast is shown.
        CpsStubServer.stop();
        list(view).scrollToPosition(10);
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling to the footer again is followed by its tap-to-retry text.
        list(view).scrollToPosition(10);
        waitFor(() -> "加载失败，请点我重试".equals(footer(view)));
        CpsStubServer.start();
        // Tapping the failed footer retries page 2 once the server is back.
        list(view).findViewHolderForAdapterPosition(10).itemView.performClick();
        waitFor(() -> count(view) == 13);

        // A response without rows ends the list, so later scrolling loads nothing and the count
        // stays at 13.
        view.loadMoreSuccess("{\"code\":200}");
        list(view).scrollToPosition(12);
        waitFor(() -> "没有更多了".equals(footer(view)));
        assertEquals(13, count(view));
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyLayout() {
        // Locate type 7 has no goods, so only the empty-layout item shows, with no footer.
        ShopListView view = show(activity, "", 7);
        waitFor(() -> count(view) == 1 && list(view).getChildCount() == 1);
        assertEquals("暂无商品", ((TextView) list(view).getChildAt(0)).getText().toString());
    }

    @Test
    public void anErrorCodeOrAnUnreachableServerToastsTheMessage() {
        // Locate type -1 gets an error code, whose message is toasted while nothing is listed.
        ShopListView view = show(activity, "", -1);
        waitFor(() -> "分页参数或广告位错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(view));

        // The next test's startServer starts it again.
        CpsStubServer.stop();
        // A valid type with the server down shows the network-error toast instead.
        view.setLocateType(1);
        refresh(view);
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(view));
    }

    @Test
    public void hideAndShowKeepTheContentAndClicksGoToIt() {
        ShopListView view = show(activity, "", 1);
        View content = view.getChildAt(0);
        view.hide();
        // hide keeps the child but makes it INVISIBLE, so its space and state remain.
        assertEquals(View.INVISIBLE, content.getVisibility());
        view.show();
        assertTrue(view.isShow());
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        // A click listener set on the view also receives clicks on its content child.
        content.performClick();
        assertTrue(clicked[0]);
    }
}
